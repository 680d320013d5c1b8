// Stand-in for the host class net.minecraft.world.level.biome.Climate (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {
    }

    // The flat stand-in world has no climate noise; the sampler only carries the seed it was made for.
    public record Sampler(long seed) {
    }
}
