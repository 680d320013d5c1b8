/*
 * After LevelChunk.setBlockState returns, reports each real change on a server level to
 * RoomChanges.blockChanged, with the changed position.
 */
package com.pellezo.shroomhivemind.mixin;

import com.pellezo.shroomhivemind.colony.RoomChanges;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LevelChunk.class)
abstract class RoomBlockChangeMixin {
    @Inject(method = "setBlockState", at = @At("RETURN"))
    private void shroomhivemind$roomBlockChanged(
        BlockPos pos,
        BlockState state,
        boolean isMoving,
        CallbackInfoReturnable<BlockState> callback
    ) {
        // setBlockState returns the state that was replaced, or null when nothing was set; null is
        // never reported.
        BlockState oldState = callback.getReturnValue();

        // Block states are shared instances, so the identity check skips writes of the same state.
        // The instanceof test leaves out client-side chunks.
        if (oldState != null
            && oldState != state
            && ((LevelChunk) (Object) this).getLevel()
                instanceof ServerLevel level) {
            RoomChanges.blockChanged(level, pos);
        }
    }
}
