// Stand-in for the host class net.neoforged.neoforge.network.registration.NetworkRegistry (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.neoforged.neoforge.network.registration;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

// Stand-in payload registry and in-process "connection": a payload sent to a player is encoded with
// its codec, decoded again and handed to the registered handler on the stand-in client playing as that player.
public final class NetworkRegistry {
    public enum Flow { CLIENTBOUND, SERVERBOUND, BIDIRECTIONAL }

    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, Flow flow, String version) {
    }

    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new ConcurrentHashMap<>();
    private static final List<BiConsumer<ServerPlayer, CustomPacketPayload>> SEND_LISTENERS = new CopyOnWriteArrayList<>();

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, Flow flow, String version) {
        Registration<T> registration = new Registration<>(type, codec, handler, flow, version);
        if (PAYLOADS.putIfAbsent(type.id(), registration) != null) {
            throw new IllegalStateException("Duplicate payload registration: " + type.id());
        }
    }

    public static Registration<?> get(ResourceLocation id) {
        return PAYLOADS.get(id);
    }

    // Observers of every payload the server sends (after it encoded and decoded cleanly).
    public static void addSendListener(BiConsumer<ServerPlayer, CustomPacketPayload> listener) {
        SEND_LISTENERS.add(listener);
    }

    public static void removeSendListener(BiConsumer<ServerPlayer, CustomPacketPayload> listener) {
        SEND_LISTENERS.remove(listener);
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void sendToClient(ServerPlayer target, T payload) {
        Registration<T> registration = (Registration<T>) PAYLOADS.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        if (registration.flow() == Flow.SERVERBOUND) {
            throw new IllegalStateException("Payload " + payload.type().id() + " may only be sent to the server");
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(target.level().registryAccess());
        registration.codec().encode(buffer, payload);
        T received = registration.codec().decode(buffer);
        if (buffer.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
        }
        for (BiConsumer<ServerPlayer, CustomPacketPayload> listener : SEND_LISTENERS) listener.accept(target, received);
        // The stand-in client receives what is sent to the player it plays as (same UUID); with no
        // client started the payload goes nowhere, as to a player whose client is not stood in.
        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft == null ? null : minecraft.player;
        if (player != null && player.getUUID().equals(target.getUUID())) {
            minecraft.execute(() -> registration.handler().handle(received, new Context(player)));
        }
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            try {
                task.run();
                return CompletableFuture.completedFuture(null);
            } catch (Throwable t) {
                return CompletableFuture.failedFuture(t);
            }
        }
    }
}
