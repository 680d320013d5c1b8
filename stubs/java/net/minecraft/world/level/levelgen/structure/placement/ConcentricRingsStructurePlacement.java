// Stand-in for the host class net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.List;

import net.minecraft.core.HolderSet;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public class ConcentricRingsStructurePlacement extends StructurePlacement {
    private final int distance;
    private final int spread;
    private final int count;
    private final HolderSet<Biome> preferredBiomes;

    /**
     * Takes no frequency reduction method and no exclusion zone, unlike the game's full
     * constructor for this class, which takes both.
     */
    public ConcentricRingsStructurePlacement(Vec3i locateOffset, float frequency, int salt, int distance, int spread,
            int count, HolderSet<Biome> preferredBiomes) {
        super(locateOffset, frequency, salt);
        this.distance = distance;
        this.spread = spread;
        this.count = count;
        this.preferredBiomes = preferredBiomes;
    }

    public int distance() {
        return distance;
    }

    public int spread() {
        return spread;
    }

    public int count() {
        return count;
    }

    public HolderSet<Biome> preferredBiomes() {
        return preferredBiomes;
    }

    @Override
    protected boolean isPlacementChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        List<ChunkPos> ring = state.getRingPositionsFor(this);
        return ring != null && ring.contains(new ChunkPos(chunkX, chunkZ));
    }
}
