// Stand-in launcher class (not a host class): loads the mod into the stand-in host once per JVM and runs servers; used by Main and the tests.
package standin;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.event.ModifyDefaultComponentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The mod is loaded once per JVM (its registers are static): {@link #load()} reads the mods.toml, builds the mod bus,
 * the ModContainer and the @Mod class, registers the @EventBusSubscriber classes, fires the mod-bus events in host
 * order and loads the config. Servers can then be started, ticked and stopped any number of times.
 * Run folder: -Dstandin.run (default: the working directory); it holds config/. Side: -Dstandin.dist=client.
 */
public final class Host {

    // Vanilla content holders: they register themselves into BuiltInRegistries when initialised (the host bootstrap).
    private static final String[] VANILLA = {
            "net.minecraft.sounds.SoundEvents", "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.level.material.Fluids", "net.minecraft.world.item.Items",
            "net.minecraft.world.effect.MobEffects", "net.minecraft.core.particles.ParticleTypes",
            "net.minecraft.world.entity.ai.attributes.Attributes", "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.entity.ai.attributes.DefaultAttributes", "net.minecraft.world.level.block.entity.BlockEntityType",
            "net.minecraft.world.item.CreativeModeTabs", "net.minecraft.world.level.levelgen.structure.StructureType",
            "net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType",
            "net.minecraft.core.component.DataComponents"
    };

    private static Host loaded;

    private final boolean client;
    private final Path runDir;
    private final ModScan scan;
    private final IEventBus modBus;
    private final ModContainer container;
    private final Object mod;
    private final List<String> log = new ArrayList<>();
    private MinecraftServer clientOf;

    public static synchronized Host load() {
        if (loaded == null) {
            boolean client = "client".equalsIgnoreCase(System.getProperty("standin.dist", "server"));
            Path run = Path.of(System.getProperty("standin.run", "")).toAbsolutePath();
            loaded = new Host(client, run);
        }
        return loaded;
    }

    public static synchronized Host get() {
        return loaded;
    }

    private Host(boolean client, Path runDir) {
        this.client = client;
        this.runDir = runDir;
        ClassLoader loader = Host.class.getClassLoader();
        if (!(loader instanceof MixinClassLoader)) {
            throw new IllegalStateException("standin.Host must be loaded by standin.MixinClassLoader "
                    + "(-Djava.system.class.loader=standin.MixinClassLoader), not " + loader);
        }
        this.scan = ModScan.scan(loader);
        for (String holder : VANILLA) {
            initialise(holder, loader);
        }
        this.modBus = BusBuilder.builder().markerType(IModBusEvent.class).allowPerPhasePost().build();
        this.container = new ModContainer(scan.modId, modBus);
        this.mod = construct(loader);
        for (ModScan.Subscriber subscriber : scan.subscribers) {
            if (subscriber.runsOn(client)) {
                register(subscriber, loader);
            }
        }
        fireModBusEvents();
        for (ModConfig config : container.getConfigs()) {
            config.load(runDir.resolve("config"));
            log.add("config " + config.getFileName() + " loaded from " + runDir.resolve("config"));
        }
        if (client) {
            fireClientEvents();
        }
    }

    private static void initialise(String className, ClassLoader loader) {
        try {
            Class.forName(className, true, loader);
        } catch (ClassNotFoundException absent) {
            // the stand-in has no such holder: nothing of it is used
        }
    }

    /**
     * Only the constructors (IEventBus, ModContainer), (IEventBus), (ModContainer) and the
     * no-argument one are tried, in that order; unlike FML, which also accepts a Dist parameter
     * and these types in any order, any other constructor makes the load fail.
     */
    private Object construct(ClassLoader loader) {
        try {
            Class<?> modClass = Class.forName(scan.modClass, true, loader);
            for (Constructor<?> c : modClass.getDeclaredConstructors()) {
                Class<?>[] p = c.getParameterTypes();
                if (p.length == 2 && p[0] == IEventBus.class && p[1] == ModContainer.class) {
                    c.setAccessible(true);
                    return c.newInstance(modBus, container);
                }
            }
            for (Constructor<?> c : modClass.getDeclaredConstructors()) {
                Class<?>[] p = c.getParameterTypes();
                if (p.length == 1 && p[0] == IEventBus.class) {
                    c.setAccessible(true);
                    return c.newInstance(modBus);
                }
                if (p.length == 1 && p[0] == ModContainer.class) {
                    c.setAccessible(true);
                    return c.newInstance(container);
                }
            }
            Constructor<?> c = modClass.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot construct @Mod class " + scan.modClass, unwrap(e));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void register(ModScan.Subscriber subscriber, ClassLoader loader) {
        Class<?> cls;
        try {
            cls = Class.forName(subscriber.className(), true, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        int count = 0;
        for (Method method : cls.getDeclaredMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (!Modifier.isStatic(method.getModifiers()) || params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalStateException("@SubscribeEvent " + cls.getName() + "#" + method.getName()
                        + " in an @EventBusSubscriber class must be static with one Event parameter");
            }
            Class<? extends Event> type = (Class<? extends Event>) params[0];
            boolean modEvent = IModBusEvent.class.isAssignableFrom(type);
            IEventBus bus;
            if ("MOD".equals(subscriber.bus())) {
                bus = modBus;
            } else if ("GAME".equals(subscriber.bus())) {
                bus = NeoForge.EVENT_BUS;
            } else {
                bus = modEvent ? modBus : NeoForge.EVENT_BUS;
            }
            MethodHandle handle;
            try {
                method.setAccessible(true);
                handle = lookup.unreflect(method);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            Consumer listener = event -> invoke(handle, event);
            bus.addListener(annotation.priority(), annotation.receiveCanceled(), (Class) type, listener);
            count++;
        }
        log.add("subscriber " + cls.getName() + ": " + count + " listener(s)");
    }

    private static void invoke(MethodHandle handle, Object event) {
        try {
            handle.invoke(event);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }

    private static Throwable unwrap(Throwable t) {
        return t instanceof java.lang.reflect.InvocationTargetException ite && ite.getCause() != null ? ite.getCause() : t;
    }

    // The built-in registries a RegisterEvent is fired for: every registry of BuiltInRegistries.REGISTRY, in its order.
    private static List<Map.Entry<ResourceKey<? extends Registry<?>>, Registry<?>>> registries() {
        List<Map.Entry<ResourceKey<? extends Registry<?>>, Registry<?>>> list = new ArrayList<>();
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            list.add(Map.entry(registry.key(), registry));
        }
        return list;
    }

    private void fireModBusEvents() {
        for (Map.Entry<ResourceKey<? extends Registry<?>>, Registry<?>> entry : registries()) {
            modBus.post(new RegisterEvent(entry.getKey(), entry.getValue()));
        }
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new ModifyDefaultComponentsEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterTicketControllersEvent());
        // FML posts common setup to mods on parallel worker threads; here the listeners run on the
        // calling thread, and the enqueued work runs right after the post.
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBus.post(setup);
        setup.runEnqueuedWork();
    }

    private void fireClientEvents() {
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterClientExtensionsEvent());
        FMLClientSetupEvent setup = new FMLClientSetupEvent();
        modBus.post(setup);
        setup.runEnqueuedWork();
    }

    // --- what the start prints and tests can read

    public String modId() {
        return scan.modId;
    }

    public boolean isClient() {
        return client;
    }

    public Path runDir() {
        return runDir;
    }

    public IEventBus modBus() {
        return modBus;
    }

    public ModContainer container() {
        return container;
    }

    public Object mod() {
        return mod;
    }

    public List<String> mixinConfigs() {
        return scan.mixinConfigs;
    }

    public List<String> loadLog() {
        return List.copyOf(log);
    }

    /** Registry name -> {entries in total, entries of the mod}. */
    public Map<String, int[]> registryCounts() {
        Map<String, int[]> counts = new LinkedHashMap<>();
        for (Map.Entry<ResourceKey<? extends Registry<?>>, Registry<?>> entry : registries()) {
            int total = 0;
            int ours = 0;
            for (ResourceLocation id : entry.getValue().keySet()) {
                total++;
                if (scan.modId.equals(id.getNamespace())) {
                    ours++;
                }
            }
            counts.put(entry.getKey().location().getPath(), new int[] {total, ours});
        }
        return counts;
    }

    /** The mixins the mod's configs declare for this side, each with the target classes of its @Mixin annotation. */
    public Map<String, Set<String>> declaredMixinTargets() {
        ClassLoader loader = Host.class.getClassLoader();
        Map<String, Set<String>> targets = new LinkedHashMap<>();
        for (String config : scan.mixinConfigs) {
            for (String mixin : ModScan.mixinsOf(loader, config, client)) {
                targets.put(mixin, ModScan.mixinTargets(loader, mixin));
            }
        }
        return targets;
    }

    /** Loads (without initialising) every class a mixin of the mod's configs targets, so each mixin is applied now. */
    public void loadMixinTargets() {
        ClassLoader loader = Host.class.getClassLoader();
        for (Set<String> targets : declaredMixinTargets().values()) {
            for (String target : targets) {
                try {
                    Class.forName(target.replace('/', '.'), false, loader);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("mixin target " + target + " is missing from the host", e);
                }
            }
        }
    }

    /** Mixin class -> target classes it was applied to, in order. */
    public Map<String, Set<String>> appliedMixins() {
        return MixinClassLoader.instance().appliedMixins();
    }

    // --- servers

    /** Creates the server with its overworld in the world folder and starts it on the calling thread. */
    public MinecraftServer startServer(Path worldFolder) {
        // Unlike the vanilla server, which runs its tick loop on a dedicated server thread, this
        // server is started on the caller's thread, and tick() runs its ticks on the caller's
        // thread too.
        MinecraftServer server = new MinecraftServer(worldFolder);
        server.start();
        return server;
    }

    /** Runs server ticks; a client started with {@link #startClient} ticks after each server tick. */
    public void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            if (clientOf == server) {
                Minecraft.getInstance().tick();
            }
        }
    }

    /**
     * The client side of a client start: a player joins the server's overworld at the surface above (0, 0) and the
     * client (Minecraft.getInstance()) plays as that player in a client level backed by the overworld.
     */
    public Minecraft startClient(MinecraftServer server, String playerName) {
        ServerLevel level = server.overworld();
        // The player is added straight to the overworld with no network connection or login, and
        // payloads reach the client in-process through NetworkRegistry.sendToClient instead.
        ServerPlayer player = new ServerPlayer(server, level, playerName);
        player.moveTo(0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5);
        level.addNewPlayer(player);
        ClientLevel clientLevel = new ClientLevel(level);
        Minecraft minecraft = Minecraft.start(clientLevel, new LocalPlayer(clientLevel, playerName));
        clientOf = server;
        return minecraft;
    }

    /** Dispatches one console line (with or without the leading slash) as the server's console. */
    public void command(MinecraftServer server, String line) {
        CommandSourceStack source = server.createCommandSourceStack();
        server.getCommands().performPrefixedCommand(source, line);
    }

    public void stopServer(MinecraftServer server) {
        server.stop();
        if (clientOf == server) {
            clientOf = null;
        }
    }
}
