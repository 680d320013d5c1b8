/*
 * Pursues a colony-assigned hunt target, known only by UUID, while the weaver has neither a nest
 * task nor a direct target. Each tick it resolves the UUID on the server and bites when the target
 * is in reach, closing the hunt task once the target dies. Out of reach, it follows an active
 * colony hunt route or plans a new one. The weaver stays aggressive for as long as the goal runs.
 */
package com.pellezo.shroomhivemind.entity.ai.goal;

import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.task.HuntRoute;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;
import com.pellezo.shroomhivemind.entity.ai.navigation.WeaverNavigation;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.pathfinder.Path;

public final class WeaverHuntGoal extends Goal {
    private final ShroomWeaver spider;

    public WeaverHuntGoal(ShroomWeaver spider) {
        this.spider = spider;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // A direct target or a pending nest task keeps this goal from starting.
        return spider.huntTargetId() != null
                && spider.nestTask() == null
                && spider.getTarget() == null;
    }

    @Override
    public void start() {
        spider.setAggressive(true);
    }

    @Override
    public void stop() {
        spider.setAggressive(false);
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        ColonyData colony = spider.colony();
        // The UUID can only be resolved on a server level, and routes need the colony, so the tick
        // does nothing without either.
        if (
                spider.huntTargetId() == null
                        || colony == null
                        || !(spider.level() instanceof ServerLevel serverLevel)
        ) {
            return;
        }

        WeaverNavigation navigation = (WeaverNavigation) spider.getNavigation();
        if (
                !(serverLevel.getEntity(spider.huntTargetId()) instanceof LivingEntity target)
                        || !spider.canAttack(target)
        ) {
            // A missing, non-living or unattackable target only cancels the pending work search.
            // The hunt id stays set, so the goal keeps running and retries on the next tick.
            navigation.cancelWorkSearch();
            return;
        }

        spider.getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (spider.canAttackFrom(spider.position(), target)) {
            navigation.stop();
            spider.attackIfReady(target);
            // The bite may kill the target, and in that case the hunt task is closed at once.
            if (!target.isAlive()) {
                spider.finishHuntTask();
            }
            return;
        }

        // Keep following an active hunt path, otherwise plan a new route.
        Path active = navigation.activeHuntPath(colony, target);
        if (active != null) {
            navigation.moveTo(active, 1.0D);
            return;
        }
        // No new route is planned while the navigation can't begin a path, and a null route just
        // waits for a later tick.
        if (!navigation.canBeginPath()) {
            return;
        }

        HuntRoute route = navigation.createHuntRoute(colony, List.of(target));
        if (route != null) {
            spider.followHuntRoute(target, route);
        }
    }
}
