// Stand-in for the host class net.neoforged.neoforge.common.world.chunk.LoadingValidationCallback (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.neoforged.neoforge.common.world.chunk;

import net.minecraft.server.level.ServerLevel;

// Called when a level loads with the tickets its controller saved; removed tickets are not reinstated.
@FunctionalInterface
public interface LoadingValidationCallback {
    void validateTickets(ServerLevel level, TicketHelper ticketHelper);
}
