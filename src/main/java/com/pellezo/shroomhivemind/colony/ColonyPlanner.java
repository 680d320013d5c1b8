/*
 * Keeps a per-colony record of room blocks that have work and, each server tick, hands colony
 * weavers hunt, nest-block and tree tasks. While a migration is active, tick drops all per-member
 * state and runs the migration planner instead. Otherwise tick refreshes surface clearance and
 * dome repairs and rescans targets when the timer fires or after a spawn. It rebuilds the room
 * position set and its buckets when the room changes, then re-inspects up to 32 queued room
 * blocks. Members are visited newborns first, then by a round-robin cursor, and each keeps a
 * Planning record whose Stage moves from hunting through nearest, dome, room and indexed block
 * kinds. blockChanged, chunkChanged and invalidateRoom queue blocks in dirtyRoom between ticks,
 * and block and target reservations in ColonySavedData are taken before a task is assigned and
 * released when assignment fails.
 */
package com.pellezo.shroomhivemind.colony;

import com.pellezo.shroomhivemind.colony.migration.MigrationPlanner;
import com.pellezo.shroomhivemind.colony.task.BlockWork;
import com.pellezo.shroomhivemind.colony.task.HuntRoute;
import com.pellezo.shroomhivemind.colony.task.NestTask;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;
import com.pellezo.shroomhivemind.entity.ai.WeaverTargets;
import com.pellezo.shroomhivemind.entity.ai.navigation.WeaverNavigation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ColonyPlanner {
    /**
     * Most dirty room positions inspected per tick; the rest stay queued. For example, 100 queued
     * positions are worked through over four ticks as 32, 32, 32 and 4.
     */
    private static final int SCAN_BUDGET = 32;

    /**
     * Positions whose latest inspection found work, mapped to the kind found; every real change
     * increments roomVersion so cached MemberWork views are rebuilt.
     */
    private final Map<BlockPos, BlockWork.Kind> candidates = new HashMap<>();
    /**
     * Per-member search state that spans ticks; an entry is removed once a reachable path is
     * found, when the member stops being living or able to accept nest tasks, or through the spawn
     * clearance callback.
     */
    private final Map<UUID, Planning> planning = new HashMap<>();
    /**
     * Per-member filtered copy of candidates, reused while roomVersion, the colony eligibility
     * version and the member's web readiness are unchanged.
     */
    private final Map<UUID, MemberWork> memberWork = new HashMap<>();
    private final NearestWorkers nearestWorkers = new NearestWorkers();
    /**
     * Spawned members that have not yet had their first nearby job attempt; they are visited ahead
     * of the cursor pass.
     */
    private final Set<UUID> newMembers = new HashSet<>();
    private final RoomDefense roomDefense = new RoomDefense();
    private final ColonySpawnClearance spawnClearance = new ColonySpawnClearance();
    private final ColonyWorkIndex workIndex = new ColonyWorkIndex();
    /**
     * Insertion-ordered queue of positions waiting for re-inspection; as a set it drops
     * duplicates, so a block queued twice before its turn is inspected once.
     */
    private final LinkedHashSet<BlockPos> dirtyRoom = new LinkedHashSet<>();
    /**
     * Together with the following scanned fields, the values seen at the last room rebuild; tick
     * compares them with the colony to detect when the position set must be rebuilt.
     */
    private int scannedRadius;
    private RoomPlan scannedRoom;
    private Set<BlockPos> scannedMigrationClearance = Set.of();
    private boolean scannedSurface;
    /**
     * Last seen dome unlock state; a change requeues every dome position.
     */
    private boolean scannedDomeUnlocked;
    /**
     * Colony from the most recent tick, used by blockChanged with a level to record dome
     * observations between ticks; null before the first tick.
     */
    private ColonyData observedColony;
    private Set<BlockPos> roomPositions = Set.of();
    // Room positions grouped into four-block buckets for nearby lookups.
    private final Map<Long, List<BlockPos>> roomBuckets = new HashMap<>();
    /**
     * True while a whole-room requeue from invalidateRoom is still being inspected; during it room
     * searches run over all room positions instead of confirmed candidates.
     */
    private boolean initialScan;
    /**
     * Round-robin index into the sorted member list, kept across ticks and wrapped by the current
     * member count before each read.
     */
    private int cursor;
    private List<LivingEntity> detectedTargets = List.of();
    /**
     * Member planning is skipped entirely until at least one target scan has filled
     * detectedTargets.
     */
    private boolean hasScannedTargets;
    /**
     * Set by memberSpawned to force a target scan on the next tick; cleared on every tick that is
     * not skipped by migration.
     */
    private boolean spawnTargetScan;

    /**
     * Counts every inspected dirty position; exposed through roomInspections().
     */
    private long roomInspections;
    /**
     * Incremented whenever candidates gains, loses or changes an entry; eligibleWork compares it
     * to reuse cached member views.
     */
    private long roomVersion;
    /**
     * Counts every candidate checked while building member views.
     */
    private long roomEligibilityChecks;
    /**
     * Incremented on every block change, chunk change and room invalidation; a cached tree search
     * built under an older value is rebuilt.
     */
    private long treeWorldVersion;

    /**
     * Marks the newborn for a first-assignment attempt and forces a target scan next tick, so the
     * newborn is planned with a current target list.
     */
    public void memberSpawned(ShroomWeaver spider) {
        newMembers.add(spider.getUUID());
        spawnTargetScan = true;
    }

    /**
     * Runs once per server tick for one colony. Migration short-circuits everything; otherwise the
     * world-facing bookkeeping (clearance, dome repairs, target scan, defense, room rebuild, dirty
     * inspection) runs before member planning, so planning sees this tick's candidates and
     * targets.
     */
    public void tick(ServerLevel level, ColonyData colony) {
        observedColony = colony;
        // Per-member plans, newborn flags and spawn clearance are dropped during migration, so
        // planning restarts from a fresh OPEN_HUNT plan when it ends.
        if (colony.migration().active()) {
            spawnClearance.clear();
            planning.clear();
            memberWork.clear();
            newMembers.clear();
            spawnTargetScan = false;
            roomDefense.clear(level, colony);
            MigrationPlanner.tick(level, colony);
            return;
        }

        ColonySavedData registry = ColonySavedData.get(level.getServer());
        // A changed clearance marks the colony surface changed and the saved data dirty so the
        // change is persisted.
        boolean clearanceChanged = colony.surface().refreshMigrationClearance(level);
        if (clearanceChanged) {
            colony.surfaceChanged();
            registry.setDirty();
        }
        if (colony.surface().rulesEnabled()) {
            // Dome repairs whose time has come are queued for inspection, which lets them become
            // DOME candidates.
            Set<BlockPos> released = colony.surface().dome().releaseReadyRepairs(
                    colony.nestPos(), level.getGameTime());
            if (!released.isEmpty()) {
                dirtyRoom.addAll(released);
                colony.surfaceChanged();
                registry.setDirty();
            }
        }
        registry.expandRoom(colony, level.random);

        // The timer call comes first in the expression, so the timer advances every tick even when
        // a spawn already forces a scan; the spawn flag is then cleared so one spawn causes one
        // extra scan.
        boolean scanNow = registry.advanceTargetScanTimer(colony) || spawnTargetScan;
        spawnTargetScan = false;
        if (scanNow) scanTargets(level, colony, registry);
        roomDefense.tick(level, colony, detectedTargets, scanNow);
        // Spawn clearance may drop a member's plan through the planning::remove callback.
        spawnClearance.tick(level, colony, detectedTargets, planning::remove);

        // A moved index area also triggers re-registration below.
        boolean indexChanged = workIndex.updateArea(level, colony);
        // The room is compared by identity, so a new RoomPlan instance triggers a rebuild even if
        // its contents are equal.
        if (scannedRoom != colony.room() || scannedRadius != colony.room().radius()
            || scannedSurface != colony.surface().rulesEnabled()
            || !scannedMigrationClearance.equals(colony.surface().migrationClearance())) {
            // Must be read before scannedSurface is overwritten on the next lines.
            boolean surfaceChanged = scannedSurface != colony.surface().rulesEnabled();
            scannedRoom = colony.room();
            scannedRadius = colony.room().radius();
            scannedSurface = colony.surface().rulesEnabled();
            // Both the old and the new clearance are queued, so blocks entering or leaving
            // clearance are re-inspected.
            dirtyRoom.addAll(scannedMigrationClearance);
            dirtyRoom.addAll(colony.surface().migrationClearance());
            scannedMigrationClearance = Set.copyOf(colony.surface().migrationClearance());
            // The watched set is the web positions plus clearance, plus dome positions when
            // surface rules are on.
            Set<BlockPos> nextRoomPositions = new HashSet<>(colony.room().webPositions());
            nextRoomPositions.addAll(scannedMigrationClearance);
            if (scannedSurface) nextRoomPositions.addAll(colony.surface().dome().positions(colony.nestPos()));
            if (!nextRoomPositions.equals(roomPositions)) {
                roomPositions = Set.copyOf(nextRoomPositions);
                roomBuckets.clear();
                for (BlockPos position : roomPositions) {
                    // Right shift by 2 floors toward negative infinity, so x = -1 gives bucket -1
                    // and x = 5 gives bucket 1; each bucket is a 4x4x4 cell.
                    long key = BlockPos.asLong(position.getX() >> 2, position.getY() >> 2, position.getZ() >> 2);
                    roomBuckets.computeIfAbsent(key, empty -> new ArrayList<>()).add(position);
                }
                // A shrunken room can remove candidates without marking them dirty.
                if (candidates.keySet().retainAll(roomPositions)) roomVersion++;
                // Pending entries are dropped before invalidateRoom requeues the whole new set, so
                // positions outside the new room are not inspected.
                dirtyRoom.clear();
                invalidateRoom();
                indexChanged = true;
            } else if (surfaceChanged) {
                invalidateRoom();
            }
        }
        boolean surfaceUnlocked = SurfaceDome.unlocked(colony);
        // An unlock change requeues the dome so its blocks gain or lose DOME work.
        if (scannedDomeUnlocked != surfaceUnlocked) {
            scannedDomeUnlocked = surfaceUnlocked;
            dirtyRoom.addAll(colony.surface().dome().positions(colony.nestPos()));
        }
        // Re-register the watched area whenever the room or the index area changed.
        if (indexChanged) RoomChanges.registerArea(
                level, this, roomPositions, workIndex.observedChunks());
        workIndex.advance(level, colony);
        // Captured before this tick's inspections may end the initial scan; the member loop uses
        // this copy to decide whether nearest caches are kept, while other checks read the updated
        // field.
        boolean initialRoomScan = initialScan;
        List<BlockPos> inspect = new ArrayList<>(Math.min(SCAN_BUDGET, dirtyRoom.size()));
        // Takes positions from the head of the queue, oldest first, until the budget or the queue
        // runs out.
        for (int i = 0; i < SCAN_BUDGET && !dirtyRoom.isEmpty(); i++) inspect.add(dirtyRoom.removeFirst());

        for (BlockPos position : inspect) {
            roomInspections++;
            // Dome handling applies only when surface rules are on and the position lies inside
            // the dome shape.
            boolean inDome = colony.surface().rulesEnabled() && SurfaceDome.contains(colony.nestPos(), position);
            // Observe the dome before worker eligibility filters apply.
            if (inDome) observeDome(level, colony, position);
            // Dome positions can only become DOME candidates or nothing; all other positions take
            // their room kind.
            BlockWork.Kind kind = inDome
                ? BlockWork.availableDome(level, colony, position) ? BlockWork.Kind.DOME : null
                : BlockWork.availableRoomKind(level, colony, position);
            // CLEAR work is never recorded for a protected position.
            if (kind == BlockWork.Kind.CLEAR && BlockWork.isProtected(colony, position)) {
                kind = null;
            }
            // put returns the previous kind; since kinds are enum constants, re-storing the same
            // kind leaves roomVersion unchanged and keeps member caches valid.
            if (kind == null) {
                if (candidates.remove(position) != null) roomVersion++;
            } else if (candidates.put(position, kind) != kind) {
                roomVersion++;
            }
        }
        // The initial scan ends only when the queue is fully drained, which can take several
        // ticks.
        if (dirtyRoom.isEmpty()) initialScan = false;
        // Members come back sorted by UUID, and the nearest-worker set is recomputed only when
        // membership changes.
        List<UUID> members = nearestWorkers.update(colony.livingSpiders());
        memberWork.keySet().retainAll(colony.livingSpiders());
        planning.keySet().removeIf(id -> {
            if (!colony.livingSpiders().contains(id)) return true;
            // Plans are dropped for members that left, are unloaded, or can no longer accept nest
            // tasks.
            return !(level.getEntity(id) instanceof ShroomWeaver spider && spider.canAcceptNestTask());
        });
        // A newborn loses its first-assignment chance if it left, is unloaded, dead, removed,
        // without AI, already tasked or hunting, or under local control.
        newMembers.removeIf(id -> {
            if (!colony.livingSpiders().contains(id)) return true;
            if (!(level.getEntity(id) instanceof ShroomWeaver spider)
                || !spider.isAlive() || spider.isRemoved() || spider.isNoAi()
                || spider.nestTask() != null || spider.huntTargetId() != null
                || spider.isUnderLocalControl()) return true;
            return false;
        });
        // Newborns in sorted member order; only living members can appear here.
        List<UUID> firstAssignments = members.stream()
                .filter(newMembers::contains)
                .toList();
        // Existing workers keep their continuous scan cursor. Newborns are visited first in a
        // separate pass each tick.
        for (int inspected = 0; inspected < members.size() + firstAssignments.size(); inspected++) {
            boolean firstAssignment = inspected < firstAssignments.size();
            UUID id;
            if (firstAssignment) {
                id = firstAssignments.get(inspected);
            } else {
                // Wrapping before each read keeps the cursor in range after membership shrinks.
                cursor %= members.size();
                id = members.get(cursor++);
                if (firstAssignments.contains(id)) continue;
            }
            if (!(level.getEntity(id) instanceof ShroomWeaver spider) || !spider.canAcceptNestTask()) continue;
            WeaverNavigation navigation = (WeaverNavigation)spider.getNavigation();
            MemberWork eligible = eligibleWork(colony, spider);
            Map<BlockPos, BlockWork.Kind> eligibleRoom = eligible.room();
            Set<BlockPos> eligibleDome = eligible.dome();
            // While the initial scan runs, candidates are incomplete, so the room search covers
            // every room position.
            Set<BlockPos> eligiblePositions = initialScan ? roomPositions : eligibleRoom.keySet();
            // Only targets this spider can attack and the colony lets it reserve count as prey.
            List<LivingEntity> eligibleTargets = detectedTargets.stream()
                .filter(target -> spider.canAttack(target) && colony.canReserveTarget(id, target.getUUID()))
                .toList();
            Set<UUID> eligibleTargetIds = new HashSet<>();
            eligibleTargets.forEach(target -> eligibleTargetIds.add(target.getUUID()));
            // Nearest mode applies to the nearest quarter of larger colonies or to a spider that
            // prefers nearest work after idling.
            boolean nearestOnly = nearestWorkers.contains(id) || spider.prefersNearestTaskAfterIdle();
            Planning plan = planning.computeIfAbsent(id,
                    unused -> new Planning(eligibleRoom, eligibleDome, eligibleTargetIds, workIndex, nearestOnly));
            // A change in prey or nearest mode discards the plan and any running search,
            // restarting at OPEN_HUNT.
            if (!eligibleTargetIds.equals(plan.prey) || nearestOnly != plan.nearest) {
                navigation.cancelWorkSearch();
                plan = new Planning(eligibleRoom, eligibleDome, eligibleTargetIds, workIndex, nearestOnly);
                planning.put(id, plan);
            } else if (!eligibleRoom.equals(plan.roomTargets)) {
                Map<BlockPos, BlockWork.Kind> previousRoom = plan.roomTargets;
                // True only when some position is new or its kind changed; pure removals keep the
                // current stage and retry time.
                boolean addedRoomWork = eligibleRoom.entrySet().stream()
                        .anyMatch(entry -> previousRoom.get(entry.getKey()) != entry.getValue());
                plan.roomTargets = Map.copyOf(eligibleRoom);
                if (addedRoomWork) {
                    plan.retryAt = 0L;
                    if (plan.nearest) {
                        // Keep the cached nearest search while the initial room scan is still running.
                        if (!initialRoomScan) invalidateNearest(plan, navigation);
                    } else if (plan.stage.ordinal() >= Stage.ROOM.ordinal()
                            && (plan.stage != Stage.ROOM || !initialScan)) {
                        // During the initial room scan a running room search is left alone.
                        navigation.cancelWorkSearch();
                        plan.stage = Stage.ROOM;
                    }
                }
            }
            if (!eligibleDome.equals(plan.domeTargets)) {
                Set<BlockPos> oldDome = plan.domeTargets;
                plan.domeTargets = Set.copyOf(eligibleDome);
                // Only newly added dome positions count; removals do not restart the stage.
                boolean addedDomeWork = !oldDome.containsAll(eligibleDome);
                if (addedDomeWork) {
                    plan.retryAt = 0L;
                    if (plan.nearest) {
                        // Keep the cached nearest search while the initial room scan is still running.
                        if (!initialRoomScan) invalidateNearest(plan, navigation);
                    } else if (plan.stage.ordinal() >= Stage.DOME.ordinal()) {
                        navigation.cancelWorkSearch();
                        plan.stage = Stage.DOME;
                    }
                }
            }
            // May pull the stage back to an earlier indexed stage when the work index gained work.
            reconsiderSharedWork(plan, navigation);
            // Waits for the retry time, the first target scan and a navigation that can begin a
            // path.
            if (level.getGameTime() < plan.retryAt || !hasScannedTargets || !navigation.canBeginPath()) continue;

            // With no prey the hunt stage falls to nearest work or the dome.
            if (plan.stage == Stage.OPEN_HUNT && eligibleTargets.isEmpty()) {
                plan.stage = nearestOnly ? Stage.NEAREST : Stage.DOME;
            }
            // DOME is skipped while locked, or once the initial scan is over and no dome work is
            // eligible.
            if (plan.stage == Stage.DOME && (!surfaceUnlocked || (eligibleDome.isEmpty() && !initialScan))) {
                plan.stage = Stage.ROOM;
            }
            // Newborn workers try an initial nest job near their position first.
            if (!nearestOnly && plan.stage != Stage.OPEN_HUNT && plan.stage != Stage.DOME && newMembers.contains(id)) {
                // Without search budget the newborn flag is kept for a later tick.
                if (!navigation.hasSearchBudget()) {
                    navigation.cancelWorkSearch();
                    continue;
                }
                // Cleared before the attempt, so a failed first job is not retried; the plan then
                // continues this same tick.
                newMembers.remove(id);
                if (assignInitialWork(level, colony, registry, spider, navigation)) {
                    planning.remove(id);
                    continue;
                }
            }
            // ROOM with nothing to search moves on to STALK.
            if (plan.stage == Stage.ROOM && eligiblePositions.isEmpty()) plan.stage = Stage.STALK;
            // next() wraps from COVERED_SOIL to OPEN_HUNT, whose kind is null, so this loop always
            // ends.
            while (plan.stage.kind != null && plan.stage.kind.isSurfaceWork()
                && !colony.surface().rulesEnabled()) {
                plan.stage = plan.stage.next();
            }
            // Once the index is ready, stages whose kind has no indexed candidates are skipped;
            // wrapping to OPEN_HUNT sets a 20-tick pause and stops.
            while (plan.stage.kind != null && workIndex.ready()
                    && workIndex.candidates(plan.stage.kind).isEmpty()) {
                navigation.cancelWorkSearch();
                plan.stage = plan.stage.next();
                if (plan.stage == Stage.OPEN_HUNT) {
                    plan.retryAt = level.getGameTime() + 20L;
                    break;
                }
            }
            if (level.getGameTime() < plan.retryAt) continue;

            Stage attempted = plan.stage;
            // Passed doubled to targeted work-path searches and unchanged to nearby searches
            // around the nest.
            int wanderingRadius = ColonyProgression.scanRadius(colony.experience());
            if (attempted == Stage.OPEN_HUNT) {
                HuntRoute route = navigation.createHuntRoute(colony, eligibleTargets);
                if (route != null) {
                    // Hunts are only handed out on target scan ticks.
                    if (scanNow) {
                        eligibleTargets.stream()
                                .filter(target -> target.getUUID().equals(route.target()))
                                .findFirst()
                                .ifPresent(target -> {
                                    // The target is reserved first and released if the spider
                                    // refuses the hunt.
                                    if (registry.reserveTarget(colony, id, target.getUUID())
                                            && !spider.assignHuntTask(target, route)) {
                                        registry.releaseTarget(colony, id);
                                    }
                                });
                        // The plan is dropped on a scan tick whether or not the hunt was accepted,
                        // so the next attempt starts from a new plan.
                        planning.remove(id);
                    }
                } else if (!navigation.isPlanningHunt()) {
                    // No route and no hunt still being planned: fall back to nearest work or the
                    // dome.
                    plan.stage = nearestOnly ? Stage.NEAREST : Stage.DOME;
                }
                // Outside scan ticks the whole tick ends after the first cursor member that
                // reaches a work attempt; newborn passes and scan ticks go on to the next member.
                if (!scanNow && !firstAssignment) return;
                continue;
            }
            if (attempted == Stage.NEAREST) {
                // Nearest work stands in for the newborn first job, so the flag is cleared.
                newMembers.remove(id);
                assignNearestWork(level, colony, registry, spider, navigation, plan,
                        eligibleRoom, eligibleDome);
                if (!scanNow && !firstAssignment) return;
                continue;
            }
            // Trees are searched once the index is ready, or after a path search at the LOG stage
            // found nothing and set treeFallback.
            if (attempted == Stage.LOG && (workIndex.ready() || plan.treeFallback)) {
                ColonyTreeSearch search = treeSearch(
                        plan, colony, spider, navigation, Double.POSITIVE_INFINITY);
                ColonyTreeSearch.Result result = search.advance(level, colony, spider, navigation);
                if (result != null) {
                    assignTreeWork(level, colony, registry, spider, result);
                    planning.remove(id);
                } else if (search.done()) {
                    // A finished search without a result clears the fallback and moves to the next
                    // stage.
                    plan.treeFallback = false;
                    plan.stage = attempted.next();
                }
                if (!scanNow && !firstAssignment) return;
                continue;
            }
            boolean indexedSearch = attempted.kind != null && workIndex.ready();
            // The index snapshot is retaken only when the stage or that kind's addedAt changes, so
            // a search spanning ticks keeps a fixed target set.
            if (indexedSearch && (plan.indexedStage != attempted
                    || plan.indexedAddedAt != workIndex.addedAt(attempted.kind))) {
                plan.indexedStage = attempted;
                plan.indexedAddedAt = workIndex.addedAt(attempted.kind);
                plan.indexedTargets = workIndex.candidates(attempted.kind);
            } else if (!indexedSearch) {
                plan.indexedStage = null;
            }
            // DOME searches all dome positions during an unlocked initial scan, else eligible dome
            // work; ROOM checks the room kind at each target; indexed stages use the snapshot;
            // other stages search stand positions near the nest.
            Path path = attempted == Stage.DOME
                ? navigation.createWorkPath(
                    initialScan && surfaceUnlocked ? colony.surface().dome().positions(colony.nestPos()) : eligibleDome,
                    2.0F * wanderingRadius,
                    new SearchPurpose(colony.id(), attempted, true),
                    BlockWork.pathAccuracy(BlockWork.Kind.DOME),
                    (stand, target) -> BlockWork.canWorkFrom(level, colony, spider, BlockWork.Kind.DOME, stand, target))
                : attempted == Stage.ROOM
                ? navigation.createWorkPath(eligiblePositions, 2.0F * wanderingRadius,
                    colony.id(),
                    (stand, target) -> {
                        // The room kind is re-read from the world because the candidate kind may
                        // be stale.
                        BlockWork.Kind roomKind = BlockWork.roomKind(level, target, spider);
                        return roomKind != null
                            && BlockWork.canWorkFrom(level, colony, spider, roomKind, stand, target);
                    })
                : indexedSearch
                ? navigation.createWorkPath(plan.indexedTargets, 2.0F * wanderingRadius,
                    new SearchPurpose(colony.id(), attempted, true),
                    (stand, target) -> BlockWork.canWorkFrom(level, colony, spider, attempted.kind, stand, target))
                : navigation.createNearbyWorkPath(colony.nestPos(), wanderingRadius,
                    new SearchPurpose(colony.id(), attempted, false),
                    stand -> BlockWork.findTargetAt(level, colony, spider, attempted.kind, stand) != null);
            if (path != null && path.canReach()) {
                Vec3 stand = path.getEntityPosAtNode(spider, path.getNodeCount() - 1);
                // Targeted searches carry their target on the path; a nearby search finds the
                // target again at the final stand.
                BlockPos target = attempted == Stage.ROOM || attempted == Stage.DOME || indexedSearch
                        ? path.getTarget()
                        : BlockWork.findTargetAt(level, colony, spider, attempted.kind, stand);
                BlockWork.Kind kind = target == null
                        ? null
                        : attempted == Stage.ROOM
                        ? BlockWork.roomKind(level, target, spider)
                        : attempted == Stage.DOME ? BlockWork.Kind.DOME : attempted.kind;
                // Task attempt rules, current availability and the block reservation must all
                // pass; the reservation is released if the spider rejects the task.
                if (kind != null && colony.canAttemptTask(id, kind, target)
                        && BlockWork.isAvailable(level, target, kind, spider)
                        && registry.reserveBlock(colony, id, target)) {
                    if (!spider.assignNestTask(new NestTask(kind, target,
                        level.getBlockState(target),
                        kind.isSoil() ? level.getBlockState(target.above()) : null), path)) {
                        registry.releaseBlock(colony, id);
                    }
                }
                // The plan is dropped once a reachable path exists, even if no task was assigned,
                // so the next attempt starts at OPEN_HUNT.
                planning.remove(id);
            } else if (!navigation.isSearching()) {
                if (attempted == Stage.LOG) {
                    // LOG keeps its stage and switches to the tree search on the next attempt.
                    plan.treeFallback = true;
                    navigation.cancelWorkSearch();
                    if (!scanNow && !firstAssignment) return;
                    continue;
                }
                if (attempted == Stage.COVERED_SOIL) {
                    // COVERED_SOIL pauses 20 ticks before wrapping to OPEN_HUNT.
                    plan.retryAt = level.getGameTime() + 20L;
                    navigation.cancelWorkSearch();
                }
                plan.stage = attempted.next();
            }
            if (!scanNow && !firstAssignment) return;
        }
    }

    /**
     * Called for each changed block: invalidates tree searches, informs the index and requeues the
     * block if it is a room position.
     */
    void blockChanged(BlockPos position) {
        treeWorldVersion++;
        workIndex.blockChanged(position);

        // Stored via immutable() so a mutable position from the caller cannot change while queued.
        if (roomPositions.contains(position)) dirtyRoom.add(position.immutable());
        BlockPos below = position.below();
        // A change above a room block can alter that block's eligibility too.
        if (roomPositions.contains(below)) dirtyRoom.add(below);
    }

    void blockChanged(ServerLevel level, BlockPos position) {
        // Record dome changes before the general room update.
        if (observedColony != null && observedColony.isActive()
                && observedColony.surface().rulesEnabled()
                && SurfaceDome.contains(observedColony.nestPos(), position)) {
            // Only for an active colony with surface rules on and a position inside its dome.
            observeDome(level, observedColony, position);
        }
        blockChanged(position);
    }

    private void observeDome(ServerLevel level, ColonyData colony, BlockPos position) {
        // Unloaded positions are not read; observe returning true means the dome record changed
        // and must be persisted.
        if (!level.isLoaded(position)) return;
        if (colony.surface().dome().observe(colony.nestPos(), position,
                level.getBlockState(position), level.getGameTime())) {
            colony.surfaceChanged();
            ColonySavedData.get(level.getServer()).setDirty();
        }
    }

    /**
     * Requeues every room position in the changed chunk; this walks the whole room set once per
     * call.
     */
    void chunkChanged(long chunk) {
        treeWorldVersion++;
        workIndex.chunkChanged(chunk);
        for (BlockPos position : roomPositions) {
            if (RoomChanges.chunkKey(position) == chunk) dirtyRoom.add(position);
        }
    }

    void invalidateRoom() {
        treeWorldVersion++;
        workIndex.invalidate();
        // Requeues the whole room for inspection and drops the index state.
        dirtyRoom.addAll(roomPositions);
        // Empty rooms need no initial scan.
        initialScan = !dirtyRoom.isEmpty();
    }

    long roomInspections() {
        return roomInspections;
    }

    long roomEligibilityChecks() {
        return roomEligibilityChecks;
    }

    int pendingRoomInspections() {
        return dirtyRoom.size();
    }

    /**
     * Kind recorded at the latest inspection, or null if the position has no work or was never
     * inspected.
     */
    BlockWork.Kind roomCandidate(BlockPos position) {
        return candidates.get(position);
    }

    ColonyWorkIndex workIndex() {
        return workIndex;
    }

    /**
     * Returns the member's cached view when all three keys match; otherwise rebuilds it by
     * filtering every candidate.
     */
    private MemberWork eligibleWork(ColonyData colony, ShroomWeaver spider) {
        UUID id = spider.getUUID();
        // WEB work needs a zero web cooldown; the flag is also a cache key, so cooldown ending
        // rebuilds the view.
        boolean webReady = spider.webCooldown() == 0;
        MemberWork cached = memberWork.get(id);
        if (cached != null && cached.roomVersion() == roomVersion
                && cached.eligibilityVersion() == colony.workEligibilityVersion()
                && cached.webReady() == webReady) return cached;

        Map<BlockPos, BlockWork.Kind> room = new HashMap<>();
        Set<BlockPos> dome = new HashSet<>();
        candidates.forEach((position, kind) -> {
            roomEligibilityChecks++;
            if (!colony.canReserve(id, position)
                    || !colony.canAttemptTask(id, kind, position)
                    || (kind == BlockWork.Kind.WEB && !webReady)) return;
            // DOME candidates go into the separate dome set; all other kinds go into the room map.
            if (kind == BlockWork.Kind.DOME) dome.add(position);
            else room.put(position, kind);
        });
        MemberWork result = new MemberWork(roomVersion, colony.workEligibilityVersion(), webReady,
                Map.copyOf(room), Set.copyOf(dome));
        memberWork.put(id, result);
        return result;
    }

    /**
     * Runs the nearest stage in two phases across ticks: first a direct path search for any nearby
     * work, then finishNearestWork, which weighs that result against the tree search.
     */
    private void assignNearestWork(ServerLevel level, ColonyData colony,
                                   ColonySavedData registry, ShroomWeaver spider,
                                   WeaverNavigation navigation, Planning plan,
                                   Map<BlockPos, BlockWork.Kind> rawRoomWork,
                                   Set<BlockPos> rawDomeWork) {
        int radius = ColonyProgression.scanRadius(colony.experience());
        // The indexed variant needs a ready index and a finished initial scan.
        boolean indexedSearch = workIndex.ready() && !initialScan;
        // The target union is built once per plan and kept until invalidateNearest clears it.
        if (indexedSearch && plan.nearestTargets == null) {
            Set<BlockPos> nearestTargets = new HashSet<>(workIndex.candidates());
            nearestTargets.addAll(rawRoomWork.keySet());
            nearestTargets.addAll(rawDomeWork);
            plan.nearestTargets = Set.copyOf(nearestTargets);
        }
        // Nothing to reach: return to hunting after 20 ticks.
        if (indexedSearch && plan.nearestTargets.isEmpty()) {
            navigation.cancelWorkSearch();
            plan.stage = Stage.OPEN_HUNT;
            plan.retryAt = level.getGameTime() + 20L;
            return;
        }
        // The direct phase repeats each tick until a path is found or the search ends;
        // nearestDirectReady then skips it on later ticks.
        if (!plan.nearestDirectReady) {
            Path direct = indexedSearch
                    ? navigation.createWorkPath(plan.nearestTargets, 2.0F * radius,
                    new SearchPurpose(colony.id(), Stage.NEAREST, true),
                    BlockWork.pathAccuracy(BlockWork.Kind.DOME),
                    (stand, target) -> nearestWorkAtTarget(level, colony, spider, stand, target) != null)
                    : navigation.createNearbyWorkPath(colony.nestPos(), radius,
                    new SearchPurpose(colony.id(), Stage.NEAREST, false),
                    stand -> nearestWorkAt(level, colony, spider, stand) != null);
            if (direct != null && direct.canReach()) {
                Vec3 stand = direct.getEntityPosAtNode(spider, direct.getNodeCount() - 1);
                InitialWork work = indexedSearch
                    ? nearestWorkAtTarget(level, colony, spider, stand, direct.getTarget())
                    : nearestWorkAt(level, colony, spider, stand);
                plan.nearestDirectReady = true;
                plan.nearestWork = work;
                plan.nearestPath = direct;
                finishNearestWork(level, colony, registry, spider, navigation, plan);
                return;
            }
            // Search still running; try again next tick.
            if (navigation.isSearching()) return;
            navigation.cancelWorkSearch();
            // No direct work: nearestWork stays null, so finishNearestWork only considers trees.
            plan.nearestDirectReady = true;
            finishNearestWork(level, colony, registry, spider, navigation, plan);
            return;
        }
        finishNearestWork(level, colony, registry, spider, navigation, plan);
    }

    /**
     * Reuses the cached tree search unless the spider, world version, LOG index version,
     * eligibility version or direct distance differ; rebuilding cancels the current navigation
     * search.
     */
    private ColonyTreeSearch treeSearch(Planning plan, ColonyData colony, ShroomWeaver spider,
                                         WeaverNavigation navigation, double directDistance) {
        long logVersion = workIndex.addedAt(BlockWork.Kind.LOG);
        if (plan.treeSearch == null || !plan.treeSearch.matches(spider, treeWorldVersion,
                logVersion, colony.workEligibilityVersion(), directDistance)) {
            navigation.cancelWorkSearch();
            plan.treeSearch = new ColonyTreeSearch(spider, workIndex.candidates(BlockWork.Kind.LOG),
                    treeWorldVersion, logVersion, colony.workEligibilityVersion(), directDistance);
        }
        return plan.treeSearch;
    }

    /**
     * Tries the tree search first, then the direct nearest work; any failure of the direct work
     * resets all nearest caches and returns to OPEN_HUNT after 20 ticks.
     */
    private void finishNearestWork(ServerLevel level, ColonyData colony,
                                    ColonySavedData registry, ShroomWeaver spider,
                                    WeaverNavigation navigation, Planning plan) {
        InitialWork work = plan.nearestWork;
        Path path = plan.nearestPath;
        // Squared distance from the spider to the direct work, handed to the tree search; infinite
        // when there is no direct work.
        double directDistance = work == null ? Double.POSITIVE_INFINITY
                : spider.position().distanceToSqr(Vec3.atCenterOf(work.target()));
        ColonyTreeSearch treeSearch = treeSearch(plan, colony, spider, navigation, directDistance);
        ColonyTreeSearch.Result tree = treeSearch.advance(level, colony, spider, navigation);
        if (tree != null) {
            assignTreeWork(level, colony, registry, spider, tree);
            planning.remove(spider.getUUID());
            return;
        }
        // The tree search has not finished; keep the direct result for a later tick.
        if (!treeSearch.done()) return;
        // The direct work must still be workable from the path's final stand and reservable.
        if (work == null || path == null || !BlockWork.canWorkFrom(
                level, colony, spider, work.kind(),
                path.getEntityPosAtNode(spider, path.getNodeCount() - 1), work.target())
                || !registry.reserveBlock(colony, spider.getUUID(), work.target())) {
            navigation.cancelWorkSearch();
            plan.nearestTargets = null;
            plan.nearestDirectReady = false;
            plan.nearestWork = null;
            plan.nearestPath = null;
            plan.stage = Stage.OPEN_HUNT;
            plan.retryAt = level.getGameTime() + 20L;
            return;
        }
        if (!spider.assignNestTask(new NestTask(work.kind(), work.target(),
                level.getBlockState(work.target()),
                work.kind().isSoil() ? level.getBlockState(work.target().above()) : null), path)) {
            registry.releaseBlock(colony, spider.getUUID());
        }
        planning.remove(spider.getUUID());
    }

    /**
     * The tree log is reserved first when the task has tree access, and nothing further happens if
     * that fails; the block reservation is released when it or the task assignment fails.
     */
    private static void assignTreeWork(ServerLevel level, ColonyData colony,
                                        ColonySavedData registry, ShroomWeaver spider,
                                        ColonyTreeSearch.Result result) {
        NestTask task = result.task();
        if (task.treeAccess() != null && !registry.reserveTree(colony, spider.getUUID(),
                task.treeAccess().log())) return;
        if (registry.reserveBlock(colony, spider.getUUID(), task.target())
                && spider.assignNestTask(task, result.path())) {
            // Publish the spider's updated state once the tree task is accepted.
            registry.recordSpider(colony, spider.getUUID(), spider.snapshot());
        } else {
            registry.releaseBlock(colony, spider.getUUID());
        }
    }

    /**
     * Checks dome work first, then the room kind, then shared kinds in SHARED_KINDS order; while
     * the index is ready, a shared kind counts only if the index lists the position for it.
     */
    private @Nullable InitialWork nearestWorkAtTarget(ServerLevel level, ColonyData colony,
                                                      ShroomWeaver spider, Vec3 stand,
                                                      BlockPos position) {
        // Accept only work that can be done from the reached standing position.
        if (SurfaceDome.unlocked(colony) && SurfaceDome.contains(colony.nestPos(), position)
                && BlockWork.canWorkFrom(level, colony, spider, BlockWork.Kind.DOME, stand, position)) {
            return new InitialWork(BlockWork.Kind.DOME, position);
        }
        BlockWork.Kind roomKind = BlockWork.roomKind(level, position, spider);
        if (roomKind != null && BlockWork.canWorkFrom(level, colony, spider, roomKind, stand, position)) {
            return new InitialWork(roomKind, position);
        }
        for (BlockWork.Kind kind : BlockWork.SHARED_KINDS) {
            if ((!workIndex.ready() || workIndex.candidates(kind).contains(position))
                    && BlockWork.canWorkFrom(level, colony, spider, kind, stand, position)) {
                return new InitialWork(kind, position);
            }
        }
        return null;
    }

    /**
     * Picks the work closest to the spider from room positions near the stand, then lets shared
     * kinds found at the stand replace it only when strictly closer.
     */
    private @Nullable InitialWork nearestWorkAt(ServerLevel level, ColonyData colony,
                                                ShroomWeaver spider, Vec3 stand) {
        InitialWork nearest = null;
        double nearestDistance = Double.POSITIVE_INFINITY;
        // Only room buckets within five blocks of the standing position are checked.
        int minBucketX = Mth.floor(stand.x - 5.0D) >> 2;
        int maxBucketX = Mth.floor(stand.x + 5.0D) >> 2;
        int minBucketY = Mth.floor(stand.y - 5.0D) >> 2;
        int maxBucketY = Mth.floor(stand.y + 5.0D) >> 2;
        int minBucketZ = Mth.floor(stand.z - 5.0D) >> 2;
        int maxBucketZ = Mth.floor(stand.z + 5.0D) >> 2;
        for (int bucketX = minBucketX; bucketX <= maxBucketX; bucketX++) {
            for (int bucketY = minBucketY; bucketY <= maxBucketY; bucketY++) {
                for (int bucketZ = minBucketZ; bucketZ <= maxBucketZ; bucketZ++) {
                    List<BlockPos> bucket = roomBuckets.get(
                            BlockPos.asLong(bucketX, bucketY, bucketZ));
                    if (bucket == null) continue;
                    for (BlockPos position : bucket) {
                        // Skip blocks more than five blocks from the standing position.
                        if (stand.distanceToSqr(Vec3.atCenterOf(position)) > 25.0D) continue;
                        // Ranking uses the spider's current position, not the stand; farther
                        // positions are skipped before the costlier work check.
                        double distance = spider.position()
                                .distanceToSqr(Vec3.atCenterOf(position));
                        if (distance >= nearestDistance) continue;
                        InitialWork work = nearestWorkAtTarget(
                                level, colony, spider, stand, position);
                        if (work != null) {
                            nearest = work;
                            nearestDistance = distance;
                        }
                    }
                }
            }
        }
        for (BlockWork.Kind kind : BlockWork.SHARED_KINDS) {
            // Surface kinds are skipped while surface rules are off.
            if (kind.isSurfaceWork() && !colony.surface().rulesEnabled()) continue;
            BlockPos position = BlockWork.findTargetAt(level, colony, spider, kind, stand);
            if (position != null) {
                double distance = spider.position().distanceToSqr(Vec3.atCenterOf(position));
                if (distance < nearestDistance) {
                    nearest = new InitialWork(kind, position);
                    nearestDistance = distance;
                }
            }
        }
        return nearest;
    }

    /**
     * Drops every cached nearest result and the tree search; a running navigation search is
     * cancelled only if the plan is currently at NEAREST.
     */
    private static void invalidateNearest(Planning plan, WeaverNavigation navigation) {
        plan.nearestTargets = null;
        plan.nearestDirectReady = false;
        plan.nearestWork = null;
        plan.nearestPath = null;
        plan.treeSearch = null;
        if (plan.stage == Stage.NEAREST) navigation.cancelWorkSearch();
    }

    /**
     * Brings a plan up to date with the work index. Nearest plans react to any change in version
     * or readiness; other plans move back to the earliest stage whose kind gained indexed work
     * since the plan last looked.
     */
    private void reconsiderSharedWork(Planning plan, WeaverNavigation navigation) {
        if (plan.nearest) {
            if (plan.workVersion != workIndex.version() || plan.workReady != workIndex.ready()) {
                // A changed index invalidates the cached nearest search whenever either the old
                // or the new index state is ready.
                if (plan.workReady || workIndex.ready()) invalidateNearest(plan, navigation);
                // Any index change clears the retry delay for nearest plans.
                plan.retryAt = 0L;
            }
            plan.workVersion = workIndex.version();
            plan.workReady = workIndex.ready();
            return;
        }
        Stage oldest = null;
        // When the index stops being ready, fall back to the first indexed stage.
        if (plan.workReady && !workIndex.ready() && plan.stage.ordinal() > Stage.STALK.ordinal()) {
            oldest = Stage.STALK;
        }
        // For example, a plan at SOIL whose LOG candidates were added after its recorded version
        // moves back to LOG; later stages with new work only clear the retry delay.
        for (Stage stage : Stage.values()) {
            if (stage.kind == null || workIndex.addedAt(stage.kind) <= plan.workVersion) continue;
            // Newly indexed work makes an earlier stage worth retrying.
            plan.retryAt = 0L;
            if (stage.ordinal() < plan.stage.ordinal() && (oldest == null || stage.ordinal() < oldest.ordinal())) {
                oldest = stage;
            }
        }
        if (oldest != null) {
            navigation.cancelWorkSearch();
            plan.stage = oldest;
            plan.retryAt = 0L;
            plan.indexedStage = null;
        }
        plan.workVersion = workIndex.version();
        plan.workReady = workIndex.ready();
    }

    /**
     * Searches stand positions near the nest for work close to a newborn, with room positions
     * ordered nearest to the spider first; returns true only when a task was assigned, and
     * otherwise cancels the search.
     */
    private boolean assignInitialWork(ServerLevel level, ColonyData colony,
                                      ColonySavedData registry, ShroomWeaver spider,
                                      WeaverNavigation navigation) {
        List<BlockPos> ordered = roomPositions.stream()
                .sorted(Comparator.comparingDouble(
                        position -> spider.position().distanceToSqr(Vec3.atCenterOf(position))))
                .toList();
        Path path = navigation.createNearbyWorkPath(colony.nestPos(),
                ColonyProgression.scanRadius(colony.experience()),
                new InitialWorkSearch(colony.id()),
                stand -> initialWorkAt(level, colony, spider, stand, ordered) != null);
        if (path != null && path.canReach()) {
            Vec3 stand = path.getEntityPosAtNode(spider, path.getNodeCount() - 1);
            InitialWork work = initialWorkAt(level, colony, spider, stand, ordered);
            if (work != null && registry.reserveBlock(colony, spider.getUUID(), work.target())) {
                if (spider.assignNestTask(new NestTask(work.kind(), work.target(),
                        level.getBlockState(work.target()),
                        work.kind().isSoil() ? level.getBlockState(work.target().above()) : null), path)) {
                    return true;
                }
                // The spider rejected the task, so its block reservation is released.
                registry.releaseBlock(colony, spider.getUUID());
            }
        }
        navigation.cancelWorkSearch();
        return false;
    }

    /**
     * Dome work counts within 5 blocks of the stand (squared 25), room work within 3 blocks
     * (squared 9) in the given order, and shared kinds at the stand in SHARED_KINDS order; the
     * first match wins.
     */
    private @Nullable InitialWork initialWorkAt(ServerLevel level, ColonyData colony,
                                               ShroomWeaver spider, Vec3 stand, List<BlockPos> roomWork) {
        // Dome positions count only within five blocks of the standing position.
        if (SurfaceDome.unlocked(colony)) {
            for (BlockPos position : colony.surface().dome().positions(colony.nestPos())) {
                if (stand.distanceToSqr(Vec3.atCenterOf(position)) <= 25.0D
                        && BlockWork.canWorkFrom(level, colony, spider, BlockWork.Kind.DOME, stand, position)) {
                    return new InitialWork(BlockWork.Kind.DOME, position);
                }
            }
        }
        for (BlockPos position : roomWork) {
            if (stand.distanceToSqr(Vec3.atCenterOf(position)) <= 9.0D) {
                BlockWork.Kind roomKind = BlockWork.roomKind(level, position, spider);
                if (roomKind != null && BlockWork.canWorkFrom(level, colony, spider, roomKind, stand, position)) {
                    return new InitialWork(roomKind, position);
                }
            }
        }
        for (BlockWork.Kind kind : BlockWork.SHARED_KINDS) {
            BlockPos position = BlockWork.findTargetAt(level, colony, spider, kind, stand);
            if (position != null) return new InitialWork(kind, position);
        }
        return null;
    }

    /**
     * Collects potential targets within the scan radius of the nest, excluding kinship players,
     * then updates local targets and reservations. For example, radius 16 gives a 32-block box,
     * then a squared-distance check of 256.
     */
    private void scanTargets(ServerLevel level, ColonyData colony, ColonySavedData registry) {
        int radius = ColonyProgression.scanRadius(colony.experience());
        Vec3 center = Vec3.atCenterOf(colony.nestPos());
        detectedTargets = level.getEntitiesOfClass(LivingEntity.class,
                AABB.ofSize(center, radius * 2.0D, radius * 2.0D, radius * 2.0D),
                target -> center.distanceToSqr(target.position()) <= (double)radius * radius
                        && !colony.isKinshipPlayer(target.getUUID())
                        && WeaverTargets.isPotentialTarget(target));
        Map<UUID, LivingEntity> visible = new HashMap<>();
        detectedTargets.forEach(target -> visible.put(target.getUUID(), target));
        // Iterates over a snapshot of the living member set.
        for (UUID spiderId : List.copyOf(colony.livingSpiders())) {
            ShroomWeaver spider = level.getEntity(spiderId) instanceof ShroomWeaver loadedSpider
                    ? loadedSpider : null;
            // Forget a remembered local target that is gone, or neither known nor attackable and visible.
            if (spider != null && spider.isAwaitingLocalTarget()) {
                LivingEntity rememberedEntity = level.getEntity(spider.rememberedLocalTarget())
                        instanceof LivingEntity candidate ? candidate : null;
                if (rememberedEntity == null ||
                        (!spider.isKnownLocalTarget(rememberedEntity)
                                && (!spider.canAttack(rememberedEntity)
                                    || !spider.hasLineOfSight(rememberedEntity)))) {
                    spider.forgetLocalTarget();
                }
            }
            UUID targetId = colony.reservedTarget(spiderId);
            if (targetId == null) continue;
            LivingEntity target = visible.get(targetId);
            // A reserved target that is still visible stays reserved if the spider is unloaded or
            // can still attack it.
            if (target != null && (spider == null || spider.canAttack(target))) continue;
            // A spider hunting its reserved target ends the hunt; otherwise the colony reservation
            // is released directly.
            if (spider != null && targetId.equals(spider.huntTargetId())) {
                spider.finishHuntTask();
            } else {
                registry.releaseTarget(colony, spiderId);
            }
        }
        hasScannedTargets = true;
    }

    /**
     * Planning order for a member; ordinal comparisons rely on this order, and next() wraps from
     * COVERED_SOIL back to OPEN_HUNT. Only the stages from STALK on have an index kind.
     */
    private enum Stage {
        OPEN_HUNT(null),
        NEAREST(null),
        DOME(null),
        ROOM(null),
        STALK(BlockWork.Kind.STALK),
        LOG(BlockWork.Kind.LOG),
        FERTILIZE(BlockWork.Kind.FERTILIZE),
        MUSHROOM(BlockWork.Kind.MUSHROOM),
        SOIL(BlockWork.Kind.SOIL),
        AMETHYST(BlockWork.Kind.AMETHYST),
        STONE(BlockWork.Kind.STONE),
        COVERED_SOIL(BlockWork.Kind.COVERED_SOIL);

        private final BlockWork.Kind kind;

        Stage(BlockWork.Kind kind) {
            this.kind = kind;
        }

        private Stage next() {
            return values()[(ordinal() + 1) % values().length];
        }
    }

    /**
     * Search state for one member, kept across ticks until a path is found or its inputs change.
     */
    private static final class Planning {
        private Map<BlockPos, BlockWork.Kind> roomTargets;
        private Set<BlockPos> domeTargets;
        private final Set<UUID> prey;
        /**
         * New plans start by looking for prey.
         */
        private Stage stage = Stage.OPEN_HUNT;
        private long retryAt;
        /**
         * Index version and readiness seen when the plan last synced, used to detect newly indexed
         * work.
         */
        private long workVersion;
        private boolean workReady;
        // Indexed targets stay fixed while a search for the same stage and index version spans ticks.
        private @Nullable Stage indexedStage;
        private long indexedAddedAt;
        private Set<BlockPos> indexedTargets = Set.of();
        private final boolean nearest;
        /**
         * Cached nearest-stage state; invalidateNearest clears all of it.
         */
        private @Nullable Set<BlockPos> nearestTargets;
        private @Nullable ColonyTreeSearch treeSearch;
        /**
         * Set when a LOG path search found nothing, so the next attempt uses the tree search even
         * without a ready index.
         */
        private boolean treeFallback;
        private boolean nearestDirectReady;
        private @Nullable InitialWork nearestWork;
        private @Nullable Path nearestPath;

        private Planning(Map<BlockPos, BlockWork.Kind> roomTargets, Set<BlockPos> domeTargets,
                         Set<UUID> prey, ColonyWorkIndex index, boolean nearest) {
            this.roomTargets = Map.copyOf(roomTargets);
            this.domeTargets = Set.copyOf(domeTargets);
            this.prey = Set.copyOf(prey);
            this.workVersion = index.version();
            this.workReady = index.ready();
            this.nearest = nearest;
        }
    }

    /**
     * Chooses which members work in nearest mode: none in colonies below 8, otherwise the first
     * quarter, rounded up, of the UUID-sorted members. For example, 10 members give (10 + 3) / 4 =
     * 3 workers.
     */
    static final class NearestWorkers {
        // The assignment rule depends only on membership, not world state. Caching it keeps the
        // common steady-state assignment path independent of the Colony's size.
        private Set<UUID> members = Set.of();
        private List<UUID> ordered = List.of();
        private Set<UUID> nearest = Set.of();

        List<UUID> update(Set<UUID> living) {
            if (!members.equals(living)) {
                members = Set.copyOf(living);
                ordered = living.stream().sorted().toList();
                nearest = living.size() < 8
                        ? Set.of()
                        : Set.copyOf(ordered.subList(0, (living.size() + 3) / 4));
            }
            return ordered;
        }

        boolean contains(UUID id) {
            return nearest.contains(id);
        }
    }

    /**
     * A member's view of candidates, tagged with the three values it was built under.
     */
    private record MemberWork(long roomVersion, long eligibilityVersion, boolean webReady,
                              Map<BlockPos, BlockWork.Kind> room, Set<BlockPos> dome) {}

    /**
     * Identity given to navigation searches: colony, stage and whether the target set came from
     * the index; record equality makes equal purposes compare equal.
     */
    private record SearchPurpose(UUID colony, Stage stage, boolean indexed) {}

    private record InitialWorkSearch(UUID colony) {}

    /**
     * Work kind and target block chosen for a stand position.
     */
    private record InitialWork(BlockWork.Kind kind, BlockPos target) {}
}
