/*
 * Keeps one server-wide registry of colonies in the overworld's saved data and stores it as NBT,
 * together with the ids of spiders killed by migrations and the players that surviving spiders
 * still recognize. Callers get the shared instance through get(server) and change colonies through
 * its methods. Most of these methods pass the work to ColonyData and call setDirty only when that
 * call reports a change; a few always mark the data dirty. Each colony sits in a primary map keyed
 * by id and in compass indexes keyed by id and position, and all of these must change together
 * whenever a colony is added, replaced or removed. load rebuilds the maps from a tag, and save
 * writes them back.
 */
package com.pellezo.shroomhivemind.colony;

import com.pellezo.shroomhivemind.colony.migration.MigrationData;
import com.pellezo.shroomhivemind.colony.task.NestTask;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

public final class ColonySavedData extends SavedData {
    /**
     * Pairs the no-argument constructor, used for a fresh world, with load, used for an existing
     * save; get hands it to computeIfAbsent.
     */
    private static final Factory<ColonySavedData> FACTORY =
            new Factory<>(ColonySavedData::new, ColonySavedData::load);

    /**
     * Primary store of colonies by id; lookups, owner counts and save only see colonies held here.
     */
    private final Map<UUID, ColonyData> colonies = new HashMap<>();
    /**
     * Maps each colony's own id, and every predecessor id from compassPredecessors, to the current
     * colony, so an id from before a migration still resolves.
     */
    private final Map<UUID, ColonyData> compassColonies = new HashMap<>();
    /**
     * Maps each current nest location (dimension plus nestPos) to its colony.
     */
    private final Map<GlobalPos, ColonyData> compassPositions = new HashMap<>();
    /**
     * Maps former nest locations from compassPredecessors to their colony; findCompassTarget reads
     * it only when compassPositions has no entry for the position.
     */
    private final Map<GlobalPos, ColonyData> priorCompassPositions = new HashMap<>();
    /**
     * Spiders killed by a completed migration. reconcileSpider refuses to re-add these ids, and
     * removeSpider clears them. Stored under MigrationDeaths.
     */
    private final Set<UUID> migrationDeaths = new HashSet<>();
    /**
     * For each spider that outlived a finished colony, an immutable set of that colony's kinship
     * players. survivorRecognizes reads it, and removeSpider drops the entry.
     */
    private final Map<UUID, Set<UUID>> survivorKinships = new HashMap<>();

    public static ColonySavedData get(MinecraftServer server) {
        // Always uses the overworld's storage, so every dimension shares one registry; the data is
        // loaded from shroomhivemind_colonies if it exists and created empty otherwise.
        var registry = server.overworld().getDataStorage().computeIfAbsent(
                FACTORY,
                "shroomhivemind_colonies"
        );
        // Runs on every call, after the instance exists, so it always receives the registry that
        // callers will use.
        ColonyEvents.registerPendingNests(server, registry);

        return registry;
    }

    @Nullable
    public ColonyData get(UUID id) {
        return colonies.get(id);
    }

    /**
     * The identity check rejects a stale ColonyData whose id now maps to another instance (for
     * example after recover), so befriending a finished copy changes and saves nothing.
     */
    public boolean befriend(ColonyData colony, UUID player) {
        if (colonies.get(colony.id()) != colony || !colony.befriend(player)) return false;
        setDirty();
        return true;
    }

    public boolean survivorRecognizes(UUID spider, UUID player) {
        // A spider with no kinship entry gets an empty set, so the result is false.
        return survivorKinships.getOrDefault(spider, Set.of()).contains(player);
    }

    @Nullable
    public ColonyData findCompassTarget(UUID id) {
        return compassColonies.get(id);
    }

    @Nullable
    public ColonyData findCompassTarget(GlobalPos position) {
        // A current nest wins: if a position is both a colony's nest and another colony's former
        // nest, the current owner is returned.
        var current = compassPositions.get(position);
        return current != null ? current : priorCompassPositions.get(position);
    }

    /**
     * Every key is written with put, so a key already held by another colony is taken over. This
     * must be called each time a colony enters colonies, or compass lookups will miss it.
     */
    private void indexCompassTarget(ColonyData colony) {
        compassColonies.put(colony.id(), colony);
        compassPositions.put(
                GlobalPos.of(colony.dimension(), colony.nestPos()), colony
        );
        colony.compassPredecessors().forEach((id, position) -> {
            compassColonies.put(id, colony);
            priorCompassPositions.put(
                    GlobalPos.of(colony.dimension(), position), colony
            );
        });
    }

