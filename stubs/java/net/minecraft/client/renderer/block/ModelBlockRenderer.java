// Stand-in for the host class net.minecraft.client.renderer.block.ModelBlockRenderer (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class ModelBlockRenderer {
    // Records the block model with the pose it is drawn at into a recording buffer.
    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, BlockState state, BakedModel model,
            float red, float green, float blue, int packedLight, int packedOverlay) {
        if (consumer instanceof MultiBufferSource.BufferSource.Buffer buffer) {
            buffer.record("block", state, pose.pose(), packedLight, packedOverlay);
        }
    }
}
