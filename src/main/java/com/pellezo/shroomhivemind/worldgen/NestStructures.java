/*
 * Keeps the nest structure data stored in chunks in line with the colony registry. The two public
 * entry points that take a colony look the structure up by ID and act on the chunk at the colony's
 * nest position. remove clears both the start and the reference maps, and moved installs a fresh
 * start holding one placed piece. currentStart first registers or recovers any colony snapshot
 * saved in the nest block entity, then decides whether to keep the start, move it, or remove it,
 * and calls the level's structure-start notification whenever it changes the chunk.
 */
package com.pellezo.shroomhivemind.worldgen;

import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.ColonySavedData;
import com.pellezo.shroomhivemind.colony.migration.MigrationData;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

/**
 * Keeps the chunk's structure start and reference data for the nest structure in step with the
 * tracked natural colonies, refreshing it after a move and removing it when the nest is gone.
 */
public final class NestStructures {
    /**
     * Registry key of the nest structure; if the structure registry has no entry for it,
     * remove(level, colony) and moved(level, colony) do nothing.
     */
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath(
            "shroomhivemind",
            "shroom_nest");

    /**
     * Skips colonies that are not natural, then strips the structure data from the chunk that
     * holds the colony's nest.
     */
    public static void remove(ServerLevel level, ColonyData colony) {
        if (!colony.isNatural()) {
            return;
        }

        Structure structure = level.registryAccess()
                .registryOrThrow(Registries.STRUCTURE)
                .get(ID);
        if (structure != null) {
            remove(level, level.getChunkAt(colony.nestPos()), structure);
        }
    }

    /**
     * Removes the structure's start and references from the chunk, then notifies the level that the
     * chunk's structure starts changed.
     */
    public static void remove(ServerLevel level, ChunkAccess chunk, Structure structure) {
        // Copies the chunk's map, edits the copy and passes it back through the setter instead of
        // changing the returned map in place; references are handled the same way below.
        HashMap<Structure, StructureStart> starts = new HashMap<>(chunk.getAllStarts());
        starts.remove(structure);
        chunk.setAllStarts(starts);

        HashMap<Structure, LongSet> references = new HashMap<>(chunk.getAllReferences());
        references.remove(structure);
        chunk.setAllReferences(references);
        // Called only after both maps are replaced, so the level sees the start and its reference
        // removed together.
        level.onStructureStartsAvailable(chunk);
    }

    /**
     * Applies the same guards as remove: only natural colonies, and only when the structure is
     * registered.
     */
    public static void moved(ServerLevel level, ColonyData colony) {
        if (!colony.isNatural()) {
            return;
        }

        Structure structure = level.registryAccess()
                .registryOrThrow(Registries.STRUCTURE)
                .get(ID);
        if (structure == null) {
            return;
        }

        moved(level, level.getChunkAt(colony.nestPos()), structure, colony);
    }

    /**
     * Replaces any existing start with one anchored at the chunk containing the nest, reference
     * count 0, and one already-checked piece at the nest. From currentStart the nest shares the
     * recorded X and Z, so it lies in the same chunk.
     */
    private static void moved(ServerLevel level, ChunkAccess chunk, Structure structure, ColonyData colony) {
        var position = colony.nestPos();
        chunk.setStartForStructure(
                structure,
                new StructureStart(
                        structure,
                        new ChunkPos(position),
                        0,
                        new PiecesContainer(List.of(ShroomNestPiece.placedAt(position)))));
        // The reference points at the chunk itself, so the start and its reference stay in one
        // chunk.
        chunk.addReferenceForStructure(structure, chunk.getPos().toLong());
        // Notify the level that this chunk's structure starts changed.
        level.onStructureStartsAvailable(chunk);
    }

    /**
     * Returns the start that should be observed for this chunk. A colony snapshot stored in the nest
     * block entity is registered or recovered first. The start is kept while an active natural colony
     * sits at the recorded position, moved to a completed migration directly above it, and removed
     * otherwise.
     */
    public static StructureStart currentStart(
            ServerLevel level,
            ChunkAccess chunk,
            Structure structure,
            BlockPos recorded) {
        ColonySavedData registry = ColonySavedData.get(level.getServer());
        CompoundTag block = chunk.getBlockEntityNbtForSaving(recorded, level.registryAccess());
        // Acts only when the block entity data carries a ColonyId.
        if (block != null && block.hasUUID("ColonyId")) {
            if (block.contains("Colony", Tag.TAG_COMPOUND)) {
                ColonyData snapshot = ColonyData.load(block.getCompound("Colony"));
                // A snapshot is accepted only if its id matches ColonyId and it is active, natural
                // and in the Overworld at the recorded position. NaturalPending then chooses
                // between registering it as new and recovering it.
                if (snapshot.id().equals(block.getUUID("ColonyId"))
                        && snapshot.isActive()
                        && snapshot.isNatural()
                        && snapshot.isAt(Level.OVERWORLD, recorded)) {
                    if (block.getBoolean("NaturalPending")) {
                        registry.registerNatural(snapshot);
                    } else {
                        registry.recover(snapshot, Level.OVERWORLD, recorded);
                    }
                }
            } else if (block.getBoolean("NaturalPending")) {
                // With no snapshot but NaturalPending set, a new natural colony is created under
                // the stored id, with a null biome key when the biome has none.
                registry.createNatural(
                        block.getUUID("ColonyId"),
                        recorded,
                        level.random,
                        level.getBiome(recorded).unwrapKey().orElse(null));
            }
        }

        // This lookup sees any colony registered just above, so a nest that is still pending keeps
        // its start.
        ColonyData current = registry.findActiveAt(Level.OVERWORLD, recorded);
        if (current != null && current.isNatural()) {
            return chunk.getStartForStructure(structure);
        }

        // Looks for a completed migration straight upward: same X and Z, higher Y. For example,
        // recorded (100, -30, 200) matches a colony at (100, 12, 200) but not one at (101, 12,
        // 200). If several match, the first in stream order wins.
        ColonyData moved = registry.colonies().stream()
                .filter(colony -> colony.isNatural()
                        && colony.dimension().equals(Level.OVERWORLD)
                        && colony.migration().stage() == MigrationData.Stage.COMPLETE
                        && colony.nestPos().getX() == recorded.getX()
                        && colony.nestPos().getZ() == recorded.getZ()
                        && colony.nestPos().getY() > recorded.getY())
                .findFirst()
                .orElse(null);
        if (moved != null) {
            moved(level, chunk, structure, moved);
            return chunk.getStartForStructure(structure);
        }

        // No colony at the position and none above it, so the chunk loses the structure and
        // callers get INVALID_START.
        remove(level, chunk, structure);
        return StructureStart.INVALID_START;
    }

    private NestStructures() {}
}
