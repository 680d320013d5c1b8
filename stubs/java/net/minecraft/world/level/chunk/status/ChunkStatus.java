// Stand-in for the host class net.minecraft.world.level.chunk.status.ChunkStatus (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.chunk.status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

public class ChunkStatus {
    /**
     * Statuses sit in this private list, not in the game's chunk status registry, so these twelve
     * are the only ones.
     */
    private static final List<ChunkStatus> STATUSES = new ArrayList<>();

    public static final ChunkStatus EMPTY = register("empty", null);
    public static final ChunkStatus STRUCTURE_STARTS = register("structure_starts", EMPTY);
    public static final ChunkStatus STRUCTURE_REFERENCES = register("structure_references", STRUCTURE_STARTS);
    public static final ChunkStatus BIOMES = register("biomes", STRUCTURE_REFERENCES);
    public static final ChunkStatus NOISE = register("noise", BIOMES);
    public static final ChunkStatus SURFACE = register("surface", NOISE);
    public static final ChunkStatus CARVERS = register("carvers", SURFACE);
    public static final ChunkStatus FEATURES = register("features", CARVERS);
    public static final ChunkStatus INITIALIZE_LIGHT = register("initialize_light", FEATURES);
    public static final ChunkStatus LIGHT = register("light", INITIALIZE_LIGHT);
    public static final ChunkStatus SPAWN = register("spawn", LIGHT);
    public static final ChunkStatus FULL = register("full", SPAWN);

    private final String name;
    private final int index;
    private final ChunkStatus parent;

    private ChunkStatus(String name, @Nullable ChunkStatus parent, int index) {
        this.name = name;
        this.index = index;
        this.parent = parent == null ? this : parent;
    }

    private static ChunkStatus register(String name, @Nullable ChunkStatus parent) {
        ChunkStatus status = new ChunkStatus(name, parent, STATUSES.size());
        STATUSES.add(status);
        return status;
    }

    public static List<ChunkStatus> getStatusList() {
        return Collections.unmodifiableList(STATUSES);
    }

    /**
     * Only an exact bare name matches; the game parses a resource location, so "minecraft:full"
     * finds FULL there but gives EMPTY here.
     */
    public static ChunkStatus byName(String name) {
        for (ChunkStatus status : STATUSES) {
            if (status.name.equals(name)) {
                return status;
            }
        }
        return EMPTY;
    }

    public static ChunkStatus max(ChunkStatus a, ChunkStatus b) {
        return a.index >= b.index ? a : b;
    }

    public int getIndex() {
        return index;
    }

    public ChunkStatus getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public boolean isOrAfter(ChunkStatus other) {
        return index >= other.index;
    }

    public boolean isAfter(ChunkStatus other) {
        return index > other.index;
    }

    public boolean isOrBefore(ChunkStatus other) {
        return index <= other.index;
    }

    public boolean isBefore(ChunkStatus other) {
        return index < other.index;
    }

    @Override
    public String toString() {
        return name;
    }
}
