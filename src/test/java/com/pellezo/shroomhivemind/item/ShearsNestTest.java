package com.pellezo.shroomhivemind.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pellezo.shroomhivemind.TestWorld;
import com.pellezo.shroomhivemind.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** J2: shears snip nests. */
class ShearsNestTest {

    @Test
    void shearsBreakNestInSixteenTicksWithDrop() {
        try (TestWorld world = new TestWorld()) {
            BlockPos nest = new BlockPos(6, 67, 6);
            world.level.setBlock(nest, ModBlocks.SHROOM_NEST.get().defaultBlockState(), 3);
            ServerPlayer player = world.player("snipper", nest.east(2));
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SHEARS));
            player.startDestroyingBlock(nest);
            world.tick(15);
            assertTrue(world.level.getBlockState(nest).is(ModBlocks.SHROOM_NEST.get()));
            world.tick(1);
            assertTrue(world.level.getBlockState(nest).isAir());
            assertEquals(1, world.level.getEntitiesOfClass(ItemEntity.class, new AABB(nest).inflate(1),
                    item -> item.getItem().is(ModItems.SHROOM_NEST.get())).size());
            // the vanilla rules follow the nest rule unchanged
            ItemStack shears = new ItemStack(Items.SHEARS);
            assertEquals(5, shears.get(DataComponents.TOOL).rules().size());
            assertEquals(15.0F, shears.getDestroySpeed(Blocks.COBWEB.defaultBlockState()));
            assertTrue(shears.isCorrectToolForDrops(Blocks.COBWEB.defaultBlockState()));
        }
    }
}
