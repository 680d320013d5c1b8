/*
 * Searches resumably for the nearest reachable log for one worker. It keeps a snapshot of
 * candidate logs within a squared distance limit, sorted nearest first with position as a
 * tie-break. Each advance call handles only the log at the cursor. It first tries a direct work
 * path to the log. If that fails once searching has finished, it builds tree access plans and, on
 * later calls, paths to their entry leaves. It returns null while waiting or after skipping a log,
 * and a task with its path once one is reachable.
 */
package com.pellezo.shroomhivemind.colony;

import com.pellezo.shroomhivemind.colony.task.BlockWork;
import com.pellezo.shroomhivemind.colony.task.NestTask;
import com.pellezo.shroomhivemind.colony.task.TreeAccessPlan;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;
import com.pellezo.shroomhivemind.entity.ai.navigation.WeaverNavigation;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/// Resumable nearest-log search for one worker.
final class ColonyTreeSearch {
	private final List<BlockPos> logs;
	private final BlockPos origin;
	/**
	 * These versions are only compared by matches once the search has finished.
	 */
	private final long worldVersion;
	private final long candidatesVersion;
	private final long eligibilityVersion;
	private final double maxDistance;
	private int cursor;
	/**
	 * Null while the direct path to the current log is still being tried; non-null during the
	 * tree-access phase.
	 */
	@Nullable private List<TreeAccessPlan> access;
	private Set<BlockPos> entrances = Set.of();

	ColonyTreeSearch(
		final ShroomWeaver spider,
		final Set<BlockPos> candidates,
		final long worldVersion,
		final long candidatesVersion,
		final long eligibilityVersion,
		final double maxDistance) {
		origin = spider.blockPosition();
		this.worldVersion = worldVersion;
		this.candidatesVersion = candidatesVersion;
		this.eligibilityVersion = eligibilityVersion;
		this.maxDistance = maxDistance;
		// maxDistance is compared with a squared distance and the test is strict, so with 64 a log
		// centre exactly 8 blocks away is excluded.
		logs = candidates.stream().filter(log -> spider.position()
			.distanceToSqr(Vec3.atCenterOf(log)) < maxDistance)
			.sorted(Comparator.comparingDouble(
					(BlockPos log) -> spider.position().distanceToSqr(
					Vec3.atCenterOf(log))).thenComparing(BlockPos::asLong))
			.toList();
	}

	boolean matches(
		final ShroomWeaver spider,
		final long world,
		final long candidateVersion,
		final long eligibility,
		final double distance) {
		// An unfinished search keeps running after version changes, but a finished one is reused
		// only if all three versions are unchanged.
		return maxDistance == distance
			&& origin.equals(spider.blockPosition()) && (!done()
			|| worldVersion == world
			&& candidatesVersion == candidateVersion
			&& eligibilityVersion == eligibility);
	}

	boolean done() {
		return cursor >= logs.size();
	}

	@Nullable
	Result advance(
		final ServerLevel level,
		final ColonyData colony,
		final ShroomWeaver spider,
		final WeaverNavigation navigation) {
		if (done() || !navigation.canBeginPath()) {
			return null;
		}
		final BlockPos log = logs.get(cursor);
		// An unusable log is skipped and null is returned, so each call examines at most one log.
		if (!BlockWork.inTaskArea(colony, BlockWork.Kind.LOG, log)
			|| !BlockWork.isAvailable(level, log, BlockWork.Kind.LOG, spider)
			|| !colony.canReserveTree(spider.getUUID(), log)
			|| !colony.canAttemptTask(spider.getUUID(), BlockWork.Kind.LOG,
			log)) {
			next(navigation);
			return null;
		}
		final float range = BlockWork.navigationRange(colony,
			BlockWork.Kind.LOG);
		if (access == null) {
			final var direct = navigation.createWorkPath(Set.of(log), range,
				new Purpose(this, log, false),
				(feet, goal) -> BlockWork.canWorkFrom(level, colony, spider,
				BlockWork.Kind.LOG, feet, goal));
			if (direct != null && direct.canReach()) {
				return new Result(new NestTask(BlockWork.Kind.LOG, log,
					level.getBlockState(log)), direct);
			}
			// The direct search is still running, so the same log is retried on the next call.
			if (navigation.isSearching()) {
				return null;
			}
			// Building the plans moves this log into the tree-access phase; with no entry leaves
			// the log is skipped.
			access = TreeAccessPlan.plans(level, colony, spider, log);
			entrances = access.stream().map(TreeAccessPlan::firstLeaf)
				.collect(Collectors.toUnmodifiableSet());
			navigation.cancelWorkSearch();
			if (entrances.isEmpty()) {
				next(navigation);
			}
			return null;
		}
		// A goal leaf is accepted only if some plan starting at that leaf can begin from the given
		// feet position.
		final var tree = navigation.createWorkPath(entrances, range,
			new Purpose(this, log, true),
			(feet, goal) -> access.stream().anyMatch(plan ->
				plan.firstLeaf().equals(goal)
				&& plan.canStart(level, colony, spider, feet)));
		if (tree != null && tree.canReach()) {
			// The path's last node gives the feet position, and the first plan in list order whose
			// leaf is the target and that can start there supplies the task.
			final Vec3 feet = tree.getEntityPosAtNode(spider,
				tree.getNodeCount() - 1);
			for (final TreeAccessPlan plan : access) {
				if (plan.firstLeaf().equals(tree.getTarget())
					&& plan.canStart(level, colony, spider, feet)) {
					return new Result(plan.task(level), tree);
				}
			}
		}
		// A finished search that found no usable plan moves on to the next log.
		if (!navigation.isSearching()) {
			next(navigation);
		}
		return null;
	}

	/**
	 * Advancing resets the phase so the next log starts with a direct path.
	 */
	private void next(final WeaverNavigation navigation) {
		++cursor;
		access = null;
		entrances = Set.of();
		navigation.cancelWorkSearch();
	}

	record Result(NestTask task, Path path) {}

	/**
	 * The record is compared by value, so direct and foliage searches for the same log count as
	 * different purposes.
	 */
	private record Purpose(ColonyTreeSearch query, BlockPos log,
		boolean foliage) {}
}
