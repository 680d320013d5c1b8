/*
 * Wraps the task of the INITIALIZE_LIGHT chunk step whose parent writes block states at radius 1,
 * so that NestGeneration.finishBeforeLight runs for each chunk and receives the original lighting
 * task to call. The wrap happens once per builder, when build is called, by swapping the builder's
 * task field before the step is created from it.
 */
package com.pellezo.shroomhivemind.mixin;

import com.pellezo.shroomhivemind.worldgen.NestGeneration;

import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.chunk.status.ChunkStatusTask;
import net.minecraft.world.level.chunk.status.ChunkStep;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChunkStep.Builder.class)
abstract class NestChunkStepMixin {
    @Shadow @Final private ChunkStatus status;
    @Shadow @Final private ChunkStep parent;
    @Shadow private ChunkStatusTask task;

    /**
     * Set after the first wrap, so a second build call on the same builder does not wrap an
     * already wrapped task.
     */
    @Unique
    private boolean shroomhivemind$prepared;

    @Inject(method = "build", at = @At("HEAD"))
    private void shroomhivemind$prepareFinishedFeatures(CallbackInfoReturnable<ChunkStep> callback) {
        // Only one step qualifies: other statuses, a missing parent, or a parent with any other
        // write radius keep their task untouched.
        if (shroomhivemind$prepared
            || status != ChunkStatus.INITIALIZE_LIGHT
            || parent == null
            || parent.blockStateWriteRadius() != 1) {
            return;
        }

        shroomhivemind$prepared = true;

        // The lambda below must use this captured local; if it read the task field instead, it
        // would find itself and call itself without end.
        ChunkStatusTask original = task;

        task = (context, step, cache, chunk) -> NestGeneration.finishBeforeLight(
            context, step, cache, chunk, original
        );
    }
}
