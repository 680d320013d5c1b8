/*
 * Chooses the weaver's attack target from living entities within follow range that pass combat
 * targeting. nearestVisibleTarget sorts them by distance and returns the first one attackable from
 * the current position; otherwise it asks the custom navigation to probe a path to each in turn
 * and remembers failed ones by UUID for 20 game ticks while they stay on the same block. canUse
 * falls back to a known local target or the remembered target id. start and tick set the target
 * and have navigation follow the probe, and stop clears the target and cancels navigation work.
 */
package com.pellezo.shroomhivemind.entity.ai.goal;

import com.pellezo.shroomhivemind.entity.ShroomWeaver;
import com.pellezo.shroomhivemind.entity.ai.navigation.WeaverNavigation;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.level.pathfinder.Path;

public final class WeaverTargetGoal extends TargetGoal {
    private final ShroomWeaver weaver;
    /**
     * Its range is reset from the current follow range on every eligibility test.
     */
    private final TargetingConditions conditions = TargetingConditions.forCombat();
    /**
     * Targets whose reach probe failed. They are skipped while they stay on the
     * same block, until a short cooldown expires.
     */
    private final Map<UUID, FailedAttempt> failures = new HashMap<>();
    /**
     * Set by canUse and consumed by start.
     */
    @Nullable private LivingEntity candidate;

    public WeaverTargetGoal(ShroomWeaver weaver) {
        // The vanilla target goal is told to require sight, so its canContinueToUse drops targets
        // the weaver can no longer see.
        super(weaver, true, false);
        this.weaver = weaver;
        setFlags(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (!weaver.allowsLocalAttack()) return false;
        candidate = nearestVisibleTarget();
        if (candidate != null) {
            // The current hunt target is left to the hunt: this goal declines and drops its
            // pending probe.
            if (candidate.getUUID().equals(weaver.huntTargetId())) {
                candidate = null;
                navigation().cancelTargetProbe();
                return false;
            }
            return true;
        }
        if (weaver.isKnownLocalTarget(weaver.getTarget())) {
            candidate = weaver.getTarget();
            return true;
        }
        // Remembered targets are looked up by UUID, which only works on the server level.
        if (weaver.rememberedLocalTarget() != null && weaver.level() instanceof ServerLevel level
            && level.getEntity(weaver.rememberedLocalTarget()) instanceof LivingEntity remembered
            && weaver.isKnownLocalTarget(remembered)) {
            candidate = remembered;
            return true;
        }
        return false;
    }

    @Nullable
    private LivingEntity nearestVisibleTarget() {
        long now = weaver.level().getGameTime();
        // Expired failures are purged first; retryAt is the failure time plus 20 ticks.
        failures.values().removeIf(attempt -> now >= attempt.retryAt());
        double range = weaver.getAttributeValue(Attributes.FOLLOW_RANGE);
        List<LivingEntity> nearby = weaver.level().getEntitiesOfClass(LivingEntity.class,
            weaver.getBoundingBox().inflate(range), this::eligible);
        nearby.sort(Comparator.comparingDouble(weaver::distanceToSqr));
        // Forget the remembered target once it is out of view and no longer awaited.
        UUID remembered = weaver.rememberedLocalTarget();
        if (remembered != null && !weaver.isAwaitingLocalTarget()
            && nearby.stream().noneMatch(entity -> entity.getUUID().equals(remembered))) {
            weaver.forgetLocalTarget();
        }

        // Prefer a target that can already be attacked from here before probing paths.
        for (LivingEntity entity : nearby) {
            if (weaver.canAttackFrom(weaver.position(), entity)) {
                navigation().cancelTargetProbe();
                return entity;
            }
        }

        for (LivingEntity entity : nearby) {
            FailedAttempt failure = failures.get(entity.getUUID());
            // A failed target is skipped only while it stays on the same block; once it moves it
            // is probed again before the cooldown ends.
            if (failure != null && failure.position().equals(entity.blockPosition())) continue;
            Path active = navigation().getPath();
            if (entity == weaver.getTarget() || entity.getUUID().equals(weaver.huntTargetId())) {
                // Already following a reachable path to this entity: keep it without probing again.
                if (active != null && !active.isDone() && active.canReach()) {
                    navigation().cancelTargetProbe();
                    return entity;
                }
            }
            // A null or unreachable result while isProbingTarget stays true means the probe is
            // still pending, so no failure is recorded for it.
            Path path = navigation().probeTarget(entity);
            if (path != null && path.canReach()) {
                return entity;
            }
            // The probe is still running; wait for its result.
            if (navigation().isProbingTarget()) return null;
            recordFailure(entity, now);
        }
        // Every candidate failed or was skipped, so no probe is left running.
        navigation().cancelTargetProbe();
        return null;
    }

    @Override
    public void start() {
        super.start();
        weaver.setTarget(candidate);
        if (candidate != null) navigation().followTargetProbe(candidate, 1.0D);
    }

    @Override
    public void tick() {
        LivingEntity nearest = nearestVisibleTarget();
        // Switching targets stops the current path and target search before following the new
        // probe.
        if (nearest != null && nearest != weaver.getTarget()) {
            navigation().stop();
            navigation().cancelTargetSearch();
            weaver.setTarget(nearest);
            navigation().followTargetProbe(nearest, 1.0D);
            candidate = nearest;
        }
    }

    @Override
    public boolean canContinueToUse() {
        if (!weaver.allowsLocalAttack()) return false;
        LivingEntity target = weaver.getTarget();
        // A known local target is kept as long as local attacks are allowed, without the sight or
        // reach checks.
        if (weaver.isKnownLocalTarget(target)) {
            return true;
        }
        // Other targets stay while visible and reachable, or while a target search runs or
        // navigation cannot begin a path, so a busy navigation does not drop them.
        return target != null && super.canContinueToUse()
            && (reachable(target) || navigation().isSearchingForTarget() || !navigation().canBeginPath());
    }

    @Override
    public void stop() {
        candidate = null;
        super.stop();
        navigation().stop();
        navigation().cancelTargetSearch();
        navigation().cancelTargetProbe();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    private boolean eligible(LivingEntity entity) {
        conditions.range(weaver.getAttributeValue(Attributes.FOLLOW_RANGE));
        return entity != weaver && conditions.test(weaver, entity);
    }

    private boolean reachable(LivingEntity entity) {
        if (weaver.canAttackFrom(weaver.position(), entity)) return true;
        // The current target gets a direct path; any other entity goes through the probe.
        Path path = weaver.getTarget() == entity
            ? navigation().createPath(entity, 0)
            : navigation().probeTarget(entity);
        return path != null && path.canReach();
    }

    private WeaverNavigation navigation() {
        return (WeaverNavigation)weaver.getNavigation();
    }

    private void recordFailure(LivingEntity entity, long now) {
        // The block position is stored so that a target which moves clears its own failure.
        failures.put(entity.getUUID(), new FailedAttempt(entity.blockPosition(), now + 20L));
        if (entity.getUUID().equals(weaver.rememberedLocalTarget())) {
            weaver.forgetLocalTarget();
        }
    }

    private record FailedAttempt(BlockPos position, long retryAt) {}
}
