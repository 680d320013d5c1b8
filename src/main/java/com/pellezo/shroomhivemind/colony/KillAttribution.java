/*
 * Static-only helper with a private constructor; killer returns null when no entity should get
 * credit.
 */
package com.pellezo.shroomhivemind.colony;

import javax.annotation.Nullable;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.CombatEntry;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DeathMessageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Resolves the entity credited with a kill from the fatal damage's death message
 * type and, for fall deaths, the most significant fall.
 */
public final class KillAttribution {
	@Nullable
	public static Entity killer(LivingEntity victim, DamageSource fatalSource) {
		DeathMessageType type = fatalSource.type().deathMessageType();
		if (type == DeathMessageType.INTENTIONAL_GAME_DESIGN) {
			return null;
		}
		if (type == DeathMessageType.FALL_VARIANTS) {
			CombatEntry fall = victim.getCombatTracker().getMostSignificantFall();
			if (fall != null) {
				DamageSource preceding = fall.source();
				// A fall whose most significant earlier damage was itself a fall, or a source
				// tagged as always the most significant fall, credits nobody.
				if (preceding.is(DamageTypeTags.IS_FALL) || preceding.is(DamageTypeTags.ALWAYS_MOST_SIGNIFICANT_FALL)) {
					return null;
				}
				Entity assistant = preceding.getEntity();
				Entity finisher = fatalSource.getEntity();
				// Prefers the entity behind the earlier damage unless its display name matches the
				// fatal source's entity; otherwise the finisher, which may be null.
				return assistant != null && (finisher == null
						|| !assistant.getDisplayName().equals(finisher.getDisplayName())) ? assistant : finisher;
			}
		}
		Entity causing = fatalSource.getEntity();
		Entity direct = fatalSource.getDirectEntity();
		// Fallback order: causing entity, then direct entity, then the victim's own kill credit.
		return causing != null ? causing : direct != null ? direct : victim.getKillCredit();
	}

	private KillAttribution() {
	}
}
