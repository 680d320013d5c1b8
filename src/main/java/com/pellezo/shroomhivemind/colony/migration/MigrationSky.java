/*
 * Decides whether a web cell is open to the sky, also accepting a column whose only blockers are
 * leaves or snow.
 */
package com.pellezo.shroomhivemind.colony.migration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LightEngine;
import net.minecraft.world.phys.shapes.Shapes;

final class MigrationSky {
    static boolean canSeeSky(ServerLevel level, BlockPos web) {
        if (level.canSeeSky(web)) return true;
        // Beyond vanilla's check, the block directly above must be air.
        if (!level.getBlockState(web.above()).isAir()) return false;
        int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, web.getX(), web.getZ());
        BlockPos.MutableBlockPos upperPos = new BlockPos.MutableBlockPos(web.getX(), top, web.getZ());
        BlockPos.MutableBlockPos lowerPos = upperPos.mutable();
        BlockState upper = Blocks.AIR.defaultBlockState();
        boolean ignoredCanopy = false;
        // Walks down from just below the surface height to just above the web, failing on any
        // light-blocking block or occluding face between neighbouring cells.
        for (int y = top - 1; y > web.getY(); y--) {
            lowerPos.setY(y);
            BlockState lower = level.getBlockState(lowerPos);
            // Leaves and snow count as open sky, but only if nothing else blocks the column.
            if (lower.is(BlockTags.LEAVES) || lower.is(Blocks.SNOW)) {
                lower = Blocks.AIR.defaultBlockState();
                ignoredCanopy = true;
            }
            if (lower.getLightBlock(level, lowerPos) != 0 || Shapes.faceShapeOccludes(
                    LightEngine.getOcclusionShape(level, upperPos, upper, Direction.DOWN),
                    LightEngine.getOcclusionShape(level, lowerPos, lower, Direction.UP))) return false;
            upperPos.set(lowerPos);
            upper = lower;
        }
        // True only if a canopy block was skipped, so a column that vanilla already rejected
        // without leaves or snow stays rejected.
        return ignoredCanopy;
    }

    private MigrationSky() {}
}
