// Stand-in for the host class net.minecraft.core.Position (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
