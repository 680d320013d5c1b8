/*
 * Tracks, for one colony, which block positions in a sphere around the nest qualify for each
 * shared kind of block work, plus the brown and red mushrooms seen there, grouped by chunk.
 * updateArea sets or resets the area when the scan radius, nest or surface rules setting changes,
 * and blockChanged and chunkChanged queue positions for a recheck. advance runs at most once per
 * game tick and inspects up to SCAN_BUDGET positions taken from those queues and from a full
 * initial sweep. Readers get immutable snapshots from candidates, and version and addedAt show
 * when new candidates appeared.
 */
package com.pellezo.shroomhivemind.colony;

import com.pellezo.shroomhivemind.colony.task.BlockWork;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

final class ColonyWorkIndex {
	/**
	 * Upper bound on positions inspected per advance call; a quarter of it (REFRESH_SHARE, 64) is
	 * first reserved for the dirty queue and another quarter for chunk refreshes, so a long
	 * initial sweep cannot starve them.
	 */
	static final int SCAN_BUDGET = 256;
	private static final int REFRESH_SHARE = SCAN_BUDGET / 4;

	/**
	 * One entry per kind in BlockWork.SHARED_KINDS, filled by the constructor; lookups for any
	 * other kind yield an empty set or 0.
	 */
	private final Map<BlockWork.Kind, Candidates> kinds = new EnumMap<>(BlockWork.Kind.class);
	private final Mushrooms mushrooms = new Mushrooms();
	/**
	 * Insertion-ordered, so rechecks run first-in first-out and a position queued twice is
	 * inspected once.
	 */
	private final LinkedHashSet<BlockPos> dirty = new LinkedHashSet<>();
	/**
	 * Packed chunk coordinates waiting for a full refresh, also first-in first-out and
	 * deduplicated.
	 */
	private final LinkedHashSet<Long> dirtyChunks = new LinkedHashSet<>();
	private BlockPos center = BlockPos.ZERO;
	/**
	 * -1 means no area has been set yet; contains, advance, invalidate and chunkChanged all treat
	 * that as inactive.
	 */
	private int radius = -1;
	private int minY;
	private int maxY;
	/**
	 * Linear index into the sphere's bounding cube, consumed by nextInitial across ticks.
	 */
	private int initialCursor;
	private boolean initialComplete;
	@Nullable
	private ChunkRefresh chunkRefresh;
	/**
	 * Bumped once per position newly added to any kind and never lowered, so callers can compare
	 * it with a value they saved earlier.
	 */
	private long version;
	private long inspections;
	/**
	 * Starts at Long.MIN_VALUE so the first advance call always runs.
	 */
	private long lastTick = Long.MIN_VALUE;
	private boolean surfaceRules;
	/**
	 * Cached union of all kinds, reset to null whenever any kind's positions change.
	 */
	@Nullable
	private Set<BlockPos> allCandidates;

	ColonyWorkIndex() {
		BlockWork.SHARED_KINDS.forEach(kind -> kinds.put(kind, new Candidates()));
	}

	/**
	 * Returns false and changes nothing when the radius derived from experience, the nest and the
	 * surface rules flag all match. Otherwise Y is clamped to the level's build limits, candidates
	 * and mushrooms now outside the area are dropped, and the sweep restarts; entries still inside
	 * stay until the sweep rechecks them.
	 */
	boolean updateArea(ServerLevel level, ColonyData colony) {
		int nextRadius = ColonyProgression.scanRadius(colony.experience());
		if (radius == nextRadius && center.equals(colony.nestPos()) && surfaceRules == colony.surface().rulesEnabled()) {
			return false;
		}
		surfaceRules = colony.surface().rulesEnabled();
		center = colony.nestPos();
		radius = nextRadius;
		minY = Math.max(level.getMinBuildHeight(), center.getY() - radius);
		maxY = Math.min(level.getMaxBuildHeight() - 1, center.getY() + radius);
		for (Candidates candidates : kinds.values()) {
			// Caches are cleared only when something was actually removed.
			if (candidates.positions.removeIf(pos -> !contains(pos))) {
				candidates.snapshot = null;
				allCandidates = null;
			}
		}
		mushrooms.retain(this::contains);
		invalidate();
		return true;
	}

