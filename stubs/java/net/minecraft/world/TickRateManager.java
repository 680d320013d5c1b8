// Stand-in for the host class net.minecraft.world.TickRateManager (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world;

public class TickRateManager {
    protected float tickrate = 20.0F;
    protected boolean isFrozen;
    protected boolean runGameElements = true;
    protected int frozenTicksToRun;

    public void setFrozen(boolean frozen) {
        this.isFrozen = frozen;
    }

    public boolean isFrozen() {
        return isFrozen;
    }

    public float tickrate() {
        return tickrate;
    }

    public void setTickRate(float rate) {
        this.tickrate = Math.max(rate, 1.0F);
    }

    // Called once per server tick before the levels tick.
    public void tick() {
        runGameElements = !isFrozen || frozenTicksToRun > 0;
        if (frozenTicksToRun > 0) frozenTicksToRun--;
    }

    public boolean stepGameIfPaused(int ticks) {
        if (!isFrozen) return false;
        frozenTicksToRun = ticks;
        return true;
    }

    public boolean runsNormally() {
        return runGameElements && !isSteppingForward();
    }

    public boolean isSteppingForward() {
        return frozenTicksToRun > 0;
    }
}
