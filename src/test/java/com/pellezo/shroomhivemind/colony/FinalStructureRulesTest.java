/*
 * Tests the rules of ColonyFinalStructure.place. A placement that fails leaves the nest and the
 * colony untouched: an anchor at the origin gets no stem and no structure, and a nest three blocks
 * under the build height has no room. A valid placement turns the nest into the Heart of the Hive
 * and ends the colony, so a second call on the same colony fails. The nest helper founds each
 * colony by placing the nest block and calling setPlacedBy for a player two blocks east.
 */
package com.pellezo.shroomhivemind.colony;

import static org.junit.jupiter.api.Assertions.*;

import com.pellezo.shroomhivemind.TestWorld;
import com.pellezo.shroomhivemind.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import org.junit.jupiter.api.Test;

/** J18 rules: the structure needs the colony's current nest, a stem anchor and room inside the world. */
class FinalStructureRulesTest {

    static ColonyData nest(TestWorld world, BlockPos pos) {
        world.level.setBlockAndUpdate(pos, ModBlocks.SHROOM_NEST.get().defaultBlockState());
        // The player name includes the y of the nest, so the two nests get different players.
        ModBlocks.SHROOM_NEST.get().setPlacedBy(world.level, pos, world.level.getBlockState(pos), world.player("p" + pos.getY(), pos.east(2)), ItemStack.EMPTY);
        return ColonySavedData.get(world.server).findActiveAt(world.level.dimension(), pos);
    }

    @Test
    void finalStructureChecks() {
        try (TestWorld world = new TestWorld()) {
            BlockPos pos = new BlockPos(8, 67, 40);
            ColonyData colony = nest(world, pos);
            assertFalse(ColonyFinalStructure.place(world.level, colony, BlockPos.ZERO, Rotation.NONE));
            assertTrue(colony.isActive() && world.level.getBlockState(pos).is(ModBlocks.SHROOM_NEST.get()));
            assertFalse(world.level.getBlockState(pos.above()).is(Blocks.MUSHROOM_STEM));
            BlockPos high = new BlockPos(8, world.level.getMaxBuildHeight() - 3, 80);
            ColonyData top = nest(world, high);
            assertFalse(ColonyFinalStructure.place(world.level, top, new BlockPos(7, 0, 7), Rotation.NONE));
            assertTrue(top.isActive());
            assertTrue(ColonyFinalStructure.place(world.level, colony, new BlockPos(8, 0, 7), Rotation.CLOCKWISE_90));
            assertTrue(world.level.getBlockState(pos).is(ModBlocks.HEART_OF_THE_HIVE.get()) && !colony.isActive());
            assertFalse(ColonyFinalStructure.place(world.level, colony, new BlockPos(8, 0, 7), Rotation.NONE));
        }
    }
}
