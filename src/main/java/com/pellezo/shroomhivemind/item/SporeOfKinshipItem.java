/*
 * Using a spore on a nest block makes the player kin of that nest's active colony through
 * ColonyKinship.befriend. On success the item uses up one spore unless the player is in creative
 * mode. It then sprays item particles from the hand that used it and plays the nest's kinship
 * feedback.
 */
package com.pellezo.shroomhivemind.item;

import com.pellezo.shroomhivemind.block.entity.ShroomNestBlockEntity;
import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.ColonyKinship;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.Vec3;

public final class SporeOfKinshipItem extends Item {
    public SporeOfKinshipItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(
            ItemStack stack, TooltipContext context, List<Component> tooltip,
            TooltipFlag tooltipFlag) {
        tooltip.add(Component.translatable("tooltip.shroomhivemind.spore_of_kinship")
                .withStyle(ChatFormatting.GRAY));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // PASS lets other interactions handle clicks with no player or on blocks that are not
        // nests.
        if (player == null || !(context.getLevel().getBlockEntity(context.getClickedPos())
                instanceof ShroomNestBlockEntity nest)) {
            return InteractionResult.PASS;
        }
        // The client returns CONSUME on any nest without acting, and the server decides the real
        // outcome.
        if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.CONSUME;
        ColonyData colony = nest.getColony();
        // If befriending fails, the result is PASS and no spore is used.
        if (colony == null || !colony.isActive() || !ColonyKinship.befriend(level, colony, player)) {
            return InteractionResult.PASS;
        }

        // The particle stack is copied before shrinking, so it still shows the item even when the
        // held stack runs out.
        ItemStack particleItem = context.getItemInHand().copyWithCount(1);
        if (!player.getAbilities().instabuild) context.getItemInHand().shrink(1);
        // A spore used from the off hand belongs to the arm opposite the player's main arm.
        HumanoidArm arm = context.getHand() == InteractionHand.MAIN_HAND
                ? player.getMainArm() : player.getMainArm().getOpposite();
        // Offset beside the used hand, 0.4 down and 0.6 forward, rotated by pitch then yaw.
        Vec3 spawn = new Vec3(arm == HumanoidArm.RIGHT ? -0.3 : 0.3, -0.4, 0.6)
                .xRot(-player.getXRot() * Mth.DEG_TO_RAD)
                .yRot(-player.getYRot() * Mth.DEG_TO_RAD)
                .add(player.getEyePosition());
        // Sends 16 particles spread 0.08 on each axis, with a speed of 0.05.
        level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, particleItem),
                spawn.x, spawn.y, spawn.z, 16, 0.08, 0.08, 0.08, 0.05);
        nest.playKinshipFeedback();
        return InteractionResult.CONSUME;
    }
}
