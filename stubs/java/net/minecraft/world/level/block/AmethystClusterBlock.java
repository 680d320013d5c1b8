// Stand-in for the host class net.minecraft.world.level.block.AmethystClusterBlock (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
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
 * Has only FACING, without vanilla's WATERLOGGED, and fixes every shape to the full cluster, 7
 * high and inset 3, where vanilla takes height and inset as constructor arguments.
 */
public class AmethystClusterBlock extends Block {
    public static final net.minecraft.world.level.block.state.properties.DirectionProperty FACING = BlockStateProperties.FACING;

    public AmethystClusterBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.UP));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        return switch (state.getValue(FACING)) {
            case UP -> Block.box(3, 0, 3, 13, 7, 13);
            case DOWN -> Block.box(3, 9, 3, 13, 16, 13);
            case NORTH -> Block.box(3, 3, 9, 13, 13, 16);
            case SOUTH -> Block.box(3, 3, 0, 13, 13, 7);
            case EAST -> Block.box(0, 3, 3, 7, 13, 13);
            case WEST -> Block.box(9, 3, 3, 16, 13, 13);
        };
    }
}
