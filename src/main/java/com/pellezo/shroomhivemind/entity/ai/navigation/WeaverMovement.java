/*
 * Shared geometry and safety checks for the weaver pathfinder and path builder. They build the
 * mob's body box at a feet position and resolve where feet rest in a block cell: on a web, pressed
 * against a wall, or on the floor. They also decide whether a move between two body boxes is clear
 * and stays supported the whole way. Clearance and support arrive as predicates, so callers choose
 * how each box is tested. Sweeps follow an L-shaped route through the higher of the two heights,
 * and support is sampled at most every 0.2 blocks. Regions outside build height or in chunks that
 * are not loaded fail the load check, which makes support and floor checks fail.
 */
package com.pellezo.shroomhivemind.entity.ai.navigation;

import com.pellezo.shroomhivemind.colony.task.MushroomExclusion;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Shared body-geometry and safe-transition rules for weaver navigation.
 */
public final class WeaverMovement
{
	/**
	 * Tolerance that shrinks or grows boxes so faces that only touch are not counted as
	 * overlapping, and that treats near-zero offsets as zero.
	 */
	private static final double EPSILON = 1.0E-6D;

	/**
	 * The box is centred on feet in x and z and rises height blocks from feet.y; for width 0.6 at
	 * feet (0.5, 64, 0.5) it spans x 0.2 to 0.8.
	 */
	public static AABB body(final Vec3 feet, final float width, final float height)
	{
		final double half = width / 2.0D;
		return new AABB(feet.x - half, feet.y, feet.z - half, feet.x + half, feet.y + height, feet.z + half);
	}

	public static boolean isClear(final Mob mob, final AABB body)
	{
		// Needs both no block or entity collision for the mob and MushroomExclusion's consent to
		// move from the mob's current box into the candidate box.
		return mob.level().noCollision(mob, body)
				&& MushroomExclusion.allowsMovement(mob.level(), mob.getBoundingBox(), body);
	}

	public static boolean isWeb(final BlockGetter level, final AABB body)
	{
		// Shrinking by EPSILON keeps a box that ends exactly on a block face, such as maxY 65.0,
		// from also scanning the cell above.
		for (final BlockPos pos : BlockPos.betweenClosed(
				BlockPos.containing(body.minX + EPSILON, body.minY + EPSILON, body.minZ + EPSILON),
				BlockPos.containing(body.maxX - EPSILON, body.maxY - EPSILON, body.maxZ - EPSILON)))
		{
			// Inside a Level, cells that are not loaded are skipped rather than read; other block
			// getters are read for every cell.
			if ((!(level instanceof final Level world) || world.isLoaded(pos)) && level.getBlockState(pos).is(Blocks.COBWEB))
				return true;
		}
		return false;
	}

	@Nullable
	public static Direction wallAt(final BlockGetter level, final BlockPos pos, final float width, final float height)
	{
		final AABB centered = body(Vec3.atBottomCenterOf(pos), width, height);
		// gap is how far a centred body can slide before its side is flush with the cell face:
		// width 0.6 gives 0.2 and width 1.0 gives 0. The body is shifted that far toward each
		// neighbour and grown by EPSILON so it can touch the neighbour's shape.
		final double gap = 0.5D - width / 2.0D;
		// The first horizontal direction, in plane order, whose collision shape touches the
		// shifted body is returned; neighbours that are not loaded in a Level are ignored.
		for (final Direction direction : Direction.Plane.HORIZONTAL)
		{
			final BlockPos neighbor = pos.relative(direction);
			if (level instanceof final Level world && !world.isLoaded(neighbor))
				continue;
			final VoxelShape shape = level.getBlockState(neighbor).getCollisionShape(level, neighbor);
			final AABB contact = centered.move(direction.getStepX() * gap, 0.0D, direction.getStepZ() * gap).inflate(EPSILON);
			for (final AABB part : shape.toAabbs())
				if (part.move(neighbor).intersects(contact))
					return direction;
		}
		return null;
	}

