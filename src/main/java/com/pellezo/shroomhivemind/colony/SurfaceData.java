package com.pellezo.shroomhivemind.colony;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** One-time exposed-sky classification plus persistent surface-dome contribution. */
public final class SurfaceData {
    /**
     * Classification happens once. After that only enableRules can change rulesEnabled.
     */
    private boolean initialized;
    private boolean rulesEnabled;
    private SurfaceDome dome = new SurfaceDome();
    private final Set<BlockPos> migrationClearance = new HashSet<>();
    /**
     * Read-only live view: callers see later changes but cannot modify the set.
     */
    private final Set<BlockPos> clearanceView = Collections.unmodifiableSet(migrationClearance);

    public boolean initialized() {
        return initialized;
    }

    /** Whether surface rules apply to this colony. */
    public boolean rulesEnabled() {
        return rulesEnabled;
    }

    public SurfaceDome dome() {
        return dome;
    }

    /** Positions above the nest's horizontal web supports that still have to be cleared. */
    public Set<BlockPos> migrationClearance() {
        return clearanceView;
    }

    /** Resets the dome and any pending clearance after the nest has moved. */
    public void relocated() {
        // Classification and rulesEnabled survive a move; only per-nest state is reset.
        dome = new SurfaceDome();
        migrationClearance.clear();
    }

    /** @return true only on the first classification */
    public boolean classify(boolean openSky) {
        if (initialized) {
            return false;
        }
        initialized = true;
        rulesEnabled = openSky;
        return true;
    }

    /** Enables surface rules; returns whether anything changed. */
    public boolean enableRules() {
        // A change is reported when the colony was unclassified or classified as closed.
        var changed = !initialized || !rulesEnabled;
        initialized = true;
        rulesEnabled = true;
        return changed;
    }

    /**
     * Records every loaded position above a web support beside the nest that is neither air nor
     * web.
     *
     * @return whether the clearance set changed
     */
    public boolean captureMigrationClearance(ServerLevel level, BlockPos nest) {
        var next = new HashSet<BlockPos>();
        for (var direction : Direction.Plane.HORIZONTAL) {
            var support = nest.relative(direction);
            var clearance = support.above();
            // Unloaded positions and sides without a web support are left out of the new set, so
            // they drop from tracking.
            if (!level.isLoaded(clearance) || !level.getBlockState(support).is(Blocks.COBWEB)) {
                continue;
            }
            if (!clearanceVacant(level, clearance)) {
                next.add(clearance);
            }
        }
        // The set is replaced only when it differs, so the return value means a real change.
        if (migrationClearance.equals(next)) {
            return false;
        }
        migrationClearance.clear();
        migrationClearance.addAll(next);
        return true;
    }

    /** Drops loaded clearance positions that have since become air or web. */
    public boolean refreshMigrationClearance(ServerLevel level) {
        if (migrationClearance.isEmpty()) {
            return false;
        }
        var completed = new HashSet<BlockPos>();
        for (var pos : Set.copyOf(migrationClearance)) {
            // Unloaded positions stay pending until they can be checked.
            if (level.isLoaded(pos) && clearanceVacant(level, pos)) {
                completed.add(pos);
            }
        }
        return migrationClearance.removeAll(completed);
    }

    /** Marks one clearance position as done. */
    public boolean completeMigrationClearance(BlockPos target) {
        return migrationClearance.remove(target);
    }

    private static boolean clearanceVacant(ServerLevel level, BlockPos pos) {
        var state = level.getBlockState(pos);
        return state.isAir() || state.is(Blocks.COBWEB);
    }

    public CompoundTag save() {
        var tag = new CompoundTag();
        tag.putBoolean("Initialized", initialized);
        tag.putBoolean("RulesEnabled", rulesEnabled);
        tag.put("Dome", dome.save());
        // The key is omitted when empty; load reads a missing array as empty.
        if (!migrationClearance.isEmpty()) {
            tag.putLongArray("MigrationClearance", migrationClearance.stream()
                    .mapToLong(BlockPos::asLong).toArray());
        }
        return tag;
    }

    public static SurfaceData load(CompoundTag tag) {
        var data = new SurfaceData();
        data.initialized = tag.getBoolean("Initialized");
        data.rulesEnabled = tag.getBoolean("RulesEnabled");
        data.dome = SurfaceDome.load(tag.getCompound("Dome"));
        for (var packed : tag.getLongArray(
                "MigrationClearance")) {
            // At most four entries are loaded, one per horizontal side, and any extra ones are
            // ignored.
            if (data.migrationClearance.size() == 4) {
                break;
            }
            data.migrationClearance.add(BlockPos.of(packed));
        }
        return data;
    }
}
