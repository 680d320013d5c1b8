/*
 * Defines a fixed shell of nest-relative offsets and tracks which of them currently hold dome
 * material and when broken ones may be repaired. The shell and its mycelium subset are built once;
 * positions turns offsets into world positions, cached per nest. observe is fed block states as
 * they are seen and moves an offset between the intact set and the repair-delay map.
 * releaseReadyRepairs then drains delays that have expired. Since all state is kept as offsets,
 * save and load persist it independently of the nest, dropping anything outside the shell.
 */
package com.pellezo.shroomhivemind.colony;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Dirt and mycelium shell around the nest. Block states are recorded as they are observed, per
 * offset from the nest, rather than probed.
 */
public final class SurfaceDome {
    public static final long MIN_EXPERIENCE = 8_000L;
    // Ticks a broken dome block waits before it is released for repair.
    public static final long REPAIR_DELAY = 600L;

    /**
     * Declaration order matters: createMyceliumOffsets reads OFFSETS, so swapping these two lines
     * would leave OFFSETS null while it runs.
     */
    private static final Set<BlockPos> OFFSETS = createOffsets();
    private static final Set<BlockPos> MYCELIUM_OFFSETS = createMyceliumOffsets();

    /**
     * These are the offsets last observed as material. The code never leaves an offset in both
     * this set and repairAfter.
     */
    private final Set<BlockPos> intact = new HashSet<>();
    /**
     * Maps an offset to the game time from which its broken block may be repaired.
     */
    private final Map<BlockPos, Long> repairAfter = new HashMap<>();
    /**
     * Null until the first call, so the first positions call always fills the cache.
     */
    private BlockPos anchor;
    private Set<BlockPos> positions = Set.of();

    /** Cached absolute dome positions for the given nest. */
    public Set<BlockPos> positions(BlockPos nest) {
        // The cache is recomputed only when the nest differs. The anchor is stored immutable so
        // that a mutable argument cannot change later and leave the cache stale.
        if (!nest.equals(anchor)) {
            anchor = nest.immutable();
            var next = new HashSet<BlockPos>();
            OFFSETS.forEach(offset -> next.add(nest.offset(offset)));
            positions = Set.copyOf(next);
        }
        return positions;
    }

    /**
     * Works by offset. For example, target (10,65,3) with nest (10,64,3) is tested as offset
     * (0,1,0).
     */
    public static boolean contains(BlockPos nest, BlockPos target) {
        return OFFSETS.contains(target.subtract(nest));
    }

    /** A nest with surface rules enabled and enough colony experience for surface structures. */
    public static boolean unlocked(ColonyData colony) {
        return colony.surface().rulesEnabled() && colony.experience() >= MIN_EXPERIENCE;
    }

    public static boolean isMaterial(BlockState state) {
        return state.is(Blocks.MYCELIUM) || state.is(Blocks.COARSE_DIRT);
    }

    /**
     * Coarse dirt is needed when anything other than air or web sits above the target, or when
     * another dome block covers it.
     */
    public static boolean requiresCoarseDirt(
            @Nullable BlockPos nest,
            BlockPos target,
            BlockState above
    ) {
        // Without a nest, only the test on the block above applies.
        return (!above.isAir() && !above.is(Blocks.COBWEB))
                || (nest != null && contains(nest, target.above()));
    }

    public static BlockState material(
            BlockPos nest,
            BlockPos target,
            BlockState above
    ) {
        // Mycelium is chosen only at MYCELIUM_OFFSETS positions that also pass the coarse-dirt
        // tests. Every other dome position gets coarse dirt.
        var useCoarse = requiresCoarseDirt(nest, target, above)
                || !MYCELIUM_OFFSETS.contains(target.subtract(nest));
        return (useCoarse ? Blocks.COARSE_DIRT : Blocks.MYCELIUM).defaultBlockState();
    }

    public boolean ready(BlockPos nest, BlockPos target, long gameTime) {
        // An offset with no pending repair defaults to Long.MIN_VALUE and is ready at any time. A
        // pending one becomes ready once gameTime reaches its stored time.
        return contains(nest, target)
                && repairAfter.getOrDefault(target.subtract(nest), Long.MIN_VALUE) <= gameTime;
    }

    /**
     * @return true iff the tracked state changed
     */
    public boolean observe(BlockPos nest, BlockPos target, BlockState state, long gameTime) {
        var offset = target.subtract(nest);
        if (!OFFSETS.contains(offset)) {
            return false;
        }
        // Seeing material marks the offset intact and cancels any pending repair, and the result
        // is true if either of these changed.
        if (isMaterial(state)) {
            var changed = intact.add(offset);
            return repairAfter.remove(offset) != null || changed;
        }
        // Non-material at an offset not known to be intact is ignored, so a position that was
        // never built starts no repair delay.
        if (!intact.remove(offset)) {
            return false;
        }
        // For example, a block broken at tick 1000 becomes ready at tick 1600.
        repairAfter.put(offset, gameTime + REPAIR_DELAY);
        return true;
    }

