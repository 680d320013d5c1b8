// Stand-in for the host class net.minecraft.client.model.geom.ModelLayers (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public final class ModelLayers {
    public static final ModelLayerLocation SPIDER = main("spider");
    public static final ModelLayerLocation CAVE_SPIDER = main("cave_spider");

    private static ModelLayerLocation main(String name) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(name), "main");
    }

    private ModelLayers() {
    }
}
