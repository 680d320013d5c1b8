/*
 * Takes over structure lookup for any structure set that includes a ShroomNestStructure; sets
 * without one run vanilla unchanged. Each non-nest holder is looked up on its own through the
 * vanilla method. Each nest holder is only checked in the Overworld on a ServerLevel: the chunk is
 * loaded to STRUCTURE_STARTS, starts with a failed or missing nest piece are skipped, and the
 * chunk is then loaded to INITIALIZE_LIGHT. After that, the start is read again from
 * NestStructures, and only a valid start, which must also be referenceable when known structures
 * are used, is reported. The first holder that yields a result wins, and if none does the result
 * is null.
 */
package com.pellezo.shroomhivemind.mixin;

import com.mojang.datafixers.util.Pair;
import com.pellezo.shroomhivemind.worldgen.NestStructures;
import com.pellezo.shroomhivemind.worldgen.ShroomNestPiece;
import com.pellezo.shroomhivemind.worldgen.ShroomNestStructure;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChunkGenerator.class)
abstract class NestLocateMixin {
    /**
     * Shadow of the vanilla method, so that non-nest holders can be passed back to it.
     */
    @Shadow
    private static Pair<BlockPos, Holder<Structure>> getStructureGeneratingAt(
        Set<Holder<Structure>> structureSet,
        LevelReader level,
        StructureManager structureManager,
        boolean useKnownStructures,
        StructurePlacement placement,
        ChunkPos chunkPos
    ) {
        // Mixin replaces this body with a call to the real target method, so it does not run once
        // the mixin is applied.
        throw new AssertionError();
    }

    @Inject(
        method = "getStructureGeneratingAt",
        at = @At("HEAD"),
        cancellable = true
    )
    private static void shroomhivemind$verifyNest(
        Set<Holder<Structure>> structureSet,
        LevelReader level,
        StructureManager structureManager,
        boolean useKnownStructures,
        StructurePlacement placement,
        ChunkPos chunkPos,
        CallbackInfoReturnable<Pair<BlockPos, Holder<Structure>>> callback
    ) {
        // Sets with no nest structure return at once, which leaves the vanilla lookup in place.
        if (structureSet.stream().noneMatch(holderEntry ->
            holderEntry.value() instanceof ShroomNestStructure
        )) {
            return;
        }

        // Holders are tried in the set's iteration order, and the first match ends the search.
        for (Holder<Structure> holder : structureSet) {
            if (!(holder.value() instanceof ShroomNestStructure)) {
                // Set.of(holder) holds no nest, so this call re-enters the injector above, returns
                // early and runs the vanilla lookup for just this holder.
                Pair<BlockPos, Holder<Structure>> result =
                    getStructureGeneratingAt(
                        Set.of(holder),
                        level,
                        structureManager,
                        useKnownStructures,
                        placement,
                        chunkPos
                    );

                if (result != null) {
                    callback.setReturnValue(result);
                    return;
                }

                continue;
            }

            // Nests are only located in the Overworld on a ServerLevel; in any other level a nest
            // holder is skipped.
            if (!(level instanceof ServerLevel serverLevel)
                || !serverLevel.dimension().equals(Level.OVERWORLD)) {
                continue;
            }

            // getChunk with a status loads or generates the chunk up to STRUCTURE_STARTS, so the
            // structure start exists before it is read.
            ChunkAccess startChunk = level.getChunk(
                chunkPos.x,
                chunkPos.z,
                ChunkStatus.STRUCTURE_STARTS
            );

            StructureStart currentStart =
                structureManager.getStartForStructure(
                    SectionPos.bottomOf(startChunk),
                    holder.value(),
                    startChunk
                );

            // isValid also goes through NestStructureStartMixin, which already rejects starts
            // holding a failed nest piece.
            if (currentStart == null || !currentStart.isValid()) {
                continue;
            }

            // Only the first ShroomNestPiece is checked; null means the start has none.
            ShroomNestPiece nestPiece = currentStart.getPieces()
                .stream()
                .filter(ShroomNestPiece.class::isInstance)
                .map(ShroomNestPiece.class::cast)
                .findFirst()
                .orElse(null);

            if (nestPiece == null || nestPiece.failed()) {
                continue;
            }

            // Loading to INITIALIZE_LIGHT runs the step wrapped by NestChunkStepMixin, which calls
            // NestGeneration.finishBeforeLight, before the start is read again below.
            ChunkAccess piecesChunk = level.getChunk(
                chunkPos.x,
                chunkPos.z,
                ChunkStatus.INITIALIZE_LIGHT
            );

            // A piece that has not failed may still have no nest after loading; such a start is
            // skipped.
            if (nestPiece.nest() == null) {
                continue;
            }

            // The start is fetched again from the chunk at INITIALIZE_LIGHT, because the one read
            // at STRUCTURE_STARTS may no longer match.
            currentStart = NestStructures.currentStart(
                serverLevel,
                piecesChunk,
                holder.value(),
                nestPiece.nest()
            );

            // && binds tighter than ||, so canBeReferenced is only required when
            // useKnownStructures is true.
            if (!currentStart.isValid()
                || useKnownStructures && !currentStart.canBeReferenced()) {
                continue;
            }

            // Adds the reference count that the vanilla lookup keeps for known structures.
            if (useKnownStructures) {
                structureManager.addReference(currentStart);
            }

            // The first piece's locator position is reported, whatever the piece's type.
            callback.setReturnValue(Pair.of(
                currentStart.getPieces().getFirst().getLocatorPosition(),
                holder
            ));

            return;
        }

        // Null here means no match in the whole set; the vanilla lookup over the full set is not
        // run.
        callback.setReturnValue(null);
    }
}
