// Stand-in launcher class (not a host class): the start proper, run by standin.Main inside the transforming class loader.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

/**
 * Arguments: [world folder (default world)] [number of ticks (default 100)] [--client].
 * Loads the mod, starts the server, runs the ticks while dispatching console lines from standard input as commands
 * (between ticks; `stop` or the end of input take effect once the ticks have run), then keeps reading the console
 * until `stop` or the end of input, and stops the server.
 */
public final class Launch {

    private static final String EOF = new String("<end of input>");
    private static final String PLAYER = "Dev";

    public static void main(String[] args) throws Exception {
        Path world = Path.of("world");
        int ticks = 100;
        boolean positionalWorld = false;
        for (String arg : args) {
            if (arg.equals("--client")) {
                continue;
            }
            if (arg.matches("\\d+")) {
                ticks = Integer.parseInt(arg);
            } else if (!positionalWorld) {
                world = Path.of(arg);
                positionalWorld = true;
            } else {
                throw new IllegalArgumentException("unknown argument " + arg + " (expected: [world] [ticks] [--client])");
            }
        }

        long begin = System.nanoTime();
        Host host = Host.load();
        System.out.println("[standin] mod " + host.modId() + " loaded (" + (host.isClient() ? "client" : "server")
                + " start), mixin configs " + host.mixinConfigs());
        host.loadLog().forEach(line -> System.out.println("[standin]   " + line));
        for (Map.Entry<String, int[]> e : host.registryCounts().entrySet()) {
            if (e.getValue()[1] > 0) {
                System.out.println("[standin] registry " + e.getKey() + ": " + e.getValue()[1] + " " + host.modId()
                        + " entries (" + e.getValue()[0] + " in total)");
            }
        }

        MinecraftServer server = host.startServer(world.toAbsolutePath());
        System.out.println("[standin] server started in " + world.toAbsolutePath());
        if (host.isClient()) {
            Minecraft minecraft = host.startClient(server, PLAYER);
            System.out.printf("[standin] client started: player %s at %.1f %.1f %.1f%n", PLAYER,
                    minecraft.player.getX(), minecraft.player.getY(), minecraft.player.getZ());
        }
        host.loadMixinTargets();
        Map<String, Set<String>> applied = host.appliedMixins();
        Map<String, Set<String>> declared = host.declaredMixinTargets();
        System.out.println("[standin] " + applied.size() + " mixins applied (" + declared.size() + " declared)");
        for (String mixin : declared.keySet()) {
            if (!applied.containsKey(mixin)) {
                System.out.println("[standin]   NOT applied: " + mixin + " -> " + declared.get(mixin));
            }
        }

        BlockingQueue<String> console = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> readConsole(console), "standin console");
        reader.setDaemon(true);
        reader.start();

        // Console lines are dispatched between ticks as they arrive; `stop` and the end of input take effect once the
        // requested ticks have run, so a piped script "commands... stop" runs them all.
        boolean stop = false;
        boolean ended = false;
        for (int i = 0; i < ticks; i++) {
            String line;
            while (!stop && !ended && (line = console.poll()) != null) {
                if (line == EOF) {
                    ended = true;
                } else {
                    stop = dispatch(host, server, line);
                }
            }
            host.tick(server, 1);
        }
        System.out.println("[standin] ran " + server.getTickCount() + " ticks");
        report(host, server);
        if (host.isClient()) {
            Minecraft minecraft = Minecraft.getInstance();
            System.out.println("[standin] client: " + minecraft.getSoundManager().startedSounds().size() + " sounds played, "
                    + minecraft.particleEngine.addedParticles().size() + " particles added");
        }
        while (!stop && !ended) {
            String line = console.take();
            if (line == EOF) {
                break;
            }
            stop = dispatch(host, server, line);
        }
        host.stopServer(server);
        System.out.printf("[standin] server stopped after %d ticks (%.1f s)%n", server.getTickCount(), (System.nanoTime() - begin) / 1e9);
        System.exit(0);
    }

    private static void readConsole(BlockingQueue<String> console) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                console.add(line);
            }
        } catch (Exception e) {
            System.err.println("[standin] console: " + e);
        }
        console.add(EOF);
    }

    /** Runs one console line; true when it is `stop`. */
    private static boolean dispatch(Host host, MinecraftServer server, String line) {
        String command = line.strip();
        if (command.isEmpty() || command.startsWith("#")) {
            return false;
        }
        if (command.equals("stop") || command.equals("/stop")) {
            return true;
        }
        System.out.println("[standin] > " + command);
        try {
            host.command(server, command);
        } catch (RuntimeException e) {
            System.out.println("[standin] command failed: " + e);
        }
        return false;
    }

    // Colonies of the mod's saved data, when the mod keeps them (read reflectively: the host knows no mod type).
    private static void report(Host host, MinecraftServer server) {
        try {
            Class<?> data = Class.forName("com.pellezo.shroomhivemind.colony.ColonySavedData", true, Launch.class.getClassLoader());
            Method get = data.getMethod("get", MinecraftServer.class);
            Object saved = get.invoke(null, server);
            Collection<?> colonies = (Collection<?>) data.getMethod("colonies").invoke(saved);
            System.out.println("[standin] colonies/nests found: " + colonies.size());
            int members = 0;
            for (Object entity : server.overworld().getAllEntities()) {
                if (BuiltInRegistries.ENTITY_TYPE.getKey(((Entity) entity).getType()).getNamespace().equals(host.modId())) {
                    members++;
                }
            }
            System.out.println("[standin] " + host.modId() + " entities in the overworld: " + members);
        } catch (ClassNotFoundException | NoSuchMethodException absent) {
            // not this mod
        } catch (ReflectiveOperationException e) {
            System.out.println("[standin] colonies: cannot read (" + e.getCause() + ")");
        }
    }

    private Launch() {
    }
}
