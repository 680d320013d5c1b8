// Stand-in for the host class net.minecraft.world.entity.ai.navigation.GroundPathNavigation (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.Vec3;

public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected PathFinder createPathFinder(int maxVisitedNodes) {
        this.nodeEvaluator = new WalkNodeEvaluator();
        this.nodeEvaluator.setCanPassDoors(true);
        return new PathFinder(this.nodeEvaluator, maxVisitedNodes);
    }

    @Override
    protected boolean canUpdatePath() {
        return mob.onGround() || mob.isInLiquid() || mob.isPassenger();
    }

    @Override
    protected Vec3 getTempMobPos() {
        return new Vec3(mob.getX(), getSurfaceY(), mob.getZ());
    }

    // Aims at the floor: a target in the air is lowered onto the first solid block, one inside a
    // solid block is raised out of it.
    @Nullable
    @Override
    public Path createPath(BlockPos pos, int accuracy) {
        // Vanilla returns null here when the chunk holding pos is not loaded; this stub has no
        // such check.
        if (level.getBlockState(pos).isAir()) {
            BlockPos below = pos.below();
            while (below.getY() > level.getMinBuildHeight() && level.getBlockState(below).isAir()) below = below.below();
            if (below.getY() > level.getMinBuildHeight()) return super.createPath(below.above(), accuracy);
            // With no floor found, the original pos is used; vanilla instead scans upward to the
            // first non-air block.
            return super.createPath(pos, accuracy);
        }
        if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
            BlockPos above = pos.above();
            while (above.getY() < level.getMaxBuildHeight()
                    && !level.getBlockState(above).getCollisionShape(level, above).isEmpty()) {
                above = above.above();
            }
            return super.createPath(above, accuracy);
        }
        return super.createPath(pos, accuracy);
    }

    @Nullable
    @Override
    public Path createPath(Entity entity, int accuracy) {
        return createPath(entity.blockPosition(), accuracy);
    }

    private int getSurfaceY() {
        // Any water fluid counts, waterlogged blocks included; vanilla tests for the water block
        // itself.
        if (!mob.isInWater() || !canFloat()) return (int) Math.floor(mob.getY() + 0.5);
        int y = mob.getBlockY();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(mob.getX(), y, mob.getZ());
        int steps = 0;
        while (level.getFluidState(cursor).is(FluidTags.WATER)) {
            cursor.setY(++y);
            if (++steps > 16) return mob.getBlockY();
        }
        return y;
    }

    public void setCanOpenDoors(boolean canOpenDoors) { nodeEvaluator.setCanOpenDoors(canOpenDoors); }
    public void setCanPassDoors(boolean canPassDoors) { nodeEvaluator.setCanPassDoors(canPassDoors); }
    public void setCanWalkOverFences(boolean canWalkOverFences) { nodeEvaluator.setCanWalkOverFences(canWalkOverFences); }
}
