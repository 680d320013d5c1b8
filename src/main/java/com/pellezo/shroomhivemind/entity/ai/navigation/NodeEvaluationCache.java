/*
 * Memoizes navigation queries between begin and end, keyed by block position or by bounding box.
 * Outside that span every call goes straight to the supplied query. Boolean answers are stored as
 * 1 for false and 2 for true, so getByte's default of 0 means not yet computed. Nothing is
 * invalidated before end, so answers reflect the world as it was first queried during the span.
 */
package com.pellezo.shroomhivemind.entity.ai.navigation;

import it.unimi.dsi.fastutil.objects.Object2ByteOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class NodeEvaluationCache {
    private final Object2ObjectOpenHashMap<BlockPos, Vec3> feet = new Object2ObjectOpenHashMap<>();
    private final Object2ByteOpenHashMap<BlockPos> climbing = new Object2ByteOpenHashMap<>();
    private final Object2ByteOpenHashMap<AABB> clearance = new Object2ByteOpenHashMap<>();
    private final Object2ByteOpenHashMap<AABB> support = new Object2ByteOpenHashMap<>();
    private final Object2ByteOpenHashMap<AABB> floor = new Object2ByteOpenHashMap<>();
    private final Object2ByteOpenHashMap<AABB> loaded = new Object2ByteOpenHashMap<>();
    private boolean active;

    void begin() {
        // Clearing first means a second begin never reuses results from an earlier span.
        end();
        active = true;
    }

    void end() {
        active = false;
        feet.clear();
        climbing.clear();
        clearance.clear();
        support.clear();
        floor.clear();
        loaded.clear();
    }

    Vec3 feet(BlockPos position, Function<BlockPos, Vec3> query) {
        if (!active) return query.apply(position);
        Vec3 result = feet.get(position);
        // A null answer is indistinguishable from a missing entry, so it is recomputed on each
        // call.
        if (result == null) {
            result = query.apply(position);
            // Stored immutable because callers may pass a mutable position they later move.
            feet.put(position.immutable(), result);
        }
        return result;
    }

    boolean climbable(BlockPos position, Predicate<BlockPos> query) {
        if (!active) return query.test(position);
        byte result = climbing.getByte(position);
        if (result == 0) {
            // Example: a climbable position stores 2, and later calls return true without running
            // the query.
            result = (byte) (query.test(position) ? 2 : 1);
            climbing.put(position.immutable(), result);
        }
        return result == 2;
    }

    boolean clear(AABB bounds, Predicate<AABB> query) {
        return test(clearance, bounds, query);
    }

    boolean supported(AABB bounds, Predicate<AABB> query) {
        return test(support, bounds, query);
    }

    boolean onFloor(AABB bounds, Predicate<AABB> query) {
        return test(floor, bounds, query);
    }

    boolean loaded(AABB bounds, Predicate<AABB> query) {
        return test(loaded, bounds, query);
    }

    private boolean test(Object2ByteOpenHashMap<AABB> results, AABB bounds, Predicate<AABB> query) {
        if (!active) return query.test(bounds);
        byte result = results.getByte(bounds);
        if (result == 0) {
            result = (byte) (query.test(bounds) ? 2 : 1);
            // The box is stored as given; AABB instances are immutable.
            results.put(bounds, result);
        }
        return result == 2;
    }
}
