/*
 * Records, per task kind and target position, the distinct spiders that failed that task, and
 * answers whether a given spider may still try. A target is blacklisted once three workers have
 * failed; after that, recordFailure and complete leave it unchanged, so it stays blacklisted for
 * the life of the ledger. Migration kinds are never recorded. load replays saved entries through
 * recordFailure, so untracked kinds, unknown names and bad UUIDs are dropped and the same limit
 * applies.
 */
package com.pellezo.shroomhivemind.colony;

import com.pellezo.shroomhivemind.colony.task.BlockWork;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;

/** Tracks colony-wide failed attempts by task kind and target position. */
public final class TaskAttemptLedger {
    private static final int FAILURE_LIMIT = 3;

    /**
     * Sets rather than counts, so a spider failing the same target twice counts only once.
     */
    private final Map<Key, Set<UUID>> failures = new HashMap<>();

    /** Migration work is not tracked. */
    public static boolean tracks(BlockWork.Kind kind) {
        return !kind.isMigration();
    }

    /**
     * A failure uses up the acting spider's attempt. Once three distinct workers have failed, the
     * target is blacklisted for the colony.
     */
    public boolean canAttempt(UUID worker, BlockWork.Kind kind, BlockPos target) {
        // A spider that already failed here may not retry, and no one may once the limit is
        // reached. For example, after failures by A and B, C may try but A may not.
        var previous = failures.get(new Key(kind, target));
        return previous == null
                || previous.size() < FAILURE_LIMIT && !previous.contains(worker);
    }

    public boolean isBlacklisted(BlockWork.Kind kind, BlockPos target) {
        var previous = failures.get(new Key(kind, target));
        return previous != null && previous.size() >= FAILURE_LIMIT;
    }

    /** Counts a failed attempt unless the kind is untracked or the target already blacklisted. */
    public boolean recordFailure(UUID worker, BlockWork.Kind kind, BlockPos target) {
        if (!tracks(kind) || isBlacklisted(kind, target)) {
            return false;
        }
        // Returns true only if the worker was newly added. The key holds an immutable position so
        // a mutable argument cannot alter a stored map key.
        return failures.computeIfAbsent(new Key(kind, target.immutable()), ignored -> new HashSet<>())
                .add(worker);
    }

    /** Clears recorded failures after a success; blacklisted targets stay blacklisted. */
    public boolean complete(BlockWork.Kind kind, BlockPos target) {
        if (isBlacklisted(kind, target)) {
            return false;
        }
        return failures.remove(new Key(kind, target)) != null;
    }

    public ListTag save() {
        var list = new ListTag();
        failures.forEach((key, workers) -> {
            var tag = new CompoundTag();
            tag.putString("Kind", key.kind().name());
            tag.putLong("Target", key.pos().asLong());
            var failed = new ListTag();
            workers.forEach(worker -> failed.add(NbtUtils.createUUID(worker)));
            tag.put("Workers", failed);
            list.add(tag);
        });
        return list;
    }

    public static TaskAttemptLedger load(ListTag list) {
        var ledger = new TaskAttemptLedger();
        for (var value : list) {
            // Skips entries that are not compounds or that lack a numeric target.
            if (!(value instanceof CompoundTag tag) || !tag.contains("Target", Tag.TAG_ANY_NUMERIC)) {
                continue;
            }
            final BlockWork.Kind kind;
            try {
                kind = BlockWork.Kind.valueOf(tag.getString("Kind"));
            } catch (IllegalArgumentException invalid) {
                continue;
            }
            if (!tracks(kind)) {
                continue;
            }
            var target = BlockPos.of(tag.getLong("Target"));
            // Workers are int-array UUID tags, the form NbtUtils.createUUID writes. Because
            // recordFailure refuses blacklisted targets, a saved list of five workers keeps only
            // its first three.
            for (var worker : tag.getList("Workers", Tag.TAG_INT_ARRAY)) {
                try {
                    ledger.recordFailure(NbtUtils.loadUUID(worker), kind, target);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        return ledger;
    }

    /**
     * Record equality on kind and position lets a freshly built key find an existing entry.
     */
    private record Key(BlockWork.Kind kind, BlockPos pos) {
    }
}
