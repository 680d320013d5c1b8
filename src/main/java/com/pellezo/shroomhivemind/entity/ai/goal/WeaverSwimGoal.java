/*
 * Takes over movement and jumping while a weaver is in water, a bubble column or lava, and steers
 * it out along a list of foot positions. start cancels the navigation's target search, target
 * probe and work search, fixes a horizontal heading from where the weaver looks, and plans a
 * route. findEscape runs a breadth-first search over connected liquid cells, exploring upward
 * steps first, and returns as soon as a dry landing at most one block up is reachable; otherwise
 * it returns a route to the highest cell it reached. tick advances through the waypoints, replans
 * when the route ends, stalls or is blocked, and feeds the current waypoint to the move control.
 */
package com.pellezo.shroomhivemind.entity.ai.goal;

import com.pellezo.shroomhivemind.entity.ShroomWeaver;
import com.pellezo.shroomhivemind.entity.ai.navigation.WeaverMovement;
import com.pellezo.shroomhivemind.entity.ai.navigation.WeaverNavigation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Replaces vanilla floating for weavers. When submerged, this goal searches the
 * connected liquid for a land endpoint and otherwise falls back to the highest
 * connected liquid position the body can safely occupy.
 */
public final class WeaverSwimGoal extends Goal {
    /**
     * Maximum number of cells expanded per plan, bounding the cost of one search.
     */
    private static final int SEARCH_LIMIT = 1024;
    /**
     * Compared squared (256) against the distance from the start cell, so the search covers a
     * sphere of radius 16 blocks.
     */
    private static final int SEARCH_RADIUS = 16;
    private final ShroomWeaver spider;
    private List<Vec3> route = List.of();
    /**
     * Index of the next route point; everything before it has been reached.
     */
    private int waypoint;
    /**
     * Ticks since the weaver last touched liquid; after 20 the goal lets go.
     */
    private int airborneTicks;
    /**
     * Enforces at least 20 ticks between plans while still in liquid.
     */
    private int retryTicks;
    private int stalledTicks;
    private Vec3 lastPosition = Vec3.ZERO;
    /**
     * Horizontal unit vector used to break ties between cells of equal height.
     */
    private Vec3 heading = new Vec3(1.0D, 0.0D, 0.0D);
    /**
     * Fixed at start: a weaver that began in water never routes through lava cells.
     */
    private boolean escapingWater;

