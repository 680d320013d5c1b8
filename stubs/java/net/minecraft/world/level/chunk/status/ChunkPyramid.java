// Stand-in for the host class net.minecraft.world.level.chunk.status.ChunkPyramid (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.chunk.status;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

// One step per status, built once in status order when this class initialises.
public record ChunkPyramid(ImmutableList<ChunkStep> steps) {
    /**
     * The game's generation pyramid makes the structure references step wait on structure starts
     * up to 8 chunks away; here that radius is ChunkStatusTasks.REFERENCE_RADIUS, which is 1, so
     * the accumulated radii and the caches built from them are smaller.
     */
    public static final ChunkPyramid GENERATION_PYRAMID = new Builder()
            .step(ChunkStatus.EMPTY, step -> step)
            .step(ChunkStatus.STRUCTURE_STARTS, step -> step.setTask(ChunkStatusTasks::generateStructureStarts))
            .step(ChunkStatus.STRUCTURE_REFERENCES, step -> step
                    .addRequirement(ChunkStatus.STRUCTURE_STARTS, ChunkStatusTasks.REFERENCE_RADIUS)
                    .setTask(ChunkStatusTasks::generateStructureReferences))
            .step(ChunkStatus.BIOMES, step -> step.setTask(ChunkStatusTasks::generateBiomes))
            .step(ChunkStatus.NOISE, step -> step.setTask(ChunkStatusTasks::generateNoise))
            .step(ChunkStatus.SURFACE, step -> step.setTask(ChunkStatusTasks::generateSurface))
            .step(ChunkStatus.CARVERS, step -> step.setTask(ChunkStatusTasks::generateCarvers))
            .step(ChunkStatus.FEATURES, step -> step
                    .addRequirement(ChunkStatus.CARVERS, 1)
                    .blockStateWriteRadius(1)
                    .setTask(ChunkStatusTasks::generateFeatures))
            .step(ChunkStatus.INITIALIZE_LIGHT, step -> step
                    .addRequirement(ChunkStatus.FEATURES, 1)
                    .setTask(ChunkStatusTasks::initializeLight))
            .step(ChunkStatus.LIGHT, step -> step
                    .addRequirement(ChunkStatus.INITIALIZE_LIGHT, 1)
                    .setTask(ChunkStatusTasks::light))
            .step(ChunkStatus.SPAWN, step -> step.setTask(ChunkStatusTasks::generateSpawn))
            .step(ChunkStatus.FULL, step -> step.setTask(ChunkStatusTasks::full))
            .build();

    // Chunks read back from storage already hold their blocks; only the final step does work.
    public static final ChunkPyramid LOADING_PYRAMID = new Builder()
            .step(ChunkStatus.EMPTY, step -> step)
            .step(ChunkStatus.STRUCTURE_STARTS, step -> step)
            .step(ChunkStatus.STRUCTURE_REFERENCES, step -> step)
            .step(ChunkStatus.BIOMES, step -> step)
            .step(ChunkStatus.NOISE, step -> step)
            .step(ChunkStatus.SURFACE, step -> step)
            .step(ChunkStatus.CARVERS, step -> step)
            .step(ChunkStatus.FEATURES, step -> step)
            .step(ChunkStatus.INITIALIZE_LIGHT, step -> step.setTask(ChunkStatusTasks::initializeLight))
            .step(ChunkStatus.LIGHT, step -> step.setTask(ChunkStatusTasks::light))
            .step(ChunkStatus.SPAWN, step -> step)
            .step(ChunkStatus.FULL, step -> step.setTask(ChunkStatusTasks::full))
            .build();

    public ChunkStep getStepTo(ChunkStatus status) {
        return steps.get(status.getIndex());
    }

    public static class Builder {
        private final List<ChunkStep> steps = new ArrayList<>();

        public Builder step(ChunkStatus status, UnaryOperator<ChunkStep.Builder> setup) {
            ChunkStep parent = steps.isEmpty() ? null : steps.getLast();
            ChunkStep.Builder builder = new ChunkStep.Builder(status, parent, earlier -> steps.get(earlier.getIndex()));
            steps.add(setup.apply(builder).build());
            return this;
        }

        public ChunkPyramid build() {
            return new ChunkPyramid(ImmutableList.copyOf(steps));
        }
    }
}
