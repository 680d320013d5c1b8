// Stand-in for the host class net.minecraft.world.level.storage.WorldData (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.levelgen.WorldOptions;

public interface WorldData {
    WorldOptions worldGenOptions();

    Difficulty getDifficulty();

    void setDifficulty(Difficulty difficulty);

    GameRules getGameRules();

    ServerLevelData overworldData();

    CompoundTag createTag();
}
