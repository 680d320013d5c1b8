/*
 * Cancels WaterFluid.beforeDestroyingBlock for shroom nest states, so water flowing into a nest
 * replaces it without that pre-destroy step dropping the nest's items; every other block runs
 * vanilla.
 */
package com.pellezo.shroomhivemind.mixin;

import com.pellezo.shroomhivemind.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.WaterFluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(WaterFluid.class)
abstract class NestWaterMixin {
    @Inject(method = "beforeDestroyingBlock", at = @At("HEAD"), cancellable = true)
    private void shroomhivemind$washNestWithoutDrops(
        LevelAccessor level,
        BlockPos pos,
        BlockState state,
        CallbackInfo callback
    ) {
        if (state.is(ModBlocks.SHROOM_NEST)) {
            callback.cancel();
        }
    }
}
