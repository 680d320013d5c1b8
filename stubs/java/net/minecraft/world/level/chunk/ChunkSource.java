// Stand-in for the host class net.minecraft.world.level.chunk.ChunkSource (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.chunk;

import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public abstract class ChunkSource implements AutoCloseable {
    @Nullable
    public abstract ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean create);

    public abstract BlockGetter getLevel();

    // The fully loaded chunk, never loading one.
    @Nullable
    public LevelChunk getChunkNow(int x, int z) {
        return getChunk(x, z, false);
    }

    @Nullable
    public LevelChunk getChunk(int x, int z, boolean create) {
        return (LevelChunk) getChunk(x, z, ChunkStatus.FULL, create);
    }

    public boolean hasChunk(int x, int z) {
        return getChunk(x, z, ChunkStatus.FULL, false) != null;
    }

    public void tick(BooleanSupplier hasTimeLeft, boolean tickChunks) {
    }

    public int getLoadedChunksCount() {
        return 0;
    }

    public String gatherStats() {
        return getClass().getSimpleName();
    }

    @Override
    public void close() {
    }
}
