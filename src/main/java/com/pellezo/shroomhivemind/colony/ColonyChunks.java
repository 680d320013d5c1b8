/*
 * Keeps each level's forced chunks in step with colony state through three ticket controllers. One
 * holds a chunk for each returning spider, one holds the scan area of each colony in a loading
 * window, and one holds the nest, path and member chunks of migrating colonies. Each level tick,
 * the pre and post hooks work out the wanted chunk sets from ColonySavedData and diff them against
 * the sets this per-level runtime last forced. When a level loads, the validators rebuild those
 * remembered sets from saved tickets. Player tickets are sampled every 1200 ticks, and a colony
 * whose area they cover has its window started.
 */
package com.pellezo.shroomhivemind.colony;

import com.pellezo.shroomhivemind.colony.migration.MigrationData;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.common.world.chunk.TicketHelper;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "shroomhivemind")
public final class ColonyChunks {
	/**
	 * The countdown is reset to the interval minus one, so a sample is taken on every 1200th
	 * normally running, non-peaceful post tick.
	 */
	private static final int PLAYER_LOADING_CHECK_INTERVAL = 1200;
	static final ResourceLocation RETURN_ID = ResourceLocation.fromNamespaceAndPath("shroomhivemind", "returning_spider");
	static final ResourceLocation WINDOW_ID = ResourceLocation.fromNamespaceAndPath("shroomhivemind", "colony_window");
	static final ResourceLocation MIGRATION_ID = ResourceLocation.fromNamespaceAndPath("shroomhivemind", "migration");
	private static final TicketController RETURNS =
		new TicketController(RETURN_ID, ColonyChunks::validateReturns);
	private static final TicketController WINDOWS =
		new TicketController(WINDOW_ID, ColonyChunks::validateWindows);
	private static final TicketController MIGRATIONS =
		new TicketController(MIGRATION_ID, ColonyChunks::validateMigrations);
	/**
	 * Keyed weakly by level, so runtimes of unloaded levels can be collected; the map is also
	 * cleared when the server stops.
	 */
	private static final Map<ServerLevel, ColonyChunks> LEVELS = new WeakHashMap<>();

	/**
	 * Maps a spider UUID to the one chunk its return ticket currently holds.
	 */
	private final Map<UUID, ChunkPos> active = new HashMap<>();
	/**
	 * The sets of chunks currently forced, keyed by the owning colony's UUID; the next line holds
	 * the same for migrations.
	 */
	private final Map<UUID, Set<ChunkPos>> windows = new HashMap<>();
	private final Map<UUID, Set<ChunkPos>> migrations = new HashMap<>();
	/**
	 * Caches ColonyArea.chunks per area; desiredWindows drops entries that no windowed colony uses
	 * any more.
	 */
	private final Map<ColonyArea, Set<ChunkPos>> areas = new HashMap<>();
	private Set<UUID> tickingWindows = Set.of();
	private ChunkLoadingSources checkedPlayerSources = new ChunkLoadingSources(Set.of());
	/**
	 * Remembers playerLoads results per area against checkedPlayerSources, so colonies with the
	 * same area are checked once; it is cleared whenever the sources are read again.
	 */
	private final Map<ColonyArea, Boolean> checkedPlayerAreas = new HashMap<>();
	private int playerLoadingCheckTicks;

	/**
	 * Registering the controllers is what lets their validators run on saved tickets when a level
	 * loads.
	 */
	public static void registerControllers(RegisterTicketControllersEvent event) {
		event.register(RETURNS);
		event.register(WINDOWS);
		event.register(MIGRATIONS);
	}

