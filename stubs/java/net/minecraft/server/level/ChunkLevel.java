// Stand-in for the host class net.minecraft.server.level.ChunkLevel (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.server.level;

import javax.annotation.Nullable;

import net.minecraft.world.level.chunk.status.ChunkPyramid;
import net.minecraft.world.level.chunk.status.ChunkStatus;

// Ticket levels: 33 keeps a chunk fully loaded, lower levels tick it, each level above 33 one status less.
public final class ChunkLevel {
    public static final int FULL_CHUNK_LEVEL = 33;
    public static final int BLOCK_TICKING_LEVEL = 32;
    public static final int ENTITY_TICKING_LEVEL = 31;
    public static final int MAX_LEVEL = byStatus(ChunkStatus.EMPTY);

    private ChunkLevel() {
    }

    // 33 plus how far from a full chunk the status is still needed by the generation steps.
    public static int byStatus(ChunkStatus status) {
        return FULL_CHUNK_LEVEL + ChunkPyramid.GENERATION_PYRAMID.getStepTo(ChunkStatus.FULL).getAccumulatedRadiusOf(status);
    }

    // The most advanced status whose level is at least the given one.
    @Nullable
    public static ChunkStatus generationStatus(int level) {
        if (level <= FULL_CHUNK_LEVEL) return ChunkStatus.FULL;
        ChunkStatus best = null;
        for (ChunkStatus status : ChunkStatus.getStatusList()) if (byStatus(status) >= level) best = status;
        return best;
    }

    public static boolean isLoaded(int level) {
        return level <= MAX_LEVEL;
    }

    public static boolean isBlockTicking(int level) {
        return level <= BLOCK_TICKING_LEVEL;
    }

    public static boolean isEntityTicking(int level) {
        return level <= ENTITY_TICKING_LEVEL;
    }
}
