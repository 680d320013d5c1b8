// Stand-in for the host class net.minecraft.world.level.chunk.storage.ChunkSerializer (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.chunk.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.ticks.LevelChunkTicks;

// Plain chunk storage: sections as a state palette plus indices, biomes, block entities, ticks, structures, entities.
public final class ChunkSerializer {
    private ChunkSerializer() {
    }

    /**
     * This format differs from the game's: block states go out as one plain int per block rather
     * than a packed paletted container, no data version, light or heightmaps are written, and
     * entity tags are written for every chunk, where the game writes them only below full status
     * and keeps a full chunk's entities in separate entity storage.
     */
    public static CompoundTag write(ServerLevel level, ChunkAccess chunk, List<CompoundTag> entities) {
        CompoundTag tag = new CompoundTag();
        ChunkPos pos = chunk.getPos();
        tag.putInt("xPos", pos.x);
        tag.putInt("zPos", pos.z);
        tag.putString("Status", chunk.getPersistedStatus().getName());
        tag.putLong("InhabitedTime", chunk.getInhabitedTime());
        Registry<Biome> biomes = level.registryAccess().registryOrThrow(Registries.BIOME);
        ListTag sections = new ListTag();
        LevelChunkSection[] all = chunk.getSections();
        for (int index = 0; index < all.length; index++) {
            LevelChunkSection section = all[index];
            CompoundTag sectionTag = new CompoundTag();
            sectionTag.putInt("Y", chunk.getSectionYFromSectionIndex(index));
            if (!section.hasOnlyAir()) {
                Map<BlockState, Integer> ids = new HashMap<>();
                ListTag palette = new ListTag();
                int[] data = new int[LevelChunkSection.SECTION_SIZE];
                for (int i = 0; i < data.length; i++) {
                    BlockState state = section.getBlockState(i & 15, i >> 8, (i >> 4) & 15);
                    Integer id = ids.get(state);
                    if (id == null) {
                        id = ids.size();
                        ids.put(state, id);
                        palette.add(NbtUtils.writeBlockState(state));
                    }
                    data[i] = id;
                }
                sectionTag.put("palette", palette);
                sectionTag.put("data", new IntArrayTag(data));
            }
            ListTag biomePalette = new ListTag();
            Map<Holder<Biome>, Integer> biomeIds = new HashMap<>();
            int[] biomeData = new int[64];
            for (int i = 0; i < 64; i++) {
                Holder<Biome> biome = section.getNoiseBiome(i & 3, i >> 4, (i >> 2) & 3);
                Integer id = biomeIds.get(biome);
                if (id == null) {
                    id = biomeIds.size();
                    biomeIds.put(biome, id);
                    ResourceLocation key = biome.unwrapKey().map(k -> k.location())
                        .orElseGet(() -> biomes.getKey(biome.value()));
                    biomePalette.add(StringTag.valueOf(String.valueOf(key)));
                }
                biomeData[i] = id;
            }
            sectionTag.put("biome_palette", biomePalette);
            sectionTag.put("biome_data", new IntArrayTag(biomeData));
            sections.add(sectionTag);
        }
        tag.put("sections", sections);

        ListTag blockEntities = new ListTag();
        for (BlockPos blockPos : chunk.getBlockEntitiesPos()) {
            CompoundTag blockEntity = chunk.getBlockEntityNbtForSaving(blockPos, level.registryAccess());
            if (blockEntity != null) blockEntities.add(blockEntity);
        }
        tag.put("block_entities", blockEntities);

        long gameTime = level.getGameTime();
        tag.put("block_ticks", ((LevelChunkTicks<Block>) chunk.getBlockTicks()).save(gameTime, block -> BuiltInRegistries.BLOCK.getKey(block).toString()));
        tag.put("fluid_ticks", ((LevelChunkTicks<Fluid>) chunk.getFluidTicks()).save(gameTime, fluid -> BuiltInRegistries.FLUID.getKey(fluid).toString()));

        Registry<Structure> structures = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        StructurePieceSerializationContext context = new StructurePieceSerializationContext(level.registryAccess(), level.getStructureManager());
        CompoundTag starts = new CompoundTag();
        chunk.getAllStarts().forEach((structure, start) -> {
            ResourceLocation id = structures.getKey(structure);
            if (id != null) starts.put(id.toString(), start.createTag(context, pos));
        });
        CompoundTag references = new CompoundTag();
        chunk.getAllReferences().forEach((structure, refs) -> {
            ResourceLocation id = structures.getKey(structure);
            if (id != null && !refs.isEmpty()) references.put(id.toString(), new LongArrayTag(refs.toLongArray()));
        });
        CompoundTag structureTag = new CompoundTag();
        structureTag.put("starts", starts);
        structureTag.put("References", references);
        tag.put("structures", structureTag);

        ListTag entityList = new ListTag();
        entityList.addAll(entities);
        tag.put("entities", entityList);
        return tag;
    }

