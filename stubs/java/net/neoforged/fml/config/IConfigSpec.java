// Stand-in for the host class net.neoforged.fml.config.IConfigSpec (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    boolean isLoaded();

    // Stand-in: reads the plain `key = value` file (writing it with defaults when missing or incomplete).
    void load(Path file);
}
