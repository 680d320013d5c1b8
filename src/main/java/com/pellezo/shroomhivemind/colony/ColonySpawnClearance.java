/*
 * Assigns one spider to mine a block that sits directly above the nest and overlaps a spider's
 * body there, so spawning is not blocked. Every 60 ticks the block is checked and, when it
 * qualifies, its state is cached along with a list of eligible spiders ordered nearest first. Each
 * tick then works through that list from a cursor. The current spider is flagged as preparing and
 * first tries a hunt route to the detected prey, then a work path to the block. A reachable path
 * reserves the block and gives the spider a SPAWN_CLEAR nest task. Whenever navigation is busy or
 * still searching, the method returns with the cursor unchanged, so the same spider is retried on
 * the next tick.
 */
package com.pellezo.shroomhivemind.colony;

import com.pellezo.shroomhivemind.colony.migration.MigrationController;
import com.pellezo.shroomhivemind.colony.task.BlockWork;
import com.pellezo.shroomhivemind.colony.task.NestTask;
import com.pellezo.shroomhivemind.entity.ModEntities;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;
import com.pellezo.shroomhivemind.entity.ai.navigation.WeaverMovement;
import com.pellezo.shroomhivemind.entity.ai.navigation.WeaverNavigation;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;

/// Moves one eligible spider to a blocker directly above the nest when mob spawning is enabled.
public final class ColonySpawnClearance {
	/**
	 * Countdown to the next full check; it is decremented before the test, so the check runs on
	 * every 60th call.
	 */
	private int checkTicks = 60;
	/**
	 * Spider UUIDs ordered nearest first; cursor is the index of the next one to try, and once it
	 * reaches the size the list is rebuilt at the next check.
	 */
	private List<UUID> candidates = List.of();
	private int cursor;
	/**
	 * Block state above the nest when the candidate list was built, compared by reference; null
	 * means no clearance is in progress.
	 */
	@Nullable private BlockState obstacle;
	/**
	 * Spider currently flagged as preparing whose navigation search this object started.
	 */
	@Nullable private ShroomWeaver searching;
	/**
	 * Prey set for which hunt planning already failed, so huntChecked skips re-planning until the
	 * set changes.
	 */
	private Set<UUID> checkedPrey = Set.of();
	private boolean huntChecked;

	/// True when a minable block directly above the nest overlaps a spider's body there.
	public static boolean isObstacle(final ServerLevel level,
		final ColonyData colony) {
		// Only the single block above the nest is considered; unloaded or out-of-height positions
		// never count.
		final BlockPos target = colony.nestPos().above();
		if (!level.isLoaded(target) || level.isOutsideBuildHeight(target)) {
			return false;
		}
		if (MigrationController.obstacle(level, target, true)
			!= MigrationController.Obstacle.MINE) {
			return false;
		}
		// The block's collision shape is moved into world coordinates and intersected with a
		// weaver-sized box standing at the bottom centre of the target, so blocks with an empty
		// collision shape never qualify.
		final var type = ModEntities.SHROOM_WEAVER.get();
		return Shapes.joinIsNotEmpty(level.getBlockState(target)
			.getCollisionShape(level, target).move(target.getX(),
			target.getY(), target.getZ()), Shapes.create(WeaverMovement
			.body(Vec3.atBottomCenterOf(target), type.getWidth(),
			type.getHeight())), BooleanOp.AND);
	}

	/// Runs every nest tick without any detected prey.
	public void tick(final ServerLevel level, final ColonyData colony) {
		// An empty prey list means hunt planning is always tried with no targets.
		tick(level, colony, List.of(), ignored -> {});
	}

