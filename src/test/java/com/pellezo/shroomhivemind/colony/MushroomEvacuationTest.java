/*
 * Waits until a weaver of the generated colony has a fertilize task on a brown mushroom with a
 * work cell. It then spawns a second member inside the mushroom cell, on the side away from that
 * work cell. The second weaver must report that it has to vacate. For as long as the first weaver
 * keeps the same task, the second must leave the cell and never come back in.
 */
package com.pellezo.shroomhivemind.colony;

import static org.junit.jupiter.api.Assertions.*;

import com.pellezo.shroomhivemind.TestWorld;
import com.pellezo.shroomhivemind.colony.task.BlockWork;
import com.pellezo.shroomhivemind.colony.task.NestTask;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** J14: a weaver standing in a mushroom that is being grown moves out and is kept out. */
class MushroomEvacuationTest {

    @Test
    void weaverLeavesAGrowingMushroomAndStaysOut() {
        try (TestWorld world = new TestWorld()) {
            world.tick(2);
            ServerLevel level = world.level;
            ColonyData colony = ColonyWorkTest.nearestColony(world);
            BlockPos nest = colony.nestPos();
            BlockPos mushroom = nest.offset(-2, 0, -2);
            level.setBlockAndUpdate(mushroom.below(), Blocks.MYCELIUM.defaultBlockState());
            level.setBlockAndUpdate(mushroom, Blocks.BROWN_MUSHROOM.defaultBlockState());
            ShroomWeaver grower = ColonyWorkTest.spawnMember(level, colony, nest.getX() - 0.5, nest.getY(), nest.getZ() - 0.5);
            // Checks each tick, for at most 600 ticks, whether the task is FERTILIZE and has a
            // work cell.
            for (int i = 0; i < 600 && !(grower.nestTask() != null && grower.nestTask().kind() == BlockWork.Kind.FERTILIZE
                    && grower.nestTask().workCell() != null); i++) world.tick(1);
            NestTask growing = grower.nestTask();
            assertNotNull(growing, "no fertilizing task");
            assertEquals(mushroom, growing.target());
            // The vector from the work cell to the mushroom, used to put the intruder on the far
            // side from the grower.
            BlockPos away = mushroom.subtract(growing.workCell());
            // Offsets the intruder by 0.6 times that vector from the centre of the mushroom.
            ShroomWeaver intruder = ColonyWorkTest.spawnMember(level, colony, mushroom.getX() + 0.5 + 0.6 * away.getX(), mushroom.getY(), mushroom.getZ() + 0.5 + 0.6 * away.getZ());
            world.tick(1);
            assertTrue(intruder.mustVacateGrowingMushroom());
            // Shrinking the box by 1e-6 means a box that only touches a face of the cell is not
            // counted as inside.
            AABB cell = new AABB(mushroom).deflate(1.0E-6);
            boolean out = false;
            // Runs while the grower keeps the same task object, for at most 200 ticks. Once out is
            // set, any later overlap fails the test.
            for (int i = 0; i < 200 && grower.nestTask() == growing; i++) {
                world.tick(1);
                boolean inside = intruder.getBoundingBox().intersects(cell);
                assertFalse(out && inside, "moved back into the mushroom");
                out |= !inside;
            }
            assertTrue(out, "still inside: " + intruder.position());
        }
    }
}
