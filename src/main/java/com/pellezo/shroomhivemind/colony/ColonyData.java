/*
 * Holds the saved state of one spider colony: its identity, nest, two weaver variants, member
 * spiders with their contribution values, block, tree and target reservations, timers and
 * experience, plus migration, surface, nomad and task-attempt state kept in helper objects. The
 * package-private mutators return whether anything changed, and each real change calls changed()
 * to bump the revision. Changes that affect which work spiders may take also bump
 * workEligibilityVersion. save() writes everything to one NBT compound, and load() rebuilds it,
 * clamping numbers and re-checking reservations in an order that keeps ownership unique.
 * migratedCopy clones a colony for a new nest through a save/load round trip.
 */
package com.pellezo.shroomhivemind.colony;

import com.pellezo.shroomhivemind.colony.migration.MigrationData;
import com.pellezo.shroomhivemind.colony.task.BlockWork;
import com.pellezo.shroomhivemind.entity.WeaverVariant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.phys.Vec3;

public final class ColonyData {
    /**
     * Full window length in ticks. advanceWindow holds the window at this value while a player is
     * loaded and counts down from it otherwise.
     */
    public static final int WINDOW_DURATION = 48_000;
    /**
     * One reward cycle inside the window. A window that counts down from 48,000 without a player
     * spans exactly two cycles.
     */
    private static final int WINDOW_CYCLE = 24_000;

    private final UUID id;
    @Nullable
    private final UUID owner;
    private final ResourceKey<Level> dimension;
    private final BlockPos nestPos;
    private final WeaverVariant firstVariant;
    private final WeaverVariant secondVariant;
    /**
     * Keys are the member spiders. Values are each spider's contribution, kept within 0..XP_LIMIT
     * by reconcileContribution and load.
     */
    private final Map<UUID, Long> livingSpiders = new HashMap<>();
    /**
     * Read-only live view of the member keys, so callers see later adds and removes without
     * holding a mutable set.
     */
    private final Set<UUID> livingSpiderView = Collections.unmodifiableSet(livingSpiders.keySet());
    /**
     * Spiders picked by selectExcessPopulation for removal. They are subtracted from the member
     * count so they are not picked twice, and removeSpider drops them.
     */
    private final Set<UUID> populationRemovals = new HashSet<>();
    /**
     * Spiders taken out of membership during a migration. addSpider refuses them until
     * removeSpider clears the entry.
     */
    private final Set<UUID> migrationDeaths = new HashSet<>();
    /**
     * Paired with blockOwners as a two-way index, so each spider holds at most one block and each
     * block has at most one owner. Only putBlockReservation, removeBlockReservation and
     * clearBlockReservations change the pair.
     */
    private final Map<UUID, BlockPos> blockReservations = new HashMap<>();
    private final Map<BlockPos, UUID> blockOwners = new HashMap<>();
    /**
     * Paired with treeOwners in the same way as the block maps, for tree positions.
     */
    private final Map<UUID, BlockPos> treeReservations = new HashMap<>();
    private final Map<BlockPos, UUID> treeOwners = new HashMap<>();
    /**
     * Spider to hunted entity. Several spiders may share one target, up to the limit that
     * canReserveTarget applies.
     */
    private final Map<UUID, UUID> targetReservations = new HashMap<>();
    /**
     * Always replaced by an immutable copy, never changed in place. Targets listed here skip the
     * per-target hunter limit.
     */
    private Set<UUID> roomDefenseTargets = Set.of();
    private final Map<UUID, SpiderReturn> returningSpiders = new HashMap<>();
    private final Map<UUID, SpiderSnapshot> snapshots = new HashMap<>();
    /**
     * Earlier colony ids and their nest positions, collected across migrations by
     * inheritCompassHistory.
     */
    private final Map<UUID, BlockPos> compassPredecessors = new HashMap<>();
    private final Set<UUID> kinshipPlayers = new HashSet<>();
    private RoomPlan room;
    private boolean active = true;
    private long experience;
    /**
     * Incremented by changed() and stops at Long.MAX_VALUE. It is saved and restored.
     */
    private long revision;
    /**
     * Incremented whenever membership, reservations or task-attempt results change. It is not
     * written by save.
     */
    private long workEligibilityVersion;
    private int spawnTicks;
    private int spawnRetryTicks;
    private int targetScanTicks;
    private int windowTicks;
    private int windowCycleTicks;
    private MigrationData migration = new MigrationData();
    private SurfaceData surface = new SurfaceData();
    private NomadData nomad = new NomadData();
    private TaskAttemptLedger taskAttempts = new TaskAttemptLedger();

    public MigrationData migration() {
        return migration;
    }

    public SurfaceData surface() {
        return surface;
    }

    public NomadData nomad() {
        return nomad;
    }

    public boolean isKinshipPlayer(UUID player) {
        return kinshipPlayers.contains(player);
    }

    Set<UUID> kinshipPlayers() {
        return Collections.unmodifiableSet(kinshipPlayers);
    }

