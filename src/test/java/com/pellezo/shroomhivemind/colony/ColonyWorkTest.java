/*
 * Tests run the weavers of the colony that TestWorld generates near the origin. They check that
 * room work changes nothing on Peaceful or with mobGriefing off, that with mobGriefing on the
 * weavers convert stone, treat soil, grow and plant mushrooms, dig, web and clear amethyst, and
 * that surface weavers fell a tree through its leaves, pick a berry bush and break bamboo.
 * nearestColony and spawnMember are also used by the tests of other colony jobs.
 */
package com.pellezo.shroomhivemind.colony;

import static org.junit.jupiter.api.Assertions.*;

import com.pellezo.shroomhivemind.TestWorld;
import com.pellezo.shroomhivemind.block.ModBlocks;
import com.pellezo.shroomhivemind.colony.task.BlockWork;
import com.pellezo.shroomhivemind.entity.ModEntities;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;
import java.util.Comparator;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.EventHooks;
import org.junit.jupiter.api.Test;

/** J10: weavers of a generated colony work its rooms; nothing changes on Peaceful or without mobGriefing. */
public class ColonyWorkTest {

    /**
     * Picks the colony whose nest has the smallest squared distance to the origin. Throws
     * NoSuchElementException when the server has no colony.
     */
    public static ColonyData nearestColony(TestWorld world) {
        return ColonySavedData.get(world.server).colonies().stream()
                .min(Comparator.comparingDouble(c -> c.nestPos().distSqr(BlockPos.ZERO))).orElseThrow();
    }

    public static ShroomWeaver spawnMember(ServerLevel level, ColonyData colony, double x, double y, double z) {
        ColonySavedData data = ColonySavedData.get(level.getServer());
        ShroomWeaver w = ModEntities.SHROOM_WEAVER.get().create(level);
        w.moveTo(x, y, z);
        // Runs the usual spawn setup for a mob from a spawner before the colony fields are set.
        EventHooks.finalizeMobSpawn(w, level, level.getCurrentDifficultyAt(w.blockPosition()), MobSpawnType.SPAWNER, null);
        w.setVariant(colony.chooseVariant(level.random));
        w.assignColony(colony.id());
        level.addFreshEntity(w);
        // The weaver is first registered as a member and then given a snapshot, so the colony
        // knows its last state from the start.
        data.addSpider(colony.id(), w.getUUID());
        data.recordSpider(colony, w.getUUID(), w.snapshot());
        return w;
    }

    /**
     * True as soon as any web cell of the room plan holds a cobweb.
     */
    static boolean webbed(ServerLevel level, ColonyData colony) {
        return colony.room().webPositions().stream().anyMatch(p -> level.getBlockState(p).is(Blocks.COBWEB));
    }

    static Block at(ServerLevel level, BlockPos nest, int dx, int dy, int dz) {
        return level.getBlockState(nest.offset(dx, dy, dz)).getBlock();
    }

