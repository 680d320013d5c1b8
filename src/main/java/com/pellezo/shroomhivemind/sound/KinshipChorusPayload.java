/*
 * Carries a block position and a long seed from server to client, and registers that payload when
 * the mod event bus fires. The codec writes the position and then the seed, and reads them back in
 * the same order. On a client, each received payload is passed with the player's current level to
 * KinshipChorusSound.play. On a dedicated server, the same type and codec are registered with a
 * handler that does nothing.
 */
package com.pellezo.shroomhivemind.sound;

import com.pellezo.shroomhivemind.client.KinshipChorusSound;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "shroomhivemind", bus = EventBusSubscriber.Bus.MOD)
public record KinshipChorusPayload(BlockPos position, long seed) implements CustomPacketPayload {
    public static final Type<KinshipChorusPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("shroomhivemind", "kinship_chorus"));
    /**
     * The decoder reads the position before the long, matching the writer. Changing the order on
     * one side only would misread every packet.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, KinshipChorusPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeBlockPos(payload.position());
                buffer.writeLong(payload.seed());
            },
            buffer -> new KinshipChorusPayload(buffer.readBlockPos(), buffer.readLong())
    );

    @Override
    public Type<KinshipChorusPayload> type() {
        return TYPE;
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload registered through this registrar carries protocol version "1".
        PayloadRegistrar registrar = event.registrar("1");
        // This branch is the only reference to the client sound class, so a dedicated server never
        // takes it.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            registrar.playToClient(
                    TYPE,
                    STREAM_CODEC,
                    (payload, context) -> KinshipChorusSound.play(payload, context.player().level())
            );
            return;
        }

        // Never load client packages on dedicated servers. Consuming the clientbound
        // packet keeps the channel paired while its effect intentionally does nothing.
        registrar.playToClient(TYPE, STREAM_CODEC, (payload, context) -> {});
    }
}
