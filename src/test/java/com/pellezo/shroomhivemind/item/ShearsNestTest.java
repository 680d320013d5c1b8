/*
 * Checks the mining rules the mod adds. Shears break a nest in exactly 16 ticks and drop it, and
 * the shears' vanilla tool rules still apply. A wooden pickaxe mines the mod's blocks at pickaxe
 * speed with drops, bare hands break them without drops, and the Heart of the Hive needs more than
 * wood. Timings follow vanilla break progress: speed ÷ hardness ÷ 30 per tick with the correct
 * tool, ÷ 100 without it. The helper drops counts the matching item entities around the broken
 * block.
 */
package com.pellezo.shroomhivemind.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pellezo.shroomhivemind.TestWorld;
import com.pellezo.shroomhivemind.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** J2: shears snip nests; the mod's data-pack block tags let a pickaxe mine its blocks. */
class ShearsNestTest {

    @Test
    void shearsBreakNestInSixteenTicksWithDrop() {
        try (TestWorld world = new TestWorld()) {
            BlockPos nest = new BlockPos(6, 67, 6);
            world.level.setBlock(nest, ModBlocks.SHROOM_NEST.get().defaultBlockState(), 3);
            ServerPlayer player = world.player("snipper", nest.east(2));
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SHEARS));
            // The nest must still stand after 15 ticks and be gone at 16.
            player.startDestroyingBlock(nest);
            world.tick(15);
            assertTrue(world.level.getBlockState(nest).is(ModBlocks.SHROOM_NEST.get()));
            world.tick(1);
            assertTrue(world.level.getBlockState(nest).isAir());
            assertEquals(1, drops(world, nest, ModItems.SHROOM_NEST.get()));
            // the vanilla rules follow the nest rule unchanged
            ItemStack shears = new ItemStack(Items.SHEARS);
            // Five rules in total: the nest rule added to the vanilla shears rules. The cobweb
            // speed and the drop checks confirm those vanilla rules still work.
            assertEquals(5, shears.get(DataComponents.TOOL).rules().size());
            assertEquals(15.0F, shears.getDestroySpeed(Blocks.COBWEB.defaultBlockState()));
            assertTrue(shears.isCorrectToolForDrops(Blocks.COBWEB.defaultBlockState()));
        }
    }

    @Test
    void pickaxeMinesModBlocksAtItsSpeedWithDropsAndHandsGetNothing() {
        try (TestWorld world = new TestWorld()) {
            BlockPos nest = new BlockPos(6, 67, 6);
            BlockPos cobble = nest.north(3);
            BlockPos bare = nest.south(3);
            world.level.setBlock(nest, ModBlocks.SHROOM_NEST.get().defaultBlockState(), 3);
            world.level.setBlock(cobble, ModBlocks.FUNGAL_COBBLESTONE.get().defaultBlockState(), 3);
            world.level.setBlock(bare, ModBlocks.FUNGAL_COBBLESTONE.get().defaultBlockState(), 3);
            ServerPlayer miner = world.player("miner", nest.east(2));
            miner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WOODEN_PICKAXE));
            // fungal cobblestone: speed 2 / hardness 2 / 30 a tick
            miner.startDestroyingBlock(cobble);
            world.tick(29);
            assertFalse(world.level.getBlockState(cobble).isAir());
            world.tick(2);
            assertEquals(1, drops(world, cobble, ModItems.FUNGAL_COBBLESTONE.get()));
            // nest: speed 2 / hardness 50 / 30 a tick
            miner.startDestroyingBlock(nest);
            world.tick(740);
            assertFalse(world.level.getBlockState(nest).isAir());
            world.tick(20);
            assertEquals(1, drops(world, nest, ModItems.SHROOM_NEST.get()));
            // bare hands: speed 1 / hardness 2 / 100 a tick, and no drop
            ServerPlayer hands = world.player("hands", bare.east(2));
            // Progress is 1/200 per tick, so the block breaks on tick 200, between the checks at
            // 195 and 205, and drops nothing.
            hands.startDestroyingBlock(bare);
            world.tick(195);
            assertFalse(world.level.getBlockState(bare).isAir());
            world.tick(10);
            assertTrue(world.level.getBlockState(bare).isAir());
            assertEquals(0, drops(world, bare, ModItems.FUNGAL_COBBLESTONE.get()));
            // needs_diamond_tool: a wooden pickaxe gets no Heart of the Hive
            assertFalse(new ItemStack(Items.WOODEN_PICKAXE).isCorrectToolForDrops(ModBlocks.HEART_OF_THE_HIVE.get().defaultBlockState()));
        }
    }

    /**
     * Counts only item entities of the given item within one block of pos, so unrelated drops
     * nearby are ignored.
     */
    private static int drops(TestWorld world, BlockPos pos, Item item) {
        return world.level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1), entity -> entity.getItem().is(item)).size();
    }
}
