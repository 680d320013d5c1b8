/*
 * Decides whether a small red or brown mushroom has room to become a huge one and grows it at a
 * chosen trunk height, then rewards colonies for the result. Checks read blocks through the World
 * view, which sees either any loaded block or only chunks already in memory. Each candidate height
 * is tested against the registered huge mushroom feature's foliage radius, the ground and
 * replaceable blocks. grow picks one fitting height with vanilla's weights and hands the feature a
 * random seeded from HEIGHT_SEEDS. grown then gives 200 experience to each active colony whose
 * territory contains the new mushroom.
 */
package com.pellezo.shroomhivemind.colony.task;

import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.ColonySavedData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HugeMushroomBlock;
import net.minecraft.world.level.block.MushroomBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.HugeBrownMushroomFeature;
import net.minecraft.world.level.levelgen.feature.HugeRedMushroomFeature;
import net.minecraft.world.level.levelgen.feature.configurations.HugeMushroomFeatureConfiguration;
import net.minecraft.world.phys.Vec3;

/** Fertilizer growth rules with vanilla trunk sizes and colony reward adapter. */
public final class MushroomGrowth {
    /** Trunk sizes vanilla huge mushrooms can take, ordered for first-fit. */
    private static final int[] HEIGHTS = {4, 5, 6, 8, 10, 12};
    /**
     * Maps each trunk height to a seed. It is built once at class load, which fails if any height
     * is missing.
     */
    private static final Map<Integer, Long> HEIGHT_SEEDS = heightSeeds();

    /** Block access for the fit checks, shared by loaded-only and normal lookups. */
    interface World {
        BlockState block(BlockPos position);
        boolean available(BlockPos position);
        int minY();
        int maxY();
    }

    public static boolean canGrow(ServerLevel level, BlockPos position,
                                  BlockState state) {
        // Stops at the first fitting height, since only whether one exists matters.
        return !fittingHeights(level, position, state, true).isEmpty();
    }

    public static boolean canGrowLoaded(ServerLevel level, BlockPos position,
                                        BlockState state) {
        // Same test, but it never loads a chunk: positions in chunks not in memory count as
        // blocked.
        return !fittingHeights(level, position, state, true, true).isEmpty();
    }

    public static boolean grow(ServerLevel level, BlockPos position,
                               BlockState state) {
        List<Integer> fitting = fittingHeights(level, position, state, false);
        if (fitting.isEmpty()) return false;
        // The feature gets a fresh random seeded with the seed whose first two draws, made as in
        // heightSeeds, give this height.
        int height = chooseHeight(fitting, level.random);
        return ((MushroomBlock) state.getBlock()).growMushroom(
                level, position, state, RandomSource.create(
                        HEIGHT_SEEDS.get(height)));
    }

    /**
     * Samples vanilla's size distribution over only the fitting sizes: each of
     * 4, 5 and 6 is eleven times as likely as each of 8, 10 and 12.
     */
    static int chooseHeight(List<Integer> fitting, RandomSource random) {
        // fitting must be non-empty, which grow guards. For fitting [5, 8] the total is 12: rolls
        // 0 to 10 pick 5, and roll 11 picks 8.
        int totalWeight = fitting.stream()
                .mapToInt(height -> height <= 6 ? 11 : 1).sum();
        int roll = random.nextInt(totalWeight);
        for (int height : fitting) {
            roll -= height <= 6 ? 11 : 1;
            if (roll < 0) return height;
        }
        throw new IllegalArgumentException("No fitting mushroom height");
    }

    public static void grown(ServerLevel level, BlockPos position,
                             BlockState previous) {
        // Rewards only outside Peaceful, and only when a small mushroom actually became a huge
        // mushroom block at this position.
        if (level.getDifficulty() == Difficulty.PEACEFUL) return;
        if (!(previous.getBlock() instanceof MushroomBlock)
                || !(level.getBlockState(position).getBlock()
                instanceof HugeMushroomBlock)) {
            return;
        }

        ColonySavedData registry = ColonySavedData.get(level.getServer());
        // Every active colony whose territory contains the mushroom is rewarded.
        List<ColonyData> rewarded = registry.colonies().stream()
                .filter(colony -> colony.isActive()
                        && colony.contains(level.dimension(),
                        Vec3.atCenterOf(position)))
                .toList();
        // Overlapping territories each receive the full 200, not a share.
        rewarded.forEach(colony ->
                registry.addExperience(colony, 200L));
    }

    private static List<Integer> fittingHeights(ServerLevel level,
                                                BlockPos position,
                                                BlockState state,
                                                boolean firstFitOnly) {
        return fittingHeights(level, position, state, firstFitOnly, false);
    }

