/*
 * Tracks one colony's migration attempt as a stage machine, together with its member lists, timers
 * and NBT form. An attempt starts in BUILDING through start, or through startNomadic, which sets a
 * destination and goes straight to GATHERING; beginTransfer then moves it to TRANSFER. cancel,
 * cancelForTimeout, peaceful, finish and stop end it, each wiping per-attempt state through
 * clearAttempt. MigrationPath writes pathY and topY directly, and updateParticipants keeps the
 * sets and maps keyed by participant in step with the list. load repairs what it can and turns the
 * rest into PEACEFUL with INVALID_SAVE.
 */
package com.pellezo.shroomhivemind.colony.migration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.util.RandomSource;

public final class MigrationData {
    /**
     * At 20 game ticks per second this is 45 minutes (54,000 ticks); the gather limit below is 10
     * minutes and the retry cooldown 12 minutes.
     */
    public static final int BUILD_PHASE_LIMIT = 20 * 60 * 45;
    public static final int GATHER_PHASE_LIMIT = 20 * 60 * 10;
    public static final int RETRY_COOLDOWN_TICKS = 20 * 60 * 12;
    /**
     * Once this many timeouts are reached, cancelForTimeout ends in PERMANENT, start throws, and
     * load forces PERMANENT unless the stage is COMPLETE.
     */
    public static final int TIMEOUT_FAILURE_LIMIT = 3;
    public static final int SIDE_MINIMUM = 2;
    public static final int MIN_PARTICIPANTS = 8;
    public static final int MIN_START_MEMBERS = 13;
    public static final int TRANSFER_MIN_TICKS = 25 * 20;
    public static final int TRANSFER_MAX_TICKS = 45 * 20;

    public enum Stage {
        READY, BUILDING, GATHERING, TRANSFER, COOLDOWN, PEACEFUL, PERMANENT, COMPLETE;

        /**
         * Only these three stages hold a live attempt; per-attempt fields are timed and saved only
         * while one of them is set.
         */
        public boolean active() {
            return this == BUILDING || this == GATHERING || this == TRANSFER;
        }
    }

    public enum Reason {
        NONE, OPEN_SKY, TOOL, FLUID, ORE, GRIEFING, PLATFORM, BUILDERS_DEAD,
        BUILD_TIMEOUT, GATHER_TIMEOUT, ASCENT_TIMEOUT, INITIAL_LOSS, TOO_FEW, PLATFORM_LOSS, PATH_CHANGED, PEACEFUL,
        INVALID_SAVE
    }

    Stage stage = Stage.READY;
    Reason reason = Reason.NONE;
    /**
     * Builders matter in BUILDING, participants in GATHERING and TRANSFER; updateBuilders and
     * updateParticipants add new members in sorted order.
     */
    final List<UUID> builders = new ArrayList<>();
    final List<UUID> participants = new ArrayList<>();
    final Set<UUID> enteredPath = new HashSet<>();
    final Set<UUID> reachedTop = new HashSet<>();
    final Map<UUID, Integer> sideAssignments = new HashMap<>();
    final Map<UUID, MigrationArrivalDeadline> arrivalDeadlines = new HashMap<>();
    /**
     * ticks is a countdown used by TRANSFER and COOLDOWN; phaseTicks counts up to phaseLimit and
     * is shared by GATHERING and TRANSFER.
     */
    int pathY, topY, ticks, phaseTicks;
    /**
     * Survives clearAttempt, so failures add up across attempts; it is reset only when a nomadic
     * attempt starts after a non-nomadic one.
     */
    private int timeoutFailures;
    private long attemptNumber;
    private boolean nomadic;
    private BlockPos destination;

