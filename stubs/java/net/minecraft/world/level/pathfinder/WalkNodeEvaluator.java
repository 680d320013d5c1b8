// Stand-in for the host class net.minecraft.world.level.pathfinder.WalkNodeEvaluator (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.pathfinder;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.CollisionGetter;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

// Ground walking: neighbours in the four directions and valid diagonals, stepping up to the jump
// height and dropping down to the first floor within the mob's fall distance.
public class WalkNodeEvaluator extends NodeEvaluator {
    private final Map<BlockPos, PathType> pathTypesByPosCache = new HashMap<>();
    private float oldWaterCost;

    @Override
    public void prepare(PathNavigationRegion level, Mob mob) {
        super.prepare(level, mob);
        this.oldWaterCost = mob.getPathfindingMalus(PathType.WATER);
    }

    @Override
    public void done() {
        mob.setPathfindingMalus(PathType.WATER, oldWaterCost);
        pathTypesByPosCache.clear();
        super.done();
    }

    @Override
    public Node getStart() {
        BlockPos mobPos = mob.blockPosition();
        int y;
        CollisionGetter level = currentContext.level();
        if (canFloat() && mob.isInWater()) {
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(mob.getX(), mob.getY(), mob.getZ());
            while (level.getFluidState(cursor).is(FluidTags.WATER)) cursor.move(Direction.UP);
            // In water the stub starts at the first non-water block above the mob, while the host
            // steps back down one and starts at the topmost water block.
            y = cursor.getY();
        } else if (mob.onGround()) {
            y = (int) Math.floor(mob.getY() + 0.5);
        } else {
            BlockPos cursor = mobPos;
            while (cursor.getY() > mob.level().getMinBuildHeight() && passable(level, cursor)) cursor = cursor.below();
            y = cursor.above().getY();
        }
        BlockPos start = new BlockPos(mobPos.getX(), y, mobPos.getZ());
        if (!canStartAt(start)) {
            AABB box = mob.getBoundingBox();
            for (BlockPos corner : new BlockPos[] {
                    BlockPos.containing(box.minX, y, box.minZ), BlockPos.containing(box.minX, y, box.maxZ),
                    BlockPos.containing(box.maxX, y, box.minZ), BlockPos.containing(box.maxX, y, box.maxZ)}) {
                if (canStartAt(corner)) return getStartNode(corner);
            }
        }
        return getStartNode(start);
    }

    private static boolean passable(BlockGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.getCollisionShape(level, pos).isEmpty() && state.getFluidState().isEmpty();
    }

    private boolean canStartAt(BlockPos pos) {
        PathType type = getCachedPathType(pos.getX(), pos.getY(), pos.getZ());
        return type != PathType.OPEN && mob.getPathfindingMalus(type) >= 0.0F;
    }

    protected Node getStartNode(BlockPos pos) {
        Node node = getNode(pos);
        node.type = getCachedPathType(node.x, node.y, node.z);
        node.costMalus = mob.getPathfindingMalus(node.type);
        return node;
    }

    protected PathType getCachedPathType(int x, int y, int z) {
        BlockPos key = new BlockPos(x, y, z);
        PathType type = pathTypesByPosCache.get(key);
        if (type == null) {
            type = getPathTypeOfMob(currentContext, x, y, z, mob);
            pathTypesByPosCache.put(key, type);
        }
        return type;
    }

    @Override
    public Target getTarget(double x, double y, double z) {
        return getTargetNodeAt(x, y, z);
    }

    @Override
    public int getNeighbors(Node[] output, Node node) {
        int count = 0;
        PathType here = getCachedPathType(node.x, node.y, node.z);
        PathType above = getCachedPathType(node.x, node.y + 1, node.z);
        int jump = mob.getPathfindingMalus(above) >= 0.0F ? (int) Math.floor(Math.max(1.0F, mob.maxUpStep())) : 0;
        double floor = getFloorLevel(new BlockPos(node.x, node.y, node.z));
        Node[] straight = new Node[4];
        Direction[] directions = {Direction.SOUTH, Direction.WEST, Direction.EAST, Direction.NORTH};
        for (int i = 0; i < 4; i++) {
            Direction dir = directions[i];
            Node next = findAcceptedNode(node.x + dir.getStepX(), node.y, node.z + dir.getStepZ(), jump, floor, here);
            straight[i] = next;
            if (acceptable(next, node)) output[count++] = next;
        }
        // Diagonals: south-west, south-east, north-west, north-east, only when both sides are open.
        int[][] pairs = {{0, 1}, {0, 2}, {3, 1}, {3, 2}};
        for (int[] pair : pairs) {
            Direction a = directions[pair[0]];
            Direction b = directions[pair[1]];
            if (!diagonalSidesOpen(node, straight[pair[0]], straight[pair[1]])) continue;
            Node next = findAcceptedNode(node.x + a.getStepX() + b.getStepX(), node.y, node.z + a.getStepZ() + b.getStepZ(),
                    jump, floor, here);
            if (acceptable(next, node)) output[count++] = next;
        }
        return count;
    }

