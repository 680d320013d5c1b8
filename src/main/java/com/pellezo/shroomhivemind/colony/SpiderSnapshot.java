/*
 * Holds one spider's persisted state as an immutable record and converts it to and from an NBT
 * compound. The compact constructor normalizes the block and the tree-continuation flag, so both
 * constructors and load share those rules. save omits absent optional values, and load rebuilds
 * the record, returning null for bad dimensions, coordinates or enum names and clamping numeric
 * fields into range.
 */
package com.pellezo.shroomhivemind.colony;

import com.pellezo.shroomhivemind.colony.task.BlockWork;
import com.pellezo.shroomhivemind.entity.WeaverVariant;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Saved state of a single spider: where it is, what it is doing and how far its current work has
 * progressed.
 */
public record SpiderSnapshot(
        ResourceKey<Level> dimension,
        Vec3 position,
        WeaverVariant variant,
        @Nullable UUID target,
        @Nullable BlockWork.Kind work,
        @Nullable BlockPos block,
        Activity activity,
        Control control,
        long progress,
        long duration,
        int webCooldown,
        /**
         * The stationary Chopping continuation pass. Snapshots without the key load false; it is
         * only kept for tree work with a block.
         */
        boolean treeContinuation
) {
    public SpiderSnapshot {
        // Converts a mutable position to an immutable one, so later changes to the caller's
        // position cannot alter the snapshot.
        block = block == null ? null : block.immutable();
        // The flag survives only for tree work with a block. For example, a true flag with null
        // work, a non-tree kind or no block becomes false.
        treeContinuation = treeContinuation && work != null && work.isTree() && block != null;
    }

    /**
     * Builds a snapshot with no continuation pass by delegating with false.
     */
    public SpiderSnapshot(
            ResourceKey<Level> dimension,
            Vec3 position,
            WeaverVariant variant,
            @Nullable UUID target,
            @Nullable BlockWork.Kind work,
            @Nullable BlockPos block,
            Activity activity,
            Control control,
            long progress,
            long duration,
            int webCooldown
    ) {
        this(
                dimension,
                position,
                variant,
                target,
                work,
                block,
                activity,
                control,
                progress,
                duration,
                webCooldown,
                false
        );
    }

    /**
     * Saved by name() and read back with valueOf, so renaming a constant makes older entries with
     * that name load as null. Control below is handled the same way.
     */
    public enum Activity {
        IDLE,
        PLANNING,
        MOVING,
        WORKING,
        HUNTING,
        RETURNING,
        ATTACKING,
        LOCAL_WAIT,
        MIGRATING,
        WANDERING
    }

    public enum Control {
        LOCAL,
        HIVE,
        MIGRATION
    }

    /**
     * Target, work and block are omitted when null, and load turns a missing key back into null.
     */
    CompoundTag save() {
        var tag = new CompoundTag();
        tag.putString("Dimension", dimension.location().toString());
        tag.putDouble("X", position.x);
        tag.putDouble("Y", position.y);
        tag.putDouble("Z", position.z);
        tag.putString("Variant", variant.id());
        if (target != null) {
            tag.putUUID("Target", target);
        }
        if (work != null) {
            tag.putString("Work", work.name());
        }
        if (block != null) {
            tag.putLong("Block", block.asLong());
        }
        tag.putString("Activity", activity.name());
        tag.putString("Control", control.name());
        // Progress and duration are written together only for a positive duration; otherwise both
        // are absent and load reads them as 0.
        if (duration > 0L) {
            tag.putLong("Progress", progress);
            tag.putLong("Duration", duration);
        }
        tag.putInt("WebCooldown", webCooldown);
        // Only written when set; a missing key loads as false.
        if (treeContinuation) {
            tag.putBoolean("TreeContinuation", true);
        }
        return tag;
    }

    /**
     * Returns null for a bad entry: an unparsable dimension, missing or non-numeric coordinates
     * (TAG_ANY_NUMERIC matches any numeric tag), non-finite coordinates, or an unknown enum name.
     */
    static @Nullable SpiderSnapshot load(CompoundTag tag) {
        // tryParse yields null for a malformed id, and an id with an empty path is rejected as
        // well.
        var dimensionId = ResourceLocation.tryParse(tag.getString("Dimension"));
        if (dimensionId == null || dimensionId.getPath().isEmpty()
                || !tag.contains("X", Tag.TAG_ANY_NUMERIC)
                || !tag.contains("Y", Tag.TAG_ANY_NUMERIC)
                || !tag.contains("Z", Tag.TAG_ANY_NUMERIC)) {
            return null;
        }
        var position = new Vec3(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        // Coordinates were checked as numeric above, so a missing key cannot silently become 0.
        // NaN or infinite values reject the whole entry.
        if (!Double.isFinite(position.x)
                || !Double.isFinite(position.y)
                || !Double.isFinite(position.z)) {
            return null;
        }
        // valueOf throws IllegalArgumentException for an unknown Activity, work kind or Control
        // name, and the catch below turns that into a null entry.
        try {
            var duration = Math.max(0L, tag.getLong("Duration"));
            // A legacy COOLDOWN activity loads as IDLE.
            var activity = "COOLDOWN".equals(tag.getString("Activity"))
                    ? Activity.IDLE
                    : Activity.valueOf(tag.getString("Activity"));
            // A local wait needs a target, so without a saved UUID the spider falls back to IDLE.
            if (activity == Activity.LOCAL_WAIT && !tag.hasUUID("Target")) {
                activity = Activity.IDLE;
            }
            // Progress is clamped into [0, duration]. For example, progress 500 with duration 200
            // loads as 200, and with no saved duration it loads as 0. The web cooldown is clamped
            // into [0, 1800].
            return new SpiderSnapshot(
                    ResourceKey.create(Registries.DIMENSION, dimensionId),
                    position,
                    WeaverVariant.byId(tag.getString("Variant")),
                    tag.hasUUID("Target") ? tag.getUUID("Target") : null,
                    tag.contains("Work") ? BlockWork.Kind.valueOf(tag.getString("Work")) : null,
                    tag.contains("Block") ? BlockPos.of(tag.getLong("Block")) : null,
                    activity,
                    Control.valueOf(tag.getString("Control")),
                    Math.clamp(tag.getLong("Progress"), 0L, duration),
                    duration,
                    Math.clamp(tag.getInt("WebCooldown"), 0, 1800),
                    tag.getBoolean("TreeContinuation")
            );
        } catch (IllegalArgumentException error) {
            return null;
        }
    }
}
