// Stand-in for the host class net.minecraft.world.level.pathfinder.PathFinder (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.pathfinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;

// Plain A* over the evaluator's neighbours, bounded by a visited-node budget and a walked distance.
public class PathFinder {
    private final Node[] neighbors = new Node[32];
    private final int maxVisitedNodes;
    private final NodeEvaluator nodeEvaluator;
    private final BinaryHeap openSet = new BinaryHeap();

    public PathFinder(NodeEvaluator nodeEvaluator, int maxVisitedNodes) {
        this.nodeEvaluator = nodeEvaluator;
        this.maxVisitedNodes = maxVisitedNodes;
    }

    @Nullable
    public Path findPath(PathNavigationRegion region, Mob mob, Set<BlockPos> targets, float maxRange, int accuracy,
                         float searchDepthMultiplier) {
        openSet.clear();
        nodeEvaluator.prepare(region, mob);
        try {
            Node start = nodeEvaluator.getStart();
            if (start == null) return null;
            Map<Target, BlockPos> targetMap = new HashMap<>();
            for (BlockPos pos : targets) {
                targetMap.put(nodeEvaluator.getTarget(pos.getX(), pos.getY(), pos.getZ()), pos);
            }
            return search(start, targetMap, maxRange, accuracy, searchDepthMultiplier);
        } finally {
            // The stub calls done in a finally block, so done also runs when getStart gives null;
            // the host returns null before calling done in that case.
            nodeEvaluator.done();
        }
    }

    @Nullable
    private Path search(Node start, Map<Target, BlockPos> targets, float maxRange, int accuracy, float depthMultiplier) {
        start.g = 0.0F;
        start.h = bestHeuristic(start, targets.keySet());
        start.f = start.h;
        openSet.insert(start);
        int budget = (int) (maxVisitedNodes * depthMultiplier);
        int visited = 0;
        List<Target> reached = new ArrayList<>();
        Node reachedBy = null;
        while (!openSet.isEmpty()) {
            if (++visited >= budget) break;
            Node current = openSet.pop();
            current.closed = true;
            for (Target target : targets.keySet()) {
                if (current.distanceManhattan(target) <= accuracy) {
                    target.setReached();
                    reached.add(target);
                }
            }
            if (!reached.isEmpty()) {
                reachedBy = current;
                break;
            }
            if (current.distanceTo(start) >= maxRange) continue;
            int count = nodeEvaluator.getNeighbors(neighbors, current);
            for (int i = 0; i < count; i++) {
                Node next = neighbors[i];
                if (next.closed) continue;
                float step = current.distanceTo(next);
                next.walkedDistance = current.walkedDistance + step;
                float cost = current.g + step + next.costMalus;
                if (next.walkedDistance < maxRange && (!next.inOpenSet() || cost < next.g)) {
                    next.cameFrom = current;
                    next.g = cost;
                    next.h = bestHeuristic(next, targets.keySet()) * 1.5F;
                    if (next.inOpenSet()) {
                        openSet.changeCost(next, next.g + next.h);
                    } else {
                        next.f = next.g + next.h;
                        openSet.insert(next);
                    }
                }
            }
        }
        Path best = null;
        if (!reached.isEmpty()) {
            for (Target target : reached) {
                // Here a reached path ends at the popped node that came within accuracy, while the
                // host ends each reached target's path at that target's best node, the node with
                // the lowest heuristic to it seen so far.
                Path path = reconstruct(reachedBy, targets.get(target), true);
                if (best == null || path.getNodeCount() < best.getNodeCount()) best = path;
            }
        } else {
            for (Map.Entry<Target, BlockPos> entry : targets.entrySet()) {
                Target target = entry.getKey();
                if (target.getBestNode() == null) continue;
                Path path = reconstruct(target.getBestNode(), entry.getValue(), false);
                if (best == null || path.getDistToTarget() < best.getDistToTarget()
                        || path.getDistToTarget() == best.getDistToTarget() && path.getNodeCount() < best.getNodeCount()) {
                    best = path;
                }
            }
        }
        return best;
    }

    private float bestHeuristic(Node node, Set<Target> targets) {
        float best = Float.MAX_VALUE;
        for (Target target : targets) {
            float distance = node.distanceTo(target);
            target.updateBest(distance, node);
            best = Math.min(best, distance);
        }
        return best;
    }

    private Path reconstruct(Node end, BlockPos target, boolean reached) {
        List<Node> nodes = new ArrayList<>();
        for (Node node = end; node != null; node = node.cameFrom) nodes.add(node);
        Collections.reverse(nodes);
        return new Path(nodes, target, reached);
    }
}
