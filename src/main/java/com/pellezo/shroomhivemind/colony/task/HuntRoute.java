package com.pellezo.shroomhivemind.colony.task;

import java.util.UUID;

import net.minecraft.world.level.pathfinder.Path;

/** A hunt target and the path planned to reach it. */
public record HuntRoute(UUID target, Path approach) {
}