    /**
     * Returns false when the colony is inactive or the player is already kin. Otherwise every
     * spider's reservation on that player is dropped, along with any defense-target entry.
     */
    boolean befriend(UUID player) {
        if (!active || !kinshipPlayers.add(player)) {
            return false;
        }
        // removeIf on the values view deletes the matching map entries, which frees every spider
        // that was hunting this player.
        if (targetReservations.values().removeIf(player::equals)) {
            workEligibilityVersion++;
        }
        if (roomDefenseTargets.contains(player)) {
            // roomDefenseTargets is immutable, so it is rebuilt without the player instead of
            // being edited in place.
            var targets = new HashSet<>(roomDefenseTargets);
            targets.remove(player);
            roomDefenseTargets = Set.copyOf(targets);
        }
        changed();
        return true;
    }

    public void surfaceChanged() {
        changed();
    }

    public boolean initializeSurface(boolean openSky) {
        // The && short-circuits, so the nest is added as a nomad site only when surface rules are
        // on. A change is reported if the classification or the site list changed.
        boolean initialized = surface.classify(openSky);
        boolean site = surface.rulesEnabled() && nomad.addSite(nestPos);
        if (!initialized && !site) {
            return false;
        }
        changed();
        return true;
    }

    public boolean finalStructureReady() {
        return active && nomad.finalStructureReady();
    }

    public boolean consumeFinalStructure() {
        if (!nomad.consumeFinalStructure()) {
            return false;
        }
        changed();
        return true;
    }

    void migrationChanged() {
        changed();
    }

    @Nullable
    ColonyData migratedCopy(BlockPos destination, RandomSource random) {
        if (!active || migration.stage() != MigrationData.Stage.TRANSFER) {
            return null;
        }
        if (migration.nomadic()) {
            if (!destination.equals(migration.destination())
                    || !surface.rulesEnabled()
                    || !NomadData.withinAllSites(destination, nomad.history())) {
                return null;
            }
        } else if (destination.getX() != nestPos.getX()
                || destination.getZ() != nestPos.getZ()
                || destination.getY() <= nestPos.getY()) {
            return null;
        }
        // The clone gets a fresh random id and the new nest. Dropping "Room" makes load keep the
        // empty RoomPlan the constructor builds around the destination, and it is then expanded to
        // the radius the current experience allows.
        var copied = save();
        copied.putUUID("Id", UUID.randomUUID());
        copied.putLong("NestPos", destination.asLong());
        copied.remove("Room");
        var replacement = load(copied);
        // Records this colony's id and old nest in the clone, on top of the predecessors it
        // already had.
        replacement.inheritCompassHistory(this);
        replacement.room.expand(ColonyProgression.roomRadius(experience), random);
        // Block, tree and target reservations all referred to the old site, so the clone starts
        // without any.
        replacement.clearBlockReservations();
        replacement.targetReservations.clear();
        replacement.surface.relocated();
        replacement.surface.enableRules();
        if (migration.nomadic()) {
            replacement.nomad.succeeded(destination);
        } else {
            replacement.nomad.addSite(destination);
        }
        replacement.migration.finish();
        replacement.changed();
        return replacement;
    }

    Map<UUID, BlockPos> compassPredecessors() {
        return Collections.unmodifiableMap(compassPredecessors);
    }

    /**
     * The id check keeps a colony from listing itself as its own predecessor when the previous
     * colony shares its id.
     */
    void inheritCompassHistory(ColonyData previous) {
        compassPredecessors.putAll(previous.compassPredecessors);
        if (!id.equals(previous.id)) {
            compassPredecessors.put(previous.id, previous.nestPos);
        }
    }

    ColonyData(
            UUID id, @Nullable UUID owner, ResourceKey<Level> dimension, BlockPos nestPos,
            WeaverVariant firstVariant, WeaverVariant secondVariant, int spawnTicks) {
        // A colony needs two distinct variants, because chooseVariant picks between them. load
        // relies on this check too, so a saved tag with equal variants fails to load.
        if (firstVariant == secondVariant) {
            throw new IllegalArgumentException("A colony must have two different variants");
        }
        this.id = id;
        this.owner = owner;
        this.dimension = dimension;
        // The nest is stored immutable because it is used for map keys and distance checks, and a
        // mutable BlockPos could change later.
        this.nestPos = nestPos.immutable();
        this.room = new RoomPlan(this.nestPos);
        this.firstVariant = firstVariant;
        this.secondVariant = secondVariant;
        this.spawnTicks = spawnTicks;
    }

    public static ColonyData create(
            UUID id, @Nullable UUID owner, ResourceKey<Level> dimension, BlockPos pos,
            RandomSource random) {
        return create(id, owner, dimension, pos, random, null);
    }

