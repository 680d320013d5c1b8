/*
 * Spawns at most one colony spider per call. It first enforces the population and advances the
 * spawn timer, then checks that the timer is at zero, difficulty is not peaceful and the living
 * count is below the experience-based cap. A spot is tried above the nest, then above each of its
 * four horizontal neighbours. A separate retry timer must then run out before the spider is
 * finalized and added. A missing spot or a failed add delays the retry, while a success resets the
 * spawn timer.
 */
package com.pellezo.shroomhivemind.colony;

import com.pellezo.shroomhivemind.entity.ModEntities;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.EventHooks;

/// Spawns one spider at the nest when the colony's spawn timer has run out and it has free capacity.
public final class ColonySpawner {
	/// Runs the timer and returns the fresh spider when one spawns.
	@Nullable
	public static ShroomWeaver tick(
		final ServerLevel level,
		final ColonyData colony) {
		final ColonySavedData data = ColonySavedData.get(level.getServer());
		// Enforcement and the timer run before every gate, so they still advance on peaceful
		// difficulty or at the cap.
		data.enforcePopulation(level.getServer(), colony, level.random);
		data.advanceSpawnTimer(colony);
		if (colony.spawnTicks() > 0
			|| level.getDifficulty() == Difficulty.PEACEFUL
			|| colony.livingSpiders().size()
			>= ColonyProgression.spiderCap(colony.experience())) {
			return null;
		}
		// The spot is found before the retry timer is checked; if the timer is still running, this
		// spider is discarded and a new one is built on a later tick.
		final ShroomWeaver spider = findSpawnCandidate(level, colony);
		if (spider == null) {
			data.delaySpawnRetry(colony);
			return null;
		}
		data.advanceSpawnRetryTimer(colony);
		if (colony.spawnRetryTicks() > 0) {
			return null;
		}
		if (trySpawn(level, colony, data, spider)) {
			data.resetSpawnTimer(colony, level.random);
			return spider;
		}
		data.delaySpawnRetry(colony);
		return null;
	}

	@Nullable
	private static ShroomWeaver findSpawnCandidate(
		final ServerLevel level,
		final ColonyData colony) {
		// Any living, non-spectator mob other than a weaver inside the block above the nest blocks
		// spawning outright.
		if (!level.getEntitiesOfClass(Mob.class, new AABB(colony.nestPos()
			.above()), mob -> mob.isAlive() && !mob.isSpectator()
			&& !(mob instanceof ShroomWeaver)).isEmpty()) {
			return null;
		}
		final ShroomWeaver spider = ModEntities.SHROOM_WEAVER.get().create(level);
		if (spider == null) {
			return null;
		}
		// Option 0 is the block above the nest; options 1 to 4 map through from2DDataValue 0 to 3
		// (south, west, north, east) to the block above each neighbour.
		for (int option = 0; option < 5; ++option) {
			final BlockPos feet = option == 0
				? colony.nestPos().above()
				: colony.nestPos().relative(Direction.from2DDataValue(option - 1))
					.above();
			if (!level.isLoaded(feet) || !level.isLoaded(feet.below())
				|| level.isOutsideBuildHeight(feet)) {
				continue;
			}
			// The same entity is moved to each option in turn, centred on the block with a random
			// yaw.
			spider.moveTo(feet.getX() + 0.5D, feet.getY(),
				feet.getZ() + 0.5D, level.random.nextFloat() * 360F, 0F);
			if (level.getWorldBorder().isWithinBounds(spider.getBoundingBox())
				&& level.loadedAndEntityCanStandOnFace(feet.below(), spider,
				Direction.UP) && spawnSpaceFree(level, spider)) {
				return spider;
			}
		}
		return null;
	}

	private static boolean spawnSpaceFree(
		final ServerLevel level,
		final ShroomWeaver spider) {
		final AABB box = spider.getBoundingBox();
		if (!level.noBlockCollision(spider, box)) {
			return false;
		}
		// Other weavers are ignored, so a new spider may overlap existing ones; the tiny inflate
		// also catches entities that only touch the box.
		for (final Entity other : level.getEntities(spider,
			box.inflate(1.0E-7D))) {
			if (other instanceof ShroomWeaver || other.isRemoved()) {
				continue;
			}
			if (spider.canCollideWith(other) || other.blocksBuilding
				&& !other.isPassengerOfSameVehicle(spider)
				&& other.getBoundingBox().intersects(box)) {
				return false;
			}
		}
		return true;
	}

	private static boolean trySpawn(
		final ServerLevel level,
		final ColonyData colony,
		final ColonySavedData data,
		final ShroomWeaver spider) {
		// Variant and colony are set after spawn finalization, so they apply over whatever it set.
		EventHooks.finalizeMobSpawn(spider, level,
			level.getCurrentDifficultyAt(spider.blockPosition()),
			MobSpawnType.SPAWNER, null);
		spider.setVariant(colony.chooseVariant(level.random));
		spider.assignColony(colony.id());
		// The spider joins the colony's data only after the level has accepted it and it is still
		// alive.
		if (spider.isSpawnCancelled() || !level.addFreshEntity(spider)
			|| !spider.isAlive() || spider.isRemoved()) {
			return false;
		}
		data.addSpider(colony.id(), spider.getUUID());
		data.recordSpider(colony, spider.getUUID(), spider.snapshot());
		return true;
	}

	private ColonySpawner() {}
}
