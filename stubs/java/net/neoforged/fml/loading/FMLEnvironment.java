// Stand-in for the host class net.neoforged.fml.loading.FMLEnvironment (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    // The launcher sets -Dstandin.dist=client for a client start; tests and plain starts are a dedicated server.
    public static Dist dist = "client".equals(System.getProperty("standin.dist")) ? Dist.CLIENT : Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }
}
