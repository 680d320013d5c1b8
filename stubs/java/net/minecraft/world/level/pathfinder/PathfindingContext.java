// Stand-in for the host class net.minecraft.world.level.pathfinder.PathfindingContext (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.pathfinder;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.CollisionGetter;
import net.minecraft.world.level.block.state.BlockState;

// The level a search reads plus a per-search cache of the path type each block state gives.
public class PathfindingContext {
    private final CollisionGetter level;
    private final BlockPos mobPosition;
    private final Map<BlockPos, PathType> stateTypes = new HashMap<>();

    public PathfindingContext(CollisionGetter level, Mob mob) {
        this.level = level;
        this.mobPosition = mob.blockPosition();
    }

    public PathType getPathTypeFromState(int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        PathType cached = stateTypes.get(pos);
        if (cached == null) {
            cached = WalkNodeEvaluator.getPathTypeFromState(level, pos);
            stateTypes.put(pos, cached);
        }
        return cached;
    }

    public CollisionGetter level() {
        return level;
    }

    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    public BlockPos mobPosition() {
        return mobPosition;
    }
}