	/**
	 * Restarts the full sweep and discards pending block and chunk work, because the sweep
	 * revisits every position anyway; before the first updateArea it does nothing.
	 */
	void invalidate() {
		if (radius < 0) {
			return;
		}
		initialCursor = 0;
		initialComplete = false;
		dirty.clear();
		dirtyChunks.clear();
		chunkRefresh = null;
	}

	// Requeues the block, its neighbours above and below, and any known mushroom
	// whose surroundings include it.
	void blockChanged(BlockPos pos) {
		queue(pos);
		queue(pos.above());
		queue(pos.below());
		mushrooms.blockChanged(pos, dirty);
	}

	void chunkChanged(long chunk) {
		if (radius < 0) {
			return;
		}
		int x = ChunkPos.getX(chunk);
		int z = ChunkPos.getZ(chunk);
		// The chunk is refreshed only if its column reaches the area's horizontal circle, but
		// nearby mushrooms are requeued regardless.
		if (intersectsChunk(x, z, 0)) {
			dirtyChunks.add(chunk);
		}
		mushrooms.chunkChanged(x, z, dirty);
	}

	private void queue(BlockPos pos) {
		if (contains(pos)) {
			// Stored as an immutable copy so later changes to a mutable argument cannot alter the
			// queued key.
			dirty.add(pos.immutable());
		}
	}

	void advance(ServerLevel level, ColonyData colony) {
		if (radius < 0 || lastTick == level.getGameTime()) {
			return;
		}
		lastTick = level.getGameTime();
		// Batch order: up to 64 dirty positions, up to 64 chunk-refresh positions, then sweep
		// positions until 256 or the sweep ends, then any room left goes to dirty and chunks
		// again. Example: 10 dirty positions, no chunks and a finished sweep give a batch of 10.
		List<BlockPos> batch = new ArrayList<>(SCAN_BUDGET);
		takeDirty(batch, REFRESH_SHARE);
		takeChunks(batch, REFRESH_SHARE);
		// Terminates because nextInitial returns null only after setting initialComplete.
		while (batch.size() < SCAN_BUDGET && !initialComplete) {
			BlockPos pos = nextInitial();
			if (pos != null) {
				batch.add(pos);
			}
		}
		takeDirty(batch, SCAN_BUDGET - batch.size());
		takeChunks(batch, SCAN_BUDGET - batch.size());
		for (BlockPos pos : batch) {
			inspections++;
			// getChunkNow does not load chunks; a position in an unloaded chunk is treated as
			// holding no mushroom and no work.
			LevelChunk chunk = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
			int mask = 0;
			if (chunk != null) {
				BlockState state = chunk.getBlockState(pos);
				if (state.is(Blocks.BROWN_MUSHROOM) || state.is(Blocks.RED_MUSHROOM)) {
					mushrooms.add(pos);
				} else {
					mushrooms.remove(pos);
				}
				// Bit n set means the kind with ordinal n qualifies at this position.
				mask = BlockWork.sharedCandidateKinds(level, colony, pos, state);
			} else {
				mushrooms.remove(pos);
			}
			for (Map.Entry<BlockWork.Kind, Candidates> entry : kinds.entrySet()) {
				Candidates candidates = entry.getValue();
				if ((mask & (1 << entry.getKey().ordinal())) != 0) {
					// An addition bumps version and stamps the kind's addedAt; removals only clear
					// caches, so version counts additions alone.
					if (candidates.positions.add(pos)) {
						candidates.addedAt = ++version;
						candidates.snapshot = null;
						allCandidates = null;
					}
				} else if (candidates.positions.remove(pos)) {
					candidates.snapshot = null;
					allCandidates = null;
				}
			}
		}
	}

	private void takeDirty(List<BlockPos> batch, int budget) {
		for (int count = 0; count < budget && !dirty.isEmpty(); count++) {
			batch.add(dirty.removeFirst());
		}
	}

	private void takeChunks(List<BlockPos> batch, int budget) {
		// A ChunkRefresh carries over between calls until it runs dry, then the next queued chunk
		// starts; count only counts produced positions, so a chunk with nothing inside the area
		// costs no budget.
		for (int count = 0; count < budget;) {
			if (chunkRefresh == null) {
				if (dirtyChunks.isEmpty()) {
					return;
				}
				chunkRefresh = new ChunkRefresh(dirtyChunks.removeFirst());
			}
			BlockPos pos = chunkRefresh.next();
			if (pos == null) {
				chunkRefresh = null;
				continue;
			}
			batch.add(pos);
			count++;
		}
	}

