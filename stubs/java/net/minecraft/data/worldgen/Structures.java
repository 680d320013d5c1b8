// Stand-in for the host class net.minecraft.data.worldgen.Structures (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.data.worldgen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

// The STRUCTURE registry: every data/<ns>/worldgen/structure/*.json, decoded by its "type"'s codec.
public final class Structures {
    /**
     * The real bootstrap builds the vanilla structures in code; this one decodes each structure
     * JSON found on the class path.
     */
    public static void bootstrap(BootstrapContext<Structure> context) {
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, lookups(context));
        for (Map.Entry<ResourceLocation, JsonObject> entry : DataJson.read("worldgen/structure").entrySet()) {
            String typeId = entry.getValue().get("type").getAsString();
            StructureType<?> type = BuiltInRegistries.STRUCTURE_TYPE.get(ResourceLocation.parse(typeId));
            if (type == null) {
                throw new IllegalStateException("Unknown structure type " + typeId + " in structure " + entry.getKey());
            }
            Structure structure = type.codec().decode(ops, (JsonElement) entry.getValue()).getOrThrow(
                    message -> new IllegalStateException("Structure " + entry.getKey() + ": " + message));
            context.register(ResourceKey.create(Registries.STRUCTURE, entry.getKey()), structure);
        }
    }

    // The context's lookups seen as a provider (they are the server registries' lookups).
    static HolderLookup.Provider lookups(BootstrapContext<?> context) {
        return new HolderLookup.Provider() {
            @Override
            public Stream<ResourceKey<? extends Registry<?>>> listRegistries() {
                // Lists no registries, unlike a real provider; only lookup by key works.
                return Stream.empty();
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
                HolderGetter<T> getter = context.lookup(key);
                return getter instanceof HolderLookup.RegistryLookup<?> lookup
                        ? Optional.of((HolderLookup.RegistryLookup<T>) lookup) : Optional.empty();
            }
        };
    }

    private Structures() {
    }
}
