/*
 * Hands out migration block work on each tick while the attempt is BUILDING or GATHERING. Existing
 * tasks are checked first and either ended, released or re-reserved. Then each loaded member that
 * accepts a task gets one it can do from where it stands: builders on pathCell, participants on
 * the first workable horizontal neighbour of topCell. A task clears a minable obstacle or webs an
 * empty air cell, and it starts in place.
 */
package com.pellezo.shroomhivemind.colony.migration;

import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.ColonySavedData;
import com.pellezo.shroomhivemind.colony.task.BlockWork;
import com.pellezo.shroomhivemind.colony.task.NestTask;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;
import com.pellezo.shroomhivemind.entity.ai.navigation.WeaverMovement;
import com.pellezo.shroomhivemind.entity.ai.navigation.WeaverNavigation;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

public final class MigrationPlanner {
    public static void tick(ServerLevel level, ColonyData colony) {
        MigrationData data = colony.migration();
        if (data.stage() != MigrationData.Stage.BUILDING && data.stage() != MigrationData.Stage.GATHERING) return;
        // Runs first, so new tasks are reserved only after stale ones have been dropped.
        releaseInactiveWork(level, colony);
        List<UUID> members = data.stage() == MigrationData.Stage.BUILDING
                ? data.builders() : data.participants();
        for (UUID id : members) {
            ShroomWeaver spider = MigrationController.loaded(level, colony, id);
            if (spider == null || !spider.canAcceptMigrationTask()) continue;
            if (data.stage() == MigrationData.Stage.BUILDING) startHere(level, colony, spider, MigrationController.pathCell(colony));
            else for (Direction direction : Direction.Plane.HORIZONTAL) {
                if (startHere(level, colony, spider, MigrationController.topCell(colony).relative(direction))) break;
            }
        }
    }

    /**
     * Covers every living colony spider. A spider that is not loaded or has no task loses its
     * reservation. Any non-migration task is finished, as is a migration task that is off its work
     * cell, mismatched, unworkable or unstable. A valid task re-reserves its target if needed and
     * ends if that fails.
     */
    private static void releaseInactiveWork(ServerLevel level, ColonyData colony) {
        ColonySavedData registry = ColonySavedData.get(level.getServer());
        for (UUID id : colony.livingSpiders()) {
            ShroomWeaver spider = MigrationController.loaded(level, colony, id);
            if (spider == null || spider.nestTask() == null) { registry.releaseBlock(colony, id); continue; }
            NestTask task = spider.nestTask();
            if (!task.kind().isMigration() || task.workCell() == null || !task.workCell().equals(spider.blockPosition())
                    || !BlockWork.matches(level, task, spider)
                    || !BlockWork.canWorkFrom(level, colony, spider, task.kind(), spider.position(), task.target())
                    || !stablePosition(level, spider)) {
                spider.finishNestTask();
                continue;
            }
            if (!colony.ownsReservation(id, task.target()) && !registry.reserveBlock(colony, id, task.target())) spider.finishNestTask();
        }
    }

    @Nullable
    private static BlockWork.Kind availableKind(ServerLevel level, ColonyData colony, BlockPos target) {
        if (!level.isLoaded(target)) return null;
        MigrationController.Obstacle obstacle = MigrationController.obstacle(
                level, target, colony.migration().stage() == MigrationData.Stage.BUILDING);
        if (obstacle == MigrationController.Obstacle.MINE) return BlockWork.Kind.MIGRATION_CLEAR;
        return obstacle == MigrationController.Obstacle.FREE
                && level.getBlockState(target).isAir() && level.getFluidState(target).isEmpty()
                ? BlockWork.Kind.MIGRATION_WEB : null;
    }

    /**
     * Returns true only once the block is reserved and the task assigned.
     */
    private static boolean startHere(ServerLevel level, ColonyData colony, ShroomWeaver spider, BlockPos target) {
        BlockWork.Kind kind = availableKind(level, colony, target);
        if (kind == null || !BlockWork.canWorkFrom(level, colony, spider, kind, spider.position(), target)
                || !stablePosition(level, spider)) return false;
        NestTask task = new NestTask(kind, target, level.getBlockState(target));
        long duration = BlockWork.duration(level, task, spider.getRandom(), colony);
        // A negative duration means the work cannot be done; reserving only after that check
        // avoids holding a block for nothing.
        if (duration < 0L || !ColonySavedData.get(level.getServer()).reserveBlock(colony, spider.getUUID(), target)) return false;
        BlockPos feet = spider.blockPosition();
        task.begin(feet, duration);
        // A one-node path at the spider's feet, followed by stopping navigation and aiming the
        // move control at its own position, keeps it working in place.
        Path here = new Path(List.of(new Node(feet.getX(), feet.getY(), feet.getZ())), target, true);
        spider.assignNestTask(task, here);
        spider.getNavigation().stop();
        spider.getMoveControl().setWantedPosition(spider.getX(), spider.getY(), spider.getZ(), 1.0);
        return true;
    }

    /**
     * Requires a startable path or a solid floor, a loaded bounding box, and no collision for the
     * box shrunk by 1e-6.
     */
    private static boolean stablePosition(ServerLevel level, ShroomWeaver spider) {
        WeaverNavigation navigation = (WeaverNavigation) spider.getNavigation();
        return (navigation.canBeginPath() || WeaverMovement.hasSolidFloor(spider, spider.position()))
                && WeaverMovement.isLoaded(level, spider.getBoundingBox())
                && level.noCollision(spider, spider.getBoundingBox().deflate(1e-6));
    }

    private MigrationPlanner() {}
}
