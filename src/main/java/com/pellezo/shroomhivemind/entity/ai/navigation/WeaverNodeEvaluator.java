/*
 * Extends the walk node evaluator so the mob can climb walls and webs as well as walk. Every
 * node's feet position and body box come from WeaverMovement. Each neighbour is kept only if the
 * move to it is clear and, away from flat ground, supported. prepare records a climbing start when
 * the mob already clings to a wall or web, and setGroundOnly with its stroll area limits which
 * cells are passable. done clears all of this before the next search.
 */
package com.pellezo.shroomhivemind.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Walk node evaluator that also lets the mob climb walls and webs, resolving node positions
 * and transitions against the mob's actual body.
 */
public final class WeaverNodeEvaluator extends WalkNodeEvaluator
{
	/**
	 * Geometry queries are passed here together with the function that computes them; getNeighbors
	 * brackets each neighbour search with begin and end.
	 */
	private final NodeEvaluationCache geometry = new NodeEvaluationCache();
	/**
	 * Block and exact feet where the mob started while clinging; that cell counts as climbable and
	 * uses these feet instead of computed ones.
	 */
	@Nullable
	private BlockPos climbingStart;
	@Nullable
	private Vec3 climbingFeet;
	/**
	 * Set through setGroundOnly and reset by done, so each search has to set it again.
	 */
	private boolean groundOnly;
	@Nullable
	private StrollArea strollArea;

	void setGroundOnly(final boolean groundOnly, @Nullable final StrollArea strollArea)
	{
		this.groundOnly = groundOnly;
		this.strollArea = strollArea;
	}

	@Override
	public void prepare(final PathNavigationRegion level, final Mob mob)
	{
		super.prepare(level, mob);
		// Clinging is judged from the mob's real box, so a mob already mid-climb keeps its exact
		// start even where the cell alone would not resolve to climbable feet.
		if (WeaverMovement.touchesWall(mob) || WeaverMovement.isWeb(level, mob.getBoundingBox()))
		{
			climbingStart = mob.blockPosition();
			climbingFeet = mob.position();
		}
		else
		{
			climbingStart = null;
			climbingFeet = null;
		}
	}

	@Override
	public void done()
	{
		super.done();
		geometry.end();
		climbingStart = null;
		climbingFeet = null;
		groundOnly = false;
		strollArea = null;
	}

	@Override
	public Node getStart()
	{
		// A clinging start or a climbable current cell starts from the mob's own block instead of
		// the walk evaluator's choice.
		if (climbingStart != null)
			return getStartNode(climbingStart);
		if (climbable(mob.blockPosition()))
			return getStartNode(mob.blockPosition());
		return super.getStart();
	}

	@Override
	public PathType getPathTypeOfMob(
			final PathfindingContext context,
			final int x,
			final int y,
			final int z,
			final Mob mob)
	{
		final BlockPos pos = new BlockPos(x, y, z);
		// Cells that are not loaded, or are unsafe, are blocked before the walk evaluator
		// classifies them.
		if (!mob.level().isLoaded(pos) || WeaverMovement.isUnsafeLandCell(context.level(), pos))
			return PathType.BLOCKED;
		final PathType type = super.getPathTypeOfMob(context, x, y, z, mob);
		final AABB box = WeaverMovement.body(feetAt(pos), mob.getBbWidth(), mob.getBbHeight());
		// The whole body at the resolved feet must be loaded and clear, not just the cell.
		if (!loaded(box) || !clear(box.deflate(1.0E-6D)))
			return PathType.BLOCKED;
		if (groundOnly && !WeaverMovement.hasSolidFloor(mob, feetAt(pos)))
			return PathType.BLOCKED;
		if (strollArea != null && !strollArea.contains(feetAt(pos)))
			return PathType.BLOCKED;
		// Open air or minor danger on a climbable cell becomes walkable, which lets the search
		// route up walls and webs.
		return (type == PathType.OPEN || type == PathType.DANGER_OTHER) && climbable(pos)
				? PathType.WALKABLE
				: type;
	}

	/**
	 * Floor heights come from the same body-resolved feet as node positions, so the two agree.
	 */
	protected double getFloorLevel(final BlockPos pos)
	{
		return feetAt(pos).y;
	}

	@Override
	public int getNeighbors(final Node[] output, final Node current)
	{
		// finally runs end even if the search throws, so each begin is paired with an end.
		geometry.begin();
		try
		{
			return findNeighbors(output, current);
		}
		finally
		{
			geometry.end();
		}
	}

