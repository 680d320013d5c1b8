/*
 * A colony-bound spider mob that takes block-work, hunt, migration and return orders from its
 * hive, and falls back to fighting on its own when it has a target or no active colony. On the
 * server, tick runs its checks in a fixed order: before the vanilla tick it settles targets,
 * migration conflicts, cooldowns and task validity, and after it counts idle time, syncs
 * contribution and experience, and applies the culling rules. Colony state is shared through
 * ColonySavedData and ColonyData, and every task or target this spider claims there is released
 * when the task ends, the spider dies or the colony ends. Tasks hand their paths to
 * WeaverNavigation, and target memory lets a chase outlast leaving the colony area or a save and
 * reload. State is stored in a nested compound and clamped to its valid ranges when loaded.
 */
package com.pellezo.shroomhivemind.entity;

import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.ColonyKinship;
import com.pellezo.shroomhivemind.colony.ColonyProgression;
import com.pellezo.shroomhivemind.colony.ColonySavedData;
import com.pellezo.shroomhivemind.colony.SpiderReturn;
import com.pellezo.shroomhivemind.colony.SpiderSnapshot;
import com.pellezo.shroomhivemind.colony.task.BlockWork;
import com.pellezo.shroomhivemind.colony.task.HuntRoute;
import com.pellezo.shroomhivemind.colony.task.MushroomExclusion;
import com.pellezo.shroomhivemind.colony.task.NestTask;
import com.pellezo.shroomhivemind.colony.task.TreeWork;
import com.pellezo.shroomhivemind.entity.ai.WeaverSight;
import com.pellezo.shroomhivemind.entity.ai.WeaverTargets;
import com.pellezo.shroomhivemind.entity.ai.goal.WeaverAttackGoal;
import com.pellezo.shroomhivemind.entity.ai.goal.WeaverHuntGoal;
import com.pellezo.shroomhivemind.entity.ai.goal.WeaverMigrationGoal;
import com.pellezo.shroomhivemind.entity.ai.goal.WeaverMushroomEvacuationGoal;
import com.pellezo.shroomhivemind.entity.ai.goal.WeaverReturnGoal;
import com.pellezo.shroomhivemind.entity.ai.goal.WeaverStrollGoal;
import com.pellezo.shroomhivemind.entity.ai.goal.WeaverSwimGoal;
import com.pellezo.shroomhivemind.entity.ai.goal.WeaverTargetGoal;
import com.pellezo.shroomhivemind.entity.ai.goal.WeaverWorkGoal;
import com.pellezo.shroomhivemind.entity.ai.navigation.WeaverMoveControl;
import com.pellezo.shroomhivemind.entity.ai.navigation.WeaverMovement;
import com.pellezo.shroomhivemind.entity.ai.navigation.WeaverNavigation;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ShroomWeaver extends Spider {
	/**
	 * At 20 ticks per second this is 12000 ticks, or ten minutes without any task before
	 * trackTaskAssignmentTimeout may kill the spider.
	 */
	public static final int TASK_ASSIGNMENT_TIMEOUT_TICKS = 20 * 60 * 10;
	/**
	 * Set after an ordinary nest order or hunt order; canReceiveHiveOrder stays false until tick
	 * has counted it back to 0, so a spider gets at most one such order every two seconds.
	 */
	public static final int HIVE_ORDER_INTERVAL_TICKS = 40;
	/**
	 * Once idleTaskTicks reaches this value, trackIdleTaskSelection stops counting, so the
	 * preference lasts until an assignment or an inactive colony sets the counter back to 0.
	 */
	public static final int IDLE_NEAREST_TASK_TICKS = 300;
	/**
	 * Grace period for chasing a target that has left the colony area; updateLocalTargetMemory
	 * drops the target when it runs out and sight is lost.
	 */
	public static final int LOCAL_TARGET_MEMORY_TICKS = 400;
	/**
	 * Synced variant, stored as its ordinal; setVariant and readAdditionalSaveData also adjust max
	 * health.
	 */
	private static final EntityDataAccessor<Integer> VARIANT = SynchedEntityData.defineId(ShroomWeaver.class, EntityDataSerializers.INT);

	@Nullable
	private UUID colonyId;
	/**
	 * Set when colony() finds no colony for this spider by membership, so the fallback lookup is
	 * not repeated on every call; assignColony, colonyEnded, loading and a successful lookup clear
	 * it.
	 */
	private boolean missingColonyChecked;
	/**
	 * Local copy of this spider's colony contribution; the registry keeps its own value, and reads
	 * take the larger of the two.
	 */
	private long contribution;
	private long lastKnownColonyExperience;
	/**
	 * Counted down once per server tick and redrawn by nextWebCooldown, with a range that depends
	 * on migrationWebCooldown.
	 */
	private int webCooldown;
	private int hiveOrderCooldown;
	private int idleTaskTicks;
	/**
	 * Records whether the current webCooldown was drawn from the migration range, so
	 * reconcileWebCooldown redraws only when migration starts or stops.
	 */
	private boolean migrationWebCooldown;
	/**
	 * Climbs by one each server tick while the colony is active, capped at the timeout; each task
	 * assignment and each new migration attempt resets it.
	 */
	private int ticksWithoutTaskAssignment;
	/**
	 * Saturates at 3; the third timeout in a row without a success kills the spider.
	 */
	private int consecutiveTaskTimeouts;
	/**
	 * Attempt number and colony of the migration for which the assignment counter was last reset;
	 * a new attempt resets the counter once.
	 */
	private long lastMigrationAssignment;
	@Nullable
	private UUID lastMigrationAssignmentColony;
	/**
	 * UUID of a local target kept while no live target is set, for example after loading; tick
	 * tries to turn it back into a live target.
	 */
	@Nullable
	private UUID rememberedLocalTarget;
	/**
	 * Counts down from LOCAL_TARGET_MEMORY_TICKS after the target leaves the colony area; 0 means
	 * no grace time is left.
	 */
	private int localTargetMemoryTicks;
	/**
	 * True while the current target was last seen inside the colony area; the next tick that finds
	 * it outside starts the grace countdown.
	 */
	private boolean localTargetWasInside;
	@Nullable
	private NestTask nestTask;
	@Nullable
	private UUID huntTargetId;
	private int attackCooldown;
	private boolean returning;
	private boolean wandering;
	/**
	 * Game time of the last setPreparingRoomDefense(true); Long.MIN_VALUE means not preparing. The
	 * flag reads true for that tick and the next, so the caller must refresh it each tick: set at
	 * time 100, it reads true at 100 and 101 and false at 102.
	 */
	private long roomDefensePlanningTick = Long.MIN_VALUE;
	private long spawnClearancePlanningTick = Long.MIN_VALUE;

	/**
	 * Swaps in the weaver move control and draws the first web cooldown from the normal 900 to
	 * 1800 tick range.
	 */
	public ShroomWeaver(EntityType<? extends ShroomWeaver> type, Level level) {
		super(type, level);
		this.moveControl = new WeaverMoveControl(this);
		this.webCooldown = nextWebCooldown(false);
	}

	@Override
	protected PathNavigation createNavigation(Level level) {
		return new WeaverNavigation(this, level);
	}

	/**
	 * Lower priority numbers win, so mushroom evacuation at 0 can preempt every other goal. The
	 * work, migration, hunt and return goals share priority 5, so their own conditions decide
	 * which one runs.
	 */
	@Override
	protected void registerGoals() {
		this.goalSelector.addGoal(0, new WeaverMushroomEvacuationGoal(this));
		this.goalSelector.addGoal(1, new WeaverSwimGoal(this));
		// Leaping is blocked in fluids and webs, while clinging to a wall, and when the spider can
		// already bite its target from where it stands, so it never jumps away from a reachable
		// target.
		this.goalSelector.addGoal(3, new LeapAtTargetGoal(this, 0.4F) {
			@Override
			public boolean canUse() {
				return !ShroomWeaver.this.isInWaterOrBubble() && !ShroomWeaver.this.isInLava() && !ShroomWeaver.this.isInWeb()
						&& !WeaverMovement.touchesWall(ShroomWeaver.this)
						&& (ShroomWeaver.this.getTarget() == null
								|| !ShroomWeaver.this.canAttackFrom(ShroomWeaver.this.position(), ShroomWeaver.this.getTarget()))
						&& super.canUse();
			}

			@Override
			public boolean canContinueToUse() {
				return !ShroomWeaver.this.isInWaterOrBubble() && !ShroomWeaver.this.isInLava() && !ShroomWeaver.this.isInWeb()
						&& !WeaverMovement.touchesWall(ShroomWeaver.this)
						&& (ShroomWeaver.this.getTarget() == null
								|| !ShroomWeaver.this.canAttackFrom(ShroomWeaver.this.position(), ShroomWeaver.this.getTarget()))
						&& super.canContinueToUse();
			}
		});
		this.goalSelector.addGoal(4, new WeaverAttackGoal(this));
		this.goalSelector.addGoal(5, new WeaverWorkGoal(this));
		this.goalSelector.addGoal(5, new WeaverMigrationGoal(this));
		this.goalSelector.addGoal(5, new WeaverHuntGoal(this));
		this.goalSelector.addGoal(5, new WeaverReturnGoal(this));
		this.goalSelector.addGoal(6, new WeaverStrollGoal(this));
		this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
		this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
		this.targetSelector.addGoal(1, new WeaverTargetGoal(this));
	}

	public boolean isInWeb() {
		return WeaverMovement.isWeb(level(), getBoundingBox());
	}

	/**
	 * Clinging to a web or wall normally turns gravity off. The checks before that give full
	 * gravity back when the spider is dead or in fluid, when it is continuing a tree task without
	 * a work cell while standing in the target's column more than one block above it so it can
	 * drop down the trunk, when navigation follows a ground drop, and when the move control
	 * releases its idle grip.
	 */
	@Override
	protected double getDefaultGravity() {
		if (!isAlive() || isInWaterOrBubble() || isInLava()) {
			return super.getDefaultGravity();
		}
		if (nestTask != null && nestTask.treeContinuation() && nestTask.workCell() == null
				&& blockPosition().getX() == nestTask.target().getX()
				&& blockPosition().getZ() == nestTask.target().getZ()
				&& getY() > nestTask.target().getY() + 1.0) {
			return super.getDefaultGravity();
		}
		if (getNavigation() instanceof WeaverNavigation navigation && navigation.followsGroundDrop()) {
			return super.getDefaultGravity();
		}
		if (moveControl instanceof WeaverMoveControl control && control.shouldReleaseIdleGrip()) {
			return super.getDefaultGravity();
		}
		// Clinging to webs and walls cancels gravity
		return isInWeb() || WeaverMovement.touchesWall(this) ? 0.0 : super.getDefaultGravity();
	}

	/**
	 * Vanilla spider climbing is turned off in fluids and webs and while WeaverMoveControl handles
	 * climbing itself, so both climbing paths never act on the same tick.
	 */
	@Override
	public boolean onClimbable() {
		return isAlive() && !isInWaterOrBubble() && !isInLava() && !isInWeb()
				&& (!(moveControl instanceof WeaverMoveControl control) || !control.controlsClimbing())
				&& super.onClimbable();
	}

	/**
	 * Requires the same level, eyes at most 128 blocks apart (compared squared to avoid a square
	 * root), and a clear WeaverSight ray between the eye positions.
	 */
	public boolean hasLineOfSight(Entity entity) {
		return entity.level() == level()
				&& getEyePosition().distanceToSqr(entity.getEyePosition()) <= 128.0 * 128.0
				&& WeaverSight.clear(level(), getEyePosition(), entity.getEyePosition(), this);
	}

	/**
	 * Shifts the current attack box by the offset from the current position to the given feet, so
	 * a bite can be tested from a spot the spider has not reached yet.
	 */
	public AABB attackBoundsAt(Vec3 feet) {
		return getAttackBoundingBox().move(feet.subtract(position()));
	}

	/**
	 * Tests a possible standing spot: the body there must not overlap a growing mushroom, the
	 * target must pass canAttack, the shifted attack box must touch its hitbox, and sight from eye
	 * height at that spot must reach the target's eyes.
	 */
	public boolean canAttackFrom(Vec3 feet, LivingEntity target) {
		return !MushroomExclusion.isBlocked(level(), WeaverMovement.body(feet, getBbWidth(), getBbHeight())) && canAttack(target)
				&& attackBoundsAt(feet).intersects(target.getHitbox())
				&& WeaverSight.clear(level(), feet.add(0.0, getEyeHeight(), 0.0), target.getEyePosition(), this);
	}

	@Nullable
	public UUID rememberedLocalTarget() { return rememberedLocalTarget; }

	/**
	 * True only when there is no live target but a remembered UUID, with an active colony in this
	 * dimension and no migration, which is the state tick's restore logic handles.
	 */
	public boolean isAwaitingLocalTarget() {
		ColonyData colony = colony();
		return getTarget() == null && rememberedLocalTarget != null && colony != null && colony.isActive()
				&& colony.dimension().equals(level().dimension()) && !isMigrating();
	}

	public void forgetLocalTarget() {
		rememberedLocalTarget = null;
		localTargetMemoryTicks = 0;
		localTargetWasInside = false;
	}

	public int localTargetMemoryTicks() { return localTargetMemoryTicks; }

	/**
	 * During migration only a live target counts as local control. Otherwise a missing or inactive
	 * colony, a live target or a remembered target all count, and this blocks new nest orders and
	 * cancels nest and hunt tasks in tick.
	 */
	public boolean isUnderLocalControl() {
		ColonyData colony = colony();
		if (isMigrating()) return getTarget() != null;
		return colony == null || !colony.isActive() || getTarget() != null || rememberedLocalTarget != null;
	}

	/**
	 * A target the colony itself tracks: alive, on this level, attackable, and standing inside the
	 * active colony's area.
	 */
	public boolean isTrackedColonyTarget(@Nullable LivingEntity target) {
		ColonyData colony = colony();
		return target != null && target.isAlive() && !target.isRemoved() && target.level() == level()
				&& canAttack(target) && colony != null && colony.isActive()
				&& colony.contains(target.level().dimension(), target.position());
	}

	/**
	 * Beyond colony-tracked targets, this accepts the current or remembered target while the
	 * colony is active here and grace time is left or the target was last seen inside.
	 */
	public boolean isKnownLocalTarget(@Nullable LivingEntity target) {
		if (isTrackedColonyTarget(target)) return true;
		ColonyData colony = colony();
		return target != null && target.isAlive() && !target.isRemoved() && target.level() == level() && canAttack(target)
				&& colony != null && colony.isActive() && colony.dimension().equals(level().dimension())
				&& (localTargetMemoryTicks > 0 || localTargetWasInside)
				&& (getTarget() == target || target.getUUID().equals(rememberedLocalTarget));
	}

	/**
	 * Runs each server tick. A target inside the area sets the inside flag and clears the timer;
	 * the first tick it is seen outside starts the 400-tick countdown, and later outside ticks
	 * count it down. At 0 the target is dropped only if the spider also lost sight of it, so a
	 * visible target can be chased past the grace time.
	 */
	private void updateLocalTargetMemory() {
		LivingEntity target = getTarget();
		if (target == null) return;
		ColonyData colony = colony();
		if (colony == null || !colony.isActive() || !colony.dimension().equals(level().dimension())) {
			localTargetMemoryTicks = 0;
			localTargetWasInside = false;
			return;
		}
		if (isTrackedColonyTarget(target)) {
			localTargetWasInside = true;
			localTargetMemoryTicks = 0;
			return;
		}
		if (localTargetWasInside) {
			localTargetWasInside = false;
			localTargetMemoryTicks = LOCAL_TARGET_MEMORY_TICKS;
		} else if (localTargetMemoryTicks > 0) localTargetMemoryTicks--;
		if (localTargetMemoryTicks <= 0 && !hasLineOfSight(target)) {
			WeaverNavigation navigation = (WeaverNavigation)getNavigation();
			navigation.stop();
			navigation.cancelTargetSearch();
			setTarget(null);
		}
	}

	/**
	 * Only an actual change of target has effects. Restoring the remembered UUID keeps the loaded
	 * memory counters. A new entity sets them fresh: 0 with the inside flag if tracked, 400 if
	 * outside an active colony in this dimension, 0 without one. Any new target drops the nest and
	 * hunt tasks, and clearing a target resets the memory.
	 */
	@Override
	public void setTarget(@Nullable LivingEntity target) {
		LivingEntity previous = getTarget();
		super.setTarget(target);
		if (getTarget() == previous) return;
		if (getTarget() != null) {
			boolean restored = getTarget().getUUID().equals(rememberedLocalTarget);
			rememberedLocalTarget = null;
			if (!restored && (previous == null || !previous.getUUID().equals(getTarget().getUUID()))) {
				localTargetWasInside = isTrackedColonyTarget(getTarget());
				ColonyData current = colony();
				localTargetMemoryTicks = localTargetWasInside || current == null || !current.isActive()
						|| !current.dimension().equals(level().dimension()) ? 0 : LOCAL_TARGET_MEMORY_TICKS;
			}
			finishNestTask();
			finishHuntTask();
			((WeaverNavigation)getNavigation()).cancelWorkSearch();
			ColonyData colony = colony();
			// When the migration reports a pursuit for this spider, the registry is told that the
			// migration changed.
			if (colony != null && level() instanceof ServerLevel serverLevel
					&& colony.migration().pursuitStarted(getUUID())) {
				ColonySavedData.get(serverLevel.getServer()).migrationChanged(colony);
			}
		} else if (previous != null) {
			localTargetMemoryTicks = 0;
			localTargetWasInside = false;
			((WeaverNavigation)getNavigation()).cancelWorkSearch();
		}
	}

	/**
	 * Spider attributes with health 12 and attack damage 6; setVariant later replaces the max
	 * health with the variant's value.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return Spider.createAttributes()
				.add(Attributes.MAX_HEALTH, 12.0)
				.add(Attributes.ATTACK_DAMAGE, 6.0);
	}

	/**
	 * Base attack damage scaled by a per-difficulty factor from WeaverBiteDamage.
	 */
	public double biteDamage() {
		return getAttributeValue(Attributes.ATTACK_DAMAGE) * WeaverBiteDamage.multiplier(level().getDifficulty());
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(VARIANT, WeaverVariant.BROWN.ordinal());
	}

	public WeaverVariant variant() {
		return WeaverVariant.byOrdinal(this.entityData.get(VARIANT));
	}

	/**
	 * A spider at full health stays full at the new maximum; a hurt spider keeps its health unless
	 * the new maximum is lower, so 8 health under a new maximum of 6 becomes 6.
	 */
	public void setVariant(WeaverVariant variant) {
		boolean fullHealth = getHealth() == getMaxHealth();
		this.entityData.set(VARIANT, variant.ordinal());
		getAttribute(Attributes.MAX_HEALTH).setBaseValue(variant.maxHealth());
		setHealth(fullHealth ? getMaxHealth() : Math.min(getHealth(), getMaxHealth()));
	}

	@Override
	protected SoundEvent getAmbientSound() {
		return variant() == WeaverVariant.SCULK ? SoundEvents.SCULK_CATALYST_BLOOM : super.getAmbientSound();
	}

	@Nullable
	public UUID colonyId() { return colonyId; }

	/**
	 * Colony membership is one-way: assigning the same id again is allowed, and a different id
	 * throws. The web cooldown is then brought in line with the colony's migration state.
	 */
	public void assignColony(UUID id) {
		if (colonyId != null && !colonyId.equals(id)) {
			throw new IllegalStateException("A Shroom Weaver cannot change its colony");
		}
		colonyId = id;
		missingColonyChecked = false;
		reconcileWebCooldown();
	}

	/**
	 * Takes the larger of the local and registry values, so a stale copy on either side never
	 * lowers the reported contribution.
	 */
	public long contribution() {
		ColonyData colony = colony();
		return colony != null ? Math.max(contribution, colony.contribution(getUUID())) : contribution;
	}

	public int webCooldown() { return webCooldown; }
	public int hiveOrderCooldown() { return hiveOrderCooldown; }
	public boolean canReceiveHiveOrder() { return hiveOrderCooldown == 0; }
	public boolean prefersNearestTaskAfterIdle() { return idleTaskTicks >= IDLE_NEAREST_TASK_TICKS; }

	/**
	 * Counts only ticks whose activity is IDLE, and any other activity resets the count: 299 idle
	 * ticks followed by one planning tick start again from 0. Once the threshold is reached the
	 * count freezes.
	 */
	private void trackIdleTaskSelection(@Nullable ColonyData colony) {
		if (colony == null || !colony.isActive() || !colony.dimension().equals(level().dimension())) {
			idleTaskTicks = 0;
			return;
		}
		if (prefersNearestTaskAfterIdle()) return;
		idleTaskTicks = activity(true, visibleLocalMemory()) == SpiderSnapshot.Activity.IDLE
				? idleTaskTicks + 1 : 0;
	}

	/**
	 * nextInt(201) yields 0 to 200, so migrating spiders wait 100 to 300 ticks between webs, and
	 * others wait 900 to 1800.
	 */
	private int nextWebCooldown(boolean migrating) {
		return migrating ? 100 + random.nextInt(201) : 900 + random.nextInt(901);
	}

	/**
	 * Redraws the cooldown only when the migration state flips, so an ongoing countdown is not
	 * reset each tick. When a migration attempt is new by number or colony, the assignment counter
	 * resets once, giving the spider a full timeout window for that attempt.
	 */
	private void reconcileWebCooldown() {
		ColonyData colony = colony();
		boolean migrating = colony != null && colony.isActive() && colony.migration().active();
		if (migrationWebCooldown != migrating) {
			migrationWebCooldown = migrating;
			webCooldown = nextWebCooldown(migrating);
		}
		if (migrating && (!colony.id().equals(lastMigrationAssignmentColony)
				|| lastMigrationAssignment != colony.migration().attemptNumber())) {
			ticksWithoutTaskAssignment = 0;
			lastMigrationAssignment = colony.migration().attemptNumber();
			lastMigrationAssignmentColony = colony.id();
		}
	}

	/**
	 * The counter stops at the timeout, and killing also needs a crowded colony: with a cap of 20,
	 * 15 living spiders give 60, which is not above 60, while 16 give 64 and the spider is killed.
	 */
	private void trackTaskAssignmentTimeout(ColonyData colony) {
		if (!colony.isActive()) return;
		if (ticksWithoutTaskAssignment < TASK_ASSIGNMENT_TIMEOUT_TICKS) {
			ticksWithoutTaskAssignment++;
		}
		// Idle spiders are culled only while the colony is above three quarters of its cap
		if (ticksWithoutTaskAssignment >= TASK_ASSIGNMENT_TIMEOUT_TICKS
				&& colony.livingSpiders().size() * 4 > ColonyProgression.spiderCap(colony.experience()) * 3) {
			kill();
		}
	}

	/**
	 * Counts timeouts up to 3 and kills the spider on the third in a row; taskSucceeded resets the
	 * count.
	 */
	public void taskTimedOut() {
		if (consecutiveTaskTimeouts < 3) consecutiveTaskTimeouts++;
		if (consecutiveTaskTimeouts >= 3) kill();
	}

	public void taskSucceeded() { consecutiveTaskTimeouts = 0; }
	@Nullable
	public NestTask nestTask() { return nestTask; }
	@Nullable
	public UUID huntTargetId() { return huntTargetId; }

	/**
	 * A hive nest order needs an active colony in this dimension, no order cooldown, no migration,
	 * planning or mushroom exit, no task, hunt, return or local control, no target search in
	 * progress, and the spider standing inside the colony area.
	 */
	public boolean canAcceptNestTask() {
		ColonyData colony = colony();
		return colony != null && colony.isActive() && colony.dimension().equals(level().dimension())
				&& canReceiveHiveOrder() && !mustVacateGrowingMushroom()
				&& !isMigrating() && !isPreparingRoomDefense() && !isPreparingSpawnClearance()
				&& isAlive() && !isRemoved() && !isNoAi()
				&& !returning && nestTask == null && huntTargetId== null
				&& !isUnderLocalControl()
				&& !((WeaverNavigation)getNavigation()).isSearchingForTarget()
				&& colony.contains(level().dimension(), position());
	}

	/**
	 * Wandering is only allowed when no task, hunt, target, return, migration or planning phase
	 * claims the spider.
	 */
	public boolean canWander() {
		return !mustVacateGrowingMushroom() && isAlive() && !isRemoved() && !isNoAi() && !isMigrating()
				&& !isPreparingRoomDefense() && !isPreparingSpawnClearance()
				&& !returning && !shouldReturnToColony()
				&& nestTask == null && huntTargetId == null && getTarget() == null;
	}
	public boolean isPreparingRoomDefense() { return roomDefensePlanningTick >= level().getGameTime() - 1L; }
	public void setPreparingRoomDefense(boolean preparing) {
		roomDefensePlanningTick = preparing ? level().getGameTime() : Long.MIN_VALUE;
	}
	public boolean isPreparingSpawnClearance() { return spawnClearancePlanningTick >= level().getGameTime() - 1L; }
	public void setPreparingSpawnClearance(boolean preparing) {
		spawnClearancePlanningTick = preparing ? level().getGameTime() : Long.MIN_VALUE;
	}
	public void setWandering(boolean wandering) { this.wandering = wandering; }
	public boolean isMigrating() {
		ColonyData colony = colony();
		return colony != null && colony.isActive() && colony.migration().active();
	}
	/**
	 * Unlike nest orders, migration tasks ignore the order cooldown and the colony area, but still
	 * need no target, no nest task and no return in progress.
	 */
	public boolean canAcceptMigrationTask() {
		return !mustVacateGrowingMushroom() && isMigrating() && isAlive() && !isRemoved() && !isNoAi()
				&& !returning && nestTask == null && getTarget() == null;
	}

	/**
	 * During an active migration, a spider already standing at its work cell does not attack.
	 * Because canAttack checks this, a spider that must leave a mushroom cannot attack either.
	 */
	public boolean allowsLocalAttack() {
		if (mustVacateGrowingMushroom()) return false;
		ColonyData colony = colony();
		return colony == null || !colony.isActive() || !colony.migration().active()
				|| nestTask == null || nestTask.workCell() == null;
	}

	/**
	 * Drops the target, memory, every task and all pending navigation searches, so the migration
	 * goal starts from a still spider.
	 */
	public void enterMigration() {
		reconcileWebCooldown();
		setTarget(null);
		forgetLocalTarget();
		finishNestTask();
		finishHuntTask();
		finishReturnTask();
		WeaverNavigation navigation = (WeaverNavigation)getNavigation();
		navigation.cancelTargetSearch();
		navigation.cancelTargetProbe();
		navigation.cancelWorkSearch();
		navigation.stop();
	}

	/**
	 * Only migration nest tasks are dropped; an ordinary nest task the spider holds is kept.
	 */
	public void leaveMigration() {
		reconcileWebCooldown();
		if (nestTask != null && nestTask.kind().isMigration()) finishNestTask();
		((WeaverNavigation)getNavigation()).cancelWorkSearch();
		getNavigation().stop();
	}

	/**
	 * Reports the live colony value when the colony can be reached, otherwise the copy cached on
	 * each tick, on save and when the colony ended.
	 */
	public long lastKnownColonyExperience() {
		ColonyData colony = colony();
		return colony == null ? lastKnownColonyExperience : colony.experience();
	}

	/**
	 * Builds the state the registry records for this spider. Without an active hive its task and
	 * hunt are hidden. The target field prefers the live target, then the hunt target, then the
	 * visible memory. Control is MIGRATION when migrating without a target, HIVE when the hive
	 * leads and the spider is not wandering, and LOCAL otherwise.
	 */
	public SpiderSnapshot snapshot() {
		ColonyData currentColony = colony();
		boolean activeHive = currentColony != null && currentColony.isActive();
		boolean local = !activeHive || isUnderLocalControl();
		NestTask visibleTask = activeHive ? nestTask : null;
		UUID visibleHunt = activeHive ? huntTargetId : null;
		UUID visibleMemory = visibleLocalMemory();
		SpiderSnapshot.Activity activity = activity(activeHive, visibleMemory);
		UUID target = getTarget() != null ? getTarget().getUUID()
				: visibleHunt != null ? visibleHunt : visibleMemory;
		return new SpiderSnapshot(level().dimension(), position(), variant(), target,
				visibleTask == null ? null : visibleTask.kind(),
				visibleTask == null ? null : visibleTask.target(),
				activity,
				isMigrating() && getTarget() == null ? SpiderSnapshot.Control.MIGRATION
						: !local && !wandering ? SpiderSnapshot.Control.HIVE : SpiderSnapshot.Control.LOCAL,
				visibleTask == null ? 0L : visibleTask.progress(),
				visibleTask == null ? 0L : visibleTask.duration(),
				webCooldown, visibleTask != null && visibleTask.treeContinuation());
	}

	/**
	 * A remembered target that kinship now counts as a friend is hidden from snapshots and
	 * activity.
	 */
	@Nullable
	private UUID visibleLocalMemory() {
		return rememberedLocalTarget != null
				&& ColonyKinship.befriends(this, rememberedLocalTarget) ? null : rememberedLocalTarget;
	}

	/**
	 * Checked in priority order: attacking, then a nest task (moving until a work cell is set,
	 * then working), hunting, returning, migrating, wandering, planning for any pending target or
	 * work search, waiting on a remembered target, and only then IDLE, the one state
	 * trackIdleTaskSelection counts.
	 */
	private SpiderSnapshot.Activity activity(boolean activeHive, @Nullable UUID visibleMemory) {
		WeaverNavigation navigation = (WeaverNavigation)getNavigation();
		NestTask visibleTask = activeHive ? nestTask : null;
		UUID visibleHunt = activeHive ? huntTargetId : null;
		return getTarget() != null ? SpiderSnapshot.Activity.ATTACKING
				: visibleTask != null
						? visibleTask.workCell() == null ? SpiderSnapshot.Activity.MOVING : SpiderSnapshot.Activity.WORKING
						: visibleHunt != null ? SpiderSnapshot.Activity.HUNTING
						: activeHive && returning ? SpiderSnapshot.Activity.RETURNING
						: isMigrating() ? SpiderSnapshot.Activity.MIGRATING
						: wandering ? SpiderSnapshot.Activity.WANDERING
						: navigation.isProbingTarget() || navigation.isSearchingForTarget()
								|| (activeHive && (navigation.isSearching() || isPreparingRoomDefense()))
								? SpiderSnapshot.Activity.PLANNING
								: visibleMemory != null ? SpiderSnapshot.Activity.LOCAL_WAIT : SpiderSnapshot.Activity.IDLE;
	}

	/**
	 * Return only when outside the area with nothing else claiming the spider, including a
	 * remembered target, which keeps it out while a chase may resume.
	 */
	public boolean shouldReturnToColony() {
		return !mustVacateGrowingMushroom() && isOutsideReturnArea() && nestTask == null && huntTargetId == null
				&& getTarget() == null && rememberedLocalTarget == null;
	}

	/**
	 * Peaceful difficulty and exemptions granted by the migration both turn off the return rule.
	 */
	private boolean isOutsideReturnArea() {
		ColonyData colony = colony();
		return colony != null && colony.isActive()
				&& !colony.migration().exemptsReturn(getUUID())
				&& level().getDifficulty() != Difficulty.PEACEFUL
				&& !colony.contains(level().dimension(), position());
	}

	/**
	 * Cancels every pending search and stops motion, so the return goal plans the way back from a
	 * clean state.
	 */
	public void beginReturnTask() {
		returning = true;
		WeaverNavigation navigation = (WeaverNavigation)getNavigation();
		navigation.cancelTargetSearch();
		navigation.cancelTargetProbe();
		navigation.cancelWorkSearch();
		navigation.stop();
	}

	/**
	 * Navigation is stopped only when there is no target, so ending a return does not interrupt a
	 * chase.
	 */
	public void finishReturnTask() {
		if (!returning) return;
		returning = false;
		((WeaverNavigation)getNavigation()).cancelWorkSearch();
		if (getTarget() == null) getNavigation().stop();
	}

	/**
	 * A spider marked for migration death or population removal is killed first. For an active
	 * colony off peaceful, a spider missing from the living list has its contribution passed
	 * through reconcileSpider. Its position is then registered with the overworld game time, and
	 * it is killed if its return record no longer keeps it loaded at that time.
	 */
	private void trackReturn() {
		if (level() instanceof ServerLevel serverLevel
				&& (isAlive() && ColonySavedData.get(serverLevel.getServer()).isPendingMigrationDeath(getUUID()))) {
			kill();
			return;
		}
		ColonyData colony = colony();
		if (colony != null && (colony.isPendingPopulationRemoval(getUUID())
				|| colony.isPendingMigrationDeath(getUUID())) && isAlive()) {
			kill();
			return;
		}
		if (colony == null || !colony.isActive() || !(level() instanceof ServerLevel serverLevel)
				|| serverLevel.getDifficulty() == Difficulty.PEACEFUL || !isAlive() || isRemoved()) return;
		ColonySavedData registry = ColonySavedData.get(serverLevel.getServer());
		if (!colony.livingSpiders().contains(getUUID())) {
			contribution = registry.reconcileSpider(colony.id(), getUUID(), contribution);
		}
		registry.trackReturn(colony, getUUID(), serverLevel.dimension(), position(),
				serverLevel.getServer().overworld().getGameTime());
		SpiderReturn outside = colony.returningSpiders().get(getUUID());
		if (outside != null && !outside.keepsLoaded(serverLevel.getServer().overworld().getGameTime())) {
			kill();
		}
	}

	/**
	 * The return checks run first, so a spider killed by them never reaches the vanilla despawn
	 * logic.
	 */
	@Override
	public void checkDespawn() {
		trackReturn();
		if (isAlive()) super.checkDespawn();
	}

	/**
	 * Non-migration orders fail while the order cooldown runs, and leaf tasks also fail without
	 * valid tree access and a tree reservation. Calling this without a server colony throws. On
	 * success the nest task is set, the idle and assignment counters reset, and the path goes to
	 * navigation with a test of whether the spider can work the target from each spot.
	 */
	public boolean assignNestTask(NestTask task, Path path) {
		if (!task.kind().isMigration() && !canReceiveHiveOrder()) return false;
		ColonyData colony = colony();
		if (!(level() instanceof ServerLevel serverLevel) || colony == null) {
			throw new IllegalStateException("Nest tasks require a server colony");
		}
		if (task.kind() == BlockWork.Kind.LEAVES && (task.treeAccess() == null
				|| !task.treeAccess().valid(serverLevel, colony, this)
				|| !ColonySavedData.get(serverLevel.getServer()).reserveTree(colony, getUUID(), task.treeAccess().log()))) {
			return false;
		}
		nestTask = task;
		idleTaskTicks = 0;
		ticksWithoutTaskAssignment = 0;
		MushroomExclusion.started(this);
		((WeaverNavigation)getNavigation()).followWorkPath(path, task.target(),
				colony.id(), BlockWork.navigationRange(colony, task.kind()),
				(feet, target) -> BlockWork.canWorkFrom(serverLevel, colony, this, task.kind(), feet, target), 1.0);
		if (!task.kind().isMigration()) hiveOrderCooldown = HIVE_ORDER_INTERVAL_TICKS;
		return true;
	}

	/**
	 * After a tree task ends, the spider chains straight into the next one without a new hive
	 * order. Leaves ask the tree access for their next task; anything else moves to the log
	 * directly below. The next block must lie in the task area, still match and be allowed, and
	 * needs tree and block reservations. No path is handed to navigation here; the spider starts
	 * the next block from where it stands.
	 */
	public void continueTreeTask(NestTask completed) {
		ColonyData colony = colony();
		if (!completed.kind().isTree() || nestTask != null || getTarget() != null || huntTargetId != null
				|| isUnderLocalControl() || isMigrating()
				|| !isAlive() || isRemoved()
				|| colony == null || !colony.isActive()
				|| !(level() instanceof ServerLevel serverLevel)
				|| serverLevel.getDifficulty() == Difficulty.PEACEFUL) return;
		NestTask nextTask;
		if (completed.kind() == BlockWork.Kind.LEAVES) {
			if (completed.treeAccess() == null) return;
			nextTask = completed.treeAccess().nextTask(serverLevel);
			if (nextTask.treeAccess() != null && !nextTask.treeAccess().valid(serverLevel, colony, this)) return;
		} else {
			BlockPos below = completed.target().below();
			if (!TreeWork.isLog(serverLevel, below)) return;
			nextTask = new NestTask(BlockWork.Kind.LOG, below, serverLevel.getBlockState(below));
		}
		BlockPos next = nextTask.target();
		BlockWork.Kind kind = nextTask.kind();
		if (!BlockWork.inTaskArea(colony, kind, next)
				|| !BlockWork.matches(serverLevel, nextTask, this)
				|| !colony.canAttemptTask(getUUID(), kind, next)) return;
		ColonySavedData registry = ColonySavedData.get(serverLevel.getServer());
		if (nextTask.treeAccess() != null && !registry.reserveTree(colony, getUUID(), nextTask.treeAccess().log())) return;
		// If the block reservation fails, whatever block this spider still holds is released and
		// no task is set.
		if (!registry.reserveBlock(colony, getUUID(), next)) {
			registry.releaseBlock(colony, getUUID());
			return;
		}
		nestTask = nextTask;
		idleTaskTicks = 0;
		nestTask.continueTree();
		ticksWithoutTaskAssignment = 0;
		registry.recordSpider(colony, getUUID(), snapshot());
	}

	/**
	 * The crack overlay is cleared before the task is nulled, because clearWorkAnimation reads the
	 * task's target; the block reservation is released afterwards.
	 */
	public void finishNestTask() {
		if (nestTask == null) return;
		clearWorkAnimation();
		MushroomExclusion.stopped(this);
		nestTask = null;
		getNavigation().stop();
		((WeaverNavigation)getNavigation()).cancelWorkSearch();
		ColonyData colony = colony();
		if (colony != null && level() instanceof ServerLevel serverLevel) {
			ColonySavedData.get(serverLevel.getServer()).releaseBlock(colony, getUUID());
		}
	}

	/**
	 * An ordinary hunt order respects and sets the order cooldown, while a room defense order
	 * skips both and its result is ignored.
	 */
	public boolean assignHuntTask(LivingEntity target, HuntRoute route) { return assignHuntTask(target, route, true); }
	public void assignRoomDefenseTask(LivingEntity target, HuntRoute route) { assignHuntTask(target, route, false); }

	/**
	 * The colony must already hold this target as reserved for this spider and no nest task may be
	 * active, otherwise this throws, so the reservation has to be made before the call.
	 */
	private boolean assignHuntTask(LivingEntity target, HuntRoute route, boolean ordinaryOrder) {
		if (ordinaryOrder && !canReceiveHiveOrder()) return false;
		ColonyData colony = colony();
		if (colony == null || !(level() instanceof ServerLevel)
				|| !target.getUUID().equals(colony.reservedTarget(getUUID()))
				|| nestTask != null) {
			throw new IllegalStateException("Hunt tasks require a reserved target and a server colony");
		}
		huntTargetId = target.getUUID();
		idleTaskTicks = 0;
		ticksWithoutTaskAssignment = 0;
		followHuntRoute(target, route);
		if (ordinaryOrder) hiveOrderCooldown = HIVE_ORDER_INTERVAL_TICKS;
		return true;
	}

	/**
	 * A route or target that no longer matches the hunt target ends the hunt and releases its
	 * reservation.
	 */
	public void followHuntRoute(LivingEntity target, HuntRoute route) {
		ColonyData colony = colony();
		if (colony == null || !target.getUUID().equals(huntTargetId)
				|| !route.target().equals(huntTargetId)) {
			finishHuntTask();
			return;
		}
		((WeaverNavigation)getNavigation()).followHuntPath(route.approach(), colony, target, 1.0);
	}

	/**
	 * For a target chosen locally; a route that does not fit the current tracked target is ignored
	 * without changing any state.
	 */
	public void followLocalHuntRoute(LivingEntity target, HuntRoute route) {
		ColonyData colony = colony();
		if (colony == null || getTarget() != target || !isTrackedColonyTarget(target)
				|| !route.target().equals(target.getUUID()) || nestTask != null) return;
		((WeaverNavigation)getNavigation()).followHuntPath(route.approach(), colony, target, 1.0);
	}

	/**
	 * Releases the colony's target reservation along with the hunt.
	 */
	public void finishHuntTask() {
		if (huntTargetId == null) return;
		huntTargetId = null;
		getNavigation().stop();
		((WeaverNavigation)getNavigation()).cancelWorkSearch();
		ColonyData colony = colony();
		if (colony != null && level() instanceof ServerLevel serverLevel) {
			ColonySavedData.get(serverLevel.getServer()).releaseTarget(colony, getUUID());
		}
	}

	/**
	 * Bites only from a spot that passes canAttackFrom, and the 20-tick cooldown, counted down in
	 * tick, allows at most one bite per second.
	 */
	public void attackIfReady(LivingEntity target) {
		if (attackCooldown != 0 || !canAttackFrom(position(), target)) return;
		attackCooldown = 20;
		swing(InteractionHand.MAIN_HAND);
		doHurtTarget(target);
	}

	/**
	 * Progress -1 removes the mining crack this entity shows on its target block; only mining
	 * tasks show one.
	 */
	public void clearWorkAnimation() {
		if (nestTask != null && nestTask.kind().isMining() && level() instanceof ServerLevel serverLevel) {
			serverLevel.destroyBlockProgress(getId(), nestTask.target(), -1);
		}
	}

	/**
	 * The next cooldown range follows the current migration state, and each placed web awards 10
	 * colony experience.
	 */
	public void webPlaced() {
		migrationWebCooldown = isMigrating();
		webCooldown = nextWebCooldown(migrationWebCooldown);
		awardColonyExperience(10L);
	}

	/**
	 * Does nothing for non-positive amounts, off the server, on peaceful or without an active
	 * colony; the registry returns the updated contribution to keep.
	 */
	public void awardColonyExperience(long amount) {
		if (amount <= 0L || !(level() instanceof ServerLevel serverLevel)
				|| serverLevel.getDifficulty() == Difficulty.PEACEFUL) return;
		ColonyData colony = colony();
		if (colony != null && colony.isActive()) {
			contribution = ColonySavedData.get(serverLevel.getServer())
					.awardExperience(colony, getUUID(), contribution, amount);
			lastKnownColonyExperience = colony.experience();
		}
	}

	/**
	 * Adds to this spider's contribution only, starting from the larger of the local and registry
	 * values, and stores what reconcileSpider returns; no colony experience is awarded.
	 */
	public void incrementContribution(long amount) {
		if (amount <= 0L || !(level() instanceof ServerLevel serverLevel)
				|| serverLevel.getDifficulty() == Difficulty.PEACEFUL) return;
		ColonyData colony = colony();
		if (colony != null && colony.isActive()) {
			long updated = ColonyProgression.addExperience(Math.max(contribution, colony.contribution(getUUID())), amount);
			contribution = ColonySavedData.get(serverLevel.getServer())
					.reconcileSpider(colony.id(), getUUID(), updated);
		}
	}

	/**
	 * Returns null off the server or before a colony is assigned. If the recorded colony is gone,
	 * the registry is searched by membership; a match replaces the id and drops every task tied to
	 * the old colony.
	 */
	@Nullable
	public ColonyData colony() {
		if (colonyId == null || !(level() instanceof ServerLevel serverLevel)) return null;
		ColonySavedData registry = ColonySavedData.get(serverLevel.getServer());
		ColonyData colony = registry.get(colonyId);
		if (colony != null) {
			missingColonyChecked = false;
			return colony;
		}
		// Look the spider up once by membership when its recorded colony is gone
		if (!missingColonyChecked) {
			colony = registry.findColonyForSpider(getUUID());
			missingColonyChecked = colony == null;
			if (colony != null) {
				colonyId = colony.id();
				finishNestTask();
				finishHuntTask();
				finishReturnTask();
				((WeaverNavigation)getNavigation()).cancelWorkSearch();
			}
		}
		return colony;
	}

	/**
	 * Ignores colonies this spider has no part in. It keeps the ended colony's id, caches its
	 * contribution and experience, drops every task, search and planning flag, and moves the web
	 * cooldown back to the normal range if it was on the migration range.
	 */
	public void colonyEnded(ColonyData colony) {
		if (!colony.id().equals(colonyId) && !colony.livingSpiders().contains(getUUID())) return;
		colonyId = colony.id();
		missingColonyChecked = false;
		idleTaskTicks = 0;
		contribution = Math.max(contribution, colony.contribution(getUUID()));
		lastKnownColonyExperience = colony.experience();
		finishNestTask();
		finishHuntTask();
		finishReturnTask();
		WeaverNavigation navigation = (WeaverNavigation)getNavigation();
		navigation.cancelWorkSearch();
		navigation.cancelRoomDefenseProbe();
		setPreparingRoomDefense(false);
		if (getTarget() == null) {
			navigation.cancelTargetSearch();
			navigation.cancelTargetProbe();
		}
		if (migrationWebCooldown) {
			migrationWebCooldown = false;
			webCooldown = nextWebCooldown(false);
		}
	}

	/**
	 * Drops everything aimed at the given player: hunt, live target, memory, pending searches and
	 * room defense planning.
	 */
	public void stopAttackingKinshipPlayer(UUID player) {
		if (player.equals(huntTargetId)) finishHuntTask();
		if (getTarget() != null && player.equals(getTarget().getUUID())) setTarget(null);
		if (player.equals(rememberedLocalTarget)) forgetLocalTarget();
		((WeaverNavigation)getNavigation()).cancelTargetSearch();
		((WeaverNavigation)getNavigation()).cancelTargetProbe();
		((WeaverNavigation)getNavigation()).cancelRoomDefenseProbe();
		setPreparingRoomDefense(false);
	}

	@Override
	protected Component getTypeName() {
		return Component.translatable("entity.shroomhivemind.shroom_weaver." + variant().id());
	}

	/**
	 * Server-side checks run before the vanilla tick so goals see the settled state; idle
	 * counting, contribution sync, return checks and the timeout run after it.
	 */
	@Override
	public void tick() {
		if (level() instanceof ServerLevel serverLevel) {
			reconcileWebCooldown();
			trackReturn();
			// A target that died, left the level or can no longer be attacked is dropped first.
			if (getTarget() != null
					&& (!getTarget().isAlive() || getTarget().isRemoved()
							|| getTarget().level() != level() || !canAttack(getTarget()))) {
				setTarget(null);
			}
			if (rememberedLocalTarget != null && ColonyKinship.befriends(this, rememberedLocalTarget)) {
				forgetLocalTarget();
			}
			// The restore calls super.setTarget, so the override's task cancellation and memory
			// reset are skipped and the loaded memory counters stay.
			if (getTarget() == null && rememberedLocalTarget != null) {
				Entity remembered = serverLevel.getEntity(rememberedLocalTarget);
				if (remembered instanceof LivingEntity living && living.isAlive() && !living.isRemoved()
						&& living.level() == level() && canAttack(living)) {
					if (isKnownLocalTarget(living) || hasLineOfSight(living)) {
						super.setTarget(living);
						rememberedLocalTarget = null;
					} else forgetLocalTarget();
				} else if (remembered != null || localTargetMemoryTicks > 0 || isOutsideReturnArea()) {
					forgetLocalTarget();
				}
			}
			updateLocalTargetMemory();
			// A target not allowed during migration, a hunt, a non-migration nest task or an
			// unneeded return all conflict with migration and reset the spider through
			// enterMigration.
			if (isMigrating() && (getTarget() != null && !allowsLocalAttack()
					|| huntTargetId != null || nestTask != null && !nestTask.kind().isMigration()
					|| returning && !shouldReturnToColony())) {
				enterMigration();
			}
			if (attackCooldown > 0) attackCooldown--;
			if (webCooldown > 0) webCooldown--;
			if (hiveOrderCooldown > 0) hiveOrderCooldown--;
			ColonyData colony = colony();
			if (huntTargetId != null && (colony == null || !colony.isActive()
					|| !colony.dimension().equals(level().dimension())
					|| isUnderLocalControl() || serverLevel.getDifficulty() == Difficulty.PEACEFUL
					|| !huntTargetId.equals(colony.reservedTarget(getUUID())))) {
				finishHuntTask();
			}
			// A nest task ends when its colony, dimension, area, control state or difficulty no
			// longer fits, when a leaf task loses its tree, or when its block reservation is lost
			// and cannot be taken again.
			if (nestTask != null) {
				if (colony == null || !colony.isActive()
						|| !colony.dimension().equals(level().dimension())
						|| !BlockWork.inTaskArea(colony, nestTask.kind(), nestTask.target())
						|| isUnderLocalControl()
						|| serverLevel.getDifficulty() == Difficulty.PEACEFUL
						|| (nestTask.kind() == BlockWork.Kind.LEAVES && (nestTask.treeAccess() == null
								|| !nestTask.treeAccess().valid(serverLevel, colony, this)
								|| !ColonySavedData.get(serverLevel.getServer()).reserveTree(
										colony, getUUID(), nestTask.treeAccess().log())))
						|| !colony.ownsReservation(getUUID(), nestTask.target())
						&& !ColonySavedData.get(serverLevel.getServer())
								.reserveBlock(colony, getUUID(), nestTask.target())) {
					finishNestTask();
				}
			} else {
				// Without a nest task, any block this spider still holds is released, and any
				// target reservation too when it has no hunt.
				if (colony != null) ColonySavedData.get(serverLevel.getServer()).releaseBlock(colony, getUUID());
				if (huntTargetId == null && colony != null) ColonySavedData.get(serverLevel.getServer()).releaseTarget(colony, getUUID());
				// A spider that is doing nothing yet cannot accept a nest order has its pending
				// work search cancelled.
				if (huntTargetId == null && getTarget() == null && !returning && !isMigrating()
						&& !mustVacateGrowingMushroom() && !isPreparingRoomDefense()
						&& !isPreparingSpawnClearance() && !canAcceptNestTask()) {
					((WeaverNavigation)getNavigation()).cancelWorkSearch();
				}
			}
		}
		// The vanilla tick runs on both sides; the block after it is server only.
		super.tick();
		if (level() instanceof ServerLevel serverLevel && isAlive() && !isRemoved()) {
			ColonyData colony = colony();
			trackIdleTaskSelection(colony);
			if (colony != null) {
				lastKnownColonyExperience = colony.experience();
				contribution = ColonySavedData.get(serverLevel.getServer())
						.reconcileSpider(colony.id(), getUUID(), contribution);
				trackReturn();
				// The return checks may have killed the spider, so the timeout only runs while it
				// is still alive.
				if (isAlive() && !isRemoved()) trackTaskAssignmentTimeout(colony);
			}
		}
	}

	/**
	 * Movement is clipped by MushroomExclusion before vanilla collision handling.
	 */
	@Override
	public void move(MoverType type, Vec3 movement) {
		super.move(type, MushroomExclusion.clipMovement(this, movement));
	}

	public boolean mustVacateGrowingMushroom() {
		return MushroomExclusion.isBlocked(level(), getBoundingBox());
	}

	/**
	 * On the server, being moved off the work cell ends the nest task, since work happens only
	 * from that cell.
	 */
	@Override
	public void setPos(double x, double y, double z) {
		super.setPos(x, y, z);
		if (nestTask != null && nestTask.workCell() != null && !nestTask.workCell().equals(blockPosition())
				&& level() instanceof ServerLevel) {
			finishNestTask();
		}
	}

	/**
	 * Contribution is resolved before death, while the colony is still reachable. After death a
	 * held nest task is recorded as failed, reservations are released and the spider is removed
	 * from the registry.
	 */
	@Override
	public void die(DamageSource source) {
		contribution = contribution();
		super.die(source);
		if (dead && colonyId != null && level() instanceof ServerLevel serverLevel) {
			ColonyData colony = colony();
			if (colony != null && colony.isActive() && nestTask != null) {
				ColonySavedData.get(serverLevel.getServer()).recordTaskFailure(colony, getUUID(), nestTask);
			}
			finishNestTask();
			finishHuntTask();
			ColonySavedData.get(serverLevel.getServer()).removeSpider(colonyId, getUUID());
		}
	}

	/**
	 * Only the pale variant weaves on removal, before the vanilla on-death effects run.
	 */
	@Override
	protected void triggerOnDeathMobEffects(Entity.RemovalReason reason) {
		if (variant() == WeaverVariant.PALE) {
			WeaverDeathWeaving.applyOnRemoval(this, reason);
		}
		super.triggerOnDeathMobEffects(reason);
	}

	/**
	 * Members of an active colony are never despawned for distance and are kept persistent.
	 */
	@Override
	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		return !protectedByColony() && super.removeWhenFarAway(distanceToClosestPlayer);
	}

	@Override
	public boolean requiresCustomPersistence() {
		return protectedByColony() || super.requiresCustomPersistence();
	}

	private boolean protectedByColony() {
		ColonyData colony = colony();
		return colony != null && colony.isActive();
	}

	/**
	 * The colony and migration rules, the WeaverTargets filter and the vanilla checks must all
	 * allow the attack.
	 */
	@Override
	public boolean canAttack(LivingEntity target) {
		return allowsLocalAttack() && WeaverTargets.isAllowed(this, target) && super.canAttack(target);
	}

	/**
	 * isMigrating implies a colony was found, which needs a non-null colonyId, so comparing ids
	 * here is safe from null. Spiders of the same colony do not push each other while migrating.
	 */
	@Override
	public void push(Entity other) {
		if (isMigrating() && other instanceof ShroomWeaver spider && colonyId.equals(spider.colonyId())) return;
		super.push(other);
	}

	/**
	 * Effects apply only after a successful hit on normal or hard. Durations are in ticks and
	 * amplifiers start at 0, so 120 ticks is six seconds and amplifier 19 is level 20.
	 */
	@Override
	public boolean doHurtTarget(Entity target) {
		if (!(target instanceof LivingEntity livingTarget) || !canAttack(livingTarget) || !super.doHurtTarget(target)) return false;
		if (level().getDifficulty() == Difficulty.NORMAL || level().getDifficulty() == Difficulty.HARD) {
			switch (variant()) {
				case BROWN -> applyEffect(livingTarget, MobEffects.WEAKNESS, 120, 0);
				case RED -> {
					applyEffect(livingTarget, MobEffects.CONFUSION, 160, 0);
					applyEffect(livingTarget, MobEffects.HUNGER, 140, 19);
					applyEffect(livingTarget, MobEffects.POISON, 120, 1);
				}
				case SCULK -> applyEffect(livingTarget, MobEffects.BLINDNESS, 240, 0);
				case PALE -> {
					applyEffect(livingTarget, MobEffects.DIG_SLOWDOWN, 120, 1);
					applyEffect(livingTarget, MobEffects.MOVEMENT_SLOWDOWN, 120, 2);
				}
			}
		}
		return true;
	}

	private void applyEffect(LivingEntity target, Holder<MobEffect> effect, int duration, int amplifier) {
		target.addEffect(new MobEffectInstance(effect, duration, amplifier), this);
	}

	/**
	 * Each variant has an equal chance, and setVariant sets the matching max health.
	 */
	@Nullable
	@Override
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData) {
		setVariant(WeaverVariant.values()[this.random.nextInt(WeaverVariant.values().length)]);
		return spawnGroupData;
	}

	/**
	 * The registry snapshot and cached colony values are refreshed before writing. Version 1 marks
	 * the current base bite damage, and a live target is saved as the remembered target so loading
	 * restores it through tick.
	 */
	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		ColonyData colony = colony();
		if (colony != null && level() instanceof ServerLevel serverLevel) {
			contribution = Math.max(contribution, colony.contribution(getUUID()));
			lastKnownColonyExperience = colony.experience();
			ColonySavedData.get(serverLevel.getServer()).recordSpider(colony, getUUID(), snapshot());
		}
		CompoundTag data = new CompoundTag();
		data.putInt("BiteDamageVersion", 1);
		data.putString("Variant", variant().id());
		data.putLong("Contribution", contribution);
		data.putLong("LastColonyExperience", lastKnownColonyExperience);
		data.putInt("WebCooldown", webCooldown);
		data.putInt("HiveOrderCooldown", hiveOrderCooldown);
		data.putInt("IdleTaskTicks", idleTaskTicks);
		data.putBoolean("MigrationWebCooldown", migrationWebCooldown);
		data.putInt("TicksWithoutTaskAssignment", ticksWithoutTaskAssignment);
		data.putInt("ConsecutiveTaskTimeouts", consecutiveTaskTimeouts);
		data.putLong("LastMigrationAssignment", lastMigrationAssignment);
		if (lastMigrationAssignmentColony != null) {
			data.putUUID("LastMigrationAssignmentColony", lastMigrationAssignmentColony);
		}
		if (nestTask != null) data.put("NestTask", nestTask.save());
		if (huntTargetId != null) data.putUUID("HuntTarget", huntTargetId);
		UUID localTarget = getTarget() != null ? getTarget().getUUID() : rememberedLocalTarget;
		if (localTarget != null) {
			data.putUUID("LocalTarget", localTarget);
			data.putInt("LocalTargetMemoryTicks", localTargetMemoryTicks);
			data.putBoolean("LocalTargetWasInside", localTargetWasInside);
		}
		if (colonyId != null) data.putUUID("ColonyId", colonyId);
		tag.put("ShroomHiveMind", data);
	}

	/**
	 * Missing or out-of-range values are clamped to their field ranges. A web cooldown missing
	 * from the save keeps the value drawn in the constructor. A hunt target is read only when no
	 * nest task was, so the two never load together. Mushroom exclusion tracking starts again for
	 * every loaded spider.
	 */
	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		CompoundTag data = tag.getCompound("ShroomHiveMind");
		AttributeInstance attackDamage = getAttribute(Attributes.ATTACK_DAMAGE);
		// Saves without a bite damage version still carry the old base attack damage
		if (data.getInt("BiteDamageVersion") < 1 && attackDamage != null
				&& attackDamage.getBaseValue() == 2.0) {
			attackDamage.setBaseValue(6.0);
		}
		WeaverVariant savedVariant = data.contains("Variant") ? WeaverVariant.byId(data.getString("Variant")) : WeaverVariant.BROWN;
		entityData.set(VARIANT, savedVariant.ordinal());
		getAttribute(Attributes.MAX_HEALTH).setBaseValue(savedVariant.maxHealth());
		setHealth(Math.min(getHealth(), getMaxHealth()));
		colonyId = data.hasUUID("ColonyId") ? data.getUUID("ColonyId") : null;
		missingColonyChecked = false;
		contribution = Math.clamp(data.getLong("Contribution"), 0L, ColonyProgression.XP_LIMIT);
		lastKnownColonyExperience = Math.clamp(data.getLong("LastColonyExperience"), 0L, ColonyProgression.XP_LIMIT);
		rememberedLocalTarget = data.hasUUID("LocalTarget") ? data.getUUID("LocalTarget") : null;
		localTargetMemoryTicks = rememberedLocalTarget == null
				? 0 : Math.clamp(data.getInt("LocalTargetMemoryTicks"), 0, LOCAL_TARGET_MEMORY_TICKS);
		localTargetWasInside = rememberedLocalTarget != null
				&& data.getBoolean("LocalTargetWasInside");
		nestTask = data.contains("NestTask", Tag.TAG_COMPOUND)
				? NestTask.load(data.getCompound("NestTask"), level().holderLookup(Registries.BLOCK)) : null;
		huntTargetId = nestTask == null && data.hasUUID("HuntTarget") ? data.getUUID("HuntTarget") : null;
		if (data.contains("WebCooldown")) {
			webCooldown = Math.clamp(data.getInt("WebCooldown"), 0, 1800);
		}
		hiveOrderCooldown = Math.clamp(data.getInt("HiveOrderCooldown"),
				0, HIVE_ORDER_INTERVAL_TICKS);
		idleTaskTicks = Math.clamp(data.getInt("IdleTaskTicks"), 0, IDLE_NEAREST_TASK_TICKS);
		migrationWebCooldown = data.getBoolean("MigrationWebCooldown");
		ticksWithoutTaskAssignment = Math.clamp(data.getInt("TicksWithoutTaskAssignment"),
				0, TASK_ASSIGNMENT_TIMEOUT_TICKS);
		consecutiveTaskTimeouts = Math.clamp(data.getInt("ConsecutiveTaskTimeouts"), 0, 3);
		lastMigrationAssignment = Math.max(0L, data.getLong("LastMigrationAssignment"));
		// Older saves without this id fall back to the colony id when the spider was on the
		// migration cooldown.
		lastMigrationAssignmentColony = data.hasUUID("LastMigrationAssignmentColony")
				? data.getUUID("LastMigrationAssignmentColony")
				: migrationWebCooldown ? colonyId : null;
		MushroomExclusion.started(this);
	}

	/**
	 * Drops come from the cave spider loot table.
	 */
	@Override
	protected ResourceKey<LootTable> getDefaultLootTable() {
		return EntityType.CAVE_SPIDER.getDefaultLootTable();
	}
}
