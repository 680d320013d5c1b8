// Stand-in for the host class net.minecraft.core.particles.ParticleOptions (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
