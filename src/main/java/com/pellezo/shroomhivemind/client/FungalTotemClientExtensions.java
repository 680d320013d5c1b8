/*
 * Replaces the totem's default break particles. addDestroyEffects splits the block's shape into a
 * 4x4x4 grid of quarter-block cells and adds one debris particle at the centre of each cell's
 * overlap with the shape. Each particle draws a tiny patch from a fixed region of the block's
 * sprite instead of a random spot.
 */
package com.pellezo.shroomhivemind.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.TerrainParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.client.extensions.common.IClientBlockExtensions;

final class FungalTotemClientExtensions implements IClientBlockExtensions {
	@Override
	public boolean addDestroyEffects(
			BlockState state,
			Level level,
			BlockPos pos,
			ParticleEngine particleEngine) {
		// Blocks that opt out of terrain particles, and non-client levels, spawn nothing. True is
		// still returned, so the default particles are suppressed in every case.
		if (state.shouldSpawnTerrainParticles() && level instanceof ClientLevel clientLevel) {
			for (Vec3 sourcePosition : destroyPositions(state.getShape(level, pos))) {
				particleEngine.add(new DebrisParticle(clientLevel, pos, sourcePosition, state));
			}
		}
		return true;
	}

	/** One particle position per quarter-block cell that overlaps the shape. */
	static List<Vec3> destroyPositions(VoxelShape shape) {
		var boxes = shape.toAabbs();
		var positions = new ArrayList<Vec3>();
		for (int x = 0; x < 4; ++x) {
			for (int y = 0; y < 4; ++y) {
				for (int z = 0; z < 4; ++z) {
					for (var box : boxes) {
						// Clips the cell to the box. For example, cell x=1 spans 0.25 to 0.5; with
						// a box from 0.375 to 1 this gives 0.375 to 0.5, centred at 0.4375.
						double minX = Math.max(x / 4.0D, box.minX);
						double minY = Math.max(y / 4.0D, box.minY);
						double minZ = Math.max(z / 4.0D, box.minZ);
						double maxX = Math.min((x + 1) / 4.0D, box.maxX);
						double maxY = Math.min((y + 1) / 4.0D, box.maxY);
						double maxZ = Math.min((z + 1) / 4.0D, box.maxZ);
						if (minX < maxX && minY < maxY && minZ < maxZ) {
							positions.add(new Vec3(
									(minX + maxX) / 2.0D,
									(minY + maxY) / 2.0D,
									(minZ + maxZ) / 2.0D));
							// The break stops a cell covered by several boxes from adding more
							// than one particle; the first overlapping box sets the position.
							break;
						}
					}
				}
			}
		}
		return positions;
	}

	private static final class DebrisParticle extends TerrainParticle {
		private static final float FRAGMENT_SIZE = 0.025F;
		private final float sampleU;
		private final float sampleV;

		private DebrisParticle(
				ClientLevel level,
				BlockPos pos,
				Vec3 sourcePosition,
				BlockState state) {
			// Spawns at the cell centre in world space, with an initial motion equal to the cell
			// centre's offset from the block centre. For example, a cell centred at 0.125 moves by
			// -0.375 on that axis.
			super(
					level,
					pos.getX() + sourcePosition.x,
					pos.getY() + sourcePosition.y,
					pos.getZ() + sourcePosition.z,
					sourcePosition.x - 0.5D,
					sourcePosition.y - 0.5D,
					sourcePosition.z - 0.5D,
					state,
					pos);
			updateSprite(state, pos);
			// Samples a small random patch from a fixed region of the sprite.
			this.sampleU = (6.0F + random.nextFloat() * 4.0F) / 80.0F;
			this.sampleV = (30.0F + random.nextFloat() * 12.0F) / 80.0F;
		}

		@Override
		protected float getU0() {
			// U0 and U1 are swapped relative to V0 and V1, which mirrors the patch horizontally.
			// Each patch spans FRAGMENT_SIZE of the sprite, so sampleU 0.1 covers 0.1 to 0.125.
			return sprite.getU(sampleU + FRAGMENT_SIZE);
		}

		@Override
		protected float getU1() {
			return sprite.getU(sampleU);
		}

		@Override
		protected float getV0() {
			return sprite.getV(sampleV);
		}

		@Override
		protected float getV1() {
			return sprite.getV(sampleV + FRAGMENT_SIZE);
		}
	}
}
