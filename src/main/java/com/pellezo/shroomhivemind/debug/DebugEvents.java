/*
 * Adds an operator-only debug mode and the server hooks around it. `/shroomweaver debug on|off`
 * stores a per-player flag in `MODE`, keyed by UUID. While the flag is on, a sneaking player with
 * an empty main hand who right-clicks a nest block entity or a Shroom Weaver gets the matching
 * `DebugReports` lines, and the normal interaction is cancelled. `MODE` is cleared when the server
 * starts and when it stops. While the server is stopping, every loaded weaver that belongs to a
 * colony has its snapshot written into the colony saved data.
 */
package com.pellezo.shroomhivemind.debug;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.pellezo.shroomhivemind.block.entity.ShroomNestBlockEntity;
import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.ColonySavedData;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

@EventBusSubscriber(modid = "shroomhivemind")
public final class DebugEvents {
    /**
     * Static, so the flags outlive a single server run in the same process; the start and stop
     * handlers clear it.
     */
    private static final DebugMode MODE = new DebugMode();

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        registerCommands(event.getDispatcher());
    }

    static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("shroomweaver")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("debug")
                        .then(Commands.literal("on")
                                .executes(context -> set(context.getSource(), true)))
                        .then(Commands.literal("off")
                                .executes(context -> set(context.getSource(), false)))));
    }

    /**
     * `getPlayerOrException` throws for non-player sources such as the console, so Brigadier
     * reports an error and no flag is stored; 1 is the success count.
     */
    private static int set(CommandSourceStack source, boolean enabled) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MODE.set(player.getUUID(), enabled);
        source.sendSuccess(() -> Component.translatable("debug.shroomhivemind." + (enabled ? "on" : "off")), false);
        return 1;
    }

    /**
     * Permission is checked again here, so a player who loses operator level 2 gets no reports
     * even with the flag still on. Interaction events fire for each hand, so only the main-hand
     * event reports.
     */
    private static boolean canReport(PlayerInteractEvent event) {
        return event.getEntity() instanceof ServerPlayer player
                && player.hasPermissions(2)
                && MODE.enabled(player.getUUID())
                && player.isShiftKeyDown()
                && event.getHand() == InteractionHand.MAIN_HAND
                && event.getItemStack().isEmpty();
    }

    @SubscribeEvent
    public static void nestUsed(PlayerInteractEvent.RightClickBlock event) {
        // The loaded check comes before the block-entity lookup. Because `canReport` required a
        // `ServerPlayer`, the level is server-side and the cast below holds.
        if (canReport(event) && event.getLevel().isLoaded(event.getPos())
                && event.getLevel().getBlockEntity(event.getPos()) instanceof ShroomNestBlockEntity nest) {
            ServerPlayer player = (ServerPlayer) event.getEntity();
            DebugReports.nest((ServerLevel) event.getLevel(), nest).forEach(player::sendSystemMessage);
            // Cancelling with `SUCCESS` keeps the nest's own use action from running and marks the
            // click as handled.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public static void spiderUsed(PlayerInteractEvent.EntityInteract event) {
        if (canReport(event) && event.getTarget() instanceof ShroomWeaver spider) {
            ServerPlayer player = (ServerPlayer) event.getEntity();
            DebugReports.spider(spider).forEach(player::sendSystemMessage);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public static void serverStarted(ServerStartedEvent event) {
        MODE.clear();
    }

    @SubscribeEvent
    public static void serverStopped(ServerStoppedEvent event) {
        MODE.clear();
    }

    /**
     * Only entities in currently loaded levels are visited; weavers without a resolvable colony
     * are skipped.
     */
    @SubscribeEvent
    public static void serverStopping(ServerStoppingEvent event) {
        ColonySavedData registry = ColonySavedData.get(event.getServer());
        for (ServerLevel level : event.getServer().getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof ShroomWeaver spider) {
                    ColonyData colony = spider.colony();
                    if (colony != null) {
                        registry.recordSpider(colony, spider.getUUID(), spider.snapshot());
                    }
                }
            }
        }
    }

    private DebugEvents() {
    }
}
