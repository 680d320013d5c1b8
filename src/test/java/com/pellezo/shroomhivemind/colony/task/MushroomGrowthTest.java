/*
 * Checks that a huge mushroom grown with bone meal inside a colony's territory adds 200
 * experience, and that a failed growth adds none.
 */
package com.pellezo.shroomhivemind.colony.task;

import static org.junit.jupiter.api.Assertions.*;

import com.pellezo.shroomhivemind.TestWorld;
import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.ColonySavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HugeMushroomBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class MushroomGrowthTest {

    /**
     * Clears a 7 by 7 box up to clearHeight and puts a stone cap one above it, dirt below and a
     * brown mushroom at the spot. A player then applies bone meal up to 30 times until the
     * mushroom changes. The player name includes clearHeight so each call gets its own player. The
     * test expects height 2 to fail and height 20 to grow.
     */
    static boolean bonemeal(TestWorld world, BlockPos at, int clearHeight) {
        ServerLevel level = world.level;
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-3, 0, -3), at.offset(3, clearHeight, 3)))
            level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(at.above(clearHeight + 1), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(at.below(), Blocks.DIRT.defaultBlockState(), 3);
        level.setBlock(at, Blocks.BROWN_MUSHROOM.defaultBlockState(), 3);
        ServerPlayer player = world.player("gardener" + clearHeight, at.east(2));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BONE_MEAL, 30));
        for (int i = 0; i < 30 && level.getBlockState(at).is(Blocks.BROWN_MUSHROOM); i++)
            Items.BONE_MEAL.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false)));
        return level.getBlockState(at).getBlock() instanceof HugeMushroomBlock;
    }

    @Test // J26: a huge mushroom grown by bone meal inside the territory adds 200; a failed growth adds nothing
    void grownMushroomRewardsColony() {
        try (TestWorld world = new TestWorld()) {
            // The first colony found is used, with the mushroom six blocks east of its nest.
            ColonyData colony = ColonySavedData.get(world.server).colonies().iterator().next();
            BlockPos spot = colony.nestPos().offset(6, 0, 0);
            long before = colony.experience();
            assertFalse(bonemeal(world, spot, 2));
            assertEquals(before, colony.experience());
            assertTrue(bonemeal(world, spot, 20));
            assertEquals(before + 200, colony.experience());
        }
    }
}
