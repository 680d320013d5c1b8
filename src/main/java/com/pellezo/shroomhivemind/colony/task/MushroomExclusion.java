/*
 * Keeps spiders out of mushroom blocks that another spider is currently fertilizing. Workers
 * register through started and stopped, filling a per-level map from each target mushroom to the
 * workers on it, held by weak reference. Every query first prunes that map at most once per game
 * tick. Pruning drops workers that died, left, changed task or moved off their work cell, and
 * workers whose mushroom no longer matches the expected block. isBlocked, allowsMovement and
 * clipMovement then treat each remaining cell as a solid unit cube, except for a body already
 * inside it.
 */
package com.pellezo.shroomhivemind.colony.task;

import com.pellezo.shroomhivemind.entity.ShroomWeaver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Tracks mushrooms under active Fertilizing work and keeps Spiders from
 * moving into those blocks while the work lasts.
 */
public final class MushroomExclusion {
    /**
     * Keyed weakly by Level so an unloaded level's entry can be collected. Only server levels are
     * ever added.
     */
    private static final Map<Level, ActiveCells> ACTIVE = new WeakHashMap<>();

    public static void started(ShroomWeaver worker) {
        NestTask task = worker.nestTask();
        if (!(worker.level() instanceof ServerLevel)
                || task == null
                || task.kind() != BlockWork.Kind.FERTILIZE
                || task.workCell() == null) return;
        // Keyed by the task's target, not its work cell, so the mushroom itself becomes the
        // blocked cell. A second worker on the same mushroom joins the same inner map.
        ACTIVE.computeIfAbsent(worker.level(), ignored -> new ActiveCells())
                .cells.computeIfAbsent(task.target(), ignored -> new HashMap<>())
                .put(worker.getUUID(), new WeakReference<>(worker));
    }

    public static void stopped(ShroomWeaver worker) {
        ActiveCells active = ACTIVE.get(worker.level());
        if (active == null) return;
        // The worker's old target is not kept, so its UUID is removed from every cell. The
        // ActiveCells entry itself stays even when emptied.
        active.cells.values().forEach(workers -> workers.remove(worker.getUUID()));
        active.cells.values().removeIf(Map::isEmpty);
    }

    /**
     * A worker counts only while it holds a fertilize task aimed at this position, stands on its
     * work cell, and the block there still equals the expected state. getChunkNow never loads a
     * chunk, and an unloaded chunk counts as inactive.
     */
    private static boolean active(Level level, BlockPos position, ShroomWeaver worker) {
        if (worker == null || !worker.isAlive()
                || worker.isRemoved()
                || worker.level() != level) return false;
        NestTask task = worker.nestTask();
        if (task != null
                && task.kind() == BlockWork.Kind.FERTILIZE
                && task.workCell() != null
                && task.target().equals(position)
                && task.workCell().equals(worker.blockPosition())
                && level instanceof ServerLevel server
                && !level.isOutsideBuildHeight(position)) {
            LevelChunk chunk = server.getChunkSource()
                    .getChunkNow(position.getX() >> 4, position.getZ() >> 4);
            return chunk != null && chunk.getBlockState(position) == task.expected();
        }
        return false;
    }

    private static Map<BlockPos, Map<UUID, WeakReference<ShroomWeaver>>> active(Level level) {
        ActiveCells active = ACTIVE.get(level);
        if (active == null) return Map.of();
        long now = level.getGameTime();
        // prunedAt starts at Long.MIN_VALUE so the first query prunes. Later queries in the same
        // tick skip pruning, and the live map is returned rather than a copy.
        if (active.prunedAt != now) {
            active.prunedAt = now;
            active.cells.entrySet().removeIf(entry ->
                    !active(level, entry.getKey(), entry.getValue()));
        }
        return active.cells;
    }

    private static boolean active(Level level, BlockPos position,
                                  Map<UUID, WeakReference<ShroomWeaver>> workers) {
        // Only the inner map is changed, so callers may run this while iterating the outer entry
        // set.
        workers.values().removeIf(reference -> !active(level, position, reference.get()));
        return !workers.isEmpty();
    }

