/*
 * Checks that water washes a nest away. A water source is set beside the nest of a colony that the
 * fresh world already holds. After twenty ticks the nest block is gone, water fills its cell, no
 * item was dropped nearby, and the colony is inactive and removed from the saved registry.
 */
package com.pellezo.shroomhivemind.block;

import static org.junit.jupiter.api.Assertions.*;

import com.pellezo.shroomhivemind.TestWorld;
import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.ColonySavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class NestFluidTest {

    @Test // J25: water beside a nest flows into it, leaves no drops, and the colony ends
    void waterWashesNestAway() {
        try (TestWorld world = new TestWorld()) {
            ColonySavedData registry = ColonySavedData.get(world.server);
            // Needs at least one colony in a fresh world, or next() throws.
            ColonyData colony = registry.colonies().iterator().next();
            BlockPos nest = colony.nestPos();
            BlockPos source = null;
            // Keeps the last horizontal neighbour that is air. Any one of them will do.
            for (Direction side : Direction.Plane.HORIZONTAL)
                if (world.level.getBlockState(nest.relative(side)).isAir()) source = nest.relative(side);
            assertNotNull(source);
            // Flag 3 both updates neighbours and sends the change to clients, which lets the water
            // begin to spread.
            world.level.setBlock(source, Blocks.WATER.defaultBlockState(), 3);
            world.tick(20);
            assertFalse(world.level.getBlockState(nest).is(ModBlocks.SHROOM_NEST));
            assertTrue(world.level.getFluidState(nest).is(FluidTags.WATER));
            // Eight blocks around the nest covers where a drop would have landed.
            assertTrue(world.level.getEntitiesOfClass(ItemEntity.class, new AABB(nest).inflate(8)).isEmpty());
            assertFalse(colony.isActive());
            // The colony must also be removed from the saved registry, not only marked inactive.
            assertNull(registry.get(colony.id()));
        }
    }
}
