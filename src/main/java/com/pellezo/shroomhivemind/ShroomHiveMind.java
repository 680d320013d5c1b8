/*
 * Registers the mod's content and setup hooks when the loader constructs the mod with its event
 * bus and container. Each content register is attached to the mod bus during construction, so its
 * entries exist when the bus runs registration. Three setup methods are hooked on as plain
 * listeners, and a common config spec is registered on the container.
 */
package com.pellezo.shroomhivemind;

import com.pellezo.shroomhivemind.block.ModBlocks;
import com.pellezo.shroomhivemind.block.entity.ModBlockEntities;
import com.pellezo.shroomhivemind.colony.ColonyChunks;
import com.pellezo.shroomhivemind.entity.ModEntities;
import com.pellezo.shroomhivemind.item.ModCreativeModeTabs;
import com.pellezo.shroomhivemind.item.ModItems;
import com.pellezo.shroomhivemind.sound.ModSounds;
import com.pellezo.shroomhivemind.worldgen.ModStructures;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

/**
 * Attaches the registers and the mod-bus listeners that carry no @SubscribeEvent. The
 * @EventBusSubscriber classes are found by the loader.
 */
@Mod("shroomhivemind")
public final class ShroomHiveMind {

    public ShroomHiveMind(IEventBus modBus, ModContainer container) {
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITY_TYPES.register(modBus);
        ModCreativeModeTabs.CREATIVE_MODE_TABS.register(modBus);
        ModSounds.SOUNDS.register(modBus);
        ModEntities.ENTITY_TYPES.register(modBus);
        ModStructures.TYPES.register(modBus);
        ModStructures.PIECES.register(modBus);

        modBus.addListener(ModEntities::registerAttributes);
        modBus.addListener(ModItems::modifyDefaultComponents);
        modBus.addListener(ColonyChunks::registerControllers);

        // The COMMON type is written with its full name because the bare name ModConfig here means
        // the mod's own class in this package, whose SPEC is passed.
        container.registerConfig(net.neoforged.fml.config.ModConfig.Type.COMMON, ModConfig.SPEC);
    }
}
