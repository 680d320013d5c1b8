// Stand-in for the host class net.minecraft.world.entity.ai.navigation.WallClimberNavigation (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

// Ground navigation that, with no path, still steers straight at the last requested spot
// (a climber can go up walls the walk evaluator cannot plan over).
public class WallClimberNavigation extends GroundPathNavigation {
    @Nullable
    private BlockPos pathToPosition;

    public WallClimberNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Nullable
    @Override
    public Path createPath(BlockPos pos, int accuracy) {
        pathToPosition = pos;
        return super.createPath(pos, accuracy);
    }

    @Nullable
    @Override
    public Path createPath(Entity entity, int accuracy) {
        pathToPosition = entity.blockPosition();
        return super.createPath(entity, accuracy);
    }

    @Override
    public boolean moveTo(Entity entity, double speed) {
        Path found = createPath(entity, 0);
        if (found != null) return moveTo(found, speed);
        pathToPosition = entity.blockPosition();
        speedModifier = speed;
        return true;
    }

    @Override
    public void tick() {
        if (!isDone()) {
            super.tick();
            return;
        }
        if (pathToPosition == null) return;
        double width = mob.getBbWidth();
        double dx = pathToPosition.getX() + 0.5 - mob.getX();
        double dz = pathToPosition.getZ() + 0.5 - mob.getZ();
        double dy = pathToPosition.getY() + 0.5 - mob.getY();
        boolean arrived = dx * dx + dy * dy + dz * dz < width * width
                || mob.getY() > pathToPosition.getY() && dx * dx + dz * dz < width * width;
        if (arrived) {
            pathToPosition = null;
        } else {
            mob.getMoveControl().setWantedPosition(pathToPosition.getX(), pathToPosition.getY(), pathToPosition.getZ(), speedModifier);
        }
    }
}
