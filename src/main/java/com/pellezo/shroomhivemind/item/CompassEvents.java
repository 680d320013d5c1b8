/*
 * Forwards NeoForge server events into the compass code: an item entity joining a server level on
 * the server thread gets its compass target refreshed from where it appeared, every post-tick
 * advances the per-server nest search, and server shutdown drops that search and releases its
 * chunk load.
 */
package com.pellezo.shroomhivemind.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "shroomhivemind")
public final class CompassEvents {
    @SubscribeEvent
    public static void itemAppeared(EntityJoinLevelEvent event) {
        // Joins reported off the server thread are ignored, so compass updates run only on the
        // server thread.
        if (event.getLevel() instanceof ServerLevel level
            && event.getEntity() instanceof ItemEntity item
            && level.getServer().isSameThread()) {
            FungalColonyCompassItem.updateTarget(
                item.getItem(), level, item.position()
            );
        }
    }

    @SubscribeEvent
    public static void serverTick(ServerTickEvent.Post event) {
        CompassNestSearch.tick(event.getServer());
    }

    @SubscribeEvent
    public static void serverStopping(ServerStoppingEvent event) {
        CompassNestSearch.stop(event.getServer());
    }

    private CompassEvents() {}
}
