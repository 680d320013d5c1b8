/*
 * Drives a colony spider through its current nest task, once per server tick. Each tick it
 * rechecks the task and the spider's reservations. It then walks the spider to a cell from which
 * the target can be worked and holds it there while the task's progress advances, broadcasting
 * mining cracks as they change. When the work completes, it applies the block change and hands out
 * the reward for that kind of work. Any failed check ends the task through finishNestTask instead
 * of waiting. The running and shownCracks fields ensure each crack stage is sent only once per
 * task.
 */
package com.pellezo.shroomhivemind.entity.ai.goal;

import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.ColonySavedData;
import com.pellezo.shroomhivemind.colony.TaskAttemptLedger;
import com.pellezo.shroomhivemind.colony.migration.MigrationController;
import com.pellezo.shroomhivemind.colony.task.BlockWork;
import com.pellezo.shroomhivemind.colony.task.MushroomExclusion;
import com.pellezo.shroomhivemind.colony.task.NestTask;
import com.pellezo.shroomhivemind.colony.task.StalkWork;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;
import com.pellezo.shroomhivemind.entity.ai.navigation.WeaverMovement;
import com.pellezo.shroomhivemind.entity.ai.navigation.WeaverNavigation;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public final class WeaverWorkGoal extends Goal {
    private final ShroomWeaver spider;
    /**
     * Task whose crack stage is being tracked; compared by identity, so a new task object resets
     * shownCracks even if it targets the same block.
     */
    private NestTask running;
    /**
     * -1 means nothing sent yet for the running task, so the first crack stage that differs is
     * broadcast.
     */
    private int shownCracks = -1;

    public WeaverWorkGoal(ShroomWeaver spider) {
        this.spider = spider;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return !spider.mustVacateGrowingMushroom()
                && spider.nestTask() != null
                && !spider.isAwaitingLocalTarget()
                && spider.getTarget() == null;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void stop() {
        // If the goal stops while the spider awaits a local target, the task is kept; in every
        // other case it is ended.
        if (!spider.isAwaitingLocalTarget()) spider.finishNestTask();
        running = null;
        shownCracks = -1;
    }

    @Override
    public void tick() {
        NestTask task = spider.nestTask();
        ColonyData colonyData = spider.colony();
        // Missing task or colony, a pending local target, or a client-side level makes the tick do
        // nothing without ending the task.
        if (task == null || colonyData == null || spider.isAwaitingLocalTarget() || !(spider.level() instanceof ServerLevel level)) return;
        if (running != task) {
            running = task;
            shownCracks = -1;
        }
        // Leaf work needs a still-valid tree lease, and the spider must still hold the tree
        // reservation keyed by the lease's log.
        if (task.kind() == BlockWork.Kind.LEAVES) {
            var lease = task.treeAccess();
            if (lease == null || !lease.valid(level, colonyData, spider)
                    || !colonyData.ownsTreeReservation(spider.getUUID(), lease.log())) {
                spider.finishNestTask();
                return;
            }
        }
        if (!BlockWork.matches(level, task, spider) || !colonyData.ownsReservation(spider.getUUID(), task.target())) {
            spider.finishNestTask();
            return;
        }
        // A negative duration means the target can no longer be worked, so the task ends instead
        // of refreshing.
        if (task.needsMiningDurationRefresh()) {
            long duration = BlockWork.duration(level, task, spider.getRandom(), colonyData);
            if (duration < 0) {
                spider.finishNestTask();
                return;
            }
            task.refreshMiningDuration(duration);
        }
        // For ledger-tracked kinds, advanceActiveTick reporting true is a timeout: the failure is
        // saved before the task ends and the spider is told it timed out.
        if (TaskAttemptLedger.tracks(task.kind()) && task.advanceActiveTick()) {
            ColonySavedData.get(level.getServer()).recordTaskFailure(colonyData, spider.getUUID(), task);
            spider.finishNestTask();
            spider.taskTimedOut();
            return;
        }

        WeaverNavigation navigation = (WeaverNavigation) spider.getNavigation();
        // No work cell yet means the task has not begun, so this branch approaches and starts it.
        if (task.workCell() == null) {
            if (!BlockWork.canWorkFrom(level, colonyData, spider, task.kind(), spider.position(), task.target())) {
                // On a tree continuation, the spider can hang in the target's column more than a
                // block above it with no floor; it stops navigating and waits instead of
                // requesting a path.
                if (task.treeContinuation()
                        && spider.blockPosition().getX() == task.target().getX()
                        && spider.blockPosition().getZ() == task.target().getZ()
                        && spider.getY() > task.target().getY() + 1.0
                        && !WeaverMovement.hasSolidFloor(spider, spider.position())) {
                    navigation.stop();
                    return;
                }
                // A new search starts only when none is pending; its goal test reuses canWorkFrom,
                // so the path ends wherever work is allowed.
                if (!navigation.isSearchingForTarget()) {
                    Path path = navigation.createWorkPath(
                            Set.of(task.target()), BlockWork.navigationRange(colonyData, task.kind()), colonyData.id(),
                            BlockWork.pathAccuracy(task.kind()),
                            (feet, goal) -> BlockWork.canWorkFrom(level, colonyData, spider, task.kind(), feet, goal));
                    navigation.moveTo(path, 1.0);
                    // The task is dropped only when no path came back, no search is still running
                    // and navigation could have begun one; a merely deferred search keeps the
                    // task.
                    if (path == null && !navigation.isSearching() && navigation.canBeginPath()) {
                        spider.finishNestTask();
                    }
                }
                return;
            }
            // Work does not start in mid-air while navigation cannot begin a path.
            if (!navigation.canBeginPath() && !WeaverMovement.hasSolidFloor(spider, spider.position())) return;
            if (task.treeAccess() != null && !task.treeAccess().canStart(level, colonyData, spider, spider.position())) {
                spider.finishNestTask();
                return;
            }
            long duration = BlockWork.duration(level, task, spider.getRandom(), colonyData);
            if (duration < 0) {
                spider.finishNestTask();
                return;
            }
            // True when the spider was still navigating, has no impulse, is not rising and stands
            // on a floor. Its horizontal velocity is then zeroed so momentum cannot carry it out
            // of the cell begin records, which would end the task at the check below.
            boolean arrivingOnGround = !navigation.isDone() && !spider.hasImpulse && spider.getDeltaMovement().y <= 0.0
                    && WeaverMovement.hasSolidFloor(spider, spider.position());
            navigation.stop();
            if (arrivingOnGround) {
                Vec3 motion = spider.getDeltaMovement();
                spider.setDeltaMovement(0.0, motion.y, 0.0);
            }
            task.begin(spider.blockPosition(), duration);
            MushroomExclusion.started(spider);
        }

        // Checked on every working tick: the spider must stay in the recorded cell, its box must
        // be loaded, and it must still be able to work from here. It must also be free of
        // collisions; the box is shrunk by a hair so merely touching faces does not count.
        if (!task.workCell().equals(spider.blockPosition()) || !WeaverMovement.isLoaded(level, spider.getBoundingBox())
                || !level.noCollision(spider, spider.getBoundingBox().deflate(0.000001))
                || !BlockWork.canWorkFrom(level, colonyData, spider, task.kind(), spider.position(), task.target())) {
            spider.finishNestTask();
            return;
        }
        navigation.stop();
        // Looks at the target's horizontal centre; for a target at y 64 that is height 64.5, or
        // 63.5 when placing a mushroom.
        double lookY = task.target().getY() + (task.kind() == BlockWork.Kind.MUSHROOM ? -0.5 : 0.5);
        spider.getLookControl().setLookAt(task.target().getX() + 0.5, lookY, task.target().getZ() + 0.5);
        boolean finished = task.advance();
        // Crack progress is sent only for mining kinds, and only when the stage changes.
        if (task.kind().isMining() && task.crackStage() != shownCracks) {
            shownCracks = task.crackStage();
            level.destroyBlockProgress(spider.getId(), task.target(), shownCracks);
        }
        if (!finished) return;

        // Tree access is rechecked after the work finishes, because the tree may have changed
        // during the wait.
        if (task.treeAccess() != null && !task.treeAccess().canStart(level, colonyData, spider, spider.position())) {
            spider.finishNestTask();
            return;
        }
        // While mobs occupy the spot, completion is deferred: the task stays assigned and nothing
        // is placed.
        if (task.kind() == BlockWork.Kind.FERTILIZE && MushroomExclusion.hasOccupants(level, task.target())) return;
        if (task.kind() == BlockWork.Kind.DOME && BlockWork.domeHasOccupants(level, task.target())) return;
        // Computed before the block change, and only for fertilizing a target whose centre lies
        // inside the colony.
        boolean personalGrowthCredit = task.kind() == BlockWork.Kind.FERTILIZE
                && colonyData.contains(level.dimension(), Vec3.atCenterOf(task.target()));
        boolean success = switch (task.kind()) {
            case WEB, MIGRATION_WEB -> BlockWork.placeWeb(level, task.target(), task.expected(), spider);
            case MUSHROOM -> BlockWork.placeMushroom(level, task, spider);
            case DOME -> BlockWork.placeDome(level, task, spider);
            case LOG, LEAVES, SPAWN_CLEAR, CLEAR, AMETHYST, MIGRATION_CLEAR, POST_MIGRATION_CLEAR, STALK ->
                    BlockWork.clear(level, task.target(), task.expected(), spider);
            case FERTILIZE -> BlockWork.fertilize(level, task, spider);
            case COVERED_SOIL -> BlockWork.replaceCoveredSoil(level, task, spider);
            case SOIL -> BlockWork.replaceSoil(level, task, spider);
            case STONE -> BlockWork.replaceStone(level, task, spider);
        };
        // The task is ended whether or not the action succeeded; the rewards below follow only on
        // success.
        if (spider.nestTask() == task) spider.finishNestTask();
        if (!success) return;
        spider.taskSucceeded();
        ColonySavedData.get(level.getServer()).completeTaskAttempt(colonyData, spider.getUUID(), task);
        // Rewards per kind: 3 for clears, 80 amethyst, 40 log, 2 leaves, 10 soil or dome. Stalk,
        // mushroom and stone rewards depend on the block. Fertilizing grants 200 personal
        // contribution only with growth credit.
        switch (task.kind()) {
            case WEB, MIGRATION_WEB -> {
                spider.webPlaced();
                if (task.kind().isMigration()) {
                    MigrationController.webPlaced(level, colonyData, spider.getUUID(), task.target());
                }
            }
            case CLEAR, SPAWN_CLEAR -> spider.awardColonyExperience(3);
            case AMETHYST -> spider.awardColonyExperience(80);
            case MIGRATION_CLEAR -> {
                spider.awardColonyExperience(3);
                MigrationController.blockCleared(level, colonyData, spider.getUUID(), task.target());
            }
            case POST_MIGRATION_CLEAR -> {
                spider.awardColonyExperience(3);
                if (colonyData.surface().completeMigrationClearance(task.target())) {
                    colonyData.surfaceChanged();
                    ColonySavedData.get(level.getServer()).setDirty();
                }
            }
            case STALK -> spider.awardColonyExperience(StalkWork.reward(task.expected()));
            case LOG -> spider.awardColonyExperience(40);
            case LEAVES -> spider.awardColonyExperience(2);
            case FERTILIZE -> {
                if (personalGrowthCredit) spider.incrementContribution(200);
            }
            case MUSHROOM -> spider.awardColonyExperience(BlockWork.mushroomReward(task.expected()));
            case SOIL, COVERED_SOIL -> {
                spider.awardColonyExperience(10);
                // Moves entities out of the space of the replaced block, from the expected old
                // state to the state now at the target.
                Block.pushEntitiesUp(task.expected(), level.getBlockState(task.target()), level, task.target());
            }
            case DOME -> spider.awardColonyExperience(10);
            case STONE -> spider.awardColonyExperience(BlockWork.stoneReward(level.getBlockState(task.target())));
        }
        // Successful tree work chains into the next task on the same tree.
        if (task.kind().isTree()) spider.continueTreeTask(task);
    }
}
