// Stand-in for the host class net.minecraft.world.level.levelgen.FlatLevelSource (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.levelgen;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;

// Flat layers: bedrock at -64, deepslate to -1, stone to 62, dirt 63-65, grass at 66, and a carved
// cave layer of air from Y 10 to 14 (stone floor at 9, ceiling at 15) so underground sites exist.
public class FlatLevelSource extends ChunkGenerator {
    static final int MIN_Y = -64;
    static final int HEIGHT = 384;
    static final int SURFACE_Y = 66;
    static final int CAVE_MIN_Y = 10;
    static final int CAVE_MAX_Y = 14;

    private final Holder<Biome> biome;

    public FlatLevelSource(Holder<Biome> biome) {
        this.biome = biome;
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        return biome;
    }

    // The column as generated (after surface and carvers), bottom to top.
    static BlockState generatedAt(int y) {
        if (y < MIN_Y || y > SURFACE_Y) {
            return Blocks.AIR.defaultBlockState();
        }
        if (y == MIN_Y) {
            return Blocks.BEDROCK.defaultBlockState();
        }
        if (y < 0) {
            return Blocks.DEEPSLATE.defaultBlockState();
        }
        if (y >= CAVE_MIN_Y && y <= CAVE_MAX_Y) {
            return Blocks.CAVE_AIR.defaultBlockState();
        }
        if (y == SURFACE_Y) {
            return Blocks.GRASS_BLOCK.defaultBlockState();
        }
        return y >= 63 ? Blocks.DIRT.defaultBlockState() : Blocks.STONE.defaultBlockState();
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(RandomState randomState, StructureManager structureManager, ChunkAccess chunk) {
        // The game's flat generator lays every layer from its settings in this step and leaves
        // surface building and carving empty. Here only bedrock, deepslate and stone go down, and
        // buildSurface and applyCarvers later overwrite Y 63-66 and 10-14, so skipping either step
        // leaves stone there.
        fill(chunk, MIN_Y, SURFACE_Y, y -> y == MIN_Y ? Blocks.BEDROCK.defaultBlockState()
                : y < 0 ? Blocks.DEEPSLATE.defaultBlockState() : Blocks.STONE.defaultBlockState());
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public void buildSurface(WorldGenRegion region, StructureManager structureManager, RandomState randomState, ChunkAccess chunk) {
        fill(chunk, 63, SURFACE_Y, FlatLevelSource::generatedAt);
    }

    @Override
    public void applyCarvers(WorldGenRegion region, long seed, RandomState randomState, StructureManager structureManager, ChunkAccess chunk) {
        fill(chunk, CAVE_MIN_Y, CAVE_MAX_Y, FlatLevelSource::generatedAt);
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
    }

    private static void fill(ChunkAccess chunk, int fromY, int toY, java.util.function.IntFunction<BlockState> layer) {
        ChunkPos pos = chunk.getPos();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = Math.max(fromY, chunk.getMinBuildHeight()); y <= toY && y < chunk.getMaxBuildHeight(); y++) {
            BlockState state = layer.apply(y);
            for (int x = pos.getMinBlockX(); x <= pos.getMaxBlockX(); x++) {
                for (int z = pos.getMinBlockZ(); z <= pos.getMaxBlockZ(); z++) {
                    chunk.setBlockState(cursor.set(x, y, z), state, false);
                }
            }
        }
    }

    @Override
    public int getGenDepth() {
        return HEIGHT;
    }

    @Override
    public int getSeaLevel() {
        // The game's flat generator reports -63 as sea level, not 63.
        return 63;
    }

    @Override
    public int getMinY() {
        return MIN_Y;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        for (int y = Math.min(SURFACE_Y, level.getMaxBuildHeight() - 1); y >= level.getMinBuildHeight(); y--) {
            if (type.isOpaque().test(generatedAt(y))) {
                return y + 1;
            }
        }
        return level.getMinBuildHeight();
    }
}
