/*
 * Drives the weaver's movement each tick in one of four modes. Water and lava use damped swimming.
 * Flat or descending route legs are steered directly by velocity. Other ground movement is left to
 * vanilla MoveControl. Cobwebs and walls use a climbing mode that sets velocity itself and trims
 * each step to space that is loaded, clear and supported. The surfaceRoute flag marks a route leg
 * being followed, so a finished route is stopped and direct ground steering is allowed. The
 * steeringGroundRoute flag records that this class wrote horizontal velocity, so stop knows to
 * zero it. The mob's navigation must be a WeaverNavigation, since it is cast on use.
 */
package com.pellezo.shroomhivemind.entity.ai.navigation;

import com.pellezo.shroomhivemind.entity.ShroomWeaver;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.phys.Vec3;

public final class WeaverMoveControl extends MoveControl {
    private final ShroomWeaver weaver;
    private boolean steeringGroundRoute;
    private boolean surfaceRoute;

    public WeaverMoveControl(ShroomWeaver weaver) {
        super(weaver);
        this.weaver = weaver;
    }

    @Override
    public void setWantedPosition(double x, double y, double z, double speed) {
        // In water or lava, and in cobwebs or on walls unless a jump is
        // pending, drop the current operation first.
        if (weaver.isInWater() || weaver.isInLava() || (weaver.isInWeb()
                || WeaverMovement.touchesWall(weaver))
                && this.operation != MoveControl.Operation.JUMPING) {
            this.operation = MoveControl.Operation.WAIT;
        }
        super.setWantedPosition(x, y, z, speed);
    }

    /**
     * Same web-or-wall test that tick uses to choose climbing, outside water and lava.
     */
    public boolean controlsClimbing() {
        return !weaver.isInWater() && !weaver.isInLava()
                && (weaver.isInWeb() || WeaverMovement.touchesWall(weaver));
    }

    /**
     * True when the weaver may wander and navigation has no path, no running search and no target
     * probe. tick then leaves the current velocity to normal physics and skips the fall-distance
     * reset.
     */
    public boolean shouldReleaseIdleGrip() {
        var navigation = (WeaverNavigation) weaver.getNavigation();
        return weaver.canWander() && navigation.isDone() && !navigation.isSearching()
                && !navigation.isProbingTarget();
    }

    /**
     * Only horizontal velocity this class wrote is cleared; vertical velocity is kept, so a fall
     * continues.
     */
    public void stop() {
        this.operation = MoveControl.Operation.WAIT;
        this.surfaceRoute = false;
        this.mob.setSpeed(0.0F);
        this.mob.setXxa(0.0F);
        this.mob.setZza(0.0F);
        if (this.steeringGroundRoute) {
            Vec3 delta = this.mob.getDeltaMovement();
            this.mob.setDeltaMovement(0.0D, delta.y, 0.0D);
            this.steeringGroundRoute = false;
        }
    }