    public static ColonyData create(
            UUID id, @Nullable UUID owner, ResourceKey<Level> dimension, BlockPos pos,
            RandomSource random, @Nullable ResourceKey<Biome> nestBiome) {
        // A lush-caves nest always gets LUSH first and a deep-dark nest SCULK; otherwise the first
        // variant is uniform. The second is drawn from n-1 slots and shifted past the first. With
        // four variants and first=1, draws 0,1,2 become 0,2,3, so it never equals the first and is
        // uniform over the rest. At least two variants are needed for nextInt to accept its bound.
        var variants = WeaverVariant.values();
        int first = Biomes.LUSH_CAVES.equals(nestBiome) ? WeaverVariant.LUSH.ordinal()
                : Biomes.DEEP_DARK.equals(nestBiome) ? WeaverVariant.SCULK.ordinal()
                : random.nextInt(variants.length);
        int second = random.nextInt(variants.length - 1);
        if (second >= first) {
            second++;
        }
        var colony = new ColonyData(
                id, owner, dimension, pos, variants[first], variants[second],
                nextSpawnInterval(random));
        // Gives a new colony the room radius allowed at zero experience.
        colony.expandRoom(random);
        return colony;
    }

    public UUID id() {
        return id;
    }

    @Nullable
    public UUID owner() {
        return owner;
    }

