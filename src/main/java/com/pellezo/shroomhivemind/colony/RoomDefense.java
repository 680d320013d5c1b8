/*
 * Coordinates a colony's spiders against living entities inside the colony room. On a scan tick it
 * keeps the detected entities that stand in the room. Every tick it drops those that died, left
 * the level or room, or belong to kinship players, and publishes the remaining ids as the colony's
 * defense targets. For each eligible spider it sorts the attackable intruders by distance and
 * tests them one by one with the navigation's room-defense probe, possibly over several ticks,
 * keeping the progress in a Search. On a scan tick a reachable target is reserved through
 * ColonySavedData and assigned as a hunt route. clear resets the spider flags and probes and
 * empties the targets.
 */
package com.pellezo.shroomhivemind.colony;

import com.pellezo.shroomhivemind.colony.task.HuntRoute;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;
import com.pellezo.shroomhivemind.entity.ai.navigation.WeaverNavigation;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

final class RoomDefense {
    /**
     * Filled only on scan ticks; between scans it can only shrink.
     */
    private List<LivingEntity> intruders = List.of();
    /**
     * Maps a spider id to its ongoing probe over a fixed target list.
     */
    private final Map<UUID, Search> searches = new HashMap<>();

    void clear(ServerLevel level, ColonyData colony) {
        searches.keySet().forEach(id -> {
            if (level.getEntity(id) instanceof ShroomWeaver spider) {
                spider.setPreparingRoomDefense(false);
                ((WeaverNavigation) spider.getNavigation())
                    .cancelRoomDefenseProbe();
            }
        });
        searches.clear();
        intruders = List.of();
        colony.roomDefenseTargets(Set.of());
    }

    void tick(ServerLevel level, ColonyData colony, List<LivingEntity> detected, boolean scanNow) {
        if (scanNow) intruders = detected.stream()
            .filter(candidate -> colony.room().contains(candidate.blockPosition())).toList();
        if (!intruders.isEmpty()) {
            intruders = intruders.stream().filter(candidate -> candidate.isAlive()
                && !candidate.isRemoved()
                && candidate.level() == level
                && !colony.isKinshipPlayer(candidate.getUUID())
                && colony.room().contains(candidate.blockPosition()))
                .toList();
        }
        if (intruders.isEmpty()) {
            clear(level, colony);
            return;
        }
        colony.roomDefenseTargets(intruders.stream().map(Entity::getUUID)
            .collect(Collectors.toSet()));

        Set<UUID> pending = new HashSet<>();
        // Iterates a copy so that changes to the colony's spider list during the loop do not
        // disturb it.
        for (var spiderId : List.copyOf(colony.livingSpiders())) {
            if (!(level.getEntity(spiderId) instanceof ShroomWeaver spider)) continue;
            var navigation = (WeaverNavigation)
                spider.getNavigation();
            // Reset every tick; it is set again below only for spiders still probing.
            spider.setPreparingRoomDefense(false);
            // Dead, removed, AI-less, migrating and locally controlled spiders are skipped, and so
            // are spiders working a nest cell.
            if (!spider.isAlive()
                || spider.isRemoved()
                || spider.isNoAi()
                || spider.isMigrating()
                || spider.isUnderLocalControl()
                || spider.nestTask() != null && spider.nestTask().workCell() != null) {
                navigation.cancelRoomDefenseProbe();
                continue;
            }
            var current = intruders.stream().filter(spider::canAttack)
                .sorted(Comparator.comparingDouble(spider::distanceToSqr)).toList();
            // Nothing is attackable, or the spider is already hunting one of the intruders, so
            // there is nothing to probe.
            if (current.isEmpty()
                || current.stream().anyMatch(candidate -> candidate.getUUID().equals(spider.huntTargetId()))) {
                navigation.cancelRoomDefenseProbe();
                continue;
            }
            var search = searches.get(spiderId);
            // New searches start only on scan ticks.
            if (search == null && !scanNow) continue;
            // When the set of attackable intruders changes, the old probe is cancelled and the
            // search restarts from the nearest target.
            if (search == null || !search.ids.equals(current.stream().map(Entity::getUUID)
                .collect(Collectors.toSet()))) {
                navigation.cancelRoomDefenseProbe();
                search = new Search(current);
                searches.put(spiderId, search);
            }
            spider.setPreparingRoomDefense(spider.canWander());
            boolean finished = false;
            // Tries targets in order while the navigation can start a path. A reachable target
            // found on a tick other than a scan tick only stops the loop, and the assignment waits
            // for a scan tick.
            while (search.index < search.targets.size() && navigation.canBeginPath()) {
                var target = search.targets.get(search.index);
                var probe = navigation.probeRoomDefense(colony, target);
                if (probe != null && probe.canReach()) {
                    if (scanNow) {
                        spider.finishNestTask();
                        spider.finishHuntTask();
                        spider.finishReturnTask();
                        var registry = ColonySavedData.get(level.getServer());
                        // If the reservation fails the spider gets no task, but the search still
                        // ends because finished is set.
                        if (registry.reserveTarget(colony, spiderId, target.getUUID())) {
                            spider.assignRoomDefenseTask(target, new HuntRoute(target.getUUID(), probe));
                        }
                        finished = true;
                    }
                    break;
                }
                // A probe still running keeps the same index, so the next tick resumes with that
                // target.
                if (navigation.isProbingRoomDefense()) break;
                ++search.index;
            }
            // The search ends once a target is assigned or every target has been tried; otherwise
            // it stays pending for the next tick.
            if (finished || search.index == search.targets.size()) {
                spider.setPreparingRoomDefense(false);
                navigation.cancelRoomDefenseProbe();
                searches.remove(spiderId);
            } else pending.add(spiderId);
        }
        // Drops the searches of spiders that were skipped, gone or finished this tick.
        searches.keySet().retainAll(pending);
    }

    private static final class Search {
        private final List<LivingEntity> targets;
        private final Set<UUID> ids;
        private int index;

        private Search(List<LivingEntity> targets) {
            this.targets = targets;
            this.ids = targets.stream().map(Entity::getUUID).collect(Collectors.toSet());
        }
    }
}
