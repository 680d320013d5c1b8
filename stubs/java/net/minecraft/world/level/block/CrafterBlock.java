// Stand-in for the host class net.minecraft.world.level.block.CrafterBlock (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.CrafterBlockEntity;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.Vec3;

public class CrafterBlock extends Block implements EntityBlock {
    /**
     * Minecraft's crafter keeps its direction in an orientation property that combines front and
     * top; this stub uses a plain facing property instead.
     */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final BooleanProperty TRIGGERED = BlockStateProperties.TRIGGERED;
    public static final BooleanProperty CRAFTING = BlockStateProperties.CRAFTING;

    public CrafterBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(TRIGGERED, false)
                .setValue(CRAFTING, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, TRIGGERED, CRAFTING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CrafterBlockEntity(pos, state);
    }

    // The crafter's output step: ejects the crafted stack from its front face as an item entity.
    // Public so the stand-in (which has no recipe manager) can drive a craft directly.
    public void dispenseItem(ServerLevel level, BlockPos pos, CrafterBlockEntity crafter, ItemStack result, BlockState state,
                             RecipeHolder<CraftingRecipe> recipe) {
        Direction facing = state.getValue(FACING);
        Vec3 out = Vec3.atCenterOf(pos).add(facing.getStepX() * 0.7, facing.getStepY() * 0.7 - 0.15, facing.getStepZ() * 0.7);
        // Minecraft's crafter first tries to insert the result into a container in front of it;
        // this stub always drops it into the world as an item entity.
        ItemEntity entity = new ItemEntity(level, out.x, out.y, out.z, result.copy());
        entity.setDeltaMovement(facing.getStepX() * 0.1, facing.getStepY() * 0.1, facing.getStepZ() * 0.1);
        level.addFreshEntity(entity);
        level.levelEvent(1049, pos, 0);
    }
}