	@Nullable
	private BlockPos nextInitial() {
		// The offset walks x fastest, then z, then y upward. Example: radius 2 gives side 5, and
		// offset 27 maps to x = cx, z = cz - 2, y = minY + 1; positions outside the sphere are
		// skipped without taking a batch slot.
		int side = 2 * radius + 1;
		int total = side * side * Math.max(0, maxY - minY + 1);
		for (; initialCursor < total; ) {
			int offset = initialCursor++;
			BlockPos pos = new BlockPos(center.getX() - radius + offset % side,
					minY + offset / (side * side), center.getZ() - radius + offset / side % side);
			if (contains(pos)) {
				return pos;
			}
		}
		initialComplete = true;
		return null;
	}

	boolean ready() {
		// True only once the sweep has finished and no block, chunk or partial chunk refresh is
		// pending.
		return initialComplete && dirty.isEmpty() && dirtyChunks.isEmpty() && chunkRefresh == null;
	}

	long version() {
		return version;
	}

	long addedAt(BlockWork.Kind kind) {
		// Version at the kind's latest addition, or 0 if none happened or the kind is not tracked.
		return kinds.containsKey(kind) ? kinds.get(kind).addedAt : 0;
	}

	long inspections() {
		return inspections;
	}

	Set<BlockPos> candidates(BlockWork.Kind kind) {
		Candidates candidates = kinds.get(kind);
		if (candidates == null) {
			return Set.of();
		}
		// Built lazily and reused until the kind changes; Set.copyOf keeps callers from modifying
		// the index through it.
		if (candidates.snapshot == null) {
			candidates.snapshot = Set.copyOf(candidates.positions);
		}
		return candidates.snapshot;
	}

	Set<BlockPos> candidates() {
		if (allCandidates == null) {
			Set<BlockPos> combined = new HashSet<>();
			kinds.values().forEach(candidates -> combined.addAll(candidates.positions));
			allCandidates = Set.copyOf(combined);
		}
		return allCandidates;
	}

	Set<Long> observedChunks() {
		Set<Long> result = new HashSet<>();
		// Covers chunks within 3 blocks horizontally of the circle, the same reach
		// Mushrooms.blockChanged checks around each mushroom.
		for (int x = (center.getX() - radius - 3) >> 4; x <= (center.getX() + radius + 3) >> 4; x++) {
			for (int z = (center.getZ() - radius - 3) >> 4; z <= (center.getZ() + radius + 3) >> 4; z++) {
				if (intersectsChunk(x, z, 3)) {
					result.add(ChunkPos.asLong(x, z));
				}
			}
		}
		return result;
	}

	private boolean intersectsChunk(int x, int z, int extra) {
		// dx and dz are the gaps from the center to the chunk's nearest column on each axis (0
		// when the center lies within that range); extra shrinks each gap before comparing with
		// radius squared, in long arithmetic. Example: center x 0, chunk x 2 (32..47), radius 30,
		// extra 3: 29 squared is 841, at most 900.
		int dx = Math.max(0, Math.max(x * 16 - center.getX(), center.getX() - (x * 16 + 15)));
		int dz = Math.max(0, Math.max(z * 16 - center.getZ(), center.getZ() - (z * 16 + 15)));
		return (long) Math.max(0, dx - extra) * Math.max(0, dx - extra)
				+ (long) Math.max(0, dz - extra) * Math.max(0, dz - extra) <= (long) radius * radius;
	}

	private boolean contains(BlockPos pos) {
		// False while radius is -1; otherwise a Y band check followed by the squared 3D distance
		// from the center.
		return radius >= 0 && pos.getY() >= minY && pos.getY() <= maxY
				&& center.distSqr(pos) <= (double) radius * radius;
	}

	/**
	 * Clips one chunk to the area's square bounding box; with no overlap, width or depth is 0, so
	 * next returns null at once. It reads center, radius and the Y band live, which is why
	 * invalidate discards it.
	 */
	private final class ChunkRefresh {
		private final int minX;
		private final int minZ;
		private final int width;
		private final int depth;
		private int cursor;

