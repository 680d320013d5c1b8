// Stand-in for the host class net.minecraft.world.level.material.Fluids (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", new EmptyFluid());
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new WaterFluid.Flowing());
    public static final FlowingFluid WATER = register("water", new WaterFluid.Source());
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new LavaFluid.Flowing());
    public static final FlowingFluid LAVA = register("lava", new LavaFluid.Source());

    static {
        // Tag membership is fixed here at class load; in the game, fluid tags come from data pack
        // tag files when data loads.
        tag("water", WATER, FLOWING_WATER);
        tag("lava", LAVA, FLOWING_LAVA);
    }

    private Fluids() {
    }

    private static <T extends Fluid> T register(String name, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(name), fluid);
    }

    private static void tag(String name, Fluid... fluids) {
        TagKey<Fluid> tag = TagKey.create(Registries.FLUID, ResourceLocation.withDefaultNamespace(name));
        for (Fluid fluid : fluids) BuiltInRegistries.FLUID.addToTag(tag, fluid);
    }
}
