// Stand-in for the host class net.minecraft.network.syncher.EntityDataSerializers (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = value(StreamCodec.of((FriendlyByteBuf b, Byte v) -> b.writeByte(v), FriendlyByteBuf::readByte));
    public static final EntityDataSerializer<Integer> INT = value(ByteBufCodecs.VAR_INT);
    public static final EntityDataSerializer<Long> LONG = value(ByteBufCodecs.VAR_LONG);
    public static final EntityDataSerializer<Float> FLOAT = value(ByteBufCodecs.FLOAT);
    public static final EntityDataSerializer<String> STRING = value(ByteBufCodecs.STRING_UTF8);
    public static final EntityDataSerializer<Boolean> BOOLEAN = value(ByteBufCodecs.BOOL);
    public static final EntityDataSerializer<BlockPos> BLOCK_POS = value(BlockPos.STREAM_CODEC);
    public static final EntityDataSerializer<Optional<BlockPos>> OPTIONAL_BLOCK_POS = value(StreamCodec.of(
            (FriendlyByteBuf b, Optional<BlockPos> v) -> {
                b.writeBoolean(v.isPresent());
                v.ifPresent(b::writeBlockPos);
            }, b -> b.readBoolean() ? Optional.of(b.readBlockPos()) : Optional.empty()));
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = value(StreamCodec.of(
            (FriendlyByteBuf b, Optional<UUID> v) -> {
                b.writeBoolean(v.isPresent());
                v.ifPresent(b::writeUUID);
            }, b -> b.readBoolean() ? Optional.of(b.readUUID()) : Optional.empty()));
    // Components stay in this process; they are passed along as values, not bytes.
    public static final EntityDataSerializer<Component> COMPONENT = new EntityDataSerializer.ForValueType<>() {
        @Override
        public StreamCodec<FriendlyByteBuf, Component> codec() {
            // Asking for this codec throws in this stub, whereas the public class returns a
            // working stream codec that writes components to the network.
            throw new UnsupportedOperationException("Components are not serialized by the stand-in");
        }
    };

    private EntityDataSerializers() {
    }

    private static <T> EntityDataSerializer<T> value(StreamCodec<? super FriendlyByteBuf, T> codec) {
        return new EntityDataSerializer.ForValueType<>() {
            @Override
            public StreamCodec<? super FriendlyByteBuf, T> codec() {
                return codec;
            }
        };
    }
}
