// Stand-in for the host class net.minecraft.world.entity.ai.goal.LeapAtTargetGoal (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

// Jumps at a target 2 to 4 blocks away from the ground, one time in five.
public class LeapAtTargetGoal extends Goal {
    private final Mob mob;
    private final float yd;
    @Nullable
    private LivingEntity target;

    public LeapAtTargetGoal(Mob mob, float yd) {
        this.mob = mob;
        this.yd = yd;
        setFlags(EnumSet.of(Goal.Flag.JUMP, Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        target = mob.getTarget();
        if (target == null || !mob.onGround()) return false;
        double distance = mob.distanceToSqr(target);
        if (distance < 4.0 || distance > 16.0) return false;
        return mob.getRandom().nextInt(reducedTickDelay(5)) == 0;
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.onGround();
    }

    @Override
    public void start() {
        Vec3 motion = mob.getDeltaMovement();
        double dx = target.getX() - mob.getX();
        double dz = target.getZ() - mob.getZ();
        double x = 0.0;
        double z = 0.0;
        double length = Math.sqrt(dx * dx + dz * dz);
        if (length * length > 1.0E-7) {
            x = dx / length * 0.4 + motion.x * 0.2;
            z = dz / length * 0.4 + motion.z * 0.2;
        }
        mob.setDeltaMovement(x, yd, z);
    }
}
