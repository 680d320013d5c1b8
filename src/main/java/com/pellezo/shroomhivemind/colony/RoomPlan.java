/*
 * Describes a spherical room around a fixed center, with a radius from 0 to 6 and a set of web
 * positions inside it. expand grows the radius and picks new web cells at random from the added
 * shell so that about 70% of the sphere holds webs; clampRadius shrinks it and drops webs that
 * fall outside. contains is the membership test for both, and a radius of 0 means the room
 * contains nothing. save and load persist the radius and webs, and load discards any web outside
 * the loaded radius.
 */
package com.pellezo.shroomhivemind.colony;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;

public final class RoomPlan {
    private final BlockPos center;
    private final Set<BlockPos> webs = new HashSet<>();
    /**
     * A read-only view returned by webPositions, so callers see later changes but cannot modify
     * the set.
     */
    private final Set<BlockPos> webView = Collections.unmodifiableSet(webs);
    private int radius;

    RoomPlan(BlockPos center) { this.center = center.immutable(); }

    public int radius() { return this.radius; }
    public Set<BlockPos> webPositions() { return this.webView; }
    public boolean contains(BlockPos position) {
        // Compares the squared distance between block coordinates with the squared radius.
        return this.radius > 0 && this.center.distSqr(position) <= this.radius * this.radius;
    }

    /**
     * Only ever shrinks. Example: at radius 5, an input of 8 clamps to 6 and returns false, while
     * an input of 3 sets the radius to 3.
     */
    public boolean clampRadius(int newestRadius) {
        int clamped = Math.clamp(newestRadius, 1, 6);
        if (this.radius <= clamped) return false;
        this.radius = clamped;
        this.webs.removeIf(position -> !contains(position));
        return true;
    }

    boolean expand(int targetRadius, RandomSource random) {
        targetRadius = Math.clamp(targetRadius, 1, 6);
        if (targetRadius <= this.radius) return false;
        var additions = new ArrayList<BlockPos>();
        int sphereCells = 0;
        for (var position : BlockPos.betweenClosed(
            this.center.offset(-targetRadius, -targetRadius, -targetRadius),
            this.center.offset(targetRadius, targetRadius, targetRadius))) {
            // Walks the bounding cube and skips corner cells outside the sphere.
            if (this.center.distSqr(position) > targetRadius * targetRadius) continue;
            ++sphereCells;
            // Cells outside the old sphere form the new shell, the only place new webs are chosen
            // from.
            if (!contains(position)) additions.add(position.immutable());
        }
        // Aim for 70 % of the cells in the sphere to hold webs, picking new ones from the added shell.
        int target = (int) Math.round(0.7 * sphereCells);
        // Example for growing from 0 to 1: the sphere has 7 cells, the center plus 6 neighbours,
        // so the target is round(4.9) = 5; with no webs yet and 7 additions, 5 webs are placed.
        int missing = Math.clamp(target - this.webs.size(), 0, additions.size());
        for (int index = 0; index < missing; ++index) {
            // A partial Fisher–Yates shuffle picks `missing` distinct cells with equal chance.
            int swap = index + random.nextInt(additions.size() - index);
            Collections.swap(additions, index, swap);
            this.webs.add(additions.get(index));
        }
        this.radius = targetRadius;
        return true;
    }

    CompoundTag save() {
        var tag = new CompoundTag();
        tag.putInt("Radius", this.radius);
        tag.putLongArray("WebPositions", this.webs.stream().mapToLong(BlockPos::asLong).toArray());
        return tag;
    }

    static RoomPlan load(BlockPos center, CompoundTag tag) {
        var plan = new RoomPlan(center);
        // Clamped to 0–6, and 0 when the key is absent. Webs are filtered against the loaded
        // radius.
        plan.radius = Math.clamp(tag.getInt("Radius"), 0, 6);
        for (long encoded : tag.getLongArray("WebPositions")) {
            var position = BlockPos.of(encoded);
            if (plan.contains(position)) plan.webs.add(position);
        }
        return plan;
    }
}
