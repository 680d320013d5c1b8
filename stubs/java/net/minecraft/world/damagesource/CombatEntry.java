// Stand-in for the host class net.minecraft.world.damagesource.CombatEntry (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.damagesource;

// Stand-in: the fall location is reduced to whether the victim was already falling when hit.
public record CombatEntry(DamageSource source, float damage, boolean whileFalling, float fallDistance) {
}