    private static boolean acceptable(@Nullable Node next, Node from) {
        return next != null && !next.closed && next.costMalus >= 0.0F;
    }

    private boolean diagonalSidesOpen(Node from, @Nullable Node side1, @Nullable Node side2) {
        // The stub needs both side nodes to have a non-negative malus and, outside the
        // all-walkable case, rejects fence sides. The host also lets a side pass that sits lower
        // than this node, and lets two fence sides pass when the mob is narrower than half a
        // block.
        if (side1 == null || side2 == null || side1.y > from.y || side2.y > from.y) return false;
        if (side1.type == PathType.WALKABLE && side2.type == PathType.WALKABLE) return side1.costMalus >= 0.0F && side2.costMalus >= 0.0F;
        return side1.costMalus >= 0.0F && side2.costMalus >= 0.0F && side1.type != PathType.FENCE && side2.type != PathType.FENCE;
    }

    @Nullable
    private Node findAcceptedNode(int x, int y, int z, int jump, double fromFloor, PathType fromType) {
        double floor = getFloorLevel(new BlockPos(x, y, z));
        if (floor - fromFloor > Math.max(1.125, mob.maxUpStep())) return null;
        PathType type = getCachedPathType(x, y, z);
        float malus = mob.getPathfindingMalus(type);
        Node result = null;
        if (malus >= 0.0F) {
            result = getNode(x, y, z);
            result.type = type;
            result.costMalus = Math.max(result.costMalus, malus);
        }
        if (type == PathType.WALKABLE) return result;
        // The stub never jumps onto a fence, whatever canWalkOverFences holds, while the host
        // tries the block above a fence when that flag is set.
        if ((result == null || result.costMalus < 0.0F) && jump > 0 && type != PathType.FENCE && type != PathType.POWDER_SNOW) {
            Node up = findAcceptedNode(x, y + 1, z, jump - 1, fromFloor, fromType);
            return up != null && up.costMalus >= 0.0F && !bodyBlockedAt(up) ? up : null;
        }
        if (type == PathType.WATER && !canFloat()) {
            return firstNonWaterBelow(x, y, z, result);
        }
        if (type == PathType.OPEN) {
            return firstGroundBelow(x, y, z);
        }
        return result;
    }

    private boolean bodyBlockedAt(Node node) {
        double half = mob.getBbWidth() / 2.0;
        double feet = getFloorLevel(new BlockPos(node.x, node.y, node.z));
        AABB box = new AABB(node.x + 0.5 - half, feet + 0.001, node.z + 0.5 - half,
                node.x + 0.5 + half, feet + mob.getBbHeight() - 0.002, node.z + 0.5 + half);
        return !currentContext.level().noCollision(mob, box);
    }

    @Nullable
    private Node firstNonWaterBelow(int x, int y, int z, @Nullable Node current) {
        for (int i = y - 1; i >= mob.level().getMinBuildHeight(); i--) {
            PathType type = getCachedPathType(x, i, z);
            if (type != PathType.WATER) return current;
            float malus = mob.getPathfindingMalus(type);
            if (malus < 0.0F) return current;
            current = getNode(x, i, z);
            current.type = type;
            current.costMalus = Math.max(current.costMalus, malus);
        }
        return current;
    }

    private Node firstGroundBelow(int x, int y, int z) {
        for (int i = y - 1; i >= mob.level().getMinBuildHeight(); i--) {
            if (y - i > mob.getMaxFallDistance()) return blockedNode(x, i, z);
            PathType type = getCachedPathType(x, i, z);
            if (type != PathType.OPEN) {
                float malus = mob.getPathfindingMalus(type);
                if (malus < 0.0F) return blockedNode(x, i, z);
                Node node = getNode(x, i, z);
                node.type = type;
                node.costMalus = Math.max(node.costMalus, malus);
                return node;
            }
        }
        return blockedNode(x, y, z);
    }

    private Node blockedNode(int x, int y, int z) {
        Node node = getNode(x, y, z);
        node.type = PathType.BLOCKED;
        node.costMalus = -1.0F;
        return node;
    }

    protected double getFloorLevel(BlockPos pos) {
        BlockGetter level = currentContext.level();
        return canFloat() && level.getFluidState(pos).is(FluidTags.WATER) ? pos.getY() + 0.5 : getFloorLevel(level, pos);
    }

