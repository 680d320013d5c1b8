// Stand-in for the host class net.minecraft.world.level.levelgen.structure.StructureStart (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public final class StructureStart {
    public static final String INVALID_START_ID = "INVALID";
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), 0,
            new PiecesContainer(List.of()));
    // How many locate lookups with skipKnownStructures may claim one start.
    private static final int MAX_REFERENCES = 1;

    @Nullable private final Structure structure;
    private final PiecesContainer pieceContainer;
    private final ChunkPos chunkPos;
    private int references;
    @Nullable private volatile BoundingBox cachedBoundingBox;

    public StructureStart(@Nullable Structure structure, ChunkPos chunkPos, int references, PiecesContainer pieceContainer) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.references = references;
        this.pieceContainer = pieceContainer;
    }

    @Nullable
    public static StructureStart loadStaticStart(StructurePieceSerializationContext context, CompoundTag tag, long seed) {
        String id = tag.getString("id");
        if (INVALID_START_ID.equals(id)) {
            return INVALID_START;
        }
        Structure structure = context.registryAccess().registryOrThrow(Registries.STRUCTURE).get(ResourceLocation.parse(id));
        if (structure == null) {
            return null;
        }
        ChunkPos pos = new ChunkPos(tag.getInt("ChunkX"), tag.getInt("ChunkZ"));
        // A failing piece load propagates out of this method, whereas Minecraft catches it, logs
        // it and returns null for the start.
        PiecesContainer pieces = PiecesContainer.load(tag.getList("Children", Tag.TAG_COMPOUND), context);
        return new StructureStart(structure, pos, tag.getInt("references"), pieces);
    }

    public CompoundTag createTag(StructurePieceSerializationContext context, ChunkPos pos) {
        CompoundTag tag = new CompoundTag();
        if (!isValid()) {
            tag.putString("id", INVALID_START_ID);
            return tag;
        }
        ResourceLocation id = context.registryAccess().registryOrThrow(Registries.STRUCTURE).getKey(structure);
        tag.putString("id", String.valueOf(id));
        tag.putInt("ChunkX", pos.x);
        tag.putInt("ChunkZ", pos.z);
        tag.putInt("references", references);
        tag.put("Children", pieceContainer.save(context));
        return tag;
    }

    public BoundingBox getBoundingBox() {
        BoundingBox box = cachedBoundingBox;
        if (box == null) {
            // The union of piece boxes is cached as is, whereas Minecraft first passes it through
            // the structure's adjustBoundingBox, which grows it by 12 blocks when terrain
            // adaptation is not NONE.
            box = pieceContainer.calculateBoundingBox();
            cachedBoundingBox = box;
        }
        return box;
    }

    // Places every piece that reaches the chunk being decorated; the origin is the first piece's centre at its base.
    public void placeInChunk(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos) {
        List<StructurePiece> pieces = pieceContainer.pieces();
        if (pieces.isEmpty()) {
            return;
        }
        BoundingBox first = pieces.getFirst().getBoundingBox();
        BlockPos center = first.getCenter();
        BlockPos origin = new BlockPos(center.getX(), first.minY(), center.getZ());
        for (StructurePiece piece : pieces) {
            if (piece.getBoundingBox().intersects(chunkBox)) {
                // No afterPlace call on the structure follows this loop, unlike Minecraft, which
                // runs it once the pieces are post-processed.
                piece.postProcess(level, structureManager, generator, random, chunkBox, chunkPos, origin);
            }
        }
    }

    public boolean isValid() {
        return !pieceContainer.isEmpty();
    }

    public ChunkPos getChunkPos() {
        return chunkPos;
    }

    public boolean canBeReferenced() {
        return references < MAX_REFERENCES;
    }

    public void addReference() {
        references++;
    }

    public int getReferences() {
        return references;
    }

    public Structure getStructure() {
        return structure;
    }

    public List<StructurePiece> getPieces() {
        return pieceContainer.pieces();
    }
}
