// Stand-in for the host class net.minecraft.world.level.storage.LevelData (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;

public interface LevelData {
    long getGameTime();

    long getDayTime();

    Difficulty getDifficulty();

    GameRules getGameRules();

    boolean isHardcore();
}
