/*
 * Registers the Shroom Weaver entity type through a deferred register and supplies its attributes
 * when the attribute creation event fires. The holder is resolved only once registration has run,
 * so registerAttributes reads it through get() at event time rather than when the class loads.
 */
package com.pellezo.shroomhivemind.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Entity type registration for this mod, together with the attribute
 * registration callback.
 */
public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "shroomhivemind");

    /**
     * A monster-category hitbox 0.7 wide and 0.5 tall with eyes at 0.45, tracked by clients within
     * 8 chunks; the build id repeats the registry name under the same namespace.
     */
    public static final DeferredHolder<
            EntityType<?>,
            EntityType<ShroomWeaver>
    > SHROOM_WEAVER = ENTITY_TYPES.register(
            "shroom_weaver",
            () -> EntityType.Builder
                    .of(ShroomWeaver::new, MobCategory.MONSTER)
                    .sized(0.7F, 0.5F)
                    .eyeHeight(0.45F)
                    .clientTrackingRange(8)
                    .build("shroomhivemind:shroom_weaver")
    );

    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // Pairs the registered type with the attribute set built from
        // ShroomWeaver.createAttributes(), so every spawned weaver starts with those base values.
        event.put(
                SHROOM_WEAVER.get(),
                ShroomWeaver.createAttributes().build()
        );
    }

    private ModEntities() {
    }
}