	@SubscribeEvent
	public static void beforeLevelTick(LevelTickEvent.Pre event) {
		if (!(event.getLevel() instanceof ServerLevel level)) return;
		ColonyChunks runtime = LEVELS.computeIfAbsent(level, ignored -> new ColonyChunks());
		ColonySavedData registry = ColonySavedData.get(level.getServer());
		if (level.getDifficulty() == Difficulty.PEACEFUL) registry.resetLoading();
		// The windows open at the start of the tick are recorded here; advanceWindows only
		// advances those, so a window started during this tick's post hook first advances on the
		// next tick.
		runtime.beginWindowTick(registry.colonies(), level.dimension());
		runtime.sync(level, registry);
	}

	@SubscribeEvent
	public static void afterLevelTick(LevelTickEvent.Post event) {
		if (!(event.getLevel() instanceof ServerLevel level)) return;
		ColonyChunks runtime = LEVELS.computeIfAbsent(level, ignored -> new ColonyChunks());
		ColonySavedData registry = ColonySavedData.get(level.getServer());
		if (level.getDifficulty() == Difficulty.PEACEFUL) {
			registry.resetLoading();
			// Dropping the cached sources and zeroing the countdown makes the first non-peaceful
			// tick take a fresh sample at once.
			runtime.checkedPlayerSources = new ChunkLoadingSources(Set.of());
			runtime.checkedPlayerAreas.clear();
			runtime.playerLoadingCheckTicks = 0;
		} else {
			// While the tick rate is not running normally, no sample is taken and windows do not
			// advance.
			boolean runsNormally = level.tickRateManager().runsNormally();
			if (runsNormally) runtime.checkPlayerLoading(registry, level.dimension(),
				() -> ChunkLoadingSources.read(level));
			runtime.advanceWindows(registry, runsNormally);
		}
		// sync runs in both hooks, so ticket changes caused by the tick or by a reset are applied
		// within the same tick.
		runtime.sync(level, registry);
	}

	@SubscribeEvent
	public static void serverStopped(ServerStoppedEvent event) {
		LEVELS.clear();
	}

	void beginWindowTick(Collection<ColonyData> colonies, ResourceKey<Level> dimension) {
		tickingWindows = new HashSet<>();
		for (ColonyData colony : colonies)
			if (colony.isActive() && colony.dimension().equals(dimension) && colony.windowTicks() > 0)
				tickingWindows.add(colony.id());
	}

	void advanceWindows(ColonySavedData registry, boolean runsNormally) {
		Set<UUID> started = tickingWindows;
		// tickingWindows is cleared even when the tick is frozen, so frozen ticks do not carry
		// windows over.
		tickingWindows = Set.of();
		if (!runsNormally) return;
		for (UUID id : started) {
			ColonyData colony = registry.get(id);
			// Whether the area is still player-loaded comes from the cached result of the last
			// sample, not from a fresh read.
			if (colony != null) registry.advanceWindow(colony, isPlayerLoaded(colony));
		}
	}

	void checkPlayerLoading(ColonySavedData registry, ResourceKey<Level> dimension, Supplier<ChunkLoadingSources> readSources) {
		if (playerLoadingCheckTicks > 0) {
			playerLoadingCheckTicks--;
			return;
		}
		playerLoadingCheckTicks = PLAYER_LOADING_CHECK_INTERVAL - 1;
		// The supplier delays reading the distance manager's ticket map until a sample is actually
		// due.
		checkedPlayerSources = readSources.get();
		checkedPlayerAreas.clear();
		// Each sample calls startWindow for every active colony in this dimension whose area is
		// covered, including colonies whose window is already open.
		for (ColonyData colony : registry.colonies())
			if (colony.isActive() && colony.dimension().equals(dimension) && isPlayerLoaded(colony))
				registry.startWindow(colony);
	}

	private boolean isPlayerLoaded(ColonyData colony) {
		// Y is fixed at 0 so colonies with the same X, Z and radius share one cache key;
		// intersects ignores Y, so the result is the same.
		ColonyArea area = new ColonyArea(new BlockPos(colony.nestPos().getX(), 0, colony.nestPos().getZ()),
			ColonyProgression.scanRadius(colony.experience()));
		return checkedPlayerAreas.computeIfAbsent(area, ignored -> checkedPlayerSources.playerLoads(colony));
	}

