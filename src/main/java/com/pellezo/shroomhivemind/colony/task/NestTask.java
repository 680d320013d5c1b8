/*
 * Holds one block job for a colony worker: its kind, target position and expected block state,
 * plus the timing of the action once it has started. A caller calls begin with a work cell and a
 * tick count, then calls advance once per tick until it returns true, while advanceActiveTick
 * separately counts ticks up to ATTEMPT_TIMEOUT_TICKS so a stalled attempt can be detected. Leaf
 * tasks carry a TreeAccessPlan whose first leaf must be the target. save and load round-trip the
 * task through NBT; load returns null on malformed data and flags a started mining task so
 * refreshMiningDuration recomputes its duration.
 */
package com.pellezo.shroomhivemind.colony.task;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class NestTask {
    /**
     * Cap for activeTicks; once it is reached, advanceActiveTick stops counting and keeps
     * reporting a timeout.
     */
    public static final int ATTEMPT_TIMEOUT_TICKS = 3600;

    private final BlockWork.Kind kind;
    private final BlockPos target;
    private final BlockState expected;
    /**
     * load requires this for soil kinds and ignores it for all others.
     */
    private final @Nullable BlockState expectedAbove;
    /**
     * Null until begin runs; save writes Duration and Progress only when this is set.
     */
    private @Nullable BlockPos workCell;
    private long duration;
    private long progress;
    private int activeTicks;
    private boolean treeContinuation;
    private @Nullable TreeAccessPlan treeAccess;
    /**
     * Set by load for a started mining task, and cleared by begin and refreshMiningDuration.
     */
    private boolean needsMiningDurationRefresh;

    public NestTask(
        BlockWork.Kind kind,
        BlockPos target,
        BlockState expected
    ) {
        this(kind, target, expected, null);
    }

    public NestTask(
        BlockWork.Kind kind, BlockPos target,
        BlockState expected, @Nullable BlockState expectedAbove
    ) {
        this.kind = kind;
        this.target = target.immutable();
        this.expected = expected;
        this.expectedAbove = expectedAbove;
    }

    public BlockWork.Kind kind() { return kind; }
    public BlockPos target() { return target; }
    public BlockState expected() { return expected; }
    public @Nullable BlockState expectedAbove() { return expectedAbove; }
    public @Nullable BlockPos workCell() { return workCell; }
    public long duration() { return duration; }
    public long progress() { return progress; }
    public int activeTicks() { return activeTicks; }
    public boolean treeContinuation() { return treeContinuation; }
    public @Nullable TreeAccessPlan treeAccess() { return treeAccess; }

    /**
     * Accepts the plan only for a LEAVES task whose target is the plan's first leaf, the same rule
     * load applies.
     */
    public void setTreeAccess(TreeAccessPlan access) {
        if (kind != BlockWork.Kind.LEAVES || !target.equals(access.firstLeaf()))
            throw new IllegalArgumentException("Auxiliary leaves must belong to their saved log access plan");
        treeAccess = access;
    }
    public boolean needsMiningDurationRefresh() { return needsMiningDurationRefresh; }
    public void continueTree() {
        if (!kind.isTree()) throw new IllegalStateException("Only tree work can continue a tree column");
        treeContinuation = true;
    }

    /**
     * Saturates at the cap, so every call after the timeout also returns true.
     */
    public boolean advanceActiveTick() {
        if (activeTicks < ATTEMPT_TIMEOUT_TICKS) activeTicks++;
        return activeTicks >= ATTEMPT_TIMEOUT_TICKS;
    }

    /**
     * A negative tick count becomes zero, so the first advance call returns true at once.
     */
    public void begin(BlockPos cell, long ticks) {
        workCell = cell.immutable();
        duration = Math.max(0, ticks);
        progress = 0;
        needsMiningDurationRefresh = false;
    }

    /**
     * Progress never passes duration; with a duration of 0, the first call already returns true.
     */
    public boolean advance() {
        if (progress < duration) progress++;
        return progress >= duration;
    }

    /**
     * Keeps the progress already made but clamps it to the new duration: progress 40 with a new
     * duration of 25 becomes 25, so the next advance returns true.
     */
    public void refreshMiningDuration(long ticks) {
        if (!kind.isMining() || workCell == null || ticks < 0)
            throw new IllegalArgumentException("Expected a started, valid mining action");
        duration = ticks;
        progress = Math.min(progress, duration);
        needsMiningDurationRefresh = false;
    }

    /**
     * Maps progress onto stages 0 to 9, for example 37 of 100 gives 3.7, then 3; full progress
     * gives 10, which is clamped to 9, and a zero duration always gives 9.
     */
    public int crackStage() {
        return duration == 0 ? 9 : Math.clamp((int)(10 * ((double)progress / duration)), 0, 9);
    }

    /**
     * Optional fields are written only when they differ from their defaults, which keeps saved
     * tasks small.
     */
    public CompoundTag save() {
        CompoundTag nbt = new CompoundTag();
        nbt.putString("Kind", kind.name());
        nbt.putLong("Target", target.asLong());
        nbt.put("Expected", NbtUtils.writeBlockState(expected));
        if (treeContinuation) nbt.putBoolean("TreeContinuation", true);
        if (treeAccess != null) nbt.put("TreeAccess", treeAccess.save());
        if (activeTicks > 0) nbt.putInt("ActiveTicks", activeTicks);
        if (expectedAbove != null) nbt.put("ExpectedAbove", NbtUtils.writeBlockState(expectedAbove));
        if (workCell != null) {
            nbt.putLong("WorkCell", workCell.asLong());
            nbt.putLong("Duration", duration);
            nbt.putLong("Progress", progress);
        }
        return nbt;
    }

    /**
     * Returns null when Target or Expected is missing, the kind name is unknown, a soil task has
     * no ExpectedAbove, or a leaf task has no matching access plan.
     */
    public static @Nullable NestTask load(
        CompoundTag nbt, HolderGetter<Block> blocks
    ) {
        if (!nbt.contains("Target") || !nbt.contains("Expected", Tag.TAG_COMPOUND)) return null;
        BlockWork.Kind kind;
        try {
            // An unrecognised name makes valueOf throw, and that exception becomes a null result.
            kind = BlockWork.Kind.valueOf(nbt.getString("Kind"));
        } catch (IllegalArgumentException invalid) {
            return null;
        }
        if (kind.isSoil() && !nbt.contains("ExpectedAbove", Tag.TAG_COMPOUND)) return null;
        NestTask task = new NestTask(
            kind, BlockPos.of(nbt.getLong("Target")),
            NbtUtils.readBlockState(blocks, nbt.getCompound("Expected")),
            kind.isSoil() ? NbtUtils.readBlockState(blocks, nbt.getCompound("ExpectedAbove")) : null
        );
        // Clamped so a corrupt saved count can be neither negative nor past the timeout.
        task.activeTicks = Math.clamp(nbt.getInt("ActiveTicks"), 0, ATTEMPT_TIMEOUT_TICKS);
        // The flag is dropped for non-tree kinds, matching the check in continueTree.
        task.treeContinuation = kind.isTree() && nbt.getBoolean("TreeContinuation");
        if (kind == BlockWork.Kind.LEAVES) {
            var access = TreeAccessPlan.load(nbt.getCompound("TreeAccess"), blocks);
            if (access == null || !task.target.equals(access.firstLeaf())) return null;
            task.treeAccess = access;
        }
        if (nbt.contains("WorkCell")) {
            task.workCell = BlockPos.of(nbt.getLong("WorkCell"));
            task.duration = Math.max(0, nbt.getLong("Duration"));
            // Clamped into the range from 0 to the loaded duration, so advance and crackStage stay
            // in range.
            task.progress = Math.clamp(nbt.getLong("Progress"), 0, task.duration);
            // Saved mining durations may no longer match the world, so the caller is told to
            // refresh them.
            task.needsMiningDurationRefresh = kind.isMining();
        }
        return task;
    }
}
