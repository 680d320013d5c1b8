/*
 * Registers the nest structure, which offers one nest piece per chunk in every biome listed by the
 * biome registry. findGenerationPoint returns nothing while nest generation is disabled. Otherwise
 * it supplies a stub whose single piece covers the whole chunk, and the piece works out later
 * whether a nest is really placed.
 */
package com.pellezo.shroomhivemind.worldgen;

import com.mojang.serialization.MapCodec;
import com.pellezo.shroomhivemind.ModConfig;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;

/**
 * Structure that places one nest piece in every chunk of any biome while nest generation is enabled.
 * Its codec takes only the biome registry and encodes to null.
 */
public final class ShroomNestStructure extends Structure {
    /**
     * Decoding builds the structure from the biome registry lookup; encoding produces null.
     */
    public static final MapCodec<ShroomNestStructure> CODEC = RegistryOps.retrieveRegistryLookup(Registries.BIOME)
            .xmap(
                    ShroomNestStructure::new,
                    structure -> null);

    private ShroomNestStructure(HolderLookup.RegistryLookup<Biome> biomes) {
        // Settings: all listed biomes, no spawn overrides, the top-layer modification step, and no
        // terrain adjustment.
        super(new StructureSettings(
                HolderSet.direct(biomes.listElements().toList()),
                Map.of(),
                GenerationStep.Decoration.TOP_LAYER_MODIFICATION,
                TerrainAdjustment.NONE));
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // The config is checked here and again in ShroomNestPiece.finishGeneration.
        if (!ModConfig.generateNests()) {
            return Optional.empty();
        }

        // The stub sits at block (8, 1, 8) of the chunk, while the piece itself spans the full
        // chunk.
        return Optional.of(new GenerationStub(
                context.chunkPos().getBlockAt(8, 1, 8),
                pieces -> pieces.addPiece(new ShroomNestPiece(context.chunkPos()))));
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.SHROOM_NEST.get();
    }
}
