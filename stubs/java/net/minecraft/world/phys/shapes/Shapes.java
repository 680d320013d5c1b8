// Stand-in for the host class net.minecraft.world.phys.shapes.Shapes (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/**
 * Builds and combines shapes held as lists of boxes. join and joinIsNotEmpty cut space along every
 * box boundary into a Grid and apply the operator to each cell's centre. joinUnoptimized then
 * merges the true cells back into boxes. create maps a too-thin extent to the shared empty shape
 * and the exact unit cube to the shared block, which the occlusion checks test by identity.
 */
public final class Shapes {
    public static final double EPSILON = 1.0E-7;
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0.0, 0.0, 0.0, 1.0, 1.0, 1.0)));
    private static final VoxelShape EMPTY = new VoxelShape(List.of());

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x1 > x2 || y1 > y2 || z1 > z2) throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        return create(x1, y1, z1, x2, y2, z2);
    }

    public static VoxelShape create(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x2 - x1 < EPSILON || y2 - y1 < EPSILON || z2 - z1 < EPSILON) return EMPTY;
        if (x1 == 0.0 && y1 == 0.0 && z1 == 0.0 && x2 == 1.0 && y2 == 1.0 && z2 == 1.0) return BLOCK;
        return new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2)));
    }

    public static VoxelShape create(AABB box) {
        return create(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ);
    }

    public static VoxelShape or(VoxelShape a, VoxelShape b) {
        return join(a, b, BooleanOp.OR);
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        VoxelShape result = first;
        for (VoxelShape other : others) result = or(result, other);
        return result;
    }

    public static VoxelShape join(VoxelShape a, VoxelShape b, BooleanOp op) {
        return joinUnoptimized(a, b, op);
    }

    // Exact boolean combination on the grid spanned by all box boundaries, merged back into boxes.
    public static VoxelShape joinUnoptimized(VoxelShape a, VoxelShape b, BooleanOp op) {
        if (op.apply(false, false)) throw new IllegalArgumentException("Unbounded shape result");
        Grid grid = new Grid(a, b, op);
        List<AABB> boxes = grid.mergedBoxes();
        if (boxes.isEmpty()) return EMPTY;
        if (boxes.size() == 1) return create(boxes.getFirst());
        return new VoxelShape(boxes);
    }

    public static boolean joinIsNotEmpty(VoxelShape a, VoxelShape b, BooleanOp op) {
        if (op.apply(false, false)) throw new IllegalArgumentException("Unbounded shape result");
        if (a.isEmpty() && b.isEmpty()) return false;
        return new Grid(a, b, op).anyTrue();
    }

    public static double collide(Direction.Axis axis, AABB box, Iterable<VoxelShape> shapes, double movement) {
        for (VoxelShape shape : shapes) {
            if (Math.abs(movement) < EPSILON) return 0.0;
            movement = shape.collide(axis, box, movement);
        }
        return movement;
    }

    // True when the two face shapes together cover the whole face of the cell.
    public static boolean faceShapeOccludes(VoxelShape a, VoxelShape b) {
        if (a == BLOCK || b == BLOCK) return true;
        if (a.isEmpty() && b.isEmpty()) return false;
        return !joinIsNotEmpty(BLOCK, or(a, b), BooleanOp.ONLY_FIRST);
    }

    // True when a's face toward the direction plus b's facing face close the whole shared face.
    public static boolean mergedFaceOccludes(VoxelShape a, VoxelShape b, Direction direction) {
        if (a == BLOCK && b == BLOCK) return true;
        return faceShapeOccludes(a.getFaceShape(direction), b.getFaceShape(direction.getOpposite()));
    }

    public interface DoubleLineConsumer {
        void consume(double x1, double y1, double z1, double x2, double y2, double z2);
    }

    private static final class Grid {
        private final double[] xs;
        private final double[] ys;
        private final double[] zs;
        private final boolean[] cells;

        Grid(VoxelShape a, VoxelShape b, BooleanOp op) {
            TreeSet<Double> x = new TreeSet<>();
            TreeSet<Double> y = new TreeSet<>();
            TreeSet<Double> z = new TreeSet<>();
            for (VoxelShape s : List.of(a, b)) {
                for (AABB box : s.toAabbs()) {
                    x.add(box.minX);
                    x.add(box.maxX);
                    y.add(box.minY);
                    y.add(box.maxY);
                    z.add(box.minZ);
                    z.add(box.maxZ);
                }
            }
            xs = x.stream().mapToDouble(Double::doubleValue).toArray();
            ys = y.stream().mapToDouble(Double::doubleValue).toArray();
            zs = z.stream().mapToDouble(Double::doubleValue).toArray();
            int nx = Math.max(xs.length - 1, 0);
            int ny = Math.max(ys.length - 1, 0);
            int nz = Math.max(zs.length - 1, 0);
            cells = new boolean[nx * ny * nz];
            for (int i = 0; i < nx; i++) {
                double cx = (xs[i] + xs[i + 1]) / 2.0;
                for (int j = 0; j < ny; j++) {
                    double cy = (ys[j] + ys[j + 1]) / 2.0;
                    for (int k = 0; k < nz; k++) {
                        double cz = (zs[k] + zs[k + 1]) / 2.0;
                        cells[index(i, j, k)] = op.apply(inside(a, cx, cy, cz), inside(b, cx, cy, cz));
                    }
                }
            }
        }

        private static boolean inside(VoxelShape shape, double x, double y, double z) {
            for (AABB box : shape.toAabbs()) {
                if (x > box.minX && x < box.maxX && y > box.minY && y < box.maxY && z > box.minZ && z < box.maxZ) return true;
            }
            return false;
        }

        private int index(int i, int j, int k) {
            return (i * (ys.length - 1) + j) * (zs.length - 1) + k;
        }

        boolean anyTrue() {
            for (boolean c : cells) if (c) return true;
            return false;
        }

        List<AABB> mergedBoxes() {
            List<AABB> out = new ArrayList<>();
            int nx = xs.length - 1;
            int ny = ys.length - 1;
            int nz = zs.length - 1;
            if (nx <= 0 || ny <= 0 || nz <= 0) return out;
            boolean[] used = new boolean[cells.length];
            for (int i = 0; i < nx; i++) {
                for (int j = 0; j < ny; j++) {
                    for (int k = 0; k < nz; k++) {
                        if (!free(used, i, j, k)) continue;
                        int k2 = k;
                        while (k2 + 1 < nz && free(used, i, j, k2 + 1)) k2++;
                        int j2 = j;
                        while (j2 + 1 < ny && rowFree(used, i, j2 + 1, k, k2)) j2++;
                        int i2 = i;
                        while (i2 + 1 < nx && slabFree(used, i2 + 1, j, j2, k, k2)) i2++;
                        for (int a = i; a <= i2; a++) for (int b = j; b <= j2; b++) for (int c = k; c <= k2; c++) used[index(a, b, c)] = true;
                        out.add(new AABB(xs[i], ys[j], zs[k], xs[i2 + 1], ys[j2 + 1], zs[k2 + 1]));
                    }
                }
            }
            return out;
        }

        private boolean free(boolean[] used, int i, int j, int k) {
            int idx = index(i, j, k);
            return cells[idx] && !used[idx];
        }

        private boolean rowFree(boolean[] used, int i, int j, int k1, int k2) {
            for (int k = k1; k <= k2; k++) if (!free(used, i, j, k)) return false;
            return true;
        }

        private boolean slabFree(boolean[] used, int i, int j1, int j2, int k1, int k2) {
            for (int j = j1; j <= j2; j++) if (!rowFree(used, i, j, k1, k2)) return false;
            return true;
        }
    }
}
