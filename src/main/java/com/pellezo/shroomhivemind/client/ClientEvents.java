/*
 * Client-only mod-bus listeners that hook this mod's content into the client: destroy particles
 * for the growth totem, the weaver's renderer, and the colony compass's needle property. The event
 * bus calls each static handler during startup. The item property registration is wrapped in
 * enqueueWork so it runs on the main thread after parallel setup.
 */
package com.pellezo.shroomhivemind.client;

import com.pellezo.shroomhivemind.block.ModBlocks;
import com.pellezo.shroomhivemind.entity.ModEntities;
import com.pellezo.shroomhivemind.item.ModItems;

import net.minecraft.client.renderer.item.CompassItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.LodestoneTracker;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/** Registers client-side block extensions, entity renderers and item properties. */
@EventBusSubscriber(modid = "shroomhivemind", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientEvents {

    /** Gives the Totem of Growth its own destroy particles. */
    @SubscribeEvent
    public static void registerBlockExtensions(RegisterClientExtensionsEvent event) {
        event.registerBlock(
                new FungalTotemClientExtensions(),
                ModBlocks.FUNGAL_TOTEM_OF_GROWTH.get());
    }

    /**
     * Binds the weaver entity type to a factory that builds a ShroomWeaverRenderer from the
     * renderer context.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(
                ModEntities.SHROOM_WEAVER.get(),
                ShroomWeaverRenderer::new);
    }

    /** Makes the colony compass point at its lodestone tracker's target. */
    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> ItemProperties.register(
                ModItems.FUNGAL_COLONY_COMPASS.get(),
                ResourceLocation.withDefaultNamespace("angle"),
                new CompassItemPropertyFunction((level, stack, entity) -> {
                    // A stack with no lodestone tracker, or whose tracker has no target, yields
                    // null, which the compass function treats as having no target.
                    LodestoneTracker tracker = stack.get(DataComponents.LODESTONE_TRACKER);
                    return tracker == null ? null : tracker.target().orElse(null);
                })));
    }

    /**
     * Holds only static handlers, so it is never instantiated.
     */
    private ClientEvents() {}
}
