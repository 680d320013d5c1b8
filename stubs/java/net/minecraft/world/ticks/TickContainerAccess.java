// Stand-in for the host class net.minecraft.world.ticks.TickContainerAccess (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.ticks;

public interface TickContainerAccess<T> extends TickAccess<T> {
    int count();
}
