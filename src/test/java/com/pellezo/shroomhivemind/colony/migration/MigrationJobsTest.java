/*
 * End-to-end migration tests build a colony, give it experience and members, tick the world for up
 * to 2500 ticks and then check the blocks and saved colony data that result. surfaceColony places
 * a nest block and runs its setPlacedBy with a nearby player so a colony exists there. members
 * then adds the experience once and registers each spawned spider with the colony together with a
 * snapshot. nearest picks the active colony closest to the origin, and fill sets every block in a
 * box.
 */
package com.pellezo.shroomhivemind.colony.migration;

import static org.junit.jupiter.api.Assertions.*;

import com.pellezo.shroomhivemind.TestWorld;
import com.pellezo.shroomhivemind.block.ModBlocks;
import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.ColonySavedData;
import com.pellezo.shroomhivemind.entity.ModEntities;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;

import com.pellezo.shroomhivemind.colony.HiveFireworksPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

/** J16-J18: vertical migration, nomadic moves, the final structure. */
class MigrationJobsTest {

    /**
     * Returns the active colony with the smallest squared distance to the origin, and throws when
     * no colony is active.
     */
    static ColonyData nearest(TestWorld world) {
        return ColonySavedData.get(world.server).colonies().stream().filter(ColonyData::isActive)
                .min(Comparator.comparingDouble((ColonyData c) -> c.nestPos().distSqr(BlockPos.ZERO))).orElseThrow();
    }

    /**
     * Experience is added once for the colony, not once per spider. Each spider is placed one
     * block above the nest centre, assigned, added to the world, added to the colony's spider list
     * and given a recorded snapshot.
     */
    static void members(TestWorld world, ColonyData colony, long experience, int count) {
        ColonySavedData data = ColonySavedData.get(world.server);
        data.addExperience(colony, experience);
        for (int i = 0; i < count; i++) {
            ShroomWeaver spider = ModEntities.SHROOM_WEAVER.get().create(world.level);
            spider.moveTo(colony.nestPos().getX() + 0.5, colony.nestPos().getY() + 1, colony.nestPos().getZ() + 0.5, 0, 0);
            spider.assignColony(colony.id());
            world.level.addFreshEntity(spider);
            data.addSpider(colony.id(), spider.getUUID());
            data.recordSpider(colony, spider.getUUID(), spider.snapshot());
        }
    }

