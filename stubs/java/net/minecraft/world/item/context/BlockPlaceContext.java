// Stand-in for the host class net.minecraft.world.item.context.BlockPlaceContext (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        this.relativePos = getHitResult().getBlockPos().relative(getHitResult().getDirection());
        // Uses the no-argument canBeReplaced(), so the held item plays no part here. The host
        // passes this context instead, which lets the item decide; for example, a slab can merge
        // into a matching slab.
        this.replaceClicked = context.getLevel().getBlockState(getHitResult().getBlockPos()).canBeReplaced();
    }

    @Override
    public BlockPos getClickedPos() {
        return replaceClicked ? super.getClickedPos() : relativePos;
    }

    public boolean canPlace() {
        BlockState existing = getLevel().getBlockState(getClickedPos());
        // The same holds for the placement spot: its state is tested without the held item,
        // whereas the host passes this context.
        return replaceClicked || existing.canBeReplaced();
    }

    public boolean replacingClickedOnBlock() {
        return replaceClicked;
    }
}
