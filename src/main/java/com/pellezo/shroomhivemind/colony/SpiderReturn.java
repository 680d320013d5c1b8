/*
 * Records the dimension and chunk kept loaded for a spider until a game-time deadline set DURATION
 * ticks after the start. at() moves the target but keeps the same deadline. keepsLoaded is true
 * strictly before the deadline. save writes the duration in use, so load can shorten deadlines
 * saved under a longer earlier duration.
 */
package com.pellezo.shroomhivemind.colony;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** Per-spider return timer for the dimension/chunk kept loaded until the deadline. */
public record SpiderReturn(ResourceKey<Level> dimension, ChunkPos chunk, long deadline) {
    public static final int DURATION = 7_200;
    private static final int LEGACY_DURATION = 14_400;

    public static SpiderReturn start(ResourceKey<Level> dimension, ChunkPos chunk, long gameTime) {
        return new SpiderReturn(
            dimension,
            chunk,
            gameTime > Long.MAX_VALUE - DURATION ? Long.MAX_VALUE : gameTime + DURATION
        );
    }

    public SpiderReturn at(ResourceKey<Level> dimension, ChunkPos chunk) {
        return new SpiderReturn(dimension, chunk, this.deadline);
    }

    public boolean keepsLoaded(long gameTime) { return gameTime < this.deadline; }

    CompoundTag save() {
        var tag = new CompoundTag();
        tag.putString("Dimension", this.dimension.location().toString());
        tag.putLong("Chunk", this.chunk.toLong());
        tag.putLong("Deadline", this.deadline);
        tag.putInt("Duration", DURATION);
        return tag;
    }

    @Nullable static SpiderReturn load(CompoundTag tag) {
        var id = ResourceLocation.tryParse(tag.getString("Dimension"));
        // A tag without Duration is treated as written with LEGACY_DURATION.
        int previousDuration = tag.contains("Duration", Tag.TAG_ANY_NUMERIC)
            ? tag.getInt("Duration") : LEGACY_DURATION;
        long legacyDeadline = Math.max(0, tag.getLong("Deadline"));
        // Takes off the difference between the durations and never goes below 0. Example: a saved
        // deadline of 20,000 without Duration loses 7,200 and becomes 12,800; with Duration 7,200
        // it stays the same.
        long deadline = Math.max(0, legacyDeadline - Math.max(0, previousDuration - (long) DURATION));
        // Returns null when the dimension does not parse, its path is empty, or the chunk or
        // deadline is missing.
        return id == null || id.getPath().isEmpty() || !tag.contains("Chunk") || !tag.contains("Deadline")
            ? null
            : new SpiderReturn(
            ResourceKey.create(Registries.DIMENSION, id),
            new ChunkPos(tag.getLong("Chunk")),
            deadline
        );
    }
}
