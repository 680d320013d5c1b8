// Stand-in for the host class net.minecraft.world.phys.shapes.VoxelShape (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

// A shape as a list of boxes (block-local for block shapes, world coordinates for collision lists).
public class VoxelShape {
    private static final double EPSILON = 1.0E-7;
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public void forAllBoxes(Shapes.DoubleLineConsumer consumer) {
        for (AABB b : boxes) consumer.consume(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ);
    }

    public double min(Direction.Axis axis) {
        double min = Double.POSITIVE_INFINITY;
        for (AABB b : boxes) min = Math.min(min, b.min(axis));
        return min;
    }

    public double max(Direction.Axis axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) max = Math.max(max, b.max(axis));
        return max;
    }

    public AABB bounds() {
        if (isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB bounds = boxes.getFirst();
        for (AABB b : boxes) bounds = bounds.minmax(b);
        return bounds;
    }

    public VoxelShape singleEncompassing() {
        // A full-cell bounding box comes back here as a new shape, not the Shapes.block()
        // instance. The host builds this result through Shapes.box, which returns that instance,
        // so the `== BLOCK` checks in Shapes can differ.
        return isEmpty() ? Shapes.empty() : new VoxelShape(List.of(bounds()));
    }

    public VoxelShape move(double x, double y, double z) {
        if (isEmpty()) return this;
        List<AABB> moved = new ArrayList<>(boxes.size());
        for (AABB b : boxes) moved.add(b.move(x, y, z));
        return new VoxelShape(moved);
    }

    public VoxelShape optimize() {
        return isEmpty() ? Shapes.empty() : Shapes.join(this, Shapes.empty(), BooleanOp.OR);
    }

    // The part of the shape touching the given face of the unit cell, stretched across the cell along that axis.
    public VoxelShape getFaceShape(Direction direction) {
        if (this == Shapes.block()) return this;
        Direction.Axis axis = direction.getAxis();
        boolean positive = direction.getAxisDirection() == Direction.AxisDirection.POSITIVE;
        List<AABB> face = new ArrayList<>();
        for (AABB b : boxes) {
            boolean touches = positive ? b.max(axis) >= 1.0 - EPSILON : b.min(axis) <= EPSILON;
            if (!touches) continue;
            face.add(switch (axis) {
                case X -> new AABB(0.0, b.minY, b.minZ, 1.0, b.maxY, b.maxZ);
                case Y -> new AABB(b.minX, 0.0, b.minZ, b.maxX, 1.0, b.maxZ);
                case Z -> new AABB(b.minX, b.minY, 0.0, b.maxX, b.maxY, 1.0);
            });
        }
        return face.isEmpty() ? Shapes.empty() : new VoxelShape(face);
    }

    @Nullable
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        if (isEmpty()) return null;
        Vec3 delta = to.subtract(from);
        if (delta.lengthSqr() < EPSILON) return null;
        Vec3 probe = from.add(delta.scale(0.001));
        for (AABB b : boxes) {
            if (b.move(pos).contains(probe)) {
                // The hit reports `from` as its location. The host instead reports the probe
                // point, a thousandth of the way along the ray.
                return new BlockHitResult(from, Direction.getNearest(delta.x, delta.y, delta.z).getOpposite(), pos, true);
            }
        }
        return AABB.clip(boxes, from, to, pos);
    }

    // How far a box may move along the axis (up to movement) before touching this shape.
    public double collide(Direction.Axis axis, AABB box, double movement) {
        if (Math.abs(movement) < EPSILON) return 0.0;
        Direction.Axis a1 = axis == Direction.Axis.X ? Direction.Axis.Y : Direction.Axis.X;
        Direction.Axis a2 = axis == Direction.Axis.Z ? Direction.Axis.Y : Direction.Axis.Z;
        for (AABB b : boxes) {
            if (b.max(a1) - EPSILON <= box.min(a1) || b.min(a1) + EPSILON >= box.max(a1)) continue;
            if (b.max(a2) - EPSILON <= box.min(a2) || b.min(a2) + EPSILON >= box.max(a2)) continue;
            if (movement > 0.0 && b.min(axis) >= box.max(axis) - EPSILON) {
                movement = Math.min(movement, b.min(axis) - box.max(axis));
            } else if (movement < 0.0 && b.max(axis) <= box.min(axis) + EPSILON) {
                movement = Math.max(movement, b.max(axis) - box.min(axis));
            }
        }
        return Math.abs(movement) < EPSILON ? 0.0 : movement;
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
