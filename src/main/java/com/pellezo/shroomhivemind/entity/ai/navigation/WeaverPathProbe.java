/*
 * Keeps one budgeted path search for a ShroomWeaver toward a set of target blocks, anchored at the
 * block the spider stood on when the probe was built. The constructor prepares the evaluator over
 * a cube around that origin and starts a WeaverPathSearch whose finish test asks whether the
 * spider could attack the target from a node's feet position. Callers drive it through advance()
 * until the search leaves PENDING; the result is then frozen into path and the evaluator is
 * released. matches() tells a caller whether this probe, running or recently finished, can still
 * stand in for a new request.
 */
package com.pellezo.shroomhivemind.entity.ai.navigation;

import com.pellezo.shroomhivemind.entity.ShroomWeaver;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

final class WeaverPathProbe implements AutoCloseable {
    private final ShroomWeaver spider;
    private final LivingEntity target;
    private final Set<BlockPos> targets;
    private final float range;
    private final BlockPos origin;
    private final int radius;
    private final WeaverNodeEvaluator evaluator = new WeaverNodeEvaluator();
    @Nullable private WeaverPathSearch search;
    @Nullable private Path path;
    private long completedAt;

    WeaverPathProbe(
        ShroomWeaver spider, LivingEntity target, Set<BlockPos> targets, float range, int limit
    ) {
        this.spider = spider;
        this.target = target;
        // Set.copyOf takes an immutable snapshot, so later edits to the caller's set cannot change
        // what matches() compares against.
        this.targets = Set.copyOf(targets);
        this.range = range;
        this.origin = spider.blockPosition();
        // The range plus a 16-block margin, rounded up: a range of 10.5 gives 27, used both as the
        // region half-size and by contains().
        this.radius = (int)Math.ceil(range + 16.0F);
        this.evaluator.setCanPassDoors(true);
        this.evaluator.prepare(new PathNavigationRegion(spider.level(),
            origin.offset(-radius, -radius, -radius), origin.offset(radius, radius, radius)), spider);
        Node start = evaluator.getStart();
        // With no start node, or one marked impassable, there is nothing to search; completedAt is
        // still stamped so matches() keeps reusing this empty probe for 20 ticks instead of
        // rebuilding it every call.
        if (start == null || start.costMalus < 0) {
            evaluator.done();
            completedAt = spider.level().getGameTime();
            return;
        }
        search = new WeaverPathSearch(evaluator, start, targets, 0, range, limit,
            node -> spider.canAttackFrom(
                evaluator.feetAt(node.asBlockPos()), target
            )
        );
    }

    boolean matches(
        LivingEntity target, Set<BlockPos> targets, float range
    ) {
        // Target is compared by reference; the spider must not have left its origin block, and a
        // finished probe expires 20 ticks after completion. A found path is reused only while its
        // last node still lets the spider attack the target.
        return this.target == target && this.targets.equals(targets)
            && this.range == range
            && origin.equals(spider.blockPosition())
            && (search != null
                || spider.level().getGameTime() - completedAt < 20)
            && (path == null
                || spider.canAttackFrom(
                    path.getEntityPosAtNode(
                        spider, path.getNodeCount() - 1
                    ), target
                ));
    }

    boolean contains(BlockPos pos) {
        // Squared distance against radius squared; the double cast keeps the square from
        // overflowing int.
        return pos.distSqr(origin) <= (double)radius * radius;
    }

    boolean isPending() {
        return search != null;
    }

    @Nullable Path path() {
        return path;
    }

    Set<BlockPos> targets() {
        return targets;
    }

    float range() {
        return range;
    }

    /**
     * Returns the work the search consumed, or 0 once finished, so a caller can share one budget
     * across probes.
     */
    int advance(int budget) {
        if (search == null) {
            return 0;
        }
        int used = search.advance(budget);
        if (search.status() != WeaverPathSearch.Status.PENDING) {
            Path found = search.result();
            path = found == null
                ? null
                : WeaverNavigation.freezePath(spider, found, origin, evaluator);
            completedAt = spider.level().getGameTime();
            // Runs after freezePath, which is handed the evaluator, so done() is not called before
            // the path is built.
            close();
        }
        return used;
    }

    @Override
    public void close() {
        // The guard keeps done() from running twice, since the constructor's early exit already
        // called it and left search null.
        if (search != null) {
            evaluator.done();
            search = null;
        }
    }
}
