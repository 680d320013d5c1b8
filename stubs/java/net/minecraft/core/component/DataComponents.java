// Stand-in for the host class net.minecraft.core.component.DataComponents (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.core.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.item.component.Tool;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data",
            b -> b.persistent(compoundCodec(CustomData::of, CustomData::getUnsafe)));
    /**
     * Plain Codec.INT accepts any integer, whereas vanilla limits max stack size to 1..99, max
     * damage to positive values and damage to non-negative values.
     */
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size",
            b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage",
            b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<Integer> DAMAGE = register("damage",
            b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));
    /**
     * With no codec, TOOL is transient here and codecOrThrow throws; vanilla persists and syncs
     * tools.
     */
    public static final DataComponentType<Tool> TOOL = register("tool", b -> b);
    public static final DataComponentType<LodestoneTracker> LODESTONE_TRACKER = register("lodestone_tracker",
            b -> b.persistent(compoundCodec(DataComponents::readTracker, DataComponents::writeTracker)));

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name, UnaryOperator<DataComponentType.Builder<T>> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, name, builder.apply(DataComponentType.builder()).build());
    }

    private static LodestoneTracker readTracker(CompoundTag tag) {
        Optional<GlobalPos> target = Optional.empty();
        if (tag.contains("target", Tag.TAG_COMPOUND)) {
            CompoundTag t = tag.getCompound("target");
            ResourceLocation dimension = ResourceLocation.tryParse(t.getString("dimension"));
            Optional<net.minecraft.core.BlockPos> pos = NbtUtils.readBlockPos(t, "pos");
            if (dimension != null && pos.isPresent()) {
                target = Optional.of(GlobalPos.of(ResourceKey.create(Registries.DIMENSION, dimension), pos.get()));
            }
        }
        return new LodestoneTracker(target, !tag.contains("tracked") || tag.getBoolean("tracked"));
    }

    private static CompoundTag writeTracker(LodestoneTracker tracker) {
        CompoundTag tag = new CompoundTag();
        tracker.target().ifPresent(target -> {
            CompoundTag t = new CompoundTag();
            t.put("pos", NbtUtils.writeBlockPos(target.pos()));
            t.putString("dimension", target.dimension().location().toString());
            tag.put("target", t);
        });
        tag.putBoolean("tracked", tracker.tracked());
        return tag;
    }

    // A codec storing the value as a compound tag; it works with NBT ops (the stand-in's saving format).
    private static <T> Codec<T> compoundCodec(Function<CompoundTag, T> read, Function<T, CompoundTag> write) {
        return new Codec<>() {
            @Override
            @SuppressWarnings("unchecked")
            public <O> DataResult<O> encode(T input, DynamicOps<O> ops, O prefix) {
                // Only NBT ops are accepted and prefix is ignored, unlike vanilla's component
                // codecs, which work with any DynamicOps such as JSON.
                if (!(ops.empty() instanceof Tag)) return DataResult.error(() -> "Only NBT ops are supported");
                return DataResult.success((O) write.apply(input).copy());
            }

            @Override
            public <O> DataResult<Pair<T, O>> decode(DynamicOps<O> ops, O input) {
                if (!(input instanceof CompoundTag tag)) return DataResult.error(() -> "Not a compound tag: " + input);
                return DataResult.success(Pair.of(read.apply(tag.copy()), ops.empty()));
            }
        };
    }
}
