/*
 * Resumable best-first search over nodes from a NodeEvaluator, run in slices by advance(budget)
 * until it reaches a target, exhausts the queue or expands maxVisited nodes. visits holds the best
 * known distance and parent for each node; the priority queue may hold stale entries for the same
 * node, which are skipped when popped. The goal test runs when a node is popped, through
 * PathTargets and the canFinish predicate, and a path is rebuilt by walking parents back to start.
 * rejectResult() turns a REACHED search back to PENDING so a caller can refuse an endpoint and
 * keep searching.
 */
package com.pellezo.shroomhivemind.entity.ai.navigation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;

public final class WeaverPathSearch {
    public enum Status { PENDING, REACHED, EXHAUSTED, LIMIT_REACHED }

    private final NodeEvaluator evaluator;
    private final Node start;
    private final PathTargets targets;
    private final int accuracy;
    private final double range;
    private final int maxVisited;
    private final BiPredicate<Node, BlockPos> canFinish;
    private final @Nullable ToDoubleFunction<Node> estimate;
    /**
     * Reused buffer that the evaluator fills on each expansion; only the first count slots are
     * read.
     */
    private final Node[] neighbors = new Node[32];
    private final Map<Node, Visit> visits = new HashMap<>();
    /**
     * Ties on the estimate fall back to insertion order, so equal-cost entries leave the queue
     * first-in first-out.
     */
    private final PriorityQueue<Entry> open = new PriorityQueue<>(
        Comparator.comparingDouble(Entry::estimate).thenComparingLong(Entry::order)
    );
    private Status status = Status.PENDING;
    private long sequence;
    private int visited;
    private @Nullable Path result;

    public WeaverPathSearch(
        NodeEvaluator evaluator, Node start, Set<BlockPos> targets,
        int accuracy, double range, int maxVisited
    ) {
        // Without a predicate every node inside a target's accuracy may finish.
        this(evaluator, start, targets, accuracy, range, maxVisited, (node, target) -> true);
    }

    public WeaverPathSearch(
        NodeEvaluator evaluator, Node start, Set<BlockPos> targets,
        int accuracy, double range, int maxVisited, Predicate<Node> canFinish
    ) {
        this(evaluator, start, targets, accuracy, range, maxVisited, (node, target) -> canFinish.test(node));
    }

    public WeaverPathSearch(
        NodeEvaluator evaluator, Node start, Set<BlockPos> targets,
        int accuracy, double range, int maxVisited, BiPredicate<Node, BlockPos> canFinish
    ) {
        this(evaluator, start, targets, accuracy, range, maxVisited, canFinish, null);
    }

    WeaverPathSearch(
        NodeEvaluator evaluator, Node start, Set<BlockPos> targets,
        int accuracy, double range, int maxVisited,
        BiPredicate<Node, BlockPos> canFinish,
        @Nullable ToDoubleFunction<Node> estimate
    ) {
        this.evaluator = evaluator;
        this.start = start;
        this.targets = new PathTargets(targets, start);
        this.accuracy = accuracy;
        this.range = range;
        this.maxVisited = maxVisited;
        this.canFinish = canFinish;
        this.estimate = estimate;
        // The start has a null parent, which ends the parent walk when a path is rebuilt.
        visits.put(start, new Visit(0, null));
        open.add(new Entry(start, 0, heuristic(start), sequence++, false));
    }

    public int advance(int budget) {
        int work = 0;
        // Every pop costs one unit of budget, stale ones included; leaving on budget keeps the
        // status PENDING.
        while (status == Status.PENDING && work < budget && !open.isEmpty()) {
            Entry entry = open.remove();
            work++;
            Visit visit = visits.get(entry.node());
            // Lazy deletion: an entry carries the distance it was queued with, so if a node was
            // queued at 5.0 and later at 3.0, the 3.0 entry is expanded and the 5.0 one is dropped
            // here.
            if (Double.compare(visit.distance(), entry.distance()) != 0) {
                continue;
            }
            Node node = entry.node();
            // Entries requeued by rejectResult() skip the goal test and are only expanded.
            BlockPos reached = entry.skipFinish() ? null : reachedTarget(node);
            if (reached != null) {
                List<Node> nodes = new ArrayList<>();
                // Follows parents from the reached node back to start, then reverses so the path
                // runs start to end.
                for (Node cursor = node; cursor != null; cursor = visits.get(cursor).parent()) {
                    nodes.add(cursor);
                }
                Collections.reverse(nodes);
                result = new Path(nodes, reached, true);
                status = Status.REACHED;
                break;
            }
            // Counted after the goal test, so a target popped at the limit still succeeds; stale
            // pops do not count.
            if (++visited >= maxVisited) {
                status = Status.LIMIT_REACHED;
                break;
            }
            int count = evaluator.getNeighbors(neighbors, node);
            for (int index = 0; index < count; index++) {
                Node next = neighbors[index];
                // Drops impassable neighbours and any whose straight-line distance from the start
                // exceeds range.
                if (next.costMalus < 0
                    || distance(start, next) > range) {
                    continue;
                }
                // Cost is the parent's distance plus the Euclidean step plus the neighbour's
                // malus: a diagonal step of (1, 0, 1) with no malus adds about 1.414.
                double candidate = visit.distance() + distance(node, next) + next.costMalus;
                Visit previous = visits.get(next);
                // Only a strictly shorter route replaces a recorded one, so on equal cost the
                // first parent found is kept.
                if (previous == null || candidate < previous.distance()) {
                    visits.put(next, new Visit(candidate, node));
                    open.add(new Entry(next, candidate, candidate + heuristic(next), sequence++, false));
                }
            }
        }
        // EXHAUSTED is set only when the queue runs dry, not when the budget does.
        if (status == Status.PENDING && open.isEmpty()) {
            status = Status.EXHAUSTED;
        }
        return work;
    }

    public Status status() {
        return status;
    }

    public @Nullable Path result() {
        return result;
    }

    void rejectResult() {
        if (status != Status.REACHED) {
            return;
        }
        Node node = result.getEndNode();
        // The end node's visits entry still holds its best distance, so the requeued entry passes
        // the stale check at the top of advance().
        double distance = visits.get(node).distance();
        // Requeue the rejected endpoint so the search continues past it without finishing there.
        open.add(new Entry(node, distance, distance + heuristic(node), sequence++, true));
        result = null;
        status = Status.PENDING;
    }

    private @Nullable BlockPos reachedTarget(Node node) {
        return targets.firstReachable(node, accuracy, canFinish);
    }

    private double heuristic(Node node) {
        // A supplied estimate replaces the PathTargets distance entirely.
        return estimate != null
            ? estimate.applyAsDouble(node)
            : targets.remainingDistance(node, accuracy);
    }

    /**
     * Euclidean distance between the nodes' integer block coordinates.
     */
    private static double distance(Node first, Node second) {
        double dx = first.x - second.x;
        double dy = first.y - second.y;
        double dz = first.z - second.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    private record Visit(double distance, @Nullable Node parent) {}

    private record Entry(
        Node node, double distance, double estimate, long order,
        boolean skipFinish
    ) {}
}