	public record LoadingInfo(int windowChunks, int returnTickets, int migrationChunks) {}

	@FunctionalInterface interface TicketChange {
		void apply(UUID owner, ChunkPos chunk, boolean add);
	}

	/**
	 * Sums over every tracked level of this server. Return tickets are counted only for spiders
	 * that the colony lists as living.
	 */
	public static LoadingInfo loadingInfo(MinecraftServer server, ColonyData colony) {
		int windowChunks = 0, returnTickets = 0, migrationChunks = 0;
		for (var entry : LEVELS.entrySet()) {
			// LEVELS can hold levels of another server instance, so entries are matched by server
			// identity.
			if (entry.getKey().getServer() != server) continue;
			windowChunks += entry.getValue().windows.getOrDefault(colony.id(), Set.of()).size();
			migrationChunks += entry.getValue().migrations.getOrDefault(colony.id(), Set.of()).size();
			for (UUID spider : entry.getValue().active.keySet())
				if (colony.livingSpiders().contains(spider)) returnTickets++;
		}
		return new LoadingInfo(windowChunks, returnTickets, migrationChunks);
	}

	private void sync(ServerLevel level, ColonySavedData registry) {
		// Every dimension uses the overworld's game time, so keepsLoaded checks return states
		// against a single clock.
		Map<UUID, ChunkPos> desired = desired(registry.colonies(), level.dimension(),
			level.getServer().overworld().getGameTime());
		apply(desired, (spider, chunk, add) -> RETURNS.forceChunk(level, spider, chunk.x, chunk.z, add, true));
		applyWindows(desiredWindows(registry.colonies(), level.dimension()),
			(colony, chunk, add) -> WINDOWS.forceChunk(level, colony, chunk.x, chunk.z, add, true));
		applyLeases(migrations, desiredMigrations(registry.colonies(), level.dimension(),
			id -> liveSnapshot(level.getServer(), id)),
			(colony, chunk, add) -> MIGRATIONS.forceChunk(level, colony, chunk.x, chunk.z, add, true));
	}

	/**
	 * Looks through every level for a live, not removed spider with this UUID; null tells callers
	 * to fall back to the last known snapshot.
	 */
	static SpiderSnapshot liveSnapshot(MinecraftServer server, UUID id) {
		for (ServerLevel level : server.getAllLevels())
			if (level.getEntity(id) instanceof ShroomWeaver spider && spider.isAlive() && !spider.isRemoved())
				return spider.snapshot();
		return null;
	}

