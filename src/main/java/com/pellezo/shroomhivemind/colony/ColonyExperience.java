/*
 * Rewards colony weavers with experience for kills of players and mobs, in two steps. A death
 * event records a pending kill when the kill is attributed to a weaver. The reward is granted
 * later, from the drops event or at the end of each server tick, so other handlers can still
 * cancel the death in between. Granted kills leave the pending map, and the tick of each grant is
 * remembered so that a repeat death event in that tick is ignored. Both maps are emptied once the
 * server has stopped.
 */
package com.pellezo.shroomhivemind.colony;

import com.pellezo.shroomhivemind.entity.ShroomWeaver;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "shroomhivemind")
public final class ColonyExperience {
    /**
     * Kills waiting for their reward, keyed by entity identity rather than equals; entries leave
     * the map when granted or when the server stops.
     */
    private static final Map<LivingEntity, PendingKill> PENDING = new IdentityHashMap<>();
    /**
     * Tick count at which each victim was last rewarded; weak keys let entities that are no longer
     * referenced drop out on their own.
     */
    private static final Map<LivingEntity, Integer> REWARDED_AT = new WeakHashMap<>();

    private ColonyExperience() {
    }

    // Runs last so other handlers can still cancel the death; the kill is only recorded here and
    // rewarded once the drops event fires or at the end of the server tick.
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void livingDied(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // Skips client levels, victims already in their death animation, and a second death event
        // fired in the same tick the victim was rewarded.
        if (!(victim.level() instanceof ServerLevel)
                || victim.deathTime > 0
                || REWARDED_AT.getOrDefault(victim, -1) == victim.tickCount) return;
        if (!(victim instanceof Player) && !(victim instanceof Mob) || victim instanceof ShroomWeaver) return;

        long reward = rewardFor(victim);
        if (KillAttribution.killer(victim, event.getSource()) instanceof ShroomWeaver weaver) {
            PendingKill existing = PENDING.get(victim);
            // A recorded kill is replaced only when its death event was canceled, so a later death
            // event for the same victim can take over.
            if (existing == null || existing.death().isCanceled()) {
                PENDING.put(victim, new PendingKill(event, weaver, reward));
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void deathDrops(LivingDropsEvent event) {
        LivingEntity victim = event.getEntity();
        // Removing the entry before granting means the end-of-tick commit cannot grant the same
        // kill a second time.
        PendingKill kill = PENDING.remove(victim);
        if (kill != null) {
            grant(victim, kill);
        }
    }

    // Kills whose drops event never fired are granted at the end of the tick or when the server stops.
    @SubscribeEvent
    public static void serverTick(ServerTickEvent.Post event) {
        commit(event.getServer());
    }

    @SubscribeEvent
    public static void serverStopping(ServerStoppingEvent event) {
        commit(event.getServer());
    }

    @SubscribeEvent
    public static void serverStopped(ServerStoppedEvent event) {
        PENDING.clear();
        REWARDED_AT.clear();
    }

    private static void commit(MinecraftServer server) {
        for (Iterator<Map.Entry<LivingEntity, PendingKill>> iterator = PENDING.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<LivingEntity, PendingKill> pending = iterator.next();
            LivingEntity victim = pending.getKey();
            // Entries whose victim belongs to a different server instance are left in the map for
            // that server's own commit.
            if (victim.level().getServer() != server) continue;

            PendingKill kill = pending.getValue();
            iterator.remove();
            grant(victim, kill);
        }
    }

    private static void grant(LivingEntity victim, PendingKill kill) {
        // Only a death that was not canceled and actually happened earns the reward.
        if (!kill.death().isCanceled() && victim.isDeadOrDying()) {
            // Recording the tick lets livingDied ignore a repeated death event for this victim
            // within the same tick.
            REWARDED_AT.put(victim, victim.tickCount);
            kill.killer().taskSucceeded();
            kill.killer().awardColonyExperience(kill.reward());
        }
    }

    private static long rewardFor(LivingEntity victim) {
        // Players give a flat 150, whatever their health.
        if (victim instanceof Player) return 150L;
        return victim instanceof Mob && !(victim instanceof ShroomWeaver)
                ? mobReward(victim.getMaxHealth()) : 0L;
    }

    /**
     * Reward for a mob kill: its maximum health rounded down, capped at the experience limit.
     * Non-positive or NaN health earns nothing.
     */
    static long mobReward(double maxHealth) {
        // The negated comparison also catches NaN, which fails every comparison; for example 20.0
        // gives 20 and 7.5 gives 7.
        if (!(maxHealth > 0D)) return 0L;
        // Health at or above the limit returns the limit itself instead of a floored value.
        if (maxHealth >= ColonyProgression.XP_LIMIT) return ColonyProgression.XP_LIMIT;
        return (long) Math.floor(maxHealth);
    }

    private record PendingKill(LivingDeathEvent death, ShroomWeaver killer, long reward) {
    }
}
