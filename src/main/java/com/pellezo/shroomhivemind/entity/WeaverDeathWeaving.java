/*
 * Runs the Weaving effect's mob-removal behaviour at amplifier 0, the same as level I, for a
 * living entity that is being killed on the server.
 */
package com.pellezo.shroomhivemind.entity;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class WeaverDeathWeaving {
    public static void applyOnRemoval(
            LivingEntity entity,
            Entity.RemovalReason reason
    ) {
        // Skips removals for any reason other than a kill, entities already marked removed, the
        // client side, and entities that already have Weaving active.
        if (
                reason != Entity.RemovalReason.KILLED
                        || entity.isRemoved()
                        || entity.level().isClientSide
                        || entity.hasEffect(MobEffects.WEAVING)
        ) {
            return;
        }

        MobEffects.WEAVING.value().onMobRemoved(
                entity,
                0,
                reason
        );
    }

    private WeaverDeathWeaving() {
    }
}
