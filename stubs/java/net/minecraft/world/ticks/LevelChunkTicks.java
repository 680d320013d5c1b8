// Stand-in for the host class net.minecraft.world.ticks.LevelChunkTicks (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.ticks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

// The pending ticks of one chunk. A second tick for the same position and type is ignored while one is pending.
public class LevelChunkTicks<T> implements TickContainerAccess<T> {
    private final PriorityQueue<ScheduledTick<T>> queue = new PriorityQueue<>(ScheduledTick.DRAIN_ORDER);
    private final Set<Key<T>> pending = new HashSet<>();

    private record Key<T>(T type, BlockPos pos) {
    }

    @Override
    public void schedule(ScheduledTick<T> tick) {
        if (pending.add(new Key<>(tick.type(), tick.pos()))) queue.add(tick);
    }

    @Override
    public boolean hasScheduledTick(BlockPos pos, T type) {
        return pending.contains(new Key<>(type, pos.immutable()));
    }

    @Override
    public int count() {
        return queue.size();
    }

    @Nullable
    public ScheduledTick<T> peek() {
        return queue.peek();
    }

    @Nullable
    public ScheduledTick<T> poll() {
        ScheduledTick<T> tick = queue.poll();
        if (tick != null) pending.remove(new Key<>(tick.type(), tick.pos()));
        return tick;
    }

    public void removeIf(Predicate<ScheduledTick<T>> predicate) {
        List<ScheduledTick<T>> removed = new ArrayList<>();
        for (ScheduledTick<T> tick : queue) if (predicate.test(tick)) removed.add(tick);
        for (ScheduledTick<T> tick : removed) {
            queue.remove(tick);
            pending.remove(new Key<>(tick.type(), tick.pos()));
        }
    }

    public List<ScheduledTick<T>> getAll() {
        List<ScheduledTick<T>> all = new ArrayList<>(queue);
        all.sort(ScheduledTick.DRAIN_ORDER);
        return all;
    }

    // Saved with the delay left relative to gameTime, as the host stores chunk ticks.
    public ListTag save(long gameTime, Function<T, String> idGetter) {
        ListTag list = new ListTag();
        for (ScheduledTick<T> tick : getAll()) {
            CompoundTag tag = new CompoundTag();
            tag.putString("i", idGetter.apply(tick.type()));
            tag.putInt("x", tick.pos().getX());
            tag.putInt("y", tick.pos().getY());
            tag.putInt("z", tick.pos().getZ());
            tag.putInt("t", (int) (tick.triggerTick() - gameTime));
            tag.putInt("p", tick.priority().getValue());
            list.add(tag);
        }
        return list;
    }

    public static <T> LevelChunkTicks<T> load(ListTag list, Function<String, T> idParser, long gameTime) {
        LevelChunkTicks<T> ticks = new LevelChunkTicks<>();
        long order = 0;
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            T type = idParser.apply(tag.getString("i"));
            if (type == null) continue;
            BlockPos pos = new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
            // Loaded ticks are scheduled here at once, with sub-tick order counting up from zero.
            // The host keeps them pending until unpack(gameTime), which gives them negative orders
            // so they sort ahead of ticks scheduled later in the same game tick.
            ticks.schedule(new ScheduledTick<>(type, pos, gameTime + tag.getInt("t"), TickPriority.byValue(tag.getInt("p")), order++));
        }
        return ticks;
    }

    @Override
    public String toString() {
        return "LevelChunkTicks" + Objects.toString(getAll());
    }
}
