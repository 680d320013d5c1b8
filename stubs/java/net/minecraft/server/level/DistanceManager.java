// Stand-in for the host class net.minecraft.server.level.DistanceManager (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import net.minecraft.util.SortedArraySet;
import net.minecraft.world.level.ChunkPos;

// Tickets per chunk; a chunk's level is the lowest ticket level plus its chessboard distance to that ticket.
public class DistanceManager {
    public final Long2ObjectOpenHashMap<SortedArraySet<Ticket<?>>> tickets = new Long2ObjectOpenHashMap<>();
    private final Long2IntOpenHashMap levels = new Long2IntOpenHashMap();
    private boolean dirty = true;
    private boolean changedSinceLastRead = true;
    private long ticketTickCounter;

    public DistanceManager() {
        levels.defaultReturnValue(ChunkLevel.MAX_LEVEL + 1);
    }

    public void addTicket(long chunk, Ticket<?> ticket) {
        ticket.setCreatedTick(ticketTickCounter);
        SortedArraySet<Ticket<?>> set = tickets.computeIfAbsent(chunk, ignored -> SortedArraySet.create(4));
        Ticket<?> existing = set.addOrGet(ticket);
        existing.setCreatedTick(ticketTickCounter);
        dirty = true;
    }

    public void removeTicket(long chunk, Ticket<?> ticket) {
        SortedArraySet<Ticket<?>> set = tickets.get(chunk);
        if (set == null) return;
        if (set.remove(ticket)) dirty = true;
        if (set.isEmpty()) tickets.remove(chunk);
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        addTicket(pos.toLong(), new Ticket<>(type, ChunkLevel.FULL_CHUNK_LEVEL - distance, value));
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) {
        addTicket(pos.toLong(), new Ticket<>(type, ChunkLevel.FULL_CHUNK_LEVEL - distance, value, forceTicks));
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        removeTicket(pos.toLong(), new Ticket<>(type, ChunkLevel.FULL_CHUNK_LEVEL - distance, value));
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) {
        removeTicket(pos.toLong(), new Ticket<>(type, ChunkLevel.FULL_CHUNK_LEVEL - distance, value, forceTicks));
    }

    // Drops tickets whose type lifespan has passed; called once per tick.
    protected void purgeStaleTickets() {
        ticketTickCounter++;
        var iterator = tickets.long2ObjectEntrySet().fastIterator();
        while (iterator.hasNext()) {
            Long2ObjectMap.Entry<SortedArraySet<Ticket<?>>> entry = iterator.next();
            if (entry.getValue().removeIf(ticket -> ticket.timedOut(ticketTickCounter))) dirty = true;
            if (entry.getValue().isEmpty()) iterator.remove();
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    public int getChunkLevel(long chunk) {
        recompute();
        return levels.get(chunk);
    }

    public Long2IntMap levels() {
        recompute();
        return levels;
    }

    // Whether a force-ticking ticket sits on the chunk itself.
    public boolean hasForcedTicks(long chunk) {
        SortedArraySet<Ticket<?>> set = tickets.get(chunk);
        if (set == null) return false;
        for (Ticket<?> ticket : set) if (ticket.isForceTicks()) return true;
        return false;
    }

    // Whether the chunk levels changed since the last call (the chunk map then re-checks what to load).
    public boolean consumeLevelChange() {
        recompute();
        boolean changed = changedSinceLastRead;
        changedSinceLastRead = false;
        return changed;
    }

    /**
     * Levels are rebuilt from scratch here, with each chunk's lowest ticket spread as a square,
     * whereas Minecraft propagates level changes incrementally through its ticket trackers.
     */
    private void recompute() {
        if (!dirty) return;
        dirty = false;
        changedSinceLastRead = true;
        levels.clear();
        for (Long2ObjectMap.Entry<SortedArraySet<Ticket<?>>> entry : tickets.long2ObjectEntrySet()) {
            if (entry.getValue().isEmpty()) continue;
            int level = entry.getValue().first().getTicketLevel();
            int radius = ChunkLevel.MAX_LEVEL - level;
            if (radius < 0) continue;
            int cx = ChunkPos.getX(entry.getLongKey()), cz = ChunkPos.getZ(entry.getLongKey());
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    int at = level + Math.max(Math.abs(dx), Math.abs(dz));
                    long key = ChunkPos.asLong(cx + dx, cz + dz);
                    if (at < levels.get(key)) levels.put(key, at);
                }
            }
        }
    }
}