    /**
     * The two-argument remove deletes an entry only while it still maps to this colony, so keys
     * already taken over by another colony stay in place. The keys are rebuilt from the colony's
     * current dimension, nestPos and predecessors, so this must run before that state changes.
     */
    private void unindexCompassTarget(ColonyData colony) {
        compassColonies.remove(colony.id(), colony);
        compassPositions.remove(
                GlobalPos.of(colony.dimension(), colony.nestPos()), colony
        );
        colony.compassPredecessors().forEach((id, position) -> {
            compassColonies.remove(id, colony);
            priorCompassPositions.remove(
                    GlobalPos.of(colony.dimension(), position), colony
            );
        });
    }

    public Collection<ColonyData> colonies() {
        // Returns a copy, so callers can keep iterating while migrate, recover or finish change
        // the map.
        return List.copyOf(colonies.values());
    }

    public boolean isPendingMigrationDeath(UUID spider) {
        return migrationDeaths.contains(spider);
    }

    /**
     * Records where a spider is while it is away from its colony. A spider that the migration
     * exempts has any return record cleared. A spider inside the colony also gets null, which
     * clears its record.
     */
    public void trackReturn(
            ColonyData colony,
            UUID spider,
            ResourceKey<Level> dimension,
            Vec3 position,
            long now
    ) {
        if (colony.migration().exemptsReturn(spider)) {
            if (colony.updateReturn(spider, null)) setDirty();
            return;
        }
        var previous = colony.returningSpiders().get(spider);
        // Outside the colony, a new SpiderReturn starts at now if none was tracked; otherwise the
        // earlier record is moved with at, which is not given now. For example, position (17.4,
        // 64, -3.2) floors to block (17, 64, -4), which is chunk (1, -1).
        var state = colony.contains(dimension, position)
                ? null
                : previous == null
                        ? SpiderReturn.start(
                                dimension, new ChunkPos(BlockPos.containing(position)), now)
                        : previous.at(
                                dimension,
                                new ChunkPos(BlockPos.containing(position)));
        if (colony.updateReturn(spider, state)) setDirty();
    }

    public void clearReturns() {
        for (var colony : colonies.values()) {
            if (colony.clearReturns()) setDirty();
        }
    }

    public void clearMigrationReturns(ColonyData colony) {
        // Loops over a copy of the keys because updateReturn may remove entries from
        // returningSpiders during the loop. Only spiders exempted by the migration are cleared.
        for (var spider : List.copyOf(colony.returningSpiders().keySet())) {
            if (colony.migration().exemptsReturn(spider)
                    && colony.updateReturn(spider, null)) {
                setDirty();
            }
        }
    }

    /**
     * Clears every return record first. It then resets each colony's window, and for colonies with
     * a peaceful migration it releases every living spider's reservations and marks the migration
     * as changed, which always sets dirty.
     */
    public void resetLoading() {
        clearReturns();
        for (var colony : colonies.values()) {
            if (colony.resetWindow()) setDirty();
            if (colony.migration().peaceful()) {
                releaseTasks(colony);
                migrationChanged(colony);
            }
        }
    }

    public void migrationChanged(ColonyData colony) {
        colony.migrationChanged();
        setDirty();
    }

    @Nullable
    public ColonyData migrate(
            ColonyData colony, BlockPos destination, RandomSource random) {
        // Rejects a stale instance, and a null copy from migratedCopy, without changing anything.
        if (colonies.get(colony.id()) != colony) return null;
        var replacement = colony.migratedCopy(destination, random);
        if (replacement == null) return null;
        // The old colony is removed and unindexed while its state is still intact, then finished.
        // Only after that is the replacement added and indexed, so keys the two colonies share end
        // up pointing at the replacement.
        colonies.remove(colony.id());
        unindexCompassTarget(colony);
        colony.finish();
        colonies.put(replacement.id(), replacement);
        indexCompassTarget(replacement);
        setDirty();
        return replacement;
    }

    @Nullable
    public ColonyData findColonyForSpider(UUID spider) {
        // A linear scan over hash order. If more than one active colony claims the spider, which
        // one is returned is not specified.
        for (var colony : colonies.values()) {
            if (colony.isActive()
                    && (colony.livingSpiders().contains(spider)
                    || colony.isPendingMigrationDeath(spider))) {
                return colony;
            }
        }
        return null;
    }