	private int findNeighbors(final Node[] output, final Node current)
	{
		// Inherited neighbours are compacted in place. A move between two non-climbable cells
		// passes on a clear sweep. Any other move, or one whose sweep is blocked, needs a
		// supported transition.
		final int count = super.getNeighbors(output, current);
		int accepted = 0;
		final BlockPos currentPos = current.asBlockPos();
		final AABB from = boxAt(currentPos);
		for (int index = 0; index < count; index++)
		{
			final Node next = output[index];
			if (!climbable(currentPos) && !climbable(next.asBlockPos())
					&& clearBetween(from, boxAt(next.asBlockPos())))
				output[accepted++] = next;
			else if (supportedTransition(from, boxAt(next.asBlockPos())))
				output[accepted++] = next;
		}

		// Adds step-ups one block higher on each side within max(1.125, maxUpStep), skipping nodes
		// already accepted.
		for (final Direction direction : Direction.Plane.HORIZONTAL)
		{
			final BlockPos pos = currentPos.relative(direction).above();
			final AABB to = boxAt(pos);
			if (getCachedPathType(pos.getX(), pos.getY(), pos.getZ()) == PathType.WALKABLE
					&& WeaverMovement.canStepUp(from, to, Math.max(1.125D, mob.maxUpStep()),
							box -> loaded(box) && clear(box))
					&& supportedTransition(from, to))
			{
				final Node next = getNode(pos);
				boolean present = false;
				for (int index = 0; index < accepted; index++)
					present |= output[index].equals(next);
				if (!present)
				{
					next.type = PathType.WALKABLE;
					next.costMalus = mob.getPathfindingMalus(next.type);
					output[accepted++] = next;
				}
			}
		}

		// Straight moves one block up or down are added at no extra cost when either end is
		// climbable.
		for (int step = -1; step <= 1; step += 2)
		{
			final BlockPos nextPos = currentPos.offset(0, step, 0);
			if ((climbable(currentPos) || climbable(nextPos))
					&& getCachedPathType(nextPos.getX(), nextPos.getY(), nextPos.getZ()) == PathType.WALKABLE
					&& supportedTransition(from, boxAt(nextPos)))
			{
				final Node next = getNode(nextPos);
				next.type = PathType.WALKABLE;
				next.costMalus = 0.0F;
				output[accepted++] = next;
			}
		}
		return accepted;
	}

	private boolean climbable(final BlockPos pos)
	{
		return geometry.climbable(pos,
				key -> key.equals(climbingStart)
						|| WeaverMovement.canClimbAt(currentContext.level(), key,
								mob.getBbWidth(), mob.getBbHeight()));
	}

	private AABB boxAt(final BlockPos pos)
	{
		return WeaverMovement.body(feetAt(pos), mob.getBbWidth(), mob.getBbHeight());
	}

	Vec3 feetAt(final BlockPos pos)
	{
		return geometry.feet(pos,
				key -> key.equals(climbingStart)
						? climbingFeet
						: WeaverMovement.feetAt(currentContext.level(), key,
								mob.getBbWidth(), mob.getBbHeight()));
	}

	private boolean loaded(final AABB box)
	{
		return geometry.loaded(box, value -> WeaverMovement.isLoaded(mob.level(), value));
	}

	private boolean clear(final AABB box)
	{
		return geometry.clear(box, value -> WeaverMovement.isClear(mob, value));
	}

	private boolean clearBetween(final AABB from, final AABB to)
	{
		return loaded(from.minmax(to)) && WeaverMovement.isTransitionClear(from, to, this::clear);
	}

	private boolean supportedTransition(final AABB from, final AABB to)
	{
		// A blocked direct sweep can still pass through a corner. Floor-to-floor moves rising at
		// most the step height pass. Otherwise support must hold along the L-shaped route or
		// through a corner.
		if (!clearBetween(from, to))
			return transitionCorner(from, to) != null;
		if (onFloor(from) && onFloor(to)
				&& to.minY - from.minY <= Math.max(1.125D, mob.maxUpStep()))
			return true;
		if (WeaverMovement.hasContinuousSupport(from, to, this::supported))
			return true;
		return transitionCorner(from, to) != null;
	}

	@Nullable
	Vec3 transitionCorner(final AABB from, final AABB to)
	{
		// Moves between two floor cells never get a corner.
		if (onFloor(from) && onFloor(to))
			return null;
		if (Math.abs(from.minY - to.minY) > 1.0E-6D)
		{
			if (to.minY > from.minY)
			{
				// A rise gets a corner only from the floor, when the direct sweep is clear but
				// unsupported; the body first moves across at its own height to under the target,
				// then climbs.
				if (!onFloor(from) || !clearBetween(from, to)
						|| WeaverMovement.hasContinuousSupport(from, to, this::supported))
					return null;
				final AABB approached = from.move(to.minX - from.minX, 0.0D, to.minZ - from.minZ);
				if (clear(from.minmax(approached).deflate(1.0E-6D))
						&& clear(approached.minmax(to).deflate(1.0E-6D))
						&& WeaverMovement.supportedBetween(from, approached, this::supported)
						&& WeaverMovement.supportedBetween(approached, to, this::supported))
					return new Vec3((approached.minX + approached.maxX) / 2.0D, approached.minY,
							(approached.minZ + approached.maxZ) / 2.0D);
				return null;
			}
			// Drops use WeaverMovement's descent corners, with the load check folded into
			// clearance.
			return WeaverMovement.supportedCorner(from, to, box -> loaded(box) && clear(box), this::supported);
		}
		// Level moves along a single axis get no corner; a diagonal gets one only when the
		// straight move is not both supported and clear.
		if (Math.abs(from.minX - to.minX) < 1.0E-6D || Math.abs(from.minZ - to.minZ) < 1.0E-6D)
			return null;
		if (WeaverMovement.hasContinuousSupport(from, to, this::supported) && clearBetween(from, to))
			return null;
		return WeaverMovement.supportedCorner(from, to, box -> loaded(box) && clear(box), this::supported);
	}

	private boolean supported(final AABB box)
	{
		return geometry.supported(box, value -> WeaverMovement.isSupported(mob, value));
	}

	private boolean onFloor(final AABB box)
	{
		return geometry.onFloor(box,
				value -> !currentContext.level().noCollision(mob,
						value.move(0.0D, -0.05D, 0.0D).deflate(1.0E-6D)));
	}

	/**
	 * Compares squared distance with the squared radius: radius 8 admits feet within 8 blocks of
	 * center, checked against 64.
	 */
	record StrollArea(Vec3 center, int radius)
	{
		boolean contains(final Vec3 feet)
		{
			return center.distanceToSqr(feet) <= (double) radius * radius;
		}
	}
}