    public Stage stage() { return stage; }
    public Reason reason() { return reason; }
    public boolean active() { return stage.active(); }
    public int ticks() { return ticks; }
    public int phaseTicks() { return phaseTicks; }
    public int phaseLimit() { return stage == Stage.BUILDING ? BUILD_PHASE_LIMIT : active() ? GATHER_PHASE_LIMIT : 0; }
    public int timeoutFailures() { return timeoutFailures; }
    public long attemptNumber() { return attemptNumber; }
    public boolean nomadic() { return nomadic; }
    public BlockPos destination() { return destination; }
    public int pathY() { return pathY; }
    public int topY() { return topY; }
    public List<UUID> builders() { return List.copyOf(builders); }
    public List<UUID> participants() { return List.copyOf(participants); }
    public boolean enteredPath(UUID spider) { return enteredPath.contains(spider); }
    public boolean reachedTop(UUID spider) { return reachedTop.contains(spider); }
    /**
     * Although it is a query, it first adds a fresh deadline for a participant that lacks one, and
     * only then asks whether pursuit has started.
     */
    public boolean pursuitStarted(UUID spider) {
        return (stage == Stage.GATHERING || stage == Stage.TRANSFER)
                && participants.contains(spider)
                && arrivalDeadlines.computeIfAbsent(spider, ignored -> new MigrationArrivalDeadline()).pursuitStarted();
    }

    /**
     * Because && binds tighter than ||, builders count only during BUILDING, while participants
     * count in any active stage.
     */
    public boolean exemptsReturn(UUID spider) {
        return active() && (stage == Stage.BUILDING && builders.contains(spider)
                || participants.contains(spider));
    }

    /**
     * Throws before changing anything when migration is permanently disabled, or when the
     * selection is empty or holds a duplicate.
     */
    void start(List<UUID> selected, int firstY) {
        if (timeoutFailures >= TIMEOUT_FAILURE_LIMIT) {
            throw new IllegalStateException("Three timed-out attempts permanently disable migration");
        }
        if (selected.isEmpty() || Set.copyOf(selected).size() != selected.size()) {
            throw new IllegalArgumentException("Migration requires distinct living builders");
        }
        clearAttempt();
        nomadic = false;
        // Wraps from Long.MAX_VALUE back to 1, so the count stays positive and save keeps writing
        // it.
        attemptNumber = attemptNumber == Long.MAX_VALUE ? 1L : attemptNumber + 1L;
        reason = Reason.NONE;
        builders.addAll(selected);
        pathY = firstY;
        stage = Stage.BUILDING;
    }

    public void startNomadic(List<UUID> selected, BlockPos target) {
        // Must run before start, whose limit check reads timeoutFailures; start also clears
        // nomadic, which is why it is set again afterwards.
        if (!nomadic) timeoutFailures = 0;
        start(selected, target.getY());
        nomadic = true;
        destination = target.immutable();
        topY = target.getY();
        beginGathering(selected);
    }

    /**
     * Compares a sorted, duplicate-free copy, so members [b, a, a] against builders [a, b] report
     * no change; returns true only when the list is replaced.
     */
    boolean updateBuilders(Collection<UUID> members) {
        if (stage != Stage.BUILDING) return false;
        List<UUID> current = members.stream().distinct().sorted().toList();
        if (builders.equals(current)) return false;
        builders.clear();
        builders.addAll(current);
        return true;
    }

    void transition(Stage next) {
        // Moving between GATHERING and TRANSFER keeps phaseTicks, so the 12,000-tick limit covers
        // both stages together; every transition zeroes ticks.
        boolean sameSecondPhase = (stage == Stage.GATHERING || stage == Stage.TRANSFER)
                && (next == Stage.GATHERING || next == Stage.TRANSFER);
        stage = next;
        ticks = 0;
        if (!sameSecondPhase) phaseTicks = 0;
    }

    void beginGathering(Collection<UUID> members) {
        transition(Stage.GATHERING);
        updateParticipants(members);
    }

