// Stand-in for the host class net.minecraft.data.worldgen.features.FeatureUtils (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.data.worldgen.features;

import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HugeMushroomBlock;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.HugeMushroomFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

// The configured features the stand-in serves: the two huge mushrooms grown from small ones.
public final class FeatureUtils {
    /**
     * Registers only the two huge mushrooms, while the real method bootstraps every vanilla
     * configured feature (these two come from TreeFeatures with the same states and radii).
     */
    public static void bootstrap(BootstrapContext<ConfiguredFeature<?, ?>> context) {
        BlockStateProvider stem = BlockStateProvider.simple(Blocks.MUSHROOM_STEM.defaultBlockState()
                .setValue(HugeMushroomBlock.UP, false).setValue(HugeMushroomBlock.DOWN, false));
        context.register(key("huge_brown_mushroom"), new ConfiguredFeature<>(Feature.HUGE_BROWN_MUSHROOM,
                new HugeMushroomFeatureConfiguration(BlockStateProvider.simple(Blocks.BROWN_MUSHROOM_BLOCK.defaultBlockState()
                        .setValue(HugeMushroomBlock.UP, true).setValue(HugeMushroomBlock.DOWN, false)), stem, 3)));
        context.register(key("huge_red_mushroom"), new ConfiguredFeature<>(Feature.HUGE_RED_MUSHROOM,
                new HugeMushroomFeatureConfiguration(BlockStateProvider.simple(Blocks.RED_MUSHROOM_BLOCK.defaultBlockState()
                        .setValue(HugeMushroomBlock.DOWN, false)), stem, 2)));
    }

    private static ResourceKey<ConfiguredFeature<?, ?>> key(String name) {
        return ResourceKey.create(Registries.CONFIGURED_FEATURE, ResourceLocation.withDefaultNamespace(name));
    }

    private FeatureUtils() {
    }
}
