// Stand-in for the host class net.minecraft.world.level.pathfinder.Target (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.pathfinder;

import javax.annotation.Nullable;

public class Target extends Node {
    private float bestHeuristic = Float.MAX_VALUE;
    @Nullable
    private Node bestNode;
    private boolean reached;

    public Target(Node node) {
        super(node.x, node.y, node.z);
    }

    public Target(int x, int y, int z) {
        super(x, y, z);
    }

    public void updateBest(float heuristic, Node node) {
        if (heuristic < bestHeuristic) {
            bestHeuristic = heuristic;
            bestNode = node;
        }
    }

    @Nullable
    public Node getBestNode() { return bestNode; }
    public float getBestHeuristic() { return bestHeuristic; }
    public void setReached() { reached = true; }
    public boolean isReached() { return reached; }
}
