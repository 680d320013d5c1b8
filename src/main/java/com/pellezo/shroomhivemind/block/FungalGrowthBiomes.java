/*
 * Turns every 4×4×4 biome cell whose centre lies within 32 blocks of a point into mushroom fields.
 * transform visits each chunk that overlaps the square around the centre and refills its biome
 * cells. The resolver returns mushroom fields for cells that pass containsBiomeCell and the
 * chunk's current biome for all others. Each touched chunk is marked unsaved and collected, and
 * the whole batch is resent to clients in one call.
 */
package com.pellezo.shroomhivemind.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.chunk.ChunkAccess;

public final class FungalGrowthBiomes {

    public static final int RADIUS = 32;

    public static void transform(ServerLevel level, BlockPos center) {
        Holder.Reference<Biome> biome = level.registryAccess().registryOrThrow(Registries.BIOME)
                .getHolderOrThrow(Biomes.MUSHROOM_FIELDS);
        List<ChunkAccess> changed = new ArrayList<>();
        // The chunk range comes from the section coordinates of centre ± RADIUS; a centre at x=0
        // spans blocks -32..32, which is chunks -2..2, so up to 5×5 chunks are touched.
        for (int chunkZ = SectionPos.blockToSectionCoord(center.getZ() - RADIUS);
                chunkZ <= SectionPos.blockToSectionCoord(center.getZ() + RADIUS); chunkZ++) {
        for (int chunkX = SectionPos.blockToSectionCoord(center.getX() - RADIUS);
                chunkX <= SectionPos.blockToSectionCoord(center.getX() + RADIUS); chunkX++) {
            ChunkAccess chunk = level.getChunk(chunkX, chunkZ);
            // Cells outside the sphere keep their biome, because the resolver reads it back from
            // the same chunk. The resolver ignores the climate sampler.
            chunk.fillBiomesFromNoise((x, y, z, sampler) -> containsBiomeCell(center, x, y, z)
                    ? biome
                    : chunk.getNoiseBiome(x, y, z),
                    level.getChunkSource().randomState().sampler());
            chunk.setUnsaved(true);
            changed.add(chunk);
        }}

        level.getChunkSource().chunkMap.resendBiomesForChunks(changed);
    }

    public static boolean containsBiomeCell(BlockPos center, int x, int y, int z) {
        // Quart coordinates count 4-block cells, so toBlock gives a cell's low corner and +2 gives
        // its centre, which is compared with the block centre. For example, cell x=3 has its
        // corner at block 12 and its centre at 14; with the centre block at x=0 this gives
        // dx=13.5.
        double dx = QuartPos.toBlock(x) + 2.0D - (center.getX() + 0.5D);
        double dy = QuartPos.toBlock(y) + 2.0D - (center.getY() + 0.5D);
        double dz = QuartPos.toBlock(z) + 2.0D - (center.getZ() + 0.5D);
        // The test is inclusive, against a squared radius of 1024.
        return dx * dx + dy * dy + dz * dz <= RADIUS * RADIUS;
    }

    private FungalGrowthBiomes() {}
}
