// Stand-in for the host class net.minecraft.world.level.block.Blocks (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * Registers only a small subset of vanilla's blocks, so the registry's numeric ids differ from
 * vanilla's, and many blocks that vanilla gives their own class, state properties or block entity
 * are plain Block instances here.
 */
public final class Blocks {
    public static final Block AIR = register("air", new AirBlock(props().replaceable().noCollission().noLootTable().air()));
    public static final Block CAVE_AIR = register("cave_air", new AirBlock(props().replaceable().noCollission().noLootTable().air()));
    public static final Block VOID_AIR = register("void_air", new AirBlock(props().replaceable().noCollission().noLootTable().air()));
    public static final Block STONE = register("stone", stone(MapColor.STONE, 1.5F, 6.0F, SoundType.STONE));
    public static final Block GRANITE = register("granite", stone(MapColor.DIRT, 1.5F, 6.0F, SoundType.STONE));
    public static final Block DIORITE = register("diorite", stone(MapColor.QUARTZ, 1.5F, 6.0F, SoundType.STONE));
    public static final Block ANDESITE = register("andesite", stone(MapColor.STONE, 1.5F, 6.0F, SoundType.STONE));
    public static final Block DEEPSLATE = register("deepslate", new RotatedPillarBlock(props().mapColor(MapColor.DEEPSLATE)
            .requiresCorrectToolForDrops().strength(3.0F, 6.0F).sound(SoundType.DEEPSLATE)));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", stone(MapColor.DEEPSLATE, 3.5F, 6.0F, SoundType.DEEPSLATE));
    public static final Block TUFF = register("tuff", stone(MapColor.TERRACOTTA_GRAY, 1.5F, 6.0F, SoundType.TUFF));
    public static final Block CALCITE = register("calcite", stone(MapColor.TERRACOTTA_WHITE, 0.75F, 0.75F, SoundType.CALCITE));
    public static final Block DRIPSTONE_BLOCK = register("dripstone_block", stone(MapColor.TERRACOTTA_BROWN, 1.5F, 1.0F, SoundType.DRIPSTONE_BLOCK));
    public static final Block SMOOTH_BASALT = register("smooth_basalt", stone(MapColor.COLOR_BLACK, 1.25F, 4.2F, SoundType.BASALT));
    public static final Block COBBLESTONE = register("cobblestone", stone(MapColor.STONE, 2.0F, 6.0F, SoundType.STONE));
    public static final Block GRASS_BLOCK = register("grass_block", new SnowyDirtBlock(props().mapColor(MapColor.GRASS)
            .randomTicks().strength(0.6F).sound(SoundType.GRASS)));
    public static final Block DIRT = register("dirt", new Block(props().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(props().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block PODZOL = register("podzol", new SnowyDirtBlock(props().mapColor(MapColor.PODZOL).strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block ROOTED_DIRT = register("rooted_dirt", new Block(props().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.ROOTED_DIRT)));
    public static final Block MYCELIUM = register("mycelium", new SnowyDirtBlock(props().mapColor(MapColor.COLOR_PURPLE)
            .randomTicks().strength(0.6F).sound(SoundType.GRASS)));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(props().mapColor(MapColor.COLOR_GREEN).strength(0.1F)
            .sound(SoundType.MOSS).pushReaction(PushReaction.DESTROY)));
    public static final Block BEDROCK = register("bedrock", new Block(props().mapColor(MapColor.STONE).strength(-1.0F, 3600000.0F)
            .noLootTable().pushReaction(PushReaction.BLOCK)));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, props().mapColor(MapColor.WATER).replaceable()
            .noCollission().strength(100.0F).pushReaction(PushReaction.DESTROY).noLootTable().liquid().sound(SoundType.EMPTY)));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, props().mapColor(MapColor.FIRE).replaceable()
            .noCollission().randomTicks().strength(100.0F).lightLevel(state -> 15).pushReaction(PushReaction.DESTROY).noLootTable()
            .liquid().sound(SoundType.EMPTY)));
    public static final Block BUBBLE_COLUMN = register("bubble_column", new BubbleColumnBlock(props().mapColor(MapColor.WATER)
            .replaceable().noCollission().noLootTable().pushReaction(PushReaction.DESTROY).liquid().sound(SoundType.EMPTY)));
    public static final Block SAND = register("sand", new Block(props().mapColor(MapColor.SAND).strength(0.5F).sound(SoundType.SAND)));
    public static final Block RED_SAND = register("red_sand", new Block(props().mapColor(MapColor.COLOR_ORANGE).strength(0.5F).sound(SoundType.SAND)));
    public static final Block GRAVEL = register("gravel", new Block(props().mapColor(MapColor.STONE).strength(0.6F).sound(SoundType.GRAVEL)));
    public static final Block CLAY = register("clay", new Block(props().mapColor(MapColor.CLAY).strength(0.6F).sound(SoundType.GRAVEL)));
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(props().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD)));
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(props().mapColor(MapColor.PLANT).strength(0.2F)
            .randomTicks().sound(SoundType.GRASS).noOcclusion().pushReaction(PushReaction.DESTROY)));
    public static final Block COBWEB = register("cobweb", new WebBlock(props().mapColor(MapColor.WOOL).sound(SoundType.COBWEB)
            .forceSolidOn().noCollission().requiresCorrectToolForDrops().strength(4.0F).pushReaction(PushReaction.DESTROY)));
    public static final Block SHORT_GRASS = register("short_grass", new TallGrassBlock(plant(MapColor.PLANT, SoundType.GRASS).replaceable()));
    public static final Block TALL_GRASS = register("tall_grass", new DoublePlantBlock(plant(MapColor.PLANT, SoundType.GRASS).replaceable()));
    public static final Block DANDELION = register("dandelion", new FlowerBlock(plant(MapColor.PLANT, SoundType.GRASS)));
    public static final Block POPPY = register("poppy", new FlowerBlock(plant(MapColor.PLANT, SoundType.GRASS)));
    public static final Block BROWN_MUSHROOM = register("brown_mushroom", new MushroomBlock(feature("huge_brown_mushroom"),
            plant(MapColor.COLOR_BROWN, SoundType.GRASS).randomTicks().lightLevel(state -> 1)));
    public static final Block RED_MUSHROOM = register("red_mushroom", new MushroomBlock(feature("huge_red_mushroom"),
            plant(MapColor.COLOR_RED, SoundType.GRASS).randomTicks()));
    public static final Block BROWN_MUSHROOM_BLOCK = register("brown_mushroom_block", new HugeMushroomBlock(props()
            .mapColor(MapColor.DIRT).strength(0.2F).sound(SoundType.WOOD)));
    public static final Block RED_MUSHROOM_BLOCK = register("red_mushroom_block", new HugeMushroomBlock(props()
            .mapColor(MapColor.COLOR_RED).strength(0.2F).sound(SoundType.WOOD)));
    public static final Block MUSHROOM_STEM = register("mushroom_stem", new HugeMushroomBlock(props()
            .mapColor(MapColor.WOOL).strength(0.2F).sound(SoundType.WOOD)));
    public static final Block OBSIDIAN = register("obsidian", new Block(props().mapColor(MapColor.COLOR_BLACK)
            .requiresCorrectToolForDrops().strength(50.0F, 1200.0F)));
    public static final Block CHEST = register("chest", new ChestBlock(props().mapColor(MapColor.WOOD).strength(2.5F)
            .sound(SoundType.WOOD), () -> BlockEntityType.CHEST));
    public static final Block FARMLAND = register("farmland", new FarmBlock(props().mapColor(MapColor.DIRT).randomTicks()
            .strength(0.6F).sound(SoundType.GRAVEL)));
    public static final Block DIRT_PATH = register("dirt_path", new DirtPathBlock(props().mapColor(MapColor.DIRT)
            .strength(0.65F).sound(SoundType.GRASS)));
    public static final Block SNOW = register("snow", new SnowLayerBlock(props().mapColor(MapColor.SNOW).replaceable()
            .forceSolidOff().randomTicks().strength(0.1F).requiresCorrectToolForDrops().sound(SoundType.SNOW)
            .pushReaction(PushReaction.DESTROY)));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(props().mapColor(MapColor.SNOW)
            .requiresCorrectToolForDrops().strength(0.2F).sound(SoundType.SNOW)));
    public static final Block POWDER_SNOW = register("powder_snow", new PowderSnowBlock(props().mapColor(MapColor.SNOW)
            .strength(0.25F).sound(SoundType.POWDER_SNOW).forceSolidOff().noLootTable()));
    public static final Block CACTUS = register("cactus", new CactusBlock(props().mapColor(MapColor.PLANT).randomTicks()
            .strength(0.4F).sound(SoundType.WOOL).pushReaction(PushReaction.DESTROY)));
    public static final Block VINE = register("vine", new VineBlock(props().mapColor(MapColor.PLANT).replaceable()
            .noCollission().randomTicks().strength(0.2F).sound(SoundType.VINE).pushReaction(PushReaction.DESTROY)));
    public static final Block COCOA = register("cocoa", new CocoaBlock(props().mapColor(MapColor.PLANT).randomTicks()
            .strength(0.2F, 3.0F).sound(SoundType.WOOD).noOcclusion().pushReaction(PushReaction.DESTROY)));
    public static final Block BAMBOO_SAPLING = register("bamboo_sapling", new BambooSaplingBlock(props().mapColor(MapColor.WOOD)
            .forceSolidOn().randomTicks().instabreak().noCollission().strength(1.0F).sound(SoundType.BAMBOO_SAPLING)
            .pushReaction(PushReaction.DESTROY)));
    public static final Block BAMBOO = register("bamboo", new BambooStalkBlock(props().mapColor(MapColor.PLANT).forceSolidOn()
            .randomTicks().instabreak().strength(1.0F).sound(SoundType.BAMBOO).noOcclusion().pushReaction(PushReaction.DESTROY)));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new SweetBerryBushBlock(props()
            .mapColor(MapColor.PLANT).randomTicks().noCollission().sound(SoundType.SWEET_BERRY_BUSH).pushReaction(PushReaction.DESTROY)));
    public static final Block END_STONE = register("end_stone", stone(MapColor.SAND, 3.0F, 9.0F, SoundType.STONE));
    public static final Block NETHERRACK = register("netherrack", stone(MapColor.NETHER, 0.4F, 0.4F, SoundType.NETHERRACK));
    public static final Block AMETHYST_BLOCK = register("amethyst_block", stone(MapColor.COLOR_PURPLE, 1.5F, 1.5F, SoundType.AMETHYST));
    public static final Block AMETHYST_CLUSTER = register("amethyst_cluster", new AmethystClusterBlock(props()
            .mapColor(MapColor.COLOR_PURPLE).forceSolidOn().noOcclusion().sound(SoundType.AMETHYST_CLUSTER).strength(1.5F)
            .lightLevel(state -> 5).pushReaction(PushReaction.DESTROY)));
    public static final Block BARRIER = register("barrier", new Block(props().strength(-1.0F, 3600000.8F).mapColor(MapColor.NONE)
            .noLootTable().noOcclusion().pushReaction(PushReaction.BLOCK)));
    public static final Block REINFORCED_DEEPSLATE = register("reinforced_deepslate", new Block(props().mapColor(MapColor.DEEPSLATE)
            .sound(SoundType.DEEPSLATE).strength(55.0F, 1200.0F).noLootTable().pushReaction(PushReaction.BLOCK)));
    /**
     * A plain block with a fixed 13-high shape; vanilla's EndPortalFrameBlock also has FACING and
     * EYE properties and grows its shape when an eye is inserted.
     */
    public static final Block END_PORTAL_FRAME = register("end_portal_frame", new Block(props().mapColor(MapColor.COLOR_GREEN)
            .sound(SoundType.STONE).lightLevel(state -> 1).strength(-1.0F, 3600000.0F).noLootTable().pushReaction(PushReaction.BLOCK)) {
        @Override
        protected net.minecraft.world.phys.shapes.VoxelShape getShape(net.minecraft.world.level.block.state.BlockState state,
                net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
            return Block.box(0.0, 0.0, 0.0, 16.0, 13.0, 16.0);
        }
    });
    /**
     * These four are plain blocks here, with no block entity or state properties, where vanilla
     * uses SpawnerBlock, TrialSpawnerBlock, VaultBlock and RespawnAnchorBlock.
     */
    public static final Block SPAWNER = register("spawner", new Block(props().mapColor(MapColor.STONE).requiresCorrectToolForDrops()
            .strength(5.0F).sound(SoundType.METAL).noOcclusion().noLootTable()));
    public static final Block TRIAL_SPAWNER = register("trial_spawner", new Block(props().mapColor(MapColor.STONE)
            .lightLevel(state -> 4).sound(SoundType.TRIAL_SPAWNER).strength(50.0F).noOcclusion().noLootTable()));
    public static final Block VAULT = register("vault", new Block(props().mapColor(MapColor.STONE).noOcclusion()
            .sound(SoundType.VAULT).lightLevel(state -> 6).strength(50.0F).noLootTable()));
    public static final Block RESPAWN_ANCHOR = register("respawn_anchor", new Block(props().mapColor(MapColor.COLOR_BLACK)
            .requiresCorrectToolForDrops().strength(50.0F, 1200.0F).pushReaction(PushReaction.BLOCK)));
    /**
     * No drop is set for any ore, so when no loot table data is found each one falls back to its
     * own block item, where vanilla drops coal, raw iron, diamonds and the like.
     */
    public static final Block COAL_ORE = register("coal_ore", ore(false));
    public static final Block DEEPSLATE_COAL_ORE = register("deepslate_coal_ore", ore(true));
    public static final Block IRON_ORE = register("iron_ore", ore(false));
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", ore(true));
    public static final Block COPPER_ORE = register("copper_ore", ore(false));
    public static final Block DEEPSLATE_COPPER_ORE = register("deepslate_copper_ore", ore(true));
    public static final Block GOLD_ORE = register("gold_ore", ore(false));
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", ore(true));
    public static final Block REDSTONE_ORE = register("redstone_ore", ore(false));
    public static final Block DEEPSLATE_REDSTONE_ORE = register("deepslate_redstone_ore", ore(true));
    public static final Block LAPIS_ORE = register("lapis_ore", ore(false));
    public static final Block DEEPSLATE_LAPIS_ORE = register("deepslate_lapis_ore", ore(true));
    public static final Block DIAMOND_ORE = register("diamond_ore", ore(false));
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", ore(true));
    public static final Block EMERALD_ORE = register("emerald_ore", ore(false));
    public static final Block DEEPSLATE_EMERALD_ORE = register("deepslate_emerald_ore", ore(true));
    public static final Block NETHER_GOLD_ORE = register("nether_gold_ore", stone(MapColor.NETHER, 3.0F, 3.0F, SoundType.NETHER_GOLD_ORE));
    public static final Block NETHER_QUARTZ_ORE = register("nether_quartz_ore", stone(MapColor.NETHER, 3.0F, 3.0F, SoundType.NETHER_ORE));
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", stone(MapColor.COLOR_BLACK, 30.0F, 1200.0F, SoundType.ANCIENT_DEBRIS));
    public static final Block WHITE_CONCRETE = register("white_concrete", stone(MapColor.SNOW, 1.8F, 1.8F, SoundType.STONE));
    public static final Block TERRACOTTA = register("terracotta", stone(MapColor.COLOR_ORANGE, 1.25F, 4.2F, SoundType.STONE));
    public static final Block SPORE_BLOSSOM = register("spore_blossom", new SporeBlossomBlock(props().mapColor(MapColor.PLANT)
            .instabreak().noCollission().sound(SoundType.SPORE_BLOSSOM).pushReaction(PushReaction.DESTROY)));
    public static final Block CRAFTER = register("crafter", new CrafterBlock(props().strength(1.5F, 3.5F)));

    static {
        // These fixed drops, used when no loot table data is found, never depend on the tool,
        // where vanilla's loot tables give stone, deepslate, grass block, mycelium, podzol and
        // cobweb themselves under Silk Touch.
        drops(STONE, () -> COBBLESTONE);
        drops(DEEPSLATE, () -> COBBLED_DEEPSLATE);
        drops(GRASS_BLOCK, () -> DIRT);
        drops(MYCELIUM, () -> DIRT);
        drops(PODZOL, () -> DIRT);
        drops(FARMLAND, () -> DIRT);
        drops(DIRT_PATH, () -> DIRT);
        drops(COBWEB, () -> Items.STRING);
        // With no loot table data these drop nothing; vanilla drops seeds, saplings, sticks,
        // apples, mushrooms, amethyst shards or snowballs by chance or by tool, and some of these
        // blocks themselves with shears.
        drops(SHORT_GRASS, () -> AIR);
        drops(TALL_GRASS, () -> AIR);
        drops(OAK_LEAVES, () -> AIR);
        drops(VINE, () -> AIR);
        drops(BROWN_MUSHROOM_BLOCK, () -> AIR);
        drops(RED_MUSHROOM_BLOCK, () -> AIR);
        drops(MUSHROOM_STEM, () -> AIR);
        drops(AMETHYST_CLUSTER, () -> AIR);
        drops(SNOW, () -> AIR);
        drops(SNOW_BLOCK, () -> AIR);
        drops(BAMBOO_SAPLING, () -> BAMBOO);

        tag("logs", OAK_LOG);
        tag("leaves", OAK_LEAVES);
        tag("dirt", DIRT, GRASS_BLOCK, PODZOL, COARSE_DIRT, MYCELIUM, ROOTED_DIRT, MOSS_BLOCK);
        tag("mushroom_grow_block", MYCELIUM, PODZOL);
        tag("flowers", DANDELION, POPPY);
        tag("small_flowers", DANDELION, POPPY);
        tag("terracotta", TERRACOTTA);
        tag("base_stone_overworld", STONE, GRANITE, DIORITE, ANDESITE, TUFF, DEEPSLATE);
        tag("sand", SAND, RED_SAND);
        tag("snow", SNOW, SNOW_BLOCK, POWDER_SNOW);
        tag("replaceable", AIR, CAVE_AIR, VOID_AIR, WATER, LAVA, BUBBLE_COLUMN, SHORT_GRASS, TALL_GRASS, VINE, SNOW);
        tag("bamboo_plantable_on", BAMBOO, BAMBOO_SAPLING, DIRT, GRASS_BLOCK, PODZOL, COARSE_DIRT, MYCELIUM, ROOTED_DIRT,
                MOSS_BLOCK, SAND, RED_SAND, GRAVEL);
        tag("mineable/pickaxe", STONE, GRANITE, DIORITE, ANDESITE, DEEPSLATE, COBBLED_DEEPSLATE, TUFF, CALCITE, DRIPSTONE_BLOCK,
                SMOOTH_BASALT, COBBLESTONE, OBSIDIAN, END_STONE, NETHERRACK, AMETHYST_BLOCK, AMETHYST_CLUSTER, SPAWNER,
                TRIAL_SPAWNER, VAULT, RESPAWN_ANCHOR, COAL_ORE, DEEPSLATE_COAL_ORE, IRON_ORE, DEEPSLATE_IRON_ORE, COPPER_ORE,
                DEEPSLATE_COPPER_ORE, GOLD_ORE, DEEPSLATE_GOLD_ORE, REDSTONE_ORE, DEEPSLATE_REDSTONE_ORE, LAPIS_ORE,
                DEEPSLATE_LAPIS_ORE, DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE, EMERALD_ORE, DEEPSLATE_EMERALD_ORE, NETHER_GOLD_ORE,
                NETHER_QUARTZ_ORE, ANCIENT_DEBRIS, WHITE_CONCRETE, TERRACOTTA, CRAFTER);
        tag("mineable/shovel", DIRT, GRASS_BLOCK, PODZOL, COARSE_DIRT, MYCELIUM, ROOTED_DIRT, SAND, RED_SAND, GRAVEL, CLAY,
                FARMLAND, DIRT_PATH, SNOW, SNOW_BLOCK, POWDER_SNOW);
        tag("mineable/axe", OAK_LOG, CHEST, COCOA, VINE, BAMBOO, BAMBOO_SAPLING, BROWN_MUSHROOM_BLOCK, RED_MUSHROOM_BLOCK,
                MUSHROOM_STEM);
        tag("mineable/hoe", OAK_LEAVES, MOSS_BLOCK);
        tag("sword_efficient", OAK_LEAVES, SHORT_GRASS, TALL_GRASS, VINE, COCOA, SWEET_BERRY_BUSH, BROWN_MUSHROOM,
                RED_MUSHROOM, DANDELION, POPPY, CACTUS, SPORE_BLOSSOM);
        tag("needs_stone_tool", IRON_ORE, DEEPSLATE_IRON_ORE, COPPER_ORE, DEEPSLATE_COPPER_ORE, LAPIS_ORE, DEEPSLATE_LAPIS_ORE);
        tag("needs_iron_tool", GOLD_ORE, DEEPSLATE_GOLD_ORE, REDSTONE_ORE, DEEPSLATE_REDSTONE_ORE, DIAMOND_ORE,
                DEEPSLATE_DIAMOND_ORE, EMERALD_ORE, DEEPSLATE_EMERALD_ORE);
        tag("needs_diamond_tool", OBSIDIAN, ANCIENT_DEBRIS, RESPAWN_ANCHOR);
        for (String needs : List.of("needs_stone_tool", "needs_iron_tool", "needs_diamond_tool")) {
            BuiltInRegistries.BLOCK.addTagToTag(tag("incorrect_for_wooden_tool"), tag(needs));
        }
    }

    private Blocks() {
    }

    private static Properties props() {
        return Properties.of();
    }

    private static Properties plant(MapColor color, SoundType sound) {
        return props().mapColor(color).noCollission().instabreak().sound(sound).pushReaction(PushReaction.DESTROY);
    }

    private static Block stone(MapColor color, float hardness, float resistance, SoundType sound) {
        return new Block(props().mapColor(color).requiresCorrectToolForDrops().strength(hardness, resistance).sound(sound));
    }

    /**
     * Both kinds are plain blocks, where vanilla makes ores DropExperienceBlock, or
     * RedStoneOreBlock with a LIT property for redstone, and gives experience when they are mined.
     */
    private static Block ore(boolean deepslate) {
        return deepslate
                ? new Block(props().mapColor(MapColor.DEEPSLATE).requiresCorrectToolForDrops().strength(4.5F, 3.0F).sound(SoundType.DEEPSLATE))
                : new Block(props().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.0F, 3.0F));
    }

    private static ResourceKey<ConfiguredFeature<?, ?>> feature(String name) {
        return ResourceKey.create(Registries.CONFIGURED_FEATURE, ResourceLocation.withDefaultNamespace(name));
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }

    private static void drops(Block block, Supplier<? extends ItemLike> drop) {
        block.drop = drop;
    }

    // Declares a vanilla block tag on the built-in block registry.
    private static TagKey<Block> tag(String name, Block... blocks) {
        TagKey<Block> tag = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
        for (Block block : blocks) BuiltInRegistries.BLOCK.addToTag(tag, block);
        return tag;
    }
}
