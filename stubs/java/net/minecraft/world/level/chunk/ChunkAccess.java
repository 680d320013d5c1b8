// Stand-in for the host class net.minecraft.world.level.chunk.ChunkAccess (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.ticks.LevelChunkTicks;
import net.minecraft.world.ticks.TickContainerAccess;

// Blocks in sections, block entities, biomes, structure starts and references, pending ticks.
public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor levelHeightAccessor;
    protected final LevelChunkSection[] sections;
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final Map<BlockPos, CompoundTag> pendingBlockEntities = new HashMap<>();
    private final Map<Structure, StructureStart> structureStarts = new HashMap<>();
    private final Map<Structure, LongSet> structuresRefs = new HashMap<>();
    protected LevelChunkTicks<Block> blockTicks = new LevelChunkTicks<>();
    protected LevelChunkTicks<Fluid> fluidTicks = new LevelChunkTicks<>();
    protected volatile boolean unsaved;
    protected long inhabitedTime;

    protected ChunkAccess(ChunkPos chunkPos, LevelHeightAccessor heightAccessor, Holder<Biome> defaultBiome, @Nullable LevelChunkSection[] sections) {
        this.chunkPos = chunkPos;
        this.levelHeightAccessor = heightAccessor;
        this.sections = new LevelChunkSection[heightAccessor.getSectionsCount()];
        for (int i = 0; i < this.sections.length; i++) {
            // When the given array and the level's section count differ in length, this stub still
            // copies the sections at the indices both arrays share. Minecraft ignores the given
            // array in that case, logs a warning and fills every slot with a new empty section.
            this.sections[i] = sections != null && i < sections.length && sections[i] != null ? sections[i] : new LevelChunkSection(defaultBiome);
        }
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public LevelChunkSection getSection(int index) {
        return sections[index];
    }

    @Override
    public int getHeight() {
        return levelHeightAccessor.getHeight();
    }

    @Override
    public int getMinBuildHeight() {
        return levelHeightAccessor.getMinBuildHeight();
    }

    public abstract ChunkStatus getPersistedStatus();

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return getBlockState(pos.getX(), pos.getY(), pos.getZ());
    }

    public BlockState getBlockState(int x, int y, int z) {
        int index = getSectionIndex(y);
        if (index < 0 || index >= sections.length) return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        return sections[index].getBlockState(x & 15, y & 15, z & 15);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    // Returns the previous state, or null when nothing changed.
    @Nullable
    public abstract BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving);

    public abstract void setBlockEntity(BlockEntity blockEntity);

    public abstract void removeBlockEntity(BlockPos pos);

    @Nullable
    public abstract CompoundTag getBlockEntityNbtForSaving(BlockPos pos, HolderLookup.Provider registries);

    public void setBlockEntityNbt(CompoundTag tag) {
        pendingBlockEntities.put(new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z")), tag);
    }

    @Nullable
    public CompoundTag getBlockEntityNbt(BlockPos pos) {
        return pendingBlockEntities.get(pos);
    }

    public Set<BlockPos> getBlockEntitiesPos() {
        Set<BlockPos> all = new HashSet<>(pendingBlockEntities.keySet());
        all.addAll(blockEntities.keySet());
        return all;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    // Y of the highest block matching the heightmap type, or one below the minimum build height.
    public int getHeight(Heightmap.Types type, int x, int z) {
        // This stub scans the sections from the top on every call. Minecraft reads a stored
        // heightmap that is kept up to date as blocks change. The scan here gives the highest
        // block that currently matches the type, whatever has been updated or primed.
        for (int index = sections.length - 1; index >= 0; index--) {
            LevelChunkSection section = sections[index];
            if (section.hasOnlyAir()) continue;
            int baseY = getSectionYFromSectionIndex(index) << 4;
            for (int y = 15; y >= 0; y--) {
                if (heightmapMatches(type, section.getBlockState(x & 15, y, z & 15))) return baseY + y;
            }
        }
        return getMinBuildHeight() - 1;
    }

    static boolean heightmapMatches(Heightmap.Types type, BlockState state) {
        return type.isOpaque().test(state);
    }

    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        int minQuart = getMinBuildHeight() >> 2;
        int maxQuart = minQuart + (getHeight() >> 2) - 1;
        int y = Math.max(minQuart, Math.min(maxQuart, quartY));
        int index = getSectionIndex(y << 2);
        return sections[index].getNoiseBiome(quartX & 3, y & 3, quartZ & 3);
    }

    public void fillBiomesFromNoise(BiomeResolver resolver, Climate.Sampler sampler) {
        int quartX = chunkPos.x << 2;
        int quartZ = chunkPos.z << 2;
        for (int index = 0; index < sections.length; index++) {
            int quartY = getSectionYFromSectionIndex(index) << 2;
            sections[index].fillBiomesFromNoise(resolver, sampler, quartX, quartY, quartZ);
        }
    }

    @Nullable
    public StructureStart getStartForStructure(Structure structure) {
        return structureStarts.get(structure);
    }

    public void setStartForStructure(Structure structure, StructureStart start) {
        structureStarts.put(structure, start);
        unsaved = true;
    }

    public Map<Structure, StructureStart> getAllStarts() {
        return Collections.unmodifiableMap(structureStarts);
    }

    public void setAllStarts(Map<Structure, StructureStart> starts) {
        structureStarts.clear();
        structureStarts.putAll(starts);
        unsaved = true;
    }

    public LongSet getReferencesForStructure(Structure structure) {
        return structuresRefs.getOrDefault(structure, new LongOpenHashSet());
    }

    public void addReferenceForStructure(Structure structure, long reference) {
        structuresRefs.computeIfAbsent(structure, ignored -> new LongOpenHashSet()).add(reference);
        unsaved = true;
    }

    public Map<Structure, LongSet> getAllReferences() {
        return Collections.unmodifiableMap(structuresRefs);
    }

    public void setAllReferences(Map<Structure, LongSet> references) {
        structuresRefs.clear();
        structuresRefs.putAll(references);
        unsaved = true;
    }

    public boolean hasAnyStructureReferences() {
        return !structuresRefs.isEmpty();
    }

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }

    public boolean isUnsaved() {
        return unsaved;
    }

    public void setTicks(LevelChunkTicks<Block> blockTicks, LevelChunkTicks<Fluid> fluidTicks) {
        this.blockTicks = blockTicks;
        this.fluidTicks = fluidTicks;
    }

    public TickContainerAccess<Block> getBlockTicks() {
        return blockTicks;
    }

    public TickContainerAccess<Fluid> getFluidTicks() {
        return fluidTicks;
    }

    public long getInhabitedTime() {
        return inhabitedTime;
    }

    public void setInhabitedTime(long inhabitedTime) {
        this.inhabitedTime = inhabitedTime;
    }

    public void incrementInhabitedTime(long amount) {
        this.inhabitedTime += amount;
    }
}
