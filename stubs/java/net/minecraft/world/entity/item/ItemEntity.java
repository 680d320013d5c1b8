// Stand-in for the host class net.minecraft.world.entity.item.ItemEntity (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;

    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private int health = 5;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.getRandom().nextDouble() * 0.2 - 0.1, 0.2, level.getRandom().nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { this.item = stack; }
    public int getAge() { return age; }
    public void setDefaultPickUpDelay() { pickupDelay = 10; }
    public void setNoPickUpDelay() { pickupDelay = 0; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public boolean hasPickUpDelay() { return pickupDelay > 0; }

    @Override
    protected double getDefaultGravity() { return 0.04; }

    @Override
    public void tick() {
        // NeoForge: the item may take over the tick.
        if (item.getItem().onEntityItemUpdate(item, this)) return;
        if (item.isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (isRemoved()) return;
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        if (isInWater() && getFluidHeight(net.minecraft.tags.FluidTags.WATER) > 0.1) {
            Vec3 motion = getDeltaMovement();
            setDeltaMovement(motion.x * 0.99, motion.y + (motion.y < 0.06 ? 5.0E-4 : 0.0), motion.z * 0.99);
        } else {
            applyGravity();
        }
        // Unlike the game's item entity, this one is never pushed out of solid blocks, never
        // merges with nearby equal stacks, and moves through lava exactly as through air.
        move(MoverType.SELF, getDeltaMovement());
        // Stand-in blocks all have the default slipperiness 0.6.
        float friction = onGround() ? 0.6F * 0.98F : 0.98F;
        Vec3 motion = getDeltaMovement().multiply(friction, 0.98, friction);
        if (onGround() && motion.y < 0.0) motion = motion.multiply(1.0, -0.5, 1.0);
        setDeltaMovement(motion);
        if (age != -32768) age++;
        // Despawning uses a fixed 6000 ticks, whereas NeoForge uses the lifespan that the item
        // reports for its stack.
        if (!level().isClientSide() && age >= LIFETIME) discard();
    }

    @Override
    public void playerTouch(Player player) {
        if (level().isClientSide() || pickupDelay > 0 || item.isEmpty()) return;
        int before = item.getCount();
        // Pickup only moves items into the inventory: there is no owner or target-player check, no
        // pickup event, no stat and no take animation, all of which the game's item entity has.
        if (player.getInventory().add(item) || item.getCount() < before) {
            if (item.isEmpty()) discard();
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide()) return false;
        markHurt();
        health = (int) (health - amount);
        if (health <= 0) discard();
        return true;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Health", (short) health);
        tag.putShort("Age", (short) age);
        tag.putShort("PickupDelay", (short) pickupDelay);
        if (!item.isEmpty()) tag.put("Item", item.save(level().registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        health = tag.getShort("Health");
        age = tag.getShort("Age");
        if (tag.contains("PickupDelay")) pickupDelay = tag.getShort("PickupDelay");
        item = tag.contains("Item", Tag.TAG_COMPOUND)
                ? ItemStack.parse(level().registryAccess(), tag.getCompound("Item")).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY;
        if (item.isEmpty()) discard();
    }
}
