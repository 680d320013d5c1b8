// Stand-in for the host class net.minecraft.world.level.LevelReader (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.QuartPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public interface LevelReader extends BlockGetter, CollisionGetter {
    @Nullable
    ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean create);

    boolean hasChunk(int x, int z);

    int getHeight(Heightmap.Types type, int x, int z);

    boolean isClientSide();

    DimensionType dimensionType();

    RegistryAccess registryAccess();

    // Biome of the 4x4x4 cell at quart coordinates.
    Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ);

    default int getSeaLevel() {
        // Fixed at 63 here; in the game this is abstract and a server level takes it from its
        // chunk generator.
        return 63;
    }

    @Override
    default int getMinBuildHeight() {
        return dimensionType().minY();
    }

    @Override
    default int getHeight() {
        return dimensionType().height();
    }

    default Holder<Biome> getBiome(BlockPos pos) {
        // This reads the quart cell that holds pos directly; the game goes through the biome
        // manager, which applies seed-based random offsets, so results can differ near biome
        // borders.
        return getNoiseBiome(QuartPos.fromBlock(pos.getX()), QuartPos.fromBlock(pos.getY()), QuartPos.fromBlock(pos.getZ()));
    }

    default ChunkAccess getChunk(int x, int z) {
        return getChunk(x, z, ChunkStatus.FULL, true);
    }

    default ChunkAccess getChunk(int x, int z, ChunkStatus status) {
        return getChunk(x, z, status, true);
    }

    default ChunkAccess getChunk(BlockPos pos) {
        return getChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    default boolean hasChunkAt(BlockPos pos) {
        return hasChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    default boolean isWaterAt(BlockPos pos) {
        return getFluidState(pos).is(net.minecraft.tags.FluidTags.WATER);
    }

    default boolean containsAnyLiquid(AABB box) {
        int minX = net.minecraft.util.Mth.floor(box.minX), maxX = net.minecraft.util.Mth.ceil(box.maxX);
        int minY = net.minecraft.util.Mth.floor(box.minY), maxY = net.minecraft.util.Mth.ceil(box.maxY);
        int minZ = net.minecraft.util.Mth.floor(box.minZ), maxZ = net.minecraft.util.Mth.ceil(box.maxZ);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = minX; x < maxX; x++)
            for (int y = minY; y < maxY; y++)
                for (int z = minZ; z < maxZ; z++)
                    if (!getBlockState(cursor.set(x, y, z)).getFluidState().isEmpty()) return true;
        return false;
    }

    // Plain sky check: no block above pos absorbs any light (vanilla: full sky light at pos).
    default boolean canSeeSky(BlockPos pos) {
        if (!dimensionType().hasSkyLight()) return false;
        if (pos.getY() >= getMaxBuildHeight()) return true;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = pos.getY() + 1; y < getMaxBuildHeight(); y++) {
            cursor.set(pos.getX(), y, pos.getZ());
            BlockState state = getBlockState(cursor);
            if (!state.isAir() && state.getLightBlock(this, cursor) > 0) return false;
        }
        return true;
    }

    default <T> HolderLookup<T> holderLookup(ResourceKey<? extends Registry<? extends T>> key) {
        return registryAccess().lookupOrThrow(key);
    }
}
