// Stand-in for the host class net.minecraft.world.level.chunk.ProtoChunk (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;

// A chunk still being generated (or read back at a partial status). Block entities have no level yet.
public class ProtoChunk extends ChunkAccess {
    private volatile ChunkStatus status = ChunkStatus.EMPTY;
    private final List<CompoundTag> entities = new ArrayList<>();

    public ProtoChunk(ChunkPos pos, LevelHeightAccessor heightAccessor, Registry<Biome> biomes) {
        super(pos, heightAccessor, biomes.getHolderOrThrow(Biomes.PLAINS), null);
    }

    @Override
    public ChunkStatus getPersistedStatus() {
        return status;
    }

    public void setPersistedStatus(ChunkStatus status) {
        this.status = status;
        unsaved = true;
    }

    @Nullable
    @Override
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        int index = getSectionIndex(pos.getY());
        // Outside the sections this stub returns null, where the game's ProtoChunk returns void
        // air.
        if (index < 0 || index >= sections.length) return null;
        BlockState old = sections[index].setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
        // An unchanged state gives null here while the game returns it, and unlike the game no
        // heightmap is updated on any write.
        if (old == state) return null;
        if (old.hasBlockEntity() && !state.is(old.getBlock())) removeBlockEntity(pos);
        unsaved = true;
        return old;
    }

    @Override
    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntities.put(blockEntity.getBlockPos().immutable(), blockEntity);
        unsaved = true;
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    @Override
    public void removeBlockEntity(BlockPos pos) {
        blockEntities.remove(pos);
        pendingBlockEntities.remove(pos);
        unsaved = true;
    }

    @Nullable
    @Override
    public CompoundTag getBlockEntityNbtForSaving(BlockPos pos, HolderLookup.Provider registries) {
        BlockEntity blockEntity = blockEntities.get(pos);
        if (blockEntity != null) return blockEntity.saveWithFullMetadata(registries);
        CompoundTag pending = pendingBlockEntities.get(pos);
        return pending == null ? null : pending.copy();
    }

    public void addEntity(CompoundTag entityTag) {
        entities.add(entityTag);
    }

    public List<CompoundTag> getEntities() {
        return entities;
    }
}
