// Stand-in for the host class net.minecraft.world.level.storage.LevelResource (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.storage;

public class LevelResource {
    public static final LevelResource DATA = new LevelResource("data");
    public static final LevelResource ROOT = new LevelResource(".");
    public static final LevelResource CHUNKS = new LevelResource("chunks");
    public static final LevelResource LEVEL_DATA_FILE = new LevelResource("level.dat");
    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "/" + id;
    }
}
