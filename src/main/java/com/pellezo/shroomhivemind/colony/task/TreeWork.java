/*
 * Tests loaded positions for logs and leaves by block tag, finds the top log of a column, and
 * takes the mining durations from WoodenMining.
 */
package com.pellezo.shroomhivemind.colony.task;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public final class TreeWork {
    public static boolean isLog(ServerLevel level, BlockPos pos) {
        return level.isLoaded(pos) && level.getBlockState(pos).is(BlockTags.LOGS);
    }

    /**
     * The top log has nothing but a non-log or the build limit above it; an unloaded cell above
     * gives false, since nothing is known about it.
     */
    public static boolean isTopLog(ServerLevel level, BlockPos pos) {
        if (!isLog(level, pos)) return false;
        BlockPos above = pos.above();
        return level.isOutsideBuildHeight(above)
            || level.isLoaded(above) && !level.getBlockState(above).is(BlockTags.LOGS);
    }

    /**
     * An unloaded position never counts as leaves.
     */
    public static boolean isLeaves(ServerLevel level, BlockPos pos) {
        return level.isLoaded(pos) && level.getBlockState(pos).is(BlockTags.LEAVES);
    }

    public static long duration(BlockGetter level, BlockPos pos, BlockState state) {
        return WoodenMining.duration(level, pos, state);
    }

    private TreeWork() {}
}