    /**
     * Returns true when a participant is dropped or added; existing members keep their order.
     * Pruning the sets and maps and creating missing deadlines does not affect the result.
     */
    public boolean updateParticipants(Collection<UUID> members) {
        if (stage != Stage.GATHERING && stage != Stage.TRANSFER) return false;
        boolean changed = participants.removeIf(participant -> !members.contains(participant));
        for (UUID id : members.stream().distinct().sorted().toList()) if (!participants.contains(id)) {
            participants.add(id);
            changed = true;
        }
        enteredPath.retainAll(participants);
        reachedTop.retainAll(participants);
        sideAssignments.keySet().retainAll(participants);
        arrivalDeadlines.keySet().retainAll(participants);
        participants.forEach(participant -> arrivalDeadlines.computeIfAbsent(
                participant, ignored -> new MigrationArrivalDeadline()));
        return changed;
    }

    void beginTransfer(RandomSource random) {
        if (stage != Stage.GATHERING || participants.size() < MIN_PARTICIPANTS) {
            throw new IllegalStateException("The final ritual requires at least eight participants");
        }
        transition(Stage.TRANSFER);
        // nextInt(401) gives 0 to 400, so ticks lands between 500 and 900 inclusive; it is set
        // after transition, which zeroes it.
        ticks = TRANSFER_MIN_TICKS + random.nextInt(TRANSFER_MAX_TICKS - TRANSFER_MIN_TICKS + 1);
    }

    /**
     * An existing assignment wins, and a spider not at the top gets 0 without being recorded.
     * Otherwise it takes the side with the fewest spiders, with ties going to the lowest index, so
     * counts {2, 1, 1, 3} give side 1.
     */
    int sideIndex(UUID spider) {
        Integer assigned = sideAssignments.get(spider);
        if (assigned != null) return assigned;
        if (!reachedTop.contains(spider)) return 0;

        int[] counts = new int[4];
        sideAssignments.values().forEach(side -> counts[side]++);
        int least = 0;
        for (int side = 1; side < counts.length; side++) if (counts[side] < counts[least]) least = side;
        sideAssignments.put(spider, least);
        return least;
    }

    /**
     * Returns false for non-participants and for a spider already at the top, so a side is
     * assigned once per arrival.
     */
    boolean arriveAtTop(UUID spider) {
        if (!participants.contains(spider) || !reachedTop.add(spider)) return false;
        sideIndex(spider);
        return true;
    }

    boolean leftTop(UUID spider) {
        boolean changed = reachedTop.remove(spider);
        changed |= sideAssignments.remove(spider) != null;
        return changed;
    }

    boolean phaseTick() {
        if (!active()) return false;
        // Saturates at the limit and reports true from then on until the phase changes;
        // cancelForTimeout applies the same test.
        if (phaseTicks < phaseLimit()) phaseTicks++;
        return phaseTicks >= phaseLimit();
    }

    boolean cancelForTimeout(RandomSource random) {
        if (!active() || phaseTicks < phaseLimit()) return false;
        Reason cause = stage == Stage.BUILDING ? Reason.BUILD_TIMEOUT : Reason.GATHER_TIMEOUT;
        // Capped at the limit: the third timeout makes the cancel permanent, while earlier ones
        // only start a cooldown.
        timeoutFailures = Math.min(TIMEOUT_FAILURE_LIMIT, timeoutFailures + 1);
        cancel(timeoutFailures >= TIMEOUT_FAILURE_LIMIT, cause, random);
        return true;
    }

    boolean timerTick() {
        if (ticks > 0) ticks--;
        return ticks == 0;
    }

    boolean waitingTick(RandomSource random) {
        // A PEACEFUL stop becomes a normal cooldown on the next waiting tick and keeps its reason,
        // such as PEACEFUL or INVALID_SAVE.
        if (stage == Stage.PEACEFUL) {
            cancel(false, reason, random);
            return true;
        }
        // After RETRY_COOLDOWN_TICKS calls, COOLDOWN ends in READY; the result only says a waiting
        // stage was handled.
        if (stage != Stage.COOLDOWN) return false;
        if (ticks > 0) ticks--;
        if (ticks == 0) transition(Stage.READY);
        return true;
    }

    void cancel(boolean permanent, Reason cause, RandomSource random) {
        // Leaves nomadic, attemptNumber and timeoutFailures as they were; a permanent cancel has
        // no countdown.
        clearAttempt();
        reason = cause;
        stage = permanent ? Stage.PERMANENT : Stage.COOLDOWN;
        ticks = permanent ? 0 : RETRY_COOLDOWN_TICKS;
    }

