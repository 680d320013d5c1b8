// Stand-in for the host class net.neoforged.neoforge.common.world.chunk.TicketHelper (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.neoforged.neoforge.common.world.chunk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSets;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

// The saved tickets of one controller at level load. The maps are a snapshot taken before the
// callback runs; removals change the stored tickets only.
public class TicketHelper {
    private final ResourceLocation controller;
    private final Set<ForcedChunkManager.Entry> stored;
    private final Map<BlockPos, TicketSet> blockTickets;
    private final Map<UUID, TicketSet> entityTickets;

    TicketHelper(ResourceLocation controller, Set<ForcedChunkManager.Entry> stored) {
        this.controller = controller;
        this.stored = stored;
        Map<BlockPos, TicketSet> blocks = new LinkedHashMap<>();
        Map<UUID, TicketSet> entities = new LinkedHashMap<>();
        for (ForcedChunkManager.Entry entry : stored) {
            if (!entry.controller().equals(controller)) continue;
            TicketSet set = entry.owner() instanceof BlockPos pos
                    ? blocks.computeIfAbsent(pos, ignored -> newSet())
                    : entities.computeIfAbsent((UUID) entry.owner(), ignored -> newSet());
            (entry.ticking() ? set.ticking() : set.nonTicking()).add(entry.chunk());
        }
        blocks.replaceAll((pos, set) -> frozen(set));
        entities.replaceAll((id, set) -> frozen(set));
        this.blockTickets = Collections.unmodifiableMap(blocks);
        this.entityTickets = Collections.unmodifiableMap(entities);
    }

    private static TicketSet newSet() {
        return new TicketSet(new LongLinkedOpenHashSet(), new LongLinkedOpenHashSet());
    }

    private static TicketSet frozen(TicketSet set) {
        return new TicketSet(LongSets.unmodifiable(set.nonTicking()), LongSets.unmodifiable(set.ticking()));
    }

    public Map<BlockPos, TicketSet> getBlockTickets() {
        return blockTickets;
    }

    public Map<UUID, TicketSet> getEntityTickets() {
        return entityTickets;
    }

    public void removeAllTickets(BlockPos owner) {
        stored.removeIf(entry -> entry.controller().equals(controller) && entry.owner().equals(owner));
    }

    public void removeAllTickets(UUID owner) {
        stored.removeIf(entry -> entry.controller().equals(controller) && entry.owner().equals(owner));
    }

    public void removeTicket(BlockPos owner, long chunk, boolean ticking) {
        stored.remove(new ForcedChunkManager.Entry(controller, owner, chunk, ticking));
    }

    public void removeTicket(UUID owner, long chunk, boolean ticking) {
        stored.remove(new ForcedChunkManager.Entry(controller, owner, chunk, ticking));
    }
}
