// Stand-in for the host class net.minecraft.world.level.levelgen.feature.HugeBrownMushroomFeature (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.HugeMushroomFeatureConfiguration;

// A flat cap on top of the stem: a square of the foliage radius without its corners.
public class HugeBrownMushroomFeature extends AbstractHugeMushroomFeature {
    @Override
    protected int stemCheckRadius(int y, HugeMushroomFeatureConfiguration config) {
        return y > 3 ? config.foliageRadius : 0;
    }

    @Override
    protected boolean capFits(WorldGenLevel level, BlockPos origin, int height, HugeMushroomFeatureConfiguration config) {
        return true;
    }

    @Override
    protected void makeCap(WorldGenLevel level, RandomSource random, BlockPos origin, int height,
            HugeMushroomFeatureConfiguration config) {
        int radius = config.foliageRadius;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                boolean edgeX = x == -radius || x == radius;
                boolean edgeZ = z == -radius || z == radius;
                if (edgeX && edgeZ) {
                    continue;
                }
                BlockPos pos = origin.offset(x, height, z);
                // The game's brown cap overwrites any block that does not render as a full solid
                // block, while this stub places cap blocks only into air or leaves without fluid.
                if (replaceable(level, origin, pos)) {
                    boolean west = x == -radius || x == 1 - radius && edgeZ;
                    boolean east = x == radius || x == radius - 1 && edgeZ;
                    boolean north = z == -radius || z == 1 - radius && edgeX;
                    boolean south = z == radius || z == radius - 1 && edgeX;
                    level.setBlock(pos, capState(config.capProvider.getState(random, pos), true, west, east, north, south), 3);
                }
            }
        }
    }
}
