// Stand-in for the host class net.minecraft.world.level.biome.Biomes (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.biome;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Biomes {
    /**
     * Vanilla's Biomes only declares registry keys and leaves each biome's settings to the
     * registry; this stub also keeps a Biome for each of its twelve keys, and these are the only
     * biomes it knows.
     */
    private static final Map<ResourceKey<Biome>, Biome> VALUES = new LinkedHashMap<>();
    public static final ResourceKey<Biome> THE_VOID = register("the_void", 0.5F, 0.5F, false);
    public static final ResourceKey<Biome> PLAINS = register("plains", 0.8F, 0.4F, true);
    public static final ResourceKey<Biome> FOREST = register("forest", 0.7F, 0.8F, true);
    public static final ResourceKey<Biome> DESERT = register("desert", 2.0F, 0.0F, false);
    public static final ResourceKey<Biome> SWAMP = register("swamp", 0.8F, 0.9F, true);
    public static final ResourceKey<Biome> RIVER = register("river", 0.5F, 0.5F, true);
    public static final ResourceKey<Biome> OCEAN = register("ocean", 0.5F, 0.5F, true);
    public static final ResourceKey<Biome> DEEP_OCEAN = register("deep_ocean", 0.5F, 0.5F, true);
    public static final ResourceKey<Biome> MUSHROOM_FIELDS = register("mushroom_fields", 0.9F, 1.0F, true);
    public static final ResourceKey<Biome> DRIPSTONE_CAVES = register("dripstone_caves", 0.8F, 0.4F, true);
    public static final ResourceKey<Biome> LUSH_CAVES = register("lush_caves", 0.5F, 0.5F, true);
    public static final ResourceKey<Biome> DEEP_DARK = register("deep_dark", 0.8F, 0.4F, true);

    private Biomes() {
    }

    private static ResourceKey<Biome> register(String name, float temperature, float downfall, boolean precipitation) {
        ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name));
        VALUES.put(key, new Biome(temperature, downfall, precipitation));
        return key;
    }

    // The vanilla biome values the server's BIOME registry starts with.
    public static Map<ResourceKey<Biome>, Biome> values() {
        return Collections.unmodifiableMap(VALUES);
    }
}
