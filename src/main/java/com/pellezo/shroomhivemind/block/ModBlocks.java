/*
 * Registers the mod's blocks in a deferred register under the "shroomhivemind" namespace. Each
 * block copies a vanilla block's full properties and then overrides some of them. The nest and the
 * growth totem use their own block classes, and the rest are plain Blocks. The DeferredBlock
 * holders give their block through get() once registration has run.
 */
package com.pellezo.shroomhivemind.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {

    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("shroomhivemind");

    /**
     * The nest takes white concrete's properties but obsidian's destroy time and cobweb sounds.
     */
    public static final DeferredBlock<ShroomNestBlock> SHROOM_NEST = BLOCKS.registerBlock(
            "shroom_nest",
            ShroomNestBlock::new,
            BlockBehaviour.Properties.ofFullCopy(Blocks.WHITE_CONCRETE)
                    .destroyTime(Blocks.OBSIDIAN.defaultDestroyTime())
                    .sound(SoundType.COBWEB));

    /**
     * Behaves like vanilla cobblestone in every copied property.
     */
    public static final DeferredBlock<Block> FUNGAL_COBBLESTONE =
            BLOCKS.registerSimpleBlock(
                    "fungal_cobblestone",
                    BlockBehaviour.Properties.ofFullCopy(Blocks.COBBLESTONE));

    /**
     * Copies cobbled deepslate's properties in full.
     */
    public static final DeferredBlock<Block> FUNGAL_COBBLED_DEEPSLATE =
            BLOCKS.registerSimpleBlock(
                    "fungal_cobbled_deepslate",
                    BlockBehaviour.Properties.ofFullCopy(Blocks.COBBLED_DEEPSLATE));

    /**
     * Obsidian properties, with the push reaction set to BLOCK so pistons cannot move it.
     */
    public static final DeferredBlock<Block> HEART_OF_THE_HIVE =
            BLOCKS.registerSimpleBlock(
                    "heart_of_the_hive",
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OBSIDIAN)
                            .pushReaction(PushReaction.BLOCK));

    /**
     * Uses cobblestone properties with the sound type of cobbled deepslate's default state.
     * noOcclusion stops the block from hiding the faces of its neighbours.
     */
    public static final DeferredBlock<FungalTotemOfGrowthBlock> FUNGAL_TOTEM_OF_GROWTH =
            BLOCKS.registerBlock(
                    "fungal_totem_of_growth",
                    FungalTotemOfGrowthBlock::new,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.COBBLESTONE)
                            .sound(Blocks.COBBLED_DEEPSLATE.defaultBlockState().getSoundType())
                            .noOcclusion());

    private ModBlocks() {}
}
