// Stand-in for the host class net.minecraft.client.renderer.item.CompassItemPropertyFunction (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.client.renderer.item;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

// The compass needle as a fraction of a clockwise turn (seen from above) from the holder's facing direction:
// 0 = straight ahead, 0.25 = to the right, 0.5 = behind. Without a target in the holder's dimension the
// needle spins: one turn every 40 game ticks, offset per seed.
public class CompassItemPropertyFunction implements ClampedItemPropertyFunction {
    private static final int SPIN_TICKS = 40;
    private final CompassTarget compassTarget;

    public CompassItemPropertyFunction(CompassTarget compassTarget) {
        this.compassTarget = compassTarget;
    }

    @Override
    public float unclampedCall(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity livingEntity,
            int seed) {
        Entity entity = livingEntity != null ? livingEntity : stack.getEntityRepresentation();
        if (entity == null) return 0.0F;
        if (level == null && entity.level() instanceof ClientLevel clientLevel) level = clientLevel;
        if (level == null) return 0.0F;
        GlobalPos target = compassTarget.getPos(level, stack, entity);
        if (target != null && target.dimension() == level.dimension()) {
            Vec3 position = entity.position();
            double dx = target.pos().getX() + 0.5D - position.x;
            double dz = target.pos().getZ() + 0.5D - position.z;
            if (dx * dx + dz * dz > 1.0E-5D) {
                // Facing direction for yaw r is (-sin r, cos r); angles measured as atan2(z, x) grow clockwise
                // when seen from above, and the facing direction's angle is r + 90 degrees.
                double targetAngle = Math.toDegrees(Math.atan2(dz, dx));
                double facingAngle = entity.getYRot() + 90.0D;
                return (float) positiveFraction((targetAngle - facingAngle) / 360.0D);
            }
        }
        long gameTime = level.getGameTime();
        return (float) positiveFraction((gameTime + Math.floorMod(seed, SPIN_TICKS)) / (double) SPIN_TICKS);
    }

    private static double positiveFraction(double value) {
        double fraction = value - Math.floor(value);
        return fraction >= 1.0D ? 0.0D : fraction;
    }

    @FunctionalInterface
    public interface CompassTarget {
        @Nullable
        GlobalPos getPos(ClientLevel level, ItemStack stack, Entity entity);
    }
}
