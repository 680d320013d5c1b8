/*
 * Keeps the weaver out of space claimed by a growing mushroom. On start it drops its target, all
 * tasks and every pending search or probe. Each tick it requests a short work path from its
 * current block to the nearest spot where the body box is free of mushroom-blocked space.
 */
package com.pellezo.shroomhivemind.entity.ai.goal;

import com.pellezo.shroomhivemind.colony.task.MushroomExclusion;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;
import com.pellezo.shroomhivemind.entity.ai.navigation.WeaverMovement;
import com.pellezo.shroomhivemind.entity.ai.navigation.WeaverNavigation;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Moves a Weaver out of the way of a growing mushroom, dropping every other
 * task first. A path ends where the whole body is clear of blocked space.
 */
public final class WeaverMushroomEvacuationGoal extends Goal {
    private final ShroomWeaver spider;

    public WeaverMushroomEvacuationGoal(ShroomWeaver spider) {
        this.spider = spider;
        // Also claiming JUMP keeps other goals from jumping while the weaver evacuates.
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        // The goal runs only while the weaver reports that it must vacate a growing mushroom, and
        // ends when that turns false.
        return spider.mustVacateGrowingMushroom();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void start() {
        // Clearing every task and search first means no earlier goal can send the weaver back into
        // the blocked area during the evacuation.
        spider.setTarget(null);
        spider.forgetLocalTarget();
        spider.finishNestTask();
        spider.finishHuntTask();
        spider.finishReturnTask();
        spider.setWandering(false);
        WeaverNavigation navigation = (WeaverNavigation) spider.getNavigation();
        navigation.cancelTargetSearch();
        navigation.cancelTargetProbe();
        navigation.cancelRoomDefenseProbe();
        navigation.cancelWorkSearch();
        navigation.stop();
    }

    @Override
    public void stop() {
        ((WeaverNavigation) spider.getNavigation()).cancelWorkSearch();
        spider.getNavigation().stop();
    }

    @Override
    public void tick() {
        WeaverNavigation navigation = (WeaverNavigation) spider.getNavigation();
        // The search starts from the weaver's own block with an 8-block range, using the goal
        // itself as the request key. A position counts as a goal only if the weaver's full body
        // box there is not blocked by MushroomExclusion.
        Path path = navigation.createWorkPath(
                Set.of(spider.blockPosition()),
                8.0F,
                this,
                (position, goal) -> !MushroomExclusion.isBlocked(
                        spider.level(),
                        WeaverMovement.body(
                                position,
                                spider.getBbWidth(),
                                spider.getBbHeight()
                        )
                )
        );
        navigation.moveTo(path, 1.0D);
    }
}
