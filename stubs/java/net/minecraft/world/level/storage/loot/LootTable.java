// Stand-in for the host class net.minecraft.world.level.storage.loot.LootTable (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

// Plain fixed loot tables keyed by id (no data-pack tables are read); byKey is the stand-in's table lookup.
public class LootTable {
    public static final LootTable EMPTY = new LootTable((params, out) -> {
    });

    private final BiConsumer<Roll, List<ItemStack>> generator;

    private LootTable(BiConsumer<Roll, List<ItemStack>> generator) {
        this.generator = generator;
    }

    private record Roll(LootParams params, RandomSource random) {
    }

    public static LootTable byKey(ResourceKey<LootTable> key) {
        ResourceLocation id = key.location();
        if (!"minecraft".equals(id.getNamespace())) return EMPTY;
        String path = id.getPath();
        if (path.startsWith("blocks/")) {
            Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace(path.substring(7)));
            if (block == null) return EMPTY;
            return new LootTable((roll, out) -> out.addAll(Block.getDrops(block.defaultBlockState(), roll.params().getLevel(),
                    BlockPos.ZERO, null)));
        }
        return switch (path) {
            case "entities/cave_spider", "entities/spider" -> new LootTable((roll, out) -> {
                int string = roll.random().nextInt(3);
                if (string > 0) out.add(new ItemStack(Items.STRING, string));
                if (killedByPlayer(roll.params()) && roll.random().nextInt(3) == 0) {
                    out.add(new ItemStack(Items.SPIDER_EYE));
                }
            });
            case "chests/abandoned_mineshaft" -> new LootTable(LootTable::mineshaft);
            default -> EMPTY;
        };
    }

    private static boolean killedByPlayer(LootParams params) {
        if (params.hasParam(LootContextParams.LAST_DAMAGE_PLAYER)) return true;
        DamageSource source = params.getParamOrNull(LootContextParams.DAMAGE_SOURCE);
        return source != null && source.getEntity() instanceof Player;
    }

    // A few rolls from a weighted pool of mineshaft goods.
    private static void mineshaft(Roll roll, List<ItemStack> out) {
        Object[][] pool = {
                {Items.RAIL, 20, 4, 8}, {Items.TORCH, 15, 1, 16}, {Items.BREAD, 15, 1, 3}, {Items.COAL, 10, 3, 8},
                {Items.IRON_INGOT, 10, 1, 5}, {Items.REDSTONE, 5, 4, 9}, {Items.LAPIS_LAZULI, 5, 4, 9},
                {Items.GOLD_INGOT, 5, 1, 3}, {Items.MELON_SEEDS, 10, 2, 4}, {Items.DIAMOND, 3, 1, 2}, {Items.NAME_TAG, 3, 1, 1}};
        int total = 0;
        for (Object[] entry : pool) total += (Integer) entry[1];
        int rolls = 3 + roll.random().nextInt(4);
        for (int i = 0; i < rolls; i++) {
            int pick = roll.random().nextInt(total);
            for (Object[] entry : pool) {
                pick -= (Integer) entry[1];
                if (pick < 0) {
                    int min = (Integer) entry[2];
                    int max = (Integer) entry[3];
                    out.add(new ItemStack((Item) entry[0], min + roll.random().nextInt(max - min + 1)));
                    break;
                }
            }
        }
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        return getRandomItems(params, params.getLevel().getRandom());
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, long seed) {
        return getRandomItems(params, RandomSource.create(seed));
    }

    public void getRandomItems(LootParams params, long seed, Consumer<ItemStack> output) {
        getRandomItems(params, seed == 0L ? params.getLevel().getRandom() : RandomSource.create(seed)).forEach(output);
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        generator.accept(new Roll(params, random), out);
        return new ObjectArrayList<>(out);
    }

    // Puts each rolled stack into a random free slot.
    public void fill(Container container, LootParams params, long seed) {
        RandomSource random = seed == 0L ? params.getLevel().getRandom() : RandomSource.create(seed);
        List<ItemStack> items = getRandomItems(params, random);
        List<Integer> free = new ArrayList<>();
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (container.getItem(i).isEmpty()) free.add(i);
        }
        for (ItemStack stack : items) {
            if (free.isEmpty()) break;
            int slot = free.remove(random.nextInt(free.size()));
            container.setItem(slot, stack);
        }
    }
}