    static void fill(TestWorld world, BlockPos from, BlockPos to, net.minecraft.world.level.block.state.BlockState state) {
        // betweenClosed includes both corners, so from == to sets exactly one block.
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) world.level.setBlockAndUpdate(pos, state);
    }

    static ColonyData surfaceColony(TestWorld world, BlockPos pos) {
        // The player stands three blocks east and is passed to setPlacedBy as the placer, because
        // setting the block alone does not run placement.
        ServerPlayer player = world.player("owner", pos.offset(3, 0, 0));
        world.level.setBlockAndUpdate(pos, ModBlocks.SHROOM_NEST.get().defaultBlockState());
        ModBlocks.SHROOM_NEST.get().setPlacedBy(world.level, pos, world.level.getBlockState(pos), player, ItemStack.EMPTY);
        return ColonySavedData.get(world.server).findActiveAt(world.level.dimension(), pos);
    }

    // J17: a player's surface nest at 30 000 experience moves to a site 24-30 blocks away.
    @Test
    void j17SurfaceColonyMovesAsNomad() {
        try (TestWorld world = new TestWorld()) {
            BlockPos start = new BlockPos(8, 67, 8);
            ColonyData colony = surfaceColony(world, start);
            assertTrue(colony.surface().rulesEnabled());
            // 30 000 experience with 13 members is the nomad case this test covers.
            members(world, colony, 30_000, 13);
            // The loop stops early once the original colony goes inactive, which is how the move
            // shows up.
            for (int i = 0; i < 2500 && colony.isActive(); i++) world.tick(1);
            ColonyData moved = ColonySavedData.get(world.server).colonies().stream().filter(ColonyData::isActive)
                    .filter(c -> c.nomad().successes() == 1).findFirst().orElseThrow();
            // The moved nest's own Y is used, so only X and Z count. A nest at (32, y, 8), for
            // example, lies exactly 24 from (8, y, 8).
            double distance = Math.sqrt(moved.nestPos().distToLowCornerSqr(start.getX(), moved.nestPos().getY(), start.getZ()));
            assertTrue(distance >= 24 && distance <= 30, "moved " + distance);
            assertTrue(world.level.getBlockState(moved.nestPos()).is(ModBlocks.SHROOM_NEST.get()));
            assertFalse(world.level.getBlockState(start).is(ModBlocks.SHROOM_NEST.get()));
        }
    }

    // J18: after two nomad moves, 75 000 experience turns the nest into the mushroom; fireworks reach players within 96 blocks.
    @Test
    void j18FinalStructureAndFireworks() {
        // Each HiveFireworksPayload sent adds its player once, so the list counts packets per
        // player.
        List<ServerPlayer> reached = new ArrayList<>();
        BiConsumer<ServerPlayer, CustomPacketPayload> listener = (player, payload) -> {
            if (payload instanceof HiveFireworksPayload) reached.add(player);
        };
        // The listener is registered before the world starts so no packet is missed. It is removed
        // in finally so it does not leak into other tests.
        NetworkRegistry.addSendListener(listener);
        try (TestWorld world = new TestWorld()) {
            BlockPos pos = new BlockPos(8, 67, 40);
            ColonyData colony = surfaceColony(world, pos);
            // near is 60 blocks away and far is 140, which places them on either side of the
            // 96-block reach.
            ServerPlayer near = world.player("near", pos.offset(60, 0, 0)), far = world.player("far", pos.offset(140, 0, 0));
            // Two succeeded calls stand for two earlier nomad moves without ticking through them.
            colony.nomad().succeeded(pos.offset(24, 0, 0));
            colony.nomad().succeeded(pos.offset(0, 0, 24));
            members(world, colony, 75_000, 2);
            world.tick(200);
            assertFalse(colony.isActive());
            assertTrue(world.level.getBlockState(pos).is(ModBlocks.HEART_OF_THE_HIVE.get()));
            assertTrue(world.level.getBlockState(pos.above()).is(Blocks.MUSHROOM_STEM));
            // The near player gets exactly 36 fireworks packets during the 200 ticks.
            assertEquals(36, reached.stream().filter(p -> p == near).count());
            assertFalse(reached.contains(far));
        } finally {
            NetworkRegistry.removeSendListener(listener);
        }
    }

    // J16: a cave colony (pit dug to two stone cells above the cave) builds its web column, gathers and moves up.
    @Test
    void j16UndergroundColonyMigratesToTheSurface() {
        try (TestWorld world = new TestWorld()) {
            world.tick(1);
            ColonyData colony = nearest(world);
            BlockPos nest = colony.nestPos();
            // Clears a 13 by 13 shaft from seven above the nest up to absolute Y 66. With the nest
            // at Y 10, for example, the top offset is 56.
            fill(world, nest.offset(-6, 7, -6), nest.offset(6, 66 - nest.getY(), 6), Blocks.AIR.defaultBlockState());
            members(world, colony, 5000, 13);
            for (int i = 0; i < 2500 && colony.isActive(); i++) world.tick(1);
            // The new nest is expected at Y 16, straight above the old one.
            BlockPos top = nest.atY(16);
            ColonyData moved = ColonySavedData.get(world.server).findActiveAt(world.level.dimension(), top);
            assertTrue(moved != null && moved.nestPos().equals(top) && world.level.getBlockState(top).is(ModBlocks.SHROOM_NEST.get()));
            assertEquals(MigrationData.Stage.COMPLETE, moved.migration().stage());
            // The old nest cell becomes a chest with the abandoned mineshaft loot table, and
            // unpacking it with no player fills it.
            ChestBlockEntity chest = (ChestBlockEntity) world.level.getBlockEntity(nest);
            assertEquals(BuiltInLootTables.ABANDONED_MINESHAFT, chest.getLootTable());
            chest.unpackLootTable(null);
            assertFalse(chest.isEmpty());
        }
    }
}