    public boolean peaceful() {
        // Leaves the stage without a countdown until waitingTick moves it to COOLDOWN.
        if (!active()) return false;
        clearAttempt();
        stage = Stage.PEACEFUL;
        reason = Reason.PEACEFUL;
        return true;
    }

    public void finish() {
        clearAttempt();
        nomadic = false;
        stage = Stage.COMPLETE;
        reason = Reason.NONE;
    }

    public void stop() {
        if (!active()) return;
        clearAttempt();
        stage = Stage.READY;
    }

    /**
     * Clears only per-attempt data; stage, reason, nomadic, attemptNumber and timeoutFailures are
     * left for the caller to set.
     */
    private void clearAttempt() {
        builders.clear();
        participants.clear();
        enteredPath.clear();
        reachedTop.clear();
        sideAssignments.clear();
        arrivalDeadlines.clear();
        pathY = 0;
        topY = 0;
        ticks = 0;
        phaseTicks = 0;
        destination = null;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // Optional keys are written only when they differ from the values load uses for a missing
        // key.
        tag.putString("Stage", stage.name());
        if (nomadic) tag.putBoolean("Nomadic", true);
        if (destination != null) tag.putLong("Destination", destination.asLong());
        if (attemptNumber > 0L) tag.putLong("AttemptNumber", attemptNumber);
        if (reason != Reason.NONE) tag.putString("Reason", reason.name());
        if (ticks > 0) tag.putInt("Ticks", ticks);
        if (timeoutFailures > 0) tag.putInt("TimeoutFailures", timeoutFailures);
        if (active()) {
            tag.putInt("PathY", pathY);
            tag.putInt("TopY", topY);
            tag.putInt("PhaseTicks", phaseTicks);
            putIds(tag, "Builders", builders);
            putIds(tag, "Participants", participants);
            putIds(tag, "EnteredPath", enteredPath);
            putIds(tag, "ReachedTop", reachedTop);
            ListTag sides = new ListTag();
            sideAssignments.forEach((worker, side) -> {
                CompoundTag entry = new CompoundTag();
                entry.putUUID("Worker", worker);
                entry.putInt("Side", side);
                sides.add(entry);
            });
            if (!sides.isEmpty()) tag.put("SideAssignments", sides);
            ListTag deadlines = new ListTag();
            arrivalDeadlines.forEach((worker, deadline) -> {
                CompoundTag entry = deadline.save();
                entry.putUUID("Worker", worker);
                deadlines.add(entry);
            });
            if (!deadlines.isEmpty()) tag.put("ArrivalDeadlines", deadlines);
        }
        return tag;
    }

