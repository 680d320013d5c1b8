// Stand-in for the host class net.minecraft.world.level.material.LavaFluid (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class LavaFluid extends FlowingFluid {
    @Override
    public Fluid getFlowing() {
        return Fluids.FLOWING_LAVA;
    }

    @Override
    public Fluid getSource() {
        return Fluids.LAVA;
    }

    @Override
    protected boolean canConvertToSource(Level level) {
        // Always false here; the game reads a game rule instead.
        return false;
    }

    @Override
    protected void beforeDestroyingBlock(LevelAccessor level, BlockPos pos, BlockState state) {
        level.levelEvent(1501, pos, 0);
    }

    @Override
    protected int getDropOff(LevelReader level) {
        // Fixed here; the game lowers this to 1 in ultra-warm dimensions.
        return 2;
    }

    @Override
    public int getTickDelay(LevelReader level) {
        // Fixed here; the game uses 10 in ultra-warm dimensions.
        return 30;
    }

    @Override
    public BlockState createLegacyBlock(FluidState state) {
        return Blocks.LAVA.defaultBlockState().setValue(LiquidBlock.LEVEL, getLegacyLevel(state));
    }

    public static class Flowing extends LavaFluid {
        public Flowing() {
            registerDefaultState(flowingState(8, false));
        }

        @Override
        public boolean isSource(FluidState state) {
            return false;
        }
    }

    public static class Source extends LavaFluid {
        public Source() {
            registerDefaultState(new FluidState(this, 8, false));
        }

        @Override
        public boolean isSource(FluidState state) {
            return true;
        }
    }
}
