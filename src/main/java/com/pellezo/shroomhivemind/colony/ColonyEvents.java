/*
 * Hands naturally generated nests over to the colony registry. Nests are queued per server in
 * concurrent collections, so they can be added from any thread, but they are drained into
 * ColonySavedData only on the server thread. When a weaver leaves a level, its snapshot is
 * recorded unless the removal destroys it, its work and navigation state are cleared, and a
 * destroyed weaver is removed from its colony.
 */
package com.pellezo.shroomhivemind.colony;

import com.pellezo.shroomhivemind.entity.ShroomWeaver;
import com.pellezo.shroomhivemind.entity.ai.navigation.WeaverNavigation;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "shroomhivemind")
public final class ColonyEvents {
	private static final ConcurrentHashMap<MinecraftServer, ConcurrentLinkedQueue<ColonyData>> GENERATED =
		new ConcurrentHashMap<>();

	public static void naturalNestGenerated(MinecraftServer server, ColonyData colony) {
		GENERATED.computeIfAbsent(server, ignored -> new ConcurrentLinkedQueue<>()).add(colony);
	}

	static void registerPendingNests(MinecraftServer server, ColonySavedData registry) {
		// The registry may only be changed from the server thread, so any other caller fails fast.
		if (!server.isSameThread()) throw new IllegalStateException("Colony registry requires the server thread");
		var pending = GENERATED.get(server);
		if (pending == null) return;
		// Polls until the queue is empty, so every nest queued before the drain is registered
		// exactly once.
		for (ColonyData colony; (colony = pending.poll()) != null;) registry.registerNatural(colony);
	}

	@SubscribeEvent
	public static void serverTick(ServerTickEvent.Pre event) {
		ColonySavedData.get(event.getServer());
	}

	@SubscribeEvent
	public static void serverStopping(ServerStoppingEvent event) {
		ColonySavedData.get(event.getServer());
	}

	@SubscribeEvent
	public static void serverStopped(ServerStoppedEvent event) {
		// Nests still queued for a stopped server are dropped together with its queue.
		GENERATED.remove(event.getServer());
	}

	/**
	 * Only weavers currently loaded in some level are told; unloaded ones are not reached.
	 */
	public static void colonyEnded(MinecraftServer server, ColonyData colony) {
		for (ServerLevel level : server.getAllLevels())
			for (UUID id : colony.livingSpiders())
				if (level.getEntity(id) instanceof ShroomWeaver spider) spider.colonyEnded(colony);
	}

	@SubscribeEvent
	public static void entityLeftLevel(EntityLeaveLevelEvent event) {
		if (!(event.getLevel() instanceof ServerLevel level)) return;
		if (!(event.getEntity() instanceof ShroomWeaver spider)) return;
		Entity.RemovalReason reason = spider.getRemovalReason();
		ColonyData colony = spider.colony();
		// A weaver that leaves without being destroyed, for example when unloaded, has its
		// snapshot recorded; desiredMigrations falls back to that snapshot when the weaver cannot
		// be found live.
		if (colony != null && (reason == null || !reason.shouldDestroy()))
			ColonySavedData.get(level.getServer()).recordSpider(colony, spider.getUUID(), spider.snapshot());
		spider.clearWorkAnimation();
		((WeaverNavigation) spider.getNavigation()).cancelTargetProbe();
		((WeaverNavigation) spider.getNavigation()).cancelWorkSearch();
		// Removal goes by colonyId rather than colony(), so a destroyed weaver is taken out of its
		// colony even when colony() returns null.
		if (reason != null && reason.shouldDestroy() && spider.colonyId() != null)
			ColonySavedData.get(level.getServer()).removeSpider(spider.colonyId(), spider.getUUID());
	}

	private ColonyEvents() {}
}
