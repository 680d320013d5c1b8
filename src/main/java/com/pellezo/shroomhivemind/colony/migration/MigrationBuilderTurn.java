package com.pellezo.shroomhivemind.colony.migration;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

/** Single-active-builder turn: one worker holds the turn on one target block until it is cleared
 *  or times out. */
public final class MigrationBuilderTurn {
    /** Number of active ticks after which the turn counts as timed out. */
    public static final int TIMEOUT_TICKS = 1800;

    @Nullable private UUID worker;
    @Nullable private BlockPos target;
    private int ticks;
    /** Game tick of the last aging via advanceTick(long), so the turn ages at most once per game
     *  tick. Not saved. */
    private long lastActiveTick = Long.MIN_VALUE;

    @Nullable public UUID worker() { return worker; }
    @Nullable public BlockPos target() { return target; }
    public int ticks() { return ticks; }

    public boolean matches(UUID spider, BlockPos block) {
        // With no worker set, nothing matches.
        return spider.equals(worker) && block.equals(target);
    }

    public void start(UUID spider, BlockPos block) {
        this.worker = spider;
        this.target = block.immutable();
        this.ticks = 0;
        // Resetting this lets the first advanceTick(long) of a new turn age it, even within the
        // game tick where the previous turn aged.
        this.lastActiveTick = Long.MIN_VALUE;
    }

    /** Once-per-game-tick advance: only the first call in a given game tick ages the turn; later
     *  calls in the same tick just report whether it has timed out. */
    public boolean advanceTick(long gameTime) {
        if (worker == null) return false;
        // A repeated call in the same game tick only reports timeout, so several callers per tick
        // age the turn once.
        if (lastActiveTick == gameTime) return ticks >= TIMEOUT_TICKS;
        lastActiveTick = gameTime;
        return advanceTick();
    }

    /** A worker is active this tick: age the turn; true = timed out. */
    public boolean advanceTick() {
        if (worker == null) return false;
        // Capped at TIMEOUT_TICKS; the turn stays timed out until clear or start.
        if (ticks < TIMEOUT_TICKS) ticks++;
        return ticks >= TIMEOUT_TICKS;
    }

    public void clear() {
        this.worker = null;
        this.target = null;
        this.ticks = 0;
        this.lastActiveTick = Long.MIN_VALUE;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // An empty turn saves an empty tag, which loads back as empty.
        if (worker != null && target != null) {
            tag.putUUID("Worker", worker);
            tag.putLong("Target", target.asLong());
            tag.putInt("Ticks", ticks);
        }
        return tag;
    }

    public static MigrationBuilderTurn load(CompoundTag tag) {
        MigrationBuilderTurn turn = new MigrationBuilderTurn();
        if (tag.hasUUID("Worker") && tag.contains("Target")) {
            turn.worker = tag.getUUID("Worker");
            turn.target = BlockPos.of(tag.getLong("Target"));
            // Clamped into 0..TIMEOUT_TICKS; an absent Ticks reads as 0.
            turn.ticks = Math.clamp(tag.getInt("Ticks"), 0, TIMEOUT_TICKS);
        }
        return turn;
    }
}