    public WeaverSwimGoal(ShroomWeaver spider) {
        this.spider = spider;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP));
        spider.getNavigation().setCanFloat(true);
    }

    private boolean inLiquid() { return spider.isInWaterOrBubble() || spider.isInLava(); }

    @Override public boolean canUse() { return inLiquid(); }
    @Override public boolean requiresUpdateEveryTick() { return true; }

    @Override
    public boolean canContinueToUse() {
        // Out of liquid, the goal only continues while the weaver is airborne with route points
        // left and for fewer than 20 ticks, so a jump onto shore can finish but landing ends it.
        return inLiquid() || !spider.onGround() && waypoint < route.size() && airborneTicks < 20;
    }

    @Override
    public void start() {
        WeaverNavigation navigation = (WeaverNavigation)spider.getNavigation();
        navigation.cancelTargetSearch();
        navigation.cancelTargetProbe();
        navigation.cancelWorkSearch();
        navigation.stop();
        Vec3 facing = spider.getLookAngle().multiply(1.0D, 0.0D, 1.0D);
        // Looking straight up or down leaves no horizontal component, so +X is used instead.
        heading = facing.lengthSqr() < 1.0e-6D ? new Vec3(1.0D, 0.0D, 0.0D) : facing.normalize();
        escapingWater = spider.isInWaterOrBubble();
        stalledTicks = 0;
        retryTicks = 0;
        airborneTicks = 0;
        lastPosition = spider.position();
        plan();
    }

    @Override
    public void stop() {
        spider.getNavigation().stop();
        route = List.of();
    }

    @Override
    public void tick() {
        airborneTicks = inLiquid() ? 0 : airborneTicks + 1;
        if (retryTicks > 0) --retryTicks;
        // Movement under 0.01 blocks per tick (squared 1.0e-4) counts as stalled.
        stalledTicks = spider.position().distanceToSqr(lastPosition) < 1.0e-4D ? stalledTicks + 1 : 0;
        lastPosition = spider.position();
        while (waypoint < route.size() && spider.position().distanceToSqr(route.get(waypoint)) < 0.0225D) ++waypoint;
        // The short-circuit order matters: route.get(waypoint) is read only after waypoint has
        // been checked against the route size.
        if (inLiquid() && retryTicks == 0 && (waypoint >= route.size() || stalledTicks >= 20
            || !clear(spider.getBoundingBox(), box(route.get(waypoint))))) {
            plan();
        }
        // With no route point left, the target is 0.2 above the current position, so the weaver
        // keeps rising in place.
        Vec3 wanted = waypoint < route.size() ? route.get(waypoint) : spider.position().add(0.0D, 0.2D, 0.0D);
        spider.getMoveControl().setWantedPosition(wanted.x, wanted.y, wanted.z, 1.0D);
    }

    private void plan() {
        route = findEscape();
        waypoint = 0;
        retryTicks = 20;
        stalledTicks = 0;
    }

    private List<Vec3> findEscape() {
        BlockPos origin = spider.blockPosition();
        // When the feet cell holds no fluid, the search starts from the cell below.
        if (spider.level().getFluidState(origin).isEmpty()) origin = origin.below();
        ArrayDeque<BlockPos> open = new ArrayDeque<>();
        Map<BlockPos, Visit> visits = new HashMap<>();
        // The origin holds the real position and no parent, so pathTo never includes it in a
        // route.
        visits.put(origin, new Visit(spider.position(), null));
        open.add(origin);
        BlockPos best = null;
        // expanded counts removed cells, so at most SEARCH_LIMIT cells are expanded even when more
        // are queued.
        for (int expanded = 0; !open.isEmpty() && expanded++ < SEARCH_LIMIT;) {
            BlockPos current = open.removeFirst();
            Vec3 feet = visits.get(current).feet();
            // The origin is never chosen as the fallback, so standing still is not returned as a
            // route.
            if (!current.equals(origin) && (best == null || better(feet, visits.get(best).feet()))) best = current;
            for (Direction direction : Direction.values()) {
                BlockPos next = current.relative(direction);
                if (origin.distSqr(next) > SEARCH_RADIUS * SEARCH_RADIUS || visits.containsKey(next)
                    || !spider.level().isLoaded(next) || spider.level().isOutsideBuildHeight(next)) continue;
                Vec3 nextFeet = liquidFeet(next);
                if (nextFeet != null && clear(box(feet), box(nextFeet))) {
                    visits.put(next, new Visit(nextFeet, current));
                    // Upward neighbours go to the front of the queue, so the search climbs toward
                    // the surface before spreading sideways.
                    if (direction == Direction.UP) open.addFirst(next);
                    else open.addLast(next);
                }
                if (!direction.getAxis().isHorizontal()) continue;
                // A landing is tried level with the neighbour and one block above it, and accepted
                // only if its feet are at most 1.125 above the current feet.
                for (int step = 0; step <= 1; ++step) {
                    BlockPos shore = next.above(step);
                    Vec3 dryFeet = dryFeet(shore);
                    if (dryFeet == null || dryFeet.y - feet.y > 1.125D || !clear(box(feet), box(dryFeet))) continue;
                    // The first landing found wins; the route ends with the dry foot position.
                    List<Vec3> path = pathTo(visits, current);
                    path.add(dryFeet);
                    return path;
                }
            }
        }
        // Returns an empty route when no liquid cell besides the origin was reachable.
        return best == null ? List.of() : pathTo(visits, best);
    }

    /**
     * Trace: a candidate at y 62.3 beats one at 62.2 because it is more than 0.05 higher; at 62.22
     * against 62.2 the heights tie, and the one lying further along heading wins.
     */
    private boolean better(Vec3 candidate, Vec3 previous) {
        return candidate.y > previous.y + 0.05D
            || Math.abs(candidate.y - previous.y) <= 0.05D
            && candidate.subtract(spider.position()).dot(heading) > previous.subtract(spider.position()).dot(heading);
    }

    /**
     * Walks parent links back from the last cell, stopping before the origin, then reverses so the
     * route runs from the first step outward.
     */
    private static List<Vec3> pathTo(Map<BlockPos, Visit> visits, BlockPos last) {
        List<Vec3> path = new ArrayList<>();
        for (BlockPos cursor = last; visits.get(cursor).parent() != null; cursor = visits.get(cursor).parent()) {
            path.add(visits.get(cursor).feet());
        }
        Collections.reverse(path);
        return path;
    }

    @Nullable
    private Vec3 liquidFeet(BlockPos pos) {
        FluidState fluid = spider.level().getFluidState(pos);
        if (fluid.isEmpty() || escapingWater && !fluid.is(FluidTags.WATER)) return null;
        // At the surface the feet sit below the fluid top by half the body height, capped at 0.25:
        // a body 0.4 tall sits 0.2 below, one 1.0 tall sits 0.25 below. A cell with fluid above
        // puts the feet 0.25 above the block floor.
        double y = spider.level().getFluidState(pos.above()).isEmpty()
            ? pos.getY() + fluid.getHeight(spider.level(), pos) - Math.min(0.25D, spider.getBbHeight() / 2.0D)
            : pos.getY() + 0.25D;
        Vec3 feet = new Vec3(pos.getX() + 0.5D, y, pos.getZ() + 0.5D);
        return safeBox(box(feet)) ? feet : null;
    }

    @Nullable
    private Vec3 dryFeet(BlockPos pos) {
        if (!spider.level().isLoaded(pos) || !spider.level().isLoaded(pos.below())
            || !spider.level().getFluidState(pos).isEmpty() || !spider.level().getFluidState(pos.below()).isEmpty()
            || spider.level().getBlockState(pos.below()).is(Blocks.POWDER_SNOW)) return null;
        Vec3 feet = WeaverMovement.feetAt(spider.level(), pos, spider.getBbWidth(), spider.getBbHeight());
        AABB body = box(feet);
        // The body moved 0.02 down must hit something, so a dry spot without support directly
        // beneath is rejected.
        if (!safeBox(body) || spider.level().noCollision(spider, body.move(0.0D, -0.02D, 0.0D).deflate(1.0e-6D))) return null;
        // Require no fluid anywhere in the destination body, not just at its feet.
        for (BlockPos cell : BlockPos.betweenClosed(
            BlockPos.containing(body.minX, body.minY, body.minZ),
            BlockPos.containing(body.maxX, body.maxY, body.maxZ))) {
            if (!spider.level().getFluidState(cell).isEmpty()) return null;
        }
        return feet;
    }

    private AABB box(Vec3 feet) { return WeaverMovement.body(feet, spider.getBbWidth(), spider.getBbHeight()); }

    /**
     * A body fits when every chunk it touches is loaded, it collides with nothing, and none of its
     * cells is powder snow.
     */
    private boolean safeBox(AABB body) {
        // The tiny deflation stops faces that only touch a block from counting as collisions.
        if (!WeaverMovement.isLoaded(spider.level(), body) || !spider.level().noCollision(spider, body.deflate(1.0e-6D))) {
            return false;
        }
        for (BlockPos cell : BlockPos.betweenClosed(
            BlockPos.containing(body.minX, body.minY, body.minZ),
            BlockPos.containing(body.maxX, body.maxY, body.maxZ))) {
            if (spider.level().getBlockState(cell).is(Blocks.POWDER_SNOW)) return false;
        }
        return true;
    }

    /**
     * Tests the move between two body boxes with safeBox as the per-box check.
     */
    private boolean clear(AABB from, AABB to) { return WeaverMovement.isTransitionClear(from, to, this::safeBox); }

    /**
     * Foot position chosen for a cell and the cell it was reached from; parent is null only for
     * the origin.
     */
    private record Visit(Vec3 feet, @Nullable BlockPos parent) {}
}
