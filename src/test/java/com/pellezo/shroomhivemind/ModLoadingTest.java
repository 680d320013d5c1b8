/*
 * Starts a server world and checks that the mod is fully wired in. The expected count in each
 * registry, the declared mixin targets matched against the applied ones, the nest structure in the
 * structure registry, the creative tab's nine items with the nest first, and the loaded common
 * config together pin what the constructor is expected to register.
 */
package com.pellezo.shroomhivemind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pellezo.shroomhivemind.item.ModCreativeModeTabs;
import com.pellezo.shroomhivemind.item.ModItems;

import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** J1: the start loads the mod, registers its content and applies its mixins. */
class ModLoadingTest {

    @Test
    void startRegistersContentAndAppliesMixins() {
        try (TestWorld world = new TestWorld()) {
            Map<String, int[]> counts = world.host.registryCounts();
            // These counts are exact, so adding or removing a block, item or other entry of the
            // mod means changing the matching number here.
            assertEquals(5, counts.get("block")[1]);
            assertEquals(9, counts.get("item")[1]);
            assertEquals(1, counts.get("block_entity_type")[1]);
            assertEquals(1, counts.get("entity_type")[1]);
            assertEquals(1, counts.get("sound_event")[1]);
            assertEquals(1, counts.get("creative_mode_tab")[1]);
            assertEquals(1, counts.get("worldgen/structure_type")[1]);
            assertEquals(1, counts.get("worldgen/structure_piece")[1]);

            // Targets are loaded before the comparison. Equal key sets mean that each of the ten
            // declared targets had its mixin applied.
            world.host.loadMixinTargets();
            assertEquals(10, world.host.declaredMixinTargets().size());
            assertEquals(world.host.declaredMixinTargets().keySet(), world.host.appliedMixins().keySet());

            assertTrue(world.server.registryAccess().registryOrThrow(Registries.STRUCTURE)
                    .containsKey(net.minecraft.resources.ResourceLocation.parse("shroomhivemind:shroom_nest")));
            CreativeModeTab creativeTab = ModCreativeModeTabs.SHROOM_HIVE_MIND.get();
            // The tab's contents are built here before being read, with a null second argument.
            creativeTab.buildContents(new CreativeModeTab.ItemDisplayParameters(false, null));
            List<Item> tab = creativeTab.getDisplayItems().stream()
                    .map(ItemStack::getItem).toList();
            assertEquals(9, tab.size());
            assertEquals(ModItems.SHROOM_NEST.get(), tab.get(0));
            assertTrue(ModConfig.SPEC.isLoaded());
        }
    }
}
