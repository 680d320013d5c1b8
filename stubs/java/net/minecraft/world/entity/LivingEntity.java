// Stand-in for the host class net.minecraft.world.entity.LivingEntity (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Imitates the host's living entity: health clamped to the max-health attribute, effects, two hand
 * slots, damage with a 20-tick invulnerability window, death loot through NeoForge events, and
 * ground, water and lava movement.
 */
public abstract class LivingEntity extends Entity {
    // Stand-in blocks all have the default slipperiness (no ice).
    static final float BLOCK_FRICTION = 0.6F;

    private final AttributeMap attributes;
    private final CombatTracker combatTracker = new CombatTracker(this);
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final ItemStack[] handItems = {ItemStack.EMPTY, ItemStack.EMPTY};
    private float health;
    protected boolean dead;
    public int deathTime;
    public int hurtTime;
    public int hurtDuration;
    public int invulnerableTime;
    protected float lastHurt;
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    private int noJumpDelay;
    private float speed;
    public float yBodyRot;
    public float yHeadRot;
    public boolean swinging;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public int swingTime;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    @Nullable
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
        this.blocksBuilding = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.GRAVITY)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.SAFE_FALL_DISTANCE)
                .add(Attributes.FALL_DAMAGE_MULTIPLIER)
                .add(Attributes.JUMP_STRENGTH);
    }

    // ---- attributes and health ----
    public AttributeMap getAttributes() { return attributes; }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }

    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }

    public double getAttributeBaseValue(Holder<Attribute> attribute) { return attributes.getBaseValue(attribute); }

    public float getHealth() { return health; }

    /**
     * Health sits in a plain field here, so it is not synced to clients the way Minecraft's entity
     * data is.
     */
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }

    public void heal(float amount) {
        // Minecraft posts a NeoForge heal event that can cancel or change the amount; this stub
        // adds it directly.
        if (getHealth() > 0.0F) setHealth(getHealth() + amount);
    }

    public final float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }

    @Override
    public float maxUpStep() { return (float) getAttributeValue(Attributes.STEP_HEIGHT); }

    @Override
    protected double getDefaultGravity() { return getAttributeValue(Attributes.GRAVITY); }

    public AABB getHitbox() { return getBoundingBox(); }

    public CombatTracker getCombatTracker() { return combatTracker; }

    // ---- effects ----
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() { return activeEffects; }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }
    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }

    public boolean addEffect(MobEffectInstance instance) { return addEffect(instance, null); }

    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        // Unlike Minecraft, no applicability event is posted, and the effect's attribute modifiers
        // are never added.
        if (!canBeAffected(instance)) return false;
        MobEffectInstance old = activeEffects.get(instance.getEffect());
        if (old == null || instance.getAmplifier() > old.getAmplifier()
                || instance.getAmplifier() == old.getAmplifier() && instance.getDuration() > old.getDuration()) {
            activeEffects.put(instance.getEffect(), instance);
            return true;
        }
        return false;
    }

    public boolean canBeAffected(MobEffectInstance instance) { return true; }

    public boolean removeEffect(Holder<MobEffect> effect) { return activeEffects.remove(effect) != null; }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    protected void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) {
            MobEffectInstance instance = it.next();
            // Expired effects are dropped silently; Minecraft also posts an expiry event and
            // removes the effect's attribute modifiers.
            if (!instance.tick(this, () -> { })) it.remove();
        }
    }

    // Runs the effects' removal hooks (WeavingMobEffect.onMobRemoved) when the mob is killed or discarded.
    protected void triggerOnDeathMobEffects(Entity.RemovalReason reason) {
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) {
            instance.getEffect().value().onMobRemoved(this, instance.getAmplifier(), reason);
        }
        activeEffects.clear();
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        if ((reason == Entity.RemovalReason.KILLED || reason == Entity.RemovalReason.DISCARDED) && !level().isClientSide()) {
            triggerOnDeathMobEffects(reason);
        }
        super.remove(reason);
    }

    // ---- hands ----
    public ItemStack getItemInHand(InteractionHand hand) {
        return handItems[hand == InteractionHand.MAIN_HAND ? 0 : 1];
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        handItems[hand == InteractionHand.MAIN_HAND ? 0 : 1] = stack;
    }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    /**
     * Abstract in Minecraft; this stub always answers the right arm.
     */
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    public void swing(InteractionHand hand) {
        // Minecraft also restarts a swing once half its duration has passed and broadcasts the
        // animation; here a running swing restarts only while swingTime is negative.
        if (!swinging || swingTime < 0) {
            swingTime = -1;
            swinging = true;
            swingingArm = hand;
        }
    }

    // ---- movement input ----
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public void setXxa(float xxa) { this.xxa = xxa; }
    public void setYya(float yya) { this.yya = yya; }
    public void setZza(float zza) { this.zza = zza; }
    public void setJumping(boolean jumping) { this.jumping = jumping; }
    public boolean isJumping() { return jumping; }

    @Override
    public float getYHeadRot() { return yHeadRot; }
    @Override
    public void setYHeadRot(float rot) { this.yHeadRot = rot; }

    /**
     * Always false here; Minecraft checks the block at the entity's feet against the climbable
     * tag.
     */
    public boolean onClimbable() { return false; }

    @Override
    public boolean isPushable() { return isAlive() && !isSpectator() && !onClimbable(); }

    // ---- combat ----
    @Nullable
    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }

    @Nullable
    public LivingEntity getLastHurtMob() { return lastHurtMob; }

    public void setLastHurtMob(Entity entity) {
        if (entity instanceof LivingEntity living) {
            this.lastHurtMob = living;
            this.lastHurtMobTimestamp = tickCount;
        }
    }

    @Nullable
    public LivingEntity getKillCredit() {
        if (lastHurtByPlayer != null) return lastHurtByPlayer;
        return lastHurtByMob;
    }

    public boolean canAttack(LivingEntity target) {
        if (target instanceof Player && level().getDifficulty() == net.minecraft.world.Difficulty.PEACEFUL) return false;
        return target.canBeSeenAsEnemy();
    }

    public boolean canBeSeenAsEnemy() { return !isInvulnerable() && canBeSeenByAnyone(); }

    public boolean canBeSeenByAnyone() { return !isSpectator() && isAlive(); }

    public boolean hasLineOfSight(Entity entity) {
        if (entity.level() != level()) return false;
        Vec3 from = getEyePosition();
        Vec3 to = entity.getEyePosition();
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    public boolean doHurtTarget(Entity target) {
        setLastHurtMob(target);
        return false;
    }

    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        hasImpulse = true;
        Vec3 motion = getDeltaMovement();
        double length = Math.sqrt(x * x + z * z);
        if (length < 1.0E-5) return;
        double kx = x / length * strength;
        double kz = z / length * strength;
        setDeltaMovement(motion.x / 2.0 - kx, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y, motion.z / 2.0 - kz);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide() || isDeadOrDying()) return false;
        DamageContainer container = new DamageContainer(source, amount);
        LivingIncomingDamageEvent incoming = new LivingIncomingDamageEvent(this, container);
        NeoForge.EVENT_BUS.post(incoming);
        if (incoming.isCanceled()) return false;
        amount = container.getNewDamage();
        boolean fresh = true;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            fresh = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtDuration = 10;
            hurtTime = 10;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) {
            setLastHurtByMob(living);
            if (attacker instanceof Player player) {
                lastHurtByPlayer = player;
                lastHurtByPlayerTime = 100;
            }
        }
        if (fresh) {
            markHurt();
            Entity direct = source.getDirectEntity();
            if (direct != null) knockback(0.4, direct.getX() - getX(), direct.getZ() - getZ());
        }
        if (isDeadOrDying()) {
            SoundEvent death = getDeathSound();
            if (death != null) playSound(death, 1.0F, 1.0F);
            die(source);
        } else if (fresh) {
            SoundEvent hurt = getHurtSound(source);
            if (hurt != null) playSound(hurt, 1.0F, 1.0F);
        }
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        // Unlike Minecraft, armor, enchantments and absorption never reduce the amount; health
        // drops by the full value.
        if (isInvulnerableTo(source) || amount <= 0.0F) return;
        combatTracker.recordDamage(source, amount);
        setHealth(getHealth() - amount);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        // Minecraft posts a NeoForge fall event and plays fall sounds; this stub does neither.
        double damage = (distance - getAttributeValue(Attributes.SAFE_FALL_DISTANCE)) * multiplier
                * getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER);
        int amount = (int) Math.ceil(damage);
        if (amount <= 0) return false;
        hurt(source, amount);
        return true;
    }

    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) { return null; }

    @Nullable
    protected SoundEvent getDeathSound() { return null; }

    // ---- death ----
    public void die(DamageSource source) {
        LivingDeathEvent event = new LivingDeathEvent(this, source);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return;
        if (isRemoved() || dead) return;
        // Minecraft also credits the killer and broadcasts the death to clients; this stub only
        // marks the entity dead and drops loot.
        dead = true;
        combatTracker.recheckStatus();
        if (level() instanceof ServerLevel serverLevel) {
            dropAllDeathLoot(serverLevel, source);
        }
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        captureDrops = new ArrayList<>();
        boolean recentlyHit = lastHurtByPlayerTime > 0;
        // Minecraft also checks the doMobLoot game rule and drops equipment and experience; here
        // only the loot table is rolled.
        if (shouldDropLoot()) dropFromLootTable(source, recentlyHit);
        Collection<ItemEntity> drops = captureDrops;
        captureDrops = null;
        LivingDropsEvent event = new LivingDropsEvent(this, source, drops, recentlyHit);
        NeoForge.EVENT_BUS.post(event);
        if (!event.isCanceled()) {
            for (ItemEntity item : drops) level.addFreshEntity(item);
        }
    }

    protected boolean shouldDropLoot() { return true; }

    public ResourceKey<LootTable> getLootTable() { return getDefaultLootTable(); }

    protected ResourceKey<LootTable> getDefaultLootTable() { return getType().getDefaultLootTable(); }

    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) {
        if (!(level() instanceof ServerLevel serverLevel)) return;
        LootTable table = LootTable.byKey(getLootTable());
        LootParams.Builder builder = new LootParams.Builder(serverLevel)
                .withParameter(LootContextParams.THIS_ENTITY, this)
                .withParameter(LootContextParams.ORIGIN, position())
                .withParameter(LootContextParams.DAMAGE_SOURCE, source)
                .withOptionalParameter(LootContextParams.ATTACKING_ENTITY, source.getEntity())
                .withOptionalParameter(LootContextParams.DIRECT_ATTACKING_ENTITY, source.getDirectEntity());
        if (recentlyHit && lastHurtByPlayer != null) builder.withParameter(LootContextParams.LAST_DAMAGE_PLAYER, lastHurtByPlayer);
        // The seed is fixed at 0 and no player luck is applied, unlike Minecraft, which uses the
        // mob's loot-table seed and the last damaging player's luck.
        table.getRandomItems(builder.create(LootContextParamSets.ENTITY), 0L, this::spawnAtLocation);
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide() && !isRemoved()) {
            remove(Entity.RemovalReason.KILLED);
        }
    }

    // ---- ticking ----
    @Override
    public void baseTick() {
        // Unlike Minecraft, no air supply, drowning or in-wall suffocation is handled here.
        super.baseTick();
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (isDeadOrDying() && level().isLoaded(blockPosition())) tickDeath();
        if (lastHurtByPlayerTime > 0) lastHurtByPlayerTime--;
        else lastHurtByPlayer = null;
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) {
            setLastHurtByMob(null);
        }
        if (lastHurtMob != null && !lastHurtMob.isAlive()) lastHurtMob = null;
        if (!isRemoved()) tickEffects();
        combatTracker.recheckStatus();
    }

    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) return;
        if (swinging && ++swingTime >= 6) {
            swingTime = 0;
            swinging = false;
        }
        aiStep();
        // The body snaps to yRot every tick; Minecraft turns it gradually toward movement and head
        // direction.
        yBodyRot = getYRot();
        if (!(this instanceof Mob)) yHeadRot = getYRot();
    }

    protected boolean isImmobile() { return isDeadOrDying(); }

    public boolean isEffectiveAi() { return !level().isClientSide(); }

    public void aiStep() {
        if (noJumpDelay > 0) noJumpDelay--;
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(Math.abs(motion.x) < 0.003 ? 0.0 : motion.x, Math.abs(motion.y) < 0.003 ? 0.0 : motion.y,
                Math.abs(motion.z) < 0.003 ? 0.0 : motion.z);
        if (isImmobile()) {
            jumping = false;
            xxa = 0.0F;
            zza = 0.0F;
        } else if (isEffectiveAi()) {
            serverAiStep();
        }
        if (!isEffectiveAi()) return;
        if (jumping && !isImmobile()) {
            if (isInWater() && getFluidHeight(net.minecraft.tags.FluidTags.WATER) > 0.4 || isInLava()) {
                setDeltaMovement(getDeltaMovement().add(0.0, 0.04, 0.0));
            } else if (onGround() && noJumpDelay == 0) {
                jumpFromGround();
                noJumpDelay = 10;
            }
        } else {
            noJumpDelay = 0;
        }
        xxa *= 0.98F;
        zza *= 0.98F;
        travel(new Vec3(xxa, yya, zza));
        pushEntities();
    }

    protected void serverAiStep() {
    }

    protected void jumpFromGround() {
        // Uses the raw jump-strength attribute; Minecraft scales it by the block's jump factor,
        // adds jump boost, boosts sprint jumps and posts a jump event.
        double power = getAttributeValue(Attributes.JUMP_STRENGTH);
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x, Math.max(power, motion.y), motion.z);
        hasImpulse = true;
    }

    public void travel(Vec3 input) {
        double gravity = getGravity();
        if (isInWater()) {
            double startY = getY();
            moveRelative(0.02F, input);
            move(MoverType.SELF, getDeltaMovement());
            Vec3 motion = getDeltaMovement().scale(0.8);
            if (gravity != 0.0) motion = motion.add(0.0, -gravity / 16.0, 0.0);
            setDeltaMovement(motion);
            if (horizontalCollision && isFree(motion.x, motion.y + 0.6 - getY() + startY, motion.z)) {
                setDeltaMovement(motion.x, 0.3, motion.z);
            }
        } else if (isInLava()) {
            double startY = getY();
            moveRelative(0.02F, input);
            move(MoverType.SELF, getDeltaMovement());
            Vec3 motion = getDeltaMovement().scale(0.5);
            if (gravity != 0.0) motion = motion.add(0.0, -gravity / 4.0, 0.0);
            setDeltaMovement(motion);
            if (horizontalCollision && isFree(motion.x, motion.y + 0.6 - getY() + startY, motion.z)) {
                setDeltaMovement(motion.x, 0.3, motion.z);
            }
        } else {
            BlockPos below = BlockPos.containing(getX(), getBoundingBox().minY - 0.5000001, getZ());
            float friction = onGround() ? BLOCK_FRICTION : 1.0F;
            float drag = friction * 0.91F;
            float accel = onGround() ? getSpeed() * (0.21600002F / (friction * friction * friction)) : 0.02F;
            moveRelative(accel, input);
            setDeltaMovement(handleOnClimbable(getDeltaMovement()));
            move(MoverType.SELF, getDeltaMovement());
            Vec3 motion = getDeltaMovement();
            if ((horizontalCollision || jumping) && onClimbable()) motion = new Vec3(motion.x, 0.2, motion.z);
            setDeltaMovement(motion.x * drag, (motion.y - gravity) * 0.98F, motion.z * drag);
        }
    }

    private Vec3 handleOnClimbable(Vec3 motion) {
        if (!onClimbable()) return motion;
        resetFallDistance();
        double x = Math.max(-0.15, Math.min(0.15, motion.x));
        double z = Math.max(-0.15, Math.min(0.15, motion.z));
        return new Vec3(x, Math.max(motion.y, -0.15), z);
    }

    protected void pushEntities() {
        List<Entity> others = level().getEntities(this, getBoundingBox(), Entity::isPushable);
        for (Entity other : others) {
            if (!other.isRemoved()) other.push(this);
        }
    }

    // ---- NBT ----
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        tag.put("attributes", attributes.save());
        if (!activeEffects.isEmpty()) {
            net.minecraft.nbt.ListTag effects = new net.minecraft.nbt.ListTag();
            for (MobEffectInstance instance : activeEffects.values()) effects.add(instance.save());
            tag.put("active_effects", effects);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("attributes", Tag.TAG_LIST)) {
            attributes.load(tag.getList("attributes", Tag.TAG_COMPOUND));
        }
        if (tag.contains("active_effects", Tag.TAG_LIST)) {
            net.minecraft.nbt.ListTag effects = tag.getList("active_effects", Tag.TAG_COMPOUND);
            for (int i = 0; i < effects.size(); i++) {
                MobEffectInstance instance = MobEffectInstance.load(effects.getCompound(i));
                if (instance != null) activeEffects.put(instance.getEffect(), instance);
            }
        }
        if (tag.contains("Health", Tag.TAG_ANY_NUMERIC)) setHealth(tag.getFloat("Health"));
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
    }
}
