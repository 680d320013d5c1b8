// Stand-in for the host class net.minecraft.world.Containers (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class Containers {
    private Containers() {
    }

    public static void dropContents(Level level, BlockPos pos, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), container.getItem(i));
        }
    }

    public static void dropContents(Level level, BlockPos pos, NonNullList<ItemStack> items) {
        items.forEach(stack -> dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stack));
    }

    // Splits the stack into random chunks and throws them out of the block with a small random push.
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        if (stack.isEmpty()) return;
        double size = 0.25;
        double px = Math.floor(x) + level.random.nextDouble() * (1 - size) + size / 2;
        double py = Math.floor(y) + level.random.nextDouble() * (1 - size);
        double pz = Math.floor(z) + level.random.nextDouble() * (1 - size) + size / 2;
        while (!stack.isEmpty()) {
            // The push is Gaussian (spread 0.05 around upward 0.2), where Minecraft draws each
            // axis from a triangular distribution.
            ItemEntity entity = new ItemEntity(level, px, py, pz, stack.split(level.random.nextInt(21) + 10));
            entity.setDeltaMovement(level.random.nextGaussian() * 0.05, level.random.nextGaussian() * 0.05 + 0.2,
                    level.random.nextGaussian() * 0.05);
            level.addFreshEntity(entity);
        }
    }

    public static void dropContentsOnDestroy(BlockState state, BlockState newState, Level level, BlockPos pos) {
        if (!state.is(newState.getBlock())) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof Container container) {
                // Minecraft then also calls updateNeighbourForOutputSignal so comparators see the
                // change; this stub does not.
                dropContents(level, pos, container);
            }
        }
    }
}
