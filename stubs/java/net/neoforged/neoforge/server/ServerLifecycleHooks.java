// Stand-in for the host class net.neoforged.neoforge.server.ServerLifecycleHooks (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.neoforged.neoforge.server;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    @Nullable
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    @Nullable
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    // Stand-in: the server sets itself when it starts and passes null once it has stopped.
    public static void setCurrentServer(@Nullable MinecraftServer server) {
        currentServer = server;
    }
}
