/*
 * Runs a budgeted path search from the weaver's current block toward any spot from which it can
 * attack one of the given targets, and caches the resulting hunt route. The constructor prepares a
 * node evaluator over a cube around that origin and builds the search. advance spends expansion
 * budgets, freezes a found path and rechecks that its last node still reaches an eligible target,
 * asking the search for another result when it does not. matches tells a caller whether this query
 * still fits the same colony, unmoved weaver, radius and target set, route revalidates the cached
 * result on every call, and close releases the evaluator and marks the search finished.
 */
package com.pellezo.shroomhivemind.entity.ai.navigation;

import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.ColonyProgression;
import com.pellezo.shroomhivemind.colony.task.HuntRoute;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * One incremental path search for one exact weaver, hunt set, colony
 * progression, and origin. Several equivalent camps may be eligible; the first
 * freezable camp ends the search, even when a farther camp has a lower cost.
 */
final class WeaverHuntQuery implements AutoCloseable {
    private final ServerLevel level;
    private final ShroomWeaver spider;
    private final ColonyData colony;
    private final List<LivingEntity> targets;
    private final Set<UUID> targetIds;
    private final BlockPos origin;
    private final int radius;
    private final WeaverNodeEvaluator evaluator = new WeaverNodeEvaluator();
    @Nullable
    private WeaverPathSearch search;
    /**
     * Game tick at which the search ended, with or without a route; matches keeps a routeless
     * finished query for 20 ticks after it.
     */
    private long completedAt;
    @Nullable
    private HuntRoute route;

    WeaverHuntQuery(ServerLevel level, ShroomWeaver spider, ColonyData colony,
                    List<LivingEntity> targets, int maxNodes) {
        this.level = level;
        this.spider = spider;
        this.colony = colony;
        // Sorted nearest first by squared distance at construction, so targetAt returns the
        // closest attackable candidate.
        this.targets = targets.stream()
                .sorted(Comparator.comparingDouble(spider::distanceToSqr)).toList();
        // Ids are kept as a set, so matches ignores target order and duplicates.
        this.targetIds = targets.stream().map(Entity::getUUID)
                .collect(Collectors.toUnmodifiableSet());
        this.origin = spider.blockPosition();
        this.radius = ColonyProgression.scanRadius(colony.experience());

        // Example: a scan radius of 10 gives 28 blocks each way, a 57-block cube around the
        // origin.
        int regionRadius = 2 * radius + 8;
        evaluator.setCanPassDoors(true);
        evaluator.prepare(new PathNavigationRegion(level, origin
                .offset(-regionRadius, -regionRadius, -regionRadius), origin
                .offset(regionRadius, regionRadius, regionRadius)), spider);

        var start = evaluator.getStart();
        // Without a usable start node the query finishes at once with no route; done is called
        // here because close only releases the evaluator while a search exists.
        if (start == null || start.costMalus < 0.0F) {
            evaluator.done();
            completedAt = level.getGameTime();
            return;
        }

        // A node is a goal when an eligible target can be attacked from its feet position, and
        // estimate guides the search. The second goal argument is ignored. Radius 10 passes 63 and
        // 20.0 as the numeric limits.
        this.search = new WeaverPathSearch(evaluator, start, Set.of(origin), 6 * radius + 3,
                2.0D * radius, maxNodes,
                (node, ignored) -> targetAt(feet(node)) != null, this::estimate);
    }

    boolean matches(ColonyData candidate, List<LivingEntity> candidateTargets) {
        // The colony is compared by identity, and the radius is recomputed from the candidate's
        // experience. A finished query still matches while its route stays valid, or for 20 ticks
        // after completion if it has no route.
        return colony == candidate && origin.equals(spider.blockPosition())
                && radius == ColonyProgression.scanRadius(candidate.experience())
                && targetIds.equals(candidateTargets.stream().map(Entity::getUUID)
                        .collect(Collectors.toSet()))
                && (pending() || route() != null || level.getGameTime() - completedAt < 20L);
    }

