/*
 * Iterates the chunk positions where a natural nest could generate, roughly nearest first. All
 * concentric-ring positions are gathered up front, sorted by distance and returned first. Each
 * random-spread placement then gets its own NestSearchCursor. These cursors are interleaved by
 * radius, so every placement's ring r comes before any ring r+1. regions gives one long per
 * placement: the origin's spacing-grid cell for random spread, or the origin's packed block
 * position otherwise.
 */
package com.pellezo.shroomhivemind.item;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

final class NestSearchCandidates implements Iterator<ChunkPos> {
    private final Iterator<ChunkPos> concentric;
    private final List<NestSearchCursor> random = new ArrayList<>();
    /**
     * The radius currently being drained and the index of the cursor being polled. hasNext
     * advances both, and next depends on them.
     */
    private int radius;
    private int placement;

    NestSearchCandidates(BlockPos origin, List<StructurePlacement> placements, long seed,
            Function<ConcentricRingsStructurePlacement, List<ChunkPos>> ringPositions) {
        ChunkPos center = new ChunkPos(origin);
        List<ChunkPos> rings = new ArrayList<>();
        for (StructurePlacement placement : placements) {
            if (placement instanceof ConcentricRingsStructurePlacement ring) {
                List<ChunkPos> ringChunks = ringPositions.apply(ring);
                // A placement that yields no ring list is skipped.
                if (ringChunks != null) rings.addAll(ringChunks);
            } else if (placement instanceof RandomSpreadStructurePlacement spread) {
                random.add(new NestSearchCursor(center, spread, seed));
            }
        }
        // Distance is measured to block (8, 32, 8) inside each chunk.
        rings.sort(Comparator.comparingDouble(chunk -> origin.distSqr(chunk.getBlockAt(8, 32, 8))));
        concentric = rings.iterator();
    }

    @Override
    public boolean hasNext() {
        if (concentric.hasNext()) return true;
        if (random.isEmpty()) return false;
        // Skips any cursor that is exhausted or already past the current radius, and moves the
        // radius up after the last cursor. For example, with cursors A and B at radius 0, A yields
        // its single cell and moves to radius 1. B is then polled at 0, and only after that does
        // the radius become 1. hasNext changes state, so next must call it before reading
        // random.get(placement).
        while (radius <= NestSearchCursor.MAX_RADIUS) {
            if (placement == random.size()) {
                placement = 0;
                radius++;
                continue;
            }
            NestSearchCursor cursor = random.get(placement);
            if (cursor.hasNext() && cursor.radius() == radius) return true;
            placement++;
        }
        return false;
    }

    @Override
    public ChunkPos next() {
        if (!hasNext()) throw new NoSuchElementException("Natural nest search exhausted");
        // Concentric candidates are used up before any random-spread candidate.
        return concentric.hasNext() ? concentric.next() : random.get(placement).next();
    }

    static List<Long> regions(BlockPos origin, List<StructurePlacement> placements) {
        ChunkPos center = new ChunkPos(origin);
        return placements.stream().map(placement -> {
            if (placement instanceof RandomSpreadStructurePlacement spread)
                return ChunkPos.asLong(Math.floorDiv(center.x, spread.spacing()),
                        Math.floorDiv(center.z, spread.spacing()));
            return origin.asLong();
        }).toList();
    }
}
