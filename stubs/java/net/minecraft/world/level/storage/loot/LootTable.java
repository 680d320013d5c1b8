// Stand-in for the host class net.minecraft.world.level.storage.loot.LootTable (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.storage.loot;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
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

// Loot tables keyed by id: a data-pack table on the class path (its item entries), else a plain fixed table;
// byKey is the stand-in's table lookup.
public class LootTable {
    public static final LootTable EMPTY = new LootTable((params, out) -> {
    });

    // Data-pack tables by id, read once; empty where the class path has none.
    private static final Map<ResourceLocation, Optional<LootTable>> DATA = new ConcurrentHashMap<>();

    private final BiConsumer<Roll, List<ItemStack>> generator;

    private LootTable(BiConsumer<Roll, List<ItemStack>> generator) {
        this.generator = generator;
    }

    private record Roll(LootParams params, RandomSource random) {
    }

    public static LootTable byKey(ResourceKey<LootTable> key) {
        ResourceLocation id = key.location();
        LootTable data = fromData(id);
        if (data != null) return data;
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

    // data/<ns>/loot_table/<path>.json: each pool rolls its "rolls" times over its item entries, one item each.
    @Nullable
    public static LootTable fromData(ResourceLocation id) {
        return DATA.computeIfAbsent(id, LootTable::readData).orElse(null);
    }

    private static Optional<LootTable> readData(ResourceLocation id) {
        InputStream in = LootTable.class.getClassLoader()
                .getResourceAsStream("data/" + id.getNamespace() + "/loot_table/" + id.getPath() + ".json");
        if (in == null) return Optional.empty();
        List<List<Item>> pools = new ArrayList<>();
        List<Integer> rolls = new ArrayList<>();
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            // Only each entry's name and each pool's integer rolls are read, and every entry is
            // equally likely. The game's loot tables also support entry weights, conditions, item
            // functions, nested and tag entries and random roll ranges, none of which this reader
            // handles.
            for (JsonElement pool : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("pools")) {
                List<Item> items = new ArrayList<>();
                for (JsonElement entry : pool.getAsJsonObject().getAsJsonArray("entries")) {
                    items.add(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.getAsJsonObject().get("name").getAsString())));
                }
                pools.add(items);
                rolls.add(pool.getAsJsonObject().get("rolls").getAsInt());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Optional.of(new LootTable((roll, out) -> {
            for (int i = 0; i < pools.size(); i++) {
                for (int n = 0; n < rolls.get(i) && !pools.get(i).isEmpty(); n++) {
                    out.add(new ItemStack(pools.get(i).get(roll.random().nextInt(pools.get(i).size()))));
                }
            }
        }));
    }

    private static boolean killedByPlayer(LootParams params) {
        if (params.hasParam(LootContextParams.LAST_DAMAGE_PLAYER)) return true;
        DamageSource source = params.getParamOrNull(LootContextParams.DAMAGE_SOURCE);
        return source != null && source.getEntity() instanceof Player;
    }

    // A few rolls from a plain pool of mining goods.
    private static void mineshaft(Roll roll, List<ItemStack> out) {
        Item[] pool = {Items.RAIL, Items.TORCH, Items.BREAD, Items.COAL, Items.IRON_INGOT};
        int rolls = 2 + roll.random().nextInt(3);
        for (int i = 0; i < rolls; i++) {
            out.add(new ItemStack(pool[roll.random().nextInt(pool.length)], 1 + roll.random().nextInt(4)));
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

    /**
     * Stacks come back exactly as the generator made them. The game's table also splits any stack
     * above its item's max stack size into several stacks.
     */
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
        // Each stack goes whole into one free slot, and stacks left over once the free slots run
        // out are dropped silently. The game's fill also splits stacks across the free slots and
        // logs a warning when it over-fills.
        for (ItemStack stack : items) {
            if (free.isEmpty()) break;
            int slot = free.remove(random.nextInt(free.size()));
            container.setItem(slot, stack);
        }
    }
}
