// Stand-in for the host class net.minecraft.world.entity.ai.navigation.PathNavigation (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.entity.ai.navigation;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable
    protected Path path;
    protected double speedModifier;
    protected int tick;
    protected int lastStuckCheck;
    protected Vec3 lastStuckCheckPos = Vec3.ZERO;
    protected Vec3i timeoutCachedNode = Vec3i.ZERO;
    protected long timeoutTimer;
    protected long lastTimeoutCheck;
    protected double timeoutLimit;
    protected float maxDistanceToWaypoint = 0.5F;
    protected boolean hasDelayedRecomputation;
    protected long timeLastRecompute;
    protected NodeEvaluator nodeEvaluator;
    @Nullable
    private BlockPos targetPos;
    private int reachRange;
    private float maxVisitedNodesMultiplier = 1.0F;
    private final PathFinder pathFinder;
    private boolean isStuck;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
        int maxVisited = (int) Math.floor(mob.getAttributeBaseValue(Attributes.FOLLOW_RANGE) * 16.0);
        this.pathFinder = createPathFinder(maxVisited);
    }

    protected abstract PathFinder createPathFinder(int maxVisitedNodes);

    protected abstract boolean canUpdatePath();

    protected abstract Vec3 getTempMobPos();

    public void resetMaxVisitedNodesMultiplier() { maxVisitedNodesMultiplier = 1.0F; }
    public void setMaxVisitedNodesMultiplier(float multiplier) { maxVisitedNodesMultiplier = multiplier; }

    @Nullable
    public BlockPos getTargetPos() { return targetPos; }

    public void recomputePath() {
        if (level.getGameTime() - timeLastRecompute > 20L) {
            if (targetPos != null) {
                path = null;
                path = createPath(targetPos, reachRange);
                timeLastRecompute = level.getGameTime();
                hasDelayedRecomputation = false;
            }
        } else {
            hasDelayedRecomputation = true;
        }
    }

    @Nullable
    public final Path createPath(double x, double y, double z, int accuracy) {
        return createPath(BlockPos.containing(x, y, z), accuracy);
    }

    /**
     * Vanilla's overload takes a Stream of positions and collects it into a set; this one takes
     * the set directly.
     */
    @Nullable
    public Path createPath(Set<BlockPos> targets, int accuracy) {
        return createPath(targets, 8, false, accuracy);
    }

    @Nullable
    public Path createPath(BlockPos pos, int accuracy) {
        return createPath(Set.of(pos), 8, false, accuracy);
    }

    @Nullable
    public Path createPath(BlockPos pos, int regionOffset, int accuracy) {
        return createPath(Set.of(pos), regionOffset, false, accuracy);
    }

    @Nullable
    public Path createPath(Entity entity, int accuracy) {
        return createPath(Set.of(entity.blockPosition()), 16, true, accuracy);
    }

    @Nullable
    protected Path createPath(Set<BlockPos> targets, int regionOffset, boolean offsetUpward, int accuracy) {
        return createPath(targets, regionOffset, offsetUpward, accuracy, (float) mob.getAttributeValue(Attributes.FOLLOW_RANGE));
    }

    @Nullable
    protected Path createPath(Set<BlockPos> targets, int regionOffset, boolean offsetUpward, int accuracy, float range) {
        if (targets.isEmpty() || mob.getY() < level.getMinBuildHeight() || !canUpdatePath()) return null;
        if (path != null && !path.isDone() && targets.contains(targetPos)) return path;
        BlockPos start = offsetUpward ? mob.blockPosition().above() : mob.blockPosition();
        int radius = (int) (range + regionOffset);
        PathNavigationRegion region = new PathNavigationRegion(level, start.offset(-radius, -radius, -radius),
                start.offset(radius, radius, radius));
        Path found = pathFinder.findPath(region, mob, targets, range, accuracy, maxVisitedNodesMultiplier);
        if (found != null && found.getTarget() != null) {
            targetPos = found.getTarget();
            reachRange = accuracy;
            resetStuckTimeout();
        }
        return found;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(createPath(x, y, z, 1), speed);
    }

    public boolean moveTo(double x, double y, double z, int accuracy, double speed) {
        return moveTo(createPath(x, y, z, accuracy), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        Path found = createPath(entity, 1);
        return found != null && moveTo(found, speed);
    }

    public boolean moveTo(@Nullable Path newPath, double speed) {
        if (newPath == null) {
            path = null;
            return false;
        }
        if (!newPath.sameAs(path)) path = newPath;
        if (isDone()) return false;
        trimPath();
        if (path.getNodeCount() <= 0) return false;
        speedModifier = speed;
        Vec3 pos = getTempMobPos();
        lastStuckCheck = tick;
        lastStuckCheckPos = pos;
        return true;
    }

    @Nullable
    public Path getPath() { return path; }

    public void tick() {
        tick++;
        if (hasDelayedRecomputation) recomputePath();
        if (isDone()) return;
        if (canUpdatePath()) {
            followThePath();
        } else if (path != null && !path.isDone()) {
            Vec3 temp = getTempMobPos();
            Vec3 next = path.getNextEntityPos(mob);
            if (temp.y > next.y && !mob.onGround() && Math.floor(temp.x) == Math.floor(next.x)
                    && Math.floor(temp.z) == Math.floor(next.z)) {
                path.advance();
            }
        }
        if (!isDone()) {
            Vec3 next = path.getNextEntityPos(mob);
            mob.getMoveControl().setWantedPosition(next.x, getGroundY(next), next.z, speedModifier);
        }
    }

    protected double getGroundY(Vec3 point) {
        BlockPos pos = BlockPos.containing(point);
        return level.getBlockState(pos.below()).isAir() ? point.y : WalkNodeEvaluator.getFloorLevel(level, pos);
    }

    protected void followThePath() {
        Vec3 temp = getTempMobPos();
        maxDistanceToWaypoint = mob.getBbWidth() > 0.75F ? mob.getBbWidth() / 2.0F : 0.75F - mob.getBbWidth() / 2.0F;
        BlockPos next = path.getNextNodePos();
        double dx = Math.abs(mob.getX() - (next.getX() + 0.5));
        double dy = Math.abs(mob.getY() - next.getY());
        double dz = Math.abs(mob.getZ() - (next.getZ() + 0.5));
        // Only reaching the waypoint advances the path here. Vanilla also advances when the next
        // node's type allows corner cutting and the mob is already heading past it.
        if (dx < maxDistanceToWaypoint && dz < maxDistanceToWaypoint && dy < 1.0) path.advance();
        doStuckDetection(temp);
    }

    protected void doStuckDetection(Vec3 position) {
        if (tick - lastStuckCheck > 100) {
            float speed = mob.getSpeed() >= 1.0F ? mob.getSpeed() : mob.getSpeed() * mob.getSpeed();
            float threshold = speed * 100.0F * 0.25F;
            if (position.distanceToSqr(lastStuckCheckPos) < threshold * threshold) {
                isStuck = true;
                stop();
            } else {
                isStuck = false;
            }
            lastStuckCheck = tick;
            lastStuckCheckPos = position;
        }
        if (path != null && !path.isDone()) {
            BlockPos next = path.getNextNodePos();
            long now = level.getGameTime();
            if (next.equals(timeoutCachedNode)) {
                timeoutTimer += now - lastTimeoutCheck;
            } else {
                timeoutCachedNode = next;
                double distance = position.distanceTo(Vec3.atBottomCenterOf(next));
                timeoutLimit = mob.getSpeed() > 0.0F ? distance / mob.getSpeed() * 20.0 : 0.0;
            }
            if (timeoutLimit > 0.0 && timeoutTimer > timeoutLimit * 3.0) timeoutPath();
            lastTimeoutCheck = now;
        }
    }

    private void timeoutPath() {
        resetStuckTimeout();
        stop();
    }

    private void resetStuckTimeout() {
        timeoutCachedNode = Vec3i.ZERO;
        timeoutTimer = 0L;
        timeoutLimit = 0.0;
        isStuck = false;
    }

    public boolean isDone() { return path == null || path.isDone(); }

    public boolean isInProgress() { return !isDone(); }

    public void stop() { path = null; }

    /**
     * Empty in this stub; vanilla's trimPath raises path nodes that stand in a cauldron by one
     * block.
     */
    protected void trimPath() {
    }

    public boolean isStuck() { return isStuck; }

    public boolean shouldRecomputePath(BlockPos pos) {
        if (hasDelayedRecomputation) return false;
        if (path == null || path.isDone() || path.getNodeCount() == 0) return false;
        var end = path.getEndNode();
        double mx = (end.x + mob.getX()) / 2.0;
        double my = (end.y + mob.getY()) / 2.0;
        double mz = (end.z + mob.getZ()) / 2.0;
        double dx = pos.getX() + 0.5 - mx;
        double dy = pos.getY() + 0.5 - my;
        double dz = pos.getZ() + 0.5 - mz;
        double reach = path.getNodeCount() - path.getNextNodeIndex();
        return dx * dx + dy * dy + dz * dz < reach * reach;
    }

    public boolean isStableDestination(BlockPos pos) {
        BlockPos below = pos.below();
        // Vanilla tests whether the block below is solid-render (isSolidRender), not whether its
        // top face is sturdy.
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    public NodeEvaluator getNodeEvaluator() { return nodeEvaluator; }

    public void setCanFloat(boolean canFloat) { nodeEvaluator.setCanFloat(canFloat); }

    public boolean canFloat() { return nodeEvaluator.canFloat(); }
}
