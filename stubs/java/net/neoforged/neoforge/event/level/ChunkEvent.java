// Stand-in for the host class net.neoforged.neoforge.event.level.ChunkEvent (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.neoforged.neoforge.event.level;

import javax.annotation.Nullable;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

public abstract class ChunkEvent extends LevelEvent {
    private final ChunkAccess chunk;

    protected ChunkEvent(ChunkAccess chunk) {
        super(levelOf(chunk));
        this.chunk = chunk;
    }

    @Nullable
    private static LevelAccessor levelOf(ChunkAccess chunk) {
        return chunk instanceof LevelChunk loaded ? loaded.getLevel() : null;
    }

    public ChunkAccess getChunk() {
        return chunk;
    }

    // Fired when a chunk becomes loaded in a level (LevelChunk, so getLevel() is its level).
    public static class Load extends ChunkEvent {
        private final boolean newChunk;

        public Load(ChunkAccess chunk, boolean newChunk) {
            super(chunk);
            this.newChunk = newChunk;
        }

        public boolean isNewChunk() {
            return newChunk;
        }
    }

    // Fired when a loaded chunk is unloaded from its level.
    public static class Unload extends ChunkEvent {
        public Unload(ChunkAccess chunk) {
            super(chunk);
        }
    }
}
