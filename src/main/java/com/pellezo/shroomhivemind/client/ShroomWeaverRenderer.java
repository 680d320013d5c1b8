/*
 * Draws the weaver with the cave spider model at 0.7 scale and a shadow radius of 0.56. The
 * texture is chosen by variant, and the back-decoration layer is added on top.
 */
package com.pellezo.shroomhivemind.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;
import com.pellezo.shroomhivemind.entity.WeaverVariant;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.model.SpiderModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Renders the weaver with the cave spider model, scaled down, textured per variant. */
public final class ShroomWeaverRenderer
		extends MobRenderer<ShroomWeaver, SpiderModel<ShroomWeaver>> {
	/**
	 * Built once when the class loads, with one texture path per variant id. getTextureLocation is
	 * then a single EnumMap lookup with no string building per frame.
	 */
	private static final Map<WeaverVariant, ResourceLocation> TEXTURES =
			new EnumMap<>(WeaverVariant.class);

	static {
		for (WeaverVariant variant : WeaverVariant.values()) {
			TEXTURES.put(variant, ResourceLocation.fromNamespaceAndPath(
					"shroomhivemind",
					"textures/entity/shroom_weaver/shroom_weaver_"
							+ variant.id() + ".png"));
		}
	}

	public ShroomWeaverRenderer(EntityRendererProvider.Context context) {
		super(context, new SpiderModel<>(context.bakeLayer(ModelLayers.CAVE_SPIDER)), 0.56F);
		addLayer(new WeaverBackDecorationLayer(this, context.getBlockRenderDispatcher()));
	}

	@Override
	protected void scale(ShroomWeaver entity, PoseStack pose, float partialTick) {
		// The layers render inside this scaled pose, so the back decoration shrinks along with the
		// body.
		pose.scale(0.7F, 0.7F, 0.7F);
	}

	/** Like a spider, the weaver rolls fully onto its back when dying. */
	@Override
	protected float getFlipDegrees(ShroomWeaver entity) {
		return 180.0F;
	}

	@Override
	public ResourceLocation getTextureLocation(ShroomWeaver entity) {
		return TEXTURES.get(entity.variant());
	}
}
