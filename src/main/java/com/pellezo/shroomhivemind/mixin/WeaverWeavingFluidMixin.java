/*
 * While the weaving effect handles the removal of a ShroomWeaver, stops its cobweb spawning from
 * touching blocks that hold fluid. The wrap around onMobRemoved sets a thread-local flag for the
 * length of that call. The three wrappers inside spawnCobwebsRandomlyAround read the flag and add
 * fluid checks to the replace test, the block write and the level event. When the flag is not
 * true, all three give the vanilla result.
 */
package com.pellezo.shroomhivemind.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "net.minecraft.world.effect.WeavingMobEffect")
abstract class WeaverWeavingFluidMixin {
    // Set while onMobRemoved handles the removal of a shroom weaver.
    @Unique
    private static final ThreadLocal<Boolean> shroomhivemind$weaverDeath = new ThreadLocal<>();

    @WrapMethod(method = "onMobRemoved")
    private void shroomhivemind$scopeWeaverDeath(
        LivingEntity entity,
        int amplifier,
        Entity.RemovalReason reason,
        Operation<Void> original
    ) {
        // Saves the earlier value, so a nested call on the same thread gets it back afterwards.
        Boolean previous = shroomhivemind$weaverDeath.get();
        shroomhivemind$weaverDeath.set(entity instanceof ShroomWeaver);
        try {
            original.call(entity, amplifier, reason);
        } finally {
            // With no earlier value, the entry is removed rather than left set to false on the
            // thread.
            if (previous == null) {
                shroomhivemind$weaverDeath.remove();
            } else {
                shroomhivemind$weaverDeath.set(previous);
            }
        }
    }

    @WrapOperation(
        method = "spawnCobwebsRandomlyAround",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/level/block/state/BlockState;canBeReplaced()Z"
        )
    )
    private boolean shroomhivemind$keepFluids(
        BlockState state,
        Operation<Boolean> original
    ) {
        // A cell must pass the vanilla replace check and, during a weaver's removal, hold no
        // fluid. Water passes canBeReplaced in vanilla, but now fails because its fluid state is
        // not empty.
        return original.call(state)
            && (
                !Boolean.TRUE.equals(shroomhivemind$weaverDeath.get())
                    || state.getFluidState().isEmpty()
            );
    }

    @WrapOperation(
        method = "spawnCobwebsRandomlyAround",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/level/Level;setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z"
        )
    )
    private boolean shroomhivemind$recheckFluidBeforePlacement(
        Level level,
        BlockPos pos,
        BlockState state,
        int flags,
        Operation<Boolean> original
    ) {
        // Fluid is checked again at write time, so a cell that gained fluid after the replace
        // check is skipped. In that case setBlock is never called and false is returned.
        return (
            !Boolean.TRUE.equals(shroomhivemind$weaverDeath.get())
                || level.getFluidState(pos).isEmpty()
        ) && original.call(level, pos, state, flags);
    }

    @WrapOperation(
        method = "spawnCobwebsRandomlyAround",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/level/Level;levelEvent(ILnet/minecraft/core/BlockPos;I)V"
        )
    )
    private void shroomhivemind$skipFluidPlacementEffects(
        Level level,
        int event,
        BlockPos pos,
        int data,
        Operation<Void> original
    ) {
        // After a placed cobweb the position has no fluid, so the effect plays; where placement
        // was skipped for fluid, the fluid is still there and the effect is suppressed.
        if (
            !Boolean.TRUE.equals(shroomhivemind$weaverDeath.get())
                || level.getFluidState(pos).isEmpty()
        ) {
            original.call(level, event, pos, data);
        }
    }
}
