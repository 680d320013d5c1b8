// Stand-in for the host class net.minecraft.world.level.block.CocoaBlock (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Unlike Minecraft's cocoa, this stub is not bonemealable, never ages by random ticks and does not
 * check for a supporting jungle log, so it stays wherever it is placed.
 */
public class CocoaBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_2;
    public static final net.minecraft.world.level.block.state.properties.DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public CocoaBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(AGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, AGE);
    }

    // Plain pod shape hanging from the log on the facing side, growing with age.
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        int age = state.getValue(AGE);
        double w = 4 + age * 2;
        double h = 5 + age * 2;
        double lo = 8 - w / 2;
        double hi = 8 + w / 2;
        return switch (state.getValue(FACING)) {
            case SOUTH -> Block.box(lo, 12 - h, 15 - w, hi, 12, 15);
            case WEST -> Block.box(1, 12 - h, lo, 1 + w, 12, hi);
            case EAST -> Block.box(15 - w, 12 - h, lo, 15, 12, hi);
            default -> Block.box(lo, 12 - h, 1, hi, 12, 1 + w);
        };
    }
}
