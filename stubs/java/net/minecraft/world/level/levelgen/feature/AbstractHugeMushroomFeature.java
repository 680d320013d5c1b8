// Stand-in for the host class net.minecraft.world.level.levelgen.feature.AbstractHugeMushroomFeature (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.HugeMushroomFeatureConfiguration;

// A stem of 4-6 blocks (doubled one time in twelve) under a cap; nothing is placed unless the whole
// shape fits in air or leaves above dirt or a mushroom-growing block.
public abstract class AbstractHugeMushroomFeature extends Feature<HugeMushroomFeatureConfiguration> {
    protected abstract void makeCap(WorldGenLevel level, RandomSource random, BlockPos origin, int height,
            HugeMushroomFeatureConfiguration config);

    // Positions (besides the stem column) the cap needs free, checked before anything is placed.
    protected abstract boolean capFits(WorldGenLevel level, BlockPos origin, int height, HugeMushroomFeatureConfiguration config);

    protected int stemCheckRadius(int y, HugeMushroomFeatureConfiguration config) {
        return 0;
    }

    @Override
    public boolean place(FeaturePlaceContext<HugeMushroomFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        RandomSource random = context.random();
        HugeMushroomFeatureConfiguration config = context.config();
        int height = random.nextInt(3) + 4;
        if (random.nextInt(12) == 0) {
            height *= 2;
        }
        if (!isValidPosition(level, origin, height, config)) {
            return false;
        }
        makeCap(level, random, origin, height, config);
        for (int y = 0; y < height; y++) {
            BlockPos pos = origin.above(y);
            if (replaceable(level, origin, pos)) {
                level.setBlock(pos, config.stemProvider.getState(random, pos), 3);
            }
        }
        return true;
    }

    private boolean isValidPosition(WorldGenLevel level, BlockPos origin, int height, HugeMushroomFeatureConfiguration config) {
        if (origin.getY() < level.getMinBuildHeight() + 1 || origin.getY() + height + 1 >= level.getMaxBuildHeight()) {
            return false;
        }
        BlockState ground = level.getBlockState(origin.below());
        if (!ground.is(BlockTags.DIRT) && !ground.is(BlockTags.MUSHROOM_GROW_BLOCK)) {
            return false;
        }
        for (int y = 0; y <= height; y++) {
            int radius = stemCheckRadius(y, config);
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    if (!replaceable(level, origin, origin.offset(x, y, z))) {
                        return false;
                    }
                }
            }
        }
        return capFits(level, origin, height, config);
    }

    // Air or leaves without fluid; the origin (where the small mushroom stood) always counts as free.
    protected static boolean replaceable(WorldGenLevel level, BlockPos origin, BlockPos pos) {
        if (pos.equals(origin)) {
            return true;
        }
        BlockState state = level.getBlockState(pos);
        return state.getFluidState().isEmpty() && (state.isAir() || state.is(BlockTags.LEAVES));
    }

    // The cap state with its outer faces (skin) shown and inner faces (pores) hidden.
    protected static BlockState capState(BlockState base, boolean up, boolean west, boolean east, boolean north, boolean south) {
        return base.trySetValue(net.minecraft.world.level.block.HugeMushroomBlock.UP, up)
                .trySetValue(net.minecraft.world.level.block.HugeMushroomBlock.DOWN, false)
                .trySetValue(net.minecraft.world.level.block.HugeMushroomBlock.WEST, west)
                .trySetValue(net.minecraft.world.level.block.HugeMushroomBlock.EAST, east)
                .trySetValue(net.minecraft.world.level.block.HugeMushroomBlock.NORTH, north)
                .trySetValue(net.minecraft.world.level.block.HugeMushroomBlock.SOUTH, south);
    }
}
