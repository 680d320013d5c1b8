// Stand-in for the host class net.minecraft.world.level.levelgen.feature.Feature (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.HugeMushroomFeatureConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    public static final Feature<HugeMushroomFeatureConfiguration> HUGE_BROWN_MUSHROOM = new HugeBrownMushroomFeature();
    public static final Feature<HugeMushroomFeatureConfiguration> HUGE_RED_MUSHROOM = new HugeRedMushroomFeature();

    // True when the feature was placed.
    public abstract boolean place(FeaturePlaceContext<FC> context);
}
