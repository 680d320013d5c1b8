/*
 * Makes StructureStart.isValid return false for a nest structure start if any of its pieces is a
 * failed ShroomNestPiece; all other starts keep the vanilla answer.
 */
package com.pellezo.shroomhivemind.mixin;

import com.pellezo.shroomhivemind.worldgen.ShroomNestPiece;
import com.pellezo.shroomhivemind.worldgen.ShroomNestStructure;

import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(StructureStart.class)
abstract class NestStructureStartMixin {
    @Inject(method = "isValid", at = @At("HEAD"), cancellable = true)
    private void shroomhivemind$rejectFailedNest(
        CallbackInfoReturnable<Boolean> callback
    ) {
        StructureStart start = (StructureStart) (Object) this;

        if (!(start.getStructure() instanceof ShroomNestStructure)) {
            return;
        }

        // One failed nest piece is enough to reject the whole start.
        if (start.getPieces().stream().anyMatch(piece ->
            piece instanceof ShroomNestPiece nest && nest.failed()
        )) {
            callback.setReturnValue(false);
        }
    }
}
