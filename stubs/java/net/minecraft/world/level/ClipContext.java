// Stand-in for the host class net.minecraft.world.level.ClipContext (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    @Nullable
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        // Ignores the stored entity. The host passes an entity collision context here, so
        // entity-dependent shapes such as scaffolding come out with their empty-context form.
        return block.get(state, level, pos);
    }

    public VoxelShape getFluidShape(FluidState state, BlockGetter level, BlockPos pos) {
        if (!fluid.canPick(state)) return Shapes.empty();
        float height = state.getHeight(level, pos);
        return height <= 0.0F ? Shapes.empty() : Shapes.box(0.0, 0.0, 0.0, 1.0, height, 1.0);
    }

    /**
     * Only two of the host's modes are here: the host also has VISUAL and FALLDAMAGE_RESETTING.
     */
    public enum Block {
        COLLIDER,
        OUTLINE;

        VoxelShape get(BlockState state, BlockGetter level, BlockPos pos) {
            return switch (this) {
                case COLLIDER -> state.getCollisionShape(level, pos);
                case OUTLINE -> state.getShape(level, pos);
            };
        }
    }

    public enum Fluid {
        NONE,
        SOURCE_ONLY,
        ANY,
        WATER;

        public boolean canPick(FluidState state) {
            return switch (this) {
                case NONE -> false;
                case SOURCE_ONLY -> state.isSource();
                case ANY -> !state.isEmpty();
                case WATER -> state.is(FluidTags.WATER);
            };
        }
    }
}
