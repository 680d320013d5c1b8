/*
 * Drives a weaver back into its colony area as a movement goal. It starts only when the weaver
 * asks to return and nothing blocks it: no nest task, hunt, target or room defense, no peaceful
 * difficulty, and the colony is active and in the same dimension. tick counts consecutive ticks
 * spent inside the colony and, whenever the previous path has ended, asks the custom navigation
 * for a return path, alternating between two path modes. After 100 inside ticks the return task is
 * finished, and stop finishes it when the goal ends for any other reason.
 */
package com.pellezo.shroomhivemind.entity.ai.goal;

import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;
import com.pellezo.shroomhivemind.entity.ai.navigation.WeaverNavigation;

import java.util.EnumSet;

import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Paths the weaver back into its colony and finishes the return task once it
 * has stayed inside for a while.
 */
public final class WeaverReturnGoal extends Goal {
    private final ShroomWeaver spider;
    /**
     * Selects which of the two return-path modes createReturnPath tries next; it flips after each
     * failed attempt that is not still searching.
     */
    private boolean approach;
    /**
     * Set while a path is being followed, so that the first idle tick afterwards resets approach
     * to the first mode.
     */
    private boolean travelling;
    /**
     * Ticks left to wait before planning again; set to 20 only after both modes have failed in a
     * row.
     */
    private int retryTicks;
    /**
     * Consecutive ticks inside the colony; leaving the colony for one tick resets it to 0.
     */
    private int insideTicks;

    public WeaverReturnGoal(ShroomWeaver spider) {
        this.spider = spider;
        setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        return spider.shouldReturnToColony() && canReturn();
    }

    @Override
    public boolean canContinueToUse() {
        // shouldReturnToColony is not rechecked here, so a started return keeps running until a
        // blocker appears or the weaver has stayed inside for 100 ticks.
        return canReturn() && insideTicks < 100;
    }

    private boolean canReturn() {
        ColonyData colony = spider.colony();
        // A migrating weaver may return only while it still asks to; any active target, hunt or
        // nest task takes priority over returning.
        return colony != null && colony.isActive() && colony.dimension().equals(spider.level().dimension())
            && spider.level().getDifficulty() != Difficulty.PEACEFUL
            && (!spider.isMigrating() || spider.shouldReturnToColony())
            && !spider.isPreparingRoomDefense()
            && spider.nestTask() == null
            && spider.huntTargetId() == null
            && spider.getTarget() == null
            && spider.rememberedLocalTarget() == null;
    }

    @Override
    public void start() {
        spider.beginReturnTask();
        approach = false;
        travelling = false;
        retryTicks = 0;
        insideTicks = 0;
    }

    @Override
    public void stop() {
        spider.shouldReturnToColony();
        spider.finishReturnTask();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        ColonyData colony = spider.colony();
        // In the wrong dimension or without a colony nothing is counted or planned, and
        // canContinueToUse ends the goal.
        if (colony == null || !colony.dimension().equals(spider.level().dimension())) {
            return;
        }

        // Finish only after the weaver has stayed inside the colony for a while.
        insideTicks = colony.contains(spider.level().dimension(), spider.position())
            ? insideTicks + 1 : 0;
        if (insideTicks >= 100) {
            spider.finishReturnTask();
            return;
        }

        WeaverNavigation navigation = (WeaverNavigation)spider.getNavigation();
        // No replanning while a path is still being followed.
        if (!navigation.isDone()) {
            travelling = true;
            return;
        }
        // Waits while an asynchronous search is pending or the navigation refuses to begin a new
        // path.
        if (navigation.isSearching() || !navigation.canBeginPath()) {
            return;
        }
        if (travelling) {
            travelling = false;
            approach = false;
        }
        if (retryTicks > 0) {
            --retryTicks;
            return;
        }

        Path path = navigation.createReturnPath(colony, approach);
        navigation.moveTo(path, 1.0D);
        // A found path resets the mode to the first one for the next planning round.
        if (path != null) {
            approach = false;
            travelling = true;
            return;
        }

        // While a search is still running the mode is kept so its result can arrive. Trace: the
        // first mode fails, so approach becomes true; the next tick the second mode fails, so
        // retryTicks becomes 20 and approach returns to false, and after the wait the cycle starts
        // again with the first mode.
        if (!navigation.isSearching()) {
            // After both path modes have failed, wait briefly before retrying.
            if (approach) {
                retryTicks = 20;
            }
            approach = !approach;
        }
    }
}
