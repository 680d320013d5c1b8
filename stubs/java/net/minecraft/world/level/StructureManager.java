// Stand-in for the host class net.minecraft.world.level.StructureManager (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

// Structure starts and references read through the chunks of a level (or of a generation region).
public class StructureManager {
    private final LevelAccessor level;

    public StructureManager(LevelAccessor level) {
        this.level = level;
    }

    public StructureManager forWorldGenRegion(WorldGenRegion region) {
        if (region.getLevel() != level) {
            throw new IllegalStateException("Using invalid structure manager (source level: " + region.getLevel()
                    + ", region: " + region + ")");
        }
        return new StructureManager(region);
    }

    public List<StructureStart> startsForStructure(SectionPos section, Structure structure) {
        ChunkAccess chunk = level.getChunk(section.x(), section.z(), ChunkStatus.STRUCTURE_REFERENCES);
        LongSet references = chunk.getReferencesForStructure(structure);
        List<StructureStart> starts = new ArrayList<>();
        for (LongIterator it = references.iterator(); it.hasNext(); ) {
            ChunkPos source = new ChunkPos(it.nextLong());
            // The section is built at height 0, where vanilla uses the level's minimum section;
            // getStartForStructure ignores the section here, so the lookup is not affected.
            StructureStart start = getStartForStructure(SectionPos.of(source, 0), structure,
                    level.getChunk(source.x, source.z, ChunkStatus.STRUCTURE_STARTS));
            if (start != null && start.isValid()) {
                starts.add(start);
            }
        }
        return starts;
    }

    @Nullable
    public StructureStart getStartForStructure(SectionPos section, Structure structure, ChunkAccess chunk) {
        return chunk.getStartForStructure(structure);
    }

    public void setStartForStructure(SectionPos section, Structure structure, StructureStart start, ChunkAccess chunk) {
        chunk.setStartForStructure(structure, start);
    }

    public void addReferenceForStructure(SectionPos section, Structure structure, long reference, ChunkAccess chunk) {
        chunk.addReferenceForStructure(structure, reference);
    }

    public boolean shouldGenerateStructures() {
        // Gives true when the level has no server, and otherwise reads the server's world
        // generation options; vanilla reads the WorldOptions given to its constructor.
        return level.getServer() == null || level.getServer().getWorldData().worldGenOptions().generateStructures();
    }

    public Map<Structure, LongSet> getAllStructuresAt(BlockPos pos) {
        return level.getChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()),
                ChunkStatus.STRUCTURE_REFERENCES).getAllReferences();
    }

    // The start of the structure whose overall box holds the position, or INVALID_START.
    public StructureStart getStructureAt(BlockPos pos, Structure structure) {
        for (StructureStart start : startsForStructure(SectionPos.of(pos), structure)) {
            if (start.getBoundingBox().isInside(pos)) {
                return start;
            }
        }
        return StructureStart.INVALID_START;
    }

    // The start of the structure with a piece whose box holds the position, or INVALID_START.
    public StructureStart getStructureWithPieceAt(BlockPos pos, Structure structure) {
        for (StructureStart start : startsForStructure(SectionPos.of(pos), structure)) {
            if (structureHasPieceAt(pos, start)) {
                return start;
            }
        }
        return StructureStart.INVALID_START;
    }

    public boolean structureHasPieceAt(BlockPos pos, StructureStart start) {
        for (StructurePiece piece : start.getPieces()) {
            if (piece.getBoundingBox().isInside(pos)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasAnyStructureAt(BlockPos pos) {
        for (Structure structure : getAllStructuresAt(pos).keySet()) {
            if (getStructureAt(pos, structure).isValid()) {
                return true;
            }
        }
        return false;
    }

    public void addReference(StructureStart start) {
        // Only raises the start's own reference count; vanilla also records the reference in its
        // StructureCheck.
        start.addReference();
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }
}
