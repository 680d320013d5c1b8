/*
 * Finds shroom nests for compasses by loading candidate chunks one at a time across server ticks.
 * One instance per server lives in SEARCHES, built lazily by request() from the nest structure's
 * placements; enqueue() maps an origin to a region key and shares one Search per key. Each tick,
 * advance() either waits on the single pending chunk probe or rotates through queued searches,
 * checking at most 32 and starting at most one load. Chunks without a nest and keys whose
 * candidates ran out are cached, each bounded at 4096 entries with the least recently used evicted
 * first.
 */
package com.pellezo.shroomhivemind.item;

import com.mojang.logging.LogUtils;
import com.pellezo.shroomhivemind.ModConfig;
import com.pellezo.shroomhivemind.colony.ColonySavedData;
import com.pellezo.shroomhivemind.mixin.CompassChunkRequest;
import com.pellezo.shroomhivemind.worldgen.NestStructures;
import com.pellezo.shroomhivemind.worldgen.ShroomNestPiece;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ChunkLevel;
import net.minecraft.server.level.ChunkResult;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

final class CompassNestSearch {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation NEST = ResourceLocation.fromNamespaceAndPath("shroomhivemind", "shroom_nest");
    /**
     * Region tickets of this type are keyed by the candidate chunk, ordered by its packed
     * position.
     */
    private static final TicketType<ChunkPos> SEARCH
        = TicketType.create(
            "shroomhivemind_compass",
            Comparator.comparingLong(ChunkPos::toLong)
        );
    /**
     * One search per server; stop() removes the entry and releases its load.
     */
    private static final Map<MinecraftServer, CompassNestSearch> SEARCHES
        = new HashMap<>();
    /**
     * Searches not requested again within 80 ticks stop being worked on, and their pending load is
     * released.
     */
    private static final int REQUEST_LIFETIME = 80;
    private static final int RETRY_INTERVAL = 40;
    private static final int CANDIDATE_CHECKS_PER_TICK = 32;
    private static final int SEARCH_CACHE_SIZE = 4096;

    private final Backend backend;
    private final List<StructurePlacement> placements;
    /**
     * Access-ordered, so makeRoom() meets the least recently used search first.
     */
    private final LinkedHashMap<List<Long>, Search> requests
        = new LinkedHashMap<>(16, 0.75F, true);
    private final ArrayDeque<Search> queue = new ArrayDeque<>();
    // Candidate chunks known to hold no nest; access-ordered and bounded by remember().
    private final LinkedHashMap<Long, Boolean> failed
        = new LinkedHashMap<>(64, 0.75F, true);
    /**
     * Region keys whose candidates all ran out; enqueue() ignores them until they are evicted.
     */
    private final LinkedHashMap<List<Long>, Boolean> exhausted
        = new LinkedHashMap<>(16, 0.75F, true);
    /**
     * At most one chunk load is in flight across all searches.
     */
    private @Nullable Pending pending;

    interface Backend {
        long gameTime();
        long seed();
        List<ChunkPos> ringPositions(ConcentricRingsStructurePlacement placement);
        boolean hasActiveColony();
        Probe request(ChunkPos candidate, ChunkStatus status);
    }

    interface Probe {
        boolean isDone();
        Outcome result();
        void release();
    }

    /**
     * NEEDS_FEATURES means a nest start was seen at STRUCTURE_STARTS and must be confirmed at a
     * later status.
     */
    enum Outcome { UNAVAILABLE, ABSENT, NEEDS_FEATURES, FOUND }

    CompassNestSearch(Backend backend, List<StructurePlacement> placements) {
        this.backend = backend;
        this.placements = List.copyOf(placements);
    }

    static void request(ServerLevel level, Vec3 origin) {
        // Nothing happens unless nests are enabled, the level is the overworld and structure
        // generation is on.
        if (!ModConfig.generateNests()
            || !level.dimension().equals(Level.OVERWORLD)
            || !level.getServer().getWorldData()
                .worldGenOptions().generateStructures()) {
            return;
        }
        CompassNestSearch search = SEARCHES.get(level.getServer());
        if (search == null) {
            Holder.Reference<Structure> structure = level.registryAccess()
                .registryOrThrow(Registries.STRUCTURE)
                .getHolder(NEST).orElse(null);
            // When the structure or its placements are missing no instance is stored, so later
            // calls repeat the lookup.
            if (structure == null) {
                return;
            }
            List<StructurePlacement> placements = level.getChunkSource()
                .getGeneratorState().getPlacementsForStructure(structure);
            if (placements.isEmpty()) {
                return;
            }
            search = new CompassNestSearch(
                new WorldBackend(level, structure), placements
            );
            SEARCHES.put(level.getServer(), search);
        }
        search.enqueue(origin);
    }

