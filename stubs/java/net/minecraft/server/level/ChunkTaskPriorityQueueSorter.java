// Stand-in for the host class net.minecraft.server.level.ChunkTaskPriorityQueueSorter (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.server.level;

public class ChunkTaskPriorityQueueSorter {
    public static Message<Runnable> message(GenerationChunkHolder holder, Runnable task) {
        return new Message<>(task, holder.getPos().toLong());
    }

    public static Message<Runnable> message(Runnable task, long pos) {
        return new Message<>(task, pos);
    }

    public record Message<T>(T task, long pos) {
    }
}
