/*
 * Drives a weaver mob along paths whose searches are spread over many ticks, all drawing from one
 * shared per-tick work budget. Each kind of request (attack, work, stroll, return, hunt) becomes a
 * SearchRequest. requestPath reuses the active path while that request is unchanged and still
 * valid; otherwise it starts a WeaverPathSearch in a region around the mob. tick advances the
 * probes, the hunt query and the search in that order. A finished search is frozen into a
 * WeaverPath, and a moveTo call made with null while searching starts movement then. followThePath
 * advances waypoints only within tight tolerances, and doStuckDetection triggers recomputePath
 * when progress stalls.
 */
package com.pellezo.shroomhivemind.entity.ai.navigation;

import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.ColonyProgression;
import com.pellezo.shroomhivemind.colony.task.BlockWork;
import com.pellezo.shroomhivemind.colony.task.HuntRoute;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Ground navigation that runs its path searches incrementally under a per-tick work budget.
 */
public final class WeaverNavigation extends GroundPathNavigation {
    /**
     * Work units per tick given to the single PathSearchBudget that the search, both probes and
     * the hunt query all draw from.
     */
    private static final int WORK_PER_TICK = 64;
    /**
     * Reserve passed to advanceKeeping by the two probes only; the main search and the hunt query
     * advance without it.
     */
    private static final int MOVEMENT_RESERVE = 16;
    /**
     * Node limit handed to every WeaverPathSearch, WeaverPathProbe and WeaverHuntQuery created
     * here.
     */
    private static final int SEARCH_LIMIT = 4096;

    /**
     * The same object as the inherited mob field, kept with its ShroomWeaver type for attack
     * bounds, web checks, colony and nest task.
     */
    private final ShroomWeaver weaver;
    /**
     * Request behind the running search or the current result and path; requestPath compares the
     * next request with it by record equality to decide whether to reuse.
     */
    @Nullable
    private SearchRequest request;
    /**
     * Non-null only while a search is pending; cancelSearch releases the node evaluator and clears
     * it.
     */
    @Nullable
    private WeaverPathSearch search;
    /**
     * Frozen path of the last finished search, or a path installed by followTargetProbe,
     * followHuntPath or followWorkPath; requestPath returns it to callers.
     */
    @Nullable
    private Path result;
    /**
     * Game time of the last finished or failed search; starting at -20 makes the 20-tick reuse
     * window already expired at game time 0.
     */
    private long completedAt = -20L;
    private final PathSearchBudget searchBudget = new PathSearchBudget(WORK_PER_TICK);
    /**
     * Block the mob stood on when the current search started; used for the displacement check, for
     * freezing the result and for the block-change radius.
     */
    private BlockPos searchOrigin = BlockPos.ZERO;
    /**
     * Half-size of the search region, ceil(range + regionOffset); for example range 16 with offset
     * 8 gives 24.
     */
    private int searchRadius;
    /**
     * Set when moveTo is called with null during a search, so that advanceSearch starts movement
     * once the result is known.
     */
    private boolean movementRequested;
    @Nullable
    private UUID cachedTarget;
    @Nullable
    private AABB cachedHitbox;
    /**
     * Starts at -20 so the first lookup misses; recomputePath resets it to -20 to expire the
     * cache.
     */
    private long positionsAt = -20L;
    private float positionsRange;
    private Set<BlockPos> attackPositions = Set.of();
    private BlockPos positionsOrigin = BlockPos.ZERO;
    /**
     * Tested with the feet position and the path target before the mob may leave the last node;
     * every requestPath call and every path installation replaces it.
     */
    private BiPredicate<Vec3, BlockPos> endpointCondition = (feet, target) -> true;
    @Nullable
    private WeaverPathProbe targetProbe;
    @Nullable
    private WeaverPathProbe defenseProbe;
    @Nullable
    private WeaverHuntQuery huntQuery;
    @Nullable
    private RouteProgress routeProgress;

    public WeaverNavigation(ShroomWeaver mob, Level level) {
        super(mob, level);
        this.weaver = mob;
    }

    @Override
    protected PathFinder createPathFinder(int maxVisitedNodes) {
        // requestPath and freezePath cast nodeEvaluator to WeaverNodeEvaluator, so it has to
        // remain this type.
        this.nodeEvaluator = new WeaverNodeEvaluator();
        nodeEvaluator.setCanPassDoors(true);
        return new PathFinder(this.nodeEvaluator, maxVisitedNodes);
    }

    // Webs and walls let a climber start a path; a path stepping down to lower ground keeps updating.
    @Override
    protected boolean canUpdatePath() {
        return canBeginPath() || followsGroundDrop();
    }

    @Override
    protected Vec3 getTempMobPos() {
        // Uses the exact position, so waypoint checks compare against the mob's real height, as
        // getGroundY below also keeps heights unchanged.
        return this.mob.position();
    }

    @Override
    @Nullable
    public Path createPath(BlockPos pos, int accuracy) {
        // Goes through the inherited four-argument overload, which ends in the five-argument
        // override below with region offset 8 and no target.
        return createPath(Set.of(pos), 8, false, accuracy);
    }

    @Override
    @Nullable
    public Path createPath(Entity entity, int accuracy) {
        // A living target is reached through the cells from which it can be attacked; an empty
        // cell set makes requestPath clear everything and return null.
        if (entity instanceof LivingEntity target) {
            float range = (float) mob.getAttributeValue(Attributes.FOLLOW_RANGE);
            // Accuracy 0, region offset 16 and a non-null target make requestPath require
            // canAttackFrom at the endpoint.
            return requestPath(new SearchRequest(attackPositions(target, range), 0, range, 16, target));
        }
        return createPath(entity.blockPosition(), accuracy);
    }

