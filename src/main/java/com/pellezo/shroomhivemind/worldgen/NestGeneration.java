/*
 * Wraps a chunk status task so that, in the overworld, pending shroom nest pieces stored in the
 * chunk's structure starts are completed before the original task runs. It uses NestFeatureWait to
 * hold region tickets on the 5x5 chunks around the target until they reach the features stage. On
 * a background executor it then builds a WorldGenRegion over the generation cache and calls
 * finishGeneration on each pending piece, and finally chains into the original task. Other
 * dimensions and chunks without pending pieces go straight to the original task. So do disabled
 * nests, after their pending pieces are cancelled.
 */
package com.pellezo.shroomhivemind.worldgen;

import com.google.common.collect.ImmutableList;
import com.pellezo.shroomhivemind.ModConfig;
import com.pellezo.shroomhivemind.mixin.CompassChunkRequest;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.Util;
import net.minecraft.server.level.ChunkLevel;
import net.minecraft.server.level.ChunkTaskPriorityQueueSorter;
import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.TicketType;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkDependencies;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.chunk.status.ChunkStatusTask;
import net.minecraft.world.level.chunk.status.ChunkStep;
import net.minecraft.world.level.chunk.status.WorldGenContext;

public final class NestGeneration {
    /**
     * The ticket's value is the center chunk, compared by its packed long. Tickets held for
     * different centers on the same chunk therefore stay separate, and removal matches the one
     * that was added.
     */
    private static final TicketType<ChunkPos> FEATURES = TicketType.create(
            "shroomhivemind_nest_features",
            Comparator.comparingLong(ChunkPos::toLong)
    );

    /**
     * Each list index is a distance from the center. Three FEATURES entries therefore cover
     * distances 0 to 2, matching NestFeatureWait.RADIUS.
     */
    private static final ChunkDependencies LOCAL_READS = new ChunkDependencies(
            ImmutableList.of(ChunkStatus.FEATURES, ChunkStatus.FEATURES, ChunkStatus.FEATURES)
    );

    public static CompletableFuture<ChunkAccess> finishBeforeLight(
            WorldGenContext context,
            ChunkStep step,
            StaticCache2D<GenerationChunkHolder> cache,
            ChunkAccess chunk,
            ChunkStatusTask original
    ) {
        if (!context.level().dimension().equals(Level.OVERWORLD)) {
            return original.doWork(context, step, cache, chunk);
        }

        List<ShroomNestPiece> pending = pendingPieces(chunk);
        if (pending.isEmpty()) {
            return original.doWork(context, step, cache, chunk);
        }
        // With nests disabled, each pending piece is cancelled before the chunk proceeds normally.
        if (!ModConfig.generateNests()) {
            pending.forEach(ShroomNestPiece::cancelPendingGeneration);
            return original.doWork(context, step, cache, chunk);
        }

        ChunkPos center = chunk.getPos();
        try {
            // Fails the step at once if the cache does not cover all 25 positions, rather than
            // waiting for chunks the region could never read.
            requireCache(cache, center, false);
        } catch (RuntimeException exception) {
            return CompletableFuture.failedFuture(exception);
        }

        GenerationChunkHolder holder = cache.get(center.x, center.z);
        // Posts tasks through the main-thread mailbox, keyed by the center holder. That is the
        // thread NestFeatureWait expects all of its state changes on.
        Executor mainThread = runnable -> context.mainThreadMailBox()
                .tell(ChunkTaskPriorityQueueSorter.message(holder, runnable));
        ServerChunkCache source = context.level().getChunkSource();
        return NestFeatureWait.run(
                center,
                mainThread,
                new NestFeatureWait.Backend() {
                    @Override
                    public void retain(ChunkPos pos, ChunkStatus status) {
                        source.addRegionTicket(FEATURES, pos, distance(status), center);
                    }

                    @Override
                    public CompletableFuture<?> features(ChunkPos pos) {
                        // An unsuccessful chunk result becomes an exception, so the wait fails
                        // instead of finishing with a missing neighbour.
                        return ((CompassChunkRequest) source)
                                .shroomhivemind$requestChunk(pos.x, pos.z, ChunkStatus.FEATURES, true)
                                .thenApply(result -> {
                                    if (!result.isSuccess()) {
                                        throw new IllegalStateException(
                                                "Nest feature dependency unavailable at " + pos + ": " + result
                                        );
                                    }
                                    return null;
                                });
                    }

                    @Override
                    public void release(ChunkPos pos, ChunkStatus status) {
                        source.removeRegionTicket(FEATURES, pos, distance(status), center);
                    }
                },
                () -> CompletableFuture.supplyAsync(
                                () -> {
                                    // Checked again with completed set: each of the 25 cache slots
                                    // must now hold a chunk at FEATURES.
                                    requireCache(cache, center, true);
                                    // Copies the step but swaps in LOCAL_READS and a block-state
                                    // write radius of 0. The region can then read across the 5x5
                                    // area while writes stay in the center chunk.
                                    ChunkStep local = new ChunkStep(
                                            step.targetStatus(),
                                            LOCAL_READS,
                                            step.accumulatedDependencies(),
                                            0,
                                            step.task()
                                    );
                                    WorldGenRegion region = new WorldGenRegion(context.level(), cache, local, chunk);
                                    for (ShroomNestPiece nest : pending) {
                                        nest.finishGeneration(region, center);
                                    }
                                    return chunk;
                                },
                                Util.backgroundExecutor()
                        )
                        .thenCompose(ignored -> original.doWork(context, step, cache, chunk))
        );
    }

    /**
     * Gathers every ShroomNestPiece still marked pending from the chunk's ShroomNestStructure
     * starts. The list is empty when there are none.
     */
    static List<ShroomNestPiece> pendingPieces(ChunkAccess chunk) {
        return chunk.getAllStarts().entrySet().stream()
                .filter(entry -> entry.getKey() instanceof ShroomNestStructure)
                .flatMap(entry -> entry.getValue().getPieces().stream())
                .filter(ShroomNestPiece.class::isInstance)
                .map(ShroomNestPiece.class::cast)
                .filter(ShroomNestPiece::pending)
                .toList();
    }

    /**
     * Throws if any of the 25 positions is absent from the cache or null. When completed is set,
     * it also throws if a position lacks a FEATURES chunk. For example, center (10, -3) checks x
     * 8..12 and z -5..-1.
     */
    static void requireCache(
            StaticCache2D<GenerationChunkHolder> cache,
            ChunkPos center,
            boolean completed
    ) {
        for (int x = center.x - NestFeatureWait.RADIUS; x <= center.x + NestFeatureWait.RADIUS; x++) {
            for (int z = center.z - NestFeatureWait.RADIUS; z <= center.z + NestFeatureWait.RADIUS; z++) {
                if (!cache.contains(x, z) || cache.get(x, z) == null) {
                    throw new IllegalStateException(
                            "Nest feature dependencies exceed the generation cache at " + x + "," + z
                    );
                }
                if (completed
                        && cache.get(x, z).getChunkIfPresentUnchecked(ChunkStatus.FEATURES) == null) {
                    throw new IllegalStateException(
                            "Nest feature dependency is not complete at " + x + "," + z
                    );
                }
            }
        }
    }

    /**
     * addRegionTicket sets the ticket level to FULL's level minus this distance. The resulting
     * level is exactly ChunkLevel.byStatus(status).
     */
    private static int distance(ChunkStatus status) {
        return ChunkLevel.byStatus(ChunkStatus.FULL) - ChunkLevel.byStatus(status);
    }

    private NestGeneration() {
    }
}
