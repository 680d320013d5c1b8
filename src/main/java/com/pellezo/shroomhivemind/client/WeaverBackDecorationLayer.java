/*
 * On each frame, picks a block by the weaver's variant: brown or red mushroom, spore blossom, or
 * nothing. It positions the block relative to the spider model's body parts and draws the block
 * model. Mushrooms go on both body parts, each with its own height and yaw, while the blossom is
 * drawn only on body1, shrunk and turned. An invisible weaver draws its decoration only when it
 * should glow, and then only into the outline buffer.
 */
package com.pellezo.shroomhivemind.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.SpiderModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Renders a mushroom or spore blossom on the weaver's back, depending on its variant. */
public final class WeaverBackDecorationLayer
		extends RenderLayer<ShroomWeaver, SpiderModel<ShroomWeaver>> {
	private final BlockRenderDispatcher blockRenderer;

	public WeaverBackDecorationLayer(
			RenderLayerParent<ShroomWeaver, SpiderModel<ShroomWeaver>> parent,
			BlockRenderDispatcher blockRenderer) {
		super(parent);
		this.blockRenderer = blockRenderer;
	}

	@Override
	public void render(
			PoseStack pose,
			MultiBufferSource buffers,
			int packedLight,
			ShroomWeaver entity,
			float limbSwing,
			float limbSwingAmount,
			float partialTick,
			float ageInTicks,
			float netHeadYaw,
			float headPitch) {
		// Any variant other than these three has no decoration and returns below.
		BlockState decoration = switch (entity.variant()) {
			case BROWN -> Blocks.BROWN_MUSHROOM.defaultBlockState();
			case RED -> Blocks.RED_MUSHROOM.defaultBlockState();
			case LUSH -> Blocks.SPORE_BLOSSOM.defaultBlockState();
			default -> null;
		};
		if (decoration == null) return;
		// Glowing only matters while the weaver is invisible; a visible weaver always takes the
		// normal block-render path.
		boolean glowing = entity.isInvisible()
				&& Minecraft.getInstance().shouldEntityAppearGlowing(entity);
		if (entity.isInvisible() && !glowing) return;

		// The whiteness argument of zero means only the entity's hurt or death tint affects the
		// overlay.
		int overlay = LivingEntityRenderer.getOverlayCoords(entity, 0.0F);
		BakedModel model = blockRenderer.getBlockModel(decoration);
		ModelPart root = getParentModel().root();

		pose.pushPose();
		// The root transform is applied first, so each body part's transform below is relative to
		// it, as in the model itself.
		root.translateAndRotate(pose);
		// Mushrooms sit on both body parts; the blossom only on body1.
		if (decoration.is(Blocks.SPORE_BLOSSOM)) {
			renderBlossom(pose, buffers, packedLight, overlay, glowing,
					decoration, model, root.getChild("body1"));
		} else {
			renderOnBack(pose, buffers, packedLight, overlay, glowing, decoration, model,
					root.getChild("body0"), -0.1875F, -48.0F);
			renderOnBack(pose, buffers, packedLight, overlay, glowing, decoration, model,
					root.getChild("body1"), -0.25F, 42.0F);
		}
		pose.popPose();
	}

	/** Places a scaled-down spore blossom on the given body part. */
	private void renderBlossom(
			PoseStack pose,
			MultiBufferSource buffers,
			int packedLight,
			int overlay,
			boolean glowing,
			BlockState blossom,
			BakedModel model,
			ModelPart body) {
		pose.pushPose();
		body.translateAndRotate(pose);
		// This offset is in the body part's unscaled space; the offset after the scale is in the
		// 0.3-scaled space.
		pose.translate(0.0F, -0.25F, 0.0F);
		// Negating X and Z is a 180-degree turn about Y and also shrinks the block to 0.3. Unlike
		// the mushrooms, Y keeps its sign.
		pose.scale(-0.3F, 0.3F, -0.3F);
		// Centres the unit block on X and Z around the anchor and shifts it on Y within the scaled
		// space.
		pose.translate(-0.5F, -0.99375F, -0.5F);
		renderBlock(pose, buffers, packedLight, overlay, glowing, blossom, model);
		pose.popPose();
	}

	private void renderOnBack(
			PoseStack pose,
			MultiBufferSource buffers,
			int packedLight,
			int overlay,
			boolean glowing,
			BlockState mushroom,
			BakedModel model,
			ModelPart body,
			float top,
			float rotation) {
		pose.pushPose();
		body.translateAndRotate(pose);
		// The top offset lifts the mushroom relative to the body part: -0.1875 for body0 and -0.25
		// for body1.
		pose.translate(0.0F, top, 0.0F);
		// Each mushroom gets its own yaw: -48 degrees on body0 and 42 degrees on body1.
		pose.mulPose(Axis.YP.rotationDegrees(rotation));
		// Negating X and Y together is a 180-degree turn about Z, and halves the size. The
		// translate below then centres the half-size block.
		pose.scale(-0.5F, -0.5F, 0.5F);
		// Centres the unit block on X and Z. Y stays 0, so the block's base sits at the top
		// offset.
		pose.translate(-0.5F, 0.0F, -0.5F);
		renderBlock(pose, buffers, packedLight, overlay, glowing, mushroom, model);
		pose.popPose();
	}

	private void renderBlock(
			PoseStack pose,
			MultiBufferSource buffers,
			int packedLight,
			int overlay,
			boolean glowing,
			BlockState decoration,
			BakedModel model) {
		// For a glowing invisible weaver, the block model goes only into the outline buffer, so
		// just its silhouette shows. Otherwise it is drawn as a normal block with the entity's
		// light and overlay.
		if (glowing) blockRenderer.getModelRenderer().renderModel(
				pose.last(),
				buffers.getBuffer(RenderType.outline(TextureAtlas.LOCATION_BLOCKS)),
				decoration,
				model,
				0.0F,
				0.0F,
				0.0F,
				packedLight,
				overlay);
		else blockRenderer.renderSingleBlock(
				decoration, pose, buffers, packedLight, overlay);
	}
}
