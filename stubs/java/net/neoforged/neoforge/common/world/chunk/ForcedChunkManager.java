// Stand-in for the host class net.neoforged.neoforge.common.world.chunk.ForcedChunkManager (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.neoforged.neoforge.common.world.chunk;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

// Stand-in keeper of the registered ticket controllers and of each level's forced tickets. A forced
// ticket is a region ticket of distance 2 (level 31) in the level's chunk source; tickets persist in
// the level's saved data and are validated and reinstated on level load (reinstatePersistentChunks).
public final class ForcedChunkManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ForcedChunkManager.class);
    private static final String DATA_NAME = "neoforge_forced_tickets";
    private static final int DISTANCE = 2;
    private static final Map<ResourceLocation, TicketController> CONTROLLERS = new LinkedHashMap<>();

    // The ticket value: which controller forces the chunk for which owner.
    public record Owner(ResourceLocation controller, Object owner) {
    }

    private static final Comparator<Owner> OWNER_ORDER = Comparator
            .comparing((Owner owner) -> owner.controller().toString())
            .thenComparing(owner -> owner.owner() instanceof BlockPos ? 0 : 1)
            .thenComparing(owner -> owner.owner() instanceof BlockPos pos ? pos.asLong() : 0L)
            .thenComparing(owner -> owner.owner() instanceof UUID id ? id : new UUID(0L, 0L));
    public static final TicketType<Owner> FORCED = TicketType.create("neoforge:forced", OWNER_ORDER);
    public static final TicketType<Owner> FORCED_TICKING = TicketType.create("neoforge:forced_ticking", OWNER_ORDER);

    // One stored ticket; owner is a BlockPos or a UUID, chunk is ChunkPos.toLong().
    record Entry(ResourceLocation controller, Object owner, long chunk, boolean ticking) {
    }

    private ForcedChunkManager() {
    }

    static synchronized void register(TicketController controller) {
        if (CONTROLLERS.putIfAbsent(controller.id(), controller) != null) {
            throw new IllegalStateException("Duplicate ticket controller " + controller.id());
        }
    }

    static synchronized boolean isRegistered(TicketController controller) {
        return CONTROLLERS.get(controller.id()) == controller;
    }

    static boolean forceChunk(TicketController controller, ServerLevel level, Object owner, int chunkX, int chunkZ,
            boolean add, boolean ticking) {
        if (!isRegistered(controller)) throw new IllegalArgumentException("Controller with ID " + controller.id() + " is not registered!");
        Tickets data = data(level);
        // The stub reinstates a level's saved tickets lazily, on the first forced-chunk call or on
        // the explicit hook below, whereas NeoForge reinstates persistent chunks itself while the
        // server loads its levels.
        if (!data.reinstated) reinstate(level, data);
        Entry entry = new Entry(controller.id(), owner, ChunkPos.asLong(chunkX, chunkZ), ticking);
        boolean changed = add ? data.entries.add(entry) : data.entries.remove(entry);
        if (!changed) return false;
        if (add) addTicket(level, entry);
        else removeTicket(level, entry);
        data.setDirty();
        return true;
    }

    // Stand-in hook for LEVEL: call once when a ServerLevel has loaded (its data storage readable,
    // before it ticks). Each controller's callback sees its saved tickets; the surviving ones are
    // forced again. Tickets of controllers no longer registered are dropped.
    public static void reinstatePersistentChunks(ServerLevel level) {
        Tickets data = data(level);
        if (!data.reinstated) reinstate(level, data);
    }

    private static void reinstate(ServerLevel level, Tickets data) {
        data.reinstated = true;
        List<TicketController> controllers;
        synchronized (ForcedChunkManager.class) {
            controllers = new ArrayList<>(CONTROLLERS.values());
        }
        int before = data.entries.size();
        data.entries.removeIf(entry -> {
            boolean known = controllers.stream().anyMatch(c -> c.id().equals(entry.controller()));
            if (!known) LOGGER.warn("Dropping forced chunk ticket of unregistered controller {}", entry.controller());
            return !known;
        });
        for (TicketController controller : controllers) {
            if (controller.callback() == null) continue;
            if (data.entries.stream().noneMatch(entry -> entry.controller().equals(controller.id()))) continue;
            controller.callback().validateTickets(level, new TicketHelper(controller.id(), data.entries));
        }
        if (data.entries.size() != before) data.setDirty();
        for (Entry entry : data.entries) addTicket(level, entry);
    }

    private static void addTicket(ServerLevel level, Entry entry) {
        level.getChunkSource().addRegionTicket(entry.ticking() ? FORCED_TICKING : FORCED, new ChunkPos(entry.chunk()),
                DISTANCE, new Owner(entry.controller(), entry.owner()));
    }

    private static void removeTicket(ServerLevel level, Entry entry) {
        level.getChunkSource().removeRegionTicket(entry.ticking() ? FORCED_TICKING : FORCED, new ChunkPos(entry.chunk()),
                DISTANCE, new Owner(entry.controller(), entry.owner()));
    }

    private static Tickets data(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(Tickets::new, Tickets::load), DATA_NAME);
    }

    // The forced tickets of one level, saved with the level's data.
    static final class Tickets extends SavedData {
        final Set<Entry> entries = new LinkedHashSet<>();
        boolean reinstated;

        static Tickets load(CompoundTag tag, HolderLookup.Provider registries) {
            Tickets tickets = new Tickets();
            ListTag list = tag.getList("Tickets", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                ResourceLocation controller = ResourceLocation.parse(entry.getString("Controller"));
                Object owner = entry.hasUUID("Entity") ? entry.getUUID("Entity") : BlockPos.of(entry.getLong("Block"));
                tickets.entries.add(new Entry(controller, owner, entry.getLong("Chunk"), entry.getBoolean("Ticking")));
            }
            return tickets;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            for (Entry entry : entries) {
                CompoundTag saved = new CompoundTag();
                saved.putString("Controller", entry.controller().toString());
                if (entry.owner() instanceof UUID id) saved.putUUID("Entity", id);
                else saved.putLong("Block", ((BlockPos) entry.owner()).asLong());
                saved.putLong("Chunk", entry.chunk());
                saved.putBoolean("Ticking", entry.ticking());
                list.add(saved);
            }
            tag.put("Tickets", list);
            return tag;
        }
    }
}
