// Stand-in for the host class net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

public record PiecesContainer(List<StructurePiece> pieces) {
    public PiecesContainer(List<StructurePiece> pieces) {
        this.pieces = List.copyOf(pieces);
    }

    public boolean isEmpty() {
        return pieces.isEmpty();
    }

    public BoundingBox calculateBoundingBox() {
        if (pieces.isEmpty()) {
            throw new IllegalStateException("Unable to calculate boundingbox without pieces");
        }
        BoundingBox box = pieces.getFirst().getBoundingBox();
        for (StructurePiece piece : pieces) {
            box = box.encapsulate(piece.getBoundingBox());
        }
        return box;
    }

    public Tag save(StructurePieceSerializationContext context) {
        ListTag list = new ListTag();
        for (StructurePiece piece : pieces) {
            list.add(piece.createTag(context));
        }
        return list;
    }

    // Pieces of an unknown type are dropped.
    public static PiecesContainer load(ListTag list, StructurePieceSerializationContext context) {
        List<StructurePiece> loaded = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            // The id is parsed as stored, with no lowercasing or renamed-id mapping as Minecraft
            // applies, and a piece whose load throws aborts the whole load instead of being logged
            // and skipped.
            StructurePieceType type = BuiltInRegistries.STRUCTURE_PIECE.get(ResourceLocation.parse(tag.getString("id")));
            if (type != null) {
                loaded.add(type.load(context, tag));
            }
        }
        return new PiecesContainer(loaded);
    }
}
