// Stand-in for the host class net.minecraft.server.level.ServerChunkCache (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.util.thread.ProcessorHandle;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.chunk.status.WorldGenContext;
import net.minecraft.world.level.levelgen.RandomState;

// The server level's chunks. Requests are served on the server thread; waits run the main-thread mailbox.
public class ServerChunkCache extends ChunkSource {
    public final ChunkMap chunkMap;
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final ChunkGeneratorStructureState generatorState;
    private final LinkedBlockingQueue<Runnable> mainThreadTasks = new LinkedBlockingQueue<>();

    public ServerChunkCache(ServerLevel level, Path chunkFolder, ChunkGenerator generator, long seed) {
        this.level = level;
        this.generator = generator;
        this.randomState = RandomState.create(seed);
        this.generatorState = generator.createState(level.registryAccess().lookupOrThrow(Registries.STRUCTURE_SET), randomState, seed);
        this.chunkMap = new ChunkMap(level, this, chunkFolder);
        ProcessorHandle<ChunkTaskPriorityQueueSorter.Message<Runnable>> mailbox =
            ProcessorHandle.of("main-thread-chunk-tasks", message -> mainThreadTasks.add(message.task()));
        chunkMap.setWorldGenContext(new WorldGenContext(level, generator, level.getStructureManager(), mailbox));
    }

    @Override
    public ServerLevel getLevel() {
        return level;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }

    public ChunkGeneratorStructureState getGeneratorState() {
        return generatorState;
    }

    @Nullable
    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean create) {
        if (!level.getServer().isSameThread()) {
            CompletableFuture<ChunkAccess> onServer = new CompletableFuture<>();
            mainThreadTasks.add(() -> {
                try {
                    onServer.complete(getChunk(x, z, status, create));
                } catch (Throwable error) {
                    onServer.completeExceptionally(error);
                }
            });
            return onServer.join();
        }
        CompletableFuture<ChunkResult<ChunkAccess>> future = getChunkFutureMainThread(x, z, status, create);
        managedBlock(future::isDone);
        ChunkResult<ChunkAccess> result = future.join();
        ChunkAccess chunk = result.orElse(null);
        if (chunk == null && create) throw new IllegalStateException("Chunk not there when requested: " + result.getError());
        return chunk;
    }

    // Serves the request at once on the server thread; a created chunk gets a short-lived ticket at its status.
    private CompletableFuture<ChunkResult<ChunkAccess>> getChunkFutureMainThread(int x, int z, ChunkStatus status, boolean create) {
        ChunkPos pos = new ChunkPos(x, z);
        ChunkHolder holder = chunkMap.getVisibleChunkIfPresent(pos.toLong());
        if (holder != null) {
            ChunkAccess present = holder.getChunkIfPresentUnchecked(status);
            if (present != null && (status != ChunkStatus.FULL || present instanceof LevelChunk)) {
                return CompletableFuture.completedFuture(ChunkResult.of(present));
            }
        }
        if (!create) return CompletableFuture.completedFuture(ChunkResult.error("Chunk " + pos + " not loaded at " + status));
        chunkMap.getDistanceManager().addTicket(pos.toLong(), new Ticket<>(TicketType.UNKNOWN, ChunkLevel.byStatus(status), pos));
        try {
            // The chunk is generated synchronously before the future is returned, so the future is
            // always already complete; Minecraft returns a pending future that completes once
            // scheduled generation finishes.
            return CompletableFuture.completedFuture(ChunkResult.of(chunkMap.ensureStatus(pos, status)));
        } catch (RuntimeException exception) {
            return CompletableFuture.completedFuture(ChunkResult.error("Chunk " + pos + " failed at " + status + ": " + exception));
        }
    }

    @Nullable
    @Override
    public LevelChunk getChunkNow(int x, int z) {
        ChunkHolder holder = chunkMap.getVisibleChunkIfPresent(ChunkPos.asLong(x, z));
        return holder == null ? null : holder.getFullChunk();
    }

    @Override
    public boolean hasChunk(int x, int z) {
        return getChunkNow(x, z) != null;
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        chunkMap.getDistanceManager().addRegionTicket(type, pos, distance, value);
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) {
        chunkMap.getDistanceManager().addRegionTicket(type, pos, distance, value, forceTicks);
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        chunkMap.getDistanceManager().removeRegionTicket(type, pos, distance, value);
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) {
        chunkMap.getDistanceManager().removeRegionTicket(type, pos, distance, value, forceTicks);
    }

    // Runs queued main-thread tasks until done() holds.
    public void managedBlock(BooleanSupplier done) {
        while (!done.getAsBoolean()) {
            Runnable task;
            try {
                task = mainThreadTasks.poll(1, TimeUnit.MILLISECONDS);
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Interrupted while waiting for a chunk", exception);
            }
            if (task != null) task.run();
        }
    }

    public boolean pollTask() {
        Runnable task = mainThreadTasks.poll();
        if (task == null) return false;
        task.run();
        return true;
    }

    @Override
    public void tick(BooleanSupplier hasTimeLeft, boolean tickChunks) {
        while (pollTask()) {
            // drains the mailbox
        }
        chunkMap.tick();
    }

    public int getChunkLevel(long pos) {
        return chunkMap.getDistanceManager().getChunkLevel(pos);
    }

    public boolean isEntityTickingChunk(ChunkPos pos) {
        int level = getChunkLevel(pos.toLong());
        return ChunkLevel.isEntityTicking(level) || chunkMap.getDistanceManager().hasForcedTicks(pos.toLong()) && ChunkLevel.isLoaded(level);
    }

    public boolean isBlockTickingChunk(long pos) {
        int level = getChunkLevel(pos);
        return ChunkLevel.isBlockTicking(level) || chunkMap.getDistanceManager().hasForcedTicks(pos);
    }

    @Override
    public int getLoadedChunksCount() {
        int count = 0;
        for (ChunkHolder holder : chunkMap.getChunks()) if (holder.getFullChunk() != null) count++;
        return count;
    }

    /**
     * The flush flag is ignored here because every write is already synchronous; in Minecraft,
     * flush makes the save wait until all chunks are written.
     */
    public void save(boolean flush) {
        chunkMap.saveAllChunks();
    }
}
