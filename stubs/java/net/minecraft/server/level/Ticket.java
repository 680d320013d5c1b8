// Stand-in for the host class net.minecraft.server.level.Ticket (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.server.level;

import java.util.Objects;

public final class Ticket<T> implements Comparable<Ticket<?>> {
    private final TicketType<T> type;
    private final int ticketLevel;
    private final T key;
    private final boolean forceTicks;
    private long createdTick;

    public Ticket(TicketType<T> type, int ticketLevel, T key, boolean forceTicks) {
        this.type = type;
        this.ticketLevel = ticketLevel;
        this.key = key;
        this.forceTicks = forceTicks;
    }

    public Ticket(TicketType<T> type, int ticketLevel, T key) {
        this(type, ticketLevel, key, false);
    }

    public TicketType<T> getType() {
        return type;
    }

    public int getTicketLevel() {
        return ticketLevel;
    }

    public T getKey() {
        return key;
    }

    public boolean isForceTicks() {
        return forceTicks;
    }

    void setCreatedTick(long tick) {
        this.createdTick = tick;
    }

    boolean timedOut(long now) {
        long timeout = type.timeout();
        return timeout != 0L && now - createdTick > timeout;
    }

    @Override
    public int compareTo(Ticket<?> other) {
        int byLevel = Integer.compare(ticketLevel, other.ticketLevel);
        if (byLevel != 0) return byLevel;
        int byType = Integer.compare(System.identityHashCode(type), System.identityHashCode(other.type));
        if (byType != 0) return byType;
        int byForce = Boolean.compare(forceTicks, other.forceTicks);
        if (byForce != 0) return byForce;
        @SuppressWarnings("unchecked")
        Ticket<T> same = (Ticket<T>) other;
        return type.getComparator().compare(key, same.key);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Ticket<?> ticket && ticket.type == type && ticket.ticketLevel == ticketLevel
            && ticket.forceTicks == forceTicks && Objects.equals(ticket.key, key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, ticketLevel, key, forceTicks);
    }

    @Override
    public String toString() {
        return "Ticket[" + type + " " + ticketLevel + " (" + key + ")]";
    }
}
