package com.pellezo.shroomhivemind.colony;

import com.pellezo.shroomhivemind.entity.ShroomWeaver;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

/**
 * Which players a colony's weavers treat as kin. A weaver without an active colony falls back to
 * the survivor records in the saved registry.
 */
public final class ColonyKinship {
    private ColonyKinship() {
    }

    public static boolean befriends(ShroomWeaver weaver, UUID player) {
        if (!(weaver.level() instanceof ServerLevel level)) return false;
        ColonyData colony = weaver.colony();
        // An active colony decides kinship itself. Otherwise the saved survivor records, looked up
        // by the weaver's UUID, decide.
        return colony != null && colony.isActive()
                ? colony.isKinshipPlayer(player)
                : ColonySavedData.get(level.getServer()).survivorRecognizes(weaver.getUUID(), player);
    }

    public static boolean befriend(ServerLevel level, ColonyData colony, Player player) {
        ColonySavedData registry = ColonySavedData.get(level.getServer());
        // If the dimension differs or the registry refuses, no weaver is notified.
        if (!colony.dimension().equals(level.dimension()) || !registry.befriend(colony, player.getUUID())) {
            return false;
        }
        // Living weavers of the colony stop attacking the new kin player.
        for (ServerLevel memberLevel : level.getServer().getAllLevels()) {
            // Every level is searched, but only weavers currently loaded as entities are reached.
            for (UUID member : colony.livingSpiders()) {
                if (memberLevel.getEntity(member) instanceof ShroomWeaver weaver) {
                    weaver.stopAttackingKinshipPlayer(player.getUUID());
                }
            }
        }
        return true;
    }
}
