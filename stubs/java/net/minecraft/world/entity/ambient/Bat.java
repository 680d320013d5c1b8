// Stand-in for the host class net.minecraft.world.entity.ambient.Bat (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.entity.ambient;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Bat extends Mob {
    @Nullable
    private BlockPos flightTarget;

    public Bat(EntityType<? extends Bat> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 6.0);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0;
    }

    // Flutters toward a random nearby open spot, picking a new one now and then.
    @Override
    protected void customServerAiStep() {
        // Unlike the game's bat, this one never hangs upside down to rest; it flutters on every
        // server tick.
        if (flightTarget == null || random.nextInt(30) == 0 || flightTarget.closerToCenterThan(position(), 2.0)
                || !level().isEmptyBlock(flightTarget)) {
            flightTarget = BlockPos.containing(getX() + random.nextInt(7) - random.nextInt(7),
                    getY() + random.nextInt(6) - 2.0, getZ() + random.nextInt(7) - random.nextInt(7));
        }
        double dx = flightTarget.getX() + 0.5 - getX();
        double dy = flightTarget.getY() + 0.1 - getY();
        double dz = flightTarget.getZ() + 0.5 - getZ();
        Vec3 motion = getDeltaMovement();
        Vec3 next = motion.add((Math.signum(dx) * 0.5 - motion.x) * 0.1, (Math.signum(dy) * 0.7 - motion.y) * 0.1,
                (Math.signum(dz) * 0.5 - motion.z) * 0.1);
        setDeltaMovement(next);
        setYRot((float) (Math.toDegrees(Math.atan2(next.z, next.x)) - 90.0));
        setZza(0.5F);
    }
}
