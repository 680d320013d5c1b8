/*
 * After MushroomBlock.growMushroom finishes, reports a successful growth to MushroomGrowth.grown
 * with the level, position and the mushroom state the method was called with.
 */
package com.pellezo.shroomhivemind.mixin;

import com.pellezo.shroomhivemind.colony.task.MushroomGrowth;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.MushroomBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MushroomBlock.class)
abstract class MushroomGrowthMixin {
    @Inject(method = "growMushroom", at = @At("RETURN"))
    private void shroomhivemind$rewardSuccessfulGrowth(
        ServerLevel level,
        BlockPos pos,
        BlockState state,
        RandomSource random,
        CallbackInfoReturnable<Boolean> callback
    ) {
        // getReturnValueZ reads the primitive boolean result, so MushroomGrowth is only told about
        // growths that succeeded.
        if (callback.getReturnValueZ()) {
            MushroomGrowth.grown(level, pos, state);
        }
    }
}
