/*
 * Random wandering for weavers, built on the vanilla random stroll goal at speed 0.8 with a start
 * interval of 120. It refuses to start while the custom navigation is searching, looking for work,
 * probing a target, or cannot begin a path. If the weaver has no solid floor under it, the goal
 * starts anyway in grounding mode and asks the navigation for a ground path instead of a stroll
 * target. getPosition picks random land positions within 10 blocks horizontally and 7 vertically
 * that have a solid floor and, for an active colony, lie inside it.
 */
package com.pellezo.shroomhivemind.entity.ai.goal;

import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;
import com.pellezo.shroomhivemind.entity.ai.navigation.WeaverMovement;
import com.pellezo.shroomhivemind.entity.ai.navigation.WeaverNavigation;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.phys.Vec3;

/**
 * Random wandering for weavers. While the weaver's colony is active, wander
 * targets are kept inside it.
 */
public final class WeaverStrollGoal extends RandomStrollGoal {
    private final ShroomWeaver spider;
    /**
     * Computed in canUse and read in start, which runs right after a successful canUse.
     */
    private boolean grounding;

    public WeaverStrollGoal(ShroomWeaver spider) {
        super(spider, 0.8D, 120, false);
        this.spider = spider;
    }

    @Override
    public boolean canUse() {
        WeaverNavigation navigation = (WeaverNavigation)spider.getNavigation();
        if (!spider.canWander() || navigation.isSearching() || navigation.isSearchingForWork()
            || navigation.isProbingTarget() || !navigation.canBeginPath()) {
            return false;
        }
        grounding = !WeaverMovement.hasSolidFloor(spider, spider.position());
        // Grounding skips the vanilla interval roll and target pick, so wantedX, wantedY and
        // wantedZ are only fresh in the non-grounding branch of start.
        return grounding || super.canUse();
    }

    @Override
    public boolean canContinueToUse() {
        WeaverNavigation navigation = (WeaverNavigation)spider.getNavigation();
        // A search that is still in progress keeps the goal running even when the vanilla check,
        // which ends it once navigation is done, would stop it.
        return spider.canWander() && !navigation.isSearchingForWork() && !navigation.isSearchingForTarget()
            && !navigation.isProbingTarget() && (navigation.isSearching() || super.canContinueToUse());
    }

    @Override
    public void start() {
        spider.setWandering(true);
        WeaverNavigation navigation = (WeaverNavigation)spider.getNavigation();
        if (grounding) {
            navigation.moveTo(navigation.createGroundStrollPath(), 0.8D);
        } else {
            navigation.moveTo(navigation.createStrollPath(BlockPos.containing(wantedX, wantedY, wantedZ)),
                speedModifier);
        }
    }

    @Override
    public void stop() {
        spider.setWandering(false);
        WeaverNavigation navigation = (WeaverNavigation)spider.getNavigation();
        // The vanilla stop halts the navigation, so it is skipped when wandering is no longer
        // allowed or a work or target search has taken over that navigation.
        if (spider.canWander() && !navigation.isSearchingForWork() && !navigation.isSearchingForTarget()) {
            super.stop();
        }
    }

    @Nullable
    @Override
    protected Vec3 getPosition() {
        ColonyData colony = spider.colony();
        // Up to 10 tries; returning null makes the vanilla canUse fail for this tick.
        for (int attempt = 0; attempt < 10; ++attempt) {
            Vec3 candidate = LandRandomPos.getPos(spider, 10, 7);
            if (candidate == null || !WeaverMovement.hasSolidFloor(spider, candidate)) {
                continue;
            }
            // Without a colony, or with an inactive one, any floored candidate is accepted.
            if (colony == null || !colony.isActive()
                || colony.contains(spider.level().dimension(), candidate)) {
                return candidate;
            }
        }
        return null;
    }
}
