/*
 * Registers one creative tab in the shroomhivemind namespace, shown with the nest item as its
 * icon. The tab lists the mod's items in a fixed order. The item holders are read inside the
 * suppliers, so they resolve only when the tab builds its icon and contents, not while this class
 * loads.
 */
package com.pellezo.shroomhivemind.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeModeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "shroomhivemind");

    /**
     * The title uses a translation key, so the shown name comes from the language files.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> SHROOM_HIVE_MIND =
            CREATIVE_MODE_TABS.register("shroom_hive_mind", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.shroomhivemind"))
                    .icon(() -> new ItemStack(ModItems.SHROOM_NEST.get()))
                    .displayItems((parameters, output) -> {
                        // The order of these accept calls is the order in which the items appear
                        // in the tab.
                        output.accept(ModItems.SHROOM_NEST.get());
                        output.accept(ModItems.SHROOM_WEAVER_SPAWN_EGG.get());
                        output.accept(ModItems.FUNGAL_COLONY_COMPASS.get());
                        output.accept(ModItems.FUNGAL_MASS.get());
                        output.accept(ModItems.FUNGAL_COBBLESTONE.get());
                        output.accept(ModItems.FUNGAL_COBBLED_DEEPSLATE.get());
                        output.accept(ModItems.FUNGAL_TOTEM_OF_GROWTH.get());
                        output.accept(ModItems.HEART_OF_THE_HIVE.get());
                        output.accept(ModItems.SPORE_OF_KINSHIP.get());
                    })
                    .build());

    private ModCreativeModeTabs() {
    }
}
