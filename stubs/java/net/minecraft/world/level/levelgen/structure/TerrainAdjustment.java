// Stand-in for the host class net.minecraft.world.level.levelgen.structure.TerrainAdjustment (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.levelgen.structure;

import java.util.Locale;

public enum TerrainAdjustment {
    NONE,
    BURY,
    BEARD_THIN,
    BEARD_BOX,
    ENCAPSULATE;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static TerrainAdjustment byName(String name) {
        return valueOf(name.toUpperCase(Locale.ROOT));
    }
}
