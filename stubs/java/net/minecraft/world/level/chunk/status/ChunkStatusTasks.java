// Stand-in for the host class net.minecraft.world.level.chunk.status.ChunkStatusTasks (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.chunk.status;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.chunk.ChunkAccess;

// The work of each generation step; every task completes at once on the calling thread.
final class ChunkStatusTasks {
    // Chunks around a chunk whose structure starts can reach it (our structures stay within one chunk).
    static final int REFERENCE_RADIUS = 1;

    static CompletableFuture<ChunkAccess> generateStructureStarts(
            WorldGenContext context, ChunkStep step, StaticCache2D<GenerationChunkHolder> cache, ChunkAccess chunk) {
        ServerLevel level = context.level();
        if (level.getServer().getWorldData().worldGenOptions().generateStructures()) {
            context.generator().createStructures(level.registryAccess(), level.getChunkSource().getGeneratorState(),
                    level.structureManager(), chunk, context.structureManager());
        }
        level.onStructureStartsAvailable(chunk);
        return CompletableFuture.completedFuture(chunk);
    }

    static CompletableFuture<ChunkAccess> generateStructureReferences(
            WorldGenContext context, ChunkStep step, StaticCache2D<GenerationChunkHolder> cache, ChunkAccess chunk) {
        WorldGenRegion region = new WorldGenRegion(context.level(), cache, step, chunk);
        context.generator().createReferences(region, context.level().structureManager().forWorldGenRegion(region), chunk);
        return CompletableFuture.completedFuture(chunk);
    }

    static CompletableFuture<ChunkAccess> generateBiomes(
            WorldGenContext context, ChunkStep step, StaticCache2D<GenerationChunkHolder> cache, ChunkAccess chunk) {
        WorldGenRegion region = new WorldGenRegion(context.level(), cache, step, chunk);
        return context.generator().createBiomes(context.level().getChunkSource().randomState(),
                context.level().structureManager().forWorldGenRegion(region), chunk);
    }

    static CompletableFuture<ChunkAccess> generateNoise(
            WorldGenContext context, ChunkStep step, StaticCache2D<GenerationChunkHolder> cache, ChunkAccess chunk) {
        WorldGenRegion region = new WorldGenRegion(context.level(), cache, step, chunk);
        return context.generator().fillFromNoise(context.level().getChunkSource().randomState(),
                context.level().structureManager().forWorldGenRegion(region), chunk);
    }

    static CompletableFuture<ChunkAccess> generateSurface(
            WorldGenContext context, ChunkStep step, StaticCache2D<GenerationChunkHolder> cache, ChunkAccess chunk) {
        WorldGenRegion region = new WorldGenRegion(context.level(), cache, step, chunk);
        context.generator().buildSurface(region, context.level().structureManager().forWorldGenRegion(region),
                context.level().getChunkSource().randomState(), chunk);
        return CompletableFuture.completedFuture(chunk);
    }

    static CompletableFuture<ChunkAccess> generateCarvers(
            WorldGenContext context, ChunkStep step, StaticCache2D<GenerationChunkHolder> cache, ChunkAccess chunk) {
        WorldGenRegion region = new WorldGenRegion(context.level(), cache, step, chunk);
        context.generator().applyCarvers(region, context.level().getSeed(), context.level().getChunkSource().randomState(),
                context.level().structureManager().forWorldGenRegion(region), chunk);
        return CompletableFuture.completedFuture(chunk);
    }

    static CompletableFuture<ChunkAccess> generateFeatures(
            WorldGenContext context, ChunkStep step, StaticCache2D<GenerationChunkHolder> cache, ChunkAccess chunk) {
        WorldGenRegion region = new WorldGenRegion(context.level(), cache, step, chunk);
        // The game's features step also primes the chunk's heightmaps before decorating and adds
        // blending border ticks afterwards; this stub only decorates.
        context.generator().applyBiomeDecoration(region, chunk, context.level().structureManager().forWorldGenRegion(region));
        return CompletableFuture.completedFuture(chunk);
    }

    // Light is computed by the level when it is asked for; the light steps only mark progress.
    static CompletableFuture<ChunkAccess> initializeLight(
            WorldGenContext context, ChunkStep step, StaticCache2D<GenerationChunkHolder> cache, ChunkAccess chunk) {
        // In the game both light tasks hand the chunk to the threaded light engine and return that
        // engine's future; these two do no light work at all.
        return CompletableFuture.completedFuture(chunk);
    }

    static CompletableFuture<ChunkAccess> light(
            WorldGenContext context, ChunkStep step, StaticCache2D<GenerationChunkHolder> cache, ChunkAccess chunk) {
        return CompletableFuture.completedFuture(chunk);
    }

    static CompletableFuture<ChunkAccess> generateSpawn(
            WorldGenContext context, ChunkStep step, StaticCache2D<GenerationChunkHolder> cache, ChunkAccess chunk) {
        context.generator().spawnOriginalMobs(new WorldGenRegion(context.level(), cache, step, chunk));
        return CompletableFuture.completedFuture(chunk);
    }

    // The level promotes the chunk to a LevelChunk once this step is done.
    static CompletableFuture<ChunkAccess> full(
            WorldGenContext context, ChunkStep step, StaticCache2D<GenerationChunkHolder> cache, ChunkAccess chunk) {
        // The game's full task builds the LevelChunk itself on the main thread and returns it;
        // this one hands back the chunk it was given, unchanged.
        return CompletableFuture.completedFuture(chunk);
    }

    private ChunkStatusTasks() {
    }
}
