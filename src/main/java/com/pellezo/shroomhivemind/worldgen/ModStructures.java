/*
 * Declares deferred registers for structure types and structure piece types, and registers the
 * shroom nest in each under the name shroom_nest. The structure type yields
 * ShroomNestStructure.CODEC, and the piece type is ShroomNestPiece.TYPE. Both registers must be
 * attached to the mod event bus before the holders resolve.
 */
package com.pellezo.shroomhivemind.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModStructures {
    public static final DeferredRegister<StructureType<?>> TYPES = DeferredRegister.create(
            Registries.STRUCTURE_TYPE,
            "shroomhivemind"
    );
    public static final DeferredRegister<StructurePieceType> PIECES = DeferredRegister.create(
            Registries.STRUCTURE_PIECE,
            "shroomhivemind"
    );

    /**
     * The outer supplier runs at registration. The inner lambda is the StructureType itself, whose
     * only method returns the codec.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<ShroomNestStructure>> SHROOM_NEST =
            TYPES.register("shroom_nest", () -> () -> ShroomNestStructure.CODEC);

    public static final DeferredHolder<StructurePieceType, StructurePieceType> NEST_PIECE =
            PIECES.register("shroom_nest", () -> ShroomNestPiece.TYPE);

    private ModStructures() {
    }
}
