/*
 * Nest block that hands its behaviour to its block entity. A player placing the nest makes the
 * entity create a manual colony. On the server, each tick calls the entity's serverTick. Replacing
 * the nest with a different block makes the entity finish the colony before the entity is dropped
 * along with the block.
 */
package com.pellezo.shroomhivemind.block;

import com.pellezo.shroomhivemind.block.entity.ModBlockEntities;
import com.pellezo.shroomhivemind.block.entity.ShroomNestBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The nest holds its colony link in a ShroomNestBlockEntity, whose server ticker drives the
 * colony.
 */
public final class ShroomNestBlock extends Block implements EntityBlock {

    public ShroomNestBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ShroomNestBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns no ticker on the client or for any other block entity type. The type check is
        // what makes the cast in the lambda below hold.
        if (level.isClientSide() || type != ModBlockEntities.SHROOM_NEST.get()) return null;
        // The ticker ignores its level, position and state arguments, because the block entity
        // already knows its own.
        return (tickLevel, pos, tickState, blockEntity) -> ((ShroomNestBlockEntity) blockEntity).serverTick();
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only a player placer starts a colony. A null or non-player placer leaves the nest
        // without one, and so does a missing or foreign block entity at pos.
        if (!level.isClientSide() && placer instanceof Player player
                && level.getBlockEntity(pos) instanceof ShroomNestBlockEntity nest) {
            nest.createManualColony(player);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The colony ends before the block entity goes with the block.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ShroomNestBlockEntity nest) {
            // The same-block check keeps the colony through state changes of the nest itself. Any
            // other new block, air included, ends it.
            nest.finishColony();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
