// Stand-in for the host class net.minecraft.data.worldgen.StructureSets (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.data.worldgen;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadType;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

// The STRUCTURE_SET registry: every data/<ns>/worldgen/structure_set/*.json ("structures" with
// weights, "placement" random_spread or concentric_rings).
public final class StructureSets {
    /**
     * Unlike the real bootstrap, which builds the vanilla sets in Java code, this one registers
     * whatever structure_set JSON files are on the class path, in sorted id order.
     */
    public static void bootstrap(BootstrapContext<StructureSet> context) {
        HolderGetter<Structure> structures = context.lookup(Registries.STRUCTURE);
        HolderGetter<Biome> biomes = context.lookup(Registries.BIOME);
        for (Map.Entry<ResourceLocation, JsonObject> entry : DataJson.read("worldgen/structure_set").entrySet()) {
            JsonObject json = entry.getValue();
            List<StructureSet.StructureSelectionEntry> selection = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray("structures")) {
                JsonObject item = element.getAsJsonObject();
                Holder<Structure> structure = structures.getOrThrow(ResourceKey.create(Registries.STRUCTURE,
                        ResourceLocation.parse(item.get("structure").getAsString())));
                selection.add(new StructureSet.StructureSelectionEntry(structure,
                        item.has("weight") ? item.get("weight").getAsInt() : 1));
            }
            StructurePlacement placement = placement(json.getAsJsonObject("placement"), biomes, entry.getKey());
            context.register(ResourceKey.create(Registries.STRUCTURE_SET, entry.getKey()),
                    new StructureSet(selection, placement));
        }
    }

    private static StructurePlacement placement(JsonObject json, HolderGetter<Biome> biomes, ResourceLocation id) {
        String type = ResourceLocation.parse(json.get("type").getAsString()).toString();
        Vec3i offset = Vec3i.ZERO;
        if (json.has("locate_offset")) {
            JsonArray array = json.getAsJsonArray("locate_offset");
            offset = new Vec3i(array.get(0).getAsInt(), array.get(1).getAsInt(), array.get(2).getAsInt());
        }
        float frequency = json.has("frequency") ? json.get("frequency").getAsFloat() : 1.0F;
        // A missing salt becomes 0 here, whereas the real placement codec requires it; the
        // frequency_reduction_method and exclusion_zone fields, which the real codec accepts, are
        // never read.
        int salt = json.has("salt") ? json.get("salt").getAsInt() : 0;
        return switch (type) {
            case "minecraft:random_spread" -> new RandomSpreadStructurePlacement(offset, frequency, salt,
                    json.get("spacing").getAsInt(), json.get("separation").getAsInt(),
                    json.has("spread_type") ? RandomSpreadType.byName(json.get("spread_type").getAsString())
                            : RandomSpreadType.LINEAR);
            case "minecraft:concentric_rings" -> new ConcentricRingsStructurePlacement(offset, frequency, salt,
                    json.get("distance").getAsInt(), json.get("spread").getAsInt(), json.get("count").getAsInt(),
                    biomeSet(json.get("preferred_biomes"), biomes));
            default -> throw new IllegalStateException("Unknown structure placement " + type + " in " + id);
        };
    }

    private static HolderSet<Biome> biomeSet(JsonElement json, HolderGetter<Biome> biomes) {
        if (json == null) {
            return HolderSet.empty();
        }
        if (json.isJsonPrimitive() && json.getAsString().startsWith("#")) {
            return biomes.getOrThrow(TagKey.create(Registries.BIOME, ResourceLocation.parse(json.getAsString().substring(1))));
        }
        List<Holder<Biome>> holders = new ArrayList<>();
        Iterable<JsonElement> ids = json.isJsonArray() ? json.getAsJsonArray() : List.of(json);
        for (JsonElement element : ids) {
            holders.add(biomes.getOrThrow(ResourceKey.create(Registries.BIOME, ResourceLocation.parse(element.getAsString()))));
        }
        return HolderSet.direct(holders);
    }

    private StructureSets() {
    }
}