    @Nullable
    public ColonyData findActiveAt(ResourceKey<Level> dimension, BlockPos pos) {
        for (var colony : colonies.values()) {
            if (colony.isActive() && colony.isAt(dimension, pos)) return colony;
        }
        return null;
    }

    public void startWindow(ColonyData colony) {
        if (colony.startWindow()) setDirty();
    }

    public void advanceWindow(ColonyData colony) {
        advanceWindow(colony, false);
    }

    public void advanceWindow(ColonyData colony, boolean playerLoaded) {
        // A window count of zero means there is no open window, so nothing happens. Otherwise the
        // experience returned by advanceWindow is added and dirty is always set.
        if (!colony.isActive() || colony.windowTicks() == 0) return;
        colony.addExperience(colony.advanceWindow(playerLoaded));
        setDirty();
    }

    @Nullable
    public ColonyData findNearestActive(
            ResourceKey<Level> dimension,
            double x,
            double z) {
        // Compares squared horizontal distance to the nest block's centre and ignores Y. For
        // example, nest (10, 70, 20) with x = 13.5 and z = 20.5 gives dx = -3 and dz = 0, so the
        // distance is 9. Because the test is strict, the first colony found keeps a tie.
        ColonyData nearest = null;
        double nearestDistance = Double.POSITIVE_INFINITY;

        for (var colony : colonies.values()) {
            if (!colony.isActive() || !colony.dimension().equals(dimension)) continue;

            double dx = colony.nestPos().getX() + 0.5D - x;
            double dz = colony.nestPos().getZ() + 0.5D - z;
            double distance = dx * dx + dz * dz;
            if (distance < nearestDistance) {
                nearest = colony;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    @Nullable
    public ColonyData createManual(
            UUID owner,
            ResourceKey<Level> dimension,
            BlockPos pos,
            RandomSource random
    ) {
        return createManual(owner, dimension, pos, random, null);
    }

    @Nullable
    public ColonyData createManual(
            UUID owner,
            ResourceKey<Level> dimension,
            BlockPos pos,
            RandomSource random,
            @Nullable ResourceKey<Biome> nestBiome
    ) {
        // Counts only active colonies owned by this owner, so an owner with three active colonies
        // gets null, while finished colonies no longer count.
        long owned = colonies.values().stream()
                .filter(c -> c.isActive() && owner.equals(c.owner()))
                .count();

        if (owned >= 3L) return null;
        return create(UUID.randomUUID(), owner, dimension, pos, random, nestBiome);
    }

    @Nullable
    public ColonyData createNatural(
            UUID id,
            BlockPos pos,
            RandomSource random
    ) {
        return createNatural(id, pos, random, null);
    }

    @Nullable
    public ColonyData createNatural(
            UUID id,
            BlockPos pos,
            RandomSource random,
            @Nullable ResourceKey<Biome> nestBiome
    ) {
        // Makes natural creation idempotent. The same id at the same overworld position returns
        // the existing colony; the same id held by a manual colony or at another place returns
        // null instead of overwriting it.
        var existing = colonies.get(id);
        if (existing != null) {
            return existing.isNatural()
                    && existing.isAt(Level.OVERWORLD, pos) ? existing : null;
        }
        return create(id, null, Level.OVERWORLD, pos, random, nestBiome);
    }

    private ColonyData create(
            UUID id,
            @Nullable UUID owner,
            ResourceKey<Level> dimension,
            BlockPos pos,
            RandomSource random,
            @Nullable ResourceKey<Biome> nestBiome
    ) {
        // The single point where newly built colonies enter both the primary map and the compass
        // indexes.
        var colony = ColonyData.create(id, owner, dimension, pos, random, nestBiome);
        colonies.put(colony.id(), colony);
        indexCompassTarget(colony);
        setDirty();
        return colony;
    }

    public void registerNatural(ColonyData colony) {
        // Throws for anything that is not an active, natural overworld colony.
        if (!colony.isNatural()
                || !colony.isActive()
                || !colony.dimension().equals(Level.OVERWORLD)) {
            throw new IllegalArgumentException(
                    "Expected a newly generated Overworld colony");
        }

        // putIfAbsent keeps an existing entry for the id; a duplicate is neither indexed nor
        // saved.
        if (colonies.putIfAbsent(colony.id(), colony) == null) {
            indexCompassTarget(colony);
            setDirty();
        }
    }

    public void recover(
            ColonyData snapshot,
            ResourceKey<Level> dimension,
            BlockPos pos
    ) {
        // Applies a saved colony snapshot, but only if it is active and covers the given place. If
        // no colony holds the snapshot's id and the snapshot's migration is complete, it may
        // replace a predecessor. If a colony with that id already exists, it may replace it by
        // revision.
        if (!snapshot.isActive() || !snapshot.isAt(dimension, pos)) return;

        var current = colonies.get(snapshot.id());
        // A predecessor must be active and in the same dimension, and must satisfy one of two
        // tests: its nest equals the position the snapshot records for that predecessor's id, or
        // it has not completed a migration and sits directly below pos in the same column. It must
        // also have the same owner (two nulls match), both variants, and at least one living
        // spider in common. The first match in hash order is taken.
        if (current == null
                && snapshot.migration().stage()
                        == MigrationData.Stage.COMPLETE) {
            // A completed migration snapshot takes over the colony it migrated from.
            var predecessor = colonies.values().stream()
                    .filter(colony -> colony.isActive()
                            && colony.dimension().equals(dimension)
                            && (colony.nestPos().equals(
                                    snapshot.compassPredecessors()
                                            .get(colony.id()))
                                    || colony.migration().stage()
                                            != MigrationData.Stage.COMPLETE
                                            && colony.nestPos().getX() == pos.getX()
                                            && colony.nestPos().getZ() == pos.getZ()
                                            && colony.nestPos().getY() < pos.getY())
                            && Objects.equals(colony.owner(), snapshot.owner())
                            && colony.firstVariant() == snapshot.firstVariant()
                            && colony.secondVariant() == snapshot.secondVariant()
                            && snapshot.livingSpiders().stream()
                                    .anyMatch(colony.livingSpiders()::contains))
                    .findFirst()
                    .orElse(null);
            // With no match, the snapshot is dropped. On a match, history is inherited before the
            // predecessor is finished, and only the snapshot's migration deaths are added to the
            // global set.
            if (predecessor != null) {
                colonies.remove(predecessor.id());
                unindexCompassTarget(predecessor);
                snapshot.inheritCompassHistory(predecessor);
                predecessor.finish();
                colonies.put(snapshot.id(), snapshot);
                indexCompassTarget(snapshot);
                migrationDeaths.addAll(snapshot.migrationDeaths());
                setDirty();
            }
        } else if (current != null
                && current.isActive()
                && current.isAt(dimension, pos)
                && current.revision() < snapshot.revision()) {
            // Replacement needs the stored colony to be active at the same place and to have a
            // lower revision; an equal or newer revision keeps the current colony. The current
            // colony's deaths are removed before the snapshot's are added, so deaths listed only
            // by the current colony are forgotten.
            unindexCompassTarget(current);
            snapshot.inheritCompassHistory(current);
            colonies.put(snapshot.id(), snapshot);
            current.finish();
            indexCompassTarget(snapshot);
            migrationDeaths.removeAll(current.migrationDeaths());
            migrationDeaths.addAll(snapshot.migrationDeaths());
            setDirty();
        }
    }

    public void finish(UUID id, ResourceKey<Level> dimension, BlockPos pos) {
        // Acts only when the id names an active colony at this place. Its migration deaths move
        // into the global set, and each living spider gets a copy of the kinship players, which
        // replaces any earlier kinship for that spider.
        var colony = colonies.get(id);
        if (colony != null
                && colony.isActive()
                && colony.isAt(dimension, pos)) {
            migrationDeaths.addAll(colony.migrationDeaths());
            if (!colony.kinshipPlayers().isEmpty()) {
                var players = Set.copyOf(colony.kinshipPlayers());
                colony.livingSpiders().forEach(
                        spider -> survivorKinships.put(spider, players)
                );
            }
            colonies.remove(id);
            unindexCompassTarget(colony);
            colony.finish();
            setDirty();
        }
    }

    public void addSpider(UUID colonyId, UUID spiderId) {
        reconcileSpider(colonyId, spiderId, 0L);
    }

    /**
     * For an unknown colony or a migration-dead spider, returns the caller's contribution
     * unchanged. Otherwise returns the larger of the caller's value and the stored one; for
     * example, 40 passed in against 55 stored returns 55. addSpider passes 0, so only membership
     * is affected.
     */
    public long reconcileSpider(UUID colonyId, UUID spiderId, long contribution) {
        var colony = colonies.get(colonyId);
        if (colony == null || migrationDeaths.contains(spiderId)) return contribution;

        boolean added = colony.addSpider(spiderId);
        boolean reconciled = colony.reconcileContribution(spiderId, contribution);
        if (added || reconciled) setDirty();

        return Math.max(contribution, colony.contribution(spiderId));
    }

    public void removeSpider(UUID colonyId, UUID spiderId) {
        var colony = colonies.get(colonyId);

        if (survivorKinships.remove(spiderId) != null) setDirty();
        if (migrationDeaths.remove(spiderId)) setDirty();

        if (colony != null && colony.removeSpider(spiderId)) {
            setDirty();
        }
    }

    public void recordSpider(
            ColonyData colony,
            UUID spider,
            SpiderSnapshot snapshot
    ) {
        if (colony.recordSpider(spider, snapshot)) setDirty();
    }

    public void recordTaskFailure(
            ColonyData colony,
            UUID worker,
            NestTask task
    ) {
        if (colony.recordTaskFailure(
                worker,
                task.kind(),
                task.target()
        )) {
            setDirty();
        }
    }

    public void completeTaskAttempt(
            ColonyData colony,
            UUID worker,
            NestTask task
    ) {
        if (colony.completeTaskAttempt(
                worker,
                task.kind(),
                task.target()
        )) {
            setDirty();
        }
    }

    public void addExperience(ColonyData colony, long amount) {
        if (colony.addExperience(amount)) setDirty();
    }

    public void expandRoom(
            ColonyData colony,
            RandomSource random
    ) {
        if (colony.expandRoom(random)) setDirty();
    }

    public boolean reserveBlock(ColonyData colony, UUID spider, BlockPos pos) {
        if (!colony.reserve(spider, pos)) return false;
        setDirty();
        return true;
    }

    public boolean reserveTree(ColonyData colony, UUID spider, BlockPos pos) {
        // When the spider already holds this reservation, the result comes from canReserveTree
        // alone and nothing is written.
        if (colony.ownsTreeReservation(spider, pos)) {
            return colony.canReserveTree(spider, pos);
        }
        if (!colony.reserveTree(spider, pos)) return false;

        setDirty();
        return true;
    }

    public void releaseBlock(ColonyData colony, UUID spider) {
        if (colony.release(spider)) setDirty();
    }

    public void releaseTasks(ColonyData colony) {
        // Releases both the block and the target reservation of every living spider.
        for (UUID spider : colony.livingSpiders()) {
            releaseBlock(colony, spider);
            releaseTarget(colony, spider);
        }
    }

    public boolean reserveTarget(ColonyData colony, UUID spider, UUID target) {
        if (!colony.reserveTarget(spider, target)) return false;
        setDirty();
        return true;
    }

    public void releaseTarget(ColonyData colony, UUID spider) {
        if (colony.releaseTarget(spider)) setDirty();
    }

    public long awardExperience(
            ColonyData colony, UUID spiderId, long savedContribution, long amount
    ) {
        // Starts from the larger of the saved and the stored contribution. For an inactive colony,
        // or an amount of zero or less, returns that value with no change. Otherwise the
        // contribution is advanced through ColonyProgression and the colony gains the full amount.
        // For example, saved 10 and stored 25 give a start of 25, which is then passed with the
        // amount.
        long contribution = Math.max(savedContribution, colony.contribution(spiderId));
        if (!colony.isActive() || amount <= 0L) return contribution;

        contribution = ColonyProgression.addExperience(contribution, amount);
        boolean earned = colony.addExperience(amount);
        boolean recorded = colony.reconcileContribution(spiderId, contribution);
        if (earned || recorded) setDirty();
        return contribution;
    }

    public void advanceSpawnTimer(ColonyData colony) {
        if (colony.advanceSpawnTimer()) setDirty();
    }

    public void enforcePopulation(
            MinecraftServer server,
            ColonyData colony,
            RandomSource random
    ) {
        // After selection, each listed id is killed in the first level that has it loaded as a
        // live ShroomWeaver; ids not loaded anywhere are not touched here.
        if (colony.selectExcessPopulation(random)) setDirty();

        for (UUID id : colony.populationRemovals()) {
            for (var level : server.getAllLevels()) {
                if (level.getEntity(id)
                        instanceof ShroomWeaver spider && spider.isAlive()) {
                    spider.kill();
                    break;
                }
            }
        }
    }

    public void finishMigrationMembers(MinecraftServer server, ColonyData colony) {
        // Runs only for active colonies whose migration stage is COMPLETE.
        if (!colony.isActive()
                || colony.migration().stage()
                        != MigrationData.Stage.COMPLETE) {
            return;
        }

        // Members left outside the new nest after a completed migration die.
        for (var id : List.copyOf(colony.livingSpiders())) {
            ShroomWeaver loaded = null;
            for (var level : server.getAllLevels()) {
                if (level.getEntity(id)
                        instanceof ShroomWeaver spider && spider.isAlive()) {
                    loaded = spider;
                    break;
                }
            }

            // A loaded spider's current snapshot wins over the last recorded one. A spider with no
            // snapshot at all is spared.
            var snapshot = loaded == null
                    ? colony.lastKnownSpider(id)
                    : loaded.snapshot();
            if (snapshot != null
                    && !colony.contains(
                            snapshot.dimension(), snapshot.position())) {
                killMigrationMember(server, colony, id);
            }
        }
    }

    public void killMigrationMember(
            MinecraftServer server,
            ColonyData colony,
            UUID id
    ) {
        // If the colony does not accept the mark, nothing happens. Otherwise the id is recorded
        // globally before the kill, so an unloaded spider stays barred from reconcileSpider and is
        // still found through isPendingMigrationDeath.
        if (!colony.markMigrationDeath(id)) return;
        migrationDeaths.add(id);
        setDirty();

        for (var level : server.getAllLevels()) {
            if (level.getEntity(id) instanceof ShroomWeaver spider
                    && spider.isAlive()) {
                spider.kill();
                break;
            }
        }
    }

    public boolean advanceTargetScanTimer(ColonyData colony) {
        if (!colony.isActive()) return false;

        boolean due = colony.advanceTargetScanTimer();
        // For active colonies, dirty is set on every call, whether or not the scan is due.
        setDirty();
        return due;
    }

    public void resetSpawnTimer(
            ColonyData colony,
            RandomSource random
    ) {
        colony.resetSpawnTimer(random);
        setDirty();
    }

    public void advanceSpawnRetryTimer(ColonyData colony) {
        if (colony.advanceSpawnRetryTimer()) setDirty();
    }

    public void delaySpawnRetry(ColonyData colony) {
        if (colony.delaySpawnRetry()) setDirty();
    }

    /**
     * Reads kinships first, then global migration deaths, then colonies. Kinship entries with no
     * Spider id or no players are skipped. Deaths recorded by each colony are merged in even when
     * that colony is inactive and dropped.
     */
    static ColonySavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        var data = new ColonySavedData();
        for (Tag entry : tag.getList("SurvivorKinships", Tag.TAG_COMPOUND)) {
            var saved = (CompoundTag) entry;
            if (!saved.hasUUID("Spider")) continue;

            var players = new HashSet<UUID>();
            for (Tag player : saved.getList("Players", Tag.TAG_INT_ARRAY)) {
                players.add(NbtUtils.loadUUID(player));
            }
            if (!players.isEmpty()) {
                data.survivorKinships.put(saved.getUUID("Spider"), Set.copyOf(players));
            }
        }
        for (Tag entry : tag.getList("MigrationDeaths", Tag.TAG_INT_ARRAY)) {
            data.migrationDeaths.add(NbtUtils.loadUUID(entry));
        }
        for (Tag entry : tag.getList("Colonies", Tag.TAG_COMPOUND)) {
            var colony = ColonyData.load((CompoundTag) entry);
            data.migrationDeaths.addAll(colony.migrationDeaths());
            if (colony.isActive()) {
                data.colonies.put(colony.id(), colony);
                data.indexCompassTarget(colony);
            } else {
                // Inactive colonies are dropped; mark dirty so the pruned state is saved.
                data.setDirty();
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Colonies and SurvivorKinships are always written, even when empty. MigrationDeaths is
        // left out when the set is empty, and any stale key is removed from the reused tag.
        var entries = new ListTag();
        colonies.values().forEach(colony -> entries.add(colony.save()));
        tag.put("Colonies", entries);

        var kinships = new ListTag();
        survivorKinships.forEach((spider, players) -> {
            var saved = new CompoundTag();
            saved.putUUID("Spider", spider);
            var playerTags = new ListTag();
            players.forEach(player -> playerTags.add(NbtUtils.createUUID(player)));
            saved.put("Players", playerTags);
            kinships.add(saved);
        });
        tag.put("SurvivorKinships", kinships);

        if (!migrationDeaths.isEmpty()) {
            var deaths = new ListTag();
            migrationDeaths.forEach(spider -> deaths.add(NbtUtils.createUUID(spider)));
            tag.put("MigrationDeaths", deaths);
        } else {
            tag.remove("MigrationDeaths");
        }
        return tag;
    }
}
