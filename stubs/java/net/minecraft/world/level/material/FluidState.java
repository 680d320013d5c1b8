// Stand-in for the host class net.minecraft.world.level.material.FluidState (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

// One canonical instance per fluid, amount and falling flag (the fluid caches them).
public final class FluidState {
    public static final int AMOUNT_FULL = 8;
    private final Fluid type;
    private final int amount;
    private final boolean falling;

    FluidState(Fluid type, int amount, boolean falling) {
        this.type = type;
        this.amount = amount;
        this.falling = falling;
    }

    public Fluid getType() {
        return type;
    }

    public boolean isEmpty() {
        return type.isEmpty();
    }

    public boolean isSource() {
        return type.isSource(this);
    }

    public boolean isFalling() {
        return falling;
    }

    public int getAmount() {
        return type.getAmount(this);
    }

    int rawAmount() {
        return amount;
    }

    public float getOwnHeight() {
        return type.getOwnHeight(this);
    }

    public float getHeight(BlockGetter level, BlockPos pos) {
        return type.isSame(level.getFluidState(pos.above()).getType()) ? 1.0F : getOwnHeight();
    }

    public boolean is(TagKey<Fluid> tag) {
        return type.is(tag);
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    public boolean is(Holder<Fluid> holder) {
        return holder.value() == type;
    }

    public BlockState createLegacyBlock() {
        return type.createLegacyBlock(this);
    }

    public void tick(Level level, BlockPos pos) {
        type.tick(level, pos, this);
    }

    @Override
    public String toString() {
        return type + "[amount=" + amount + ",falling=" + falling + "]";
    }
}
