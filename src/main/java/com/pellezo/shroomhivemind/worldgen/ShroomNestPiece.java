/*
 * Defines the nest structure piece, which moves from a promise to a decision in steps. The chunk
 * constructor covers the whole chunk column between NestSite.MIN_Y and NestSite.MAX_Y. postProcess
 * only records a seed, and finishGeneration later searches for a site with that seed. If it finds
 * one, it places the nest block and creates and registers a natural colony. The checked, siteSeed
 * and nest fields survive saving, and placedAt builds already-checked pieces for NestStructures
 * when a nest has moved.
 */
package com.pellezo.shroomhivemind.worldgen;

import com.pellezo.shroomhivemind.ModConfig;
import com.pellezo.shroomhivemind.block.ModBlocks;
import com.pellezo.shroomhivemind.block.entity.ShroomNestBlockEntity;
import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.ColonyEvents;
import com.pellezo.shroomhivemind.colony.SurfaceExposure;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/** Promises a nest for one chunk and searches for its site only when generation is finished. */
public final class ShroomNestPiece extends StructurePiece {
    /**
     * Saved pieces are rebuilt through the CompoundTag constructor.
     */
    static final StructurePieceType TYPE = (StructurePieceType.ContextlessType) ShroomNestPiece::new;

    /** Whether a nest site has been searched for; volatile so the result is visible across threads. */
    private volatile boolean checked;
    /**
     * Captured by the first postProcess call; while null, finishGeneration falls back to a seed
     * derived from the world and chunk.
     */
    @Nullable
    private Long siteSeed;
    /**
     * Set only after the block is placed and the colony registered; a checked piece with null here
     * counts as failed.
     */
    @Nullable
    private BlockPos nest;

    ShroomNestPiece(ChunkPos chunk) {
        super(
                TYPE,
                0,
                new BoundingBox(
                        chunk.getMinBlockX(),
                        NestSite.MIN_Y,
                        chunk.getMinBlockZ(),
                        chunk.getMaxBlockX(),
                        NestSite.MAX_Y,
                        chunk.getMaxBlockZ()));
    }

    /**
     * Keys that are absent read back as false or null, which matches addAdditionalSaveData writing
     * each one only when it is set.
     */
    ShroomNestPiece(CompoundTag tag) {
        super(TYPE, tag);
        checked = tag.getBoolean("Checked");
        siteSeed = tag.contains("SiteSeed", Tag.TAG_LONG) ? tag.getLong("SiteSeed") : null;
        nest = tag.contains("Nest", Tag.TAG_LONG) ? BlockPos.of(tag.getLong("Nest")) : null;
    }

    /** A checked piece for a nest already placed at the given position. */
    private ShroomNestPiece(BlockPos pos) {
        // Bounding box of just the nest block, since no search is needed.
        super(TYPE, 0, new BoundingBox(pos));
        nest = pos.immutable();
        checked = true;
    }

    /** Creates a checked piece for a nest at the given position. */
    static ShroomNestPiece placedAt(BlockPos pos) {
        return new ShroomNestPiece(pos);
    }

    public boolean failed() {
        return checked && nest == null;
    }

    /** True while no nest site has been searched for yet. */
    boolean pending() {
        return !checked;
    }

    /**
     * Marks a piece whose generation was never attempted as checked without a nest, so it counts as
     * failed.
     */
    void cancelPendingGeneration() {
        // Does nothing once checked, so a nest that was already found is never discarded.
        if (!checked) {
            checked = true;
        }
    }

    @Nullable
    public BlockPos nest() {
        // Reports no nest until the search has run.
        return checked ? nest : null;
    }

    @Override
    public BlockPos getLocatorPosition() {
        var placed = nest();
        // Falls back to the vanilla locator until a nest exists.
        return placed == null ? super.getLocatorPosition() : placed;
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        // Nest is written only for a checked piece, so a loaded piece never has a nest without
        // Checked.
        if (siteSeed != null) {
            tag.putLong("SiteSeed", siteSeed);
        }
        if (checked) {
            tag.putBoolean("Checked", true);
            if (nest != null) {
                tag.putLong("Nest", nest.asLong());
            }
        }
    }

    /**
     * Captures a local seed from the post-processing random source.
     *
     * @param random The source vanilla passes for this chunk and structure placement.
     */
    @Override
    public void postProcess(
            WorldGenLevel level,
            StructureManager manager,
            ChunkGenerator generator,
            RandomSource random,
            BoundingBox box,
            ChunkPos chunk,
            BlockPos origin) {
        // Only the first call captures a seed; later calls, and already-checked pieces, keep what
        // they have.
        if (checked || siteSeed != null) {
            return;
        }

        siteSeed = random.nextLong();
    }

    void finishGeneration(WorldGenLevel level, ChunkPos chunk) {
        // Runs at most once. Disabled generation and non-Overworld levels are marked checked with
        // no nest, so they count as failed.
        if (checked) {
            return;
        }

        if (!ModConfig.generateNests()) {
            checked = true;
            return;
        }

        if (!level.getLevel().dimension().equals(Level.OVERWORLD)) {
            checked = true;
            return;
        }

        // Without a captured seed, the world seed XOR the packed chunk position is used, so the
        // result still depends on the chunk.
        var random = RandomSource.create(siteSeed == null
                ? level.getSeed() ^ chunk.toLong()
                : siteSeed);
        var site = NestSite.find(new NestSite.World() {
            @Override
            public BlockState block(BlockPos pos) {
                return level.getBlockState(pos);
            }

            @Override
            @Nullable
            public BlockEntity getBlockEntity(BlockPos pos) {
                return level.getBlockEntity(pos);
            }

            @Override
            public int minY() {
                return level.getMinBuildHeight();
            }

            @Override
            public int maxY() {
                return level.getMaxBuildHeight();
            }

            @Override
            public boolean excludedSurfaceBiome(int x, int z) {
                // Uses the heightmap value minus one, which is the top block, to sample the biome;
                // ocean and river columns are excluded.
                var surface = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
                Holder<Biome> biome = level.getBiome(new BlockPos(x, surface, z));
                return biome.is(BiomeTags.IS_OCEAN)
                        || biome.is(BiomeTags.IS_RIVER);
            }
        }, chunk, random);
        // A site outside the chunk box is ignored, leaving the piece checked with no nest.
        if (site != null && boundingBox.isInside(site)) {
            // A colony is created only when the block is set and its block entity really is a
            // nest.
            if (level.setBlock(site, ModBlocks.SHROOM_NEST.get().defaultBlockState(), Block.UPDATE_CLIENTS)
                    && level.getBlockEntity(site) instanceof ShroomNestBlockEntity block) {
                // The id comes from two longs drawn from the same seeded random after the site
                // search, so it follows from the seed.
                var colony = ColonyData.create(
                        new UUID(random.nextLong(), random.nextLong()),
                        null,
                        Level.OVERWORLD,
                        site,
                        random,
                        level.getBiome(site).unwrapKey().orElse(null));
                colony.initializeSurface(SurfaceExposure.isOpen(level, site));
                block.markNatural(colony);
                // Registers the newly generated natural colony with the server.
                ColonyEvents.naturalNestGenerated(level.getLevel().getServer(), colony);
                nest = site;
            }
        }

        // Reached on every path after the search, whether or not a nest was placed.
        checked = true;
    }
}
