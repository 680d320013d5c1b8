/*
 * Runs short firework shows around a bounding box and keeps them in the level's saved data so they
 * survive reloads. start adds a show with four positions two blocks beyond the middle of each side
 * and two above the top. Each server level tick then advances every show by one tick, sending a
 * firework packet to players within 96 blocks of each position every 20 ticks, and removes the
 * show at DURATION. load skips saved entries whose elapsed count is out of range or that lack
 * exactly four positions.
 */
package com.pellezo.shroomhivemind.colony;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "shroomhivemind")
public final class HiveCelebrations extends SavedData {
	/**
	 * In ticks; bursts at elapsed 0, 20, …, 160 give nine per show.
	 */
	static final int DURATION = 180;
	private static final String KEY = "shroomhivemind_celebrations";
	private static final Factory<HiveCelebrations> FACTORY = new Factory<>(HiveCelebrations::new,
			HiveCelebrations::load);
	private final List<Show> shows = new ArrayList<>();

	public static void start(ServerLevel level, BoundingBox bounds) {
		// computeIfAbsent creates the data on first use, while levelTick uses get, so levels that
		// never had a show gain no saved data.
		HiveCelebrations data = level.getDataStorage().computeIfAbsent(FACTORY, KEY);
		int centerX = (bounds.minX() + bounds.maxX()) / 2;
		int centerZ = (bounds.minZ() + bounds.maxZ()) / 2;
		// Clamped so the bursts stay below the build limit.
		int y = Math.min(level.getMaxBuildHeight() - 1, bounds.maxY() + 2);
		data.shows.add(new Show(List.of(new BlockPos(bounds.minX() - 2, y, centerZ),
				new BlockPos(bounds.maxX() + 2, y, centerZ),
				new BlockPos(centerX, y, bounds.minZ() - 2),
				new BlockPos(centerX, y, bounds.maxZ() + 2)), 0));
		data.setDirty();
	}

	@SubscribeEvent
	public static void levelTick(LevelTickEvent.Post event) {
		// Skipped on client levels and while the tick rate manager reports the game is not running
		// normally, so shows pause instead of advancing.
		if (!(event.getLevel() instanceof ServerLevel level) || !level.tickRateManager().runsNormally()) {
			return;
		}
		HiveCelebrations data = level.getDataStorage().get(FACTORY, KEY);
		if (data != null) {
			data.advance(pos -> PacketDistributor.sendToPlayersNear(level, null, pos.getX(), pos.getY(), pos.getZ(), 96,
					new HiveFireworksPayload(pos)));
		}
	}

	void advance(Consumer<BlockPos> firework) {
		if (shows.isEmpty()) {
			return;
		}
		ListIterator<Show> iterator = shows.listIterator();
		while (iterator.hasNext()) {
			Show show = iterator.next();
			if (show.elapsed() % 20 == 0) {
				show.positions().forEach(firework);
			}
			// The show ends after the tick with elapsed 179; otherwise the immutable record is
			// replaced in place with elapsed + 1.
			if (show.elapsed() + 1 >= DURATION) {
				iterator.remove();
			} else {
				iterator.set(new Show(show.positions(), show.elapsed() + 1));
			}
		}
		// Marks the data for saving on every tick in which any show is active.
		setDirty();
	}

	static HiveCelebrations load(CompoundTag tag, HolderLookup.Provider registries) {
		HiveCelebrations data = new HiveCelebrations();
		for (Tag entry : tag.getList("Shows", Tag.TAG_COMPOUND)) {
			CompoundTag saved = (CompoundTag) entry;
			int elapsed = saved.getInt("Elapsed");
			long[] positions = saved.getLongArray("Positions");
			if (elapsed >= 0 && elapsed < DURATION && positions.length == 4) {
				data.shows.add(new Show(Arrays.stream(positions).mapToObj(BlockPos::of).toList(), elapsed));
			}
		}
		return data;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		ListTag entries = new ListTag();
		for (Show show : shows) {
			CompoundTag saved = new CompoundTag();
			saved.putInt("Elapsed", show.elapsed());
			saved.putLongArray("Positions", show.positions().stream().mapToLong(BlockPos::asLong).toArray());
			entries.add(saved);
		}
		tag.put("Shows", entries);
		return tag;
	}

	private record Show(List<BlockPos> positions, int elapsed) {
	}
}
