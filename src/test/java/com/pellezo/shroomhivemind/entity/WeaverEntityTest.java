/*
 * Checks the weaver entity on its own. The checks cover per-variant name, health and ambient
 * sound, then climbing a wall and a cobweb column, swimming ashore, strolling that stays inside
 * the colony, despawning only when not bound to a colony, and the string drop. All of it runs in
 * one TestWorld, in one method, on carved-out terrain around x 0 to 18 at y -30. The helper weaver
 * strips the stroll goal so that test walkers follow only the paths they are given.
 */
package com.pellezo.shroomhivemind.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.pellezo.shroomhivemind.TestWorld;
import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.entity.ai.goal.WeaverStrollGoal;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import org.junit.jupiter.api.Test;

/** J9: the weaver entity (variants, spider movement, swimming to shore, no despawn while its colony lives). */
class WeaverEntityTest {

    static void fill(ServerLevel level, int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
        for (BlockPos p : BlockPos.betweenClosed(x0, y0, z0, x1, y1, z1)) level.setBlockAndUpdate(p, state);
    }

    /**
     * The stroll goals are removed before the entity is added, so it can't wander off a path set
     * by walkTo.
     */
    static ShroomWeaver weaver(ServerLevel level, double x, double y, double z) {
        ShroomWeaver w = ModEntities.SHROOM_WEAVER.get().create(level);
        w.moveTo(x, y, z);
        w.goalSelector.removeAllGoals(g -> g instanceof WeaverStrollGoal);
        level.addFreshEntity(w);
        return w;
    }

    /**
     * Retries createPath once per tick until it returns a path, then moves at speed 1.0 until the
     * block position equals the target. Each phase may use up to ticks ticks, so the whole call
     * can take up to twice that.
     */
    static boolean walkTo(TestWorld world, ShroomWeaver w, BlockPos target, int ticks) {
        Path path = null;
        for (int i = 0; i < ticks && path == null; i++) {
            path = w.getNavigation().createPath(target, 0);
            world.tick(1);
        }
        assertNotNull(path, "no path to " + target);
        w.getNavigation().moveTo(path, 1.0);
        for (int i = 0; i < ticks && !w.blockPosition().equals(target); i++) world.tick(1);
        return w.blockPosition().equals(target);
    }

    @Test
    void weaverVariantsMovementAndPersistence() {
        try (TestWorld world = new TestWorld()) {
            ServerLevel level = world.level;
            for (WeaverVariant v : WeaverVariant.values()) {
                ShroomWeaver w = ModEntities.SHROOM_WEAVER.get().create(level);
                w.setVariant(v);
                // The expected name is the variant id with its first letter capitalised, followed
                // by " Shroom Weaver".
                assertEquals(v.id().substring(0, 1).toUpperCase() + v.id().substring(1) + " Shroom Weaver", w.getName().getString());
                // Lush spawns with 16 health and every other variant with 12.
                assertEquals(v == WeaverVariant.LUSH ? 16.0 : 12.0, w.getHealth());
                assertEquals(v == WeaverVariant.SCULK ? SoundEvents.SCULK_CATALYST_BLOOM : SoundEvents.SPIDER_AMBIENT, w.getAmbientSound());
            }
            // This clears an air box, then raises a three-high stone wall at x = 3. The climber
            // starts at x = 1 and can reach x = 5 only by going over the wall.
            fill(level, 0, -30, 0, 18, -26, 3, Blocks.AIR.defaultBlockState());
            fill(level, 3, -30, 0, 3, -28, 3, Blocks.STONE.defaultBlockState());
            ShroomWeaver climber = weaver(level, 1.5, -30, 1.5);
            assertTrue(walkTo(world, climber, new BlockPos(5, -30, 1), 300), "wall climb: " + climber.position());

            // The target sits two blocks up inside a four-high cobweb column, so the weaver has to
            // climb through webs.
            fill(level, 7, -30, 2, 7, -27, 2, Blocks.COBWEB.defaultBlockState());
            ShroomWeaver webber = weaver(level, 5.5, -30, 2.5);
            assertTrue(walkTo(world, webber, new BlockPos(7, -28, 2), 300), "web climb: " + webber.position());

            // This makes a two-deep water pool at x 10 to 14 next to an equally high stone shelf
            // at x 15 to 18. Getting ashore means ending on the shelf top: x > 15, y >= -28, out
            // of water.
            fill(level, 10, -30, 0, 14, -29, 3, Blocks.WATER.defaultBlockState());
            fill(level, 15, -30, 0, 18, -29, 3, Blocks.STONE.defaultBlockState());
            ShroomWeaver swimmer = weaver(level, 11.5, -29.5, 1.5);
            for (int i = 0; i < 300 && (swimmer.isInWater() || !swimmer.onGround()); i++) world.tick(1);
            assertTrue(!swimmer.isInWater() && swimmer.getX() > 15 && swimmer.getY() >= -28, "not ashore: " + swimmer.position());

            ColonyData colony = com.pellezo.shroomhivemind.colony.ColonyWorkTest.nearestColony(world);
            BlockPos nest = colony.nestPos();
            // This member keeps its stroll goal and must stay inside the colony area on every one
            // of the 400 ticks while still moving more than 2 blocks from where it started.
            ShroomWeaver stroller = com.pellezo.shroomhivemind.colony.ColonyWorkTest.spawnMember(level, colony, nest.getX() + 0.5, nest.getY(), nest.getZ() - 1.5);
            net.minecraft.world.phys.Vec3 start = stroller.position();
            double farthest = 0;
            for (int i = 0; i < 400; i++) {
                world.tick(1);
                assertTrue(colony.contains(level.dimension(), stroller.position()), "strolled out: " + stroller.position());
                farthest = Math.max(farthest, stroller.position().distanceTo(start));
            }
            assertTrue(farthest > 2, "never strolled");

            ShroomWeaver member = weaver(level, 1.5, -30, 2.5);
            member.assignColony(colony.id());
            // The far player stands about 223 blocks from the unbound climber, beyond the
            // 128-block range where vanilla despawns mobs at once. So only colony membership can
            // keep member, spawned nearby, alive.
            world.player("far", new BlockPos(0, 70, 200));
            world.tick(2);
            assertTrue(climber.isRemoved());
            assertFalse(member.isRemoved());

            java.util.Set<Item> drops = new java.util.HashSet<>();
            // Kills one fresh weaver per round, up to 20 rounds, until something drops. The set of
            // dropped items must then be exactly string.
            for (int i = 0; i < 20 && drops.isEmpty(); i++) {
                ShroomWeaver dead = weaver(level, 5.5, -30, 1.5);
                dead.kill();
                level.getEntitiesOfClass(ItemEntity.class, dead.getBoundingBox().inflate(2)).forEach(e -> drops.add(e.getItem().getItem()));
            }
            assertEquals(java.util.Set.of(Items.STRING), drops);
        }
    }
}
