// Stand-in for the host class net.minecraft.world.level.chunk.ChunkGeneratorStructureState (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

// The structure sets of a level with their placements, the level seed and the ring positions.
public class ChunkGeneratorStructureState {
    private final RandomState randomState;
    private final long levelSeed;
    private final List<Holder<StructureSet>> possibleStructureSets;
    private final Map<Structure, List<StructurePlacement>> placementsForStructure = new HashMap<>();
    private final Map<ConcentricRingsStructurePlacement, List<ChunkPos>> ringPositions = new HashMap<>();

    public ChunkGeneratorStructureState(RandomState randomState, long levelSeed, List<Holder<StructureSet>> structureSets) {
        this.randomState = randomState;
        this.levelSeed = levelSeed;
        this.possibleStructureSets = List.copyOf(structureSets);
        for (Holder<StructureSet> set : possibleStructureSets) {
            for (StructureSet.StructureSelectionEntry entry : set.value().structures()) {
                placementsForStructure.computeIfAbsent(entry.structure().value(), key -> new ArrayList<>())
                        .add(set.value().placement());
            }
        }
    }

    public List<StructurePlacement> getPlacementsForStructure(Holder<Structure> structure) {
        return placementsForStructure.getOrDefault(structure.value(), List.of());
    }

    public List<Holder<StructureSet>> possibleStructureSets() {
        return possibleStructureSets;
    }

    public RandomState randomState() {
        return randomState;
    }

    public long getLevelSeed() {
        return levelSeed;
    }

    @Nullable
    public synchronized List<ChunkPos> getRingPositionsFor(ConcentricRingsStructurePlacement placement) {
        boolean used = possibleStructureSets.stream().anyMatch(set -> set.value().placement() == placement);
        if (!used) {
            return null;
        }
        return ringPositions.computeIfAbsent(placement, this::generateRingPositions);
    }

    // Positions spread on rings around the origin: the first ring holds spread positions, later rings more.
    private List<ChunkPos> generateRingPositions(ConcentricRingsStructurePlacement placement) {
        List<ChunkPos> positions = new ArrayList<>();
        if (placement.distance() == 0 || placement.count() == 0) {
            return positions;
        }
        RandomSource random = RandomSource.create(levelSeed ^ placement.salt());
        double angle = random.nextDouble() * Math.PI * 2.0;
        int ring = 0;
        int inRing = 0;
        int perRing = Math.max(1, placement.spread());
        for (int i = 0; i < placement.count(); i++) {
            // Positions stay where this formula puts them, unlike the game, which nudges each one
            // toward a nearby preferred biome of the placement.
            double radius = 4 * placement.distance() + placement.distance() * ring * 6
                    + (random.nextDouble() - 0.5) * placement.distance() * 2.5;
            positions.add(new ChunkPos((int) Math.round(Math.cos(angle) * radius),
                    (int) Math.round(Math.sin(angle) * radius)));
            angle += Math.PI * 2.0 / perRing;
            if (++inRing == perRing) {
                ring++;
                inRing = 0;
                perRing = Math.max(1, Math.min(perRing + 2 * perRing / (ring + 1), placement.count() - i - 1));
                angle += random.nextDouble() * Math.PI;
            }
        }
        return positions;
    }
}