    /** Removes and returns the absolute positions whose repair delay has passed. */
    public Set<BlockPos> releaseReadyRepairs(BlockPos nest, long gameTime) {
        if (repairAfter.isEmpty()) {
            return Set.of();
        }
        var released = new HashSet<BlockPos>();
        // removeIf drops each due entry while collecting its absolute position, so a released
        // repair is never returned twice. Entries whose time is still ahead stay in the map.
        repairAfter.entrySet().removeIf(entry -> {
            if (entry.getValue() > gameTime) {
                return false;
            }
            released.add(nest.offset(entry.getKey()));
            return true;
        });
        return released;
    }

    public CompoundTag save() {
        var nbt = new CompoundTag();
        // Offsets are packed with BlockPos.asLong, and load reverses this with BlockPos.of.
        nbt.putLongArray("Intact", intact.stream().mapToLong(BlockPos::asLong).toArray());
        var repairs = new ListTag();
        repairAfter.forEach((offset, time) -> {
            var repair = new CompoundTag();
            repair.putLong("Offset", offset.asLong());
            repair.putLong("After", time);
            repairs.add(repair);
        });
        nbt.put("Repairs", repairs);
        return nbt;
    }

    public static SurfaceDome load(CompoundTag nbt) {
        var dome = new SurfaceDome();
        for (var packed : nbt.getLongArray("Intact")) {
            var offset = BlockPos.of(packed);
            if (OFFSETS.contains(offset)) {
                dome.intact.add(offset);
            }
        }
        // Intact is loaded first so that repairs for offsets already intact can be dropped, which
        // keeps the two collections disjoint.
        for (var value : nbt.getList("Repairs", Tag.TAG_COMPOUND)) {
            var repair = (CompoundTag) value;
            var offset = BlockPos.of(repair.getLong("Offset"));
            if (OFFSETS.contains(offset) && !dome.intact.contains(offset)) {
                dome.repairAfter.put(offset, repair.getLong("After"));
            }
        }
        return dome;
    }

    private static Set<BlockPos> createOffsets() {
        var solid = new HashSet<BlockPos>();
        // Fills a solid half-ball with squared radius 20 over y 1 to 3, capped at y 4 by a 3x3
        // square. For example, (4,1,1) is inside since 16+1+1=18, while (4,2,1) is outside at 21.
        for (var y = 1; y <= 4; y++) {
            for (var x = -4; x <= 4; x++) {
                for (var z = -4; z <= 4; z++) {
                    var centered = y == 4
                            ? Math.abs(x) <= 1 && Math.abs(z) <= 1
                            : x * x + y * y + z * z <= 20;
                    if (centered) {
                        solid.add(new BlockPos(x, y, z));
                    }
                }
            }
        }
        // Keep only the outer shell: blocks with an open side other than below.
        var shell = new HashSet<BlockPos>();
        for (var pos : solid) {
            for (var direction : Direction.values()) {
                // The bottom face is ignored, so the y 1 layer is not kept merely because nothing
                // lies below it.
                if (direction != Direction.DOWN && !solid.contains(pos.relative(direction))) {
                    shell.add(pos);
                    break;
                }
            }
        }
        return Set.copyOf(shell);
    }

    /**
     * Spreads mycelium evenly over the uncovered shell positions, in a fixed order, up to half the
     * size of the shell.
     */
    private static Set<BlockPos> createMyceliumOffsets() {
        // Candidates are shell offsets with no shell offset directly above. Sorting by y, x and z
        // gives a fixed order that does not depend on HashSet iteration.
        var candidates = OFFSETS.stream()
                .filter(offset -> !OFFSETS.contains(offset.above()))
                .sorted(Comparator.comparingInt(Vec3i::getY)
                        .thenComparingInt(Vec3i::getX)
                        .thenComparingInt(Vec3i::getZ))
                .toList();
        var target = Math.min(OFFSETS.size() / 2, candidates.size());
        var result = new HashSet<BlockPos>();
        // Index i is picked when (i+1)*target/n floors higher than i*target/n, which spreads
        // exactly target picks evenly. For example, with n=4 and target=2, indices 1 and 3 are
        // chosen.
        for (var index = 0; index < candidates.size(); index++) {
            var before = index * target / candidates.size();
            var after = (index + 1) * target / candidates.size();
            if (after > before) {
                result.add(candidates.get(index));
            }
        }
        return Set.copyOf(result);
    }
}
