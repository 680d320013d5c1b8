/*
 * Two tests run a live TestWorld, tick it twice and take the colony nearest the origin through
 * ColonyWorkTest.nearestColony. The first test sets single blocks beside and below the nest and
 * asks BlockWork what work each would become. The second drives ColonySavedData's reserve, release
 * and failure methods by hand and reads the results back through the same ColonyData object. It
 * then lets real ticks hand a task to a spawned member and pushes that task past its timeout.
 */
package com.pellezo.shroomhivemind.colony;

import static org.junit.jupiter.api.Assertions.*;

import com.pellezo.shroomhivemind.TestWorld;
import com.pellezo.shroomhivemind.colony.task.BlockWork;
import com.pellezo.shroomhivemind.colony.task.BlockWork.Kind;
import com.pellezo.shroomhivemind.colony.task.NestTask;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

/** The rules the colony's work rests on: BlockWork's block rules, claims, the failed-task ledger and timeouts. */
class WorkRulesTest {

    /**
     * Sets the block before the query because availableRoomKind reads the level at pos. It returns
     * null when the block gives no room work.
     */
    static Kind roomKindWith(ServerLevel level, ColonyData colony, BlockPos pos, BlockState state) {
        level.setBlockAndUpdate(pos, state);
        return BlockWork.availableRoomKind(level, colony, pos);
    }

    // ores and chests are not room work, the column below the nest is never mined, mobGriefing off mines nothing
    @Test
    void blockWorkRules() {
        try (TestWorld world = new TestWorld()) {
            // The colony is looked up only after two ticks, and nearestColony is expected to find
            // one by then.
            world.tick(2);
            ServerLevel level = world.level;
            ColonyData colony = ColonyWorkTest.nearestColony(world);
            BlockPos nest = colony.nestPos();
            BlockPos room = nest.east();
            // This makes sure the cell east of the nest is one of the room's web positions, so the
            // assertions below test a real room cell.
            assertTrue(colony.room().webPositions().contains(room));
            // In that cell cave air is WEB work and stone is CLEAR work, while iron ore, diamond
            // ore and a chest give no kind.
            assertEquals(Kind.WEB, roomKindWith(level, colony, room, Blocks.CAVE_AIR.defaultBlockState()));
            assertEquals(Kind.CLEAR, roomKindWith(level, colony, room, Blocks.STONE.defaultBlockState()));
            assertNull(roomKindWith(level, colony, room, Blocks.IRON_ORE.defaultBlockState()));
            assertNull(roomKindWith(level, colony, room, Blocks.DIAMOND_ORE.defaultBlockState()));
            assertNull(roomKindWith(level, colony, room, Blocks.CHEST.defaultBlockState()));
            // The soil cell is three west of the nest and one below it.
            BlockPos soil = nest.offset(-3, -1, 0);
            level.setBlockAndUpdate(soil, Blocks.CHEST.defaultBlockState());
            // A result of zero means no candidate kinds: a chest there gives zero and dirt gives a
            // non-zero result.
            assertEquals(0, BlockWork.sharedCandidateKinds(level, colony, soil, level.getBlockState(soil)));
            level.setBlockAndUpdate(soil, Blocks.DIRT.defaultBlockState());
            assertNotEquals(0, BlockWork.sharedCandidateKinds(level, colony, soil, level.getBlockState(soil)));
            // Five blocks below the nest is protected, but the nest itself and the block one below
            // and one east of it are not.
            assertTrue(BlockWork.isProtected(colony, nest.below(5)));
            assertFalse(BlockWork.isProtected(colony, nest) || BlockWork.isProtected(colony, nest.below().east()));
            // The block directly under the nest lies outside the CLEAR area but inside the SOIL
            // area.
            assertFalse(BlockWork.inTaskArea(colony, Kind.CLEAR, nest.below()));
            assertTrue(BlockWork.inTaskArea(colony, Kind.SOIL, nest.below()));
            // mobGriefing is switched off only after the default-rule checks. After that, stone in
            // the room is no longer work and dirt yields zero candidate kinds.
            level.getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(false, world.server);
            assertNull(roomKindWith(level, colony, room, Blocks.STONE.defaultBlockState()));
            assertEquals(0, BlockWork.sharedCandidateKinds(level, colony, soil, level.getBlockState(soil)));
        }
    }

