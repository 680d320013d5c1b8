// Stand-in for the host class net.minecraft.server.level.ServerLevel (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.ticks.LevelTicks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

// A server dimension: chunks through its ServerChunkCache, entities, scheduled ticks, block entity tickers.
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerLevelData serverLevelData;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private final StructureManager structureManager;
    private final List<ServerPlayer> players = new ArrayList<>();
    // The chunk each player holds a PLAYER ticket (level 31, distance 2) on; it follows the player.
    private final Map<ServerPlayer, ChunkPos> playerTickets = new HashMap<>();
    private final LevelTicks<Block> blockTicks;
    private final LevelTicks<Fluid> fluidTicks;
    private final long seed;

    // Recorded outputs that would go to clients in the host.
    public final List<SentParticles> particleLog = new CopyOnWriteArrayList<>();
    public final List<BlockBreakProgress> breakProgressLog = new CopyOnWriteArrayList<>();
    // Called with the position and the old state after destroyBlock replaced a block (client break particles).
    public final List<BiConsumer<BlockPos, BlockState>> blockDestroyListeners = new CopyOnWriteArrayList<>();

    public record SentParticles(ParticleOptions options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
    }

    public record BlockBreakProgress(int breakerId, BlockPos pos, int progress) {
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ServerLevelData levelData, Path chunkFolder,
                       DimensionDataStorage dataStorage, ChunkGenerator generator, long seed) {
        // Every level gets the overworld dimension type here, whatever its dimension key; in the
        // game each ServerLevel takes the dimension type from its own level stem.
        super(levelData, dimension, server.registryAccess(), DimensionType.OVERWORLD, false);
        this.server = server;
        this.serverLevelData = levelData;
        this.seed = seed;
        this.dataStorage = dataStorage;
        this.blockTicks = new LevelTicks<>(this::isPositionTickingWithEntitiesLoaded);
        this.fluidTicks = new LevelTicks<>(this::isPositionTickingWithEntitiesLoaded);
        this.structureManager = new StructureManager(this);
        this.chunkSource = new ServerChunkCache(this, chunkFolder, generator, seed);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public long getSeed() {
        return seed;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public StructureTemplateManager getStructureManager() {
        return server.getStructureManager();
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    // The stand-in keeps no structure-check cache, so there is nothing to refresh.
    public void onStructureStartsAvailable(ChunkAccess chunk) {
    }

    @Override
    public Difficulty getDifficulty() {
        return server.getWorldData().getDifficulty();
    }

    @Override
    public GameRules getGameRules() {
        return server.getWorldData().getGameRules();
    }

    @Override
    public TickRateManager tickRateManager() {
        return server.tickRateManager();
    }

    @Override
    public LevelTicks<Block> getBlockTicks() {
        return blockTicks;
    }

    @Override
    public LevelTicks<Fluid> getFluidTicks() {
        return fluidTicks;
    }

    private boolean isPositionTickingWithEntitiesLoaded(long chunkPos) {
        return chunkSource.isBlockTickingChunk(chunkPos);
    }

    @Override
    public boolean shouldTickBlocksAt(long chunkPos) {
        return chunkSource.isBlockTickingChunk(chunkPos);
    }

    // Players

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    public void addNewPlayer(ServerPlayer player) {
        players.add(player);
        addEntityWithEvent(player, false);
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.setRemoved(reason);
        removeEntity(player);
        players.remove(player);
    }

    // Entities

    @Override
    public boolean addFreshEntity(Entity entity) {
        return addEntityWithEvent(entity, false);
    }

    private boolean addEntityWithEvent(Entity entity, boolean loadedFromDisk) {
        if (entity.isRemoved() || entitiesByUuid.containsKey(entity.getUUID())) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, loadedFromDisk)).isCanceled()) return false;
        entitiesByUuid.put(entity.getUUID(), entity);
        entitiesById.put(entity.getId(), entity);
        return true;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        Entity entity = entitiesByUuid.get(uuid);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    private void removeEntity(Entity entity) {
        if (entitiesByUuid.remove(entity.getUUID()) == null) return;
        entitiesById.remove(entity.getId());
        NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    // Tick: time, scheduled block and fluid ticks, random ticks, block entity tickers, entities, chunk loading.

    public void tick(BooleanSupplier hasTimeLeft) {
        boolean runs = tickRateManager().runsNormally();
        if (runs) {
            serverLevelData.setGameTime(serverLevelData.getGameTime() + 1L);
            if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) serverLevelData.setDayTime(serverLevelData.getDayTime() + 1L);
            long now = getGameTime();
            blockTicks.tick(now, 65536, this::tickBlock);
            fluidTicks.tick(now, 65536, this::tickFluid);
        }
        updatePlayerTickets();
        chunkSource.tick(hasTimeLeft, true);
        if (runs) {
            tickChunks();
            tickEntities();
        }
    }

    private void updatePlayerTickets() {
        for (ServerPlayer player : new ArrayList<>(playerTickets.keySet())) {
            if (!players.contains(player)) releasePlayerTicket(playerTickets.remove(player));
        }
        for (ServerPlayer player : players) {
            ChunkPos at = new ChunkPos(player.blockPosition());
            ChunkPos held = playerTickets.put(player, at);
            if (at.equals(held)) continue;
            // Each player holds a fixed radius-2 region ticket on its own chunk; the game's chunk
            // tickets for players are sized by the view distance and simulation distance instead.
            chunkSource.addRegionTicket(TicketType.PLAYER, at, 2, at);
            if (held != null) releasePlayerTicket(held);
        }
    }

    private void releasePlayerTicket(ChunkPos chunk) {
        if (!playerTickets.containsValue(chunk)) chunkSource.removeRegionTicket(TicketType.PLAYER, chunk, 2, chunk);
    }

    private void tickBlock(BlockPos pos, Block block) {
        BlockState state = getBlockState(pos);
        if (state.is(block)) state.tick(this, pos, random);
    }

    private void tickFluid(BlockPos pos, Fluid fluid) {
        FluidState state = getFluidState(pos);
        if (state.getType() == fluid) state.tick(this, pos);
    }

    private List<LevelChunk> tickingChunks() {
        List<LevelChunk> chunks = new ArrayList<>();
        for (ChunkHolder holder : chunkSource.chunkMap.getChunks()) {
            LevelChunk chunk = holder.getFullChunk();
            if (chunk != null && chunkSource.isBlockTickingChunk(chunk.getPos().toLong())) chunks.add(chunk);
        }
        return chunks;
    }

    private void tickChunks() {
        int randomTicks = getGameRules().getInt(GameRules.RULE_RANDOMTICKING);
        List<LevelChunk> chunks = tickingChunks();
        for (LevelChunk chunk : chunks) {
            chunk.incrementInhabitedTime(1L);
            if (randomTicks <= 0) continue;
            LevelChunkSection[] sections = chunk.getSections();
            for (int index = 0; index < sections.length; index++) {
                if (sections[index].hasOnlyAir()) continue;
                int baseY = chunk.getSectionYFromSectionIndex(index) << 4;
                for (int i = 0; i < randomTicks; i++) {
                    int x = random.nextInt(16), y = random.nextInt(16), z = random.nextInt(16);
                    BlockState state = sections[index].getBlockState(x, y, z);
                    if (state.isRandomlyTicking()) {
                        state.randomTick(this, new BlockPos(chunk.getPos().getMinBlockX() + x, baseY + y, chunk.getPos().getMinBlockZ() + z), random);
                    }
                }
            }
        }
        for (LevelChunk chunk : chunks) {
            if (chunk.isLoaded()) chunk.tickBlockEntities();
        }
    }

    private void tickEntities() {
        for (Entity entity : new ArrayList<>(entitiesByUuid.values())) {
            if (entity.isRemoved()) continue;
            boolean ticking = entity instanceof ServerPlayer || chunkSource.isEntityTickingChunk(new ChunkPos(entity.blockPosition()));
            if (!ticking) continue;
            entity.checkDespawn();
            if (entity.isRemoved()) continue;
            entity.tickCount++;
            entity.tick();
        }
        for (Entity entity : new ArrayList<>(entitiesByUuid.values())) {
            if (entity.isRemoved()) {
                removeEntity(entity);
                if (entity instanceof ServerPlayer player) players.remove(player);
            }
        }
    }

    // Mobs re-plan when a block's collision shape changes under their path.
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
        // The game first marks the position changed so clients get the new block; this stub sends
        // nothing and only re-plans paths. It also tests for a shape change by comparing lists of
        // boxes.
        if (old.getCollisionShape(this, pos).toAabbs().equals(now.getCollisionShape(this, pos).toAabbs())) return;
        for (Entity entity : new ArrayList<>(entitiesByUuid.values())) {
            if (entity instanceof Mob mob && !mob.isRemoved()) {
                PathNavigation navigation = mob.getNavigation();
                if (navigation.shouldRecomputePath(pos)) navigation.recomputePath();
            }
        }
    }

    @Override
    protected void onBlockDestroyed(BlockPos pos, BlockState old) {
        for (BiConsumer<BlockPos, BlockState> listener : blockDestroyListeners) listener.accept(pos.immutable(), old);
    }

    public <T extends ParticleOptions> int sendParticles(T options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Nothing is sent to clients: the call is only recorded in particleLog. The return value
        // counts the players within 32 blocks of the point, as the game counts the players it sent
        // the packet to.
        particleLog.add(new SentParticles(options, x, y, z, count, dx, dy, dz, speed));
        int reached = 0;
        for (ServerPlayer player : players) if (player.distanceToSqr(x, y, z) < 32.0 * 32.0) reached++;
        return reached;
    }

    @Override
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
        // The game sends the break progress to nearby players other than the breaker; this stub
        // only records it.
        breakProgressLog.add(new BlockBreakProgress(breakerId, pos.immutable(), progress));
    }

    // Chunk load and unload (called by the chunk map)

    void onChunkLoaded(LevelChunk chunk, List<CompoundTag> entityTags, boolean newChunk) {
        chunk.setLoaded(true);
        blockTicks.addContainer(chunk.getPos(), (net.minecraft.world.ticks.LevelChunkTicks<Block>) chunk.getBlockTicks());
        fluidTicks.addContainer(chunk.getPos(), (net.minecraft.world.ticks.LevelChunkTicks<Fluid>) chunk.getFluidTicks());
        chunk.registerAllBlockEntitiesAfterLevelLoad();
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, newChunk));
        chunk.runBlockEntityOnLoad();
        for (CompoundTag tag : entityTags) {
            Optional<Entity> entity = EntityType.create(tag, this);
            entity.ifPresent(loaded -> addEntityWithEvent(loaded, true));
        }
        entityTags.clear();
    }

    // Saves and removes the chunk's entities, fires ChunkEvent.Unload; returns the entity tags for the chunk file.
    List<CompoundTag> unloadChunk(LevelChunk chunk) {
        List<CompoundTag> tags = new ArrayList<>();
        for (Entity entity : entitiesIn(chunk.getPos())) {
            CompoundTag tag = new CompoundTag();
            if (entity.save(tag)) tags.add(tag);
            entity.setRemoved(Entity.RemovalReason.UNLOADED_TO_CHUNK);
            removeEntity(entity);
        }
        NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(chunk));
        chunk.clearAllBlockEntities();
        chunk.setLoaded(false);
        blockTicks.removeContainer(chunk.getPos());
        fluidTicks.removeContainer(chunk.getPos());
        return tags;
    }

    List<CompoundTag> saveEntitiesIn(ChunkPos pos) {
        List<CompoundTag> tags = new ArrayList<>();
        for (Entity entity : entitiesIn(pos)) {
            CompoundTag tag = new CompoundTag();
            if (entity.save(tag)) tags.add(tag);
        }
        return tags;
    }

    private List<Entity> entitiesIn(ChunkPos pos) {
        List<Entity> inChunk = new ArrayList<>();
        for (Entity entity : entitiesByUuid.values()) {
            if (entity instanceof ServerPlayer || entity.isRemoved()) continue;
            if (new ChunkPos(entity.blockPosition()).equals(pos)) inChunk.add(entity);
        }
        return inChunk;
    }

    public void save(boolean flush) {
        chunkSource.save(flush);
        dataStorage.save();
    }
}
