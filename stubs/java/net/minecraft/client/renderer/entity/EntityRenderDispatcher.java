// Stand-in for the host class net.minecraft.client.renderer.entity.EntityRenderDispatcher (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private final BlockRenderDispatcher blockRenderDispatcher;
    private final EntityModelSet modelSet;
    private Map<EntityType<?>, EntityRenderer<?>> renderers;

    public EntityRenderDispatcher(BlockRenderDispatcher blockRenderDispatcher, EntityModelSet modelSet) {
        this.blockRenderDispatcher = blockRenderDispatcher;
        this.modelSet = modelSet;
    }

    // Renderers are created from the registered providers on first use (after the registration event).
    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        // Built once, on first lookup, and never rebuilt; Minecraft rebuilds the map on every
        // resource reload.
        if (renderers == null) {
            renderers = EntityRenderers.createEntityRenderers(
                    new EntityRendererProvider.Context(this, blockRenderDispatcher, modelSet));
        }
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw,
            float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) return;
        pose.pushPose();
        pose.translate(x, y, z);
        // Minecraft also applies the renderer's render offset and draws shadows and fire here.
        renderer.render(entity, rotationYaw, partialTick, pose, buffers, packedLight);
        pose.popPose();
    }
}
