// Stand-in for the host class net.minecraft.world.entity.ai.util.LandRandomPos (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.Vec3;

// Samples ten random spots around the mob, settles each on the ground, and keeps the best
// stable, dry, penalty-free one inside the mob's restriction.
public class LandRandomPos {
    @Nullable
    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        RandomSource random = mob.getRandom();
        Level level = mob.level();
        BlockPos origin = mob.blockPosition();
        BlockPos best = null;
        float bestValue = Float.NEGATIVE_INFINITY;
        for (int attempt = 0; attempt < 10; attempt++) {
            int dx = random.nextInt(2 * horizontal + 1) - horizontal;
            int dy = random.nextInt(2 * vertical + 1) - vertical;
            int dz = random.nextInt(2 * horizontal + 1) - horizontal;
            BlockPos pos = origin.offset(dx, dy, dz);
            if (level.isOutsideBuildHeight(pos) || !level.isLoaded(pos) || !mob.isWithinRestriction(pos)) continue;
            pos = settle(mob, pos, vertical);
            if (pos == null || !mob.isWithinRestriction(pos) || level.getFluidState(pos).is(FluidTags.WATER)) continue;
            if (!mob.getNavigation().isStableDestination(pos)) continue;
            if (mob.getPathfindingMalus(WalkNodeEvaluator.getPathTypeStatic(mob, pos)) != 0.0F) continue;
            float value = mob.getWalkTargetValue(pos);
            if (value > bestValue) {
                bestValue = value;
                best = pos;
            }
        }
        return best == null ? null : Vec3.atBottomCenterOf(best);
    }

    // Moves up out of solid blocks, then down onto the first blocking floor.
    @Nullable
    private static BlockPos settle(PathfinderMob mob, BlockPos pos, int vertical) {
        Level level = mob.level();
        int rise = 0;
        while (solid(level, pos)) {
            if (++rise > vertical || level.isOutsideBuildHeight(pos.above())) return null;
            pos = pos.above();
        }
        int fall = 0;
        while (!solid(level, pos.below())) {
            if (++fall > vertical + 3 || pos.getY() <= level.getMinBuildHeight()) return null;
            pos = pos.below();
        }
        return pos;
    }

    private static boolean solid(Level level, BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }
}
