// Stand-in for the host class net.neoforged.neoforge.network.handling.IPayloadContext (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    // The receiving side's player: the client's own player for a clientbound payload.
    Player player();

    // Runs the work on the receiving side's main thread; the stand-in handles payloads there already.
    CompletableFuture<Void> enqueueWork(Runnable task);
}
