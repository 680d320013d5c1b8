/*
 * Decides which living entities a Shroom Weaver may pick as prey. isPotentialTarget is the general
 * filter, accepting only mobs and players that are not flying or swimming creatures. isAllowed
 * adds the per-weaver checks on colony friendship and on immunity to this weaver's bite.
 */
package com.pellezo.shroomhivemind.entity.ai;

import com.pellezo.shroomhivemind.colony.ColonyKinship;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.AbstractFish;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.animal.Squid;
import net.minecraft.world.entity.player.Player;

public final class WeaverTargets {
    /**
     * Entity type tag shroomhivemind:excluded_targets; types placed in it through data never
     * qualify as targets.
     */
    public static final TagKey<EntityType<?>> EXCLUDED = TagKey.create(
            Registries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("shroomhivemind", "excluded_targets")
    );

    /**
     * A target must be a living land creature: fish, squid, bats, flyers,
     * mobs with flying navigation and the excluded_targets tag never qualify.
     */
    public static boolean isPotentialTarget(LivingEntity candidate) {
        // Only mobs and players pass the first test, so any other living entity is rejected
        // outright. Dead entities, spectators, creative players, other weavers and mobs that use
        // flying navigation are also excluded, and the tag check runs last.
        return (candidate instanceof Mob || candidate instanceof Player)
                && candidate.isAlive()
                && !candidate.isSpectator()
                && !(candidate instanceof Player player && player.isCreative())
                && !(candidate instanceof ShroomWeaver)
                && !(candidate instanceof AbstractFish)
                && !(candidate instanceof Squid)
                && !(candidate instanceof FlyingMob)
                && !(candidate instanceof FlyingAnimal)
                && !(candidate instanceof Bat)
                && !(candidate instanceof Mob mob
                && mob.getNavigation() instanceof FlyingPathNavigation)
                && !candidate.getType().is(EXCLUDED);
    }

    /**
     * A potential target that is not a befriended player and can be hurt by
     * the weaver's bite.
     */
    public static boolean isAllowed(
            ShroomWeaver weaver,
            LivingEntity candidate
    ) {
        // Friendship is looked up by the player's UUID through ColonyKinship, so only players can
        // be spared this way. The invulnerability check builds the same mob-attack source the bite
        // uses, so any target immune to that source is dropped.
        return isPotentialTarget(candidate)
                && !(candidate instanceof Player player
                && ColonyKinship.befriends(weaver, player.getUUID()))
                && !candidate.isInvulnerableTo(weaver.damageSources().mobAttack(weaver));
    }

    private WeaverTargets() {
    }
}
