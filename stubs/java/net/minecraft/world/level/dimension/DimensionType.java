// Stand-in for the host class net.minecraft.world.level.dimension.DimensionType (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight, boolean hasCeiling, int minY, int height, int logicalHeight) {
    public static final DimensionType OVERWORLD = new DimensionType(true, false, -64, 384, 384);
}
