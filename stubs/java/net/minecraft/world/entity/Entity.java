// Stand-in for the host class net.minecraft.world.entity.Entity (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final double EPS = 1.0E-7;

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    public boolean blocksBuilding;
    public double xo;
    public double yo;
    public double zo;
    public float yRotO;
    public float xRotO;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private AABB bb;
    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean verticalCollisionBelow;
    public boolean hurtMarked;
    public boolean hasImpulse;
    public boolean noPhysics;
    public float fallDistance;
    public int tickCount;
    protected boolean firstTick = true;
    protected boolean wasTouchingWater;
    private boolean wasInLava;
    private double waterHeight;
    private double lavaHeight;
    private EntityDimensions dimensions;
    private float eyeHeight;
    @Nullable
    private RemovalReason removalReason;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean invisible;
    private boolean shiftKeyDown;
    private boolean hasGlowingTag;
    private final Set<String> tags = new HashSet<>();
    @Nullable
    private CompoundTag persistentData;
    protected Vec3 stuckSpeedMultiplier = Vec3.ZERO;
    // NeoForge: drops collected during death instead of being spawned at once.
    @Nullable
    public Collection<ItemEntity> captureDrops;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.eyeHeight = this.dimensions.eyeHeight();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0.0, 0.0, 0.0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    @Override
    public void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values) {
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    // ---- identity ----
    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    @Nullable
    public MinecraftServer getServer() { return level.getServer(); }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return level.damageSources(); }

    /**
     * Always gives the type name here. Minecraft returns the custom name first when one is set.
     */
    public Component getName() { return getTypeName(); }
    protected Component getTypeName() { return type.getDescription(); }
    public Component getDisplayName() { return getName(); }

    // ---- position ----
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return blockPosition; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public int getBlockX() { return blockPosition.getX(); }
    public int getBlockY() { return blockPosition.getY(); }
    public int getBlockZ() { return blockPosition.getZ(); }
    public double getEyeY() { return position.y + eyeHeight; }
    public float getEyeHeight() { return eyeHeight; }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public EntityDimensions getDimensions() { return dimensions; }
    public AABB getBoundingBox() { return bb; }
    public void setBoundingBox(AABB bb) { this.bb = bb; }
    protected AABB makeBoundingBox() { return dimensions.makeBoundingBox(position); }

    /**
     * Only the stored position and block position change. Unlike Minecraft, no level callback is
     * told of the move.
     */
    public void setPosRaw(double x, double y, double z) {
        if (position.x != x || position.y != y || position.z != z) {
            position = new Vec3(x, y, z);
            blockPosition = BlockPos.containing(x, y, z);
        }
    }

    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
        setBoundingBox(makeBoundingBox());
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    protected void reapplyPosition() { setPos(position.x, position.y, position.z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPosRaw(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
        reapplyPosition();
    }

    public void moveTo(double x, double y, double z) { moveTo(x, y, z, getYRot(), getXRot()); }
    public void moveTo(Vec3 pos) { moveTo(pos.x, pos.y, pos.z); }

    public void setOldPosAndRot() {
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { if (Float.isFinite(xRot)) this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot)); }
    /**
     * Returns the body yaw, where Minecraft's Entity returns 0. Living entities there override it
     * with a separate head yaw.
     */
    public float getYHeadRot() { return yRot; }
    public void setYHeadRot(float rot) { }

    public net.minecraft.core.Direction getDirection() {
        return net.minecraft.core.Direction.fromYRot(getYRot());
    }

    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    public Vec3 getLookAngle() { return calculateViewVector(getXRot(), getYRot()); }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    public double distanceTo(Entity other) { return Math.sqrt(distanceToSqr(other)); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }
    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- motion ----
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public void addDeltaMovement(Vec3 add) { setDeltaMovement(deltaMovement.add(add.x, add.y, add.z)); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public float maxUpStep() { return 0.0F; }
    public void resetFallDistance() { fallDistance = 0.0F; }

    protected double getDefaultGravity() { return 0.0; }

    public final double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }

    protected void applyGravity() {
        double gravity = getGravity();
        if (gravity != 0.0) setDeltaMovement(deltaMovement.add(0.0, -gravity, 0.0));
    }

    public void moveRelative(float amount, Vec3 input) {
        double lengthSqr = input.lengthSqr();
        if (lengthSqr < 1.0E-7) return;
        Vec3 scaled = (lengthSqr > 1.0 ? input.normalize() : input).scale(amount);
        double sin = Math.sin(Math.toRadians(getYRot()));
        double cos = Math.cos(Math.toRadians(getYRot()));
        setDeltaMovement(deltaMovement.add(scaled.x * cos - scaled.z * sin, scaled.y, scaled.z * cos + scaled.x * sin));
    }

    public void makeStuckInBlock(BlockState state, Vec3 multiplier) {
        resetFallDistance();
        this.stuckSpeedMultiplier = multiplier;
    }

    /**
     * No block speed factor, step sounds or stepOn hook apply here, unlike Minecraft's move.
     */
    public void move(MoverType type, Vec3 movement) {
        if (noPhysics) {
            setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
            return;
        }
        if (stuckSpeedMultiplier.lengthSqr() > 1.0E-7) {
            movement = movement.multiply(stuckSpeedMultiplier.x, stuckSpeedMultiplier.y, stuckSpeedMultiplier.z);
            stuckSpeedMultiplier = Vec3.ZERO;
            setDeltaMovement(Vec3.ZERO);
        }
        Vec3 allowed = collide(movement);
        if (allowed.lengthSqr() > 1.0E-7) {
            setPos(getX() + allowed.x, getY() + allowed.y, getZ() + allowed.z);
        } else {
            setPos(getX(), getY(), getZ());
        }
        boolean xBlocked = !near(movement.x, allowed.x);
        boolean zBlocked = !near(movement.z, allowed.z);
        horizontalCollision = xBlocked || zBlocked;
        verticalCollision = movement.y != allowed.y;
        verticalCollisionBelow = verticalCollision && movement.y < 0.0;
        onGround = verticalCollisionBelow;
        checkFallDamage(allowed.y, onGround);
        if (horizontalCollision) {
            Vec3 motion = getDeltaMovement();
            setDeltaMovement(xBlocked ? 0.0 : motion.x, motion.y, zBlocked ? 0.0 : motion.z);
        }
        // Any vertical hit zeroes the y speed. Minecraft lets the block below decide through
        // updateEntityAfterFallOn, so slime blocks and beds bounce there but not here.
        if (verticalCollision) {
            Vec3 motion = getDeltaMovement();
            setDeltaMovement(motion.x, 0.0, motion.z);
        }
        checkInsideBlocks();
    }

    private static boolean near(double a, double b) { return Math.abs(a - b) < 1.0E-5; }

    /**
     * Calls causeFallDamage at full multiplier and skips the landing block's fallOn. Hay bales and
     * slime blocks therefore do not cut fall damage as they do in Minecraft.
     */
    protected void checkFallDamage(double dy, boolean onGround) {
        if (onGround) {
            if (fallDistance > 0.0F) causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            resetFallDistance();
        } else if (dy < 0.0) {
            fallDistance -= (float) dy;
        }
    }

    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    protected void checkInsideBlocks() {
        AABB box = getBoundingBox().deflate(1.0E-5);
        BlockPos from = BlockPos.containing(box.minX, box.minY, box.minZ);
        BlockPos to = BlockPos.containing(box.maxX, box.maxY, box.maxZ);
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
            if (!level.isLoaded(pos) || isRemoved()) continue;
            BlockState state = level.getBlockState(pos);
            if (!state.isAir()) state.entityInside(level, pos.immutable(), this);
        }
    }

    // Block collision: y first, then the larger horizontal axis, with a step-up when grounded.
    private Vec3 collide(Vec3 movement) {
        AABB box = getBoundingBox();
        List<AABB> obstacles = obstacles(box, movement.x, movement.y, movement.z);
        Vec3 allowed = movement.lengthSqr() == 0.0 ? movement : sweep(movement, box, obstacles);
        boolean horizontal = !near(movement.x, allowed.x) || !near(movement.z, allowed.z);
        boolean grounded = onGround || movement.y != allowed.y && movement.y < 0.0;
        float step = maxUpStep();
        if (step > 0.0F && grounded && horizontal) {
            AABB base = movement.y < 0.0 && movement.y != allowed.y ? box.move(0.0, allowed.y, 0.0) : box;
            List<AABB> stepObstacles = obstacles(base, movement.x, step, movement.z);
            double rise = clip(stepObstacles, base, 1, step);
            AABB raised = base.move(0.0, rise, 0.0);
            Vec3 across = sweep(new Vec3(movement.x, 0.0, movement.z), raised, stepObstacles);
            AABB moved = raised.move(across.x, 0.0, across.z);
            double drop = clip(stepObstacles, moved, 1, -rise);
            double baseY = base == box ? 0.0 : allowed.y;
            Vec3 stepped = new Vec3(across.x, baseY + rise + drop, across.z);
            if (stepped.x * stepped.x + stepped.z * stepped.z > allowed.x * allowed.x + allowed.z * allowed.z + 1.0E-7) {
                return stepped;
            }
        }
        return allowed;
    }

    private List<AABB> obstacles(AABB box, double dx, double dy, double dz) {
        AABB swept = new AABB(
                Math.min(box.minX, box.minX + dx), Math.min(box.minY, box.minY + dy), Math.min(box.minZ, box.minZ + dz),
                Math.max(box.maxX, box.maxX + dx), Math.max(box.maxY, box.maxY + dy), Math.max(box.maxZ, box.maxZ + dz));
        List<AABB> result = new ArrayList<>();
        for (VoxelShape shape : level.getBlockCollisions(this, swept)) {
            result.addAll(shape.toAabbs());
        }
        return result;
    }

    private static Vec3 sweep(Vec3 movement, AABB box, List<AABB> obstacles) {
        double dx = movement.x;
        double dy = movement.y;
        double dz = movement.z;
        if (dy != 0.0) {
            dy = clip(obstacles, box, 1, dy);
            box = box.move(0.0, dy, 0.0);
        }
        boolean zFirst = Math.abs(dx) < Math.abs(dz);
        if (zFirst && dz != 0.0) {
            dz = clip(obstacles, box, 2, dz);
            box = box.move(0.0, 0.0, dz);
        }
        if (dx != 0.0) {
            dx = clip(obstacles, box, 0, dx);
            box = box.move(dx, 0.0, 0.0);
        }
        if (!zFirst && dz != 0.0) {
            dz = clip(obstacles, box, 2, dz);
        }
        return new Vec3(dx, dy, dz);
    }

    // Limits a move of d along axis (0 x, 1 y, 2 z) so box does not enter any obstacle.
    private static double clip(List<AABB> obstacles, AABB box, int axis, double d) {
        for (AABB o : obstacles) {
            if (axis != 0 && (o.maxX <= box.minX + EPS || o.minX >= box.maxX - EPS)) continue;
            if (axis != 1 && (o.maxY <= box.minY + EPS || o.minY >= box.maxY - EPS)) continue;
            if (axis != 2 && (o.maxZ <= box.minZ + EPS || o.minZ >= box.maxZ - EPS)) continue;
            double oMin = axis == 0 ? o.minX : axis == 1 ? o.minY : o.minZ;
            double oMax = axis == 0 ? o.maxX : axis == 1 ? o.maxY : o.maxZ;
            double bMin = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
            double bMax = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
            if (d > 0.0 && oMin >= bMax - EPS) {
                d = Math.min(d, oMin - bMax);
            } else if (d < 0.0 && oMax <= bMin + EPS) {
                d = Math.max(d, oMax - bMin);
            }
        }
        return Math.abs(d) < EPS ? 0.0 : d;
    }

    /**
     * Checks block collisions only. Minecraft's version also reports false when the moved box
     * holds any liquid.
     */
    public boolean isFree(double dx, double dy, double dz) {
        return level.noCollision(this, getBoundingBox().move(dx, dy, dz));
    }

    public void push(Entity other) {
        if (isPassengerOfSameVehicle(other) || other.noPhysics || noPhysics) return;
        double dx = other.getX() - getX();
        double dz = other.getZ() - getZ();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max < 0.01) return;
        double distance = Math.sqrt(max);
        dx /= distance;
        dz /= distance;
        double scale = Math.min(1.0, 1.0 / distance) * 0.05;
        dx *= scale;
        dz *= scale;
        if (isPushable()) push(-dx, 0.0, -dz);
        if (other.isPushable()) other.push(dx, 0.0, dz);
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        hasImpulse = true;
    }

    public boolean isPushable() { return false; }
    public boolean canBeCollidedWith() { return false; }
    public boolean canCollideWith(Entity other) { return other.canBeCollidedWith() && !isPassengerOfSameVehicle(other); }
    public boolean isPassenger() { return false; }
    public boolean isVehicle() { return false; }
    // No riding in the stand-in: an entity's root vehicle is itself.
    public boolean isPassengerOfSameVehicle(Entity other) { return other == this; }

    // ---- fluids ----
    public boolean updateFluidHeightAndDoFluidPushing(TagKey<Fluid> fluid, double flowScale) {
        AABB box = getBoundingBox().deflate(0.001);
        BlockPos from = BlockPos.containing(box.minX, box.minY, box.minZ);
        BlockPos to = BlockPos.containing(box.maxX, box.maxY, box.maxZ);
        double height = 0.0;
        boolean touching = false;
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
            if (!level.isLoaded(pos)) continue;
            FluidState state = level.getFluidState(pos);
            if (state.isEmpty() || !state.is(fluid)) continue;
            double top = pos.getY() + state.getHeight(level, pos);
            if (top >= box.minY) {
                touching = true;
                height = Math.max(height, top - box.minY);
            }
        }
        if (fluid == FluidTags.WATER) waterHeight = height;
        else if (fluid == FluidTags.LAVA) lavaHeight = height;
        return touching;
    }

    /**
     * Minecraft also plays the water splash and clears fire on entering water, and it raises the
     * lava scale to 0.007 in ultra-warm dimensions. None of that happens here.
     */
    protected void updateInWaterStateAndDoFluidPushing() {
        wasTouchingWater = updateFluidHeightAndDoFluidPushing(FluidTags.WATER, 0.014);
        if (wasTouchingWater) resetFallDistance();
        wasInLava = updateFluidHeightAndDoFluidPushing(FluidTags.LAVA, 0.0023333333333333335);
    }

    public double getFluidHeight(TagKey<Fluid> fluid) {
        return fluid == FluidTags.WATER ? waterHeight : fluid == FluidTags.LAVA ? lavaHeight : 0.0;
    }

    public boolean isInWater() { return wasTouchingWater; }
    public boolean isInWaterOrBubble() { return isInWater(); }
    public boolean isInWaterOrRain() { return isInWater(); }
    public boolean isInLava() { return wasInLava; }
    public boolean isInLiquid() { return isInWater() || isInLava(); }
    public boolean isUnderWater() {
        BlockPos eye = BlockPos.containing(getX(), getEyeY(), getZ());
        FluidState state = level.getFluidState(eye);
        return state.is(FluidTags.WATER) && eye.getY() + state.getHeight(level, eye) > getEyeY();
    }

    // ---- ticking ----
    public void tick() {
        baseTick();
    }

    /**
     * Much shorter than Minecraft's baseTick: no fire ticking, portal handling or eye-in-fluid
     * tracking runs.
     */
    public void baseTick() {
        setOldPosAndRot();
        updateInWaterStateAndDoFluidPushing();
        if (isInLava()) {
            lavaHurt();
            fallDistance *= 0.5F;
        }
        if (getY() < level.getMinBuildHeight() - 64) onBelowWorld();
        firstTick = false;
    }

    /**
     * Deals 4 damage and lights no fire. Minecraft's version skips fire-immune entities and also
     * sets the entity on fire for 15 seconds.
     */
    protected void lavaHurt() {
        hurt(damageSources().lava(), 4.0F);
    }

    protected void onBelowWorld() {
        discard();
    }

    public void checkDespawn() {
    }

    public void playerTouch(net.minecraft.world.entity.player.Player player) {
    }

    // ---- damage ----
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        markHurt();
        return false;
    }

    protected void markHurt() { hurtMarked = true; }

    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    /**
     * Only GENERIC_KILL and FELL_OUT_OF_WORLD get past the invulnerable flag here. Minecraft uses
     * the bypasses-invulnerability tag and also lets creative players through. It also makes
     * fire-immune entities immune to fire damage, which this stub does not.
     */
    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved() || invulnerable && !source.is(DamageTypes.GENERIC_KILL) && !source.is(DamageTypes.FELL_OUT_OF_WORLD);
    }

    public boolean isAlive() { return !isRemoved(); }
    public boolean isSpectator() { return false; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean hasGlowingTag() { return hasGlowingTag; }
    public void setGlowingTag(boolean glowing) { this.hasGlowingTag = glowing; }
    public boolean isCurrentlyGlowing() { return hasGlowingTag; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }

    // ---- removal ----
    public final boolean isRemoved() { return removalReason != null; }
    @Nullable
    public RemovalReason getRemovalReason() { return removalReason; }

    public void remove(RemovalReason reason) { setRemoved(reason); }

    /**
     * Only records the first reason. Minecraft also dismounts riders and notifies the level's
     * callback, none of which happens here.
     */
    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    protected void unsetRemoved() { removalReason = null; }

    public final void discard() { remove(RemovalReason.DISCARDED); }

    public void kill() { remove(RemovalReason.KILLED); }

    // ---- items and sounds ----
    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) { return spawnAtLocation(stack, 0.0F); }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide()) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        if (captureDrops != null) captureDrops.add(item);
        else level.addFreshEntity(item);
        return item;
    }

    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!isSilent()) level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    /**
     * Fixed to false, so playSound always reaches the level. Minecraft reads a synced silent flag.
     */
    public boolean isSilent() { return false; }

    // ---- tags and persistent data ----
    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- NBT ----
    @Nullable
    public final String getEncodeId() {
        ResourceLocation key = EntityType.getKey(type);
        return type.canSerialize() && key != null ? key.toString() : null;
    }

    public boolean save(CompoundTag tag) {
        if (removalReason != null && !removalReason.shouldSave()) return false;
        String id = getEncodeId();
        if (id == null) return false;
        tag.putString("id", id);
        saveWithoutId(tag);
        return true;
    }

    /**
     * Writes fewer keys than Minecraft, which also stores air, fire ticks, custom name, silent,
     * glowing, frozen ticks and passengers.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", doubles(getX(), getY(), getZ()));
        tag.put("Motion", doubles(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rotation);
        tag.putFloat("FallDistance", fallDistance);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", uuid);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (invisible) tag.putBoolean("Invisible", true);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String name : tags) list.add(StringTag.valueOf(name));
            tag.put("Tags", list);
        }
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double value : values) list.add(DoubleTag.valueOf(value));
        return list;
    }

    /**
     * Non-finite position or rotation values are accepted as they are. Minecraft throws an
     * IllegalStateException for them.
     */
    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        double mx = motion.getDouble(0);
        double my = motion.getDouble(1);
        double mz = motion.getDouble(2);
        setDeltaMovement(Math.abs(mx) > 10.0 ? 0.0 : mx, Math.abs(my) > 10.0 ? 0.0 : my, Math.abs(mz) > 10.0 ? 0.0 : mz);
        setPosRaw(pos.getDouble(0), Math.max(-2.0E7, Math.min(2.0E7, pos.getDouble(1))), pos.getDouble(2));
        setYRot(rotation.getFloat(0));
        setXRot(rotation.getFloat(1));
        setOldPosAndRot();
        fallDistance = tag.getFloat("FallDistance");
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        noGravity = tag.getBoolean("NoGravity");
        invisible = tag.getBoolean("Invisible");
        tags.clear();
        ListTag tagList = tag.getList("Tags", Tag.TAG_STRING);
        for (int i = 0; i < tagList.size(); i++) tags.add(tagList.getString(i));
        persistentData = tag.contains("NeoForgeData", Tag.TAG_COMPOUND) ? tag.getCompound("NeoForgeData") : null;
        readAdditionalSaveData(tag);
        reapplyPosition();
    }

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getId() + ", " + uuid + ", " + getX() + ", " + getY() + ", " + getZ() + "]";
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() { return destroy; }
        public boolean shouldSave() { return save; }
    }
}
