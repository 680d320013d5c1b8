/*
 * Classifies bamboo, cactus and sweet berry bushes as stalk work, finds the base block of a stalk,
 * and gives each job a reward and a WoodenMining duration.
 */
package com.pellezo.shroomhivemind.colony.task;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Bamboo, cactus and sweet berry bush work. Durations come from
 * {@link WoodenMining}.
 */
public final class StalkWork {
    public static boolean isStalk(BlockState state) {
        return state.is(Blocks.BAMBOO) || state.is(Blocks.CACTUS)
            || state.is(Blocks.SWEET_BERRY_BUSH);
    }

    /**
     * A berry bush always counts as a base; bamboo or cactus counts only when the block below is a
     * different block, so in a three-high cactus only the bottom one qualifies. Either position
     * being unloaded gives false.
     */
    public static boolean isBase(ServerLevel level, BlockPos pos) {
        if (!level.isLoaded(pos) || !level.isLoaded(pos.below())) return false;
        BlockState state = level.getBlockState(pos);
        return state.is(Blocks.SWEET_BERRY_BUSH)
            || isStalk(state) && !level.getBlockState(pos.below()).is(state.getBlock());
    }

    /**
     * 20 for a berry bush and 30 for bamboo or cactus.
     */
    public static long reward(BlockState state) { return state.is(Blocks.SWEET_BERRY_BUSH) ? 20 : 30; }

    public static long duration(BlockGetter level, BlockPos pos, BlockState state) {
        return WoodenMining.duration(level, pos, state);
    }

    private StalkWork() {}
}
