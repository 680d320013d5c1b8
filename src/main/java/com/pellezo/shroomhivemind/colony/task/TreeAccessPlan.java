/*
 * Describes a straight run of one to six leaf blocks that a worker clears, outermost first, to
 * tunnel through to a log. plans scans outward from a log in all six directions and yields one
 * plan for each run of consecutive usable leaves. task and nextTask turn a plan into a chain of
 * NestTasks: each leaf task carries the plan for the leaves still left, and the chain ends in the
 * LOG task. valid checks the saved block states and reservations again, and canStart simulates the
 * tunnel on an Overlay where cleared leaves read as air, checking reach, support and body
 * clearance at each cell.
 */
package com.pellezo.shroomhivemind.colony.task;

import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.ColonyProgression;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;
import com.pellezo.shroomhivemind.entity.ai.navigation.WeaverMovement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class TreeAccessPlan {
    /**
     * Cap on leaves per plan, enforced by the constructor, the scan in plans and load.
     */
    public static final int MAX_LEAVES = 6;
    /**
     * Tolerance that stops box edges which only touch a block face from counting as overlap or as
     * being inside the next cell.
     */
    private static final double EPSILON = 1.0E-6;

    private final BlockPos log;
    private final BlockState expectedLog;
    private final List<BlockPos> leaves;
    private final List<BlockState> expectedLeaves;
    /**
     * Unit direction from the first leaf toward the log; the leaves and the log all lie along it.
     */
    private final Direction inward;

    public TreeAccessPlan(BlockPos log, BlockState expectedLog, List<BlockPos> leaves, List<BlockState> expectedLeaves) {
        // The two lists are parallel: expectedLeaves at each index is the state saved for the leaf
        // at that index.
        if (leaves.isEmpty() || leaves.size() > MAX_LEAVES || leaves.size() != expectedLeaves.size())
            throw new IllegalArgumentException("Expected one through six auxiliary leaf blocks");
        this.log = log.immutable();
        this.expectedLog = expectedLog;
        this.leaves = leaves.stream().map(BlockPos::immutable).toList();
        this.expectedLeaves = List.copyOf(expectedLeaves);
        BlockPos first = this.leaves.getFirst();
        // Signs of the offset from the first leaf to the log; exactly one may be non-zero. For
        // example, a log at (5,64,0) and a first leaf at (2,64,0) give dx = 1, so inward is EAST.
        int dx = Integer.signum(log.getX() - first.getX()), dy = Integer.signum(log.getY() - first.getY()),
            dz = Integer.signum(log.getZ() - first.getZ());
        if (Math.abs(dx) + Math.abs(dy) + Math.abs(dz) != 1)
            throw new IllegalArgumentException("Tree access must follow one axis");
        inward = dx > 0 ? Direction.EAST : dx < 0 ? Direction.WEST : dy > 0
            ? Direction.UP : dy < 0 ? Direction.DOWN : dz > 0 ? Direction.SOUTH : Direction.NORTH;
        // The log must lie past the last leaf and no more than 48 cells away: three leaves with
        // the log 3 cells away fill steps 0 to 2, and the log is at step 3.
        if (first.distManhattan(log) > 48 || first.distManhattan(log) < leaves.size())
            throw new IllegalArgumentException("Leaf passage must finish before the chosen log");
        // Each leaf must be exactly index steps inward from the first, so the run is unbroken and
        // ordered.
        for (int index = 0; index < leaves.size(); index++)
            if (!first.relative(inward, index).equals(leaves.get(index)))
                throw new IllegalArgumentException("Tree access cannot turn, skip or repeat a leaf");
    }

    public BlockPos log() { return log; }
    public BlockPos firstLeaf() { return leaves.getFirst(); }
    public List<BlockPos> leaves() { return leaves; }

    /**
     * Returns no plans unless the log itself can be worked and reserved by this worker.
     */
    public static List<TreeAccessPlan> plans(ServerLevel level, ColonyData colony, ShroomWeaver spider, BlockPos log) {
        if (!BlockWork.inTaskArea(colony, BlockWork.Kind.LOG, log)
            || !BlockWork.isAvailable(level, log, BlockWork.Kind.LOG, spider)
            || !colony.canReserveTree(spider.getUUID(), log)
            || !colony.canAttemptTask(spider.getUUID(), BlockWork.Kind.LOG, log)) return List.of();
        List<TreeAccessPlan> plans = new ArrayList<>();
        // Each direction is scanned at most twice the colony's scan radius from the log.
        int limit = 2 * ColonyProgression.scanRadius(colony.experience());
        for (Direction outward : Direction.values()) {
            List<BlockPos> nearFirst = new ArrayList<>();
            List<BlockState> states = new ArrayList<>();
            for (int distance = 1; distance <= limit; distance++) {
                BlockPos pos = log.relative(outward, distance);
                // An unloaded cell or one outside the task area ends the scan in this direction.
                if (!level.isLoaded(pos) || !BlockWork.inTaskArea(colony, BlockWork.Kind.LEAVES, pos)) break;
                BlockState state = level.getBlockState(pos);
                // Air before the first leaf is skipped; any other non-leaf block, or any non-leaf
                // after a leaf, ends this direction. Leaves are gathered nearest to the log first,
                // and each new one adds a plan with the list reversed, so leaves at distances 2
                // and 3 give the plans [d2] and [d3, d2], each starting outermost.
                if (TreeWork.isLeaves(level, pos)) {
                    // Reaching the cap, or finding a leaf that cannot be worked, reserved or
                    // attempted, ends the direction, because a plan may not skip a leaf.
                    if (nearFirst.size() == MAX_LEAVES
                        || !BlockWork.isAvailable(level, pos, BlockWork.Kind.LEAVES, spider)
                        || !colony.canReserve(spider.getUUID(), pos)
                        || !colony.canAttemptTask(spider.getUUID(), BlockWork.Kind.LEAVES, pos)) break;
                    nearFirst.add(pos);
                    states.add(state);
                    // The log's current state is saved as the state expected when the tunnel
                    // reaches it.
                    plans.add(new TreeAccessPlan(log, level.getBlockState(log), nearFirst.reversed(), states.reversed()));
                } else if (!nearFirst.isEmpty() || !state.isAir() || !state.getFluidState().isEmpty()) break;
            }
        }
        return List.copyOf(plans);
    }

    /**
     * Starts the chain with a LEAVES task for the outermost leaf, carrying this whole plan and
     * marked as tree work.
     */
    public NestTask task(ServerLevel level) {
        NestTask task = new NestTask(BlockWork.Kind.LEAVES, firstLeaf(), expectedLeaves.getFirst());
        task.setTreeAccess(this);
        task.continueTree();
        return task;
    }

    /**
     * After the first leaf, the last leaf leads to the LOG task; otherwise the remaining leaves
     * form a plan one cell shorter, which still passes the constructor because its first leaf and
     * the log are also one step closer.
     */
    public NestTask nextTask(ServerLevel level) {
        if (leaves.size() == 1) return new NestTask(BlockWork.Kind.LOG, log, expectedLog);
        return new TreeAccessPlan(log, expectedLog,
            leaves.subList(1, leaves.size()), expectedLeaves.subList(1, expectedLeaves.size())).task(level);
    }

    /**
     * Every cell must be loaded and still hold exactly the saved state. Leaves are checked with
     * canReserveAfterCurrent, whereas plans uses canReserve.
     */
    public boolean valid(ServerLevel level, ColonyData colony, ShroomWeaver spider) {
        if (!level.isLoaded(log) || level.getBlockState(log) != expectedLog
            || !BlockWork.inTaskArea(colony, BlockWork.Kind.LOG, log)
            || !BlockWork.isAvailable(level, log, BlockWork.Kind.LOG, spider)
            || !colony.canReserveTree(spider.getUUID(), log)
            || !colony.canAttemptTask(spider.getUUID(), BlockWork.Kind.LOG, log)) return false;
        for (int index = 0; index < leaves.size(); index++) {
            BlockPos pos = leaves.get(index);
            if (!level.isLoaded(pos) || level.getBlockState(pos) != expectedLeaves.get(index)
                || !BlockWork.inTaskArea(colony, BlockWork.Kind.LEAVES, pos)
                || !BlockWork.isAvailable(level, pos, BlockWork.Kind.LEAVES, spider)
                || !colony.canReserveAfterCurrent(spider.getUUID(), pos)
                || !colony.canAttemptTask(spider.getUUID(), BlockWork.Kind.LEAVES, pos)) return false;
        }
        return true;
    }

    /**
     * Simulates the whole tunnel from the given feet position and returns true only once the log
     * is reachable from a supported, clear position.
     */
    public boolean canStart(ServerLevel level, ColonyData colony, ShroomWeaver spider, Vec3 feet) {
        if (!BlockWork.canWorkFrom(level, colony, spider, BlockWork.Kind.LEAVES, feet, firstLeaf())
            || !valid(level, colony, spider)) return false;
        // Cells added to the overlay read as air, so later checks see the leaves already cleared.
        var overlay = new Overlay(level);
        if (!clear(overlay, spider, WeaverMovement.body(feet, spider.getBbWidth(), spider.getBbHeight()))) return false;
        Vec3 cursor = feet;
        // The steps from 0 to distance - 1 cover every leaf and any gap cells between the last
        // leaf and the log.
        int nextLeaf = 0, distance = firstLeaf().distManhattan(log);
        for (int step = 0; step < distance; step++) {
            BlockPos cell = firstLeaf().relative(inward, step);
            // On a leaf cell, the worker must reach it and be supported before it counts as
            // removed; any other cell on the path must already be air, or the start fails.
            if (nextLeaf < leaves.size() && cell.equals(leaves.get(nextLeaf))) {
                if (!reaches(overlay, spider, cursor, cell) || !supported(overlay, spider, cursor)) return false;
                overlay.removed.add(cell);
                nextLeaf++;
            } else if (!overlay.getBlockState(cell).isAir()) return false;
            BlockPos nextTarget = nextLeaf < leaves.size() ? leaves.get(nextLeaf) : log;
            // If the next leaf, or the log, can already be reached from where the worker stands,
            // it stays put; reaching the log ends the check with success.
            if (reaches(overlay, spider, cursor, nextTarget)
                && supported(overlay, spider, cursor)
                && clear(overlay, spider, WeaverMovement.body(cursor, spider.getBbWidth(), spider.getBbHeight()))) {
                if (nextTarget.equals(log)) return true;
                continue;
            }
            // When the tunnel goes straight down and no leaves remain, the worker drops onto the
            // cell above the log and must reach the log from there.
            if (inward == Direction.DOWN && nextLeaf == leaves.size()) {
                Vec3 landing = WeaverMovement.feetAt(overlay, log.above(), spider.getBbWidth(), spider.getBbHeight());
                return transition(overlay, spider, cursor, landing) && reaches(overlay, spider, landing, log);
            }
            // Otherwise the worker moves its feet into the cell just handled, and that move must
            // be a valid transition.
            Vec3 next = WeaverMovement.feetAt(overlay, cell, spider.getBbWidth(), spider.getBbHeight());
            if (!transition(overlay, spider, cursor, next)) return false;
            cursor = next;
        }
        return nextLeaf == leaves.size() && reaches(overlay, spider, cursor, log)
            && supported(overlay, spider, cursor);
    }

    /**
     * Reached when the feet cell is a face neighbour of the target or the body touches it; the
     * EPSILON lift makes feet resting on a block top fall in the cell above even with rounding
     * error.
     */
    private static boolean reaches(Overlay level, ShroomWeaver spider, Vec3 feet, BlockPos target) {
        return BlockPos.containing(feet.x, feet.y + EPSILON, feet.z).distManhattan(target) == 1
            || BlockWork.touchesMiningTarget(level, target, feet, spider.getBbWidth(), spider.getBbHeight());
    }

    /**
     * The end position must be clear and supported, and the path between the two boxes clear. A
     * straight fall needs no support on the way; any other move checks support about every 0.2
     * blocks, so a distance of 1.0 gives 5 steps and 6 samples.
     */
    private static boolean transition(Overlay level, ShroomWeaver spider, Vec3 from, Vec3 to) {
        var start = WeaverMovement.body(from, spider.getBbWidth(), spider.getBbHeight());
        var end = WeaverMovement.body(to, spider.getBbWidth(), spider.getBbHeight());
        if (!clear(level, spider, end) || !supported(level, spider, to)
            || !WeaverMovement.isTransitionClear(start, end, box -> clear(level, spider, box))) return false;
        if (Math.abs(from.x - to.x) < EPSILON && Math.abs(from.z - to.z) < EPSILON && to.y < from.y) return true;
        int steps = Math.max(1, (int)Math.ceil(from.distanceTo(to) / 0.2));
        for (int step = 0; step <= steps; step++)
            if (!supported(level, spider, from.lerp(to, (double)step / steps))) return false;
        return true;
    }

    /**
     * Fails on an unsafe feet cell or fluid under it; otherwise the worker is held by a web, by a
     * block it touches within 0.01 sideways, or by a block within 0.05 below its feet.
     */
    private static boolean supported(Overlay level, ShroomWeaver spider, Vec3 feet) {
        AABB body = WeaverMovement.body(feet, spider.getBbWidth(), spider.getBbHeight());
        BlockPos cell = BlockPos.containing(feet);
        if (WeaverMovement.isUnsafeLandCell(level, cell) || !level.getFluidState(cell.below()).isEmpty()) return false;
        return WeaverMovement.isWeb(level, body)
            || collides(level, body.inflate(0.01, -EPSILON, 0.01))
            || collides(level, body.move(0, -0.05, 0).inflate(4.0E-6, -EPSILON, 4.0E-6));
    }

    /**
     * The body is shrunk by EPSILON so blocks that only touch its faces do not count as
     * collisions; every cell it fills must also be safe to stand in.
     */
    private static boolean clear(Overlay level, ShroomWeaver spider, AABB body) {
        if (!WeaverMovement.isLoaded(level.world, body) || collides(level, body.deflate(EPSILON))
            || MushroomExclusion.isBlocked(level.world, body)) return false;
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(body.minX + EPSILON, body.minY + EPSILON, body.minZ + EPSILON),
            BlockPos.containing(body.maxX - EPSILON, body.maxY - EPSILON, body.maxZ - EPSILON)))
            if (WeaverMovement.isUnsafeLandCell(level, pos)) return false;
        return true;
    }

    /**
     * An unloaded cell counts as a collision, so a plan never depends on unknown terrain.
     */
    private static boolean collides(Overlay level, AABB body) {
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(body.minX, body.minY, body.minZ),
            BlockPos.containing(body.maxX, body.maxY, body.maxZ))) {
            if (!level.world.isLoaded(pos)) return true;
            for (AABB part : level.getBlockState(pos).getCollisionShape(level, pos).toAabbs())
                if (part.move(pos).intersects(body)) return true;
        }
        return false;
    }

    /**
     * Leaves are saved in plan order, each with its expected state, which is the order load and
     * the constructor require.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("Log", log.asLong());
        tag.put("ExpectedLog", NbtUtils.writeBlockState(expectedLog));
        ListTag savedLeaves = new ListTag();
        for (int index = 0; index < leaves.size(); index++) {
            CompoundTag leaf = new CompoundTag();
            leaf.putLong("Pos", leaves.get(index).asLong());
            leaf.put("Expected", NbtUtils.writeBlockState(expectedLeaves.get(index)));
            savedLeaves.add(leaf);
        }
        tag.put("Leaves", savedLeaves);
        return tag;
    }

    /**
     * Returns null when a field is missing, the leaf list is empty or longer than the cap, or the
     * rebuilt plan fails the constructor's checks.
     */
    public static @Nullable TreeAccessPlan load(CompoundTag tag, HolderGetter<Block> blocks) {
        if (!tag.contains("Log", Tag.TAG_LONG) || !tag.contains("ExpectedLog", Tag.TAG_COMPOUND)) return null;
        ListTag savedLeaves = tag.getList("Leaves", Tag.TAG_COMPOUND);
        if (savedLeaves.isEmpty() || savedLeaves.size() > MAX_LEAVES) return null;
        List<BlockPos> leaves = new ArrayList<>();
        List<BlockState> states = new ArrayList<>();
        for (int index = 0; index < savedLeaves.size(); index++) {
            CompoundTag leaf = savedLeaves.getCompound(index);
            if (!leaf.contains("Pos", Tag.TAG_LONG) || !leaf.contains("Expected", Tag.TAG_COMPOUND)) return null;
            leaves.add(BlockPos.of(leaf.getLong("Pos")));
            states.add(NbtUtils.readBlockState(blocks, leaf.getCompound("Expected")));
        }
        try {
            return new TreeAccessPlan(
                BlockPos.of(tag.getLong("Log")),
                NbtUtils.readBlockState(blocks, tag.getCompound("ExpectedLog")), leaves, states);
        } catch (IllegalArgumentException invalid) {
            return null;
        }
    }

    /**
     * Read-only view of the level used by canStart: simulated cleared cells read as air with no
     * block entity, and unloaded cells read as barrier so they block movement.
     */
    private static final class Overlay implements BlockGetter {
        private final ServerLevel world;
        private final Set<BlockPos> removed = new HashSet<>();

        private Overlay(ServerLevel world) { this.world = world; }

        @Override public BlockState getBlockState(BlockPos pos) {
            return removed.contains(pos) ? Blocks.AIR.defaultBlockState()
                : world.isLoaded(pos) ? world.getBlockState(pos) : Blocks.BARRIER.defaultBlockState();
        }

        @Override public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

        @Override public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
            return removed.contains(pos) || !world.isLoaded(pos) ? null : world.getBlockEntity(pos);
        }

        @Override public int getHeight() { return world.getHeight(); }
        @Override public int getMinBuildHeight() { return world.getMinBuildHeight(); }
    }
}
