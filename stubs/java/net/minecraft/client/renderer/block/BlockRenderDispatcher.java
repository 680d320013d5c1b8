// Stand-in for the host class net.minecraft.client.renderer.block.BlockRenderDispatcher (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();
    private final Map<BlockState, BakedModel> models = new ConcurrentHashMap<>();

    public ModelBlockRenderer getModelRenderer() {
        return modelRenderer;
    }

    // One model per block state; its particle sprite is the block's own texture, spanning a whole atlas cell 0..1.
    public BakedModel getBlockModel(BlockState state) {
        return models.computeIfAbsent(state, key -> {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(key.getBlock());
            TextureAtlasSprite sprite = new TextureAtlasSprite(TextureAtlas.LOCATION_BLOCKS,
                    ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath()),
                    0.0F, 1.0F, 0.0F, 1.0F);
            return new StateModel(key, sprite);
        });
    }

    public void renderSingleBlock(BlockState state, PoseStack pose, MultiBufferSource buffers, int packedLight,
            int packedOverlay) {
        // Only air is skipped here, and every block goes to one entity-cutout buffer on the blocks
        // atlas; Minecraft skips any state with an invisible render shape and picks the buffer per
        // state.
        if (state.isAir()) return;
        modelRenderer.renderModel(pose.last(), buffers.getBuffer(RenderType.entityCutout(TextureAtlas.LOCATION_BLOCKS)),
                state, getBlockModel(state), 1.0F, 1.0F, 1.0F, packedLight, packedOverlay);
    }

    private record StateModel(BlockState state, TextureAtlasSprite getParticleIcon) implements BakedModel {
    }
}
