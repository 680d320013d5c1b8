// Stand-in for the host class net.minecraft.world.damagesource.CombatTracker (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.damagesource;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;

// Records the damage a mob takes; entries are forgotten after a quiet spell.
public class CombatTracker {
    private static final int RESET_TICKS = 100;

    private final List<CombatEntry> entries = new ArrayList<>();
    private final LivingEntity mob;
    private int lastDamageTime;

    public CombatTracker(LivingEntity mob) {
        this.mob = mob;
    }

    public void recordDamage(DamageSource source, float damage) {
        recheckStatus();
        entries.add(new CombatEntry(source, damage, mob.fallDistance > 0.0F || !mob.onGround(), mob.fallDistance));
        lastDamageTime = mob.tickCount;
    }

    // The hit that set up the longest fall (the entry before that fall's damage), if the fall was
    // longer than 5 blocks; otherwise the heaviest hit taken mid-air, if it did more than 5 damage.
    @Nullable
    public CombatEntry getMostSignificantFall() {
        CombatEntry longest = null;
        float longestFall = 0.0F;
        CombatEntry heaviest = null;
        float heaviestDamage = 0.0F;
        for (int i = 0; i < entries.size(); i++) {
            CombatEntry entry = entries.get(i);
            if (entry.source().is(DamageTypeTags.IS_FALL) && entry.fallDistance() > longestFall) {
                longest = i > 0 ? entries.get(i - 1) : entry;
                longestFall = entry.fallDistance();
            }
            if (entry.whileFalling() && entry.damage() > heaviestDamage) {
                heaviest = entry;
                heaviestDamage = entry.damage();
            }
        }
        if (longestFall > 5.0F && longest != null) return longest;
        return heaviestDamage > 5.0F ? heaviest : null;
    }

    public void recheckStatus() {
        if (!entries.isEmpty() && mob.isAlive() && mob.tickCount - lastDamageTime > RESET_TICKS) {
            entries.clear();
        }
    }

    public List<CombatEntry> getEntries() {
        return entries;
    }

    public LivingEntity getMob() {
        return mob;
    }
}
