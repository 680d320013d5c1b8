/*
 * Line-of-sight test for Weavers: a block clip between two points that ignores fluids and treats
 * cobwebs as empty, so a weaver can see through webs. The loaded area around the segment is
 * checked first, and a span that is not fully loaded reports no clear line.
 */
package com.pellezo.shroomhivemind.entity.ai;

import com.pellezo.shroomhivemind.entity.ai.navigation.WeaverMovement;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Cobwebs count as transparent for every Weaver sight trace.
 */
public final class WeaverSight {
    public static boolean clear(Level level, Vec3 from, Vec3 to, Entity viewer) {
        // Convenience form that reads blocks from the same level it checks for loading.
        return clear(level, level, from, to, viewer);
    }

    /**
     * {@code view} is the world the blocks are queried from; {@code level} is
     * the level whose loaded area is checked.
     */
    public static boolean clear(
            BlockGetter view,
            Level level,
            Vec3 from,
            Vec3 to,
            Entity viewer
    ) {
        // Guard the span the clip walks, with a small margin.
        if (
                !WeaverMovement.isLoaded(
                        level,
                        new AABB(from, to).inflate(1.0E-6D)
                )
        ) {
            // A span that is not loaded counts as blocked, so the caller gets no clear line.
            return false;
        }
        // COLLIDER uses collision shapes, so blocks with no collision never block sight, and
        // Fluid.NONE lets water and lava through.
        ClipContext context = new ClipContext(
                from,
                to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                viewer
        ) {
            @Override
            public VoxelShape getBlockShape(
                    BlockState state,
                    BlockGetter world,
                    BlockPos pos
            ) {
                // An empty shape lets the ray pass a cobweb cell as if it were air; every other
                // block keeps its normal collider.
                return state.is(Blocks.COBWEB)
                        ? Shapes.empty()
                        : super.getBlockShape(state, world, pos);
            }
        };

        // MISS means the ray reached the end point without touching any shape; a hit on any block,
        // near or far, counts as obstructed.
        return view.clip(context).getType() == HitResult.Type.MISS;
    }

    private WeaverSight() {
    }
}
