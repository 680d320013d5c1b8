/*
 * Walks spacing-grid cells in growing square rings around the origin's cell. For each cell it asks
 * the random-spread placement for the chunk where a structure could generate. Ring 0 is the single
 * origin cell and ring r has 8r cells. The cursor stops after the ring equal to the radius it was
 * built with.
 */
package com.pellezo.shroomhivemind.item;

import java.util.NoSuchElementException;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

final class NestSearchCursor {
    /**
     * Upper limit on the ring radius, also used as the default.
     */
    static final int MAX_RADIUS = 100;

    private final RandomSpreadStructurePlacement placement;
    private final long seed;
    private final int originX;
    private final int originZ;
    private final int radius;
    private int x;
    private int z;
    private int currentRadius;

    NestSearchCursor(ChunkPos origin, RandomSpreadStructurePlacement placement, long seed) {
        this(origin, placement, seed, MAX_RADIUS);
    }

    NestSearchCursor(ChunkPos origin, RandomSpreadStructurePlacement placement, long seed, int radius) {
        // Radius must be between 0 and MAX_RADIUS inclusive.
        if (radius < 0 || radius > MAX_RADIUS) throw new IllegalArgumentException("Invalid search radius");
        this.placement = placement;
        this.seed = seed;
        this.radius = radius;
        // floorDiv keeps negative chunks in the correct cell: chunk -1 with spacing 32 maps to
        // cell -1, not 0.
        originX = Math.floorDiv(origin.x, placement.spacing());
        originZ = Math.floorDiv(origin.z, placement.spacing());
    }

    boolean hasNext() {
        return currentRadius <= radius;
    }

    int radius() {
        return currentRadius;
    }

    ChunkPos next() {
        if (!hasNext()) throw new NoSuchElementException("Natural nest search exhausted");
        ChunkPos result = placement.getPotentialStructureChunk(seed,
                (originX + x) * placement.spacing(), (originZ + z) * placement.spacing());
        // Walk the square ring: edge columns step through every z, inner columns only visit both ends.
        if (x != -currentRadius && x != currentRadius || z >= currentRadius) {
            if (z == -currentRadius && z < currentRadius) {
                z = currentRadius;
            } else {
                x++;
                z = -currentRadius;
                if (x > currentRadius) {
                    currentRadius++;
                    x = -currentRadius;
                    z = -currentRadius;
                }
            }
        } else {
            z++;
        }
        return result;
    }
}
