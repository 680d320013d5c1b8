// Stand-in for the host class com.mojang.brigadier.LiteralMessage (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package com.mojang.brigadier;

public class LiteralMessage implements Message {
    private final String string;

    public LiteralMessage(String string) {
        this.string = string;
    }

    @Override
    public String getString() {
        return string;
    }

    @Override
    public String toString() {
        return string;
    }
}
