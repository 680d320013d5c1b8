/*
 * Decides whether a nest sees the sky by walking its column downward from the surface heightmap to
 * just above the nest. Dimensions without skylight are never open. Each block is compared with the
 * one above it: a light-absorbing block, a snow block, powder snow, or occluding facing shapes
 * closes the column. Leaves, snow layers, vines and cocoa without fluid are treated as air.
 */
package com.pellezo.shroomhivemind.colony;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LightEngine;
import net.minecraft.world.phys.shapes.Shapes;

/** Checks whether the column above a nest is open to the sky. */
public final class SurfaceExposure {
    public static boolean isOpen(LevelReader level, BlockPos nest) {
        if (!level.dimensionType().hasSkyLight()) {
            return false;
        }
        // Starts at the lower of the build limit and the WORLD_SURFACE height, since nothing above
        // that point needs checking.
        var ceiling = Math.min(
                level.getMaxBuildHeight(),
                level.getHeight(Heightmap.Types.WORLD_SURFACE, nest.getX(), nest.getZ())
        );
        // from is the position above the one being tested, and previous holds its state, starting
        // as air at the ceiling.
        var from = new BlockPos(nest.getX(), ceiling, nest.getZ()).mutable();
        var to = from.mutable();
        var previous = Blocks.AIR.defaultBlockState();

        // The nest block itself is never tested. If the ceiling is at most one above the nest, the
        // loop does not run and the column counts as open.
        for (var y = ceiling - 1; y > nest.getY(); y--) {
            to.setY(y);
            var current = level.getBlockState(to);
            // Leaves, snow layers, vines and cocoa without fluid count as open.
            if (current.getFluidState().isEmpty() && (current.is(BlockTags.LEAVES)
                    || current.is(Blocks.SNOW)
                    || current.is(Blocks.VINE)
                    || current.is(Blocks.COCOA))) {
                current = Blocks.AIR.defaultBlockState();
            }
            if (current.is(Blocks.SNOW_BLOCK) || current.is(Blocks.POWDER_SNOW)
                    || current.getLightBlock(level, to) != 0
                    || Shapes.faceShapeOccludes(
                    LightEngine.getOcclusionShape(level, from, previous, Direction.DOWN),
                    LightEngine.getOcclusionShape(level, to, current, Direction.UP))) {
                return false;
            }
            // Moves the upper reference down for the next comparison.
            previous = current;
            from.setY(y);
        }
        return true;
    }

    private SurfaceExposure() {
    }
}
