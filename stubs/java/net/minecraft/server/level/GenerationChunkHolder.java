// Stand-in for the host class net.minecraft.server.level.GenerationChunkHolder (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.server.level;

import javax.annotation.Nullable;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

// One chunk position's latest chunk object (proto while generating, then the level chunk).
public abstract class GenerationChunkHolder {
    protected final ChunkPos pos;
    @Nullable
    protected volatile ChunkAccess chunk;

    protected GenerationChunkHolder(ChunkPos pos) {
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return pos;
    }

    @Nullable
    public ChunkAccess getLatestChunk() {
        return chunk;
    }

    @Nullable
    public ChunkStatus getPersistedStatus() {
        ChunkAccess current = chunk;
        return current == null ? null : current.getPersistedStatus();
    }

    // The chunk when it has reached the status, else null.
    @Nullable
    public ChunkAccess getChunkIfPresentUnchecked(ChunkStatus status) {
        ChunkAccess current = chunk;
        return current != null && current.getPersistedStatus().isOrAfter(status) ? current : null;
    }

    @Nullable
    public ChunkAccess getChunkIfPresent(ChunkStatus status) {
        return getChunkIfPresentUnchecked(status);
    }
}