    void enqueue(Vec3 origin) {
        BlockPos position = BlockPos.containing(origin);
        // Origins that yield an equal region list share one Search, whose candidate order comes
        // from the first origin.
        List<Long> key = NestSearchCandidates.regions(position, placements);
        if (exhausted.get(key) != null) {
            return;
        }
        Search request = requests.get(key);
        if (request == null) {
            if (!makeRoom()) {
                return;
            }
            request = new Search(
                key, new NestSearchCandidates(
                    position, placements, backend.seed(), backend::ringPositions
                )
            );
            requests.put(key, request);
        }
        // The queued flag keeps a search from sitting in the queue twice.
        if (!request.queued) {
            request.queued = true;
            queue.addLast(request);
        }
        // Refreshing this keeps the search alive for another REQUEST_LIFETIME ticks.
        request.lastRequested = backend.gameTime();
    }

    /**
     * At the cap, evicts the least recently used search that is neither queued nor owning the
     * pending load; if every search is busy, returns false and the request is dropped.
     */
    private boolean makeRoom() {
        if (requests.size() < SEARCH_CACHE_SIZE) {
            return true;
        }
        Iterator<Search> iterator = requests.values().iterator();
        while (iterator.hasNext()) {
            Search candidate = iterator.next();
            if (!candidate.queued
                && (pending == null || pending.owner != candidate)) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    static void tick(MinecraftServer server) {
        // Turning nests off in the config tears down the search on the next tick.
        if (!ModConfig.generateNests()) {
            stop(server);
            return;
        }
        CompassNestSearch search = SEARCHES.get(server);
        if (search != null) {
            search.advance();
        }
    }

    static void stop(MinecraftServer server) {
        CompassNestSearch search = SEARCHES.remove(server);
        if (search != null) {
            search.releasePending();
        }
    }

    void advance() {
        if (pending == null && queue.isEmpty()) {
            return;
        }
        // Once any colony is active, all searches and the pending load are discarded; the failed
        // and exhausted caches are kept.
        if (backend.hasActiveColony()) {
            requests.clear();
            queue.clear();
            releasePending();
            return;
        }
        long now = backend.gameTime();
        if (pending != null) {
            // A stale owner's load is released and the tick goes on to the queued searches.
            if (now - pending.owner.lastRequested > REQUEST_LIFETIME) {
                releasePending();
            } else if (pending.probe.isDone()) {
                Pending done = pending;
                Outcome outcome;
                // join() inside result() can throw; finally releases the ticket either way.
                try {
                    outcome = done.probe.result();
                } catch (RuntimeException exception) {
                    reportFailure(done.owner, exception);
                    outcome = Outcome.UNAVAILABLE;
                } finally {
                    releasePending();
                }
                if (outcome == Outcome.UNAVAILABLE) {
                    // The candidate is kept and retried after 40 ticks: a failure at tick 1000
                    // retries at 1040.
                    done.owner.retryAt = now + RETRY_INTERVAL;
                } else if (outcome == Outcome.NEEDS_FEATURES) {
                    // Reloads the same candidate at a later status right away, keeping the single
                    // load slot for this search.
                    done.owner.status = ChunkStatus.INITIALIZE_LIGHT;
                    load(done.owner);
                    return;
                } else {
                    if (outcome == Outcome.ABSENT) {
                        // Chunks with no nest are cached so any search skips them without loading.
                        remember(failed, done.owner.candidate.toLong());
                    }
                    done.owner.candidate = null;
                    done.owner.status = ChunkStatus.STRUCTURE_STARTS;
                    done.owner.reportedFailure = false;
                    // Stop for this tick once a nest is found or a colony has become active.
                    if (outcome == Outcome.FOUND
                        || backend.hasActiveColony()) {
                        return;
                    }
                }
            } else {
                return;
            }
        }
        // Rotates the queue, taking one search per check, for at most 32 checks.
        for (int checks = 0; checks < CANDIDATE_CHECKS_PER_TICK
            && !queue.isEmpty(); checks++) {
            Search request = queue.removeFirst();
            // Stale searches leave the queue but stay in requests, where makeRoom() may evict
            // them.
            if (now - request.lastRequested > REQUEST_LIFETIME) {
                request.queued = false;
                continue;
            }
            if (request.candidate == null) {
                // With no candidates left, the key is dropped from requests and marked exhausted.
                if (!request.candidates.hasNext()) {
                    request.queued = false;
                    requests.remove(request.key);
                    remember(exhausted, request.key);
                    continue;
                }
                request.candidate = request.candidates.next();
            }
            // Re-appended before the checks below, so a search waiting on retryAt yields to the
            // next one.
            queue.addLast(request);
            if (request.retryAt <= now) {
                // A cached failure costs one check and moves the search to its next candidate.
                if (failed.get(request.candidate.toLong()) != null) {
                    request.candidate = null;
                    request.status = ChunkStatus.STRUCTURE_STARTS;
                    continue;
                }
                load(request);
                // Only one load starts per tick.
                return;
            }
        }
    }

    /**
     * If starting the load throws, no load is pending and the search, still queued, waits 40
     * ticks.
     */
    private void load(Search owner) {
        try {
            pending = new Pending(owner, backend.request(owner.candidate, owner.status));
        } catch (RuntimeException exception) {
            reportFailure(owner, exception);
            owner.retryAt = backend.gameTime() + RETRY_INTERVAL;
        }
    }

    private static void reportFailure(Search owner, RuntimeException exception) {
        // Logs once per search until one of its candidates resolves and resets the flag.
        if (!owner.reportedFailure) {
            LOGGER.warn(
                "Compass chunk search temporarily unavailable at {}; retaining candidate for retry",
                owner.candidate, exception
            );
            owner.reportedFailure = true;
        }
    }

    private void releasePending() {
        if (pending == null) {
            return;
        }
        Pending done = pending;
        // pending is cleared before release(), so it is already null if release() throws.
        pending = null;
        done.probe.release();
    }

    private static <K> void remember(
        LinkedHashMap<K, Boolean> cache, K key
    ) {
        // Inserting then evicting the eldest entry keeps the cache at no more than 4096 entries.
        cache.put(key, Boolean.TRUE);
        if (cache.size() > SEARCH_CACHE_SIZE) {
            cache.pollFirstEntry();
        }
    }

    private static final class Search {
        final List<Long> key;
        final NestSearchCandidates candidates;
        long lastRequested;
        long retryAt;
        boolean queued;
        boolean reportedFailure;
        /**
         * Null means the next candidate must be drawn from candidates.
         */
        ChunkPos candidate;
        ChunkStatus status = ChunkStatus.STRUCTURE_STARTS;

        Search(List<Long> key, NestSearchCandidates candidates) {
            this.key = key;
            this.candidates = candidates;
        }
    }

    private record Pending(Search owner, Probe probe) {}

    private record WorldBackend(
        ServerLevel level, Holder<Structure> structure
    ) implements Backend {
        @Override
        public long gameTime() {
            return level.getGameTime();
        }

        @Override
        public long seed() {
            return level.getChunkSource().getGeneratorState().getLevelSeed();
        }

        @Override
        public List<ChunkPos> ringPositions(ConcentricRingsStructurePlacement placement) {
            return level.getChunkSource().getGeneratorState()
                .getRingPositionsFor(placement);
        }

        @Override
        public boolean hasActiveColony() {
            return ColonySavedData.get(level.getServer()).findNearestActive(
                level.dimension(), 0.0, 0.0
            ) != null;
        }

        @Override
        public Probe request(ChunkPos candidate, ChunkStatus status) {
            // addRegionTicket subtracts this value from the full-chunk level, so the ticket sits
            // at the level for the requested status and loads the chunk only that far.
            int distance = ChunkLevel.byStatus(ChunkStatus.FULL)
                - ChunkLevel.byStatus(status);
            level.getChunkSource().addRegionTicket(
                SEARCH, candidate, distance, candidate
            );
            // If the request throws no Probe exists to release the ticket, so it is removed here
            // before rethrowing.
            try {
                CompletableFuture<ChunkResult<ChunkAccess>> future
                    = ((CompassChunkRequest)level.getChunkSource())
                        .shroomhivemind$requestChunk(
                            candidate.x, candidate.z, status, true
                        );
                return new Probe() {
                    @Override
                    public boolean isDone() {
                        return future.isDone();
                    }

                    @Override
                    public Outcome result() {
                        // advance() calls this only after isDone(), so join() does not wait.
                        ChunkAccess chunk = future.join().orElse(null);
                        if (chunk == null) {
                            return Outcome.UNAVAILABLE;
                        }
                        StructureStart start = chunk.getStartForStructure(structure.value());
                        if (start == null || !start.isValid()) {
                            return Outcome.ABSENT;
                        }
                        ShroomNestPiece nest = start.getPieces().stream()
                            .filter(ShroomNestPiece.class::isInstance)
                            .map(ShroomNestPiece.class::cast)
                            .findFirst().orElse(null);
                        if (nest == null || nest.failed()) {
                            return Outcome.ABSENT;
                        }
                        // A STRUCTURE_STARTS load only shows a start; the final check needs the
                        // reload at INITIALIZE_LIGHT.
                        if (status == ChunkStatus.STRUCTURE_STARTS) {
                            return Outcome.NEEDS_FEATURES;
                        }
                        // FOUND needs the piece's nest() to be set and NestStructures.currentStart
                        // to report a valid start.
                        return nest.nest() != null
                            && NestStructures.currentStart(
                                level, chunk, structure.value(), nest.nest()
                            ).isValid()
                            ? Outcome.FOUND : Outcome.ABSENT;
                    }

                    @Override
                    public void release() {
                        // Removes the ticket with the same type, position, distance and value it
                        // was added with.
                        level.getChunkSource().removeRegionTicket(
                            SEARCH, candidate, distance, candidate
                        );
                    }
                };
            } catch (RuntimeException exception) {
                level.getChunkSource().removeRegionTicket(
                    SEARCH, candidate, distance, candidate
                );
                throw exception;
            }
        }
    }
}
