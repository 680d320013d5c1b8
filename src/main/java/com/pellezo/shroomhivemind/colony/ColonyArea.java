/*
 * A circle of block radius around a nest, measured in X and Z from the nest block's centre. It
 * gives the chunk bounding box of the circle, the set of chunks the circle actually touches, and a
 * test of whether a rectangle of chunks meets the circle.
 */
package com.pellezo.shroomhivemind.colony;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;

record ColonyArea(BlockPos nest, int radius) {
	int minX() { return SectionPos.blockToSectionCoord(nest.getX() - radius); }
	int maxX() { return SectionPos.blockToSectionCoord(nest.getX() + radius); }
	int minZ() { return SectionPos.blockToSectionCoord(nest.getZ() - radius); }
	int maxZ() { return SectionPos.blockToSectionCoord(nest.getZ() + radius); }

	Set<ChunkPos> chunks() {
		var result = new HashSet<ChunkPos>();
		for (int x = minX(); x <= maxX(); x++)
			for (int z = minZ(); z <= maxZ(); z++)
				if (intersects(x, x, z, z))
					result.add(new ChunkPos(x, z));
		// The set is returned immutable because ColonyChunks caches it per area and hands the same
		// instance to every colony sharing that area.
		return Set.copyOf(result);
	}

	boolean intersects(long minChunkX, long maxChunkX, long minChunkZ, long maxChunkZ) {
		double x = nest.getX() + 0.5;
		double z = nest.getZ() + 0.5;
		// dx is the gap from the nest centre to the nearest chunk edge, or 0 when the centre lies
		// inside the span. For example, a nest at x=8 has centre 8.5, and chunk 1 spans 16 to 32,
		// so dx = 16 - 8.5 = 7.5.
		double dx = Math.max(0, Math.max(minChunkX * 16.0 - x, x - (maxChunkX + 1) * 16.0));
		double dz = Math.max(0, Math.max(minChunkZ * 16.0 - z, z - (maxChunkZ + 1) * 16.0));
		return dx * dx + dz * dz <= (double) radius * radius;
	}
}
