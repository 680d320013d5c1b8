// Stand-in for the host class net.minecraft.world.level.levelgen.RandomState (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

// The flat stand-in has no noise: the state only carries the level seed and an empty climate sampler.
public final class RandomState {
    private final long seed;
    private final Climate.Sampler sampler;

    private RandomState(long seed) {
        this.seed = seed;
        this.sampler = new Climate.Sampler(seed);
    }

    public static RandomState create(long seed) {
        return new RandomState(seed);
    }

    public Climate.Sampler sampler() {
        return sampler;
    }

    public long seed() {
        return seed;
    }
}
