/*
 * Runs a one-shot asynchronous wait. On the main thread it retains tickets on a center chunk and
 * its 5x5 neighbourhood through a Backend, and requests every chunk in that square up to the
 * features stage. Once all requests succeed, it runs the finish supplier, then releases every
 * ticket and completes the returned future with finish's value. Every change to tickets, finishing
 * and released happens in tasks posted to the main-thread executor. A failed request, finish step
 * or release completes the future exceptionally, but only after releasing. Cancelling the future
 * releases early unless finishing has already begun.
 */
package com.pellezo.shroomhivemind.worldgen;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.status.ChunkStatus;

final class NestFeatureWait<T> {
    private record Ticket(ChunkPos pos, ChunkStatus status) {
    }
    /**
     * This is a radius in chunks: 2 gives a 5x5 square of 25 chunks. NestGeneration.requireCache
     * checks the same square.
     */
    static final int RADIUS = 2;

    interface Backend {
        void retain(ChunkPos pos, ChunkStatus status);

        CompletableFuture<?> features(ChunkPos pos);

        void release(ChunkPos pos, ChunkStatus status);
    }

    private final ChunkPos center;
    private final Executor mainThread;
    private final Backend backend;
    private final Supplier<CompletableFuture<T>> finish;
    /**
     * Callers may cancel this future. start and dependenciesReady detect that through isDone.
     */
    private final CompletableFuture<T> result = new CompletableFuture<>();
    /**
     * Records every ticket in the order it was retained, so complete releases exactly what was
     * added.
     */
    private final List<Ticket> tickets = new ArrayList<>();
    /**
     * Once set, the cancel hook stops releasing, and the finish callback's call to complete does
     * the cleanup instead.
     */
    private boolean finishing;
    /**
     * Makes complete release tickets at most once, whichever path reaches it first.
     */
    private boolean released;

    private NestFeatureWait(
            ChunkPos center,
            Executor mainThread,
            Backend backend,
            Supplier<CompletableFuture<T>> finish
    ) {
        this.center = center;
        this.mainThread = mainThread;
        this.backend = backend;
        this.finish = finish;
    }

    static <T> CompletableFuture<T> run(
            ChunkPos center,
            Executor mainThread,
            Backend backend,
            Supplier<CompletableFuture<T>> finish
    ) {
        NestFeatureWait<T> wait = new NestFeatureWait<>(center, mainThread, backend, finish);
        // A cancel completes result without passing through complete. This hook therefore posts a
        // release to the main thread, where complete releases the tickets while result stays
        // cancelled.
        wait.result.whenComplete((ignored, error) -> {
            if (wait.result.isCancelled()) {
                mainThread.execute(() -> {
                    if (!wait.finishing) {
                        wait.complete(null, null);
                    }
                });
            }
        });
        mainThread.execute(wait::start);
        return wait.result;
    }

    private void start() {
        // If the future was cancelled before this task ran, no tickets exist yet and nothing is
        // requested.
        if (this.result.isDone()) {
            return;
        }
        try {
            // The center is held at INITIALIZE_LIGHT and each neighbour at FEATURES. That makes 25
            // tickets in all: 1 plus 24.
            retain(this.center, ChunkStatus.INITIALIZE_LIGHT);
            ArrayList<CompletableFuture<?>> requests = new ArrayList<>();
            CompletableFuture<Void> ready = new CompletableFuture<>();
            for (int x = this.center.x - RADIUS; x <= this.center.x + RADIUS; x++) {
                for (int z = this.center.z - RADIUS; z <= this.center.z + RADIUS; z++) {
                    ChunkPos pos = new ChunkPos(x, z);
                    // The center already has its own ticket, so only neighbours are retained here.
                    // The center is still requested below.
                    if (!pos.equals(this.center)) {
                        retain(pos, ChunkStatus.FEATURES);
                    }
                    CompletableFuture<?> request = this.backend.features(pos);
                    requests.add(request);
                    // Fails ready on the first error without waiting for the other requests, which
                    // allOf alone would do.
                    request.whenComplete((ignored, error) -> {
                        if (error != null) {
                            ready.completeExceptionally(error);
                        }
                    });
                }
            }
            // If a request already failed, ready is exceptional and this complete has no effect.
            CompletableFuture.allOf(requests.toArray(CompletableFuture[]::new))
                    .thenRun(() -> ready.complete(null));
            // Moves back to the main thread so that dependenciesReady touches shared state only
            // there.
            ready.whenComplete((ignored, error) -> mainThread.execute(() -> dependenciesReady(error)));
        } catch (Throwable error) {
            // Releases whatever tickets were retained before the throw.
            complete(null, error);
        }
    }

    private void retain(ChunkPos pos, ChunkStatus status) {
        this.tickets.add(new Ticket(pos, status));
        this.backend.retain(pos, status);
    }

    private void dependenciesReady(@Nullable Throwable error) {
        // An already-done result here means it was cancelled. complete then releases the tickets
        // without changing that state.
        if (this.result.isDone() || error != null) {
            complete(null, error);
            return;
        }
        this.finishing = true;
        try {
            // The tickets stay held while finish runs. Its outcome is posted back to the main
            // thread before release.
            this.finish.get().whenComplete((value, finishError) ->
                    mainThread.execute(() -> complete(value, finishError)));
        } catch (Throwable finishError) {
            complete(null, finishError);
        }
    }

    private void complete(@Nullable T value, @Nullable Throwable error) {
        if (this.released) {
            return;
        }
        this.released = true;
        // Releases newest-first, so the center goes last. Every release is attempted even after a
        // throw: the first error becomes the cause and later ones are added as suppressed. The
        // identity check avoids addSuppressed rejecting self-suppression.
        for (int i = this.tickets.size() - 1; i >= 0; i--) {
            Ticket ticket = this.tickets.get(i);
            try {
                this.backend.release(ticket.pos(), ticket.status());
            } catch (Throwable releaseError) {
                if (error == null) {
                    error = releaseError;
                } else if (error != releaseError) {
                    error.addSuppressed(releaseError);
                }
            }
        }
        this.tickets.clear();
        if (error == null) {
            this.result.complete(value);
        } else {
            this.result.completeExceptionally(error);
        }
    }
}