    boolean contains(BlockPos pos) {
        // Uses the same 2 * radius + 8 bound as the region, but as a sphere: with radius 10, any
        // position within 28 blocks of the origin.
        int blockRadius = 2 * radius + 8;
        return pos.distSqr(origin) <= (double) blockRadius * blockRadius;
    }

    boolean pending() {
        return search != null;
    }

    /**
     * Returns the number of nodes expanded, which can be below the budget once the search ends;
     * after a rejected result, the loop keeps going with the remaining budget.
     */
    int advance(int budget) {
        int expanded = 0;
        while (search != null && expanded < budget) {
            expanded += search.advance(budget - expanded);
            if (search.status() == WeaverPathSearch.Status.PENDING) {
                return expanded;
            }

            Path found = search.result();
            // The path was planned from the origin, so a weaver that has moved gets no route and
            // the query simply completes.
            if (found != null && origin.equals(spider.blockPosition())) {
                Path frozen = WeaverNavigation.freezePath(spider, found, origin, evaluator);
                LivingEntity endpoint = frozen == null ? null
                        : targetAt(frozen.getEntityPosAtNode(spider, frozen.getNodeCount() - 1));
                if (endpoint == null) {
                    // Another weaver may have reserved this exact camp while
                    // the search was running. Try the next eligible camp.
                    search.rejectResult();
                    continue;
                }
                route = new HuntRoute(endpoint.getUUID(), frozen);
            }
            // Both success and failure end here; close nulls the search, which ends the loop.
            completedAt = level.getGameTime();
            close();
        }
        return expanded;
    }

    @Nullable
    HuntRoute route() {
        // Revalidated on each call: the route target must still be in the list, eligible, and
        // attackable from the path's last node.
        if (route == null || !origin.equals(spider.blockPosition())) {
            return null;
        }
        Path approach = route.approach();
        Vec3 endpoint = approach.getEntityPosAtNode(spider, approach.getNodeCount() - 1);
        return targets.stream().anyMatch(target -> target.getUUID().equals(route.target())
                && eligible(target)
                && spider.canAttackFrom(endpoint, target)) ? route : null;
    }

    @Nullable
    private LivingEntity targetAt(Vec3 feet) {
        for (LivingEntity candidate : targets) {
            if (eligible(candidate) && spider.canAttackFrom(feet, candidate)) {
                return candidate;
            }
        }
        return null;
    }

    private boolean eligible(LivingEntity candidate) {
        // The target must still be this exact live entity in the level and
        // either already ours or reservable for this weaver.
        return candidate.level() == level && level.getEntity(candidate.getUUID()) == candidate
                && spider.canAttack(candidate)
                && (candidate == spider.getTarget()
                || colony.canReserveTarget(spider.getUUID(), candidate.getUUID()));
    }

    private Vec3 feet(Node node) {
        return evaluator.feetAt(node.asBlockPos());
    }

    private double estimate(Node node) {
        // The attack box is taken at the zero position and shifted by the feet position. Each axis
        // gap is zero when the boxes overlap on that axis. Example: box.minX 5, attackBox.maxX 1
        // and feet.x 0 give dx 4. The result is the distance to the nearest target's reach, or
        // infinity when there are no targets.
        var attackBox = spider.attackBoundsAt(Vec3.ZERO);
        Vec3 feet = feet(node);
        double bestSquared = Double.POSITIVE_INFINITY;
        for (LivingEntity candidate : targets) {
            var box = candidate.getHitbox();
            double dx = Math.max(0.0D, Math.max(box.minX - attackBox.maxX - feet.x,
                    feet.x - (box.maxX - attackBox.minX)));
            double dy = Math.max(0.0D, Math.max(box.minY - attackBox.maxY - feet.y,
                    feet.y - (box.maxY - attackBox.minY)));
            double dz = Math.max(0.0D, Math.max(box.minZ - attackBox.maxZ - feet.z,
                    feet.z - (box.maxZ - attackBox.minZ)));
            bestSquared = Math.min(bestSquared, dx * dx + dy * dy + dz * dz);
        }
        return Math.sqrt(bestSquared);
    }

    @Override
    public void close() {
        // The guard keeps done from running twice when advance and an outside caller both close.
        if (search != null) {
            evaluator.done();
            search = null;
        }
    }
}
