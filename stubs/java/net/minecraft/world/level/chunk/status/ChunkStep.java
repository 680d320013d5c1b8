// Stand-in for the host class net.minecraft.world.level.chunk.status.ChunkStep (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.chunk.status;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ProtoChunk;

// directDependencies: status each chunk at distance d must hold before this step runs (index 0 = the
// chunk itself, at the parent status). accumulatedDependencies: the same over the whole chain of
// steps, so its radius is the size of the generation cache the step needs.
public record ChunkStep(
        ChunkStatus targetStatus,
        ChunkDependencies directDependencies,
        ChunkDependencies accumulatedDependencies,
        int blockStateWriteRadius,
        ChunkStatusTask task) {

    public int getAccumulatedRadiusOf(ChunkStatus status) {
        return status == targetStatus ? 0 : accumulatedDependencies.getRadiusOf(status);
    }

    // Runs the task for a chunk at the parent status, then records the reached status on the chunk.
    public CompletableFuture<ChunkAccess> apply(
            WorldGenContext context, StaticCache2D<GenerationChunkHolder> cache, ChunkAccess chunk) {
        if (chunk.getPersistedStatus().isOrAfter(targetStatus)) {
            return CompletableFuture.completedFuture(chunk);
        }
        return task.doWork(context, this, cache, chunk).thenApply(done -> {
            if (done instanceof ProtoChunk proto && !proto.getPersistedStatus().isOrAfter(targetStatus)) {
                proto.setPersistedStatus(targetStatus);
            }
            return done;
        });
    }

    public static class Builder {
        private final ChunkStatus status;
        @Nullable private final ChunkStep parent;
        private ChunkStatusTask task;
        private final Function<ChunkStatus, ChunkStep> earlierSteps;
        private final List<ChunkStatus> directByRadius = new ArrayList<>();
        private int blockStateWriteRadius = -1;

        Builder(ChunkStatus status, @Nullable ChunkStep parent, Function<ChunkStatus, ChunkStep> earlierSteps) {
            if (parent == null ? status != ChunkStatus.EMPTY : parent.targetStatus() != status.getParent()) {
                throw new IllegalArgumentException("Step to " + status + " needs the step to its parent status");
            }
            this.status = status;
            this.parent = parent;
            this.earlierSteps = earlierSteps;
            this.task = (context, step, cache, chunk) -> CompletableFuture.completedFuture(chunk);
            directByRadius.add(status.getParent());
        }

        public Builder addRequirement(ChunkStatus required, int radius) {
            if (required.isOrAfter(status)) {
                throw new IllegalArgumentException("Status " + status + " cannot depend on " + required);
            }
            for (int distance = 0; distance <= radius; distance++) {
                if (distance == directByRadius.size()) {
                    directByRadius.add(required);
                } else {
                    directByRadius.set(distance, ChunkStatus.max(directByRadius.get(distance), required));
                }
            }
            return this;
        }

        public Builder blockStateWriteRadius(int radius) {
            this.blockStateWriteRadius = radius;
            return this;
        }

        public Builder setTask(ChunkStatusTask task) {
            this.task = task;
            return this;
        }

        public ChunkStep build() {
            ChunkDependencies direct = new ChunkDependencies(ImmutableList.copyOf(directByRadius));
            // A chunk needed at status s at distance d also needs what the step to s needs, shifted by d.
            List<ChunkStatus> accumulated = new ArrayList<>();
            for (int distance = 0; distance < direct.size(); distance++) {
                ChunkStatus required = direct.get(distance);
                merge(accumulated, distance, required);
                if (required != ChunkStatus.EMPTY) {
                    ChunkDependencies below = parent != null && required == parent.targetStatus()
                            ? parent.accumulatedDependencies()
                            : earlierSteps.apply(required).accumulatedDependencies();
                    for (int offset = 1; offset < below.size(); offset++) {
                        merge(accumulated, distance + offset, below.get(offset));
                    }
                }
            }
            return new ChunkStep(status, direct, new ChunkDependencies(ImmutableList.copyOf(accumulated)),
                    blockStateWriteRadius, task);
        }

        private static void merge(List<ChunkStatus> statuses, int at, ChunkStatus status) {
            if (at == statuses.size()) {
                statuses.add(status);
            } else {
                statuses.set(at, ChunkStatus.max(statuses.get(at), status));
            }
        }
    }
}