    /**
     * Derives the feet cells from which the weaver's attack bounds overlap the target hitbox. With
     * attack bounds from -1 to 1 on x at the origin and a hitbox from 10.2 to 10.8, the candidate
     * x range is 9.2 to 11.8, so cells 9 to 11 are checked. The result is cached for 20 ticks per
     * target, hitbox, range and mob block.
     */
    private Set<BlockPos> attackPositions(LivingEntity target, float range) {
        // Any change of target, hitbox, range or mob block, or an age of 20 ticks, forces a
        // rebuild.
        if (target.getUUID().equals(this.cachedTarget) && target.getHitbox().equals(this.cachedHitbox)
            && range == this.positionsRange
            && this.mob.blockPosition().equals(this.positionsOrigin)
            && this.level.getGameTime() - this.positionsAt < 20L) {
            return this.attackPositions;
        }
        Set<BlockPos> positions = new HashSet<>();
        AABB attack = this.weaver.attackBoundsAt(Vec3.ZERO);
        AABB hitbox = target.getHitbox();
        BlockPos min = BlockPos.containing(hitbox.minX - attack.maxX, hitbox.minY - attack.maxY,
            hitbox.minZ - attack.maxZ);
        BlockPos max = BlockPos.containing(hitbox.maxX - attack.minX, hitbox.maxY - attack.minY,
            hitbox.maxZ - attack.minZ);
        // Clamp the candidate box to the search range around the mob.
        int radius = (int) Math.ceil(range);
        BlockPos origin = this.mob.blockPosition();
        min = new BlockPos(
            Math.max(min.getX(), origin.getX() - radius),
            Math.max(min.getY(), origin.getY() - radius),
            Math.max(min.getZ(), origin.getZ() - radius));
        max = new BlockPos(
            Math.min(max.getX(), origin.getX() + radius),
            Math.min(max.getY(), origin.getY() + radius),
            Math.min(max.getZ(), origin.getZ() + radius));
        // When the target lies wholly outside the range on some axis, the box is empty and an
        // empty set is returned without updating the cache.
        if (min.getX() <= max.getX() && min.getY() <= max.getY() && min.getZ() <= max.getZ()) {
            for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
                if (!this.level.isLoaded(pos)) {
                    continue;
                }
                Vec3 feet = WeaverMovement.feetAt(this.level, pos,
                    this.mob.getBbWidth(), this.mob.getBbHeight());
                AABB body = WeaverMovement.body(feet, this.mob.getBbWidth(), this.mob.getBbHeight());
                // The body is deflated by 1.0E-6 so that merely touching a neighbouring block does
                // not count as overlap.
                if (WeaverMovement.isLoaded(this.level, body) && WeaverMovement.isClear(this.mob, body.deflate(1.0E-6))
                    && this.weaver.attackBoundsAt(feet).intersects(hitbox)) {
                    positions.add(pos.immutable());
                }
            }
            // The cache is written only after a non-empty box was scanned, even when no cell
            // qualified.
            this.cachedTarget = target.getUUID();
            this.cachedHitbox = hitbox;
            this.positionsAt = this.level.getGameTime();
            this.positionsRange = range;
            this.positionsOrigin = origin;
            // Stored as an unmodifiable copy because the same set is handed out to every caller
            // until the cache expires.
            this.attackPositions = Set.copyOf(positions);
            return this.attackPositions;
        }
        return Set.of();
    }

    /**
     * Runs a budgeted probe toward the cells from which the target can be attacked, without
     * installing its path. Returns the probe's path, or {@code null} while none is known.
     */
    @Nullable
    public Path probeTarget(LivingEntity target) {
        // Uses the same follow range as createPath(Entity), so the probe covers the same cells an
        // attack request would.
        float range = (float) this.mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        Set<BlockPos> positions = attackPositions(target, range);
        if (positions.isEmpty() || !canBeginPath()) {
            cancelTargetProbe();
            return null;
        }
        // A probe is replaced whenever the target, its attack cells or the range change, and the
        // old one is closed first.
        if (this.targetProbe == null || !this.targetProbe.matches(target, positions, range)) {
            cancelTargetProbe();
            this.targetProbe = new WeaverPathProbe(this.weaver, target, positions, range, SEARCH_LIMIT);
        }
        // tick also advances the probe, so progress continues between calls.
        advanceProbe();
        return this.targetProbe.path();
    }

    public boolean isProbingTarget() {
        return this.targetProbe != null && this.targetProbe.isPending();
    }

    @Nullable
    public Path probeRoomDefense(ColonyData colony, LivingEntity target) {
        // Room defense reaches twice the colony's scan radius rather than the mob's follow range.
        float range = 2.0F * ColonyProgression.scanRadius(colony.experience());
        Set<BlockPos> positions = attackPositions(target, range);
        if (positions.isEmpty() || !canBeginPath()) {
            cancelRoomDefenseProbe();
            return null;
        }
        if (this.defenseProbe == null || !this.defenseProbe.matches(target, positions, range)) {
            cancelRoomDefenseProbe();
            this.defenseProbe = new WeaverPathProbe(this.weaver, target, positions, range, SEARCH_LIMIT);
        }
        advanceDefenseProbe();
        return this.defenseProbe.path();
    }

    public boolean isProbingRoomDefense() {
        return this.defenseProbe != null && this.defenseProbe.isPending();
    }

    public void cancelRoomDefenseProbe() {
        if (this.defenseProbe != null) {
            this.defenseProbe.close();
            this.defenseProbe = null;
        }
    }

    public void cancelTargetProbe() {
        if (this.targetProbe != null) {
            this.targetProbe.close();
            this.targetProbe = null;
        }
    }

    /**
     * Installs the path found by {@link #probeTarget(LivingEntity)} as the active attack request,
     * provided the target is still this mob's target and the probe still matches its attack cells.
     * Otherwise the probe is dropped.
     */
    public void followTargetProbe(LivingEntity target, double speed) {
        // Any mismatch, including a target that is no longer this mob's target or attack cells
        // that moved since the probe began, drops the probe.
        if (this.targetProbe == null || this.weaver.getTarget() != target
            || this.targetProbe.path() == null
            || !this.targetProbe.matches(target, attackPositions(target, this.targetProbe.range()),
            this.targetProbe.range())) {
            cancelTargetProbe();
            return;
        }
        Path planned = this.targetProbe.path();
        // Same shape as the request createPath(Entity) builds, so a later call whose request
        // compares equal keeps this path instead of searching again.
        SearchRequest next = new SearchRequest(this.targetProbe.targets(), 0, this.targetProbe.range(),
            16, target);
        clearRequest();
        this.request = next;
        this.endpointCondition = (feet, pos) -> this.weaver.canAttackFrom(feet, target);
        this.result = planned;
        // Resetting the origin and completion time makes the installed path count as a fresh
        // result for the displacement and 20-tick checks.
        this.searchOrigin = this.mob.blockPosition();
        this.completedAt = this.level.getGameTime();
        // Closed only after its path was copied out above.
        cancelTargetProbe();
        moveTo(planned, speed);
    }

    @Nullable
    @Override
    protected Path createPath(Set<BlockPos> targets, int regionOffset, boolean offsetUpward, int accuracy,
                              float range) {
        // Every inherited path creation lands here; with no target, the endpoint condition accepts
        // any cell.
        return requestPath(new SearchRequest(targets, accuracy, range, regionOffset, null));
    }

    @Nullable
    private Path requestPath(SearchRequest next) {
        // Attack requests need an endpoint from which the target can be hit; all other requests
        // accept any endpoint.
        return requestPath(next, (feet, target) ->
            next.target() == null || this.weaver.canAttackFrom(feet, next.target()));
    }

    /**
     * Starts or continues one budgeted search. The result is {@code null} while the search is
     * pending or when it found nothing.
     */
    @Nullable
    public Path createWorkPath(Set<BlockPos> targets, float range, Object purpose,
        BiPredicate<Vec3, BlockPos> canWork) {
        // Accuracy 7 is the default for work paths.
        return createWorkPath(targets, range, purpose, 7, canWork);
    }

    @Nullable
    public Path createWorkPath(Set<BlockPos> targets, float range, Object purpose, int accuracy,
        BiPredicate<Vec3, BlockPos> canWork) {
        // The purpose marks the request as work, which isSearchingForWork and cancelWorkSearch
        // rely on, and it takes part in request equality.
        return requestPath(new SearchRequest(targets, accuracy, range, 8, null, purpose), canWork);
    }

    /** Searches for an endpoint around the center from which canWork holds. */
    @Nullable
    public Path createNearbyWorkPath(BlockPos center, int radius, Object purpose,
        Predicate<Vec3> canWork) {
        // Searches from the center with accuracy 6 * radius + 3 and range 2 * radius; a radius of
        // 4 gives accuracy 27 and range 8.0.
        return requestPath(new SearchRequest(Set.of(center), 6 * radius + 3, 2.0F * radius, 8, null, purpose),
            (feet, target) -> canWork.test(feet));
    }

    /** Searches for any nearby endpoint with a solid floor. */
    @Nullable
    public Path createGroundStrollPath() {
        // Aims at the mob's own block with accuracy 63 and range 20; having neither target nor
        // purpose, it counts as neither an attack nor a work request.
        return requestPath(new SearchRequest(Set.of(this.mob.blockPosition()), 63, 20.0F, 8, null),
            (feet, ignored) -> WeaverMovement.hasSolidFloor(this.mob, feet));
    }

    /**
     * Searches a ground-only path to the target. While the mob's colony is active in this dimension,
     * the search and the target are kept inside the colony's stroll area.
     */
    @Nullable
    public Path createStrollPath(BlockPos target) {
        ColonyData colony = this.weaver.colony();
        WeaverNodeEvaluator.StrollArea area = colony != null && colony.isActive()
            && colony.dimension().equals(this.level.dimension())
            ? new WeaverNodeEvaluator.StrollArea(Vec3.atCenterOf(colony.nestPos()),
            ColonyProgression.scanRadius(colony.experience()))
            : null;
        // An unloaded target or one outside the stroll area leaves nothing to search for.
        Set<BlockPos> targets = this.level.isLoaded(target) && (area == null
            || area.contains(WeaverMovement.feetAt(this.level, target,
            this.mob.getBbWidth(), this.mob.getBbHeight())))
            ? Set.of(target) : Set.of();
        // groundOnly and the stroll area are passed to the node evaluator in requestPath; an empty
        // target set ends in a full reset there.
        return requestPath(new SearchRequest(targets, 1, (float) this.mob.getAttributeValue(Attributes.FOLLOW_RANGE),
                8, null, null, true, area),
            (feet, ignored) -> WeaverMovement.hasSolidFloor(this.mob, feet));
    }

    /**
     * Searches a path back to the colony's nest, or, when approaching, to any waypoint that brings
     * the mob closer to it. Without approach, a mob too far from the nest gets no path.
     */
    @Nullable
    public Path createReturnPath(ColonyData colony, boolean approach) {
        // Without approach and with a radius of 8, a mob more than 18 blocks from the nest center
        // gets null.
        int radius = ColonyProgression.scanRadius(colony.experience());
        Vec3 origin = this.mob.position();
        Vec3 center = Vec3.atCenterOf(colony.nestPos());
        double distance = origin.distanceTo(center);
        if (!approach && distance > 2.0 * radius + 2.0) {
            return null;
        }
        BlockPos target = approach ? this.mob.blockPosition() : colony.nestPos();
        int accuracy = approach ? 6 * radius + 3 : 1;
        // The ReturnPurpose keeps return and approach requests for the same colony distinct, and
        // makes them count as work requests.
        return requestPath(new SearchRequest(Set.of(target), accuracy, 2.0F * radius, 8, null,
                new ReturnPurpose(colony.id(), approach)),
            // An approach endpoint must make progress toward the nest.
            (feet, ignored) -> !approach || isReturnWaypoint(origin, center, radius, feet));
    }

    /**
     * The waypoint must be at least the required progress away from the mob and strictly closer to
     * the nest center. Progress is the distance beyond the radius, clamped to 0..16: 30 blocks out
     * with radius 8 gives min(16, 22) = 16, while 5 blocks out gives 0, so any closer cell
     * qualifies.
     */
    static boolean isReturnWaypoint(Vec3 origin, Vec3 center,
        int radius, Vec3 feet) {
        double distance = origin.distanceTo(center);
        double progress = Math.min(16.0, Math.max(0.0, distance - radius));
        return origin.distanceTo(feet) >= progress && feet.distanceTo(center) < distance - 1.0E-6;
    }

    /**
     * Plans a hunt route over the given targets with a budgeted query. Returns {@code null} while
     * the query is pending or when no route was found.
     */
    @Nullable
    public HuntRoute createHuntRoute(ColonyData colony, List<LivingEntity> targets) {
        // A hunt query needs a ServerLevel, at least one target and a state from which a path can
        // begin; otherwise any running query is closed.
        if (!(this.level instanceof ServerLevel serverLevel)
            || targets.isEmpty() || !canBeginPath()) {
            cancelHuntQuery();
            return null;
        }
        // Starting a new query ends work requests and clears the current request, which also stops
        // movement.
        if (this.huntQuery == null || !this.huntQuery.matches(colony, targets)) {
            cancelWorkSearch();
            clearRequest();
            this.huntQuery = new WeaverHuntQuery(serverLevel, this.weaver, colony, targets, SEARCH_LIMIT);
        }
        advanceHuntQuery();
        return this.huntQuery.route();
    }


    /**
     * Adds webs and wall contact to the inherited conditions, so a climbing mob can start a path
     * off the ground.
     */
    public boolean canBeginPath() {
        return super.canUpdatePath() || weaver.isInWeb() || WeaverMovement.touchesWall(this.mob);
    }

    public boolean hasSearchBudget() {
        return searchBudget.hasRemaining(level.getGameTime());
    }

    /**
     * True while the path steps down from the previous node to the next one and both stand on
     * solid floor.
     */
    public boolean followsGroundDrop() {
        // Node index 0 has no previous node to compare heights with.
        if (this.path == null || this.path.isDone() || this.path.getNextNodeIndex() == 0) {
            return false;
        }
        Vec3 from = this.path.getEntityPosAtNode(this.mob, this.path.getNextNodeIndex() - 1);
        Vec3 to = this.path.getNextEntityPos(this.mob);
        return to.y < from.y - 1.0E-6
            && WeaverMovement.hasSolidFloor(this.mob, from)
            && WeaverMovement.hasSolidFloor(this.mob, to);
    }

    /**
     * True when the next waypoint is a corner, a descent lip, or a ground approach that has to wait
     * for the following step.
     */
    public boolean requiresPreciseGroundSteering() {
        // Only an unfinished path can need precise steering.
        if (this.path == null || this.path.isDone()) {
            return false;
        }
        return (this.path instanceof WeaverPath precise && precise.isCorner(this.path.getNextNodeIndex()))
                || isDescentLip()
                || needsPreciseGroundApproach();
    }

    /**
     * True when the grounded mob has reached the next waypoint but may not move on yet: the endpoint
     * condition does not hold at the last node, or a level following step is still blocked.
     */
    private boolean needsPreciseGroundApproach() {
        if (!this.mob.onGround()) {
            return false;
        }
        // Index of the node after the next one; equal to the node count when the next node is the
        // last.
        int following = this.path.getNextNodeIndex() + 1;
        Vec3 next = this.path.getNextEntityPos(this.mob);
        // Same tolerance followThePath uses: a width of 0.6 gives 0.45, a width of 1.0 gives 0.5.
        double tolerance = this.mob.getBbWidth() > 0.75F
            ? this.mob.getBbWidth() / 2.0F : 0.75F - this.mob.getBbWidth() / 2.0F;
        if (Math.abs(this.mob.getX() - next.x) > tolerance || Math.abs(this.mob.getZ() - next.z) > tolerance
            || Math.abs(this.mob.getY() - next.y) > 0.25) {
            return false;
        }
        // At the last node the mob waits until the endpoint condition holds where it stands.
        if (following == this.path.getNodeCount()) {
            return !this.endpointCondition.test(this.mob.position(), this.path.getTarget());
        }
        // Only a level following step is waited for.
        if (Math.abs(next.y - this.path.getEntityPosAtNode(this.mob, following).y) > 1.0E-6) {
            return false;
        }
        return !followingStepIsClear();
    }

    /**
     * True when there is no following node, or when the body can pass from its current box to the
     * body at the following node.
     */
    private boolean followingStepIsClear() {
        int following = this.path.getNextNodeIndex() + 1;
        return following == this.path.getNodeCount()
            || WeaverMovement.isTransitionClear(this.mob.getBoundingBox(),
                WeaverMovement.body(this.path.getEntityPosAtNode(this.mob, following),
                    this.mob.getBbWidth(), this.mob.getBbHeight()),
                box -> WeaverMovement.isClear(this.mob, box));
    }

    private boolean isDescentLip() {
        int following = this.path.getNextNodeIndex() + 1;
        // A following node lower than the next by more than 1.0E-6 forms a lip only when it is
        // also climbable.
        return following < this.path.getNodeCount()
            && this.path.getEntityPosAtNode(this.mob, following).y < this.path.getNextEntityPos(this.mob).y - 1.0E-6
            // The lower following node must be climbable.
            && WeaverMovement.canClimbAt(this.level, this.path.getNodePos(following),
                this.mob.getBbWidth(), this.mob.getBbHeight());
    }

    public boolean isPlanningHunt() {
        return this.huntQuery != null && this.huntQuery.pending();
    }

    /**
     * Returns the active hunt path toward this target while its next step is clear and its last node
     * still lets the mob attack the target; otherwise {@code null}.
     */
    @Nullable
    public Path activeHuntPath(ColonyData colony, LivingEntity target) {
        // The purpose identifies this colony and this target by their UUIDs, so a hunt for another
        // target does not match.
        return this.request != null
            && new HuntPurpose(colony.id(), target.getUUID()).equals(this.request.purpose())
            && this.path != null && !this.path.isDone() && nextStepIsClear()
            && this.weaver.canAttackFrom(this.path.getEntityPosAtNode(this.mob, this.path.getNodeCount() - 1), target)
            ? this.path : null;
    }

    /**
     * Installs a completed hunt path as the active request, ending at a cell from which the target
     * can be attacked.
     */
    public void followHuntPath(Path planned, ColonyData colony, LivingEntity target, double speed) {
        // Only a complete path is accepted; a partial one throws instead of being installed.
        if (!planned.canReach()) {
            throw new IllegalArgumentException("Expected a completed hunt path");
        }
        cancelWorkSearch();
        clearRequest();
        // The hunt request aims at the nest and carries a HuntPurpose, so recomputePath drops it
        // rather than searching again.
        this.request = huntRequest(colony, target, ColonyProgression.scanRadius(colony.experience()));
        this.endpointCondition = (feet, candidate) -> this.weaver.canAttackFrom(feet, target);
        this.result = planned;
        moveTo(planned, speed);
    }

    private SearchRequest huntRequest(ColonyData colony, LivingEntity target, int radius) {
        // Radius 8 gives accuracy 51 and range 16.0 with region offset 8.
        return new SearchRequest(Set.of(colony.nestPos()), 6 * radius + 3, 2.0F * radius, 8,
            null, new HuntPurpose(colony.id(), target.getUUID()));
    }

    /**
     * Installs a completed work path as the active request, keeping its corners and its endpoint
     * condition.
     */
    public void followWorkPath(Path planned, BlockPos target, Object purpose, float range,
        BiPredicate<Vec3, BlockPos> canWork, double speed) {
        if (!planned.canReach()) {
            throw new IllegalArgumentException("Expected a completed work path");
        }
        // Nodes and per-node feet positions are copied into a new WeaverPath before the current
        // request is cleared.
        List<Node> nodes = new ArrayList<>();
        List<Vec3> feet = new ArrayList<>();
        for (int index = 0; index < planned.getNodeCount(); index++) {
            nodes.add(planned.getNode(index));
            feet.add(planned.getEntityPosAtNode(this.mob, index));
        }
        cancelWorkSearch();
        clearRequest();
        // Without a nest task the accuracy falls back to 7, as in createWorkPath.
        int accuracy = this.weaver.nestTask() == null ? 7 : BlockWork.pathAccuracy(this.weaver.nestTask().kind());
        this.request = new SearchRequest(Set.of(target), accuracy, range, 8, null, purpose);
        this.endpointCondition = canWork;
        // Corners are kept only when the planned path already is a WeaverPath.
        this.result = new WeaverPath(nodes, target, feet,
            planned instanceof WeaverPath precise ? precise.corners() : Set.of());
        moveTo(this.result, speed);
    }

    @Nullable
    private Path requestPath(SearchRequest next, BiPredicate<Vec3, BlockPos> condition) {
        // Any new path request ends a pending or finished hunt query.
        cancelHuntQuery();
        // No targets, or a mob below the build floor, resets request, result, path and movement
        // wish and returns null.
        if (next.targets().isEmpty() || this.mob.getY() < this.level.getMinBuildHeight()) {
            cancelSearch();
            this.request = null;
            this.result = null;
            this.path = null;
            this.movementRequested = false;
            return null;
        }
        // Set on every call, even when the existing path is returned, so later waypoint checks use
        // the latest condition.
        this.endpointCondition = condition;
        // Requests compare by record equality; their target sets are copies, so equal contents
        // match.
        boolean sameRequest = next.equals(this.request);
        boolean active = this.path != null && !this.path.isDone();
        // An unchanged request keeps its active path while the next step and the endpoint still hold.
        boolean invalid = sameRequest && active && (!nextStepIsClear()
            || !condition.test(this.path.getEntityPosAtNode(this.mob, this.path.getNodeCount() - 1),
                this.path.getTarget()));
        if (sameRequest && active && !invalid) {
            return this.path;
        }
        // A finished search made from another block than the one the mob stands on is searched again.
        boolean displaced = this.search == null && !active
            && !this.searchOrigin.equals(this.mob.blockPosition());
        // A new search starts for a changed or invalid request, or when no search is running and
        // either 20 ticks have passed since the last completion or the mob moved. Otherwise a
        // running search advances, or the cached result is returned: a search finished at tick 100
        // is reused until tick 119 and searched again from tick 120.
        if (!sameRequest || invalid
            || (this.search == null && (level.getGameTime() - completedAt >= 20L || displaced))) {
            // Returns null but keeps the old request and result, so the attempt repeats on the
            // next call.
            if (!canBeginPath()) {
                return null;
            }
            cancelSearch();
            this.movementRequested = false;
            this.path = null;
            this.request = next;
            this.result = null;
            this.searchOrigin = this.mob.blockPosition();
            // The region spans searchRadius blocks on each side of the origin; a radius of 24
            // gives a cube 49 blocks wide.
            this.searchRadius = (int) Math.ceil(next.range() + next.regionOffset());
            PathNavigationRegion region = new PathNavigationRegion(this.level,
                this.searchOrigin.offset(-searchRadius, -searchRadius, -searchRadius),
                this.searchOrigin.offset(searchRadius, searchRadius, searchRadius));
            ((WeaverNodeEvaluator) this.nodeEvaluator).setGroundOnly(next.groundOnly(), next.strollArea());
            this.nodeEvaluator.prepare(region, this.mob);
            Node start = this.nodeEvaluator.getStart();
            // A missing or blocked start releases the evaluator and marks the attempt complete, so
            // the same request is retried only after 20 ticks.
            if (start == null || start.costMalus < 0.0F) {
                this.nodeEvaluator.done();
                this.completedAt = level.getGameTime();
                return null;
            }
            // The search tests its endpoint condition on the feet position the evaluator computes
            // for each node.
            this.search = new WeaverPathSearch(this.nodeEvaluator, start, next.targets(), next.accuracy(),
                next.range(), SEARCH_LIMIT,
                (node, target) -> condition.test(
                    ((WeaverNodeEvaluator) this.nodeEvaluator).feetAt(node.asBlockPos()), target));
        }
        // The first slice of work runs at once, so a small search can finish within this call.
        advanceSearch();
        return this.result;
    }

    /** True while a path search or a hunt query is still pending. */
    public boolean isSearching() {
        return this.search != null || isPlanningHunt();
    }

    public boolean isSearchingForTarget() {
        // Only attack requests carry a target.
        return this.request != null && this.request.target() != null && isSearching();
    }

    /**
     * Stops only an attack request.
     */
    public void cancelTargetSearch() {
        // Leaves work, stroll and return requests running.
        if (this.request != null && this.request.target() != null) {
            clearRequest();
        }
    }

    /** True while a hunt query is pending or has a route, or a work request is still searching. */
    public boolean isSearchingForWork() {
        // Any request with a purpose counts here, including nearby work and return paths.
        return this.huntQuery != null && (this.huntQuery.pending() || this.huntQuery.route() != null)
            || this.request != null && this.request.purpose() != null && isSearching();
    }

    public void cancelWorkSearch() {
        cancelHuntQuery();
        if (this.request != null && this.request.purpose() != null) {
            clearRequest();
        }
    }

    /**
     * Stops movement and any search; clearing cachedTarget forces attackPositions to rebuild on
     * its next call.
     */
    private void clearRequest() {
        stop();
        cancelSearch();
        this.request = null;
        this.result = null;
        this.cachedTarget = null;
    }

    @Override
    @Nullable
    public BlockPos getTargetPos() {
        // While a finished result has not been installed as the path, its target is reported.
        return this.path != null ? this.path.getTarget() : this.result != null ? this.result.getTarget() : null;
    }

    @Override
    public boolean moveTo(@Nullable Path requestedPath, double speed) {
        // A null path during a search is a wish to move, and the speed is kept for when the search
        // finishes.
        if (requestedPath == null && isSearching()) {
            // Remember the request; movement starts once the pending search completes.
            this.movementRequested = true;
            this.speedModifier = speed;
            return false;
        }
        this.movementRequested = false;
        // Following the same unfinished path again only updates the speed.
        if (requestedPath != null && requestedPath == this.path && !this.path.isDone()) {
            this.speedModifier = speed;
            return true;
        }
        // Skip the first node when it is the mob's own cell and the step to the second node is clear.
        if (requestedPath != null && requestedPath != this.path) {
            // Skipping needs the body at the second node to be loaded and clear, and the move from
            // the current box to it to pass through loaded, clear space.
            if (requestedPath.getNextNodeIndex() == 0 && requestedPath.getNodeCount() > 1
                && requestedPath.getNode(0).asBlockPos().equals(this.mob.blockPosition())) {
                AABB next = WeaverMovement.body(
                    requestedPath.getEntityPosAtNode(this.mob, 1),
                    this.mob.getBbWidth(), this.mob.getBbHeight());
                if (WeaverMovement.isLoaded(this.level, next)
                    && WeaverMovement.isClear(this.mob, next.deflate(1.0E-6))
                    && WeaverMovement.isTransitionClear(this.mob.getBoundingBox(), next,
                        box -> WeaverMovement.isLoaded(this.level, box) && WeaverMovement.isClear(this.mob, box))) {
                    requestedPath.advance();
                }
            }
            // Reset vanilla's stuck timeout for the new path.
            this.timeoutCachedNode = Vec3i.ZERO;
            this.timeoutTimer = 0L;
            this.timeoutLimit = 0.0;
            this.lastTimeoutCheck = this.level.getGameTime();
        }
        return super.moveTo(requestedPath, speed);
    }

    @Override
    public boolean moveTo(Entity entity, double speed) {
        // createPath(Entity) may return null while its search runs, in which case the first branch
        // of moveTo records the wish.
        return moveTo(createPath(entity, 0), speed);
    }

    @Override
    public void stop() {
        // Also clears the stuck tracker and the pending movement wish and stops the weaver's own
        // move control.
        super.stop();
        this.routeProgress = null;
        this.movementRequested = false;
        if (this.mob.getMoveControl() instanceof WeaverMoveControl control) {
            control.stop();
        }
    }

    @Override
    public boolean shouldRecomputePath(BlockPos pos) {
        // A changed block forces recomputation when a probe or hunt query covers it, or when it
        // lies within the radius of a running search; radius 24 compares squared distances against
        // 576.
        return this.targetProbe != null && this.targetProbe.contains(pos)
            || this.defenseProbe != null && this.defenseProbe.contains(pos)
            || this.huntQuery != null && this.huntQuery.contains(pos)
            || this.search != null && pos.distSqr(this.searchOrigin) <= (double) this.searchRadius * this.searchRadius
            || super.shouldRecomputePath(pos);
    }

    @Override
    public void recomputePath() {
        cancelTargetProbe();
        cancelRoomDefenseProbe();
        cancelHuntQuery();
        // A hunt request is dropped entirely rather than searched again.
        if (this.request != null && this.request.purpose() instanceof HuntPurpose) {
            clearRequest();
            return;
        }
        // Captured before the path is cleared, so movement resumes if it was wanted.
        boolean resume = this.movementRequested || this.path != null && !this.path.isDone();
        cancelSearch();
        // Together with the cleared path, this makes the re-request below start a fresh search
        // even though the request is unchanged.
        this.completedAt = -20L;
        this.result = null;
        this.path = null;
        // Also expire the cached attack positions.
        this.positionsAt = -20L;
        this.hasDelayedRecomputation = false;
        if (this.request != null) {
            // The stored request and condition are reused; the result is usually null while the
            // new search runs, and moveTo then records the wish to move.
            Path updated = requestPath(this.request, this.endpointCondition);
            if (resume) {
                moveTo(updated, this.speedModifier);
            }
        }
    }

    @Override
    public void tick() {
        // The defense probe, attack probe, hunt query and search draw from the shared budget in
        // this order each tick.
        advanceDefenseProbe();
        advanceProbe();
        advanceHuntQuery();
        advanceSearch();
        // A blocked next step triggers recomputation before the inherited tick follows the path.
        if (this.path != null && !this.path.isDone() && !nextStepIsClear()) {
            recomputePath();
        }
        super.tick();
    }

    @Override
    protected void followThePath() {
        Vec3 next = this.path.getNextEntityPos(this.mob);
        // A width of 0.6 gives 0.45 blocks of horizontal tolerance.
        this.maxDistanceToWaypoint = this.mob.getBbWidth() > 0.75F
            ? this.mob.getBbWidth() / 2.0F : 0.75F - this.mob.getBbWidth() / 2.0F;
        boolean climbing = !this.mob.onGround()
            && (this.weaver.isInWeb() || WeaverMovement.touchesWall(this.mob));
        if (climbing) {
            // A climbing mob has to come close to the waypoint before moving on.
            this.maxDistanceToWaypoint = Math.min(this.maxDistanceToWaypoint, 0.08F);
        }
        if (!climbing && isDescentLip()) {
            // Hold a descent lip until the body has nearly reached its center.
            this.maxDistanceToWaypoint = Math.min(this.maxDistanceToWaypoint, 0.01F);
        }
        if (this.path instanceof WeaverPath precise && precise.isCorner(this.path.getNextNodeIndex())) {
            // A corner is passed only once its center is reached.
            this.maxDistanceToWaypoint = 0.0001F;
        }
        // Advancing also needs the following step to be passable and, at the last node, the
        // endpoint condition; vertical tolerance is 0.04 while climbing and 0.25 otherwise.
        if (Math.abs(this.mob.getX() - next.x) <= this.maxDistanceToWaypoint
            && Math.abs(this.mob.getZ() - next.z) <= this.maxDistanceToWaypoint
            && Math.abs(this.mob.getY() - next.y) <= (climbing ? 0.04 : 0.25) && followingStepIsClear()
            && (this.path.getNextNodeIndex() + 1 < this.path.getNodeCount()
                || this.endpointCondition.test(this.mob.position(), this.path.getTarget()))) {
            this.path.advance();
        }
        doStuckDetection(this.mob.position());
    }

    @Override
    protected void doStuckDetection(Vec3 position) {
        if (this.path == null || this.path.isDone()) {
            this.routeProgress = null;
            return;
        }
        // Speed is the speed modifier times the movement speed attribute; with no positive speed
        // there is nothing to measure.
        double speed = this.speedModifier * this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        if (speed <= 0.0) {
            this.routeProgress = null;
            return;
        }
        Vec3 waypoint = this.path.getNextEntityPos(this.mob);
        double distance = position.distanceTo(waypoint);
        // Progress toward each waypoint is checked every hundred ticks; the route is also recomputed
        // once the waypoint takes more than three times its expected travel time.
        if (this.routeProgress == null || !this.routeProgress.waypoint.equals(waypoint)) {
            // The expected time is distance / speed * 20: 5 blocks at 0.25 gives 400 ticks, so
            // after 1200 game ticks on one waypoint the route is recomputed.
            this.routeProgress = new RouteProgress(waypoint, this.tick, this.level.getGameTime(),
                distance, speed);
        }
        RouteProgress progress = this.routeProgress;
        progress.bestDistance = Math.min(progress.bestDistance, distance);
        boolean stuckDistance = false;
        if (this.tick - progress.checkedAt > 100) {
            // Speeds below 1 are squared: 0.25 becomes 0.0625, requiring min(distance, 0.0625 *
            // 100 * 0.25 = 1.5625) blocks of progress per check.
            double effectiveSpeed = speed >= 1.0 ? speed : speed * speed;
            double required = Math.min(progress.distanceAtCheck, effectiveSpeed * 100 * 0.25);
            stuckDistance = progress.distanceAtCheck <= 1.0E-6
                || progress.distanceAtCheck - progress.bestDistance < required;
            // The next check measures progress from the best distance reached so far.
            progress.checkedAt = this.tick;
            progress.distanceAtCheck = progress.bestDistance;
        }
        if (stuckDistance || (progress.timeout > 0.0
            && this.level.getGameTime() - progress.startedAt > progress.timeout * 3.0)) {
            this.routeProgress = null;
            this.recomputePath();
        }
    }

    /** Waypoints are used at their own height. */
    @Override
    protected double getGroundY(Vec3 point) {
        return point.y;
    }

    @Override
    protected void trimPath() {
        // Paths are kept whole.
    }

    @Override
    public boolean isStableDestination(BlockPos pos) {
        // A destination must be loaded, not an unsafe land cell, clear for the body at its feet
        // position, and either climbable or stable by the inherited rule.
        return this.level.isLoaded(pos) && !WeaverMovement.isUnsafeLandCell(this.level, pos)
            && WeaverMovement.isClear(this.mob, WeaverMovement.body(
                WeaverMovement.feetAt(this.level, pos, this.mob.getBbWidth(), this.mob.getBbHeight()),
                this.mob.getBbWidth(), this.mob.getBbHeight()).deflate(1.0E-6))
            && (WeaverMovement.canClimbAt(this.level, pos, this.mob.getBbWidth(), this.mob.getBbHeight())
                || super.isStableDestination(pos));
    }

    /**
     * Checks that the next waypoint is safe, loaded and clear, that the body can move there, and
     * that it still matches the feet position of its node unless it is the first node or a corner.
     */
    private boolean nextStepIsClear() {
        Vec3 next = this.path.getNextEntityPos(this.mob);
        AABB body = WeaverMovement.body(next, this.mob.getBbWidth(), this.mob.getBbHeight());
        // The feet check allows a squared error of 1.0E-6, that is 0.001 blocks, between the
        // path's position and the node's current feet position.
        return !WeaverMovement.isUnsafeLandCell(this.level, this.path.getNextNodePos())
            && WeaverMovement.isLoaded(this.level, body)
            && WeaverMovement.isClear(this.mob, body.deflate(1.0E-6))
            && WeaverMovement.isTransitionClear(this.mob.getBoundingBox(), body,
                box -> WeaverMovement.isClear(this.mob, box))
            && (this.path.getNextNodeIndex() == 0
                || (this.path instanceof WeaverPath precise
                    && precise.isCorner(this.path.getNextNodeIndex()))
                || next.distanceToSqr(WeaverMovement.feetAt(this.level, this.path.getNextNodePos(),
                    this.mob.getBbWidth(), this.mob.getBbHeight())) < 1.0E-6);
    }

    private void advanceSearch() {
        if (this.search == null) {
            return;
        }
        // Any search status other than PENDING ends the search, with or without a path.
        this.searchBudget.advance(this.level.getGameTime(), this.search::advance);
        if (this.search.status() != WeaverPathSearch.Status.PENDING) {
            Path found = this.search.result();
            // A found path is frozen relative to the origin where the search began.
            this.result = found == null ? null
                : freezePath(this.weaver, found, this.searchOrigin, (WeaverNodeEvaluator) this.nodeEvaluator);
            // Released before movement starts, so isSearching is already false when moveTo runs.
            cancelSearch();
            this.completedAt = this.level.getGameTime();
            if (this.movementRequested) {
                this.movementRequested = false;
                moveTo(this.result, this.speedModifier);
            }
        }
    }

    private void advanceProbe() {
        if (this.targetProbe == null || !this.targetProbe.isPending()) {
            return;
        }
        // Unlike the main search, probes are called with a reserve of MOVEMENT_RESERVE units.
        this.searchBudget.advanceKeeping(this.level.getGameTime(), MOVEMENT_RESERVE,
            this.targetProbe::advance);
    }

    private void advanceDefenseProbe() {
        if (this.defenseProbe == null || !this.defenseProbe.isPending()) {
            return;
        }
        this.searchBudget.advanceKeeping(this.level.getGameTime(), MOVEMENT_RESERVE,
            this.defenseProbe::advance);
    }

    private void advanceHuntQuery() {
        if (this.huntQuery != null && this.huntQuery.pending()) {
            this.searchBudget.advance(this.level.getGameTime(), this.huntQuery::advance);
        }
    }

    private void cancelHuntQuery() {
        if (this.huntQuery != null) {
            this.huntQuery.close();
            this.huntQuery = null;
        }
    }

    @Nullable
    static Path freezePath(ShroomWeaver mob, Path found, BlockPos origin, WeaverNodeEvaluator evaluator) {
        Level level = mob.level();
        return WeaverPath.freeze(found, origin, mob.position(), mob.getBbWidth(), mob.getBbHeight(),
            // Cells that are not loaded give no feet position.
            pos -> level.isLoaded(pos) && level.isLoaded(pos.below()) ? evaluator.feetAt(pos) : null,
            box -> WeaverMovement.isLoaded(level, box) && WeaverMovement.isClear(mob, box),
            evaluator::transitionCorner);
    }

    private void cancelSearch() {
        if (this.search != null) {
            // The evaluator is prepared anew for each search, so it is released exactly once per
            // search.
            this.nodeEvaluator.done();
            this.search = null;
        }
    }

    /**
     * Value of a path request; record equality decides whether requestPath may reuse a path or a
     * finished result.
     */
    private record SearchRequest(Set<BlockPos> targets, int accuracy, float range, int regionOffset,
                                 @Nullable LivingEntity target, @Nullable Object purpose, boolean groundOnly,
                                 @Nullable WeaverNodeEvaluator.StrollArea strollArea) {
        private SearchRequest(Set<BlockPos> targets, int accuracy, float range, int regionOffset,
                              @Nullable LivingEntity target, @Nullable Object purpose) {
            this(targets, accuracy, range, regionOffset, target, purpose, false, null);
        }

        private SearchRequest(Set<BlockPos> targets, int accuracy, float range, int regionOffset,
                              @Nullable LivingEntity target) {
            this(targets, accuracy, range, regionOffset, target, null);
        }

        private SearchRequest {
            // Copying keeps equality stable even if the caller later changes its set; Set.copyOf
            // rejects null elements.
            targets = Set.copyOf(targets);
        }
    }

    /**
     * Equal for the same colony and approach mode, so repeated return calls count as the same
     * request.
     */
    private record ReturnPurpose(UUID colony, boolean approach) {
    }

    private record HuntPurpose(UUID colony, UUID target) {
    }

    /**
     * Tracks progress toward one current waypoint. A change of waypoint restarts the clock and
     * baseline.
     */
    private static final class RouteProgress {
        /**
         * The waypoint whose change restarts tracking.
         */
        private final Vec3 waypoint;
        /**
         * Game time when tracking began, compared with three times the timeout.
         */
        private final long startedAt;
        private final double timeout;
        /**
         * Navigation tick of the last progress check, compared against a 100-tick interval.
         */
        private int checkedAt;
        private double distanceAtCheck;
        private double bestDistance;

        private RouteProgress(Vec3 waypoint, int tick, long now, double distance, double speed) {
            this.waypoint = waypoint;
            this.startedAt = now;
            // Distance over speed times 20; a zero distance gives 0, which disables the timeout
            // check.
            this.timeout = distance / speed * 20.0;
            this.checkedAt = tick;
            this.distanceAtCheck = distance;
            this.bestDistance = distance;
        }
    }
}
