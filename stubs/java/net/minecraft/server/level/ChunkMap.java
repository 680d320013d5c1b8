// Stand-in for the host class net.minecraft.server.level.ChunkMap (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.status.ChunkDependencies;
import net.minecraft.world.level.chunk.status.ChunkPyramid;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.chunk.status.ChunkStep;
import net.minecraft.world.level.chunk.status.WorldGenContext;
import net.minecraft.world.level.chunk.storage.ChunkSerializer;

// Holders by position; loads chunk files from <world>/chunks/<x>.<z>.nbt, runs the generation steps, unloads and saves.
public class ChunkMap {
    private final ServerLevel level;
    private final ServerChunkCache chunkSource;
    private final Path chunkFolder;
    private final DistanceManager distanceManager = new DistanceManager();
    private final Long2ObjectLinkedOpenHashMap<ChunkHolder> holders = new Long2ObjectLinkedOpenHashMap<>();
    private final Set<Long> generating = new HashSet<>();
    private final Set<Long> readFullFromDisk = new HashSet<>();
    private WorldGenContext worldGenContext;
    // Chunks whose biomes were resent; the stand-in has no client connection, so they are only recorded.
    public final List<ChunkPos> biomeResends = new ArrayList<>();

    public ChunkMap(ServerLevel level, ServerChunkCache chunkSource, Path chunkFolder) {
        this.level = level;
        this.chunkSource = chunkSource;
        this.chunkFolder = chunkFolder;
    }

    void setWorldGenContext(WorldGenContext context) {
        this.worldGenContext = context;
    }

    public DistanceManager getDistanceManager() {
        return distanceManager;
    }

    public void resendBiomesForChunks(List<ChunkAccess> chunks) {
        for (ChunkAccess chunk : chunks) biomeResends.add(chunk.getPos());
    }

    public ChunkHolder getVisibleChunkIfPresent(long pos) {
        return holders.get(pos);
    }

    public Iterable<ChunkHolder> getChunks() {
        return new ArrayList<>(holders.values());
    }

    public int size() {
        return holders.size();
    }

