/*
 * Checks that the colony compass stores the nearest active nest as its lodestone target, that it
 * follows a colony's migration, and that it gets a target when a crafter makes it. It also checks
 * that, with no colony left, repeated updates eventually generate a new nest near the holder. The
 * compass is read back through the vanilla lodestone tracker component, by the helper target.
 */
package com.pellezo.shroomhivemind.item;

import static org.junit.jupiter.api.Assertions.*;

import com.pellezo.shroomhivemind.TestWorld;
import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.ColonySavedData;
import com.pellezo.shroomhivemind.colony.migration.MigrationData;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CrafterBlock;
import net.minecraft.world.level.block.entity.CrafterBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class CompassTest {

    /**
     * Returns null both when the stack has no tracker and when the tracker has no target.
     */
    static BlockPos target(ItemStack stack) {
        var tracker = stack.get(DataComponents.LODESTONE_TRACKER);
        return tracker == null ? null : tracker.target().map(GlobalPos::pos).orElse(null);
    }

    @Test // J20: a held compass targets the nearest colony and follows its migration; a crafter-made compass gets a target
    void compassPointsAtNearestColony() throws Exception {
        try (TestWorld world = new TestWorld()) {
            ColonySavedData registry = ColonySavedData.get(world.server);
            // The nearest colony is looked up from the block centre (40.5, -23.5), which is where
            // the player stands. A single tick while the compass is in slot 0 is enough for the
            // target to be set.
            ServerPlayer player = world.player("holder", new BlockPos(40, 67, -24));
            ColonyData nearest = registry.findNearestActive(world.level.dimension(), 40.5, -23.5);
            ItemStack compass = new ItemStack(ModItems.FUNGAL_COLONY_COMPASS.get());
            player.getInventory().setItem(0, compass);
            world.tick(1);
            assertEquals(nearest.nestPos(), target(compass));
            // The migration stage is set through reflection to TRANSFER. migrate then moves the
            // nest 50 blocks up, using a seeded random so the result is repeatable.
            Field stage = MigrationData.class.getDeclaredField("stage");
            stage.setAccessible(true);
            stage.set(nearest.migration(), MigrationData.Stage.TRANSFER);
            ColonyData moved = registry.migrate(nearest, nearest.nestPos().above(50), RandomSource.create(1));
            assertNotNull(moved);
            world.tick(1);
            assertEquals(moved.nestPos(), target(compass));

            BlockPos crafterPos = new BlockPos(-8, 67, 8);
            world.level.setBlock(crafterPos, Blocks.CRAFTER.defaultBlockState(), 3);
            BlockState state = world.level.getBlockState(crafterPos);
            ItemStack made = new ItemStack(ModItems.FUNGAL_COLONY_COMPASS.get());
            ((CrafterBlock) state.getBlock()).dispenseItem(world.level, crafterPos,
                    (CrafterBlockEntity) world.level.getBlockEntity(crafterPos), made, state, null);
            BlockPos expected = registry.findNearestActive(world.level.dimension(), -7.5, 8.5).nestPos();
            assertEquals(expected, target(made));
            List<ItemEntity> out = world.level.getEntitiesOfClass(ItemEntity.class, new AABB(crafterPos).inflate(2));
            assertEquals(expected, target(out.get(0).getItem()));
        }
    }

    @Test // J21 (and J20's 40-tick retry): with no colony, the search generates a nest and the compass then points at it
    void searchGeneratesNestWhenNoColony() {
        try (TestWorld world = new TestWorld()) {
            ColonySavedData registry = ColonySavedData.get(world.server);
            // Walks a copy of the colony list, so the loop doesn't depend on whether finish alters
            // the registry's own collection.
            for (ColonyData colony : List.copyOf(registry.colonies()))
                registry.finish(colony.id(), colony.dimension(), colony.nestPos());
            BlockPos far = new BlockPos(2000, 67, 2000);
            ItemStack compass = new ItemStack(ModItems.FUNGAL_COLONY_COMPASS.get());
            FungalColonyCompassItem.updateTarget(compass, world.level, far.getCenter());
            assertNull(target(compass));
            // The point (2000, 2000) is in chunk (125, 125), which must not be loaded yet, so the
            // nest has to be generated rather than found.
            assertFalse(world.level.hasChunk(125, 125));
            long start = world.level.getGameTime();
            // updateTarget is called once per tick for up to 400 ticks. The tick when a target
            // first appears must be a multiple of 40, and the nest must land within 8 chunks of
            // the player.
            while (target(compass) == null && world.level.getGameTime() < start + 400) {
                world.tick(1);
                FungalColonyCompassItem.updateTarget(compass, world.level, far.getCenter());
            }
            assertEquals(0, (world.level.getGameTime() - start) % 40, "retries every 40 ticks");
            BlockPos nest = target(compass);
            assertNotNull(nest);
            assertTrue(world.level.getBlockState(nest).is(com.pellezo.shroomhivemind.block.ModBlocks.SHROOM_NEST));
            assertTrue(new ChunkPos(nest).getChessboardDistance(new ChunkPos(far)) <= 8);
        }
    }
}
