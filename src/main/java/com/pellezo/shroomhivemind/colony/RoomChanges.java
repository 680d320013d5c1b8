/*
 * Routes block and chunk changes in a server level to the ColonyPlanner objects whose areas cover
 * those chunks. Each level gets one instance in a static weak map. registerArea replaces a
 * planner's earlier registration and indexes its new Registration under every chunk it touches.
 * Registrations are weak references tied to a ReferenceQueue, and prune runs before each lookup to
 * drop the chunk entries of planners that were garbage collected. Event handlers forward chunk
 * loads and unloads, invalidate every room when the mob griefing rule flips or server data tags
 * reload, and forget the levels of a stopped server. Calls from other threads are moved onto the
 * server thread with execute.
 */
package com.pellezo.shroomhivemind.colony;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

@EventBusSubscriber(modid = "shroomhivemind")
public final class RoomChanges {
    /**
     * The weak keys stop this static map from holding an unloaded level in memory.
     */
    private static final Map<ServerLevel, RoomChanges> LEVELS = new WeakHashMap<>();

    /**
     * Maps a packed chunk key to the registrations whose area touches that chunk.
     */
    private final Map<Long, Set<Registration>> chunks = new HashMap<>();
    /**
     * Maps each planner to its current registration; the weak keys keep this map from holding
     * planners alive.
     */
    private final Map<ColonyPlanner, Registration> registrations = new WeakHashMap<>();
    private final ReferenceQueue<ColonyPlanner> collected = new ReferenceQueue<>();
    /**
     * The last rule value seen; beforeLevelTick compares against it every tick.
     */
    private boolean mobGriefing;

    private RoomChanges(boolean mobGriefing) { this.mobGriefing = mobGriefing; }

    static void registerRoom(ServerLevel level, ColonyPlanner planner, Set<BlockPos> positions) {
        // Rooms index only the chunks that contain their positions, with no extra chunks.
        registerArea(level, planner, positions, Set.of());
    }

    static void registerArea(ServerLevel level, ColonyPlanner planner,
                             Set<BlockPos> positions, Set<Long> loadedChunks) {
        var changes = LEVELS.computeIfAbsent(level,
            ignored -> new RoomChanges(level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)));
        changes.prune();
        var old = changes.registrations.remove(planner);
        if (old != null) {
            changes.remove(old);
            // Its chunk entries were removed just above. Clearing the reference also keeps the
            // collector from enqueuing it, so prune never processes it a second time.
            old.clear();
        }
        // The given chunks plus the chunk of each position; duplicates collapse into the set.
        var chunks = new HashSet<>(loadedChunks);
        positions.forEach(position -> chunks.add(chunkKey(position)));
        var registration = new Registration(planner, chunks, changes.collected);
        changes.registrations.put(planner, registration);
        chunks.forEach(chunk -> changes.chunks.computeIfAbsent(chunk, ignored -> new HashSet<>())
            .add(registration));
    }

    public static void blockChanged(ServerLevel level, BlockPos position) {
        if (!level.getServer().isSameThread()) {
            // Stores an immutable copy because the caller's position may be mutable and reused
            // before the deferred call runs on the server thread, which is the only thread that
            // touches these maps.
            var stored = position.immutable();
            level.getServer().execute(() -> blockChanged(level, stored));
            return;
        }
        var changes = LEVELS.get(level);
        if (changes == null) return;
        changes.prune();
        var registrations = changes.chunks.get(chunkKey(position));
        if (registrations == null) return;
        // Iterates a copy because planner callbacks may register again and change this set during
        // the loop.
        for (var registration : Set.copyOf(registrations)) {
            var planner = registration.get();
            if (planner != null) planner.blockChanged(level, position);
        }
    }

    @SubscribeEvent
    public static void chunkLoaded(ChunkEvent.Load event) { chunkChanged(event); }

    @SubscribeEvent
    public static void chunkUnloaded(ChunkEvent.Unload event) { chunkChanged(event); }

    private static void chunkChanged(ChunkEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // The chunk key is read now so the deferred call does not depend on the event object
        // later.
        long chunk = event.getChunk().getPos().toLong();
        if (level.getServer().isSameThread()) chunkChanged(level, chunk);
        else level.getServer().execute(() -> chunkChanged(level, chunk));
    }

    private static void chunkChanged(ServerLevel level, long chunkPosition) {
        var changes = LEVELS.get(level);
        if (changes == null) return;
        changes.prune();
        var registrations = changes.chunks.get(chunkPosition);
        if (registrations == null) return;
        for (var registration : Set.copyOf(registrations)) {
            var planner = registration.get();
            if (planner != null) planner.chunkChanged(chunkPosition);
        }
    }

    @SubscribeEvent
    public static void beforeLevelTick(LevelTickEvent.Pre event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        var changes = LEVELS.get(level);
        if (changes == null) return;
        changes.prune();
        boolean mobGriefing = level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
        // Only a change in the rule matters; when it flips, every registered planner's room is
        // invalidated.
        if (changes.mobGriefing == mobGriefing) return;
        changes.mobGriefing = mobGriefing;
        changes.invalidateAll();
    }

    @SubscribeEvent
    public static void tagsUpdated(TagsUpdatedEvent event) {
        // Only server data reloads count; other tag update causes are ignored.
        if (event.getUpdateCause() != TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // Deferred to the server thread. Because LEVELS is static, the loop picks out only the
        // levels that belong to this server.
        server.execute(() -> LEVELS.forEach((level, changes) -> {
            if (level.getServer() == server) changes.invalidateAll();
        }));
    }

    @SubscribeEvent
    public static void serverStopped(ServerStoppedEvent event) {
        // Removes the stopped server's levels, so a later server in the same process starts with
        // no entries.
        LEVELS.keySet().removeIf(level -> level.getServer() == event.getServer());
    }

    private void invalidateAll() {
        prune();
        // The weak map's key set holds only planners that are still reachable.
        registrations.keySet().forEach(ColonyPlanner::invalidateRoom);
    }

    private void prune() {
        Registration registration;
        while ((registration = (Registration) collected.poll()) != null) remove(registration);
    }

    private void remove(Registration registration) {
        for (long chunk : registration.chunks) {
            var registrations = chunks.get(chunk);
            // A set that becomes empty is removed, so chunks with no listeners leave no entry.
            if (registrations != null && registrations.remove(registration) && registrations.isEmpty())
                chunks.remove(chunk);
        }
    }

    static long chunkKey(BlockPos position) {
        // The shift by 4 turns block coordinates into chunk coordinates (16 blocks per chunk) and
        // rounds down for negatives: x = -1 gives chunk -1, and x = 33 gives chunk 2.
        return ChunkPos.asLong(position.getX() >> 4, position.getZ() >> 4);
    }

    /**
     * A weak reference that remembers its chunk keys, so that after the planner is collected prune
     * knows which sets to clean.
     */
    private static final class Registration extends WeakReference<ColonyPlanner> {
        private final Set<Long> chunks;

        private Registration(ColonyPlanner planner, Set<Long> chunks,
                             ReferenceQueue<ColonyPlanner> collected) {
            super(planner, collected);
            this.chunks = Set.copyOf(chunks);
        }
    }
}
