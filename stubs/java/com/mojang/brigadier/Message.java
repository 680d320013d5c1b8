// Stand-in for the host class com.mojang.brigadier.Message (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