    private static List<Integer> fittingHeights(ServerLevel level,
                                                BlockPos position,
                                                BlockState state,
                                                boolean firstFitOnly,
                                                boolean loadedOnly) {
        // In loaded-only mode, block dereferences getChunkNow without a null check. It relies on
        // available having passed first for the same position, as every caller here ensures.
        World world = new World() {
            @Override public BlockState block(BlockPos position) {
                return loadedOnly
                        ? level.getChunkSource()
                        .getChunkNow(position.getX() >> 4, position.getZ() >> 4)
                        .getBlockState(position)
                        : level.getBlockState(position);
            }

            @Override public boolean available(BlockPos position) {
                return !level.isOutsideBuildHeight(position)
                        && (loadedOnly
                        ? level.getChunkSource()
                        .getChunkNow(position.getX() >> 4, position.getZ() >> 4)
                        != null
                        : level.isLoaded(position));
            }

            @Override public int minY() { return level.getMinBuildHeight(); }
            @Override public int maxY() { return level.getMaxBuildHeight(); }
        };
        // The block must still be the exact state the caller saw. BlockState instances are shared,
        // so != compares states.
        if (!world.available(position) || world.block(position) != state) {
            return List.of();
        }
        boolean brown = state.is(Blocks.BROWN_MUSHROOM);
        if (!brown && !state.is(Blocks.RED_MUSHROOM)) return List.of();
        // The radius is read from the registered configured feature, so changing that entry
        // changes the fit test. Anything but the vanilla feature classes, or a radius outside 0 to
        // 3, is refused.
        ConfiguredFeature<?, ? extends Feature<?>> feature = level.registryAccess()
                .registryOrThrow(Registries.CONFIGURED_FEATURE)
                .get(ResourceLocation.withDefaultNamespace(brown
                        ? "huge_brown_mushroom" : "huge_red_mushroom"));
        if (feature == null
                || !(feature.config() instanceof HugeMushroomFeatureConfiguration config)
                || (brown ? !(feature.feature() instanceof HugeBrownMushroomFeature)
                : !(feature.feature() instanceof HugeRedMushroomFeature))
                || config.foliageRadius < 0 || config.foliageRadius > 3) {
            return List.of();
        }
        return fittingHeights(world, position, brown, config.foliageRadius,
                firstFitOnly);
    }

    static List<Integer> fittingHeights(World world, BlockPos origin,
                                        boolean brown, int foliageRadius,
                                        boolean firstFitOnly) {
        List<Integer> fitting = new ArrayList<>();
        // Heights are tried in HEIGHTS order, so with firstFitOnly the answer is the smallest
        // fitting height.
        for (int height : HEIGHTS) {
            if (fits(world, origin, brown, foliageRadius, height)) {
                fitting.add(height);
                if (firstFitOnly) return fitting;
            }
        }
        return fitting;
    }

    static boolean fits(World world, BlockPos origin, boolean brown,
                        int foliageRadius, int height) {
        // origin needs a block below it, and one block above the top layer must stay under maxY.
        // With maxY 100 and height 12, origin y may be at most 86.
        if (origin.getY() < world.minY() + 1
                || origin.getY() + height + 1 >= world.maxY()
                || !world.available(origin.below())) return false;
        BlockState ground = world.block(origin.below());
        if (!ground.is(BlockTags.DIRT)
                && !ground.is(BlockTags.MUSHROOM_GROW_BLOCK)) {
            return false;
        }

        // Checks the stem column up to the top layer. Brown caps add a full square of
        // foliageRadius on every layer above 3; height 4 with radius 3 adds a 7×7 layer at y 4.
        for (int y = 0; y <= height; y++) {
            int radius = brown && y > 3 ? foliageRadius : 0;
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    if (!replaceable(world, origin, origin.offset(x, y, z)))
                        return false;
                }
            }
        }
        if (!brown) {
            // Red caps check the top four layers. Below the top, only the square's edge cells
            // without corners (edgeX != edgeZ) are checked. On the top, the whole square one
            // smaller is checked. With radius 2 that is 12 cells on each lower layer and a 3×3 on
            // top.
            for (int y = height - 3; y <= height; y++) {
                int radius = y < height ? foliageRadius : foliageRadius - 1;
                for (int x = -radius; x <= radius; x++) {
                    for (int z = -radius; z <= radius; z++) {
                        boolean edgeX = x == -radius || x == radius;
                        boolean edgeZ = z == -radius || z == radius;
                        if ((y == height || edgeX != edgeZ)
                                && !replaceable(world, origin,
                                origin.offset(x, y, z))) return false;
                    }
                }
            }
        }
        return true;
    }

    private static boolean replaceable(World world, BlockPos origin,
                                       BlockPos position) {
        if (!world.available(position)) return false;
        // The small mushroom sits at origin and is replaced by the growth, so it never blocks.
        if (position.equals(origin)) return true;
        BlockState state = world.block(position);
        return !WoodenMining.isChest(state) && state.getFluidState().isEmpty()
                && (state.isAir() || state.is(BlockTags.LEAVES));
    }

    /**
     * Replays the height draw over seeds 0 to 4095, keeping the first seed for each height.
     * nextInt(3) + 4 gives 4 to 6, doubled to 8, 10 or 12 when nextInt(12) is 0.
     */
    private static Map<Integer, Long> heightSeeds() {
        Map<Integer, Long> seeds = new LinkedHashMap<>();
        for (long seed = 0L; seed < 4096L && seeds.size() < HEIGHTS.length; seed++) {
            RandomSource random = RandomSource.create(seed);
            int height = random.nextInt(3) + 4;
            if (random.nextInt(12) == 0) height *= 2;
            seeds.putIfAbsent(height, seed);
        }
        if (seeds.size() != HEIGHTS.length) {
            throw new IllegalStateException("Missing vanilla mushroom height seed");
        }
        // The copy loses insertion order, which lookups by height do not need.
        return Map.copyOf(seeds);
    }

    private MushroomGrowth() {
    }
}
