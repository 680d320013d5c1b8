// Stand-in for the host class net.minecraft.world.item.ItemStack (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ItemAbility;

// A stack: item, count, and a component patch over the item's default components
// (an empty Optional marks a removed default).
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, new LinkedHashMap<>());

    @Nullable
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Optional<Object>> patch;
    @Nullable
    private Entity entityRepresentation;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item == null ? null : item.asItem(), count, new LinkedHashMap<>());
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    private ItemStack(@Nullable Item item, int count, Map<DataComponentType<?>, Optional<Object>> patch) {
        this.item = item;
        this.count = count;
        this.patch = patch;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> getItemHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem());
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void limitSize(int max) {
        if (!isEmpty() && count > max) setCount(max);
    }

    public boolean is(Item item) {
        return getItem() == item;
    }

    public boolean is(TagKey<Item> tag) {
        return getItemHolder().is(tag);
    }

    public boolean is(Holder<Item> holder) {
        return holder.value() == getItem();
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<Object> patched = patch.get(type);
        if (patched != null) return (T) patched.orElse(null);
        return isEmpty() ? null : item.components().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    @Nullable
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        @SuppressWarnings("unchecked")
        T previous = (T) get(type);
        if (value == null) return remove(type) == null ? null : previous;
        // Minecraft drops the patch entry whenever the value equals the default; this stub drops
        // it only when the value is that same object, so an equal copy stays in the patch, and
        // isSameItemSameComponents, which compares patches alone, can then treat two alike stacks
        // as different.
        if (!isEmpty() && Objects.equals(item.components().get(type), value) && item.components().get(type) == value) {
            patch.remove(type);
        } else {
            patch.put(type, Optional.of(value));
        }
        return previous;
    }

    @Nullable
    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> updater) {
        return set(type, updater.apply(getOrDefault(type, fallback)));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        T previous = (T) get(type);
        if (!isEmpty() && item.components().get(type) != null) patch.put(type, Optional.empty());
        else patch.remove(type);
        return previous;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new LinkedHashMap<>(patch));
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public int getMaxStackSize() {
        // Reads the item's field, not the stack's MAX_STACK_SIZE component as Minecraft does, so a
        // per-stack override has no effect.
        return getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        // Minecraft also treats a damaged damageable stack as not stackable; this stub checks only
        // the size.
        return getMaxStackSize() > 1;
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        return getItem().isCorrectToolForDrops(this, state);
    }

    public float getDestroySpeed(BlockState state) {
        return getItem().getDestroySpeed(this, state);
    }

    // NeoForge
    public boolean canPerformAction(ItemAbility ability) {
        return !isEmpty() && item.canPerformAction(this, ability);
    }

    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
        if (!isEmpty()) item.inventoryTick(this, level, entity, slot, selected);
    }

    public void onCraftedBy(Level level, net.minecraft.world.entity.player.Player player, int amount) {
        // Minecraft also awards the crafted statistic by amount; this stub ignores amount.
        if (!isEmpty()) item.onCraftedBy(this, level, player);
    }

    // The entity holding this stack in the world (an item entity or frame), if any.
    @Nullable
    public Entity getEntityRepresentation() {
        return isEmpty() ? null : entityRepresentation;
    }

    public void setEntityRepresentation(@Nullable Entity entity) {
        if (!isEmpty()) this.entityRepresentation = entity;
    }

    public Component getHoverName() {
        // Minecraft prefers a custom name or item name component; this stub always asks the item.
        return getItem().getName(this);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.patch.equals(b.patch);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = prefix instanceof CompoundTag compound ? compound : new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        CompoundTag components = new CompoundTag();
        // Minecraft encodes every component with its own codec and no wrapper; this stub stores
        // only custom data and lodestone trackers, each wrapped with a kind field, and drops all
        // other values without error.
        patch.forEach((type, value) -> {
            ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
            if (id == null) return;
            if (value.isEmpty()) {
                components.put("!" + id, new CompoundTag());
                return;
            }
            Tag encoded = encode(value.get());
            if (encoded != null) components.put(id.toString(), encoded);
        });
        if (!components.isEmpty()) tag.put("components", components);
        return tag;
    }

    public Tag save(HolderLookup.Provider registries) {
        return save(registries, new CompoundTag());
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries, new CompoundTag());
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag compound)) return Optional.empty();
        ResourceLocation id = ResourceLocation.tryParse(compound.getString("id"));
        if (id == null) return Optional.empty();
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item == null || item == Items.AIR) return Optional.empty();
        // Minecraft accepts only counts from 1 to 99; this stub takes any stored number.
        ItemStack stack = new ItemStack(item, compound.contains("count", 99) ? compound.getInt("count") : 1);
        CompoundTag components = compound.getCompound("components");
        for (String key : components.getAllKeys()) {
            boolean removed = key.startsWith("!");
            ResourceLocation typeId = ResourceLocation.tryParse(removed ? key.substring(1) : key);
            DataComponentType<?> type = typeId == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(typeId);
            if (type == null) continue;
            if (removed) {
                stack.patch.put(type, Optional.empty());
            } else {
                Object value = decode(components.get(key));
                if (value != null) stack.patch.put(type, Optional.of(value));
            }
        }
        return Optional.of(stack);
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    // Plain component encoding for the component values the stand-in knows how to store.
    @Nullable
    private static Tag encode(Object value) {
        if (value instanceof CustomData data) {
            CompoundTag tag = new CompoundTag();
            tag.putString("kind", "custom_data");
            tag.put("value", data.copyTag());
            return tag;
        }
        if (value instanceof LodestoneTracker tracker) {
            CompoundTag tag = new CompoundTag();
            tag.putString("kind", "lodestone_tracker");
            tag.putBoolean("tracked", tracker.tracked());
            tracker.target().ifPresent(target -> {
                tag.putString("dimension", target.dimension().location().toString());
                BlockPos pos = target.pos();
                tag.put("pos", new IntArrayTag(new int[]{pos.getX(), pos.getY(), pos.getZ()}));
            });
            return tag;
        }
        return null;
    }

    @Nullable
    private static Object decode(Tag tag) {
        if (!(tag instanceof CompoundTag compound)) return null;
        switch (compound.getString("kind")) {
            case "custom_data":
                return CustomData.of(compound.getCompound("value"));
            case "lodestone_tracker": {
                Optional<GlobalPos> target = Optional.empty();
                if (compound.contains("dimension")) {
                    int[] p = compound.getIntArray("pos");
                    ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION,
                            ResourceLocation.parse(compound.getString("dimension")));
                    target = Optional.of(GlobalPos.of(dimension, new BlockPos(p[0], p[1], p[2])));
                }
                return new LodestoneTracker(target, compound.getBoolean("tracked"));
            }
            default:
                return null;
        }
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
