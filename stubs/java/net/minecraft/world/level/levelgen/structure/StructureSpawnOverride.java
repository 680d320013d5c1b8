// Stand-in for the host class net.minecraft.world.level.levelgen.structure.StructureSpawnOverride (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.levelgen.structure;

public record StructureSpawnOverride(BoundingBoxType boundingBox) {
    public enum BoundingBoxType {
        PIECE,
        STRUCTURE
    }
}
