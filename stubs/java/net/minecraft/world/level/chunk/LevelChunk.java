// Stand-in for the host class net.minecraft.world.level.chunk.LevelChunk (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;

// A loaded chunk of a level: block changes run onRemove/onPlace and keep block entities and their tickers.
public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final Map<BlockPos, BoundTicker<?>> tickers = new HashMap<>();
    private boolean loaded;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level, level.registryAccess().registryOrThrow(Registries.BIOME).getHolderOrThrow(Biomes.PLAINS), null);
        this.level = level;
    }

    public LevelChunk(ServerLevel level, ProtoChunk proto) {
        super(proto.getPos(), level, level.registryAccess().registryOrThrow(Registries.BIOME).getHolderOrThrow(Biomes.PLAINS), proto.getSections());
        this.level = level;
        this.blockTicks = proto.blockTicks;
        this.fluidTicks = proto.fluidTicks;
        this.inhabitedTime = proto.getInhabitedTime();
        setAllStarts(proto.getAllStarts());
        setAllReferences(proto.getAllReferences());
        for (BlockEntity blockEntity : proto.getBlockEntities().values()) setBlockEntity(blockEntity);
        pendingBlockEntities.putAll(proto.pendingBlockEntities);
        this.unsaved = proto.isUnsaved();
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public ChunkStatus getPersistedStatus() {
        return ChunkStatus.FULL;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    @Nullable
    @Override
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        int index = getSectionIndex(pos.getY());
        if (index < 0 || index >= sections.length) return null;
        LevelChunkSection section = sections[index];
        int x = pos.getX() & 15, y = pos.getY() & 15, z = pos.getZ() & 15;
        BlockState old = section.getBlockState(x, y, z);
        if (old == state) return null;
        // Heightmaps and light are not updated here, unlike the game, which updates both when a
        // block changes.
        section.setBlockState(x, y, z, state);
        Block block = state.getBlock();
        boolean hadBlockEntity = old.hasBlockEntity();
        if (!level.isClientSide()) {
            old.onRemove(level, pos, state, isMoving);
        } else if (!old.is(block) && hadBlockEntity) {
            removeBlockEntity(pos);
        }
        if (!section.getBlockState(x, y, z).is(block)) return null;
        if (state.hasBlockEntity()) {
            BlockEntity blockEntity = blockEntities.get(pos);
            if (blockEntity == null || blockEntity.isRemoved()) {
                if (block instanceof EntityBlock entityBlock) {
                    BlockEntity created = entityBlock.newBlockEntity(pos.immutable(), state);
                    if (created != null) addAndRegisterBlockEntity(created);
                }
            } else {
                blockEntity.setBlockState(state);
                updateBlockEntityTicker(blockEntity);
            }
        }
        if (!level.isClientSide()) state.onPlace(level, pos, old, isMoving);
        unsaved = true;
        return old;
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity blockEntity = blockEntities.get(pos);
        if (blockEntity == null) {
            CompoundTag pending = pendingBlockEntities.remove(pos);
            if (pending != null) blockEntity = promotePending(pos, pending);
        }
        if (blockEntity != null && blockEntity.isRemoved()) {
            blockEntities.remove(pos);
            return null;
        }
        return blockEntity;
    }

    @Nullable
    private BlockEntity promotePending(BlockPos pos, CompoundTag tag) {
        BlockState state = getBlockState(pos);
        BlockEntity blockEntity = null;
        if ("DUMMY".equals(tag.getString("id"))) {
            if (state.getBlock() instanceof EntityBlock entityBlock) blockEntity = entityBlock.newBlockEntity(pos.immutable(), state);
        } else {
            blockEntity = BlockEntity.loadStatic(pos.immutable(), state, tag, level.registryAccess());
        }
        if (blockEntity != null) addAndRegisterBlockEntity(blockEntity);
        return blockEntity;
    }

    public void addAndRegisterBlockEntity(BlockEntity blockEntity) {
        setBlockEntity(blockEntity);
        if (loaded) {
            updateBlockEntityTicker(blockEntity);
            blockEntity.onLoad();
        }
    }

    @Override
    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos().immutable();
        if (!getBlockState(pos).hasBlockEntity()) return;
        blockEntity.setLevel(level);
        blockEntity.clearRemoved();
        BlockEntity old = blockEntities.put(pos, blockEntity);
        if (old != null && old != blockEntity) {
            old.setRemoved();
            tickers.remove(pos);
        }
        unsaved = true;
    }

    @Override
    public void removeBlockEntity(BlockPos pos) {
        pendingBlockEntities.remove(pos);
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
            unsaved = true;
        }
        tickers.remove(pos);
    }

    @Nullable
    @Override
    public CompoundTag getBlockEntityNbtForSaving(BlockPos pos, HolderLookup.Provider registries) {
        BlockEntity blockEntity = getBlockEntity(pos);
        // The saved tag gets no keepPacked flag here, unlike the game, which sets it to false for
        // a live block entity and to true for a copied pending tag.
        if (blockEntity != null && !blockEntity.isRemoved()) return blockEntity.saveWithFullMetadata(registries);
        CompoundTag pending = pendingBlockEntities.get(pos);
        return pending == null ? null : pending.copy();
    }

    // Turns every stored block entity tag into a live block entity and binds the tickers (chunk promotion and load).
    public void registerAllBlockEntitiesAfterLevelLoad() {
        for (BlockPos pos : new ArrayList<>(pendingBlockEntities.keySet())) getBlockEntity(pos);
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) updateBlockEntityTicker(blockEntity);
    }

    public void runBlockEntityOnLoad() {
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) blockEntity.onLoad();
    }

    // Marks every block entity removed (chunk unload) without touching the blocks.
    public void clearAllBlockEntities() {
        // Block entities stay in the map after being marked removed, unlike the game, which also
        // empties it; getBlockEntity drops each one on its next lookup.
        for (BlockEntity blockEntity : blockEntities.values()) blockEntity.setRemoved();
        tickers.clear();
    }

    public <T extends BlockEntity> void updateBlockEntityTicker(T blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        BlockState state = getBlockState(pos);
        BlockEntityTicker<T> ticker = null;
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            @SuppressWarnings("unchecked")
            BlockEntityType<T> type = (BlockEntityType<T>) blockEntity.getType();
            ticker = entityBlock.getTicker(level, state, type);
        }
        if (ticker == null) tickers.remove(pos);
        else tickers.put(pos.immutable(), new BoundTicker<>(blockEntity, ticker));
    }

    // Runs the block entity tickers of this chunk once.
    public void tickBlockEntities() {
        // Tickers are kept and run per chunk here, unlike the game, which hands them to the level
        // to tick.
        for (BoundTicker<?> ticker : new ArrayList<>(tickers.values())) ticker.tick();
    }

    public boolean hasTicker(BlockPos pos) {
        return tickers.containsKey(pos);
    }

    private final class BoundTicker<T extends BlockEntity> {
        private final T blockEntity;
        private final BlockEntityTicker<T> ticker;

        BoundTicker(T blockEntity, BlockEntityTicker<T> ticker) {
            this.blockEntity = blockEntity;
            this.ticker = ticker;
        }

        void tick() {
            BlockPos pos = blockEntity.getBlockPos();
            if (blockEntity.isRemoved()) {
                if (tickers.get(pos) == this) tickers.remove(pos);
                return;
            }
            // Ticks without checking that the block entity type is valid for the current state or
            // that the chunk is ticking, unlike the game, which skips the tick and logs an invalid
            // state.
            ticker.tick(level, pos, getBlockState(pos), blockEntity);
        }
    }
}