		private ChunkRefresh(long chunk) {
			minX = Math.max(center.getX() - radius, ChunkPos.getX(chunk) * 16);
			minZ = Math.max(center.getZ() - radius, ChunkPos.getZ(chunk) * 16);
			width = Math.max(0, Math.min(center.getX() + radius, ChunkPos.getX(chunk) * 16 + 15) - minX + 1);
			depth = Math.max(0, Math.min(center.getZ() + radius, ChunkPos.getZ(chunk) * 16 + 15) - minZ + 1);
		}

		@Nullable
		private BlockPos next() {
			int total = width * depth * Math.max(0, maxY - minY + 1);
			for (; cursor < total; ) {
				int offset = cursor++;
				BlockPos pos = new BlockPos(minX + offset % width, minY + offset / (width * depth),
						minZ + offset / width % depth);
				if (contains(pos)) {
					return pos;
				}
			}
			return null;
		}
	}

	/**
	 * Mushroom positions grouped by packed chunk; empty sets are removed, so every entry holds at
	 * least one position.
	 */
	static final class Mushrooms {
		private final Map<Long, Set<BlockPos>> chunks = new HashMap<>();

		void add(BlockPos pos) {
			chunks.computeIfAbsent(ChunkPos.asLong(pos), ignored -> new HashSet<>()).add(pos.immutable());
		}

		void remove(BlockPos pos) {
			long chunk = ChunkPos.asLong(pos);
			Set<BlockPos> positions = chunks.get(chunk);
			if (positions != null && positions.remove(pos) && positions.isEmpty()) {
				chunks.remove(chunk);
			}
		}

		void retain(Predicate<BlockPos> contains) {
			chunks.values().removeIf(positions -> {
				positions.removeIf(pos -> !contains.test(pos));
				return positions.isEmpty();
			});
		}

		void blockChanged(BlockPos pos, Set<BlockPos> dirty) {
			int x = pos.getX();
			int y = pos.getY();
			int z = pos.getZ();
			// Requeues mushrooms with pos within 3 blocks in x and z and from one below to twelve
			// above; only chunks overlapping x ± 3 are searched, e.g. x = 17 covers chunks 0 and
			// 1.
			for (int chunkX = (x - 3) >> 4; chunkX <= (x + 3) >> 4; chunkX++) {
				for (int chunkZ = (z - 3) >> 4; chunkZ <= (z + 3) >> 4; chunkZ++) {
					Set<BlockPos> positions = chunks.get(ChunkPos.asLong(chunkX, chunkZ));
					if (positions == null) {
						continue;
					}
					for (BlockPos mushroom : positions) {
						if (Math.abs(x - mushroom.getX()) <= 3
								&& Math.abs(z - mushroom.getZ()) <= 3
								&& y >= mushroom.getY() - 1
								&& y <= mushroom.getY() + 12) {
							dirty.add(mushroom);
						}
					}
				}
			}
		}

		void chunkChanged(int x, int z, Set<BlockPos> dirty) {
			for (int chunkX = x - 1; chunkX <= x + 1; chunkX++) {
				for (int chunkZ = z - 1; chunkZ <= z + 1; chunkZ++) {
					Set<BlockPos> positions = chunks.get(ChunkPos.asLong(chunkX, chunkZ));
					if (positions == null) {
						continue;
					}
					for (BlockPos mushroom : positions) {
						// A mushroom at x = 2 spans chunks (2-3)>>4 = -1 to 5>>4 = 0, so a change
						// in either chunk requeues it.
						if ((mushroom.getX() - 3) >> 4 <= x
								&& x <= (mushroom.getX() + 3) >> 4
								&& (mushroom.getZ() - 3) >> 4 <= z
								&& z <= (mushroom.getZ() + 3) >> 4) {
							dirty.add(mushroom);
						}
					}
				}
			}
		}
	}

	/**
	 * snapshot is the cached immutable copy of positions, null when stale; addedAt holds the
	 * version at the latest addition.
	 */
	private static final class Candidates {
		private final Set<BlockPos> positions = new HashSet<>();
		@Nullable
		private Set<BlockPos> snapshot;
		private long addedAt;
	}
}
