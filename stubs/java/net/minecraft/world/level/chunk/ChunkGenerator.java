// Stand-in for the host class net.minecraft.world.level.chunk.ChunkGenerator (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class ChunkGenerator {
    /**
     * Every structure set is kept here, unlike the game, which keeps only the sets whose
     * structures can appear in the biomes of the generator's biome source.
     */
    public ChunkGeneratorStructureState createState(HolderLookup<StructureSet> structureSets, RandomState randomState, long seed) {
        List<Holder<StructureSet>> sets = new ArrayList<>(structureSets.listElements().toList());
        return new ChunkGeneratorStructureState(randomState, seed, sets);
    }

    // The biome the generator puts at a quart position (the flat stand-in has no biome source of its own).
    public abstract Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ);

    @Nullable
    public Pair<BlockPos, Holder<Structure>> findNearestMapStructure(
            ServerLevel level, HolderSet<Structure> structures, BlockPos pos, int searchRadius, boolean skipKnownStructures) {
        ChunkGeneratorStructureState state = level.getChunkSource().getGeneratorState();
        Map<StructurePlacement, Set<Holder<Structure>>> byPlacement = new LinkedHashMap<>();
        for (Holder<Structure> holder : structures) {
            for (StructurePlacement placement : state.getPlacementsForStructure(holder)) {
                byPlacement.computeIfAbsent(placement, key -> new LinkedHashSet<>()).add(holder);
            }
        }
        if (byPlacement.isEmpty()) {
            return null;
        }
        StructureManager structureManager = level.structureManager();
        Pair<BlockPos, Holder<Structure>> best = null;
        double bestDistance = Double.MAX_VALUE;
        List<Map.Entry<StructurePlacement, Set<Holder<Structure>>>> spread = new ArrayList<>();
        for (Map.Entry<StructurePlacement, Set<Holder<Structure>>> entry : byPlacement.entrySet()) {
            if (entry.getKey() instanceof ConcentricRingsStructurePlacement rings) {
                List<ChunkPos> positions = state.getRingPositionsFor(rings);
                // A placement with no ring positions is skipped here, unlike the game, which
                // throws IllegalStateException in that case.
                if (positions == null) {
                    continue;
                }
                for (ChunkPos chunk : positions) {
                    Pair<BlockPos, Holder<Structure>> found = getStructureGeneratingAt(
                            entry.getValue(), level, structureManager, skipKnownStructures, rings, chunk);
                    if (found != null && found.getFirst().distSqr(pos) < bestDistance) {
                        bestDistance = found.getFirst().distSqr(pos);
                        best = found;
                    }
                }
            } else if (entry.getKey() instanceof RandomSpreadStructurePlacement) {
                spread.add(entry);
            }
        }
        if (spread.isEmpty()) {
            return best;
        }
        int chunkX = SectionPos.blockToSectionCoord(pos.getX());
        int chunkZ = SectionPos.blockToSectionCoord(pos.getZ());
        // Ring by ring of spread regions; the first ring with a hit ends the search.
        for (int radius = 0; radius <= searchRadius; radius++) {
            boolean found = false;
            for (Map.Entry<StructurePlacement, Set<Holder<Structure>>> entry : spread) {
                RandomSpreadStructurePlacement placement = (RandomSpreadStructurePlacement) entry.getKey();
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        if (Math.abs(dx) != radius && Math.abs(dz) != radius) {
                            continue;
                        }
                        ChunkPos chunk = placement.getPotentialStructureChunk(state.getLevelSeed(),
                                chunkX + placement.spacing() * dx, chunkZ + placement.spacing() * dz);
                        Pair<BlockPos, Holder<Structure>> hit = getStructureGeneratingAt(
                                entry.getValue(), level, structureManager, skipKnownStructures, placement, chunk);
                        if (hit != null) {
                            found = true;
                            double distance = hit.getFirst().distSqr(pos);
                            if (distance < bestDistance) {
                                bestDistance = distance;
                                best = hit;
                            }
                        }
                    }
                }
            }
            if (found) {
                return best;
            }
        }
        return best;
    }

    @Nullable
    private static Pair<BlockPos, Holder<Structure>> getStructureGeneratingAt(
            Set<Holder<Structure>> structures, LevelReader level, StructureManager structureManager,
            boolean skipKnownStructures, StructurePlacement placement, ChunkPos chunkPos) {
        for (Holder<Structure> holder : structures) {
            // Each candidate chunk is loaded to STRUCTURE_STARTS for every structure, unlike the
            // game, which first asks the structure manager whether a start is present and moves on
            // without loading when it is not.
            ChunkAccess chunk = level.getChunk(chunkPos.x, chunkPos.z, ChunkStatus.STRUCTURE_STARTS);
            StructureStart start = structureManager.getStartForStructure(SectionPos.bottomOf(chunk), holder.value(), chunk);
            if (start != null && start.isValid() && (!skipKnownStructures || tryAddReference(structureManager, start))) {
                return Pair.of(placement.getLocatePos(start.getChunkPos()), holder);
            }
        }
        return null;
    }

    private static boolean tryAddReference(StructureManager structureManager, StructureStart start) {
        if (start.canBeReferenced()) {
            structureManager.addReference(start);
            return true;
        }
        return false;
    }

    // STRUCTURE_STARTS: each structure set whose placement picks this chunk tries its structures by weight.
    public void createStructures(RegistryAccess registryAccess, ChunkGeneratorStructureState state,
            StructureManager structureManager, ChunkAccess chunk, StructureTemplateManager templates) {
        ChunkPos pos = chunk.getPos();
        SectionPos section = SectionPos.bottomOf(chunk);
        for (Holder<StructureSet> setHolder : state.possibleStructureSets()) {
            StructureSet set = setHolder.value();
            // Unlike the game, a set is not skipped when one of its structures already has a valid
            // start in this chunk.
            if (set.structures().isEmpty() || !set.placement().isStructureChunk(state, pos.x, pos.z)) {
                continue;
            }
            List<StructureSet.StructureSelectionEntry> remaining = new ArrayList<>(set.structures());
            // Seeded from the level seed, the packed chunk position and the salt, unlike the game,
            // which seeds a worldgen random with the chunk's large-feature seed, so weighted picks
            // differ from the game's.
            RandomSource random = RandomSource.create(state.getLevelSeed() ^ pos.toLong() * 31L ^ set.placement().salt());
            while (!remaining.isEmpty()) {
                StructureSet.StructureSelectionEntry chosen = remaining.getFirst();
                if (remaining.size() > 1) {
                    int total = remaining.stream().mapToInt(StructureSet.StructureSelectionEntry::weight).sum();
                    int roll = total > 0 ? random.nextInt(total) : 0;
                    for (StructureSet.StructureSelectionEntry entry : remaining) {
                        roll -= entry.weight();
                        if (roll < 0) {
                            chosen = entry;
                            break;
                        }
                    }
                }
                if (tryGenerateStructure(chosen, structureManager, registryAccess, state, templates, chunk, section)) {
                    break;
                }
                remaining.remove(chosen);
            }
        }
    }

    private boolean tryGenerateStructure(StructureSet.StructureSelectionEntry entry, StructureManager structureManager,
            RegistryAccess registryAccess, ChunkGeneratorStructureState state, StructureTemplateManager templates,
            ChunkAccess chunk, SectionPos section) {
        Structure structure = entry.structure().value();
        StructureStart existing = structureManager.getStartForStructure(section, structure, chunk);
        int references = existing != null ? existing.getReferences() : 0;
        HolderSet<Biome> biomes = structure.biomes();
        StructureStart start = structure.generate(registryAccess, this, state.randomState(), templates,
                state.getLevelSeed(), chunk.getPos(), references, chunk, biomes::contains);
        if (start.isValid()) {
            structureManager.setStartForStructure(section, structure, start, chunk);
            return true;
        }
        return false;
    }

    // STRUCTURE_REFERENCES: records every start nearby whose box reaches this chunk.
    public void createReferences(WorldGenLevel level, StructureManager structureManager, ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        SectionPos section = SectionPos.bottomOf(chunk);
        // Only starts in the 3x3 chunks around this one are checked, unlike the game, which scans
        // 8 chunks each way, so a start farther than one chunk whose box reaches this chunk gets
        // no reference.
        int radius = 1;
        for (int x = pos.x - radius; x <= pos.x + radius; x++) {
            for (int z = pos.z - radius; z <= pos.z + radius; z++) {
                long source = ChunkPos.asLong(x, z);
                for (StructureStart start : level.getChunk(x, z, ChunkStatus.STRUCTURE_STARTS).getAllStarts().values()) {
                    if (start.isValid() && start.getBoundingBox().intersects(
                            pos.getMinBlockX(), pos.getMinBlockZ(), pos.getMaxBlockX(), pos.getMaxBlockZ())) {
                        structureManager.addReferenceForStructure(section, start.getStructure(), source, chunk);
                    }
                }
            }
        }
    }

    public CompletableFuture<ChunkAccess> createBiomes(RandomState randomState, StructureManager structureManager, ChunkAccess chunk) {
        // Fills biomes on the calling thread and returns an already-completed future, unlike the
        // game, which runs this step on a background executor.
        chunk.fillBiomesFromNoise((x, y, z, sampler) -> getNoiseBiome(x, y, z), randomState.sampler());
        return CompletableFuture.completedFuture(chunk);
    }

    public abstract CompletableFuture<ChunkAccess> fillFromNoise(RandomState randomState, StructureManager structureManager, ChunkAccess chunk);

    public abstract void buildSurface(WorldGenRegion region, StructureManager structureManager, RandomState randomState, ChunkAccess chunk);

    public abstract void applyCarvers(WorldGenRegion region, long seed, RandomState randomState, StructureManager structureManager, ChunkAccess chunk);

    public abstract void spawnOriginalMobs(WorldGenRegion region);

    // FEATURES: places the pieces of every referenced start, by generation step, with a per-chunk random.
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        ChunkPos pos = chunk.getPos();
        SectionPos section = SectionPos.of(pos, level.getMinSection());
        BoundingBox chunkBox = new BoundingBox(pos.getMinBlockX(), level.getMinBuildHeight(), pos.getMinBlockZ(),
                pos.getMaxBlockX(), level.getMaxBuildHeight() - 1, pos.getMaxBlockZ());
        Registry<Structure> registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        List<Structure> structures = new ArrayList<>(chunk.getAllReferences().keySet());
        structures.sort(Comparator.<Structure>comparingInt(structure -> structure.step().ordinal())
                .thenComparing(structure -> String.valueOf(registry.getKey(structure))));
        // Only structure pieces are placed; the biomes' placed features are not, unlike the game,
        // which places both step by step.
        for (int index = 0; index < structures.size(); index++) {
            Structure structure = structures.get(index);
            RandomSource random = RandomSource.create(level.getSeed() ^ pos.toLong() * 0x5DEECE66DL
                    ^ (structure.step().ordinal() * 10000L + index));
            for (StructureStart start : structureManager.startsForStructure(section, structure)) {
                start.placeInChunk(level, structureManager, this, random, chunkBox, pos);
            }
        }
    }

    public abstract int getGenDepth();

    public abstract int getSeaLevel();

    public abstract int getMinY();

    // One above the highest block of the given heightmap type in the generated column.
    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState);

    public int getFirstFreeHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        return getBaseHeight(x, z, type, level, randomState);
    }
}