	/// Runs every nest tick and reports a spider as hunt-ready once a hunt route is found for it.
	void tick(
		final ServerLevel level,
		final ColonyData colony,
		final List<LivingEntity> detectedPrey,
		final Consumer<UUID> huntReady
	) {
		// Any of these conditions drops all state and unflags the searching spider.
		if (!colony.isActive() || !colony.dimension().equals(level.dimension())
			|| colony.migration().active()
			|| level.getDifficulty() == Difficulty.PEACEFUL) {
			clear();
			return;
		}
		final BlockPos target = colony.nestPos().above();
		// Between full checks only the cached obstacle is rechecked each tick.
		if (--checkTicks == 0) {
			checkTicks = 60;
			if (!isObstacle(level, colony)) {
				clear();
				return;
			}
			// The list is rebuilt when the block changed or every candidate was tried; clear()
			// resets the cursor to 0, so an exhausted list restarts from the nearest spider, and
			// ties in distance are ordered by UUID.
			if (obstacle != level.getBlockState(target)
				|| cursor >= candidates.size()) {
				clear();
				obstacle = level.getBlockState(target);
				candidates = colony.livingSpiders().stream()
					.map(level::getEntity)
					.filter(ShroomWeaver.class::isInstance)
					.map(ShroomWeaver.class::cast)
					.filter(ShroomWeaver::canAcceptNestTask)
					.sorted(Comparator
						.comparingDouble((ShroomWeaver spider) ->
							spider.distanceToSqr(
							Vec3.atCenterOf(target))).thenComparing(Entity::getUUID))
					.map(Entity::getUUID).toList();
			}
		}
		// Nothing to do until a full check has cached an obstacle.
		if (obstacle == null) {
			return;
		}
		// Re-validated every tick, so a block that is broken or replaced between checks ends the
		// job at once.
		if (level.getBlockState(target) != obstacle
			|| !isObstacle(level, colony)) {
			clear();
			return;
		}
		while (cursor < candidates.size()) {
			final UUID id = candidates.get(cursor);
			final ShroomWeaver spider =
				level.getEntity(id) instanceof final ShroomWeaver candidate
				? candidate : null;
			// The flag is removed first and set again below only if this candidate is still
			// usable.
			if (searching != null) {
				searching.setPreparingSpawnClearance(false);
			}
			// Candidates that are gone, left the colony, are busy, or may not reserve or attempt
			// this task are skipped, and any search of the previous spider is cancelled.
			if (spider == null || !colony.livingSpiders().contains(id)
				|| !spider.canAcceptNestTask()
				|| !colony.canReserve(id, target) || !colony
				.canAttemptTask(id, BlockWork.Kind.SPAWN_CLEAR, target)) {
				releaseSearch(true);
				++cursor;
				continue;
			}
			final WeaverNavigation navigation =
				(WeaverNavigation) spider.getNavigation();
			// When switching to a new spider, its current movement and work search are stopped so
			// its navigation is free for this job.
			if (searching != spider) {
				releaseSearch(true);
				searching = spider;
				navigation.stop();
				navigation.cancelWorkSearch();
			}
			spider.setPreparingSpawnClearance(true);
			// Returning keeps the cursor, so the same spider is retried next tick.
			if (!navigation.canBeginPath()) {
				return;
			}
			final List<LivingEntity> prey = detectedPrey.stream()
				.filter(entity -> spider.canAttack(entity) && colony
					.canReserveTarget(id, entity.getUUID())).toList();
			final Set<UUID> preyIds = prey.stream().map(Entity::getUUID)
				.collect(Collectors.toSet());
			// A changed prey set forces hunt planning again.
			if (!checkedPrey.equals(preyIds)) {
				huntChecked = false;
				checkedPrey = preyIds;
			}
			if (!huntChecked) {
				// A hunt route takes priority: the spider is reported through huntReady, its
				// search is kept rather than cancelled, and the next candidate is tried.
				final var hunt = navigation.createHuntRoute(colony, prey);
				if (hunt != null) {
					huntReady.accept(id);
					releaseSearch(false);
					++cursor;
					continue;
				}
				if (navigation.isPlanningHunt()) {
					return;
				}
				huntChecked = true;
			}
			// Passing this object identifies the search as belonging to the spawn clearance; the
			// predicate limits which feet positions count as working spots.
			final var path = navigation.createWorkPath(Set.of(target),
				BlockWork.navigationRange(colony, BlockWork.Kind.SPAWN_CLEAR),
				this, BlockWork.pathAccuracy(BlockWork.Kind.SPAWN_CLEAR),
				(feet, goal) -> BlockWork.canWorkFrom(level, colony, spider,
					BlockWork.Kind.SPAWN_CLEAR, feet, goal));
			// Once a path is reachable the job ends whether or not reservation and assignment
			// succeed; the reservation is released if the task is refused. The empty list makes
			// the next full check rebuild the candidates.
			if (path != null && path.canReach()) {
				final ColonySavedData data = ColonySavedData.get(level
					.getServer());
				if (data.reserveBlock(colony, id, target)) {
					if (!spider.assignNestTask(new NestTask(BlockWork.Kind
							.SPAWN_CLEAR, target, obstacle), path)) {
						data.releaseBlock(colony, id);
					} else {
						data.recordSpider(colony, id, spider.snapshot());
					}
				}
				releaseSearch(false);
				candidates = List.of();
				obstacle = null;
				return;
			}
			// Search still running, so the same spider is resumed next tick.
			if (navigation.isSearching()) {
				return;
			}
			releaseSearch(true);
			++cursor;
		}
	}

	void clear() {
		releaseSearch(true);
		candidates = List.of();
		cursor = 0;
		obstacle = null;
	}

	private void releaseSearch(final boolean cancel) {
		if (searching != null) {
			searching.setPreparingSpawnClearance(false);
			// The search is cancelled only for a spider with no nest task, no hunt target and no
			// local control, so a search it already relies on is left alone.
			if (cancel && searching.nestTask() == null
				&& searching.huntTargetId() == null
				&& !searching.isUnderLocalControl()) {
				((WeaverNavigation) searching.getNavigation())
					.cancelWorkSearch();
			}
			searching = null;
		}
		huntChecked = false;
		checkedPrey = Set.of();
	}
}
