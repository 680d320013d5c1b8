/*
 * Reads the private fields of the nest's planner through reflection and waits until its room plan
 * is built with no inspections pending. It then checks three things: a block changed by setBlock
 * with no player queues nothing; a player breaking a room cell puts that cell in the dirty set,
 * even on Peaceful; and switching mobGriefing off queues every room position for inspection again.
 */
package com.pellezo.shroomhivemind.colony;

import static org.junit.jupiter.api.Assertions.*;

import com.pellezo.shroomhivemind.TestWorld;

import java.lang.reflect.Field;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class RoomChangesTest {

    /**
     * Looks only at fields declared on the owner's own class, not on its superclasses.
     */
    static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test // J27: a player breaking a room block queues that cell; a mobGriefing flip re-queues the whole room
    @SuppressWarnings("unchecked")
    void roomChangesReplan() throws Exception {
        try (TestWorld world = new TestWorld()) {
            ColonyData colony = ColonySavedData.get(world.server).colonies().iterator().next();
            ColonyPlanner planner = null;
            // Waits up to 200 ticks for the planner to exist, have no inspections pending and have
            // a non-empty room.
            for (int i = 0; i < 200 && (planner == null || planner.pendingRoomInspections() > 0
                    || ((Set<BlockPos>) field(planner, "roomPositions")).isEmpty()); i++) {
                world.tick(1);
                // Reads the planner again on every tick, since it may not exist yet.
                planner = (ColonyPlanner) field(world.level.getBlockEntity(colony.nestPos()), "planner");
            }
            Set<BlockPos> room = (Set<BlockPos>) field(planner, "roomPositions");
            assertFalse(room.isEmpty());
            assertEquals(0, planner.pendingRoomInspections());
            BlockPos cell = room.stream().filter(p -> !p.equals(colony.nestPos())).findFirst().orElseThrow();
            world.level.setBlock(cell, Blocks.STONE.defaultBlockState(), 3);
            world.tick(1);
            // The test expects a block change made with no player to queue nothing.
            assertEquals(0, planner.pendingRoomInspections());
            world.server.getWorldData().setDifficulty(Difficulty.PEACEFUL);
            world.level.destroyBlock(cell, true, world.player("miner", cell.above()));
            assertTrue(((Set<BlockPos>) field(planner, "dirtyRoom")).contains(cell));
            world.level.getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(false, world.server);
            world.tick(1);
            // After the mobGriefing change every room cell must be pending, so the count equals
            // the size of the room.
            assertEquals(room.size(), planner.pendingRoomInspections());
        }
    }
}
