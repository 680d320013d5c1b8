// Stand-in for the host class net.minecraft.world.ticks.LevelTicks (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.ticks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.LongPredicate;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

// Level-wide view over the per-chunk tick containers of loaded chunks.
public class LevelTicks<T> implements LevelTickAccess<T> {
    private final LongPredicate tickCheck;
    private final Long2ObjectMap<LevelChunkTicks<T>> containers = new Long2ObjectOpenHashMap<>();
    private final List<ScheduledTick<T>> running = new ArrayList<>();

    public LevelTicks(LongPredicate tickCheck) {
        this.tickCheck = tickCheck;
    }

    public void addContainer(ChunkPos pos, LevelChunkTicks<T> container) {
        containers.put(pos.toLong(), container);
    }

    public void removeContainer(ChunkPos pos) {
        containers.remove(pos.toLong());
    }

    @Override
    public void schedule(ScheduledTick<T> tick) {
        LevelChunkTicks<T> container = containers.get(ChunkPos.asLong(tick.pos()));
        if (container != null) container.schedule(tick);
    }

    @Override
    public boolean hasScheduledTick(BlockPos pos, T type) {
        LevelChunkTicks<T> container = containers.get(ChunkPos.asLong(pos));
        return container != null && container.hasScheduledTick(pos, type);
    }

    @Override
    public boolean willTickThisTick(BlockPos pos, T type) {
        // This matches every tick of the current batch, including ones the ticker has already run.
        // The host counts only ticks still waiting to run this tick.
        for (ScheduledTick<T> tick : running) if (tick.pos().equals(pos) && tick.type().equals(type)) return true;
        return false;
    }

    // Runs every due tick (triggerTick <= gameTime) of chunks that pass the tick check, in drain order.
    public void tick(long gameTime, int maxAllowedTicks, BiConsumer<BlockPos, T> ticker) {
        List<ScheduledTick<T>> due = new ArrayList<>();
        for (Long2ObjectMap.Entry<LevelChunkTicks<T>> entry : containers.long2ObjectEntrySet()) {
            if (!tickCheck.test(entry.getLongKey())) continue;
            LevelChunkTicks<T> container = entry.getValue();
            ScheduledTick<T> head;
            while ((head = container.peek()) != null && head.triggerTick() <= gameTime) due.add(container.poll());
        }
        due.sort(ScheduledTick.DRAIN_ORDER);
        int limit = Math.min(due.size(), maxAllowedTicks);
        for (int i = limit; i < due.size(); i++) schedule(due.get(i));
        running.clear();
        running.addAll(due.subList(0, limit));
        for (ScheduledTick<T> tick : running) ticker.accept(tick.pos(), tick.type());
        running.clear();
    }

    public int count() {
        int count = 0;
        for (LevelChunkTicks<T> container : containers.values()) count += container.count();
        return count;
    }
}
