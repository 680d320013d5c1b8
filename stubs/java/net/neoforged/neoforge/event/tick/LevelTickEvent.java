// Stand-in for the host class net.neoforged.neoforge.event.tick.LevelTickEvent (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class LevelTickEvent extends Event {
    private final Level level;

    protected LevelTickEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    // Fired before the level ticks.
    public static class Pre extends LevelTickEvent {
        public Pre(Level level) {
            super(level);
        }
    }

    // Fired after the level ticked.
    public static class Post extends LevelTickEvent {
        public Post(Level level) {
            super(level);
        }
    }
}