    // one claim per block and spider; three distinct failures blacklist a target; a 3600-tick attempt fails, three timeouts kill
    @Test
    void claimsLedgerAndTimeouts() {
        try (TestWorld world = new TestWorld()) {
            world.tick(2);
            ServerLevel level = world.level;
            ColonyData colony = ColonyWorkTest.nearestColony(world);
            ColonySavedData data = ColonySavedData.get(world.server);
            BlockPos nest = colony.nestPos();
            level.setBlockAndUpdate(nest.offset(4, -1, 0), Blocks.DIORITE.defaultBlockState());
            // Three members stand one block apart on a row just south of the nest.
            List<ShroomWeaver> members = List.of(
                    ColonyWorkTest.spawnMember(level, colony, nest.getX() - 0.5, nest.getY(), nest.getZ() + 1.5),
                    ColonyWorkTest.spawnMember(level, colony, nest.getX() + 0.5, nest.getY(), nest.getZ() + 1.5),
                    ColonyWorkTest.spawnMember(level, colony, nest.getX() + 1.5, nest.getY(), nest.getZ() + 1.5));
            UUID a = members.get(0).getUUID(), b = members.get(1).getUUID(), c = members.get(2).getUUID();
            // p is nine blocks north of the nest, and q is the block east of p.
            BlockPos p = nest.offset(0, 0, -9), q = p.east();
            assertTrue(data.reserveBlock(colony, a, p));
            assertFalse(data.reserveBlock(colony, b, p));
            // Spider a already holds p, so it is refused q. A fresh UUID that belongs to no member
            // is refused q as well.
            assertFalse(colony.canClaimBlock(a, q));
            assertFalse(colony.canClaimBlock(UUID.randomUUID(), q));
            // Release is keyed by spider, not by position, and frees p for b.
            data.releaseBlock(colony, a);
            assertTrue(data.reserveBlock(colony, b, p));
            data.releaseBlock(colony, b);
            NestTask task = new NestTask(Kind.STONE, q, Blocks.DIORITE.defaultBlockState());
            // Failures are counted per spider and per kind and target. After a's two failures, a
            // may not retry STONE at q, but b may, and a may still do SOIL there.
            data.recordTaskFailure(colony, a, task);
            data.recordTaskFailure(colony, a, task);
            assertFalse(colony.canAttemptTask(a, Kind.STONE, q));
            assertTrue(colony.canAttemptTask(b, Kind.STONE, q) && colony.canAttemptTask(a, Kind.SOIL, q));
            // Blacklisting takes three different spiders. a's two failures and b's one leave q
            // open, and c's failure closes it.
            data.recordTaskFailure(colony, b, task);
            assertFalse(colony.isTaskBlacklisted(Kind.STONE, q));
            data.recordTaskFailure(colony, c, task);
            assertTrue(colony.isTaskBlacklisted(Kind.STONE, q));
            // The blacklist survives a save and load of the colony.
            assertTrue(ColonyData.load(colony.save()).isTaskBlacklisted(Kind.STONE, q));
            // A failed MIGRATION_WEB task does not stop the same spider from trying MIGRATION_WEB
            // at q again.
            data.recordTaskFailure(colony, a, new NestTask(Kind.MIGRATION_WEB, q, Blocks.AIR.defaultBlockState()));
            assertTrue(colony.canAttemptTask(a, Kind.MIGRATION_WEB, q));

            ShroomWeaver worker = null;
            // The loop waits up to 600 ticks for any member whose task has started counting active
            // ticks.
            for (int i = 0; i < 600 && worker == null; i++) {
                world.tick(1);
                worker = members.stream().filter(m -> m.nestTask() != null && m.nestTask().activeTicks() > 0).findFirst().orElse(null);
            }
            assertNotNull(worker, "no task assigned");
            NestTask running = worker.nestTask();
            while (running.activeTicks() < NestTask.ATTEMPT_TIMEOUT_TICKS - 1) running.advanceActiveTick();
            world.tick(1);
            assertNotSame(running, worker.nestTask());
            assertFalse(data.get(colony.id()).canAttemptTask(worker.getUUID(), running.kind(), running.target()));
            // The world tick's timeout counts as the first. The worker lives through the second
            // and dies on the third.
            assertTrue(worker.isAlive());
            worker.taskTimedOut();
            assertTrue(worker.isAlive());
            worker.taskTimedOut();
            assertFalse(worker.isAlive());
        }
    }
}
