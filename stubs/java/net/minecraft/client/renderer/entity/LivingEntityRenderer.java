// Stand-in for the host class net.minecraft.client.renderer.entity.LivingEntityRenderer (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers,
            int packedLight) {
        pose.pushPose();
        // The stand-in keeps no previous-tick rotations, so no interpolation by partialTick.
        float bodyYaw = entity.yBodyRot;
        float headYaw = entity.yHeadRot;
        float netHeadYaw = wrapDegrees(headYaw - bodyYaw);
        float headPitch = entity.getXRot();
        float ageInTicks = entity.tickCount + partialTick;
        setupRotations(entity, pose, bodyYaw, partialTick);
        // Model space: Y points down and the model's feet are 24 pixels below its origin.
        pose.scale(-1.0F, -1.0F, 1.0F);
        scale(entity, pose, partialTick);
        pose.translate(0.0F, -1.5F, 0.0F);
        // Walk animation is not tracked by the stand-in: the limbs rest.
        float limbSwing = 0.0F;
        float limbSwingAmount = 0.0F;
        model.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTick);
        model.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        boolean visible = !entity.isInvisible();
        boolean glowing = Minecraft.getInstance() != null && Minecraft.getInstance().shouldEntityAppearGlowing(entity);
        RenderType renderType = visible ? RenderType.entityCutoutNoCull(getTextureLocation(entity))
                : glowing ? RenderType.outline(getTextureLocation(entity)) : null;
        if (renderType != null) {
            VertexConsumer consumer = buffers.getBuffer(renderType);
            model.renderToBuffer(pose, consumer, packedLight, getOverlayCoords(entity, 0.0F), -1);
        }
        if (!entity.isSpectator()) {
            for (RenderLayer<T, M> layer : layers) {
                layer.render(pose, buffers, packedLight, entity, limbSwing, limbSwingAmount, partialTick,
                        ageInTicks, netHeadYaw, headPitch);
            }
        }
        pose.popPose();
        super.render(entity, entityYaw, partialTick, pose, buffers, packedLight);
    }

    protected void setupRotations(T entity, PoseStack pose, float bodyYaw, float partialTick) {
        pose.mulPose(new Quaternionf().rotationY((float) Math.toRadians(180.0F - bodyYaw)));
        if (entity.deathTime > 0) {
            // Tips over during the first ten ticks of dying, up to getFlipDegrees.
            float progress = Math.min(1.0F, (entity.deathTime - 1 + partialTick) / 10.0F);
            pose.mulPose(new Quaternionf().rotationZ((float) Math.toRadians(progress * getFlipDegrees(entity))));
        }
    }

    protected void scale(T entity, PoseStack pose, float partialTick) {
    }

    protected float getFlipDegrees(T entity) {
        return 90.0F;
    }

    // Packed overlay: u = white flash (0..15) in the low 16 bits, v = 3 for the red hurt tint else 10, in the high bits.
    public static int getOverlayCoords(LivingEntity entity, float whiteOverlayProgress) {
        int u = (int) (whiteOverlayProgress * 15.0F);
        int v = entity.hurtTime > 0 || entity.deathTime > 0 ? 3 : 10;
        return u | v << 16;
    }

    private static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }
}
