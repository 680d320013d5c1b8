// Stand-in for the host class net.minecraft.world.level.chunk.status.ChunkDependencies (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.chunk.status;

import com.google.common.collect.ImmutableList;

// The status needed at each chunk distance (index 0 = the chunk itself).
public final class ChunkDependencies {
    private final ImmutableList<ChunkStatus> dependencyByRadius;

    public ChunkDependencies(ImmutableList<ChunkStatus> dependencyByRadius) {
        this.dependencyByRadius = dependencyByRadius;
    }

    public int size() {
        return dependencyByRadius.size();
    }

    public int getRadius() {
        return dependencyByRadius.size() - 1;
    }

    public ChunkStatus get(int distance) {
        return dependencyByRadius.get(distance);
    }

    // Largest distance whose required status is at or after the given one, or -1.
    public int getRadiusOf(ChunkStatus status) {
        for (int distance = dependencyByRadius.size() - 1; distance >= 0; distance--) {
            if (dependencyByRadius.get(distance).isOrAfter(status)) {
                return distance;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        return dependencyByRadius.toString();
    }
}