    // Reads the chunk back as a proto chunk at its saved status; entity tags ride along on it.
    public static ProtoChunk read(ServerLevel level, ChunkPos pos, CompoundTag tag) {
        // The saved xPos and zPos are never checked; the chunk takes the position passed in, where
        // the game compares them and logs a mismatch.
        Registry<Biome> biomes = level.registryAccess().registryOrThrow(Registries.BIOME);
        // The game returns a chunk saved at full status as a level chunk wrapped in an imposter
        // proto chunk; this stub always builds a plain proto chunk.
        ProtoChunk chunk = new ProtoChunk(pos, level, biomes);
        HolderGetter<Block> blockLookup = level.holderLookup(Registries.BLOCK);
        ListTag sections = tag.getList("sections", Tag.TAG_COMPOUND);
        for (int s = 0; s < sections.size(); s++) {
            CompoundTag sectionTag = sections.getCompound(s);
            int index = chunk.getSectionIndexFromSectionY(sectionTag.getInt("Y"));
            if (index < 0 || index >= chunk.getSections().length) continue;
            LevelChunkSection section = chunk.getSection(index);
            if (sectionTag.contains("palette", Tag.TAG_LIST)) {
                ListTag paletteTag = sectionTag.getList("palette", Tag.TAG_COMPOUND);
                BlockState[] palette = new BlockState[paletteTag.size()];
                for (int i = 0; i < palette.length; i++) palette[i] = NbtUtils.readBlockState(blockLookup, paletteTag.getCompound(i));
                int[] data = sectionTag.getIntArray("data");
                for (int i = 0; i < data.length && i < LevelChunkSection.SECTION_SIZE; i++) {
                    section.setBlockState(i & 15, i >> 8, (i >> 4) & 15, palette[data[i]]);
                }
            }
            ListTag biomePalette = sectionTag.getList("biome_palette", Tag.TAG_STRING);
            if (!biomePalette.isEmpty()) {
                List<Holder<Biome>> palette = new ArrayList<>();
                for (int i = 0; i < biomePalette.size(); i++) {
                    ResourceLocation id = ResourceLocation.tryParse(biomePalette.getString(i));
                    Holder<Biome> biome = id == null ? null : biomes.getHolder(id).orElse(null);
                    palette.add(biome != null ? biome : biomes.getHolderOrThrow(net.minecraft.world.level.biome.Biomes.PLAINS));
                }
                int[] biomeData = sectionTag.getIntArray("biome_data");
                int quartY = chunk.getSectionYFromSectionIndex(index) << 2;
                section.fillBiomesFromNoise((x, y, z, sampler) -> palette.get(biomeData[((y - quartY) << 4) | ((z & 3) << 2) | (x & 3)]),
                    null, pos.x << 2, quartY, pos.z << 2);
            }
        }
        chunk.setInhabitedTime(tag.getLong("InhabitedTime"));

        ListTag blockEntities = tag.getList("block_entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < blockEntities.size(); i++) chunk.setBlockEntityNbt(blockEntities.getCompound(i));

        long gameTime = level.getGameTime();
        // Ticks are loaded as LevelChunkTicks for every chunk, where the game uses proto chunk
        // ticks for chunks read back below full status.
        LevelChunkTicks<Block> blockTicks = LevelChunkTicks.load(tag.getList("block_ticks", Tag.TAG_COMPOUND),
            id -> BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(id)), gameTime);
        LevelChunkTicks<Fluid> fluidTicks = LevelChunkTicks.load(tag.getList("fluid_ticks", Tag.TAG_COMPOUND),
            id -> BuiltInRegistries.FLUID.get(ResourceLocation.tryParse(id)), gameTime);
        chunk.setTicks(blockTicks, fluidTicks);

        Registry<Structure> structures = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        StructurePieceSerializationContext context = new StructurePieceSerializationContext(level.registryAccess(), level.getStructureManager());
        CompoundTag structureTag = tag.getCompound("structures");
        CompoundTag starts = structureTag.getCompound("starts");
        Map<Structure, StructureStart> startMap = new HashMap<>();
        for (String key : starts.getAllKeys()) {
            Structure structure = structures.get(ResourceLocation.tryParse(key));
            if (structure == null) continue;
            StructureStart start = StructureStart.loadStaticStart(context, starts.getCompound(key), level.getSeed());
            if (start != null) startMap.put(structure, start);
        }
        chunk.setAllStarts(startMap);
        CompoundTag references = structureTag.getCompound("References");
        Map<Structure, LongSet> referenceMap = new HashMap<>();
        for (String key : references.getAllKeys()) {
            Structure structure = structures.get(ResourceLocation.tryParse(key));
            if (structure != null) referenceMap.put(structure, new LongOpenHashSet(references.getLongArray(key)));
        }
        chunk.setAllReferences(referenceMap);

        ListTag entities = tag.getList("entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < entities.size(); i++) chunk.addEntity(entities.getCompound(i));
        chunk.setPersistedStatus(ChunkStatus.byName(tag.getString("Status")));
        chunk.setUnsaved(false);
        return chunk;
    }
}
