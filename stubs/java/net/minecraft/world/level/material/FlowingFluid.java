// Stand-in for the host class net.minecraft.world.level.material.FlowingFluid (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class FlowingFluid extends Fluid {
    private final FluidState[] flowingStates = new FluidState[18];

    protected FlowingFluid() {
        for (int amount = 1; amount <= 8; amount++) {
            flowingStates[amount] = new FluidState(this, amount, false);
            flowingStates[amount + 9] = new FluidState(this, amount, true);
        }
    }

    public abstract Fluid getFlowing();

    public abstract Fluid getSource();

    protected abstract boolean canConvertToSource(Level level);

    protected abstract void beforeDestroyingBlock(LevelAccessor level, BlockPos pos, BlockState state);

    protected abstract int getDropOff(LevelReader level);

    public FluidState getFlowing(int amount, boolean falling) {
        // Amounts outside 1..8 are clamped here; the game's level property throws on such a value.
        return ((FlowingFluid) getFlowing()).flowingStates[Math.max(1, Math.min(8, amount)) + (falling ? 9 : 0)];
    }

    public FluidState getSource(boolean falling) {
        // The falling flag is ignored, so this always gives the plain source state; the game's
        // version sets the flag.
        return getSource().defaultFluidState();
    }

    protected FluidState flowingState(int amount, boolean falling) {
        return flowingStates[amount + (falling ? 9 : 0)];
    }

    @Override
    public boolean isSame(Fluid fluid) {
        return fluid == getSource() || fluid == getFlowing();
    }

    @Override
    public int getAmount(FluidState state) {
        return isSource(state) ? 8 : state.rawAmount();
    }

    @Override
    public float getOwnHeight(FluidState state) {
        return getAmount(state) / 9.0F;
    }

    protected static int getLegacyLevel(FluidState state) {
        return state.isSource() ? 0 : 8 - Math.min(state.getAmount(), 8) + (state.isFalling() ? 8 : 0);
    }

    // One fluid tick: settle this cell from its neighbours, then spread down, else sideways.
    @Override
    protected void tick(Level level, BlockPos pos, FluidState state) {
        if (!state.isSource()) {
            FluidState updated = getNewLiquid(level, pos, level.getBlockState(pos));
            if (updated.isEmpty()) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                return;
            }
            if (updated != state) {
                state = updated;
                level.setBlock(pos, updated.createLegacyBlock(), 3);
                // Unlike the game, which schedules the next tick and goes on to spread the new
                // state, this stub stops after writing the block.
                return;
            }
        }
        spread(level, pos, state);
    }

    protected void spread(Level level, BlockPos pos, FluidState state) {
        if (state.isEmpty()) return;
        BlockState here = level.getBlockState(pos);
        BlockPos below = pos.below();
        BlockState belowState = level.getBlockState(below);
        FluidState down = getFlowing(8, true);
        if (canSpreadTo(level, pos, here, Direction.DOWN, below, belowState, level.getFluidState(below), down)) {
            spreadTo(level, below, belowState, Direction.DOWN, down);
            if (!state.isSource()) return;
        }
        int amount = (state.isSource() || state.isFalling() ? 8 : state.getAmount()) - getDropOff(level);
        if (amount <= 0) return;
        FluidState side = getFlowing(amount, false);
        // Every open horizontal side gets the same state; the game's fluid instead spreads only
        // toward the sides with the shortest path to a drop.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos target = pos.relative(direction);
            BlockState targetState = level.getBlockState(target);
            if (canSpreadTo(level, pos, here, direction, target, targetState, level.getFluidState(target), side)) {
                spreadTo(level, target, targetState, direction, side);
            }
        }
    }

    protected FluidState getNewLiquid(Level level, BlockPos pos, BlockState state) {
        int max = 0;
        int sources = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos next = pos.relative(direction);
            BlockState nextState = level.getBlockState(next);
            FluidState fluid = nextState.getFluidState();
            if (isSame(fluid.getType()) && canPassThroughWall(direction, level, pos, state, next, nextState)) {
                if (fluid.isSource()) sources++;
                max = Math.max(max, fluid.getAmount());
            }
        }
        if (sources >= 2 && canConvertToSource(level)) {
            BlockState below = level.getBlockState(pos.below());
            FluidState belowFluid = below.getFluidState();
            if (below.isSolid() || isSame(belowFluid.getType()) && belowFluid.isSource()) return getSource(false);
        }
        BlockPos above = pos.above();
        BlockState aboveState = level.getBlockState(above);
        if (isSame(aboveState.getFluidState().getType())
                && canPassThroughWall(Direction.UP, level, pos, state, above, aboveState)) {
            return getFlowing(8, true);
        }
        int amount = max - getDropOff(level);
        return amount <= 0 ? Fluids.EMPTY.defaultFluidState() : getFlowing(amount, false);
    }

    protected boolean canSpreadTo(BlockGetter level, BlockPos fromPos, BlockState fromState, Direction direction, BlockPos toPos,
                                  BlockState toState, FluidState toFluid, FluidState incoming) {
        boolean replaceable = toFluid.isEmpty()
                || isSame(toFluid.getType()) && !toFluid.isSource() && toFluid.getAmount() < incoming.getAmount()
                || isSame(toFluid.getType()) && !toFluid.isSource() && incoming.isFalling() && !toFluid.isFalling();
        return replaceable
                && canPassThroughWall(direction, level, fromPos, fromState, toPos, toState)
                && canHoldFluid(level, toPos, toState, incoming.getType());
    }

    protected void spreadTo(LevelAccessor level, BlockPos pos, BlockState state, Direction direction, FluidState fluid) {
        if (!state.isAir()) {
            beforeDestroyingBlock(level, pos, state);
        }
        level.setBlock(pos, fluid.createLegacyBlock(), 3);
    }

    // Host rule: the shared face is open unless the two collision shapes together close it.
    private boolean canPassThroughWall(Direction direction, BlockGetter level, BlockPos fromPos, BlockState fromState,
                                       BlockPos toPos, BlockState toState) {
        VoxelShape from = fromState.getCollisionShape(level, fromPos);
        VoxelShape to = toState.getCollisionShape(level, toPos);
        if (from.isEmpty() && to.isEmpty()) return true;
        return !Shapes.mergedFaceOccludes(from, to, direction);
    }

    // A block holds fluid when it does not block motion (and is not a bubble column).
    private boolean canHoldFluid(BlockGetter level, BlockPos pos, BlockState state, Fluid fluid) {
        // The game's check also refuses other blocks such as doors, signs and ladders; here only a
        // bubble column or a motion-blocking state refuses fluid.
        if (state.is(Blocks.BUBBLE_COLUMN)) return false;
        return !state.blocksMotion();
    }
}