	public static boolean canClimbAt(final BlockGetter level, final BlockPos pos, final float width, final float height)
	{
		// A cell is climbable only when it is not unsafe and the centred body either overlaps a
		// web or rests against a wall.
		if (isUnsafeLandCell(level, pos))
			return false;
		return isWeb(level, body(Vec3.atBottomCenterOf(pos), width, height)) || wallAt(level, pos, width, height) != null;
	}

	public static boolean isUnsafeLandCell(final BlockGetter level, final BlockPos pos)
	{
		// Fluid in the cell, or powder snow in the cell or directly below it, makes a cell unsafe
		// to stand or climb in.
		return !level.getFluidState(pos).isEmpty()
				|| level.getBlockState(pos).is(Blocks.POWDER_SNOW)
				|| level.getBlockState(pos.below()).is(Blocks.POWDER_SNOW);
	}

	static boolean hasContinuousSupport(final AABB from, final AABB to, final Predicate<AABB> supported)
	{
		// The lower box is lifted to the higher one's height, so a rise is checked vertical then
		// horizontal, and a drop horizontal then vertical.
		final AABB raised = from.minY < to.minY
				? from.move(0.0D, to.minY - from.minY, 0.0D)
				: to.move(0.0D, from.minY - to.minY, 0.0D);
		return supportedBetween(from, raised, supported) && supportedBetween(raised, to, supported);
	}

