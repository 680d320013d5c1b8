/*
 * Keeps a compass stack's lodestone target pointed at the nest of the nearest active colony,
 * working only on the server. It updates when the compass is crafted, on each inventory tick while
 * a player holds it, and on each tick while it lies on the ground. updateTarget first checks any
 * existing target through refreshTarget. Only a stack with no target runs a new registry lookup,
 * and searchDue throttles how often that happens. recordSearch always writes the tracker and the
 * custom-data tags together: a colony UUID when a colony is found, or a retry game time when none
 * is. The retry clock is the overworld game time, so it reads the same in every dimension.
 */
package com.pellezo.shroomhivemind.item;

import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.ColonySavedData;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class FungalColonyCompassItem extends Item {
    /**
     * Custom-data key holding the game time before which no new search may start.
     */
    private static final String RETRY_AT = "shroomhivemind:compass_retry_at";
    /**
     * Custom-data key holding the UUID of the colony the tracker points at, so a moved nest can
     * still be followed.
     */
    private static final String TARGET_COLONY = "shroomhivemind:compass_colony";
    /**
     * Ticks to wait after a failed search: a failure at time 1000 stores 1040 as the retry time.
     */
    private static final int RETRY_INTERVAL = 40;

    public FungalColonyCompassItem(Properties properties) {
        super(properties);
    }

    @Override
    public void onCraftedBy(ItemStack stack, Level level, Player player) {
        super.onCraftedBy(stack, level, player);
        if (level instanceof ServerLevel serverLevel) {
            updateTarget(stack, serverLevel, player.position());
        }
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity holder, int slot, boolean selected) {
        if (holder instanceof Player && level instanceof ServerLevel serverLevel) {
            updateTarget(stack, serverLevel, holder.position());
        }
    }

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        if (entity.level() instanceof ServerLevel serverLevel) {
            // The components are captured before the update and compared by reference afterwards.
            // This works because updateTarget replaces components rather than changing them, so
            // any change produces a new instance and the entity is given a fresh copy of the
            // stack.
            LodestoneTracker tracker = stack.get(DataComponents.LODESTONE_TRACKER);
            CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
            updateTarget(stack, serverLevel, entity.position());
            if (tracker != stack.get(DataComponents.LODESTONE_TRACKER)
                    || customData != stack.get(DataComponents.CUSTOM_DATA)) entity.setItem(stack.copy());
        }
        // Returning false lets the item entity's normal update continue.
        return false;
    }

    public static void updateTarget(ItemStack stack, ServerLevel level, Vec3 origin) {
        if (!(stack.getItem() instanceof FungalColonyCompassItem)) return;
        ColonySavedData registry = ColonySavedData.get(level.getServer());
        // A target that is still valid stops here, so a search only runs for a targetless stack.
        if (refreshTarget(stack, registry)) return;
        long now = level.getServer().overworld().getGameTime();
        if (!searchDue(stack, now)) return;

        ColonyData colony = registry.findNearestActive(level.dimension(), origin.x, origin.z);
        // When no colony is known, a natural nest search is requested. recordSearch still runs so
        // that the next attempt waits RETRY_INTERVAL ticks.
        if (colony == null) CompassNestSearch.request(level, origin);
        recordSearch(stack, colony, now);
    }

    /**
     * Returns true while the stack points at a live colony. The colony is found by the stored
     * UUID, or by the tracked position when the stack has no UUID. A missing or inactive colony
     * clears the tracker and both tags, which makes a new search due at once. A colony that has a
     * different id or has moved its nest is rewritten. The 0 passed as the time is harmless there,
     * because a found colony removes RETRY_AT.
     */
    static boolean refreshTarget(ItemStack stack, ColonySavedData registry) {
        LodestoneTracker tracker = stack.get(DataComponents.LODESTONE_TRACKER);
        if (tracker == null || tracker.target().isEmpty()) return false;
        CompoundTag metadata = readMetadata(stack);
        UUID id = metadata.hasUUID(TARGET_COLONY) ? metadata.getUUID(TARGET_COLONY) : null;
        GlobalPos targetPosition = tracker.target().get();
        ColonyData colony = id == null ? registry.findCompassTarget(targetPosition)
                : registry.findCompassTarget(id);
        if (colony == null || !colony.isActive()) {
            stack.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(Optional.empty(), false));
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
                tag.remove(TARGET_COLONY);
                tag.remove(RETRY_AT);
            });
            return false;
        }
        if (!colony.id().equals(id) || !colony.isAt(targetPosition.dimension(), targetPosition.pos()))
            recordSearch(stack, colony, 0);
        return true;
    }

    /**
     * A missing RETRY_AT reads as 0, so a stack that has never searched is due immediately.
     */
    static boolean searchDue(ItemStack stack, long now) {
        LodestoneTracker tracker = stack.get(DataComponents.LODESTONE_TRACKER);
        return (tracker == null || tracker.target().isEmpty())
                && now >= readMetadata(stack).getLong(RETRY_AT);
    }

    static void recordSearch(ItemStack stack, @Nullable ColonyData colony, long now) {
        Optional<GlobalPos> target = colony == null ? Optional.empty()
                : Optional.of(GlobalPos.of(colony.dimension(), colony.nestPos()));
        stack.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(target, false));
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            if (colony != null) {
                tag.putUUID(TARGET_COLONY, colony.id());
                tag.remove(RETRY_AT);
            } else {
                tag.remove(TARGET_COLONY);
                tag.putLong(RETRY_AT, now + RETRY_INTERVAL);
            }
        });
    }

    /**
     * getUnsafe exposes the backing tag, so it is only read here; all writes go through
     * CustomData.update.
     */
    private static CompoundTag readMetadata(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).getUnsafe();
    }
}
