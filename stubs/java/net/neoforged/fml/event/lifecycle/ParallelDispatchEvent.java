// Stand-in for the host class net.neoforged.fml.event.lifecycle.ParallelDispatchEvent (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

// Work enqueued by listeners runs on the main thread after the event was dispatched: the launcher
// calls runEnqueuedWork() once the post returned.
public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();

    public synchronized CompletableFuture<Void> enqueueWork(Runnable task) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        work.add(() -> {
            try {
                task.run();
                future.complete(null);
            } catch (Throwable t) {
                future.completeExceptionally(t);
                throw t;
            }
        });
        return future;
    }

    // Stand-in: runs the enqueued work in order; a failing task stops the start with its exception.
    public void runEnqueuedWork() {
        List<Runnable> pending;
        synchronized (this) {
            pending = List.copyOf(work);
            work.clear();
        }
        for (Runnable task : pending) task.run();
    }
}
