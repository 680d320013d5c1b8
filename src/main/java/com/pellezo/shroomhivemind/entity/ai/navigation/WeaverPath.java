/*
 * Turns a found path into one whose nodes carry exact feet positions, inserting corner nodes where
 * a turn function says the body must go around an edge. freeze walks the nodes in order from the
 * mob's real feet. It checks each body and each sweep from the previous body, and any failure
 * discards the whole path by returning null. The resulting path reports stored feet from
 * getEntityPosAtNode and records which indices are inserted corners.
 */
package com.pellezo.shroomhivemind.entity.ai.navigation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class WeaverPath extends Path
{
	/**
	 * feet holds one position per node, index for index, and corners holds the indices of inserted
	 * corner nodes.
	 */
	private final List<Vec3> feet;
	private final Set<Integer> corners;

	WeaverPath(
			final List<Node> nodes,
			final BlockPos target,
			final List<Vec3> feet,
			final Set<Integer> corners)
	{
		// The path is flagged as reaching its target, and both collections are copied into
		// unmodifiable ones.
		super(nodes, target, true);
		this.feet = List.copyOf(feet);
		this.corners = Set.copyOf(corners);
	}

	boolean isCorner(final int index)
	{
		return corners.contains(index);
	}

	Set<Integer> corners()
	{
		return corners;
	}

	@Override
	public Vec3 getEntityPosAtNode(final Entity entity, final int index)
	{
		return feet.get(index);
	}

	@Nullable
	static Path freeze(
			final Path found,
			final BlockPos origin,
			final Vec3 actualFeet,
			final float width,
			final float height,
			final Function<BlockPos, Vec3> positions,
			final Predicate<AABB> clear)
	{
		// The turn function here always yields null, so no corners are inserted.
		return freeze(found, origin, actualFeet, width, height, positions, clear, (from, to) -> null);
	}

	@Nullable
	static Path freeze(
			final Path found,
			final BlockPos origin,
			final Vec3 actualFeet,
			final float width,
			final float height,
			final Function<BlockPos, Vec3> positions,
			final Predicate<AABB> clear,
			final BiFunction<AABB, AABB, Vec3> turn)
	{
		// The origin must be the block that contains the real feet, and an empty path cannot be
		// frozen.
		if (!origin.equals(BlockPos.containing(actualFeet)) || found.getNodeCount() == 0)
			return null;
		final List<Node> nodes = new ArrayList<>();
		final List<Vec3> feet = new ArrayList<>();
		final Set<Integer> corners = new HashSet<>();
		AABB previous = WeaverMovement.body(actualFeet, width, height);
		for (int index = 0; index < found.getNodeCount(); index++)
		{
			final Node node = found.getNode(index);
			final Vec3 evaluated = positions.apply(node.asBlockPos());
			if (evaluated == null)
				return null;
			// The first node takes the real feet only when it is the origin and more nodes follow,
			// so a one-node path keeps its evaluated position.
			final Vec3 position = index == 0 && found.getNodeCount() > 1
					&& node.asBlockPos().equals(origin) ? actualFeet : evaluated;
			final AABB body = WeaverMovement.body(position, width, height);
			final Vec3 corner = turn.apply(previous, body);
			if (corner != null)
			{
				final AABB cornerBody = WeaverMovement.body(corner, width, height);
				if (!clear.test(cornerBody.deflate(1.0E-6D))
						|| !WeaverMovement.isTransitionClear(previous, cornerBody, clear))
					return null;
				final BlockPos cornerPos = BlockPos.containing(corner);
				// A corner's index is the list size before it is added: if node 1 needs a corner,
				// the corner becomes index 1 and that node index 2.
				corners.add(nodes.size());
				nodes.add(new Node(cornerPos.getX(), cornerPos.getY(), cornerPos.getZ()));
				feet.add(corner);
				previous = cornerBody;
			}
			if (!clear.test(body.deflate(1.0E-6D))
					|| !WeaverMovement.isTransitionClear(previous, body, clear))
				return null;
			nodes.add(node);
			feet.add(position);
			previous = body;
		}
		return new WeaverPath(nodes, found.getTarget(), feet, corners);
	}
}