    private static boolean intersects(AABB bounds, BlockPos position) {
        return bounds.intersects(position.getX(), position.getY(), position.getZ(),
                position.getX() + 1D, position.getY() + 1D, position.getZ() + 1D);
    }

    public static boolean hasOccupants(ServerLevel level, BlockPos mushroom) {
        // Both boxes shrink by 1.0E-6 so a spider merely touching a face of the cell does not
        // count. Any living spider counts here, registered or not.
        AABB cell = new AABB(mushroom).deflate(1.0E-6D);
        return !level.getEntitiesOfClass(ShroomWeaver.class, cell,
                worker -> worker.isAlive()
                        && worker.getBoundingBox().deflate(1.0E-6D).intersects(cell)
        ).isEmpty();
    }

    public static boolean isBlocked(Level level, AABB body) {
        Map<BlockPos, Map<UUID, WeakReference<ShroomWeaver>>> active = active(level);
        if (active.isEmpty()) return false;
        AABB inside = body.deflate(1.0E-6D);
        for (Map.Entry<BlockPos, Map<UUID, WeakReference<ShroomWeaver>>> entry :
                active.entrySet()) {
            if (intersects(inside, entry.getKey()) && active(level, entry.getKey(),
                    entry.getValue())) return true;
        }
        return false;
    }

    public static boolean allowsMovement(Level level, AABB actualBody,
                                         AABB testedBox) {
        Map<BlockPos, Map<UUID, WeakReference<ShroomWeaver>>> active = active(level);
        if (active.isEmpty()) return true;
        AABB start = actualBody.deflate(1.0E-6D);
        AABB tested = testedBox.deflate(1.0E-6D);
        for (Map.Entry<BlockPos, Map<UUID, WeakReference<ShroomWeaver>>> entry :
                active.entrySet()) {
            BlockPos position = entry.getKey();
            // A cell blocks only when the tested box enters it and the current body is not already
            // inside, so a spider caught in a cell can still step out.
            if (!intersects(start, position) && intersects(tested, position)
                    && active(level, position, entry.getValue())) return false;
        }
        return true;
    }

    /** Clips X/Y/Z movement against occupied mushroom cells the body is not already inside. */
    public static Vec3 clipMovement(ShroomWeaver spider, Vec3 movement) {
        Map<BlockPos, Map<UUID, WeakReference<ShroomWeaver>>> active = active(spider.level());
        if (active.isEmpty()) return movement;
        AABB body = spider.getBoundingBox();
        List<VoxelShape> obstacles = new ArrayList<>();
        // Inflating the sweep includes cells that exactly touch the path. Deflating the body keeps
        // a merely touching cell from counting as already entered.
        AABB sweep = body.expandTowards(movement).inflate(1.0E-6D);
        AABB inside = body.deflate(1.0E-6D);
        for (Map.Entry<BlockPos, Map<UUID, WeakReference<ShroomWeaver>>> entry :
                active.entrySet()) {
            BlockPos position = entry.getKey();
            if (!intersects(inside, position) && intersects(sweep, position)
                    && active(spider.level(), position, entry.getValue())) {
                obstacles.add(Shapes.create(new AABB(position)));
            }
        }
        if (obstacles.isEmpty()) return movement;
        // Y is resolved first, then the larger horizontal component, each against the body already
        // moved along earlier axes. For movement (0.1, -0.5, 0.3) the order is Y, Z, X.
        double y = Shapes.collide(Direction.Axis.Y, body, obstacles, movement.y);
        body = body.move(0, y, 0);
        boolean zFirst = Math.abs(movement.x) < Math.abs(movement.z);
        double z = zFirst
                ? Shapes.collide(Direction.Axis.Z, body, obstacles, movement.z)
                : movement.z;
        if (zFirst) body = body.move(0, 0, z);
        double x = Shapes.collide(Direction.Axis.X, body, obstacles, movement.x);
        if (!zFirst) z = Shapes.collide(Direction.Axis.Z, body.move(x, 0, 0), obstacles, z);
        return new Vec3(x, y, z);
    }

    private static final class ActiveCells {
        private final Map<BlockPos, Map<UUID, WeakReference<ShroomWeaver>>> cells =
                new HashMap<>();
        private long prunedAt = Long.MIN_VALUE;
    }

    private MushroomExclusion() {
    }
}
