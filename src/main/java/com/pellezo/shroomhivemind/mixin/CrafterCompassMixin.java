/*
 * At the start of a crafter dispensing its result, hands the stack to
 * FungalColonyCompassItem.updateTarget with the crafter block's centre as the origin, so the
 * target is set before the stack leaves the block.
 */
package com.pellezo.shroomhivemind.mixin;

import com.pellezo.shroomhivemind.item.FungalColonyCompassItem;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.CrafterBlock;
import net.minecraft.world.level.block.entity.CrafterBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CrafterBlock.class)
abstract class CrafterCompassMixin {
    @Inject(method = "dispenseItem", at = @At("HEAD"))
    private void shroomhivemind$initializeCompass(
        ServerLevel level,
        BlockPos pos,
        CrafterBlockEntity crafter,
        ItemStack compass,
        BlockState state,
        RecipeHolder<CraftingRecipe> recipe,
        CallbackInfo callback
    ) {
        // This runs for every dispensed result, whatever its item, because no type check happens
        // here; Vec3.atCenterOf adds 0.5 on each axis, so a crafter at 10, 64, -3 passes 10.5,
        // 64.5, -2.5.
        FungalColonyCompassItem.updateTarget(compass, level, Vec3.atCenterOf(pos));
    }
}
