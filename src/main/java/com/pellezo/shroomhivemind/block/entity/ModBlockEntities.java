/*
 * Registers the Shroom Nest block entity type, tying the ShroomNestBlockEntity constructor to the
 * nest block as the only block that can hold it.
 */
package com.pellezo.shroomhivemind.block.entity;

import com.pellezo.shroomhivemind.block.ModBlocks;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "shroomhivemind");

    /**
     * The nest block is read inside the supplier because its deferred holder has no value until
     * blocks are registered. build(null) supplies no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ShroomNestBlockEntity>> SHROOM_NEST =
            BLOCK_ENTITY_TYPES.register("shroom_nest", () -> BlockEntityType.Builder
                    .of(ShroomNestBlockEntity::new, ModBlocks.SHROOM_NEST.get())
                    .build(null));

    private ModBlockEntities() {}
}
