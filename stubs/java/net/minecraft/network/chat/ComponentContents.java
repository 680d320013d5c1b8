// Stand-in for the host class net.minecraft.network.chat.ComponentContents (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.network.chat;

public interface ComponentContents {
    void appendText(StringBuilder out);
}
