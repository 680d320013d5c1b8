// Stand-in for the host class net.minecraft.server.MinecraftServer (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.ConsoleCommandSource;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.data.worldgen.StructureSets;
import net.minecraft.data.worldgen.Structures;
import net.minecraft.data.worldgen.features.FeatureUtils;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.ForcedChunkManager;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

// The stand-in server: one overworld in a world folder, ticked by the caller's thread.
public class MinecraftServer {
    // Spawn chunks: full within 3 chunks of 0,0, block ticking within 2, entity ticking within 1.
    public static final int SPAWN_TICKET_LEVEL = 30;
    private static final int AUTOSAVE_INTERVAL = 6000;
    private static boolean builtInTagsLoaded;

    private final Path worldFolder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final ConcurrentLinkedQueue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    private final TickRateManager tickRateManager = new TickRateManager();
    private PrimaryLevelData worldData;
    private RegistryAccess.Frozen registryAccess;
    private StructureTemplateManager structureTemplateManager;
    private Commands commands;
    private Thread serverThread;
    private int tickCount;
    private boolean running;

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
    }

    public void start() {
        serverThread = Thread.currentThread();
        ServerLifecycleHooks.setCurrentServer(this);
        worldData = readWorldData();
        registryAccess = buildRegistries();
        structureTemplateManager = new StructureTemplateManager();
        DimensionDataStorage dataStorage = new DimensionDataStorage(getWorldPath(LevelResource.DATA), registryAccess);
        Holder<Biome> plains = registryAccess.registryOrThrow(Registries.BIOME).getHolderOrThrow(Biomes.PLAINS);
        ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD, worldData, getWorldPath(LevelResource.CHUNKS), dataStorage,
            new FlatLevelSource(plains), worldData.worldGenOptions().seed());
        levels.put(Level.OVERWORLD, overworld);
        running = true;
        commands = new Commands(Commands.CommandSelection.DEDICATED);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher(), Commands.CommandSelection.DEDICATED));
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(registryAccess, false, false));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        ForcedChunkManager.reinstatePersistentChunks(overworld);
        overworld.getChunkSource().addRegionTicket(TicketType.START, ChunkPos.ZERO, 33 - SPAWN_TICKET_LEVEL, ChunkPos.ZERO);
        overworld.getChunkSource().tick(() -> true, false);
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    private PrimaryLevelData readWorldData() {
        Path file = getWorldPath(LevelResource.LEVEL_DATA_FILE);
        // With no level.dat, this stub starts from fixed world options with seed argument 0; the
        // public server takes a new world's options from its own settings.
        if (!Files.exists(file)) return new PrimaryLevelData(new WorldOptions(0L, true));
        try {
            return PrimaryLevelData.load(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getCompound("Data"));
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not read " + file, exception);
        }
    }

    // Data-driven registries: vanilla values (biomes here, the rest from their owners' bootstraps) plus data JSON.
    private RegistryAccess.Frozen buildRegistries() {
        MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.BIOME);
        MappedRegistry<DamageType> damageTypes = new MappedRegistry<>(Registries.DAMAGE_TYPE);
        MappedRegistry<ConfiguredFeature<?, ?>> features = new MappedRegistry<>(Registries.CONFIGURED_FEATURE);
        MappedRegistry<Structure> structures = new MappedRegistry<>(Registries.STRUCTURE);
        MappedRegistry<StructureSet> structureSets = new MappedRegistry<>(Registries.STRUCTURE_SET);
        List<MappedRegistry<?>> all = List.of(biomes, damageTypes, features, structures, structureSets);
        Biomes.values().forEach(biomes::register);
        biomes.addToTag(BiomeTags.IS_OCEAN, biomes.getHolderOrThrow(Biomes.OCEAN));
        biomes.addToTag(BiomeTags.IS_OCEAN, biomes.getHolderOrThrow(Biomes.DEEP_OCEAN));
        biomes.addToTag(BiomeTags.IS_RIVER, biomes.getHolderOrThrow(Biomes.RIVER));
        DamageTypes.bootstrap(damageTypes::register);
        damageTypes.addToTag(DamageTypeTags.IS_FALL, damageTypes.getHolderOrThrow(DamageTypes.FALL));
        damageTypes.addToTag(DamageTypeTags.ALWAYS_MOST_SIGNIFICANT_FALL, damageTypes.getHolderOrThrow(DamageTypes.FELL_OUT_OF_WORLD));
        FeatureUtils.bootstrap(context(features, all));
        Structures.bootstrap(context(structures, all));
        StructureSets.bootstrap(context(structureSets, all));
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = MinecraftServer.class.getClassLoader();
        for (MappedRegistry<?> registry : all) registry.loadTags(loader);
        if (!builtInTagsLoaded) {
            // The static built-in registries the mod tags take their data-pack tags once, on the first start.
            for (MappedRegistry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.ENTITY_TYPE)) {
                registry.loadTags(loader);
            }
            builtInTagsLoaded = true;
        }
        return new RegistryAccess.ImmutableRegistryAccess(new ArrayList<Registry<?>>(all)).freeze();
    }

    private static <T> BootstrapContext<T> context(MappedRegistry<T> target, List<MappedRegistry<?>> all) {
        return new BootstrapContext<>() {
            @Override
            public Holder.Reference<T> register(ResourceKey<T> key, T value) {
                return target.register(key, value);
            }

            @Override
            @SuppressWarnings("unchecked")
            public <S> HolderGetter<S> lookup(ResourceKey<? extends Registry<? extends S>> key) {
                for (MappedRegistry<?> registry : all) {
                    if (registry.key().equals(key)) return ((MappedRegistry<S>) registry).asLookup();
                }
                return RegistryAccess.EMPTY.<S>lookupOrThrow(key);
            }
        };
    }

    // One server tick: events around each level's tick, then queued tasks.
    public void tickServer() {
        tickCount++;
        tickRateManager.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : getAllLevels()) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(level));
            level.tick(() -> true);
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
        runAllTasks();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        if (tickCount % AUTOSAVE_INTERVAL == 0) saveAllChunks();
    }

    public void runAllTasks() {
        List<Runnable> later = new ArrayList<>();
        Runnable task;
        while ((task = pendingTasks.poll()) != null) {
            // In this stub, a TickTask waits only until the tick count reaches its tick, and any
            // other task runs at once. The public server can also run a tick task early when the
            // current tick has time left.
            if (task instanceof TickTask tickTask && tickTask.getTick() > tickCount) later.add(task);
            else task.run();
        }
        pendingTasks.addAll(later);
    }

    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        runAllTasks();
        saveAllChunks();
        running = false;
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        for (ServerLevel level : getAllLevels()) level.close();
        ServerLifecycleHooks.setCurrentServer(null);
    }

    public void saveAllChunks() {
        for (ServerLevel level : getAllLevels()) level.save(true);
        try {
            Files.createDirectories(worldFolder);
            CompoundTag root = new CompoundTag();
            root.put("Data", worldData.createTag());
            NbtIo.writeCompressed(root, getWorldPath(LevelResource.LEVEL_DATA_FILE));
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not save level.dat", exception);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    public void execute(Runnable task) {
        // This stub always queues the task, even on the server thread, so it runs at the next
        // runAllTasks. The public server runs a task at once when execute is called from its own
        // thread.
        pendingTasks.add(task);
    }

    public void tell(TickTask task) {
        pendingTasks.add(task);
    }

    public int getTickCount() {
        return tickCount;
    }

    public TickRateManager tickRateManager() {
        return tickRateManager;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return new ArrayList<>(levels.values());
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public WorldData getWorldData() {
        return worldData;
    }

    public StructureTemplateManager getStructureManager() {
        return structureTemplateManager;
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        ServerLevel overworld = overworld();
        // This stub places the console source at the origin with no rotation; the public server
        // places it at the overworld's shared spawn position.
        return new CommandSourceStack(new ConsoleCommandSource(), Vec3.ZERO, overworld, 4, "Server", Component.literal("Server"), this, null);
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.getId()).normalize();
    }

    public Path getServerDirectory() {
        // This stub returns the world folder; the public server returns its working directory.
        return worldFolder;
    }
}
