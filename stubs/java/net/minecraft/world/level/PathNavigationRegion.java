// Stand-in for the host class net.minecraft.world.level.PathNavigationRegion (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level;

import java.util.List;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

// A snapshot of the loaded chunks covering a box; blocks outside them read as air, nothing is loaded.
public class PathNavigationRegion implements BlockGetter, CollisionGetter {
    protected final int centerX;
    protected final int centerZ;
    protected final LevelChunk[][] chunks;
    protected final Level level;

    public PathNavigationRegion(Level level, BlockPos from, BlockPos to) {
        this.level = level;
        this.centerX = SectionPos.blockToSectionCoord(from.getX());
        this.centerZ = SectionPos.blockToSectionCoord(from.getZ());
        int maxX = SectionPos.blockToSectionCoord(to.getX());
        int maxZ = SectionPos.blockToSectionCoord(to.getZ());
        this.chunks = new LevelChunk[maxX - centerX + 1][maxZ - centerZ + 1];
        for (int x = centerX; x <= maxX; x++)
            for (int z = centerZ; z <= maxZ; z++)
                chunks[x - centerX][z - centerZ] = level.getChunkSource().getChunkNow(x, z);
    }

    @Nullable
    private LevelChunk getChunk(BlockPos pos) {
        return getChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    @Nullable
    private LevelChunk getChunk(int x, int z) {
        int i = x - centerX, k = z - centerZ;
        if (i < 0 || i >= chunks.length || k < 0 || k >= chunks[i].length) return null;
        return chunks[i][k];
    }

    @Override
    public WorldBorder getWorldBorder() {
        return level.getWorldBorder();
    }

    @Nullable
    @Override
    public BlockGetter getChunkForCollisions(int chunkX, int chunkZ) {
        // Missing or out-of-range chunks give null here; the game's region hands back an empty
        // chunk instead, whose blocks read as void air rather than the plain air getBlockState
        // returns below.
        return getChunk(chunkX, chunkZ);
    }

    @Override
    public List<VoxelShape> getEntityCollisions(@Nullable Entity entity, AABB box) {
        return List.of();
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = getChunk(pos);
        return chunk == null ? null : chunk.getBlockEntity(pos);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        LevelChunk chunk = getChunk(pos);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public int getMinBuildHeight() {
        return level.getMinBuildHeight();
    }

    @Override
    public int getHeight() {
        return level.getHeight();
    }
}
