/*
 * Declares the mod's items as deferred registrations in the shroomhivemind namespace. These are
 * block items for ModBlocks entries, a spawn egg for ModEntities.SHROOM_WEAVER, the compass and
 * spore item classes, and one plain item. modifyDefaultComponents changes vanilla shears so they
 * mine and drop the nest block at a speed tied to the nest's hardness, and keeps every existing
 * shears rule.
 */
package com.pellezo.shroomhivemind.item;

import com.pellezo.shroomhivemind.block.ModBlocks;
import com.pellezo.shroomhivemind.entity.ModEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.Tool;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.ModifyDefaultComponentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("shroomhivemind");

    public static final DeferredItem<BlockItem> SHROOM_NEST =
            ITEMS.registerSimpleBlockItem(ModBlocks.SHROOM_NEST);

    /**
     * The two hex values are the egg's base and spot colours as RGB.
     */
    public static final DeferredItem<DeferredSpawnEggItem> SHROOM_WEAVER_SPAWN_EGG =
            ITEMS.register("shroom_weaver_spawn_egg", () -> new DeferredSpawnEggItem(
                    ModEntities.SHROOM_WEAVER,
                    0x737373,
                    0xBD3EB2,
                    new Item.Properties()));

    public static final DeferredItem<FungalColonyCompassItem> FUNGAL_COLONY_COMPASS =
            ITEMS.registerItem("fungal_colony_compass", FungalColonyCompassItem::new);

    /**
     * A plain item with no behaviour of its own.
     */
    public static final DeferredItem<Item> FUNGAL_MASS =
            ITEMS.registerSimpleItem("fungal_mass");

    public static final DeferredItem<SporeOfKinshipItem> SPORE_OF_KINSHIP =
            ITEMS.registerItem("spore_of_kinship", SporeOfKinshipItem::new);

    public static final DeferredItem<BlockItem> HEART_OF_THE_HIVE =
            ITEMS.registerSimpleBlockItem(ModBlocks.HEART_OF_THE_HIVE);

    public static final DeferredItem<BlockItem> FUNGAL_COBBLESTONE =
            ITEMS.registerSimpleBlockItem(ModBlocks.FUNGAL_COBBLESTONE);

    public static final DeferredItem<BlockItem> FUNGAL_COBBLED_DEEPSLATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.FUNGAL_COBBLED_DEEPSLATE);

    public static final DeferredItem<BlockItem> FUNGAL_TOTEM_OF_GROWTH =
            ITEMS.registerSimpleBlockItem(ModBlocks.FUNGAL_TOTEM_OF_GROWTH);

    /**
     * Rebuilds the shears tool component from a copy of its rules, with the nest rule added at the
     * front. Tool rules are checked in order and the first match sets the speed, so the nest rule
     * takes priority over any broader vanilla rule.
     */
    public static void modifyDefaultComponents(ModifyDefaultComponentsEvent event) {
        // Fails straight away if shears have no tool component, instead of producing a tool with
        // no rules.
        Tool shearsTool = Objects.requireNonNull(Items.SHEARS.components().get(DataComponents.TOOL));
        List<Tool.Rule> rules = new ArrayList<>(shearsTool.rules());

        // Shears get a nest-specific rule, with a speed scaled from the nest's hardness.
        float nestHardness = ModBlocks.SHROOM_NEST.get().defaultDestroyTime();
        // For example, a hardness of 1.6 gives 1.6 × 30 / 16 = 3.0.
        float nestMiningSpeed = nestHardness * 30.0F / 16.0F;
        rules.addFirst(Tool.Rule.minesAndDrops(List.of(ModBlocks.SHROOM_NEST.get()), nestMiningSpeed));

        // The original default speed and damage per block are kept, and List.copyOf makes the new
        // rule list unmodifiable.
        event.modify(Items.SHEARS, builder -> builder.set(DataComponents.TOOL, new Tool(
                List.copyOf(rules),
                shearsTool.defaultMiningSpeed(),
                shearsTool.damagePerBlock())));
    }

    private ModItems() {
    }
}
