// Stand-in for the host class net.minecraft.world.level.Level (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import javax.annotation.Nullable;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.ticks.LevelTickAccess;
import net.minecraft.world.ticks.ScheduledTick;

// The shared level: blocks through its chunk source, an entity store, sounds and level events recorded.
public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));
    private static final Direction[] UPDATE_ORDER = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};

    public final RandomSource random = RandomSource.create();
    public final boolean isClientSide;
    protected final LevelData levelData;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final DimensionType dimensionType;
    private final WorldBorder worldBorder = new WorldBorder();
    protected final Map<UUID, Entity> entitiesByUuid = new LinkedHashMap<>();
    protected final Int2ObjectMap<Entity> entitiesById = new Int2ObjectLinkedOpenHashMap<>();
    private long subTickCount;
    private net.minecraft.world.damagesource.DamageSources damageSources;

    // What the level played or announced, for a reader of the stand-in (no client connection here).
    public final List<PlayedSound> soundLog = new CopyOnWriteArrayList<>();
    public final List<LevelEventRecord> levelEventLog = new CopyOnWriteArrayList<>();

    public record PlayedSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public record LevelEventRecord(@Nullable Player player, int type, BlockPos pos, int data) {
    }

    protected Level(LevelData levelData, ResourceKey<Level> dimension, RegistryAccess registryAccess, DimensionType dimensionType, boolean isClientSide) {
        this.levelData = levelData;
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.dimensionType = dimensionType;
        this.isClientSide = isClientSide;
    }

    @Override
    public abstract ChunkSource getChunkSource();

    @Override
    public abstract List<? extends Player> players();

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public DimensionType dimensionType() {
        return dimensionType;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public LevelData getLevelData() {
        return levelData;
    }

    public long getGameTime() {
        return levelData.getGameTime();
    }

    public long getDayTime() {
        return levelData.getDayTime();
    }

    public GameRules getGameRules() {
        return levelData.getGameRules();
    }

    public TickRateManager tickRateManager() {
        // Each call builds a fresh TickRateManager, so rate or freeze changes made through one
        // result are not seen by the next call; in the game this method is abstract and the server
        // level returns the server's single manager.
        return new TickRateManager();
    }

    @Override
    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    @Override
    public long nextSubTickCount() {
        return subTickCount++;
    }

    @Nullable
    @Override
    public MinecraftServer getServer() {
        return null;
    }

    // Chunks

    @Nullable
    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean create) {
        ChunkAccess chunk = getChunkSource().getChunk(x, z, status, create);
        if (chunk == null && create) throw new IllegalStateException("Should always be able to create a chunk!");
        return chunk;
    }

    @Override
    public LevelChunk getChunk(int x, int z) {
        return (LevelChunk) getChunk(x, z, ChunkStatus.FULL, true);
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    @Override
    public boolean hasChunk(int x, int z) {
        return getChunkSource().hasChunk(x, z);
    }

    public boolean isLoaded(BlockPos pos) {
        return isInWorldBounds(pos) && hasChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    public boolean isInWorldBounds(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && pos.getX() >= -30000000 && pos.getZ() >= -30000000 && pos.getX() < 30000000 && pos.getZ() < 30000000;
    }

    @Nullable
    @Override
    public BlockGetter getChunkForCollisions(int chunkX, int chunkZ) {
        return getChunkSource().getChunkNow(chunkX, chunkZ);
    }

    public boolean shouldTickBlocksAt(long chunkPos) {
        return hasChunk(ChunkPos.getX(chunkPos), ChunkPos.getZ(chunkPos));
    }

    // Blocks

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.VOID_AIR.defaultBlockState();
        return getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (!isInWorldBounds(pos)) return null;
        return getChunkAt(pos).getBlockEntity(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (isInWorldBounds(pos)) getChunkAt(pos).addAndRegisterBlockEntity(blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        if (isInWorldBounds(pos)) getChunkAt(pos).removeBlockEntity(pos);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        if (x < -30000000 || z < -30000000 || x >= 30000000 || z >= 30000000) return getSeaLevel() + 1;
        // Unlike the game, which returns the minimum build height for a column whose chunk is not
        // loaded, this calls getChunk with create set and reads that chunk's heightmap.
        return getChunk(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z)).getHeight(type, x & 15, z & 15) + 1;
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        ChunkAccess chunk = getChunk(QuartPos.toSection(quartX), QuartPos.toSection(quartZ));
        return chunk.getNoiseBiome(quartX, quartY, quartZ);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    // The state goes through LevelChunk.setBlockState; then clients, neighbours (flag 1) and neighbour shapes (unless flag 16).
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        if (!isClientSide && !isInWorldBounds(pos)) return false;
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.setBlockState(pos, state, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        if (old == null) return false;
        BlockState now = getBlockState(pos);
        if (now == state) {
            // The game sends the update only when UPDATE_CLIENTS is set; here any flags without
            // UPDATE_INVISIBLE, such as 0, also reach sendBlockUpdated, which is empty in this
            // stub.
            if ((flags & Block.UPDATE_CLIENTS) != 0 || (flags & Block.UPDATE_INVISIBLE) == 0) sendBlockUpdated(pos, old, state, flags);
            // On the server the game also updates comparator output neighbours here when the new
            // state has an analog output signal; this stub does not.
            if ((flags & Block.UPDATE_NEIGHBORS) != 0) blockUpdated(pos, old.getBlock());
            // The game also runs the old and new states' indirect neighbour shape updates here;
            // this stub only refreshes the six direct neighbours.
            if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
                updateNeighbourShapes(pos, state, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS), recursionLeft - 1);
            }
            onBlockStateChange(pos, old, now);
        }
        return true;
    }

    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        // This walks UPDATE_ORDER (west, east, down, up, north, south), whereas the game's shape
        // updates go west, east, north, south, down, up, so neighbours can change in a different
        // order.
        for (Direction direction : UPDATE_ORDER) {
            BlockPos neighbourPos = pos.relative(direction);
            BlockState neighbour = getBlockState(neighbourPos);
            BlockState updated = neighbour.updateShape(direction.getOpposite(), state, this, neighbourPos, pos);
            updateOrDestroy(neighbour, updated, neighbourPos, flags, recursionLeft);
        }
    }

    private void updateOrDestroy(BlockState old, BlockState updated, BlockPos pos, int flags, int recursionLeft) {
        if (updated == old) return;
        if (updated.isAir()) {
            if (!isClientSide) destroyBlock(pos, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
        } else {
            setBlock(pos, updated, flags & ~Block.UPDATE_SUPPRESS_DROPS, recursionLeft);
        }
    }

    public void onBlockStateChange(BlockPos pos, BlockState old, BlockState now) {
    }

    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
    }

    @Override
    public void blockUpdated(BlockPos pos, Block block) {
        updateNeighborsAt(pos, block);
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        // Neighbours are notified directly and recursively here; the game routes these calls
        // through a neighbour updater that, on the server, queues chained updates instead of
        // nesting them.
        for (Direction direction : UPDATE_ORDER) neighborChanged(pos.relative(direction), block, pos);
    }

    public void updateNeighborsAtExceptFromFacing(BlockPos pos, Block block, Direction skip) {
        for (Direction direction : UPDATE_ORDER) if (direction != skip) neighborChanged(pos.relative(direction), block, pos);
    }

    public void neighborChanged(BlockPos pos, Block sourceBlock, BlockPos sourcePos) {
        if (isClientSide) return;
        getBlockState(pos).handleNeighborChanged(this, pos, sourceBlock, sourcePos, false);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        FluidState fluid = getFluidState(pos);
        return setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL | (isMoving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    // Break event 2001, drops (with dropBlock), then the fluid's block (or air) in its place.
    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        FluidState fluid = getFluidState(pos);
        // The data is the block's registry id, while the game sends the block state id from
        // Block.getId and skips this event for fire blocks, so reading it as a state id gives
        // another state.
        levelEvent(2001, pos, BuiltInRegistries.BLOCK.getId(state.getBlock()));
        if (dropBlock) {
            BlockEntity blockEntity = state.hasBlockEntity() ? getBlockEntity(pos) : null;
            Block.dropResources(state, this, pos, blockEntity, entity, ItemStack.EMPTY);
        }
        boolean changed = setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
        // At this point the game emits a block-destroy game event; this stub calls the empty
        // onBlockDestroyed hook instead.
        if (changed) onBlockDestroyed(pos, state);
        return changed;
    }

    protected void onBlockDestroyed(BlockPos pos, BlockState old) {
    }

    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
    }

    public void blockEntityChanged(BlockPos pos) {
        if (hasChunkAt(pos)) getChunkAt(pos).setUnsaved(true);
    }

    public net.minecraft.world.damagesource.DamageSources damageSources() {
        if (damageSources == null) damageSources = new net.minecraft.world.damagesource.DamageSources(registryAccess);
        return damageSources;
    }

    // Sounds, events, particles

    @Override
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(player, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        soundLog.add(new PlayedSound(player, x, y, z, sound, source, volume, pitch));
    }

    public void playSound(@Nullable Player player, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(player, entity.getX(), entity.getY(), entity.getZ(), sound, source, volume, pitch);
    }

    @Override
    public void levelEvent(@Nullable Player player, int type, BlockPos pos, int data) {
        levelEventLog.add(new LevelEventRecord(player, type, pos.immutable(), data));
    }

    public void createFireworks(double x, double y, double z, double xd, double yd, double zd, List<FireworkExplosion> explosions) {
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        long inhabited = 0L;
        float moon = 0.0F;
        if (hasChunkAt(pos)) {
            moon = getMoonBrightness();
            inhabited = getChunkAt(pos).getInhabitedTime();
        }
        return new DifficultyInstance(getDifficulty(), getDayTime(), inhabited, moon);
    }

    public float getMoonBrightness() {
        float[] brightness = {1.0F, 0.75F, 0.5F, 0.25F, 0.0F, 0.25F, 0.5F, 0.75F};
        return brightness[(int) Math.floorMod(getDayTime() / 24000L, 8L)];
    }

    // Ticks: a level without a server does not tick blocks.

    @Override
    public LevelTickAccess<Block> getBlockTicks() {
        return NoTicks.cast();
    }

    @Override
    public LevelTickAccess<Fluid> getFluidTicks() {
        return NoTicks.cast();
    }

    private static final class NoTicks implements LevelTickAccess<Object> {
        private static final NoTicks INSTANCE = new NoTicks();

        @SuppressWarnings("unchecked")
        static <T> LevelTickAccess<T> cast() {
            return (LevelTickAccess<T>) (LevelTickAccess<?>) INSTANCE;
        }

        @Override
        public void schedule(ScheduledTick<Object> tick) {
        }

        @Override
        public boolean hasScheduledTick(BlockPos pos, Object type) {
            return false;
        }

        @Override
        public boolean willTickThisTick(BlockPos pos, Object type) {
            return false;
        }
    }

    // Entities

    @Nullable
    public Entity getEntity(int id) {
        return entitiesById.get(id);
    }

    public Iterable<Entity> getAllEntities() {
        return Collections.unmodifiableCollection(new ArrayList<>(entitiesByUuid.values()));
    }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> result = new ArrayList<>();
        for (Entity entity : entitiesByUuid.values()) {
            if (entity == except || entity.isRemoved()) continue;
            if (entity.getBoundingBox().intersects(box) && predicate.test(entity)) result.add(entity);
        }
        return result;
    }

    @Override
    public List<VoxelShape> getEntityCollisions(@Nullable Entity entity, AABB box) {
        if ((box.maxX - box.minX) + (box.maxY - box.minY) + (box.maxZ - box.minZ) < 3.0E-7) return List.of();
        List<VoxelShape> shapes = new ArrayList<>();
        for (Entity other : getEntities(entity, box.inflate(1.0E-7))) {
            // With a non-null entity the game also leaves out spectators; this stub only asks
            // canCollideWith.
            boolean collides = entity == null ? other.canBeCollidedWith() : entity.canCollideWith(other);
            if (collides) shapes.add(Shapes.create(other.getBoundingBox()));
        }
        return shapes;
    }

    // True when no non-removed entity that blocks building overlaps the shape.
    @Override
    public boolean isUnobstructed(@Nullable Entity except, VoxelShape shape) {
        if (shape.isEmpty()) return true;
        for (Entity entity : getEntities(except, shape.bounds())) {
            if (entity.isRemoved() || !entity.blocksBuilding) continue;
            if (except != null && entity.isPassengerOfSameVehicle(except)) continue;
            if (Shapes.joinIsNotEmpty(shape, Shapes.create(entity.getBoundingBox()), BooleanOp.AND)) return false;
        }
        return true;
    }

    public boolean loadedAndEntityCanStandOnFace(BlockPos pos, Entity entity, Direction direction) {
        if (!isLoaded(pos)) return false;
        return getBlockState(pos).isFaceSturdy(this, pos, direction);
    }

    @Override
    public void close() {
        getChunkSource().close();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.location() + "]";
    }
}
