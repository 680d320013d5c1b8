/*
 * Melee goal for the weaver's current target. Each tick it looks at the target and bites if the
 * target is in reach from where the weaver stands; otherwise it closes in. Colony-tracked targets
 * are chased along colony hunt routes from WeaverNavigation, while other targets use ordinary
 * pathing to the entity. Claiming MOVE and LOOK keeps other goals with those flags from running at
 * the same time.
 */
package com.pellezo.shroomhivemind.entity.ai.goal;

import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.task.HuntRoute;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;
import com.pellezo.shroomhivemind.entity.ai.navigation.WeaverNavigation;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.pathfinder.Path;

public final class WeaverAttackGoal extends Goal {
    private final ShroomWeaver weaver;

    public WeaverAttackGoal(ShroomWeaver weaver) {
        this.weaver = weaver;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = weaver.getTarget();
        // canContinueToUse is not overridden, so the same check also ends the goal once the target
        // is cleared or can no longer be attacked.
        return target != null && weaver.canAttack(target);
    }

    @Override
    public void start() {
        weaver.setAggressive(true);
    }

    @Override
    public void stop() {
        weaver.setAggressive(false);
        // Stopping navigation keeps a leftover chase path from moving the weaver after the goal
        // ends.
        weaver.getNavigation().stop();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Ticking every game tick keeps the look target and the reach check current.
        return true;
    }

    @Override
    public void tick() {
        LivingEntity target = weaver.getTarget();
        if (target == null) {
            return;
        }

        weaver.getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (weaver.canAttackFrom(weaver.position(), target)) {
            weaver.getNavigation().stop();
            weaver.attackIfReady(target);
        } else if (weaver.isTrackedColonyTarget(target)) {
            // Colony targets are chased along colony hunt routes.
            WeaverNavigation navigation = (WeaverNavigation) weaver.getNavigation();
            ColonyData colony = weaver.colony();
            // An existing hunt path toward this target is reused; a new route is requested only
            // when the navigation can begin a path, so planning is not restarted every tick.
            Path active = navigation.activeHuntPath(colony, target);
            if (active != null) {
                navigation.moveTo(active, 1.0D);
            } else if (navigation.canBeginPath()) {
                HuntRoute route = navigation.createHuntRoute(colony, List.of(target));
                if (route != null) {
                    weaver.followLocalHuntRoute(target, route);
                }
                // Without a route the chase is retried on a later tick.
            }
        } else {
            weaver.getNavigation().moveTo(target, 1.0D);
        }
    }
}
