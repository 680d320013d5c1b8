/*
 * Lets water and lava treat shroom nest blocks as if they were not there. canHoldFluid says a nest
 * may be replaced by either fluid, and canPassThroughWall treats a nest on either side of a face
 * as having no collision shape. Other fluids, and faces with no nest on either side, get the
 * vanilla result.
 */
package com.pellezo.shroomhivemind.mixin;

import com.pellezo.shroomhivemind.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.shapes.Shapes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FlowingFluid.class)
abstract class NestFluidMixin {
    @Inject(method = "canHoldFluid", at = @At("HEAD"), cancellable = true)
    private void shroomhivemind$fluidCanReplaceNest(
        BlockGetter level,
        BlockPos pos,
        BlockState state,
        Fluid fluid,
        CallbackInfoReturnable<Boolean> callback
    ) {
        // Only water and lava are forced to true; any other fluid falls through to the vanilla
        // check.
        if (state.is(ModBlocks.SHROOM_NEST)
            && (fluid.is(FluidTags.WATER) || fluid.is(FluidTags.LAVA))) {
            callback.setReturnValue(true);
        }
    }

    @Inject(method = "canPassThroughWall", at = @At("HEAD"), cancellable = true)
    private void shroomhivemind$fluidPassesNestFace(
        Direction direction,
        BlockGetter level,
        BlockPos origin,
        BlockState originState,
        BlockPos neighbor,
        BlockState neighborState,
        CallbackInfoReturnable<Boolean> callback
    ) {
        boolean fromNest = originState.is(ModBlocks.SHROOM_NEST);
        boolean toNest = neighborState.is(ModBlocks.SHROOM_NEST);

        // With no nest on either side, the vanilla face test decides.
        if (!fromNest && !toNest) {
            return;
        }

        // The mixin is merged into FlowingFluid, so this cast reaches the running fluid instance.
        FlowingFluid fluid = (FlowingFluid) (Object) this;

        if (!fluid.is(FluidTags.WATER) && !fluid.is(FluidTags.LAVA)) {
            return;
        }

        // The nest side counts as an empty shape. From a nest into air, both shapes are empty, so
        // the face is not occluded and flow passes; from a nest into stone, the full cube occludes
        // the face, so flow is blocked.
        callback.setReturnValue(!Shapes.mergedFaceOccludes(
            fromNest
                ? Shapes.empty()
                : originState.getCollisionShape(level, origin),
            toNest
                ? Shapes.empty()
                : neighborState.getCollisionShape(level, neighbor),
            direction
        ));
    }
}
