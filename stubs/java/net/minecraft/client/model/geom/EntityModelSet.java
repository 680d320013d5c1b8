// Stand-in for the host class net.minecraft.client.model.geom.EntityModelSet (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

// Bakes a fresh part tree for each known layer. The stand-in knows the spider layers only.
public class EntityModelSet {
    private final Map<ModelLayerLocation, Supplier<ModelPart>> layers = new LinkedHashMap<>();

    public EntityModelSet() {
        layers.put(ModelLayers.SPIDER, EntityModelSet::spiderRoot);
        layers.put(ModelLayers.CAVE_SPIDER, EntityModelSet::spiderRoot);
    }

    public ModelPart bakeLayer(ModelLayerLocation location) {
        Supplier<ModelPart> layer = layers.get(location);
        if (layer == null) throw new IllegalArgumentException("No model for layer " + location);
        return layer.get();
    }

    // Stand-in spider skeleton: head in front, thorax (body0) and abdomen (body1) behind it, eight legs at the thorax.
    private static ModelPart spiderRoot() {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        parts.put("head", part(0.0F, 15.0F, -3.0F));
        parts.put("body0", part(0.0F, 15.0F, 0.0F));
        parts.put("body1", part(0.0F, 15.0F, 9.0F));
        for (int leg = 0; leg < 8; leg++) {
            boolean right = leg % 2 == 0;
            parts.put((right ? "right" : "left") + "_" + legName(leg / 2) + "_leg",
                    part(right ? -4.0F : 4.0F, 15.0F, 2.0F - leg / 2));
        }
        return new ModelPart(parts);
    }

    private static String legName(int index) {
        return switch (index) {
            case 0 -> "hind";
            case 1 -> "middle_hind";
            case 2 -> "middle_front";
            default -> "front";
        };
    }

    private static ModelPart part(float x, float y, float z) {
        ModelPart part = new ModelPart(Map.of());
        part.setPos(x, y, z);
        return part;
    }
}
