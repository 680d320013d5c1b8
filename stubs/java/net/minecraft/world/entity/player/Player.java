// Stand-in for the host class net.minecraft.world.entity.player.Player (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

// Stand-in: built from a plain player name instead of a game profile; the UUID is the offline-mode UUID of that name.
public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private HumanoidArm mainArm = HumanoidArm.RIGHT;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1F);
    }

    public String getScoreboardName() { return name; }

    @Override
    public Component getName() { return Component.literal(name); }

    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }

    public abstract boolean isCreative();

    @Override
    public abstract boolean isSpectator();

    @Override
    public HumanoidArm getMainArm() { return mainArm; }
    public void setMainArm(HumanoidArm arm) { this.mainArm = arm; }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            if (inventory.selected >= 0 && inventory.selected < Inventory.SELECTION_SIZE) inventory.items.set(inventory.selected, stack);
        } else {
            inventory.offhand.set(0, stack);
        }
    }

    public void sendSystemMessage(Component message) {
    }

    // The main-hand item's tool speed (no enchantments or effects).
    public float getDestroySpeed(BlockState state) {
        // The game also slows mining underwater and off the ground; neither is applied here.
        return inventory.getSelected().getDestroySpeed(state);
    }

    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || inventory.getSelected().isCorrectToolForDrops(state);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Invulnerability here yields only to the generic-kill and fell-out-of-world types, where
        // the game uses its bypasses-invulnerability tag. The game rules that switch off fall,
        // fire, drowning and freeze damage are not consulted.
        return super.isInvulnerableTo(source) || abilities.invulnerable && !source.is(DamageTypes.GENERIC_KILL)
                && !source.is(DamageTypes.FELL_OUT_OF_WORLD);
    }

    @Override
    public boolean canBeSeenAsEnemy() {
        return !abilities.invulnerable && super.canBeSeenAsEnemy();
    }

    // Mob attacks that scale with difficulty are adjusted before the damage event fires.
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || isDeadOrDying()) return false;
        if (source.scalesWithDifficulty()) {
            Difficulty difficulty = level().getDifficulty();
            if (difficulty == Difficulty.PEACEFUL) amount = 0.0F;
            else if (difficulty == Difficulty.EASY) amount = Math.min(amount / 2.0F + 1.0F, amount);
            else if (difficulty == Difficulty.HARD) amount = amount * 3.0F / 2.0F;
        }
        return amount != 0.0F && super.hurt(source, amount);
    }

    @Override
    public void aiStep() {
        inventory.tick();
        super.aiStep();
        if (isAlive() && !isSpectator()) {
            for (Entity entity : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0), e -> !e.isRemoved())) {
                entity.playerTouch(this);
            }
        }
    }

    @Override
    public boolean isPushable() { return !abilities.flying && super.isPushable(); }

    @Override
    public boolean isEffectiveAi() {
        // A player's own motion comes from its client; the server does not steer or move it.
        return false;
    }
}