    public static MigrationData load(CompoundTag tag) {
        MigrationData data = new MigrationData();
        String savedStage = tag.getString("Stage");
        boolean oldLowerRitual = savedStage.equals("INITIAL") || savedStage.equals("ASCENDING");
        try {
            data.stage = oldLowerRitual ? Stage.GATHERING : Stage.valueOf(savedStage);
        } catch (IllegalArgumentException invalid) {
            // An unknown stage yields a fresh READY instance and ignores every other key.
            return data;
        }
        data.attemptNumber = Math.max(0L, tag.getLong("AttemptNumber"));
        data.nomadic = tag.getBoolean("Nomadic");
        if (data.nomadic && tag.contains("Destination", Tag.TAG_LONG)) {
            data.destination = BlockPos.of(tag.getLong("Destination"));
        }
        try {
            data.reason = Reason.valueOf(tag.getString("Reason"));
        } catch (IllegalArgumentException absentOrInvalid) {
            data.reason = Reason.NONE;
        }
        data.timeoutFailures = Math.clamp(tag.getInt("TimeoutFailures"), 0, TIMEOUT_FAILURE_LIMIT);
        // A stored count of 3 or more disables migration by forcing PERMANENT, except in COMPLETE.
        if (data.timeoutFailures >= TIMEOUT_FAILURE_LIMIT && data.stage != Stage.COMPLETE) {
            data.stage = Stage.PERMANENT;
        }
        // ticks is clamped to 0 to 14,400; GATHERING has no countdown, and TRANSFER is capped at
        // 900.
        data.ticks = Math.clamp(tag.getInt("Ticks"), 0, RETRY_COOLDOWN_TICKS);
        if (data.stage == Stage.GATHERING) data.ticks = 0;
        if (data.stage == Stage.TRANSFER) data.ticks = Math.min(TRANSFER_MAX_TICKS, data.ticks);
        if (data.active()) {
            data.pathY = tag.getInt("PathY");
            data.topY = tag.getInt("TopY");
            data.phaseTicks = Math.clamp(tag.getInt("PhaseTicks"), 0, data.phaseLimit());
            data.builders.addAll(ids(tag, "Builders"));
            data.participants.addAll(ids(tag, "Participants"));
            // BUILDING carries no participants, and a GATHERING save without any falls back to its
            // builders.
            if (data.stage == Stage.BUILDING) data.participants.clear();
            if (data.stage == Stage.GATHERING && data.participants.isEmpty()) data.participants.addAll(data.builders);
            // Rejects a save with no builders, a nomadic attempt without a destination or still in
            // BUILDING, or a TRANSFER below eight participants; the result later becomes a
            // cooldown through waitingTick.
            if (data.builders.isEmpty()
                    || data.nomadic && (data.destination == null || data.stage == Stage.BUILDING)
                    || data.stage == Stage.TRANSFER && data.participants.size() < MIN_PARTICIPANTS) {
                data.clearAttempt();
                data.stage = Stage.PEACEFUL;
                data.reason = Reason.INVALID_SAVE;
                return data;
            }
            data.enteredPath.addAll(ids(tag, "EnteredPath"));
            data.reachedTop.addAll(ids(tag, "ReachedTop"));
            data.enteredPath.retainAll(data.participants);
            data.reachedTop.retainAll(data.participants);
            for (Tag saved : tag.getList("SideAssignments", Tag.TAG_COMPOUND)) {
                CompoundTag entry = (CompoundTag) saved;
                // Only spiders at the top with a side of 0 to 3 keep an assignment, matching
                // sideIndex's four-slot array.
                if (entry.hasUUID("Worker") && data.reachedTop.contains(entry.getUUID("Worker"))
                        && entry.getInt("Side") >= 0 && entry.getInt("Side") < 4) {
                    data.sideAssignments.put(entry.getUUID("Worker"), entry.getInt("Side"));
                }
            }
            for (Tag saved : tag.getList("ArrivalDeadlines", Tag.TAG_COMPOUND)) {
                CompoundTag entry = (CompoundTag) saved;
                if (entry.hasUUID("Worker") && data.participants.contains(entry.getUUID("Worker"))) {
                    data.arrivalDeadlines.put(entry.getUUID("Worker"),
                            MigrationArrivalDeadline.load(entry));
                }
            }
            data.participants.forEach(id -> data.arrivalDeadlines.computeIfAbsent(
                    id, ignored -> new MigrationArrivalDeadline()));
        }
        return data;
    }

    private static List<UUID> ids(CompoundTag tag, String key) {
        List<UUID> ids = new ArrayList<>();
        for (Tag entry : tag.getList(key, Tag.TAG_INT_ARRAY)) {
            // Entries that are not four ints long are skipped, and duplicates keep their first
            // position.
            if (((IntArrayTag) entry).getAsIntArray().length != 4) continue;
            UUID id = NbtUtils.loadUUID(entry);
            if (!ids.contains(id)) ids.add(id);
        }
        return ids;
    }

    private static void putIds(CompoundTag tag, String key, Iterable<UUID> ids) {
        ListTag entries = new ListTag();
        ids.forEach(id -> entries.add(NbtUtils.createUUID(id)));
        if (!entries.isEmpty()) tag.put(key, entries);
    }
}
