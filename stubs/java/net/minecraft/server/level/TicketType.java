// Stand-in for the host class net.minecraft.server.level.TicketType (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.server.level;

import java.util.Comparator;

import net.minecraft.world.level.ChunkPos;

public class TicketType<T> {
    /**
     * START is keyed by a chunk position here, where the game's START type is keyed by Unit.
     */
    public static final TicketType<ChunkPos> START = create("start", Comparator.comparingLong(ChunkPos::toLong));
    public static final TicketType<ChunkPos> PLAYER = create("player", Comparator.comparingLong(ChunkPos::toLong));
    public static final TicketType<ChunkPos> FORCED = create("forced", Comparator.comparingLong(ChunkPos::toLong));
    public static final TicketType<ChunkPos> UNKNOWN = create("unknown", Comparator.comparingLong(ChunkPos::toLong), 1);

    private final String name;
    private final Comparator<T> comparator;
    private final long timeout;

    protected TicketType(String name, Comparator<T> comparator, long timeout) {
        this.name = name;
        this.comparator = comparator;
        this.timeout = timeout;
    }

    public static <T> TicketType<T> create(String name, Comparator<T> comparator) {
        return new TicketType<>(name, comparator, 0L);
    }

    public static <T> TicketType<T> create(String name, Comparator<T> comparator, int lifespan) {
        return new TicketType<>(name, comparator, lifespan);
    }

    public Comparator<T> getComparator() {
        return comparator;
    }

    // Ticks a ticket of this type lives; 0 = until removed.
    public long timeout() {
        return timeout;
    }

    @Override
    public String toString() {
        return name;
    }
}
