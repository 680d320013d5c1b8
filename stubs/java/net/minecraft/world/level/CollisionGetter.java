// Stand-in for the host class net.minecraft.world.level.CollisionGetter (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface CollisionGetter extends BlockGetter {
    default WorldBorder getWorldBorder() {
        // The host leaves this abstract. This stub returns a new default border on every call, so
        // border changes never persist.
        return new WorldBorder();
    }

    // The getter collision queries read blocks from; null when the chunk is not loaded (no collisions there).
    @Nullable
    default BlockGetter getChunkForCollisions(int chunkX, int chunkZ) {
        // The host leaves this abstract. Returning this treats every chunk as loaded, so no column
        // is ever skipped.
        return this;
    }

    // Entity shapes that block movement; block-only getters have none.
    default List<VoxelShape> getEntityCollisions(@Nullable Entity entity, AABB box) {
        // The host leaves this abstract. This default makes entities never block movement.
        return List.of();
    }

    default boolean isUnobstructed(@Nullable Entity entity, VoxelShape shape) {
        return true;
    }

    default boolean noCollision(AABB box) {
        return noCollision(null, box);
    }

    default boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    default boolean noCollision(@Nullable Entity entity, AABB box) {
        if (!noBlockCollision(entity, box)) return false;
        if (!getEntityCollisions(entity, box).isEmpty()) return false;
        return entity == null || getWorldBorder().isWithinBounds(box);
    }

    default boolean noBlockCollision(@Nullable Entity entity, AABB box) {
        return !getBlockCollisions(entity, box).iterator().hasNext();
    }

    // Block collision shapes (moved to their block) that intersect the box, in x, y, z order.
    default Iterable<VoxelShape> getBlockCollisions(@Nullable Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        int minX = Mth.floor(box.minX - 1.0E-7) - 1, maxX = Mth.floor(box.maxX + 1.0E-7) + 1;
        int minY = Mth.floor(box.minY - 1.0E-7) - 1, maxY = Mth.floor(box.maxY + 1.0E-7) + 1;
        int minZ = Mth.floor(box.minZ - 1.0E-7) - 1, maxZ = Mth.floor(box.maxZ + 1.0E-7) + 1;
        VoxelShape boxShape = Shapes.create(box);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                if (y < getMinBuildHeight() || y >= getMaxBuildHeight()) continue;
                for (int z = minZ; z <= maxZ; z++) {
                    BlockGetter chunk = getChunkForCollisions(x >> 4, z >> 4);
                    if (chunk == null) continue;
                    cursor.set(x, y, z);
                    BlockState state = chunk.getBlockState(cursor);
                    if (state.isAir()) continue;
                    // Asks for the collision shape with no entity context, unlike the host, so
                    // shapes that depend on the entity come out in their empty-context form.
                    VoxelShape shape = state.getCollisionShape(this, cursor);
                    if (shape.isEmpty()) continue;
                    VoxelShape moved = shape.move(x, y, z);
                    if (Shapes.joinIsNotEmpty(moved, boxShape, BooleanOp.AND)) shapes.add(moved);
                }
            }
        }
        return shapes;
    }

    default Iterable<VoxelShape> getCollisions(@Nullable Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>(getEntityCollisions(entity, box));
        getBlockCollisions(entity, box).forEach(shapes::add);
        return shapes;
    }
}
