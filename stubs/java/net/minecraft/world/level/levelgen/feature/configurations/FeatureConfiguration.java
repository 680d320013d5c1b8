// Stand-in for the host class net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration {
}
