package com.pellezo.shroomhivemind.block;

import com.pellezo.shroomhivemind.sound.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Armed when placed; its scheduled tick turns the area around it into mushroom fields once the
 * deadline in FungalTotemTimers has passed.
 */
public final class FungalTotemOfGrowthBlock extends Block {

    public FungalTotemOfGrowthBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        if (level instanceof ServerLevel serverLevel && !oldState.is(this)) {
            FungalTotemTimers.get(serverLevel).arm(serverLevel, pos);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (level instanceof ServerLevel serverLevel && !state.is(newState.getBlock())) {
            FungalTotemTimers.get(serverLevel).remove(pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        FungalTotemTimers.get(level).tick(level, pos);
    }

    public void activate(ServerLevel level, BlockPos pos) {
        FungalGrowthBiomes.transform(level, pos);
        level.playSound(null, pos, ModSounds.FUNGAL_TOTEM_ACTIVATE.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        // The deadline is spent, so a later chunk load does not fire the totem again.
        FungalTotemTimers.get(level).remove(pos);
    }
}
