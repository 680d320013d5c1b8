/*
 * Tracks one colony's migration progress: how many moves have succeeded, which sites were used,
 * the state of a site search in progress, and a one-time decision about a final structure. Callers
 * check due() against colony experience, run a search with beginSearch and advanceSearch, then end
 * it with foundSite or searchFailed, and record a move with succeeded. After a failed search,
 * cooldownTick counts down the retry delay. experienceChanged settles the final decision once
 * experience crosses 75,000, and consumeFinalStructure hands it out once. save and load round-trip
 * the state through NBT, and load clamps every value it reads.
 */
package com.pellezo.shroomhivemind.colony;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public final class NomadData {
    /**
     * Wait after a failed search before a retry is allowed; searchFailed sets it and cooldownTick
     * counts it down.
     */
    public static final int SEARCH_RETRY_TICKS = 24_000;
    /**
     * Bounds used by withinAllSites: a horizontal ring of 24 to 30 blocks from each site, with at
     * most 36 blocks in three dimensions.
     */
    public static final int MIN_HORIZONTAL_DISTANCE = 24;
    public static final int MAX_HORIZONTAL_DISTANCE = 30;
    public static final int MAX_SPATIAL_DISTANCE = 36;

    private static final int SEARCH_LAYOUT_VERSION = 1;

    private final List<BlockPos> history = new ArrayList<>();
    private int successes;
    private int searchFailures;
    private int retryTicks;
    private boolean forbidden;
    private boolean searching;
    private int searchCursor;
    private int searchOffset;

    // 0 undecided, 1 structure pending, 2 suppressed, 3 structure completed.
    private int finalDecision;

    /**
     * Returns an unmodifiable copy, so sites can be added only through addSite or succeeded.
     */
    public List<BlockPos> history() { return List.copyOf(this.history); }
    public int successes() { return this.successes; }
    public int searchFailures() { return this.searchFailures; }
    public int retryTicks() { return this.retryTicks; }
    public boolean forbidden() { return this.forbidden; }
    public boolean searching() { return this.searching; }
    public int searchCursor() { return this.searchCursor; }
    public int searchOffset() { return this.searchOffset; }
    public boolean finalStructureReady() { return this.finalDecision == 1; }
    public boolean finalStructureSuppressed() { return this.finalDecision == 2; }

    /**
     * The first move needs 30,000 experience and the second needs 60,000. Once two moves have
     * succeeded, or the colony is forbidden, it is never due again. Example: one success and
     * 45,000 experience gives false.
     */
    public boolean due(long colonyExperience) {
        return !this.forbidden
            && this.successes < 2
            && colonyExperience >= (this.successes == 0 ? 30_000L : 60_000L);
    }

    public boolean addSite(BlockPos site) {
        // Duplicates are rejected by position equality; the immutable copy keeps a mutable
        // position passed by the caller from changing the stored site later.
        if (this.history.contains(site)) return false;
        this.history.add(site.immutable());
        return true;
    }

    public void succeeded(BlockPos destination) {
        // The count is capped at 2, which keeps due() false afterwards. A destination already in
        // the history still counts as a success.
        this.successes = Math.min(2, this.successes + 1);
        this.addSite(destination);
        this.searchFailures = 0;
        this.retryTicks = 0;
        this.searching = false;
        this.searchCursor = 0;
    }

    /**
     * Returns true and uses up one tick while a cooldown is running, and returns false once it has
     * reached zero, which means a retry is allowed.
     */
    public boolean cooldownTick() {
        if (this.retryTicks == 0) return false;
        --this.retryTicks;
        return true;
    }

    public void beginSearch(int offset) {
        this.searching = true;
        this.searchCursor = 0;
        this.searchOffset = offset;
    }

    public void advanceSearch() { ++this.searchCursor; }

    public void foundSite() {
        this.searching = false;
        this.searchCursor = 0;
    }

    public void searchFailed(int landscapeFailureCutoff) {
        this.searching = false;
        this.searchCursor = 0;
        ++this.searchFailures;
        // Example with a cutoff of 3: the third failure sets forbidden and leaves retryTicks at 0,
        // because no retry will follow.
        this.forbidden = this.searchFailures >= landscapeFailureCutoff;
        this.retryTicks = this.forbidden ? 0 : SEARCH_RETRY_TICKS;
    }

    public void experienceChanged(long before, long after) {
        // Only a rise from below 75,000 to 75,000 or more decides. The result is 1 (ready) only
        // when both moves succeeded and 2 (suppressed) otherwise. A decision that is already made
        // is never changed here.
        if (this.finalDecision == 0
            && before < 75_000L
            && after >= 75_000L)
            this.finalDecision = this.successes == 2 ? 1 : 2;
    }

    public boolean consumeFinalStructure() {
        // Moves state 1 to 3, so it returns true at most once.
        if (!this.finalStructureReady()) return false;
        this.finalDecision = 3;
        return true;
    }

    /**
     * A candidate qualifies only if it meets the distance bounds against every site, and an empty
     * list never qualifies. Example: dx 25, dz 0, dy 30 gives a horizontal distance of 625, inside
     * 576 to 900, but a 3D distance of 1,525, which exceeds 1,296, so it fails. Squared values
     * avoid square roots, and doubles avoid int overflow.
     */
    public static boolean withinAllSites(BlockPos candidate, List<BlockPos> sites) {
        if (sites.isEmpty()) return false;
        for (var site : sites) {
            double dx = (double) candidate.getX() - site.getX(), dz = (double) candidate.getZ() - site.getZ();
            double horizontal = dx * dx + dz * dz;
            if (horizontal < MIN_HORIZONTAL_DISTANCE * MIN_HORIZONTAL_DISTANCE
                || horizontal > MAX_HORIZONTAL_DISTANCE * MAX_HORIZONTAL_DISTANCE
                || candidate.distSqr(site) > MAX_SPATIAL_DISTANCE * MAX_SPATIAL_DISTANCE)
                return false;
        }
        return true;
    }

    public CompoundTag save() {
        var tag = new CompoundTag();
        tag.putLongArray("History", this.history.stream().mapToLong(BlockPos::asLong).toArray());
        tag.putInt("Successes", this.successes);
        tag.putInt("SearchFailures", this.searchFailures);
        tag.putInt("RetryTicks", this.retryTicks);
        tag.putBoolean("Forbidden", this.forbidden);
        tag.putInt("FinalDecision", this.finalDecision);
        // Search fields are written only while searching; otherwise they are absent and load
        // leaves the cursor and offset at 0.
        if (this.searching) {
            tag.putInt("SearchLayoutVersion", SEARCH_LAYOUT_VERSION);
            tag.putBoolean("Searching", true);
            tag.putInt("SearchCursor", this.searchCursor);
            tag.putInt("SearchOffset", this.searchOffset);
        }
        return tag;
    }

    public static NomadData load(CompoundTag tag, long colonyExperience) {
        var data = new NomadData();
        // Passing through addSite drops duplicate packed entries.
        for (long packed : tag.getLongArray("History")) data.addSite(BlockPos.of(packed));
        data.successes = Math.clamp(tag.getInt("Successes"), 0, 2);
        data.searchFailures = Math.max(0, tag.getInt("SearchFailures"));
        data.retryTicks = Math.clamp(tag.getInt("RetryTicks"), 0, SEARCH_RETRY_TICKS);
        data.forbidden = tag.getBoolean("Forbidden");
        data.finalDecision = Math.clamp(tag.getInt("FinalDecision"), 0, 3);
        // A colony loaded when it is already past 75,000 with no decision cannot observe the
        // crossing any more, so it is suppressed.
        if (data.finalDecision == 0 && colonyExperience >= 75_000L)
            data.finalDecision = 2;
        // A forbidden colony never resumes searching after a load.
        data.searching = tag.getBoolean("Searching") && !data.forbidden;
        // A missing or different version reads as a mismatch, so searching may be restored with
        // the cursor and offset left at 0.
        if (tag.getInt("SearchLayoutVersion") == SEARCH_LAYOUT_VERSION) {
            data.searchCursor = Math.max(0, tag.getInt("SearchCursor"));
            data.searchOffset = Math.max(0, tag.getInt("SearchOffset"));
        }
        return data;
    }
}
