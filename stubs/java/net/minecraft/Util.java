// Stand-in for the host class net.minecraft.Util (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class Util {
    public static final UUID NIL_UUID = new UUID(0L, 0L);
    private static final AtomicInteger WORKER_COUNT = new AtomicInteger(1);
    private static volatile ExecutorService backgroundExecutor;

    private Util() {
    }

    // Worker pool for off-thread work (world generation); daemon threads, so it never blocks exit.
    public static ExecutorService backgroundExecutor() {
        ExecutorService executor = backgroundExecutor;
        if (executor == null) {
            synchronized (Util.class) {
                if (backgroundExecutor == null) {
                    // A plain fixed pool of availableProcessors minus one threads, kept between 1
                    // and 7, built on first call; the game's own background executor is a
                    // fork-join pool.
                    int threads = Math.max(1, Math.min(Runtime.getRuntime().availableProcessors() - 1, 7));
                    backgroundExecutor = Executors.newFixedThreadPool(threads, runnable -> {
                        Thread thread = new Thread(runnable, "Worker-Main-" + WORKER_COUNT.getAndIncrement());
                        thread.setDaemon(true);
                        return thread;
                    });
                }
                executor = backgroundExecutor;
            }
        }
        return executor;
    }

    public static long getMillis() {
        return getNanos() / 1000000L;
    }

    public static long getNanos() {
        return System.nanoTime();
    }

    public static long getEpochMillis() {
        return System.currentTimeMillis();
    }

    public static <T> T make(Supplier<T> factory) {
        return factory.get();
    }

    public static <T> T make(T value, Consumer<? super T> initializer) {
        initializer.accept(value);
        return value;
    }
}
