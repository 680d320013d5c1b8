// Stand-in for the host class net.minecraft.world.level.levelgen.structure.placement.RandomSpreadType (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Locale;

import net.minecraft.util.RandomSource;

public enum RandomSpreadType {
    LINEAR,
    TRIANGULAR;

    public int evaluate(RandomSource random, int limit) {
        return this == LINEAR ? random.nextInt(limit) : (random.nextInt(limit) + random.nextInt(limit)) / 2;
    }

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static RandomSpreadType byName(String name) {
        return valueOf(name.toUpperCase(Locale.ROOT));
    }
}