	static boolean supportedBetween(final AABB from, final AABB to, final Predicate<AABB> supported)
	{
		final double dx = to.minX - from.minX;
		final double dy = to.minY - from.minY;
		final double dz = to.minZ - from.minZ;
		// Samples are spaced at most 0.2 blocks apart along the largest axis and include both
		// ends: a 1.0-block move gives 5 steps and 6 samples, and a zero move still tests from
		// twice.
		final int steps = Math.max(1, (int) Math.ceil(Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz))) / 0.2D));
		for (int step = 0; step <= steps; step++)
		{
			final double fraction = (double) step / steps;
			if (!supported.test(from.move(dx * fraction, dy * fraction, dz * fraction)))
				return false;
		}
		return true;
	}

	/**
	 * Falls back to a single component of the requested step when the whole step would lose
	 * support. Returns {@link Vec3#ZERO} if no component is safe.
	 */
	static Vec3 supportedClimbingStep(
			final AABB body,
			final Vec3 requested,
			final Predicate<AABB> clear,
			final Predicate<AABB> supported)
	{
		if (safeClimbingStep(body, requested, clear, supported))
			return requested;

		// When rising, the vertical part is tried before the horizontal one, otherwise horizontal
		// first; near-zero parts are skipped.
		final Vec3 vertical = new Vec3(0.0D, requested.y, 0.0D);
		final Vec3 horizontal = new Vec3(requested.x, 0.0D, requested.z);
		Vec3 first = requested.y > 0.0D ? vertical : horizontal;
		Vec3 second = requested.y > 0.0D ? horizontal : vertical;
		if (first.lengthSqr() > 1.0E-12D && safeClimbingStep(body, first, clear, supported))
			return first;
		if (second.lengthSqr() > 1.0E-12D && safeClimbingStep(body, second, clear, supported))
			return second;

		// As a last resort each horizontal axis is tried alone, the axis with the larger of |x|
		// and |z| first.
		final Vec3 alongX = new Vec3(requested.x, 0.0D, 0.0D);
		final Vec3 alongZ = new Vec3(0.0D, 0.0D, requested.z);
		first = Math.abs(requested.x) >= Math.abs(requested.z) ? alongX : alongZ;
		second = first == alongX ? alongZ : alongX;
		if (first.lengthSqr() > 1.0E-12D && safeClimbingStep(body, first, clear, supported))
			return first;
		if (second.lengthSqr() > 1.0E-12D && safeClimbingStep(body, second, clear, supported))
			return second;
		return Vec3.ZERO;
	}

	private static boolean safeClimbingStep(
			final AABB body,
			final Vec3 movement,
			final Predicate<AABB> clear,
			final Predicate<AABB> supported)
	{
		// The swept boxes follow a vertical-then-horizontal route, while support is sampled along
		// the straight line from body to destination.
		final AABB destination = body.move(movement);
		final AABB vertical = body.move(0.0D, movement.y, 0.0D);
		return clear.test(body.minmax(vertical).deflate(EPSILON))
				&& clear.test(vertical.minmax(destination).deflate(EPSILON))
				&& supportedBetween(body, destination, supported);
	}

	static boolean isSupported(final Mob mob, final AABB body)
	{
		final Level level = mob.level();
		// wall reaches 0.01 out sideways to detect side contact, and floor is the body 0.05 lower
		// and slightly widened to detect ground. Both are trimmed by EPSILON vertically so faces
		// that only touch above and below do not count.
		final AABB wall = body.inflate(0.01D, -EPSILON, 0.01D);
		final AABB floor = body.move(0.0D, -0.05D, 0.0D).inflate(4.0E-6D, -EPSILON, 4.0E-6D);
		// All chunks under both probes must be loaded; then a web in the body, a touching wall or
		// ground just below counts as support.
		return isLoaded(level, wall.minmax(floor))
				&& (isWeb(level, body) || !level.noCollision(mob, wall) || !level.noCollision(mob, floor));
	}

	/**
	 * Finds an intermediate corner for a descending move or a level diagonal such that both
	 * legs are clear and supported; returns the corner's feet position, or null if none works.
	 */
	@Nullable
	static Vec3 supportedCorner(
			final AABB from,
			final AABB to,
			final Predicate<AABB> clear,
			final Predicate<AABB> supported)
	{
		final double dx = to.minX - from.minX;
		final double dz = to.minZ - from.minZ;
		final double dy = to.minY - from.minY;
		// A descent with horizontal movement first tries dropping in place and then moving across;
		// after that it tries moving across at the old height and dropping at the end.
		if (dy < -EPSILON && (Math.abs(dx) > EPSILON || Math.abs(dz) > EPSILON))
		{
			final AABB lowered = from.move(0.0D, dy, 0.0D);
			final AABB raised = to.move(0.0D, -dy, 0.0D);
			for (final AABB corner : new AABB[] { lowered, raised })
				if (isTransitionClear(from, corner, clear)
						&& isTransitionClear(corner, to, clear)
						&& supportedBetween(from, corner, supported)
						&& supportedBetween(corner, to, supported))
					return new Vec3((corner.minX + corner.maxX) / 2.0D, corner.minY, (corner.minZ + corner.maxZ) / 2.0D);
			return null;
		}
		// Otherwise only level diagonals qualify, with the x-first corner tried before the z-first
		// one.
		if (Math.abs(dy) > EPSILON || Math.abs(dx) < EPSILON || Math.abs(dz) < EPSILON)
			return null;

		for (final AABB corner : new AABB[] { from.move(dx, 0.0D, 0.0D), from.move(0.0D, 0.0D, dz) })
			if (isTransitionClear(from, corner, clear)
					&& isTransitionClear(corner, to, clear)
					&& supportedBetween(from, corner, supported)
					&& supportedBetween(corner, to, supported))
				return new Vec3((corner.minX + corner.maxX) / 2.0D, corner.minY, (corner.minZ + corner.maxZ) / 2.0D);
		return null;
	}

	public static boolean hasSolidFloor(final Mob mob, final Vec3 feet)
	{
		final AABB box = body(feet, mob.getBbWidth(), mob.getBbHeight());
		// The probe sits 0.05 below the feet, so ground within that distance under the body counts
		// as floor.
		final AABB floor = box.move(0.0D, -0.05D, 0.0D).deflate(EPSILON);
		final BlockPos cell = BlockPos.containing(feet);
		// Besides ground below, the region must be loaded, the feet cell safe, the cell below free
		// of fluid and the body itself clear.
		return isLoaded(mob.level(), box.minmax(floor))
				&& !isUnsafeLandCell(mob.level(), cell)
				&& mob.level().getFluidState(cell.below()).isEmpty()
				&& isClear(mob, box.deflate(EPSILON))
				&& !mob.level().noCollision(mob, floor);
	}

	public static Vec3 feetAt(final BlockGetter level, final BlockPos pos, final float width, final float height)
	{
		final Vec3 center = Vec3.atBottomCenterOf(pos);
		// A web keeps the feet at the cell's bottom centre.
		if (isWeb(level, body(center, width, height)))
			return center;

		final BlockPos below = pos.below();
		// With nothing to stand on below, feet are pressed against an adjacent wall at the cell's
		// bottom; for width 0.6 and a wall to the east that is the centre plus 0.2 in x.
		if (level.getBlockState(below).getCollisionShape(level, below).isEmpty())
		{
			final Direction wall = wallAt(level, pos, width, height);
			if (wall != null)
			{
				final double gap = 0.5D - width / 2.0D;
				return center.add(wall.getStepX() * gap, 0.0D, wall.getStepZ() * gap);
			}
		}
		// Otherwise feet take the walk evaluator's floor height for the cell.
		return new Vec3(center.x, WalkNodeEvaluator.getFloorLevel(level, pos), center.z);
	}

	public static boolean isLoaded(final Level level, final AABB body)
	{
		if (body.minY < level.getMinBuildHeight() || body.maxY > level.getMaxBuildHeight())
			return false;
		// Subtracting EPSILON from the upper bound keeps a box ending exactly on a chunk border,
		// such as maxX 16.0, from needing the next chunk; getChunkNow reports only chunks already
		// loaded.
		for (int x = SectionPos.blockToSectionCoord(body.minX); x <= SectionPos.blockToSectionCoord(body.maxX - EPSILON); x++)
			for (int z = SectionPos.blockToSectionCoord(body.minZ); z <= SectionPos.blockToSectionCoord(body.maxZ - EPSILON); z++)
				if (level.getChunkSource().getChunkNow(x, z) == null)
					return false;
		return true;
	}

	public static boolean touchesWall(final Mob mob)
	{
		// Any block collision within 0.01 sideways of the mob's current box means it is against a
		// wall.
		final AABB contact = mob.getBoundingBox().inflate(0.01D, -EPSILON, 0.01D);
		return isLoaded(mob.level(), contact) && mob.level().getBlockCollisions(mob, contact).iterator().hasNext();
	}

	/**
	 * Sweeps the body along an L-shaped route through the higher of the two heights: vertical
	 * first when rising, horizontal first when falling.
	 */
	public static boolean isTransitionClear(final AABB from, final AABB to, final Predicate<AABB> clear)
	{
		// At equal heights a single swept box covers the whole move.
		if (Math.abs(from.minY - to.minY) < EPSILON)
			return clear.test(from.minmax(to).deflate(EPSILON));
		final AABB raised = from.minY < to.minY
				? from.move(0.0D, to.minY - from.minY, 0.0D)
				: to.move(0.0D, from.minY - to.minY, 0.0D);
		return clear.test(from.minmax(raised).deflate(EPSILON))
				&& clear.test(raised.minmax(to).deflate(EPSILON));
	}

	static boolean canStepUp(
			final AABB from,
			final AABB to,
			final double maximumRise,
			final Predicate<AABB> clear)
	{
		final double rise = to.minY - from.minY;
		// The rise must be strictly positive and no more than maximumRise, the destination clear
		// on its own and the L-shaped sweep clear.
		return rise > EPSILON && rise <= maximumRise && clear.test(to.deflate(EPSILON)) && isTransitionClear(from, to, clear);
	}

	private WeaverMovement() {}
}
