/*
 * Holds a path search's goal positions and answers distance and reachability queries from search
 * nodes. Targets are kept in a fixed order, nearest to the origin first when built with an origin.
 * Up to 16 targets, or for the first 64 queries, are scanned linearly. After that a bounding-box
 * tree with leaves of at most 8 is built over a copy of the targets. The tree reports results in
 * the same order as the linear scan.
 */
package com.pellezo.shroomhivemind.entity.ai.navigation;

import java.util.Arrays;
import java.util.BitSet;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.pathfinder.Node;

final class PathTargets {
    private static final int LINEAR_LIMIT = 16;
    private static final int LEAF_SIZE = 8;
    private static final int INDEX_AFTER_QUERIES = 64;

    /**
     * order is the target's index in ordered; it breaks sort ties and lets tree results be
     * reported in list order.
     */
    private record IndexedTarget(BlockPos position, int order) {
    }

    private record TargetDistance(BlockPos position, double squared) {
    }

    private record Branch(int from, int to, int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                          @Nullable Branch left, @Nullable Branch right) {
        /**
         * Gap from the node to the box along one axis, 0 when inside; box x 2..5 and node x 8 give
         * 3.
         */
        private int dx(Node node) {
            return Math.max(0, Math.max(minX - node.x, node.x - maxX));
        }

        private int dy(Node node) {
            return Math.max(0, Math.max(minY - node.y, node.y - maxY));
        }

        private int dz(Node node) {
            return Math.max(0, Math.max(minZ - node.z, node.z - maxZ));
        }

        private int manhattan(Node node) {
            return dx(node) + dy(node) + dz(node);
        }

        /**
         * Manhattan distance to the box's farthest corner; if it is within accuracy, so is every
         * target in the box.
         */
        private int farthestManhattan(Node node) {
            return Math.max(Math.abs(minX - node.x), Math.abs(maxX - node.x))
                    + Math.max(Math.abs(minY - node.y), Math.abs(maxY - node.y))
                    + Math.max(Math.abs(minZ - node.z), Math.abs(maxZ - node.z));
        }

        private double distanceSquared(Node node) {
            double x = dx(node);
            double y = dy(node);
            double z = dz(node);
            return x * x + y * y + z * z;
        }
    }

    private final List<BlockPos> ordered;
    @Nullable
    private IndexedTarget[] spatial;
    @Nullable
    private BitSet nearby;
    @Nullable
    private Branch root;
    private int queries;

    PathTargets(Set<BlockPos> targets) {
        ordered = List.copyOf(targets);
    }

    PathTargets(Set<BlockPos> targets, Node origin) {
        // Zero or one target needs no sorting.
        if (targets.size() <= 1) {
            ordered = List.copyOf(targets);
            return;
        }
        ordered = targets.stream()
                .map(target -> new TargetDistance(target, distanceSquared(origin, target)))
                .sorted(Comparator.comparingDouble(TargetDistance::squared))
                .map(TargetDistance::position)
                .toList();
    }

    private void prepareQuery() {
        // Queries are counted only while unindexed and above 16 targets, so the index is built on
        // the 65th such query.
        if (root != null || ordered.size() <= LINEAR_LIMIT || ++queries <= INDEX_AFTER_QUERIES) return;
        spatial = new IndexedTarget[ordered.size()];
        nearby = new BitSet(ordered.size());
        for (int index = 0; index < ordered.size(); index++) {
            spatial[index] = new IndexedTarget(ordered.get(index), index);
        }
        root = build(0, spatial.length);
    }

    double nearestDistance(Node node) {
        prepareQuery();
        double squared = Double.POSITIVE_INFINITY;
        if (root == null) {
            for (BlockPos target : ordered) squared = Math.min(squared, distanceSquared(node, target));
        } else {
            squared = nearest(root, node, squared);
        }
        return Math.sqrt(squared);
    }

    double remainingDistance(Node node, int accuracy) {
        // With accuracy 0 or below, the result is the nearest distance plus the magnitude of
        // accuracy.
        if (accuracy <= 0) return Math.max(0.0, nearestDistance(node) - accuracy);
        prepareQuery();
        // Once any target lies within accuracy, the answer is 0, so the search stops early.
        // Example: accuracy 2 gives threshold 4, and a target at squared distance 3 returns 0.
        double threshold = (double) accuracy * accuracy;
        double squared = Double.POSITIVE_INFINITY;
        if (root == null) {
            for (BlockPos target : ordered) {
                squared = Math.min(squared, distanceSquared(node, target));
                if (squared <= threshold) return 0.0;
            }
        } else {
            squared = nearest(root, node, squared, threshold);
        }
        return Math.max(0.0, Math.sqrt(squared) - accuracy);
    }

