// Stand-in for the host class net.minecraft.world.level.levelgen.GenerationStep (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.levelgen;

import java.util.Locale;

public class GenerationStep {
    public enum Decoration {
        RAW_GENERATION,
        LAKES,
        LOCAL_MODIFICATIONS,
        UNDERGROUND_STRUCTURES,
        SURFACE_STRUCTURES,
        STRONGHOLDS,
        UNDERGROUND_ORES,
        UNDERGROUND_DECORATION,
        FLUID_SPRINGS,
        VEGETAL_DECORATION,
        TOP_LAYER_MODIFICATION;

        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }

        public static Decoration byName(String name) {
            return valueOf(name.toUpperCase(Locale.ROOT));
        }
    }
}