	/**
	 * In the nest's dimension this adds the nest chunk, and for a nomadic move it adds the full
	 * rectangle spanning the nest chunk and the destination padded by one block. Example: nest in
	 * chunk (0,0) and destination block (40,64,-20) give min block (39,-21) and max block
	 * (41,-19), both in chunk (2,-2), so x runs 0 to 2 and z runs -2 to 0, which is 9 chunks.
	 */
	static Map<UUID, Set<ChunkPos>> desiredMigrations(Collection<ColonyData> colonies, ResourceKey<Level> dimension,
		Function<UUID, SpiderSnapshot> loaded) {
		var desired = new HashMap<UUID, Set<ChunkPos>>();
		for (ColonyData colony : colonies) {
			var migration = colony.migration();
			if (!colony.isActive() || !migration.active()) continue;
			Set<ChunkPos> chunks = new HashSet<>();
			if (colony.dimension().equals(dimension)) {
				chunks.add(new ChunkPos(colony.nestPos()));
				if (migration.nomadic() && migration.destination() != null) {
					ChunkPos source = new ChunkPos(colony.nestPos());
					ChunkPos min = new ChunkPos(migration.destination().offset(-1, 0, -1));
					ChunkPos max = new ChunkPos(migration.destination().offset(1, 0, 1));
					for (int x = Math.min(source.x, min.x); x <= Math.max(source.x, max.x); x++)
						for (int z = Math.min(source.z, min.z); z <= Math.max(source.z, max.z); z++)
							chunks.add(new ChunkPos(x, z));
				}
			}
			// During BUILDING and GATHERING every living spider is tracked; in other stages only
			// participants are, and either way dead ones are skipped by the next check.
			Collection<UUID> members = migration.stage() == MigrationData.Stage.BUILDING
				|| migration.stage() == MigrationData.Stage.GATHERING ? colony.livingSpiders() : migration.participants();
			for (UUID id : members) {
				if (!colony.livingSpiders().contains(id)) continue;
				SpiderSnapshot snapshot = loaded.apply(id);
				if (snapshot == null) snapshot = colony.lastKnownSpider(id);
				if (snapshot != null && snapshot.dimension().equals(dimension))
					chunks.add(new ChunkPos(BlockPos.containing(snapshot.position())));
			}
			// A colony with no chunks in this dimension gets no entry, so applyLeases releases all
			// of its migration tickets here.
			if (!chunks.isEmpty()) desired.put(colony.id(), Set.copyOf(chunks));
		}
		return desired;
	}

	/**
	 * Wants one chunk per returning spider whose state is in this dimension and still keeps its
	 * chunk loaded at now; inactive colonies want none.
	 */
	static Map<UUID, ChunkPos> desired(Collection<ColonyData> colonies, ResourceKey<Level> dimension, long now) {
		Map<UUID, ChunkPos> desired = new HashMap<>();
		for (ColonyData colony : colonies) {
			if (!colony.isActive()) continue;
			colony.returningSpiders().forEach((spider, state) -> {
				if (state.dimension().equals(dimension) && state.keepsLoaded(now)) desired.put(spider, state.chunk());
			});
		}
		return desired;
	}

	private static void validateReturns(ServerLevel level, TicketHelper helper) {
		ColonySavedData registry = ColonySavedData.get(level.getServer());
		if (level.getDifficulty() == Difficulty.PEACEFUL) registry.resetLoading();
		Map<UUID, ChunkPos> desired = desired(registry.colonies(), level.dimension(),
			level.getServer().overworld().getGameTime());
		ColonyChunks runtime = LEVELS.computeIfAbsent(level, ignored -> new ColonyChunks());
		// desired holds one chunk per spider, so at most one ticket per owner passes and is put
		// into active.
		validate(helper, (owner, chunk) -> chunk.equals(desired.get(owner)), runtime.active::put);
	}

	private static void validateWindows(ServerLevel level, TicketHelper helper) {
		ColonySavedData registry = ColonySavedData.get(level.getServer());
		if (level.getDifficulty() == Difficulty.PEACEFUL) registry.resetLoading();
		ColonyChunks runtime = LEVELS.computeIfAbsent(level, ignored -> new ColonyChunks());
		// This call also refills the areas cache for the colonies found.
		Map<UUID, Set<ChunkPos>> desired = runtime.desiredWindows(registry.colonies(), level.dimension());
		validate(helper, (owner, chunk) -> desired.getOrDefault(owner, Set.of()).contains(chunk),
			(owner, chunk) -> runtime.windows.computeIfAbsent(owner, ignored -> new HashSet<>()).add(chunk));
	}

	private static void validateMigrations(ServerLevel level, TicketHelper helper) {
		ColonySavedData registry = ColonySavedData.get(level.getServer());
		if (level.getDifficulty() == Difficulty.PEACEFUL) registry.resetLoading();
		ColonyChunks runtime = LEVELS.computeIfAbsent(level, ignored -> new ColonyChunks());
		// The loaded-spider lookup always returns null here, so member chunks come only from last
		// known snapshots.
		Map<UUID, Set<ChunkPos>> desired = desiredMigrations(registry.colonies(), level.dimension(), id -> null);
		validate(helper, (owner, chunk) -> desired.getOrDefault(owner, Set.of()).contains(chunk),
			(owner, chunk) -> runtime.migrations.computeIfAbsent(owner, ignored -> new HashSet<>()).add(chunk));
	}

