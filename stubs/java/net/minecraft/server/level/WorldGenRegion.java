// Stand-in for the host class net.minecraft.server.level.WorldGenRegion (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.server.level;

import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.chunk.status.ChunkStep;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.ticks.LevelTickAccess;
import net.minecraft.world.phys.AABB;

// A level view over the chunks of one generation step: reads reach the step's direct dependencies,
// writes only the chunks within its block-state write radius of the centre.
public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final StaticCache2D<GenerationChunkHolder> cache;
    private final ChunkStep generatingStep;
    private final ChunkAccess center;
    private final ChunkPos centerPos;
    private final long seed;
    private final RandomSource random;

    public WorldGenRegion(ServerLevel level, StaticCache2D<GenerationChunkHolder> cache, ChunkStep generatingStep, ChunkAccess center) {
        this.level = level;
        this.cache = cache;
        this.generatingStep = generatingStep;
        this.center = center;
        this.centerPos = center.getPos();
        this.seed = level.getSeed();
        // The game builds this random from the chunk source's random state at the centre's world
        // position. Here it is seeded with the world seed XOR the centre chunk's packed position,
        // so it differs from the game's sequence.
        this.random = RandomSource.create(seed ^ centerPos.toLong());
    }

    public ChunkPos getCenter() {
        return centerPos;
    }

    @Override
    public ServerLevel getLevel() {
        return level;
    }

    @Override
    public long getSeed() {
        return seed;
    }

    private int distance(int chunkX, int chunkZ) {
        return Math.max(Math.abs(chunkX - centerPos.x), Math.abs(chunkZ - centerPos.z));
    }

    @Override
    public ChunkAccess getChunk(int x, int z) {
        return getChunk(x, z, ChunkStatus.EMPTY);
    }

    @Nullable
    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean create) {
        int distance = distance(x, z);
        ChunkStatus available = distance < generatingStep.directDependencies().size()
                ? generatingStep.directDependencies().get(distance) : null;
        ChunkAccess chunk = null;
        if (available != null && available.isOrAfter(status) && cache.contains(x, z)) {
            if (distance == 0) {
                chunk = center;
            } else {
                GenerationChunkHolder holder = cache.get(x, z);
                chunk = holder == null ? null : holder.getChunkIfPresentUnchecked(available);
            }
        }
        if (chunk == null && create) {
            throw new IllegalStateException("Requested chunk unavailable during world generation: " + x + ", " + z
                    + " at " + status + " (generating " + generatingStep.targetStatus() + " of " + centerPos + ")");
        }
        return chunk;
    }

    @Override
    public boolean hasChunk(int x, int z) {
        return getChunk(x, z, ChunkStatus.EMPTY, false) != null;
    }

    private ChunkAccess chunkAt(BlockPos pos) {
        return getChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return chunkAt(pos).getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return chunkAt(pos).getFluidState(pos);
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return chunkAt(pos).getBlockEntity(pos);
    }

    @Override
    public boolean ensureCanWrite(BlockPos pos) {
        int chunkX = SectionPos.blockToSectionCoord(pos.getX());
        int chunkZ = SectionPos.blockToSectionCoord(pos.getZ());
        if (distance(chunkX, chunkZ) > generatingStep.blockStateWriteRadius()) {
            return false;
        }
        return !isOutsideBuildHeight(pos) && hasChunk(chunkX, chunkZ);
    }

    // Places the state in the chunk; a block with a block entity gets a fresh one (without a level yet).
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (!ensureCanWrite(pos)) {
            return false;
        }
        ChunkAccess chunk = chunkAt(pos);
        chunk.setBlockState(pos, state, false);
        // The game replaces any block entity and, in chunks that are not yet full, stores only a
        // placeholder tag; this stub creates a real block entity at once when none is present. It
        // also marks no position for post-processing.
        if (state.hasBlockEntity() && chunk.getBlockEntity(pos) == null
                && state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity blockEntity = entityBlock.newBlockEntity(pos.immutable(), state);
            if (blockEntity != null) {
                chunk.setBlockEntity(blockEntity);
            }
        } else if (!state.hasBlockEntity()) {
            chunk.removeBlockEntity(pos);
        }
        return true;
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3);
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity, int recursionLeft) {
        BlockState state = getBlockState(pos);
        // dropBlock and the entity are ignored, so nothing drops; the game's region drops the
        // block's resources when dropBlock is true.
        return !state.isAir() && setBlock(pos, getFluidState(pos).createLegacyBlock(), 3, recursionLeft);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The chunk's heightmap value is returned as is; the game's region adds 1, giving the
        // first free block above the surface.
        return chunkAt(new BlockPos(x, 0, z)).getHeight(type, x & 15, z & 15);
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        return getChunk(quartX >> 2, quartZ >> 2).getNoiseBiome(quartX, quartY, quartZ);
    }

    @Override
    public int getHeight() {
        return level.getHeight();
    }

    @Override
    public int getMinBuildHeight() {
        return level.getMinBuildHeight();
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    @Override
    public DimensionType dimensionType() {
        return level.dimensionType();
    }

    @Override
    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    @Override
    public int getSeaLevel() {
        return level.getSeaLevel();
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public LevelTickAccess<Block> getBlockTicks() {
        return level.getBlockTicks();
    }

    @Override
    public LevelTickAccess<Fluid> getFluidTicks() {
        return level.getFluidTicks();
    }

    @Override
    public LevelData getLevelData() {
        return level.getLevelData();
    }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return level.getCurrentDifficultyAt(pos);
    }

    @Nullable
    @Override
    public MinecraftServer getServer() {
        return level.getServer();
    }

    @Override
    public ChunkSource getChunkSource() {
        return level.getChunkSource();
    }

    @Override
    public long nextSubTickCount() {
        return level.nextSubTickCount();
    }

    // Generation makes no sound and no level events.
    @Override
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    @Override
    public void levelEvent(@Nullable Player player, int type, BlockPos pos, int data) {
    }

    // Entities are not part of the stand-in's generation.
    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        return List.of();
    }

    @Override
    public List<? extends Player> players() {
        return List.of();
    }

    @Override
    public String toString() {
        return "WorldGenRegion[" + generatingStep.targetStatus() + " of " + centerPos + "]";
    }
}
