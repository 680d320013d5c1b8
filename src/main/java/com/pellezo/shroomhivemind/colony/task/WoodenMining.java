/*
 * Estimates how long a colony worker needs to break a block with the best of the five wooden
 * tools, in ticks, and classifies blocks as ores, chests or unbreakable. The public methods read
 * the block's hardness from the level and pass the shared `TOOLS` list to package-private
 * overloads that take hardness and tools directly. `harvestDuration` holds the actual calculation,
 * and both `duration` and `breakingDuration` build on it. A result of -1 means the block cannot be
 * handled.
 */
package com.pellezo.shroomhivemind.colony.task;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.AbstractChestBlock;
import net.minecraft.world.level.block.BambooSaplingBlock;
import net.minecraft.world.level.block.BambooStalkBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.Tags;

public final class WoodenMining {
    /**
     * Ticks that `breakingDuration` reports for a breakable block that no wooden tool can harvest.
     */
    private static final long NO_WOODEN_TOOL_TICKS = 100;
    private static final Set<Block> FORBIDDEN = Set.of(
            Blocks.BEDROCK,
            Blocks.BARRIER,
            Blocks.REINFORCED_DEEPSLATE,
            Blocks.END_PORTAL_FRAME,
            Blocks.SPAWNER,
            Blocks.TRIAL_SPAWNER,
            Blocks.VAULT,
            Blocks.RESPAWN_ANCHOR);
    /**
     * Built once as default stacks and reused by every call; the loop in `harvestDuration` only
     * reads them.
     */
    private static final List<ItemStack> TOOLS = List.of(Items.WOODEN_PICKAXE, Items.WOODEN_AXE, Items.WOODEN_SHOVEL,
            Items.WOODEN_HOE, Items.WOODEN_SWORD).stream().map(Item::getDefaultInstance).toList();
    private static final Set<Block> VANILLA_ORES = Set.of(
            Blocks.COAL_ORE, Blocks.DEEPSLATE_COAL_ORE,
            Blocks.IRON_ORE, Blocks.DEEPSLATE_IRON_ORE,
            Blocks.COPPER_ORE, Blocks.DEEPSLATE_COPPER_ORE,
            Blocks.GOLD_ORE, Blocks.DEEPSLATE_GOLD_ORE,
            Blocks.REDSTONE_ORE, Blocks.DEEPSLATE_REDSTONE_ORE,
            Blocks.LAPIS_ORE, Blocks.DEEPSLATE_LAPIS_ORE,
            Blocks.DIAMOND_ORE, Blocks.DEEPSLATE_DIAMOND_ORE,
            Blocks.EMERALD_ORE, Blocks.DEEPSLATE_EMERALD_ORE,
            Blocks.NETHER_GOLD_ORE, Blocks.NETHER_QUARTZ_ORE,
            Blocks.ANCIENT_DEBRIS);

    public static boolean isOre(BlockState state) {
        return VANILLA_ORES.contains(state.getBlock()) || state.is(Tags.Blocks.ORES);
    }

    public static boolean isForbidden(BlockState state) {
        return FORBIDDEN.contains(state.getBlock());
    }

    public static boolean isChest(BlockState state) {
        return state.getBlock() instanceof AbstractChestBlock || state.is(Tags.Blocks.CHESTS);
    }

    /**
     * Ores are turned down with -1 before any timing is done, so this only gives a time for
     * non-ore blocks.
     */
    public static long duration(BlockGetter level, BlockPos pos, BlockState state) {
        return isOre(state) ? -1 : harvestDuration(level, pos, state);
    }

    public static long harvestDuration(BlockGetter level, BlockPos pos, BlockState state) {
        return harvestDuration(state, state.getDestroySpeed(level, pos), TOOLS);
    }

    public static long breakingDuration(BlockGetter level, BlockPos pos, BlockState state) {
        return breakingDuration(state, state.getDestroySpeed(level, pos), TOOLS);
    }

    /**
     * Uses the same guards as `harvestDuration` for forbidden and invalid hardness, but a -1
     * caused only by the tools becomes the fixed 100 ticks, so any breakable block still gets a
     * time.
     */
    static long breakingDuration(BlockState state, float hardness, List<ItemStack> tools) {
        if (isForbidden(state) || !Float.isFinite(hardness) || hardness < 0.0F) {
            return -1;
        }
        long ticks = harvestDuration(state, hardness, tools);
        return ticks < 0 ? NO_WOODEN_TOOL_TICKS : ticks;
    }

    static long duration(BlockState state, float hardness, List<ItemStack> tools) {
        return isOre(state) ? -1 : harvestDuration(state, hardness, tools);
    }

    static long harvestDuration(BlockState state, float hardness, List<ItemStack> tools) {
        if (isForbidden(state) || !Float.isFinite(hardness) || hardness < 0.0F) {
            return -1;
        }
        // `fastest` holds the minimum over the usable tools, and `suitable` tells a real minimum
        // apart from the `Long.MAX_VALUE` start value.
        long fastest = Long.MAX_VALUE;
        boolean suitable = false;
        for (ItemStack tool : tools) {
            // When the block needs the correct tool for drops, only tools that can harvest it
            // count.
            if (state.requiresCorrectToolForDrops() && !tool.isCorrectToolForDrops(state)) {
                continue;
            }
            // This check comes after the tool filter, so a zero-hardness block that needs a tool
            // no wooden tool can harvest still gets -1.
            if (hardness == 0.0F) {
                return 0;
            }
            // Bamboo broken by any sword-dig tool gets a flat 3 ticks, bypassing the speed
            // formula.
            if ((state.getBlock() instanceof BambooStalkBlock || state.getBlock() instanceof BambooSaplingBlock)
                    && tool.canPerformAction(ItemAbilities.SWORD_DIG)) {
                suitable = true;
                fastest = Math.min(fastest, 3);
                continue;
            }
            // For example, speed 2 on hardness 1.5 gives progress 2/1.5/30 ≈ 0.0444, so 1/progress
            // = 22.5, ceil gives 23 ticks, and tripling gives 69.
            float progress = tool.getDestroySpeed(state) / hardness / 30.0F;
            if (progress <= 0.0F) {
                continue;
            }
            suitable = true;
            double ordinaryTicks = Math.ceil(1.0F / progress);
            // Tripling a very large tick count would overflow a long, so counts at or above a
            // third of the maximum saturate to `Long.MAX_VALUE`.
            long tripled = ordinaryTicks >= Long.MAX_VALUE / 3.0D ? Long.MAX_VALUE : (long) ordinaryTicks * 3L;
            fastest = Math.min(fastest, tripled);
        }
        // If the loop skipped every tool, no time exists and the result is -1.
        return suitable ? fastest : -1;
    }

    private WoodenMining() {
    }
}