    ChunkHolder getOrLoadHolder(ChunkPos pos) {
        ChunkHolder holder = holders.get(pos.toLong());
        if (holder != null) return holder;
        holder = new ChunkHolder(pos);
        Path file = chunkFile(pos);
        ProtoChunk chunk;
        if (Files.exists(file)) {
            try {
                chunk = ChunkSerializer.read(level, pos, NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()));
            } catch (IOException exception) {
                throw new UncheckedIOException("Could not read chunk " + file, exception);
            }
            if (chunk.getPersistedStatus().isOrAfter(ChunkStatus.FULL)) readFullFromDisk.add(pos.toLong());
        } else {
            chunk = new ProtoChunk(pos, level, level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.BIOME));
            chunk.setUnsaved(true);
        }
        holder.setChunk(chunk);
        holders.put(pos.toLong(), holder);
        return holder;
    }

    // Brings the chunk to the status one step at a time, after its neighbours reach what each step needs.
    ChunkAccess ensureStatus(ChunkPos pos, ChunkStatus target) {
        ChunkHolder holder = getOrLoadHolder(pos);
        ChunkAccess chunk = holder.getLatestChunk();
        if (chunk.getPersistedStatus().isOrAfter(target) && (target != ChunkStatus.FULL || chunk instanceof LevelChunk)) return chunk;
        long key = pos.toLong();
        if (!generating.add(key)) throw new IllegalStateException("Chunk " + pos + " requested again while it generates");
        try {
            // Steps run to completion on the calling thread here, with neighbours brought up first
            // by recursion, whereas Minecraft schedules generation steps as asynchronous tasks.
            while (!chunk.getPersistedStatus().isOrAfter(target)) {
                ChunkStatus next = ChunkStatus.getStatusList().get(chunk.getPersistedStatus().getIndex() + 1);
                ChunkStep step = ChunkPyramid.GENERATION_PYRAMID.getStepTo(next);
                ChunkDependencies direct = step.directDependencies();
                for (int distance = 1; distance <= direct.getRadius(); distance++) {
                    ChunkStatus needed = direct.get(distance);
                    for (int dx = -distance; dx <= distance; dx++) {
                        for (int dz = -distance; dz <= distance; dz++) {
                            if (Math.max(Math.abs(dx), Math.abs(dz)) != distance) continue;
                            ensureStatus(new ChunkPos(pos.x + dx, pos.z + dz), needed);
                        }
                    }
                }
                int radius = Math.max(0, step.accumulatedDependencies().getRadius());
                StaticCache2D<GenerationChunkHolder> cache = StaticCache2D.create(pos.x, pos.z, radius,
                    (x, z) -> getOrLoadHolder(new ChunkPos(x, z)));
                CompletableFuture<ChunkAccess> future = step.apply(worldGenContext, cache, chunk);
                chunkSource.managedBlock(future::isDone);
                chunk = future.join();
                holder.setChunk(chunk);
            }
        } finally {
            generating.remove(key);
        }
        if (target == ChunkStatus.FULL && !(chunk instanceof LevelChunk)) {
            chunk = promote(holder, (ProtoChunk) chunk);
        }
        return chunk;
    }

    private LevelChunk promote(ChunkHolder holder, ProtoChunk proto) {
        boolean newChunk = !readFullFromDisk.remove(holder.getPos().toLong());
        LevelChunk chunk = new LevelChunk(level, proto);
        holder.setChunk(chunk);
        level.onChunkLoaded(chunk, proto.getEntities(), newChunk);
        return chunk;
    }

    // Loads the chunks tickets want full, then unloads (and saves) every chunk no ticket reaches.
    void tick() {
        distanceManager.purgeStaleTickets();
        if (distanceManager.consumeLevelChange()) {
            List<long[]> wanted = new ArrayList<>();
            for (var entry : distanceManager.levels().long2IntEntrySet()) {
                ChunkStatus status = ChunkLevel.generationStatus(entry.getIntValue());
                if (status == null) continue;
                ChunkHolder holder = holders.get(entry.getLongKey());
                ChunkAccess chunk = holder == null ? null : holder.getLatestChunk();
                boolean reached = chunk != null && chunk.getPersistedStatus().isOrAfter(status)
                    && (status != ChunkStatus.FULL || chunk instanceof LevelChunk);
                if (!reached) wanted.add(new long[] {entry.getLongKey(), status.getIndex()});
            }
            wanted.sort((a, b) -> Long.compare(b[1], a[1]));
            for (long[] want : wanted) {
                if (generating.contains(want[0])) continue;
                ensureStatus(new ChunkPos(want[0]), ChunkStatus.getStatusList().get((int) want[1]));
            }
        }
        List<ChunkHolder> unload = new ArrayList<>();
        for (ChunkHolder holder : holders.values()) {
            if (!ChunkLevel.isLoaded(distanceManager.getChunkLevel(holder.getPos().toLong())) && !generating.contains(holder.getPos().toLong())) {
                unload.add(holder);
            }
        }
        for (ChunkHolder holder : unload) unloadHolder(holder);
    }

    private void unloadHolder(ChunkHolder holder) {
        ChunkAccess chunk = holder.getLatestChunk();
        List<CompoundTag> entities;
        if (chunk instanceof LevelChunk levelChunk) {
            entities = level.unloadChunk(levelChunk);
        } else {
            entities = chunk instanceof ProtoChunk proto ? proto.getEntities() : List.of();
        }
        if (chunk instanceof LevelChunk || chunk.isUnsaved() && chunk.getPersistedStatus() != ChunkStatus.EMPTY) writeChunk(chunk, entities);
        holders.remove(holder.getPos().toLong());
        readFullFromDisk.remove(holder.getPos().toLong());
    }

    // Writes every held chunk; loaded chunks with the entities standing in them.
    public void saveAllChunks() {
        for (ChunkHolder holder : holders.values()) {
            ChunkAccess chunk = holder.getLatestChunk();
            if (chunk instanceof LevelChunk levelChunk) {
                writeChunk(chunk, level.saveEntitiesIn(levelChunk.getPos()));
            } else if (chunk != null && chunk.isUnsaved() && chunk.getPersistedStatus() != ChunkStatus.EMPTY) {
                writeChunk(chunk, chunk instanceof ProtoChunk proto ? proto.getEntities() : List.of());
            }
        }
    }

    private void writeChunk(ChunkAccess chunk, List<CompoundTag> entities) {
        Path file = chunkFile(chunk.getPos());
        try {
            Files.createDirectories(chunkFolder);
            NbtIo.writeCompressed(ChunkSerializer.write(level, chunk, entities), file);
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not save chunk " + file, exception);
        }
        chunk.setUnsaved(false);
    }

    private Path chunkFile(ChunkPos pos) {
        // Each chunk gets its own compressed NBT file in this stub and is read and written
        // synchronously, unlike Minecraft, which packs chunks into region files and saves them
        // through a background IO worker.
        return chunkFolder.resolve(pos.x + "." + pos.z + ".nbt");
    }
}
