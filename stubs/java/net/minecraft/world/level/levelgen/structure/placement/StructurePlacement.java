// Stand-in for the host class net.minecraft.world.level.levelgen.structure.placement.StructurePlacement (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public abstract class StructurePlacement {
    private final Vec3i locateOffset;
    private final float frequency;
    private final int salt;

    protected StructurePlacement(Vec3i locateOffset, float frequency, int salt) {
        this.locateOffset = locateOffset;
        this.frequency = frequency;
        this.salt = salt;
    }

    public boolean isStructureChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        if (!isPlacementChunk(state, chunkX, chunkZ)) {
            return false;
        }
        if (frequency >= 1.0F) {
            return true;
        }
        // One fixed seeded draw decides frequency below 1 and no exclusion zone is checked,
        // whereas Minecraft uses the placement's frequency reduction method and also rejects
        // chunks inside an exclusion zone.
        RandomSource random = RandomSource.create(state.getLevelSeed() ^ chunkX * 341873128712L
                ^ chunkZ * 132897987541L ^ salt);
        return random.nextFloat() < frequency;
    }

    protected abstract boolean isPlacementChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ);

    public BlockPos getLocatePos(ChunkPos chunkPos) {
        return new BlockPos(chunkPos.getMinBlockX(), 0, chunkPos.getMinBlockZ()).offset(locateOffset);
    }

    public Vec3i locateOffset() {
        return locateOffset;
    }

    public float frequency() {
        return frequency;
    }

    public int salt() {
        return salt;
    }
}
