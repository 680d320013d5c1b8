/*
 * Checks the cobweb column above a nest, moving pathY up to the first cell that is not a dry web,
 * and fixes topY once the whole column holds.
 */
package com.pellezo.shroomhivemind.colony.migration;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

final class MigrationPath {
    static boolean advance(BlockGetter level, BlockPos nest, int highestOccupied, MigrationData data) {
        // The column ends at least one block above the nest, raised to the stored topY or
        // highestOccupied.
        int endY = Math.max(nest.getY() + 1, Math.max(data.topY, highestOccupied));
        while (data.pathY <= endY && dryWeb(level, at(nest, data.pathY))) data.pathY++;
        if (data.pathY <= endY) return false;
        // Rechecks below the cursor, so a web lost lower down pulls pathY back to that gap.
        for (int y = nest.getY() + 1; y < data.pathY; y++) if (!dryWeb(level, at(nest, y))) {
            data.pathY = y;
            return false;
        }
        data.topY = endY;
        return true;
    }

    static boolean dryWeb(BlockGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.is(Blocks.COBWEB) && state.getFluidState().isEmpty();
    }

    private static BlockPos at(BlockPos nest, int y) {
        return new BlockPos(nest.getX(), y, nest.getZ());
    }

    private MigrationPath() {}
}
