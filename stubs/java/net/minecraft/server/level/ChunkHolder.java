// Stand-in for the host class net.minecraft.server.level.ChunkHolder (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.server.level;

import javax.annotation.Nullable;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

public class ChunkHolder extends GenerationChunkHolder {
    public ChunkHolder(ChunkPos pos) {
        super(pos);
    }

    void setChunk(ChunkAccess chunk) {
        this.chunk = chunk;
    }

    @Nullable
    public LevelChunk getFullChunk() {
        return chunk instanceof LevelChunk levelChunk ? levelChunk : null;
    }
}