	/**
	 * Kept tickets are written into the runtime maps, so the first sync diffs against what is
	 * really forced instead of adding them again or never releasing them.
	 */
	private static void validate(TicketHelper helper, BiPredicate<UUID, ChunkPos> valid,
		BiConsumer<UUID, ChunkPos> keep) {
		// Only ticking entity tickets are kept; block tickets and non-ticking ones are dropped.
		helper.getBlockTickets().keySet().forEach(helper::removeAllTickets);
		helper.getEntityTickets().forEach((owner, tickets) -> {
			tickets.nonTicking().forEach(chunk -> helper.removeTicket(owner, chunk, false));
			tickets.ticking().forEach(chunk -> {
				ChunkPos pos = new ChunkPos(chunk);
				if (!valid.test(owner, pos)) helper.removeTicket(owner, chunk, true);
				else keep.accept(owner, pos);
			});
		});
	}

	Map<UUID, Set<ChunkPos>> desiredWindows(Collection<ColonyData> colonies, ResourceKey<Level> dimension) {
		var desired = new HashMap<UUID, Set<ChunkPos>>();
		var used = new HashSet<ColonyArea>();
		for (ColonyData colony : colonies) {
			if (!colony.isActive() || !colony.dimension().equals(dimension) || colony.windowTicks() <= 0) continue;
			ColonyArea area = new ColonyArea(colony.nestPos(), ColonyProgression.scanRadius(colony.experience()));
			used.add(area);
			// Colonies with the same area receive the same cached immutable set.
			desired.put(colony.id(), areas.computeIfAbsent(area, ColonyArea::chunks));
		}
		areas.keySet().retainAll(used);
		return desired;
	}

	void applyWindows(Map<UUID, Set<ChunkPos>> desired, TicketChange change) { applyLeases(windows, desired, change); }

	/**
	 * All additions for every owner come before any removal. Example: previous {A,B} and desired
	 * {B,C} add C, then remove A. An owner missing from desired loses all its chunks, and active
	 * is then replaced with immutable copies of desired.
	 */
	private static void applyLeases(Map<UUID, Set<ChunkPos>> active, Map<UUID, Set<ChunkPos>> desired, TicketChange change) {
		desired.forEach((owner, chunks) -> {
			Set<ChunkPos> previous = active.getOrDefault(owner, Set.of());
			for (ChunkPos chunk : chunks) if (!previous.contains(chunk)) change.apply(owner, chunk, true);
		});
		active.forEach((owner, chunks) -> {
			Set<ChunkPos> next = desired.getOrDefault(owner, Set.of());
			for (ChunkPos chunk : chunks) if (!next.contains(chunk)) change.apply(owner, chunk, false);
		});
		active.clear();
		desired.forEach((owner, chunks) -> active.put(owner, Set.copyOf(chunks)));
	}

	void apply(Map<UUID, ChunkPos> desired, TicketChange change) {
		desired.forEach((spider, chunk) -> {
			ChunkPos previous = active.get(spider);
			// An unchanged chunk needs no ticket change; a moved spider gets its new chunk forced
			// before the old one is released, so the two overlap rather than leaving a gap.
			if (chunk.equals(previous)) return;
			change.apply(spider, chunk, true);
			if (previous != null) change.apply(spider, previous, false);
		});
		// Spiders no longer wanted have their held chunk released.
		active.forEach((spider, chunk) -> {
			if (!desired.containsKey(spider)) change.apply(spider, chunk, false);
		});
		active.clear();
		active.putAll(desired);
	}
}
