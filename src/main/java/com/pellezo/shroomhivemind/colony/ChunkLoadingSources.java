/*
 * Collects player chunk tickets at or below full-chunk level and answers whether any of them
 * covers a colony's scan area. Tickets reaching more than 2 chunks are kept in one list and
 * checked one by one. Smaller ones are grouped by their origin chunk, so only origins within the
 * area's chunk bounds, padded by 2, are looked up.
 */
package com.pellezo.shroomhivemind.colony;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ChunkLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.Ticket;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;

/** Player ticket sources, split into short-reach ones indexed by chunk and wide-reaching ones. */
final class ChunkLoadingSources {
	/**
	 * Covers the square of chunks of side 2*radius+1 centred on origin; the bounds are widened to
	 * long so a radius near Integer.MAX_VALUE cannot overflow.
	 */
	record Source(ChunkPos origin, int radius) {
		boolean reaches(ColonyArea area) {
			return area.intersects((long) origin.x - radius, (long) origin.x + radius,
				(long) origin.z - radius, (long) origin.z + radius);
		}
	}

	private final Map<Long, List<Source>> local = new HashMap<>();
	private final List<Source> wide = new ArrayList<>();

	ChunkLoadingSources(Collection<Source> sources) {
		for (Source source : sources) {
			// The threshold of 2 matches the padding of 2 in playerLoads: a source with radius at
			// most 2 can only reach the area if its origin lies within 2 chunks of the area's
			// bounds, so the padded scan finds every such source.
			if (source.radius() > 2) wide.add(source);
			else local.computeIfAbsent(source.origin().toLong(), ignored -> new ArrayList<>()).add(source);
		}
	}

	boolean playerLoads(ColonyData colony) {
		// With no sources at all, building the area and scanning chunks is skipped.
		if (local.isEmpty() && wide.isEmpty()) return false;
		ColonyArea area = new ColonyArea(colony.nestPos(), ColonyProgression.scanRadius(colony.experience()));
		for (Source source : wide) if (source.reaches(area)) return true;
		for (int x = area.minX() - 2; x <= area.maxX() + 2; x++)
			for (int z = area.minZ() - 2; z <= area.maxZ() + 2; z++)
				for (Source source : local.getOrDefault(ChunkPos.asLong(x, z), List.of()))
					if (source.reaches(area)) return true;
		return false;
	}

	static ChunkLoadingSources read(ServerLevel level) {
		return fromTickets(level.getChunkSource().chunkMap.getDistanceManager().tickets);
	}

	static ChunkLoadingSources fromTickets(Map<Long, ? extends Iterable<? extends Ticket<?>>> tickets) {
		List<Source> sources = new ArrayList<>();
		for (var entry : tickets.entrySet()) {
			ChunkPos root = new ChunkPos(entry.getKey());
			for (Ticket<?> ticket : entry.getValue()) {
				// A ticket level above FULL_CHUNK_LEVEL would give a negative radius, so those
				// tickets are skipped along with tickets of any type other than PLAYER.
				if (ticket.getType() != TicketType.PLAYER || ticket.getTicketLevel() > ChunkLevel.FULL_CHUNK_LEVEL)
					continue;
				// A ticket at exactly FULL_CHUNK_LEVEL gives radius 0, covering only its own
				// chunk, and a level two below gives radius 2. The subtraction is done in long and
				// clamped, so a very low level cannot overflow int.
				int radius = (int) Math.min(Integer.MAX_VALUE, (long) ChunkLevel.FULL_CHUNK_LEVEL - ticket.getTicketLevel());
				sources.add(new Source(root, radius));
			}
		}
		return new ChunkLoadingSources(sources);
	}
}