    // Top of the collision shape of the block below, or the cell's own y if that block has none.
    public static double getFloorLevel(BlockGetter level, BlockPos pos) {
        BlockPos below = pos.below();
        VoxelShape shape = level.getBlockState(below).getCollisionShape(level, below);
        double top = 0.0;
        for (AABB box : shape.toAabbs()) top = Math.max(top, box.maxY);
        return below.getY() + top;
    }

    @Override
    public PathType getPathTypeOfMob(PathfindingContext context, int x, int y, int z, Mob mob) {
        EnumSet<PathType> types = EnumSet.noneOf(PathType.class);
        // The stub adds each block's type as it is, while the host turns door types into walkable
        // or blocked ones here from canOpenDoors and canPassDoors; nothing in this stub reads
        // those flags.
        for (int i = 0; i < entityWidth; i++) {
            for (int j = 0; j < entityHeight; j++) {
                for (int k = 0; k < entityDepth; k++) {
                    types.add(getPathType(context, x + i, y + j, z + k));
                }
            }
        }
        if (types.contains(PathType.FENCE)) return PathType.FENCE;
        PathType worst = PathType.BLOCKED;
        for (PathType type : types) {
            float malus = mob.getPathfindingMalus(type);
            if (malus < 0.0F) return type;
            if (malus >= mob.getPathfindingMalus(worst)) worst = type;
        }
        return entityWidth <= 1 && worst != PathType.OPEN && mob.getPathfindingMalus(worst) == 0.0F
                && getPathType(context, x, y, z) == PathType.OPEN ? PathType.OPEN : worst;
    }

    @Override
    public PathType getPathType(PathfindingContext context, int x, int y, int z) {
        return getPathTypeStatic(context, new BlockPos(x, y, z));
    }

    public static PathType getPathTypeStatic(Mob mob, BlockPos pos) {
        return getPathTypeStatic(new PathfindingContext(mob.level(), mob), pos);
    }

    // An open cell over a floor is WALKABLE (or a danger type next to hazards); over open air it stays OPEN.
    public static PathType getPathTypeStatic(PathfindingContext context, BlockPos pos) {
        int x = pos.getX();
        int y = pos.getY();
        int z = pos.getZ();
        PathType type = context.getPathTypeFromState(x, y, z);
        if (type != PathType.OPEN || y < context.level().getMinBuildHeight() + 1) return type;
        PathType below = context.getPathTypeFromState(x, y - 1, z);
        return switch (below) {
            case OPEN, WATER, LAVA, WALKABLE -> PathType.OPEN;
            case DAMAGE_FIRE -> PathType.DAMAGE_FIRE;
            case DAMAGE_OTHER -> PathType.DAMAGE_OTHER;
            case POWDER_SNOW -> PathType.DANGER_POWDER_SNOW;
            default -> nearHazard(context, x, y, z, PathType.WALKABLE);
        };
    }

    private static PathType nearHazard(PathfindingContext context, int x, int y, int z, PathType fallback) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0) continue;
                    PathType near = context.getPathTypeFromState(x + dx, y + dy, z + dz);
                    if (near == PathType.DAMAGE_OTHER) return PathType.DANGER_OTHER;
                    if (near == PathType.DAMAGE_FIRE || near == PathType.LAVA) return PathType.DANGER_FIRE;
                    if (near == PathType.WATER) return PathType.WATER_BORDER;
                }
            }
        }
        return fallback;
    }

    // Path type of one block from its state: shape-free blocks are OPEN (or their fluid), blocking
    // shapes are BLOCKED.
    protected static PathType getPathTypeFromState(BlockGetter level, BlockPos pos) {
        // The stub gives only OPEN, POWDER_SNOW, COCOA, LAVA, BLOCKED or WATER, so no block here
        // yields FENCE, LEAVES, DAMAGE_FIRE or DAMAGE_OTHER. The host also classifies fences,
        // walls, leaves, fire, cactus, doors and rails, and marks a block BLOCKED when it is not
        // pathfindable on land rather than when its collision shape is non-empty.
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return PathType.OPEN;
        if (state.is(Blocks.POWDER_SNOW)) return PathType.POWDER_SNOW;
        if (state.is(Blocks.COCOA)) return PathType.COCOA;
        FluidState fluid = state.getFluidState();
        if (fluid.is(FluidTags.LAVA)) return PathType.LAVA;
        if (!state.getCollisionShape(level, pos).isEmpty()) return PathType.BLOCKED;
        if (fluid.is(FluidTags.WATER)) return PathType.WATER;
        return PathType.OPEN;
    }
}
