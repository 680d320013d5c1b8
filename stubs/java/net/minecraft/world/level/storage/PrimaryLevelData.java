// Stand-in for the host class net.minecraft.world.level.storage.PrimaryLevelData (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.levelgen.WorldOptions;

// The world's level.dat values: seed and structure option, difficulty, game rules and time.
public class PrimaryLevelData implements ServerLevelData, WorldData {
    private final WorldOptions worldOptions;
    private final GameRules gameRules = new GameRules();
    private Difficulty difficulty = Difficulty.NORMAL;
    private long gameTime;
    private long dayTime;
    private boolean hardcore;

    public PrimaryLevelData(WorldOptions worldOptions) {
        this.worldOptions = worldOptions;
    }

    public static PrimaryLevelData load(CompoundTag tag) {
        PrimaryLevelData data = new PrimaryLevelData(new WorldOptions(tag.getLong("Seed"),
            !tag.contains("GenerateStructures") || tag.getBoolean("GenerateStructures")));
        data.difficulty = Difficulty.byId(tag.contains("Difficulty") ? tag.getInt("Difficulty") : Difficulty.NORMAL.getId());
        data.gameTime = tag.getLong("Time");
        data.dayTime = tag.getLong("DayTime");
        data.hardcore = tag.getBoolean("hardcore");
        data.gameRules.loadFromTag(tag.getCompound("GameRules"));
        return data;
    }

    @Override
    public CompoundTag createTag() {
        CompoundTag tag = new CompoundTag();
        // The seed and the structure flag are written as top-level Seed and GenerateStructures
        // keys, and Difficulty as an int. The game keeps the seed and the feature flag inside a
        // WorldGenSettings compound and writes Difficulty as a byte.
        tag.putLong("Seed", worldOptions.seed());
        tag.putBoolean("GenerateStructures", worldOptions.generateStructures());
        tag.putInt("Difficulty", difficulty.getId());
        tag.putLong("Time", gameTime);
        tag.putLong("DayTime", dayTime);
        tag.putBoolean("hardcore", hardcore);
        tag.put("GameRules", gameRules.createTag());
        return tag;
    }

    @Override
    public WorldOptions worldGenOptions() {
        return worldOptions;
    }

    @Override
    public ServerLevelData overworldData() {
        return this;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    @Override
    public void setGameTime(long time) {
        this.gameTime = time;
    }

    @Override
    public long getDayTime() {
        return dayTime;
    }

    @Override
    public void setDayTime(long time) {
        this.dayTime = time;
    }

    @Override
    public Difficulty getDifficulty() {
        return difficulty;
    }

    @Override
    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    @Override
    public GameRules getGameRules() {
        return gameRules;
    }

    @Override
    public boolean isHardcore() {
        return hardcore;
    }
}
