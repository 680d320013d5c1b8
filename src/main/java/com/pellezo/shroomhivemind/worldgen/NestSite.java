/*
 * Finds and checks nest positions against a World view that supplies block states, height bounds
 * and a biome exclusion, and exposes itself as a BlockGetter. find scans every column of a chunk
 * and tests each y in the clamped band. It skips excluded biomes and columns with water at the
 * top. Among positions that have space and ground and lie above the column's highest water, it
 * picks one uniformly at random. fits applies the space, ground and water tests to a single
 * position.
 */
package com.pellezo.shroomhivemind.worldgen;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

final class NestSite {
    /**
     * These bounds form a fixed y band, which find and hasSpaceAndGround further clamp to the
     * world's bounds.
     */
    static final int MIN_Y = -42;
    static final int MAX_Y = 52;
    private static final Direction[] SIDES = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    /**
     * The defaults let collision-shape checks read through this view. It never reports a block
     * entity.
     */
    interface World extends BlockGetter {
        BlockState block(BlockPos pos);

        int minY();

        int maxY();

        boolean excludedSurfaceBiome(int x, int z);

        @Override
        default BlockState getBlockState(BlockPos pos) {
            return block(pos);
        }

        @Override
        default FluidState getFluidState(BlockPos pos) {
            return block(pos).getFluidState();
        }

        @Override
        @Nullable
        default BlockEntity getBlockEntity(BlockPos pos) {
            return null;
        }

        @Override
        default int getMinBuildHeight() {
            return minY();
        }

        @Override
        default int getHeight() {
            // Because the height is maxY minus minY, maxY is the first y above the world.
            return maxY() - minY();
        }
    }

    @Nullable
    static BlockPos find(World world, ChunkPos chunk, RandomSource random) {
        BlockPos chosen = null;
        int count = 0;
        // Example: with world bounds -64 and 320, the band is max(-42, -63) = -42 to min(52, 318)
        // = 52.
        int minY = Math.max(MIN_Y, world.minY() + 1);
        int maxY = Math.min(MAX_Y, world.maxY() - 2);
        if (minY > maxY) return null;
        int topY = world.maxY() - 1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos geometry = new BlockPos.MutableBlockPos();
        for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++) {
            for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++) {
                if (world.excludedSurfaceBiome(x, z) || world.block(pos.set(x, topY, z)).getFluidState().is(FluidTags.WATER)) continue;
                boolean waterChecked = false;
                int highestWater = minY - 1;
                for (int y = minY; y <= maxY; y++) {
                    pos.set(x, y, z);
                    if (!hasSpaceAndGround(world, pos, geometry)) continue;
                    if (!waterChecked) {
                        // Water is looked up once per column, at the first y that passes, scanning
                        // down from topY - 1 to that y. Any water above a later candidate is
                        // therefore already covered.
                        highestWater = highestWater(world, x, z, y, topY - 1);
                        waterChecked = true;
                    }
                    // A candidate at or below the highest water jumps y up to that level. The loop
                    // increment then resumes just above it.
                    if (y <= highestWater) {
                        y = highestWater;
                        continue;
                    }
                    count++;
                    // This is reservoir sampling: the k-th candidate takes the choice with chance
                    // 1/k, so each of n candidates ends up chosen with chance 1/n. For example,
                    // the third candidate wins when nextInt(3) returns 0.
                    if (random.nextInt(count) == 0) chosen = pos.immutable();
                }
            }
        }
        // The result is null when no candidate was found.
        return chosen;
    }

    /**
     * Applies the same tests as find for one position, but without the biome and top-water checks.
     * Water is searched from the position up to world.maxY() - 1.
     */
    static boolean fits(World world, BlockPos pos) {
        return hasSpaceAndGround(world, pos, new BlockPos.MutableBlockPos())
                && highestWater(world, pos.getX(), pos.getZ(), pos.getY()) < pos.getY();
    }

    private static int highestWater(World world, int x, int z, int minY) {
        return highestWater(world, x, z, minY, world.maxY() - 1);
    }

    private static int highestWater(World world, int x, int z, int minY, int maxY) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = maxY; y >= minY; y--) {
            if (world.block(cursor.set(x, y, z)).getFluidState().is(FluidTags.WATER)) return y;
        }
        return minY - 1;
    }

    private static boolean hasSpaceAndGround(World world, BlockPos pos, BlockPos.MutableBlockPos cursor) {
        if (pos.getY() < MIN_Y || pos.getY() > MAX_Y
                || pos.getY() <= world.minY()
                || pos.getY() >= world.maxY() - 1
                || !air(world.block(pos))) return false;
        // Requires a full collision block under the position and under its eight neighbours. It
        // also requires air in the 3x3 layer above.
        cursor.set(pos.getX(), pos.getY() - 1, pos.getZ());
        if (!world.block(cursor).isCollisionShapeFullBlock(world, cursor)) return false;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx != 0 || dz != 0) {
                    cursor.set(pos.getX() + dx, pos.getY() - 1, pos.getZ() + dz);
                    if (!world.block(cursor).isCollisionShapeFullBlock(world, cursor)) return false;
                }
                cursor.set(pos.getX() + dx, pos.getY() + 1, pos.getZ() + dz);
                if (!air(world.block(cursor))) return false;
            }
        }
        // When two adjacent sides are both open, the diagonal between them must also be air. For
        // example, open north and east require air to the northeast.
        boolean[] open = new boolean[SIDES.length];
        for (int i = 0; i < SIDES.length; i++) open[i] = air(world.block(pos.relative(SIDES[i])));
        for (int i = 0; i < SIDES.length; i++) {
            int next = (i + 1) % SIDES.length;
            if (open[i] && open[next] && !air(world.block(pos.relative(SIDES[i]).relative(SIDES[next])))) return false;
        }
        return true;
    }

    private static boolean air(BlockState block) {
        // Only plain air and cave air count. Every other block, including non-solid ones, fails.
        return block.is(Blocks.AIR) || block.is(Blocks.CAVE_AIR);
    }

    private NestSite() {
    }
}