    @Test
    void weaversWorkTheRoom() {
        try (TestWorld world = new TestWorld()) {
            // Two ticks let the world generate its colony before nearestColony looks for it.
            world.tick(2);
            ServerLevel level = world.level;
            ColonyData colony = nearestColony(world);
            BlockPos nest = colony.nestPos();
            // Puts a known block on each floor cell next to the nest and on two cells in the room,
            // so the effect of each kind of work can be read from one spot.
            level.setBlockAndUpdate(nest.offset(3, -1, 0), Blocks.DIORITE.defaultBlockState());
            level.setBlockAndUpdate(nest.offset(0, -1, 3), Blocks.TUFF.defaultBlockState());
            level.setBlockAndUpdate(nest.offset(-3, -1, 0), Blocks.DIRT.defaultBlockState());
            level.setBlockAndUpdate(nest.offset(0, -1, -3), Blocks.GRASS_BLOCK.defaultBlockState());
            level.setBlockAndUpdate(nest.offset(2, -1, 2), Blocks.MYCELIUM.defaultBlockState());
            level.setBlockAndUpdate(nest.offset(-2, -1, -2), Blocks.MYCELIUM.defaultBlockState());
            level.setBlockAndUpdate(nest.offset(-2, 0, -2), Blocks.BROWN_MUSHROOM.defaultBlockState());
            level.setBlockAndUpdate(nest.offset(-2, 0, 2), Blocks.AMETHYST_CLUSTER.defaultBlockState());
            // Three members stand in a row one and a half blocks south of the nest.
            for (int k = 0; k < 3; k++) spawnMember(level, colony, nest.getX() - 0.5 + k, nest.getY(), nest.getZ() + 1.5);

            world.server.getWorldData().setDifficulty(Difficulty.PEACEFUL);
            // 200 ticks on Peaceful, then 300 on Normal with mobGriefing off, and every marker
            // cell must be unchanged, including the stone under the nest.
            world.tick(200);
            level.getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(false, world.server);
            world.server.getWorldData().setDifficulty(Difficulty.NORMAL);
            world.tick(300);
            assertEquals(List.of(Blocks.DIORITE, Blocks.TUFF, Blocks.DIRT, Blocks.GRASS_BLOCK, Blocks.BROWN_MUSHROOM, Blocks.STONE, Blocks.AMETHYST_CLUSTER),
                    List.of(at(level, nest, 3, -1, 0), at(level, nest, 0, -1, 3), at(level, nest, -3, -1, 0),
                            at(level, nest, 0, -1, -3), at(level, nest, -2, 0, -2), at(level, nest, 0, -1, 0), at(level, nest, -2, 0, 2)));

            level.getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(true, world.server);
            // Waits up to 60 × 100 = 6000 ticks until diorite and tuff are converted, the amethyst
            // is gone and some web cell is webbed.
            for (int i = 0; i < 60 && (at(level, nest, 3, -1, 0) == Blocks.DIORITE || at(level, nest, 0, -1, 3) == Blocks.TUFF
                    || at(level, nest, -2, 0, 2) == Blocks.AMETHYST_CLUSTER || !webbed(level, colony)); i++) world.tick(100);
            assertTrue(webbed(level, colony), "no room cell webbed");
            assertTrue(List.of(Blocks.COBBLESTONE, ModBlocks.FUNGAL_COBBLESTONE.get()).contains(at(level, nest, 3, -1, 0)));
            assertTrue(List.of(Blocks.COBBLED_DEEPSLATE, ModBlocks.FUNGAL_COBBLED_DEEPSLATE.get()).contains(at(level, nest, 0, -1, 3)));
            for (Block soil : List.of(at(level, nest, -3, -1, 0), at(level, nest, 0, -1, -3)))
                assertTrue(soil == Blocks.COARSE_DIRT || soil == Blocks.MYCELIUM, "soil: " + soil);
            assertEquals(Blocks.MUSHROOM_STEM, at(level, nest, -2, 0, -2));
            Block planted = at(level, nest, 2, 0, 2);
            assertTrue(planted == Blocks.BROWN_MUSHROOM || planted == Blocks.RED_MUSHROOM || planted == Blocks.MUSHROOM_STEM, "planted: " + planted);
            // At least one cell of the 3x3 floor under the nest must have been dug to air, while
            // the cell directly under the nest stays stone.
            assertTrue(BlockPos.betweenClosedStream(nest.offset(-1, -1, -1), nest.offset(1, -1, 1))
                    .anyMatch(p -> level.getBlockState(p).isAir()), "no room cell dug");
            assertEquals(Blocks.STONE, at(level, nest, 0, -1, 0));
            assertEquals(Blocks.AIR, at(level, nest, -2, 0, 2), "amethyst not dug");
        }
    }

    @Test
    void surfaceWeaversFellATreeThroughItsLeaves() {
        try (TestWorld world = new TestWorld()) {
            ServerLevel level = world.level;
            BlockPos nest = new BlockPos(8, 67, 9);
            // A surface colony with 0 experience, its nest at (8,67,9).
            ColonyData colony = SurfaceDomeTest.surfaceColony(world, nest.below(), 0);
            BlockPos trunk = nest.offset(0, 0, -6);
            // Two layers of leaves around the trunk top, placed before the logs, so the top log
            // replaces the middle leaf and ends up enclosed in leaves.
            for (BlockPos p : BlockPos.betweenClosed(trunk.offset(-1, 3, -1), trunk.offset(1, 4, 1)))
                level.setBlockAndUpdate(p, Blocks.OAK_LEAVES.defaultBlockState());
            for (int y = 0; y < 4; y++) level.setBlockAndUpdate(trunk.above(y), Blocks.OAK_LOG.defaultBlockState());
            BlockPos bush = nest.offset(6, 0, 0), bamboo = nest.offset(-6, 0, 0);
            level.setBlockAndUpdate(bush, Blocks.SWEET_BERRY_BUSH.defaultBlockState());
            for (int y = 0; y < 2; y++) level.setBlockAndUpdate(bamboo.above(y), Blocks.BAMBOO.defaultBlockState());
            // Waits up to 40 × 50 = 2000 ticks until the log, the bush and the bamboo have each
            // been cleared.
            for (int i = 0; i < 40 && (level.getBlockState(trunk).is(Blocks.OAK_LOG) || level.getBlockState(bush).is(Blocks.SWEET_BERRY_BUSH)
                    || level.getBlockState(bamboo).is(Blocks.BAMBOO)); i++) world.tick(50);
            for (int y = 0; y < 4; y++) assertFalse(level.getBlockState(trunk.above(y)).is(Blocks.OAK_LOG), "log left at " + y);
            assertFalse(level.getBlockState(bush).is(Blocks.SWEET_BERRY_BUSH), "bush not harvested");
            assertFalse(level.getBlockState(bamboo).is(Blocks.BAMBOO), "bamboo not broken");
        }
    }
}
