// Stand-in for the host class net.minecraft.world.item.Items (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = registerBlock(Blocks.AIR);
    /**
     * In Minecraft string, rail and torch place blocks, spider eye and bread carry food and the
     * compass has its own item class; here each is a plain Item.
     */
    public static final Item STRING = register("string", new Item(new Item.Properties()));
    public static final Item SPIDER_EYE = register("spider_eye", new Item(new Item.Properties()));
    public static final Item RAIL = register("rail", new Item(new Item.Properties()));
    public static final Item TORCH = register("torch", new Item(new Item.Properties()));
    public static final Item BREAD = register("bread", new Item(new Item.Properties()));
    public static final Item COAL = register("coal", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item BONE_MEAL = register("bone_meal", new BoneMealItem(new Item.Properties()));
    public static final Item COMPASS = register("compass", new Item(new Item.Properties()));
    public static final Item SHEARS = register("shears", new Item(new Item.Properties().durability(238)
            .component(DataComponents.TOOL, new Tool(List.of(
                    Tool.Rule.minesAndDrops(List.of(Blocks.COBWEB), 15.0F),
                    Tool.Rule.overrideSpeed(blockTag("leaves"), 15.0F),
                    Tool.Rule.overrideSpeed(blockTag("wool"), 5.0F),
                    Tool.Rule.overrideSpeed(List.of(Blocks.VINE), 2.0F)), 1.0F, 1))));
    public static final Item WOODEN_SWORD = register("wooden_sword", new SwordItem(new Item.Properties().durability(59)
            .component(DataComponents.TOOL, new Tool(List.of(
                    Tool.Rule.minesAndDrops(List.of(Blocks.COBWEB), 15.0F),
                    Tool.Rule.overrideSpeed(blockTag("sword_efficient"), 1.5F)), 1.0F, 2))));
    public static final Item WOODEN_SHOVEL = register("wooden_shovel", digger("mineable/shovel"));
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe", digger("mineable/pickaxe"));
    public static final Item WOODEN_AXE = register("wooden_axe", digger("mineable/axe"));
    public static final Item WOODEN_HOE = register("wooden_hoe", digger("mineable/hoe"));

    static {
        // Every vanilla block with an item form gets its plain BlockItem.
        for (Block block : BuiltInRegistries.BLOCK) {
            if (Item.BY_BLOCK.containsKey(block) || block.defaultBlockState().isAir() || block.defaultBlockState().liquid()
                   ) continue;
            if (!"minecraft".equals(BuiltInRegistries.BLOCK.getKey(block).getNamespace())) continue;
            registerBlock(block);
        }
    }

    private Items() {
    }

    private static TagKey<Block> blockTag(String name) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
    }

    // Wooden tool: its mineable tag at speed 2, drops denied on blocks needing a better tool.
    private static Item digger(String mineable) {
        return new Item(new Item.Properties().durability(59).component(DataComponents.TOOL, new Tool(List.of(
                Tool.Rule.deniesDrops(blockTag("incorrect_for_wooden_tool")),
                Tool.Rule.minesAndDrops(blockTag(mineable), 2.0F)), 1.0F, 1)));
    }

    private static Item registerBlock(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
