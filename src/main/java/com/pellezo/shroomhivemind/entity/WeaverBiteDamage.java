/*
 * Rescales bite damage dealt directly by a Shroom Weaver before it is applied. Against players the
 * amount is first run through the inverse of an EASY x/2+1 or HARD x1.5 scaling. Every target then
 * gets the same difficulty multiplier, so players and mobs take bites scaled the same way.
 */
package com.pellezo.shroomhivemind.entity;

import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "shroomhivemind")
public final class WeaverBiteDamage {
    @SubscribeEvent
    public static void beforeDamage(LivingIncomingDamageEvent event) {
        // Only bites count: the weaver must be both the direct and the causing entity and the type
        // must be mob attack, so damage it causes any other way keeps its amount.
        if (
                !(event.getSource().getDirectEntity() instanceof ShroomWeaver spider)
                        || event.getSource().getEntity() != spider
                        || !event.getSource().is(DamageTypes.MOB_ATTACK)
        ) {
            return;
        }

        Difficulty difficulty = spider.level().getDifficulty();
        float damage = event.getAmount();
        if (event.getEntity() instanceof Player) {
            // Example on EASY: 4 becomes 2*(4-1)=6, then 6*2/3=4; on HARD 6 becomes 4, then
            // 4*4/3≈5.33. EASY amounts of 2 or less are left as they are, because x/2+1 would not
            // have lowered them.
            damage = switch (difficulty) {
                case EASY -> damage > 2.0F
                        ? 2.0F * (damage - 1.0F)
                        : damage;
                case HARD -> damage * (1.0F / 1.5F);
                default -> damage;
            };
        }

        event.setAmount((float) (damage * multiplier(difficulty)));
    }

    /**
     * The difficulty multiplier: 1 on NORMAL, 2/3 on EASY, 4/3 on HARD.
     */
    public static double multiplier(Difficulty difficulty) {
        // PEACEFUL and NORMAL both fall to the default of 1.
        return switch (difficulty) {
            case EASY -> 2.0D / 3.0D;
            case HARD -> 4.0D / 3.0D;
            default -> 1.0D;
        };
    }

    private WeaverBiteDamage() {
    }
}