    @Override
    public void tick() {
        var navigation = (WeaverNavigation) weaver.getNavigation();
        if (this.surfaceRoute && navigation.isDone() && !navigation.isSearching()) {
            // Releasing a finished surface route stops both its MOVE_TO state
            // and its velocity.
            this.stop();
        }
        // Swimming owns both movement and flags, so ground and surface state is dropped.
        if (weaver.isInWater() || weaver.isInLava()) {
            this.surfaceRoute = false;
            this.steeringGroundRoute = false;
            this.tickSwimming();
            return;
        }

        // Ground drops are steered directly before any climbing check.
        if (navigation.followsGroundDrop()) {
            this.surfaceRoute = true;
            // If ground steering declines, control falls through to the normal ground or climbing
            // choice below.
            if (this.tickGroundRoute()) {
                return;
            }
        }

        // Only cobwebs and walls use the climbing movement below; ground
        // movement stays with vanilla MoveControl unless a surface route
        // steers it.
        boolean inWeb = weaver.isInWeb();
        boolean onWallRoute = !inWeb && WeaverMovement.touchesWall(weaver);
        // A jump still rising toward a higher wanted Y is treated as ground movement, even against
        // a wall.
        boolean risingJump = this.operation == MoveControl.Operation.JUMPING
                && this.mob.getDeltaMovement().y > 0.0D
                && this.wantedY > this.mob.getY();
        if (navigation.requiresPreciseGroundSteering()) {
            this.surfaceRoute = true;
        }
        if (!inWeb && (!onWallRoute || risingJump)) {
            // A rising jump skips direct steering, so vanilla movement can finish the jump.
            if (!risingJump && this.tickGroundRoute()) {
                return;
            }
            this.steeringGroundRoute = false;
            super.tick();
            return;
        }
        this.steeringGroundRoute = false;
        // A pending jump becomes a climb toward the same target once in a web or on a wall.
        if (this.operation == MoveControl.Operation.JUMPING) {
            this.operation = MoveControl.Operation.MOVE_TO;
        }

        boolean moving = this.operation == MoveControl.Operation.MOVE_TO;
        if (moving) {
            this.surfaceRoute = !navigation.isDone();
            // The target is used up for this tick; without a new setWantedPosition, the next tick
            // treats the weaver as idle.
            this.operation = MoveControl.Operation.WAIT;
            double dx = this.wantedX - this.mob.getX();
            double dz = this.wantedZ - this.mob.getZ();
            // Below about 0.0005 blocks of horizontal offset the yaw is left alone, since the
            // heading would be meaningless. atan2 minus 90 converts to the game's yaw, and rotlerp
            // turns at most 90 degrees per tick.
            if (dx * dx + dz * dz > 2.500000277905201E-7D) {
                float targetYaw = (float) (Mth.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
                this.mob.setYRot(rotlerp(this.mob.getYRot(), targetYaw, 90.0F));
            }
        }

        // Walk inputs are zeroed so vanilla travel adds no motion of its own on top of the
        // velocity set below.
        this.mob.setSpeed(0.0F);
        this.mob.setXxa(0.0F);
        this.mob.setZza(0.0F);
        // Release the grip only while no route is moving.
        if (!moving && this.shouldReleaseIdleGrip()) {
            return;
        }
        // Climb toward the wanted position, limited by the movement speed.
        double speed = (moving ? this.speedModifier : 1.0D)
                * this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        double desiredY = moving
                ? Mth.clamp(this.wantedY - this.mob.getY(), -speed, speed)
                : 0.0D;
        if (onWallRoute) {
            // Walls get a tighter vertical limit.
            desiredY = Mth.clamp(desiredY, -0.15D, 0.2D);
        }
        Vec3 current = this.mob.getDeltaMovement();
        double desiredX = moving ? this.wantedX - this.mob.getX() : 0.0D;
        double desiredZ = moving ? this.wantedZ - this.mob.getZ() : 0.0D;
        double horizontalDistance = Math.sqrt(desiredX * desiredX + desiredZ * desiredZ);
        // Example: an offset of (3, 4) is 5 blocks; at speed 0.25 it scales by 0.05 to (0.15,
        // 0.2).
        double horizontalScale = horizontalDistance > speed ? speed / horizontalDistance : 1.0D;
        Vec3 desired = new Vec3(
                desiredX * horizontalScale,
                current.y + Mth.clamp(desiredY - current.y, -speed, speed),
                desiredZ * horizontalScale);
        // Keep only the part of the step that stays loaded, clear and supported.
        Vec3 validated = WeaverMovement.supportedClimbingStep(
                this.mob.getBoundingBox(), desired,
                box -> WeaverMovement.isLoaded(this.mob.level(), box)
                        && WeaverMovement.isClear(this.mob, box),
                box -> WeaverMovement.isSupported(this.mob, box));
        this.mob.setDeltaMovement(validated);
        // A clear wish to move that validates to almost nothing means the step is fully blocked.
        if (moving && desired.lengthSqr() > 1.0E-6D && validated.lengthSqr() < 1.0E-12D
                && !navigation.isSearching() && !navigation.isDone()) {
            // Fully blocked while following a route: plan again.
            navigation.recomputePath();
        }
        // Climbing and web movement never build up fall distance.
        this.mob.resetFallDistance();
    }

    private boolean tickGroundRoute() {
        // Runs only for an active surface route with a fresh MOVE_TO and a path. A target higher
        // than step height is left to vanilla jumping.
        if (!this.surfaceRoute || this.operation != MoveControl.Operation.MOVE_TO
                || this.mob.getNavigation().isDone()
                || this.wantedY - this.mob.getY() > this.mob.maxUpStep()) {
            return false;
        }

        boolean solidFloor = WeaverMovement.hasSolidFloor(this.mob, this.mob.position());
        // Upward moves without a floor below are left to vanilla movement.
        if (!solidFloor && this.wantedY > this.mob.getY()) {
            return false;
        }
        // Consuming the target and setting steeringGroundRoute lets stop clear this horizontal
        // velocity later.
        this.operation = MoveControl.Operation.WAIT;
        this.steeringGroundRoute = true;
        double dx = this.wantedX - this.mob.getX();
        double dz = this.wantedZ - this.mob.getZ();
        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
        if (horizontalDistance > 5.0E-4F) {
            float yaw = (float) (Mth.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
            this.mob.setYRot(rotlerp(this.mob.getYRot(), yaw, 90.0F));
        }

        double horizontalSpeed = this.speedModifier
                * this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        double horizontalScale = horizontalDistance > horizontalSpeed
                ? horizontalSpeed / horizontalDistance : 1.0D;
        Vec3 motion = this.mob.getDeltaMovement();
        this.mob.setSpeed((float) horizontalSpeed);
        this.mob.setXxa(0.0F);
        this.mob.setZza(0.0F);
        // On a solid floor, upward velocity is removed so steering cannot lift the weaver. Without
        // a floor, vertical motion is kept so gravity carries it down a drop.
        this.mob.setDeltaMovement(dx * horizontalScale,
                solidFloor ? Math.min(0.0D, motion.y) : motion.y,
                dz * horizontalScale);
        return true;
    }

    private void tickSwimming() {
        boolean moving = this.operation == MoveControl.Operation.MOVE_TO;
        this.operation = MoveControl.Operation.WAIT;
        this.mob.setSpeed(0.0F);
        this.mob.setXxa(0.0F);
        this.mob.setZza(0.0F);
        if (!moving) {
            return;
        }

        double dx = this.wantedX - this.mob.getX();
        double dz = this.wantedZ - this.mob.getZ();
        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
        // Swimming moves at half the normal horizontal speed.
        double horizontalSpeed = this.speedModifier
                * this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * 0.5D;
        double horizontalScale = horizontalDistance > horizontalSpeed
                ? horizontalSpeed / horizontalDistance : 1.0D;
        if (horizontalDistance > 5.0E-4F) {
            float targetYaw = (float) (Mth.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
            this.mob.setYRot(rotlerp(this.mob.getYRot(), targetYaw, 90.0F));
        }

        // Vertical speed is limited on its own, slower downward than upward.
        this.mob.setDeltaMovement(dx * horizontalScale,
                Mth.clamp(this.wantedY - this.mob.getY(), -0.08D, 0.12D),
                dz * horizontalScale);
    }
}
