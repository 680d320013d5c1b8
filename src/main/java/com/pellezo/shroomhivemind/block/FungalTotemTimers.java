/*
 * Keeps, per level, the game-time deadline at which each Fungal Totem of Growth activates, grouped
 * by chunk in saved data, and drives each totem through its scheduled block tick. arm picks a
 * random deadline, stores it and schedules a tick for it. tick, run for the totem, either arms it,
 * reschedules it for the time left or activates it. When a chunk loads, a deferred task
 * reschedules the stored deadlines for that chunk's totems and forgets positions that no longer
 * hold one. Because deadlines are absolute game times, time spent unloaded still counts toward
 * them.
 */
package com.pellezo.shroomhivemind.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.ticks.LevelChunkTicks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;

@EventBusSubscriber(modid = "shroomhivemind")
public final class FungalTotemTimers extends SavedData {

    /**
     * Delay bounds are in game ticks and both are inclusive.
     */
    public static final int MIN_DELAY = 3_600;
    public static final int MAX_DELAY = 6_000;

    private static final Factory<FungalTotemTimers> FACTORY =
            new Factory<>(FungalTotemTimers::new, FungalTotemTimers::load);

    /**
     * The outer key is ChunkPos.asLong of the totem, so restoreChunk can fetch one chunk's totems
     * without scanning them all.
     */
    private final Map<Long, Map<BlockPos, Long>> deadlinesByChunk = new HashMap<>();

    public static FungalTotemTimers get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, "shroomhivemind_growth_totems");
    }

    public void arm(ServerLevel level, BlockPos pos) {
        // nextInt(2401) yields 0..2400, so the deadline falls between now+3600 and now+6000
        // inclusive.
        long deadline = level.getGameTime() + MIN_DELAY + level.random.nextInt(MAX_DELAY - MIN_DELAY + 1);
        remember(pos, deadline);
        schedule(level, pos, deadline);
    }

    /**
     * The position is stored immutable so a mutable position passed in cannot alter the key later.
     * load also uses this method, which is why it marks the data dirty.
     */
    void remember(BlockPos pos, long deadline) {
        deadlinesByChunk.computeIfAbsent(ChunkPos.asLong(pos), ignored -> new HashMap<>())
                .put(pos.immutable(), deadline);
        setDirty();
    }

    /**
     * Returns -1 when nothing is stored; tick treats any negative value as unarmed.
     */
    public long deadline(BlockPos pos) {
        return deadlinesByChunk.getOrDefault(ChunkPos.asLong(pos), Map.of()).getOrDefault(pos, -1L);
    }

    public void remove(BlockPos pos) {
        Map<BlockPos, Long> chunk = deadlinesByChunk.get(ChunkPos.asLong(pos));
        // An unknown position changes nothing and does not mark the data dirty. A chunk map left
        // empty is dropped, so the outer map only holds chunks that still have totems.
        if (chunk == null || chunk.remove(pos) == null) return;
        if (chunk.isEmpty()) deadlinesByChunk.remove(ChunkPos.asLong(pos));
        setDirty();
    }

    /**
     * If the block has been replaced, its deadline is discarded. Otherwise a tick arriving early
     * reschedules for the remaining time: a deadline of 10000 seen at game time 9000 schedules
     * 1000 ticks ahead.
     */
    public void tick(ServerLevel level, BlockPos pos) {
        if (!level.getBlockState(pos).is(ModBlocks.FUNGAL_TOTEM_OF_GROWTH.get())) {
            remove(pos);
            return;
        }

        long deadline = deadline(pos);
        if (deadline < 0) {
            arm(level, pos);
        } else if (level.getGameTime() < deadline) {
            schedule(level, pos, deadline);
        } else {
            ModBlocks.FUNGAL_TOTEM_OF_GROWTH.get().activate(level, pos);
        }
    }

    public void restoreChunk(ServerLevel level, LevelChunk chunk) {
        var deadlines = deadlinesByChunk.get(chunk.getPos().toLong());
        if (deadlines == null) return;
        // The keys are copied because remove(pos) mutates this same map during the loop.
        for (BlockPos pos : List.copyOf(deadlines.keySet())) {
            if (chunk.getBlockState(pos).is(ModBlocks.FUNGAL_TOTEM_OF_GROWTH.get())) {
                // A deadline that passed while the chunk was unloaded is due on the next tick; the
                // schedule replaces the tick saved with the chunk, which would otherwise re-arm it.
                schedule(level, pos, deadlines.get(pos));
            } else {
                remove(pos);
            }
        }
    }

    /**
     * This leaves at most one pending tick for this totem, set to fire at its deadline.
     */
    private static void schedule(ServerLevel level, BlockPos pos, long deadline) {
        FungalTotemOfGrowthBlock block = ModBlocks.FUNGAL_TOTEM_OF_GROWTH.get();
        LevelChunk chunk = level.getChunkAt(pos);
        // Drop any pending tick for this totem before rescheduling it.
        ((LevelChunkTicks<Block>) chunk.getBlockTicks())
                .removeIf(tick -> tick.type() == block && tick.pos().equals(pos));
        // An overdue deadline gives a delay of zero or less and is clamped to 1: deadline 500 at
        // time 800 gives -300, which becomes 1. The upper bound keeps the long delay within int
        // range.
        level.scheduleTick(pos, block,
                Math.clamp(deadline - level.getGameTime(), 1, Integer.MAX_VALUE));
        // Marks the chunk unsaved so its changed tick list gets written.
        chunk.setUnsaved(true);
    }

    @SubscribeEvent
    public static void chunkLoaded(ChunkEvent.Load event) {
        // Only server-side, fully loaded LevelChunks are handled.
        if (event.getLevel() instanceof ServerLevel level && event.getChunk() instanceof LevelChunk loaded) {
            var pos = loaded.getPos();
            // Restoring runs later, as a server task. It only proceeds if the same chunk object is
            // still loaded at that position, so a chunk that was unloaded or replaced in the
            // meantime is skipped.
            level.getServer().tell(new TickTask(level.getServer().getTickCount(), () -> {
                if (level.getChunkSource().getChunkNow(pos.x, pos.z) == loaded) {
                    get(level).restoreChunk(level, loaded);
                }
            }));
        }
    }

    static FungalTotemTimers load(CompoundTag tag, HolderLookup.Provider registries) {
        FungalTotemTimers timers = new FungalTotemTimers();
        ListTag list = tag.getList("Totems", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            timers.remember(BlockPos.of(entry.getLong("Position")), entry.getLong("ActivationTime"));
        }
        // remember marked the data dirty during loading; that flag is cleared because the data now
        // matches what is on disk.
        timers.setDirty(false);
        return timers;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        // The chunk grouping is flattened on save; load recomputes each chunk key from Position.
        deadlinesByChunk.values().forEach(chunk -> chunk.forEach((pos, deadline) -> {
            CompoundTag entry = new CompoundTag();
            entry.putLong("Position", pos.asLong());
            entry.putLong("ActivationTime", deadline);
            list.add(entry);
        }));
        tag.put("Totems", list);
        return tag;
    }
}
