/*
 * Checks that using a Spore of Kinship on a colony's nest makes the user kin and calls off any
 * weaver hunt against them. It also checks the particles, sound and chorus packet that follow,
 * that one spore is spent except in creative, and the tooltip. Chorus packets are caught through a
 * NetworkRegistry send listener that is always removed in the finally block, so it can't leak into
 * other tests. The helper use calls the item's useOn directly, aiming at the top face of the block
 * centre.
 */
package com.pellezo.shroomhivemind.item;

import static org.junit.jupiter.api.Assertions.*;

import com.pellezo.shroomhivemind.TestWorld;
import com.pellezo.shroomhivemind.block.ModBlocks;
import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;
import com.pellezo.shroomhivemind.entity.WeaverCombatTest;
import com.pellezo.shroomhivemind.entity.WeaverVariant;
import com.pellezo.shroomhivemind.sound.KinshipChorusPayload;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

/** J19: the Spore of Kinship used on a nest. */
class SporeOfKinshipTest {
    private static InteractionResult use(ServerPlayer player, BlockPos pos) {
        return player.getItemInHand(InteractionHand.MAIN_HAND).getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
    }

    @Test
    void sporeOnNestMakesPlayerKinAndSpendsOneSpore() {
        List<ServerPlayer> chorus = new ArrayList<>();
        // Records each player that is sent a KinshipChorusPayload, which the chorus-range check
        // relies on.
        BiConsumer<ServerPlayer, CustomPacketPayload> listener = (p, payload) -> { if (payload instanceof KinshipChorusPayload) chorus.add(p); };
        NetworkRegistry.addSendListener(listener);
        try (TestWorld world = new TestWorld()) {
            world.tick(20);
            ColonyData colony = WeaverCombatTest.nearestColony(world);
            BlockPos nest = colony.nestPos();
            ShroomWeaver weaver = WeaverCombatTest.weaver(world, colony, nest.offset(3, 0, 0), WeaverVariant.BROWN);
            ServerPlayer player = world.player("kin", nest.offset(-2, 0, 0));
            ServerPlayer near = world.player("near", nest.offset(0, 0, 10)), far = world.player("far", nest.offset(0, 0, 20));
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SPORE_OF_KINSHIP.get(), 3));
            // Waits up to 200 ticks for the weaver to aim at the player, either as its target or
            // as its hunt target. This shows that the spore really ends an attack already under
            // way.
            for (int t = 0; t < 200 && weaver.getTarget() != player && !player.getUUID().equals(weaver.huntTargetId()); t++) world.tick(1);
            assertTrue(weaver.getTarget() == player || player.getUUID().equals(weaver.huntTargetId()), "the weaver goes for the player first");

            // A nest block with no colony and a plain block both return PASS, keep all 3 spores
            // and send no chorus.
            world.level.setBlock(nest.offset(0, 0, 5), ModBlocks.SHROOM_NEST.get().defaultBlockState(), 3);
            assertEquals(InteractionResult.PASS, use(player, nest.offset(0, 0, 5)), "a nest without a colony");
            assertEquals(InteractionResult.PASS, use(player, nest.below()), "not a nest");
            assertEquals(3, player.getMainHandItem().getCount());
            assertTrue(chorus.isEmpty());

            // CONSUME spends one spore, makes the player kin, and clears the weaver's target, hunt
            // and reservation.
            assertEquals(InteractionResult.CONSUME, use(player, nest));
            assertEquals(2, player.getMainHandItem().getCount());
            assertTrue(colony.isKinshipPlayer(player.getUUID()));
            assertNull(weaver.getTarget());
            assertNull(weaver.huntTargetId());
            assertNotEquals(player.getUUID(), colony.reservedTarget(weaver.getUUID()));
            // Expects 32 happy-villager particles centred on the nest's x and a fox-eat sound,
            // both read from the test world's logs.
            assertTrue(world.level.particleLog.stream().anyMatch(p -> p.options() == ParticleTypes.HAPPY_VILLAGER
                    && p.x() == nest.getX() + 0.5 && p.count() == 32));
            assertTrue(world.level.soundLog.stream().anyMatch(s -> s.sound() == SoundEvents.FOX_EAT));
            // The chorus reaches the player 10 blocks from the nest but not the one 20 blocks
            // away.
            assertTrue(chorus.contains(player) && chorus.contains(near) && !chorus.contains(far), chorus.toString());
            float health = player.getHealth();
            world.tick(100);
            assertEquals(health, player.getHealth(), "kin are not bitten");

            ServerPlayer creative = world.player("creative", nest.offset(-2, 0, 1));
            creative.setGameMode(GameType.CREATIVE);
            creative.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SPORE_OF_KINSHIP.get(), 1));
            // In creative the use still returns CONSUME, but the single spore stays in hand.
            assertEquals(InteractionResult.CONSUME, use(creative, nest));
            assertEquals(1, creative.getMainHandItem().getCount(), "creative spends nothing");

            List<Component> tooltip = new ArrayList<>();
            // The tooltip must be exactly one gray translated line.
            ModItems.SPORE_OF_KINSHIP.get().appendHoverText(player.getMainHandItem(), Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
            assertEquals(List.of(Component.translatable("tooltip.shroomhivemind.spore_of_kinship").withStyle(ChatFormatting.GRAY)), tooltip);
        } finally {
            NetworkRegistry.removeSendListener(listener);
        }
    }
}
