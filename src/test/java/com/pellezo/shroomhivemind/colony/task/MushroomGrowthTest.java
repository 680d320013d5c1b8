package com.pellezo.shroomhivemind.colony.task;

import static org.junit.jupiter.api.Assertions.*;

import com.pellezo.shroomhivemind.TestWorld;
import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.ColonySavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HugeMushroomBlock;
import net.minecraft.world.level.block.MushroomBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class MushroomGrowthTest {

    static boolean bonemeal(ServerLevel level, BlockPos at, int clearHeight) {
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-3, 0, -3), at.offset(3, clearHeight, 3)))
            level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(at.below(), Blocks.DIRT.defaultBlockState(), 3);
        level.setBlock(at, Blocks.BROWN_MUSHROOM.defaultBlockState(), 3);
        BlockState state = level.getBlockState(at);
        ((MushroomBlock) state.getBlock()).performBonemeal(level, RandomSource.create(7), at, state);
        return level.getBlockState(at).getBlock() instanceof HugeMushroomBlock;
    }

    @Test // J26: a huge mushroom grown by bone meal inside the territory adds 200; a failed growth adds nothing
    void grownMushroomRewardsColony() {
        try (TestWorld world = new TestWorld()) {
            ColonyData colony = ColonySavedData.get(world.server).colonies().iterator().next();
            BlockPos spot = colony.nestPos().offset(6, 0, 0);
            long before = colony.experience();
            assertFalse(bonemeal(world.level, spot, 3));
            assertEquals(before, colony.experience());
            assertTrue(bonemeal(world.level, spot, 20));
            assertEquals(before + 200, colony.experience());
        }
    }
}
