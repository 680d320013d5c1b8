// Stand-in for the host class net.neoforged.neoforge.common.world.chunk.TicketSet (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.neoforged.neoforge.common.world.chunk;

import it.unimi.dsi.fastutil.longs.LongSet;

// Chunk positions (ChunkPos.toLong) one owner forces, split by whether the ticket is ticking.
public record TicketSet(LongSet nonTicking, LongSet ticking) {
}
