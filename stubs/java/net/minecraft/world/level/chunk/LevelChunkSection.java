// Stand-in for the host class net.minecraft.world.level.chunk.LevelChunkSection (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.chunk;

import java.util.Arrays;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

// 16x16x16 block states (allocated on the first non-air write) and 4x4x4 biome cells.
public class LevelChunkSection {
    public static final int SECTION_WIDTH = 16;
    public static final int SECTION_SIZE = 4096;
    private BlockState[] states;
    private int nonEmptyBlockCount;
    private Holder<Biome>[] biomes;

    @SuppressWarnings("unchecked")
    public LevelChunkSection(Holder<Biome> biome) {
        this.biomes = new Holder[64];
        Arrays.fill(biomes, biome);
    }

    private static int index(int x, int y, int z) {
        return (y << 8) | (z << 4) | x;
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states == null ? Blocks.AIR.defaultBlockState() : states[index(x, y, z)];
    }

    public FluidState getFluidState(int x, int y, int z) {
        return getBlockState(x, y, z).getFluidState();
    }

    // Returns the state that was there before.
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        if (states == null) {
            if (state.isAir()) return Blocks.AIR.defaultBlockState();
            states = new BlockState[SECTION_SIZE];
            Arrays.fill(states, Blocks.AIR.defaultBlockState());
        }
        int i = index(x, y, z);
        BlockState old = states[i];
        states[i] = state;
        if (!old.isAir()) nonEmptyBlockCount--;
        if (!state.isAir()) nonEmptyBlockCount++;
        return old;
    }

    public boolean hasOnlyAir() {
        return nonEmptyBlockCount == 0;
    }

    public Holder<Biome> getNoiseBiome(int x, int y, int z) {
        return biomes[(y << 4) | (z << 2) | x];
    }

    // The new cells are all resolved first, so the resolver still reads the old ones.
    @SuppressWarnings("unchecked")
    public void fillBiomesFromNoise(BiomeResolver resolver, Climate.Sampler sampler, int quartX, int quartY, int quartZ) {
        Holder<Biome>[] filled = new Holder[64];
        for (int y = 0; y < 4; y++)
            for (int z = 0; z < 4; z++)
                for (int x = 0; x < 4; x++)
                    filled[(y << 4) | (z << 2) | x] = resolver.getNoiseBiome(quartX + x, quartY + y, quartZ + z, sampler);
        biomes = filled;
    }
}