    @Nullable
    BlockPos firstReachable(Node node, int accuracy, BiPredicate<Node, BlockPos> canFinish) {
        prepareQuery();
        if (root == null) {
            for (BlockPos target : ordered) {
                // The cheap Manhattan range test runs before canFinish.
                if (manhattan(node, target) <= accuracy && canFinish.test(node, target)) return target;
            }
            return null;
        }
        // When the whole tree is within range, collecting is skipped and every target is tried in
        // order.
        if (root.farthestManhattan(node) <= accuracy) {
            for (BlockPos target : ordered) if (canFinish.test(node, target)) return target;
            return null;
        }
        // Bits are indexed by order, so nextSetBit tries targets in the same sequence as the
        // linear scan.
        nearby.clear();
        collect(root, node, accuracy, nearby);
        for (int index = nearby.nextSetBit(0); index >= 0; index = nearby.nextSetBit(index + 1)) {
            BlockPos target = ordered.get(index);
            if (canFinish.test(node, target)) return target;
        }
        return null;
    }

    private Branch build(int from, int to) {
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (int index = from; index < to; index++) {
            BlockPos pos = spatial[index].position();
            minX = Math.min(minX, pos.getX());
            maxX = Math.max(maxX, pos.getX());
            minY = Math.min(minY, pos.getY());
            maxY = Math.max(maxY, pos.getY());
            minZ = Math.min(minZ, pos.getZ());
            maxZ = Math.max(maxZ, pos.getZ());
        }
        if (to - from <= LEAF_SIZE) {
            return new Branch(from, to, minX, minY, minZ, maxX, maxY, maxZ, null, null);
        }
        // Splits on the widest axis; ties favour X, then Y.
        int axis = maxX - minX >= maxY - minY && maxX - minX >= maxZ - minZ
                ? 0
                : maxY - minY >= maxZ - minZ ? 1 : 2;
        // Sorting by coordinate, then by original order, keeps the split deterministic; the halves
        // at the middle become the children.
        Arrays.sort(spatial, from, to, Comparator
                .comparingInt((IndexedTarget target) -> coordinate(target.position(), axis))
                .thenComparingInt(IndexedTarget::order));
        // The unsigned shift avoids overflow in the sum.
        int middle = (from + to) >>> 1;
        return new Branch(from, to, minX, minY, minZ, maxX, maxY, maxZ, build(from, middle), build(middle, to));
    }

    private double nearest(Branch branch, Node node, double best) {
        return nearest(branch, node, best, -1.0);
    }

    private double nearest(Branch branch, Node node, double best, double threshold) {
        // The default threshold of -1 never triggers, since squared distances are never negative.
        if (best <= threshold) return best;
        // A box whose nearest point is no closer than best cannot improve it.
        if (branch.distanceSquared(node) >= best) return best;
        if (branch.left() == null) {
            for (int index = branch.from(); index < branch.to(); index++) {
                best = Math.min(best, distanceSquared(node, spatial[index].position()));
                if (best <= threshold) return best;
            }
            return best;
        }
        Branch first = branch.left();
        Branch second = branch.right();
        // Visiting the closer child first shrinks best early, so the other child is pruned more
        // often.
        if (first.distanceSquared(node) > second.distanceSquared(node)) {
            first = branch.right();
            second = branch.left();
        }
        return nearest(second, node, nearest(first, node, best, threshold), threshold);
    }

    private void collect(Branch branch, Node node, int accuracy, BitSet result) {
        // Prunes boxes whose Manhattan gap already exceeds accuracy.
        if (branch.manhattan(node) > accuracy) return;
        if (branch.left() == null) {
            for (int index = branch.from(); index < branch.to(); index++) {
                IndexedTarget target = spatial[index];
                if (manhattan(node, target.position()) <= accuracy) result.set(target.order());
            }
        } else {
            collect(branch.left(), node, accuracy, result);
            collect(branch.right(), node, accuracy, result);
        }
    }

    private static int coordinate(BlockPos pos, int axis) {
        return axis == 0 ? pos.getX() : axis == 1 ? pos.getY() : pos.getZ();
    }

    private static double distanceSquared(Node node, BlockPos target) {
        double dx = node.x - target.getX();
        double dy = node.y - target.getY();
        double dz = node.z - target.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    private static int manhattan(Node node, BlockPos target) {
        return Math.abs(node.x - target.getX())
                + Math.abs(node.y - target.getY())
                + Math.abs(node.z - target.getZ());
    }
}
