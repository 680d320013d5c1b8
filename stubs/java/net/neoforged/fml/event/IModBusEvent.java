// Stand-in for the host class net.neoforged.fml.event.IModBusEvent (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.neoforged.fml.event;

// Marker for events posted on a mod's own bus.
public interface IModBusEvent {
}