    public boolean isNatural() {
        return owner == null;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public BlockPos nestPos() {
        return nestPos;
    }

    public WeaverVariant firstVariant() {
        return firstVariant;
    }

    public WeaverVariant secondVariant() {
        return secondVariant;
    }

    public WeaverVariant chooseVariant(RandomSource random) {
        // Even odds between the two variants.
        return random.nextBoolean() ? firstVariant : secondVariant;
    }

    public boolean isActive() {
        return active;
    }

    public long experience() {
        return experience;
    }

    public long revision() {
        return revision;
    }

    long workEligibilityVersion() {
        return workEligibilityVersion;
    }

    public int spawnTicks() {
        return spawnTicks;
    }

    public int spawnRetryTicks() {
        return spawnRetryTicks;
    }

    public int windowTicks() {
        return windowTicks;
    }

    public int windowCycleTicks() {
        return windowCycleTicks;
    }

    /**
     * Refuses when the colony is inactive or the window is already full. The cycle counter is
     * reset only when the window was closed, so refreshing an open window keeps the progress of
     * the current cycle.
     */
    boolean startWindow() {
        if (!active || windowTicks == WINDOW_DURATION) {
            return false;
        }
        if (windowTicks == 0) {
            windowCycleTicks = 0;
        }
        windowTicks = WINDOW_DURATION;
        changed();
        return true;
    }

    /**
     * Returns the experience earned on this tick. A loaded player keeps the window full; otherwise
     * it loses one tick. Starting at 48,000 with no player, tick 24,000 pays 100 (window 24,000)
     * and tick 48,000 pays 100 as the window hits 0, for 200 in total.
     */
    long advanceWindow(boolean playerLoaded) {
        if (!active || windowTicks == 0) {
            return 0L;
        }
        if (playerLoaded) {
            windowTicks = WINDOW_DURATION;
        } else {
            windowTicks--;
        }
        windowCycleTicks++;
        // Each completed cycle inside the window yields a fixed experience reward.
        long reward = windowCycleTicks == WINDOW_CYCLE
                ? 100L
                : 0L;
        // The cycle restarts after a payout, and also when the window expires, so partial progress
        // is not carried into a later window.
        if (reward > 0L || windowTicks == 0) {
            windowCycleTicks = 0;
        }
        // Runs on every tick while a window is open, so the revision rises each tick during a
        // window.
        changed();
        return reward;
    }

    /**
     * Unlike startWindow this does not check active. It reports false only when no window is open.
     */
    boolean resetWindow() {
        if (windowTicks == 0) {
            return false;
        }
        windowTicks = 0;
        windowCycleTicks = 0;
        changed();
        return true;
    }

    public Set<UUID> livingSpiders() {
        return livingSpiderView;
    }

    public boolean isPendingPopulationRemoval(UUID spider) {
        return populationRemovals.contains(spider);
    }

    public boolean isPendingMigrationDeath(UUID spider) {
        return migrationDeaths.contains(spider);
    }

    Set<UUID> migrationDeaths() {
        // Returns a copy, so callers can iterate it while spiders are being removed.
        return Set.copyOf(migrationDeaths);
    }

    boolean markMigrationDeath(UUID spider) {
        // Because && binds tighter than ||, this rejects inactive colonies, any stage other than
        // COMPLETE, GATHERING or TRANSFER, and spiders that are not members.
        if (!active
                || migration.stage() != MigrationData.Stage.COMPLETE
                        && migration.stage() != MigrationData.Stage.GATHERING
                        && migration.stage() != MigrationData.Stage.TRANSFER
                || !livingSpiders.containsKey(spider)) {
            return false;
        }
        // removeSpider also deletes any migrationDeaths entry and clears reservations, so the
        // death must be recorded after it.
        removeSpider(spider);
        migrationDeaths.add(spider);
        changed();
        return true;
    }

    Set<UUID> populationRemovals() {
        return Set.copyOf(populationRemovals);
    }

    boolean selectExcessPopulation(RandomSource random) {
        if (!active) {
            return false;
        }
        // Spiders already picked are not counted again. For example, 12 members with 2 already
        // picked and a cap of 8 gives 2 more picks.
        int excess = livingSpiders.size() - populationRemovals.size()
                - ColonyProgression.spiderCap(experience);
        if (excess <= 0) {
            return false;
        }
        var available = new ArrayList<>(livingSpiders.keySet());
        available.removeAll(populationRemovals);
        // A partial Fisher–Yates shuffle: each step swaps a random unpicked element into slot i,
        // giving distinct, uniformly chosen spiders.
        for (int i = 0; i < excess; i++) {
            int selected = i + random.nextInt(available.size() - i);
            Collections.swap(available, i, selected);
            populationRemovals.add(available.get(i));
        }
        changed();
        return true;
    }

    public long contribution(UUID spiderId) {
        return livingSpiders.getOrDefault(spiderId, 0L);
    }

    public RoomPlan room() {
        return room;
    }

    public boolean canAttemptTask(UUID worker, BlockWork.Kind kind, BlockPos target) {
        return taskAttempts.canAttempt(worker, kind, target);
    }

    public boolean isTaskBlacklisted(BlockWork.Kind kind, BlockPos target) {
        return taskAttempts.isBlacklisted(kind, target);
    }

    boolean recordTaskFailure(UUID worker, BlockWork.Kind kind, BlockPos target) {
        // Only members of an active colony count. The ledger decides whether the failure was
        // recorded, and a recorded one can change which tasks are eligible, so the version is
        // bumped.
        if (!active || !livingSpiders.containsKey(worker)
                || !taskAttempts.recordFailure(worker, kind, target)) {
            return false;
        }
        workEligibilityVersion++;
        changed();
        return true;
    }

    /**
     * Same guards as recordTaskFailure. The ledger's complete() result decides whether anything
     * changed.
     */
    boolean completeTaskAttempt(UUID worker, BlockWork.Kind kind, BlockPos target) {
        if (!active || !livingSpiders.containsKey(worker)
                || !taskAttempts.complete(kind, target)) {
            return false;
        }
        workEligibilityVersion++;
        changed();
        return true;
    }

    public boolean contains(ResourceKey<Level> dimension, Vec3 position) {
        // A sphere around the nest's block center whose radius grows with experience. The radius
        // is widened to double before squaring so the product cannot overflow int; a radius of 32
        // accepts squared distances up to 1024.
        int radius = ColonyProgression.scanRadius(experience);
        return this.dimension.equals(dimension) && nestPos.distToCenterSqr(position) <= (double) radius * radius;
    }

    public Map<UUID, SpiderReturn> returningSpiders() {
        return Collections.unmodifiableMap(returningSpiders);
    }

    @Nullable
    public SpiderSnapshot lastKnownSpider(UUID spider) {
        return snapshots.get(spider);
    }

    boolean recordSpider(UUID spider, SpiderSnapshot snapshot) {
        // Works only for members, even in an inactive colony. An equal snapshot is skipped so the
        // revision moves only on a real change.
        if (!livingSpiders.containsKey(spider) || snapshot.equals(snapshots.get(spider))) {
            return false;
        }
        snapshots.put(spider, snapshot);
        changed();
        return true;
    }

    boolean updateReturn(UUID spider, @Nullable SpiderReturn state) {
        if (!active || !livingSpiders.containsKey(spider)) {
            return false;
        }
        // null removes the entry. put and remove return the old value, and when it equals the new
        // state nothing changed, so false is returned.
        var previous = state == null ? returningSpiders.remove(spider) : returningSpiders.put(spider, state);
        if (Objects.equals(previous, state)) {
            return false;
        }
        changed();
        return true;
    }

    boolean clearReturns() {
        // Also used on inactive colonies. It reports false when nothing was returning.
        if (returningSpiders.isEmpty()) {
            return false;
        }
        returningSpiders.clear();
        changed();
        return true;
    }

    public boolean canReserve(UUID spider, BlockPos pos) {
        // A spider that is hunting an entity may not take a block.
        return !targetReservations.containsKey(spider) && canClaimBlock(spider, pos);
    }

    /**
     * Unlike canReserve, this ignores the spider's own current block. It only needs pos to be free
     * of other spiders' block and tree claims, so the next block can be checked before the current
     * one is released.
     */
    public boolean canReserveAfterCurrent(UUID spider, BlockPos pos) {
        var blockOwner = blockOwners.get(pos);
        var treeOwner = treeOwners.get(pos);
        return active && livingSpiders.containsKey(spider)
                && !targetReservations.containsKey(spider)
                && (blockOwner == null || blockOwner.equals(spider))
                && (treeOwner == null || treeOwner.equals(spider));
    }

    /**
     * The tree at pos must be free or the spider's own. A spider with a block may claim only that
     * same block; one without may claim any block no spider holds.
     */
    public boolean canClaimBlock(UUID spider, BlockPos pos) {
        var treeOwner = treeOwners.get(pos);
        return active && livingSpiders.containsKey(spider)
                && (treeOwner == null || treeOwner.equals(spider))
                && (blockReservations.containsKey(spider)
                ? pos.equals(blockReservations.get(spider))
                : !blockOwners.containsKey(pos));
    }

    public boolean ownsReservation(UUID spider, BlockPos pos) {
        return pos.equals(blockReservations.get(spider));
    }

    /**
     * A spider may hold one tree at a time, and only while it has no target. Neither a block claim
     * nor a tree claim by another spider may sit at pos.
     */
    public boolean canReserveTree(UUID spider, BlockPos pos) {
        var blockOwner = blockOwners.get(pos);
        var treeOwner = treeOwners.get(pos);
        return active && livingSpiders.containsKey(spider)
                && !targetReservations.containsKey(spider)
                && (!treeReservations.containsKey(spider) || pos.equals(treeReservations.get(spider)))
                && (blockOwner == null || blockOwner.equals(spider))
                && (treeOwner == null || treeOwner.equals(spider));
    }

    public boolean ownsTreeReservation(UUID spider, BlockPos pos) {
        return pos.equals(treeReservations.get(spider));
    }

    @Nullable
    public UUID reservedTarget(UUID spider) {
        return targetReservations.get(spider);
    }

    public boolean canReserveTarget(UUID spider, UUID target) {
        // Kin players are never targets, and a spider busy with a block or tree cannot hunt. A
        // spider that already has a target is only allowed that same one.
        if (!active || isKinshipPlayer(target) || !livingSpiders.containsKey(spider)
                || blockReservations.containsKey(spider) || treeReservations.containsKey(spider)) {
            return false;
        }
        if (targetReservations.containsKey(spider)) {
            return target.equals(targetReservations.get(spider));
        }
        if (roomDefenseTargets.contains(target)) {
            return true;
        }
        // Counts hunters already on this target against a limit based on colony size. With a limit
        // of 3, two hunters bring remaining to 1 and the spider may join; a third hunter brings it
        // to 0 and the answer is false.
        int remaining = ColonyProgression.huntersPerTarget(livingSpiders.size());
        for (UUID reserved : targetReservations.values()) {
            if (target.equals(reserved) && --remaining == 0) {
                return false;
            }
        }
        return true;
    }

    void roomDefenseTargets(Set<UUID> targets) {
        roomDefenseTargets = Set.copyOf(targets);
    }

    boolean reserveTarget(UUID spider, UUID target) {
        // canReserveTarget answers true when a spider asks for its current target again, so this
        // extra check makes a repeat reservation return false.
        if (!canReserveTarget(spider, target) || targetReservations.containsKey(spider)) {
            return false;
        }
        targetReservations.put(spider, target);
        workEligibilityVersion++;
        changed();
        return true;
    }

    boolean releaseTarget(UUID spider) {
        if (targetReservations.remove(spider) == null) {
            return false;
        }
        workEligibilityVersion++;
        changed();
        return true;
    }

    boolean reserve(UUID spider, BlockPos pos) {
        // canReserve allows a spider's own current block, so the containsKey check turns a second
        // reserve into false. reserveTree instead answers true for a repeat.
        if (!canReserve(spider, pos) || blockReservations.containsKey(spider)) {
            return false;
        }
        putBlockReservation(spider, pos);
        changed();
        return true;
    }

    boolean reserveTree(UUID spider, BlockPos pos) {
        if (!canReserveTree(spider, pos)) {
            return false;
        }
        // A repeat of the spider's current tree succeeds without bumping the revision or the
        // eligibility version.
        if (ownsTreeReservation(spider, pos)) {
            return true;
        }
        putTreeReservation(spider, pos);
        changed();
        return true;
    }

    boolean release(UUID spider) {
        // Frees both the block and the tree held by the spider.
        if (!removeBlockReservation(spider)) {
            return false;
        }
        changed();
        return true;
    }

    private void putBlockReservation(UUID spider, BlockPos pos) {
        // An immutable copy is stored because a mutable BlockPos passed in could change after it
        // became a map key.
        var immutable = pos.immutable();
        blockReservations.put(spider, immutable);
        blockOwners.put(immutable, spider);
        workEligibilityVersion++;
    }

    private void putTreeReservation(UUID spider, BlockPos pos) {
        var immutable = pos.immutable();
        treeReservations.put(spider, immutable);
        treeOwners.put(immutable, spider);
        workEligibilityVersion++;
    }

    private boolean removeBlockReservation(UUID spider) {
        var pos = blockReservations.remove(spider);
        var tree = treeReservations.remove(spider);
        if (pos == null && tree == null) {
            return false;
        }
        if (pos != null) {
            // The two-argument remove deletes the owner entry only if it still names this spider,
            // so another spider's claim on the same position stays intact.
            blockOwners.remove(pos, spider);
        }
        if (tree != null) {
            treeOwners.remove(tree, spider);
        }
        workEligibilityVersion++;
        return true;
    }

    private void clearBlockReservations() {
        blockReservations.clear();
        blockOwners.clear();
        treeReservations.clear();
        treeOwners.clear();
        workEligibilityVersion++;
    }

    boolean expandRoom(RandomSource random) {
        // The room grows only to the radius allowed by the current experience. It reports a change
        // only when the room actually expanded.
        if (!active || !room.expand(ColonyProgression.roomRadius(experience), random)) {
            return false;
        }
        changed();
        return true;
    }

    public boolean isAt(ResourceKey<Level> dimension, BlockPos pos) {
        return this.dimension.equals(dimension) && nestPos.equals(pos);
    }

    /**
     * Turns the colony inactive, so every guarded mutator refuses from now on. Window,
     * reservations and returns are cleared, while membership, snapshots and experience are kept
     * and saved.
     */
    void finish() {
        active = false;
        migration.stop();
        windowTicks = 0;
        windowCycleTicks = 0;
        clearBlockReservations();
        targetReservations.clear();
        returningSpiders.clear();
        changed();
    }

    boolean addSpider(UUID spiderId) {
        // A spider pending a migration death cannot rejoin. putIfAbsent keeps an existing member's
        // contribution and makes a duplicate add return false, and new members start at zero.
        if (!active || migrationDeaths.contains(spiderId)
                || livingSpiders.putIfAbsent(spiderId, 0L) != null) {
            return false;
        }
        workEligibilityVersion++;
        changed();
        return true;
    }

    boolean removeSpider(UUID spiderId) {
        // Also succeeds for a spider that is only pending a migration death, then clears every
        // per-spider record.
        boolean pendingDeath = migrationDeaths.remove(spiderId);
        if (livingSpiders.remove(spiderId) == null && !pendingDeath) {
            return false;
        }
        removeBlockReservation(spiderId);
        targetReservations.remove(spiderId);
        returningSpiders.remove(spiderId);
        snapshots.remove(spiderId);
        populationRemovals.remove(spiderId);
        workEligibilityVersion++;
        changed();
        return true;
    }

    boolean reconcileContribution(UUID spiderId, long contribution) {
        // Contribution only rises. The reported value is clamped to 0..XP_LIMIT first. With
        // current 50, a report of 40 changes nothing, and a report above XP_LIMIT is stored as
        // XP_LIMIT.
        long current = contribution(spiderId);
        long updated = Math.clamp(contribution, 0L, ColonyProgression.XP_LIMIT);
        if (!livingSpiders.containsKey(spiderId) || updated <= current) {
            return false;
        }
        livingSpiders.put(spiderId, updated);
        changed();
        return true;
    }

    boolean advanceSpawnTimer() {
        // The spawn countdown pauses while the colony is at its cap and stops at zero. It returns
        // true only on ticks that counted down.
        if (!active || livingSpiders.size() >= ColonyProgression.spiderCap(experience) || spawnTicks == 0) {
            return false;
        }
        spawnTicks--;
        changed();
        return true;
    }

    boolean advanceTargetScanTimer() {
        if (!active) {
            return false;
        }
        // Returns true once every 20 calls: from 0 it fires and reloads to 19, then 19 calls count
        // down with false. Every call bumps the revision.
        if (targetScanTicks > 0) {
            targetScanTicks--;
            changed();
            return false;
        }
        targetScanTicks = 19;
        changed();
        return true;
    }

    void resetSpawnTimer(RandomSource random) {
        // Starts a new 600–1200 tick interval and cancels any pending retry delay.
        spawnTicks = nextSpawnInterval(random);
        spawnRetryTicks = 0;
        changed();
    }

    boolean advanceSpawnRetryTimer() {
        if (!active || spawnRetryTicks == 0) {
            return false;
        }
        spawnRetryTicks--;
        changed();
        return true;
    }

    boolean delaySpawnRetry() {
        // A retry delay of 60 ticks. It reports false if the delay is already at 60.
        if (!active || spawnRetryTicks == 60) {
            return false;
        }
        spawnRetryTicks = 60;
        changed();
        return true;
    }

    boolean addExperience(long amount) {
        if (!active || amount == 0L) {
            return false;
        }
        // The old and new totals reach the nomad state before experience is updated. A zero
        // amount, or one ColonyProgression leaves unchanged, reports false.
        long updated = ColonyProgression.addExperience(experience, amount);
        if (updated == experience) {
            return false;
        }
        nomad.experienceChanged(experience, updated);
        experience = updated;
        changed();
        return true;
    }

    private void changed() {
        if (revision < Long.MAX_VALUE) {
            revision++;
        }
    }

    static int nextSpawnInterval(RandomSource random) {
        // nextInt(601) yields 0..600, so intervals run from 600 to 1200 ticks, the same bound load
        // clamps to.
        return 600 + random.nextInt(601);
    }

    /**
     * Keys holding default values are left out; load reads an absent number as zero and an absent
     * list as empty. Per-spider reservations, returns and snapshots go inside each LivingSpiders
     * entry.
     */
    public CompoundTag save() {
        var tag = new CompoundTag();
        tag.putUUID("Id", id);
        var kinship = new ListTag();
        kinshipPlayers.forEach(player -> kinship.add(NbtUtils.createUUID(player)));
        tag.put("KinshipPlayers", kinship);
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
        tag.putString("Dimension", dimension.location().toString());
        tag.putLong("NestPos", nestPos.asLong());
        if (!compassPredecessors.isEmpty()) {
            var predecessors = new ListTag();
            compassPredecessors.forEach((previousId, previousPos) -> {
                var previous = new CompoundTag();
                previous.putUUID("Id", previousId);
                previous.putLong("NestPos", previousPos.asLong());
                predecessors.add(previous);
            });
            tag.put("CompassPredecessors", predecessors);
        }
        tag.putString("FirstVariant", firstVariant.id());
        tag.putString("SecondVariant", secondVariant.id());
        tag.putBoolean("Active", active);
        tag.putLong("Experience", experience);
        tag.put("Surface", surface.save());
        tag.put("Nomad", nomad.save());
        tag.putLong("Revision", revision);
        tag.putInt("SpawnTicks", spawnTicks);
        if (spawnRetryTicks > 0) {
            tag.putInt("SpawnRetryTicks", spawnRetryTicks);
        }
        var attempts = taskAttempts.save();
        if (!attempts.isEmpty()) {
            tag.put("TaskAttempts", attempts);
        }
        // Migration is written only when it differs from a fresh READY state with no failures or
        // attempts. Otherwise load keeps the new MigrationData.
        if (migration.stage() != MigrationData.Stage.READY || migration.timeoutFailures() > 0
                || migration.attemptNumber() > 0) {
            tag.put("Migration", migration.save());
        }
        if (windowTicks > 0) {
            tag.putInt("WindowTicks", windowTicks);
            tag.putInt("WindowCycleTicks", windowCycleTicks);
        }
        if (targetScanTicks > 0) {
            tag.putInt("TargetScanTicks", targetScanTicks);
        }
        // A room of radius 0 is omitted, and load then keeps the empty RoomPlan built by the
        // constructor.
        if (room.radius() > 0) {
            tag.put("Room", room.save());
        }
        if (!migrationDeaths.isEmpty()) {
            var deaths = new ListTag();
            migrationDeaths.forEach(spider -> deaths.add(NbtUtils.createUUID(spider)));
            tag.put("MigrationDeaths", deaths);
        }
        var spiders = new ListTag();
        livingSpiders.forEach((spider, contribution) -> {
            var entry = new CompoundTag();
            entry.putUUID("Id", spider);
            if (populationRemovals.contains(spider)) {
                entry.putBoolean("PopulationRemoval", true);
            }
            if (contribution > 0L) {
                entry.putLong("Contribution", contribution);
            }
            var reserved = blockReservations.get(spider);
            if (reserved != null) {
                entry.putLong("ReservedBlock", reserved.asLong());
            }
            var tree = treeReservations.get(spider);
            if (tree != null) {
                entry.putLong("ReservedTree", tree.asLong());
            }
            var target = targetReservations.get(spider);
            if (target != null) {
                entry.putUUID("ReservedTarget", target);
            }
            var returning = returningSpiders.get(spider);
            if (returning != null) {
                entry.put("Return", returning.save());
            }
            var snapshot = snapshots.get(spider);
            if (snapshot != null) {
                entry.put("LastKnown", snapshot.save());
            }
            spiders.add(entry);
        });
        tag.put("LivingSpiders", spiders);
        return tag;
    }

    public static ColonyData load(CompoundTag tag) {
        // The constructor rejects equal variants, and the spawn timer is clamped to the 0..1200
        // range that nextSpawnInterval produces.
        var colony = new ColonyData(
                tag.getUUID("Id"),
                tag.hasUUID("Owner") ? tag.getUUID("Owner") : null,
                ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("Dimension"))),
                BlockPos.of(tag.getLong("NestPos")),
                WeaverVariant.byId(tag.getString("FirstVariant")),
                WeaverVariant.byId(tag.getString("SecondVariant")),
                Math.clamp(tag.getInt("SpawnTicks"), 0, 1200));
        colony.active = tag.getBoolean("Active");
        for (Tag player : tag.getList("KinshipPlayers", Tag.TAG_INT_ARRAY)) {
            colony.kinshipPlayers.add(NbtUtils.loadUUID(player));
        }
        for (Tag entry : tag.getList("CompassPredecessors", Tag.TAG_COMPOUND)) {
            var previous = (CompoundTag) entry;
            if (previous.hasUUID("Id") && previous.contains("NestPos", Tag.TAG_LONG)) {
                colony.compassPredecessors.put(
                        previous.getUUID("Id"), BlockPos.of(previous.getLong("NestPos")));
            }
        }
        // A retry delay is kept only for an active colony whose spawn timer has run out, limited
        // to 60.
        colony.spawnRetryTicks = colony.active && colony.spawnTicks == 0
                ? Math.clamp(tag.getInt("SpawnRetryTicks"), 0, 60) : 0;
        colony.experience = Math.clamp(
                tag.getLong("Experience"), 0L, ColonyProgression.XP_LIMIT);
        colony.revision = Math.max(0L, tag.getLong("Revision"));
        colony.targetScanTicks = Math.clamp(tag.getInt("TargetScanTicks"), 0, 19);
        colony.taskAttempts = TaskAttemptLedger.load(tag.getList("TaskAttempts", Tag.TAG_COMPOUND));
        colony.windowTicks = colony.active ? Math.clamp(tag.getInt("WindowTicks"), 0, WINDOW_DURATION) : 0;
        // A saved cycle is clamped below 24,000. Without one it is taken from the time elapsed in
        // the window: windowTicks 30,000 gives (48,000−30,000) % 24,000 = 18,000.
        colony.windowCycleTicks = colony.windowTicks == 0 ? 0
                : tag.contains("WindowCycleTicks", Tag.TAG_ANY_NUMERIC)
                ? Math.clamp(tag.getInt("WindowCycleTicks"), 0, WINDOW_CYCLE - 1)
                : (WINDOW_DURATION - colony.windowTicks) % WINDOW_CYCLE;
        if (tag.contains("Migration", Tag.TAG_COMPOUND)) {
            colony.migration = MigrationData.load(tag.getCompound("Migration"));
        }
        colony.surface = SurfaceData.load(tag.getCompound("Surface"));
        colony.nomad = NomadData.load(tag.getCompound("Nomad"), colony.experience);
        // A finished migration always turns surface rules on, and with rules on the nest is
        // recorded as a nomad site.
        if (colony.migration.stage() == MigrationData.Stage.COMPLETE) {
            colony.surface.enableRules();
        }
        if (colony.surface.rulesEnabled()) {
            colony.nomad.addSite(colony.nestPos);
        }
        if (tag.contains("Room", Tag.TAG_COMPOUND)) {
            colony.room = RoomPlan.load(colony.nestPos, tag.getCompound("Room"));
            // The restored room is cut back to the radius the restored experience allows.
            colony.room.clampRadius(ColonyProgression.roomRadius(colony.experience));
        }
        // First pass: membership, contributions and pending removals come from the compound
        // entries.
        var savedSpiders = tag.getList("LivingSpiders", Tag.TAG_COMPOUND);
        for (Tag spider : savedSpiders) {
            var entry = (CompoundTag) spider;
            colony.livingSpiders.put(entry.getUUID("Id"), Math.clamp(
                    entry.getLong("Contribution"), 0L, ColonyProgression.XP_LIMIT));
            if (entry.getBoolean("PopulationRemoval")) {
                colony.populationRemovals.add(entry.getUUID("Id"));
            }
        }
        // getList returns entries only of the requested type, so this pass accepts a LivingSpiders
        // list of bare UUIDs. putIfAbsent keeps contributions read in the first pass.
        for (Tag spider : tag.getList("LivingSpiders", Tag.TAG_INT_ARRAY)) {
            colony.livingSpiders.putIfAbsent(NbtUtils.loadUUID(spider), 0L);
        }
        // Pending migration deaths are taken out of membership, so the later reservation checks
        // treat them as non-members.
        for (Tag spider : tag.getList("MigrationDeaths", Tag.TAG_INT_ARRAY)) {
            var id = NbtUtils.loadUUID(spider);
            colony.livingSpiders.remove(id);
            colony.migrationDeaths.add(id);
        }
        // Snapshots are restored even for inactive colonies, but returns and reservations only for
        // active ones. A block is restored only for a member, inside the scan radius and not yet
        // owned, so the first entry claiming a position wins.
        for (Tag spider : savedSpiders) {
            var entry = (CompoundTag) spider;
            if (entry.contains("LastKnown", Tag.TAG_COMPOUND)) {
                var snapshot = SpiderSnapshot.load(entry.getCompound("LastKnown"));
                if (snapshot != null) {
                    colony.snapshots.put(entry.getUUID("Id"), snapshot);
                }
            }
            if (colony.active && entry.contains("Return", Tag.TAG_COMPOUND)) {
                var returning = SpiderReturn.load(entry.getCompound("Return"));
                if (returning != null) {
                    colony.returningSpiders.putIfAbsent(entry.getUUID("Id"), returning);
                }
            }
            if (colony.active && colony.livingSpiders.containsKey(entry.getUUID("Id"))
                    && entry.contains("ReservedBlock")
                    && !colony.blockReservations.containsKey(entry.getUUID("Id"))
                    && !colony.targetReservations.containsKey(entry.getUUID("Id"))) {
                var pos = BlockPos.of(entry.getLong("ReservedBlock"));
                int radius = ColonyProgression.scanRadius(colony.experience);
                if (colony.nestPos.distSqr(pos) <= (double) radius * radius
                        && !colony.blockOwners.containsKey(pos)) {
                    colony.putBlockReservation(entry.getUUID("Id"), pos);
                }
            }
            // A target is restored only when no block was restored for the spider, so a spider
            // never comes back holding both.
            if (colony.active && entry.hasUUID("ReservedTarget")
                    && !colony.blockReservations.containsKey(entry.getUUID("Id"))
                    && !colony.targetReservations.containsKey(entry.getUUID("Id"))) {
                var target = entry.getUUID("ReservedTarget");
                colony.targetReservations.put(entry.getUUID("Id"), target);
            }
        }
        // Trees are restored in a separate pass after every block and target exists, so
        // canReserveTree can turn down trees under another spider's block and spiders that now
        // hunt a target.
        for (Tag spider : savedSpiders) {
            var entry = (CompoundTag) spider;
            var worker = entry.getUUID("Id");
            if (entry.contains("ReservedTree", Tag.TAG_LONG)
                    && !colony.treeReservations.containsKey(worker)) {
                var tree = BlockPos.of(entry.getLong("ReservedTree"));
                int radius = ColonyProgression.scanRadius(colony.experience);
                if (colony.nestPos.distSqr(tree) <= (double) radius * radius
                        && colony.canReserveTree(worker, tree)) {
                    colony.putTreeReservation(worker, tree);
                }
            }
        }
        return colony;
    }
}
