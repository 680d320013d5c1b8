// Stand-in for the host class net.minecraft.world.level.levelgen.feature.HugeRedMushroomFeature (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.HugeMushroomFeatureConfiguration;

// A domed cap: the three layers below the top are rings (edges without corners) of the foliage
// radius, the top layer a full square one smaller.
public class HugeRedMushroomFeature extends AbstractHugeMushroomFeature {
    private static boolean inCap(int x, int y, int z, int height, int radius) {
        boolean edgeX = x == -radius || x == radius;
        boolean edgeZ = z == -radius || z == radius;
        return y == height || edgeX != edgeZ;
    }

    private static int radiusAt(int y, int height, int foliageRadius) {
        return y < height ? foliageRadius : foliageRadius - 1;
    }

    @Override
    protected boolean capFits(WorldGenLevel level, BlockPos origin, int height, HugeMushroomFeatureConfiguration config) {
        for (int y = height - 3; y <= height; y++) {
            int radius = radiusAt(y, height, config.foliageRadius);
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    if (inCap(x, y, z, height, radius) && !replaceable(level, origin, origin.offset(x, y, z))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    protected void makeCap(WorldGenLevel level, RandomSource random, BlockPos origin, int height,
            HugeMushroomFeatureConfiguration config) {
        for (int y = height - 3; y <= height; y++) {
            int radius = radiusAt(y, height, config.foliageRadius);
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = origin.offset(x, y, z);
                    if (inCap(x, y, z, height, radius) && replaceable(level, origin, pos)) {
                        level.setBlock(pos, capState(config.capProvider.getState(random, pos), y >= height - 1,
                                x < 0, x > 0, z < 0, z > 0), 3);
                    }
                }
            }
        }
    }
}
