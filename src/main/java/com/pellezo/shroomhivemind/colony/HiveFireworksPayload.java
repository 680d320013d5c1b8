/*
 * Carries one block position from server to client, where a small red-and-white ball firework
 * spawns centred in that block in the receiving player's level. register adds it as a
 * play-to-client payload under registrar version "1", and only the position is encoded.
 */
package com.pellezo.shroomhivemind.colony;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.FireworkExplosion;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@EventBusSubscriber(modid = "shroomhivemind", bus = EventBusSubscriber.Bus.MOD)
public record HiveFireworksPayload(BlockPos position) implements CustomPacketPayload {
	public static final Type<HiveFireworksPayload> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("shroomhivemind", "hive_fireworks"));
	public static final StreamCodec<RegistryFriendlyByteBuf, HiveFireworksPayload> STREAM_CODEC = StreamCodec.composite(
			BlockPos.STREAM_CODEC, HiveFireworksPayload::position, HiveFireworksPayload::new);
	/**
	 * Shared explosion list: one small ball in red and white, with no fade colours, no trail and
	 * no twinkle.
	 */
	static final List<FireworkExplosion> EXPLOSIONS = List.of(new FireworkExplosion(
			FireworkExplosion.Shape.SMALL_BALL, IntList.of(0xff0000, 0xffffff), IntList.of(), false, false));

	@Override
	public Type<HiveFireworksPayload> type() {
		return TYPE;
	}

	@SubscribeEvent
	public static void register(RegisterPayloadHandlersEvent event) {
		event.registrar("1").playToClient(TYPE, STREAM_CODEC,
				(payload, context) -> {
					BlockPos pos = payload.position();
					// Zero velocity, so the firework appears in place at the block centre.
					context.player().level().createFireworks(pos.getX() + 0.5, pos.getY() + 0.5,
							pos.getZ() + 0.5, 0, 0, 0, EXPLOSIONS);
				});
	}
}
