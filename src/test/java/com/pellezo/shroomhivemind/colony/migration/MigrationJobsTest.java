package com.pellezo.shroomhivemind.colony.migration;

import static org.junit.jupiter.api.Assertions.*;

import com.pellezo.shroomhivemind.TestWorld;
import com.pellezo.shroomhivemind.block.ModBlocks;
import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.ColonySavedData;
import com.pellezo.shroomhivemind.entity.ModEntities;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import org.junit.jupiter.api.Test;

/** J16-J18: vertical migration, nomadic moves, the final structure. */
class MigrationJobsTest {

    static ColonyData nearest(TestWorld world) {
        return ColonySavedData.get(world.server).colonies().stream().filter(ColonyData::isActive)
                .min(Comparator.comparingDouble((ColonyData c) -> c.nestPos().distSqr(BlockPos.ZERO))).orElseThrow();
    }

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
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) world.level.setBlockAndUpdate(pos, state);
    }

    @Test
    void j16UndergroundColonyMigratesToTheSurface() {
        try (TestWorld world = new TestWorld()) {
            world.tick(1);
            ColonyData colony = nearest(world);
            BlockPos nest = colony.nestPos();
            System.out.println("NEST " + nest + " above " + world.level.getBlockState(nest.above()) + " stage " + colony.migration().stage());
            fill(world, nest.offset(-6, 7, -6), nest.offset(6, 66 - nest.getY(), 6), Blocks.AIR.defaultBlockState());
            members(world, colony, 5000, 13);
            for (int i = 0; i < 4000 && colony.isActive(); i++) {
                world.tick(1);
                if (i % 100 == 0) System.out.println("T" + i + " " + colony.migration().stage() + " " + colony.migration().reason() + " path " + colony.migration().pathY() + " top " + colony.migration().topY()
                    + " living " + colony.livingSpiders().size() + " reached " + colony.migration().participants().stream().filter(colony.migration()::reachedTop).count());
            }
            assertFalse(colony.isActive());
            assertTrue(world.level.getBlockEntity(nest) instanceof ChestBlockEntity chest && BuiltInLootTables.ABANDONED_MINESHAFT.equals(chest.getLootTable()));
        }
    }
}
