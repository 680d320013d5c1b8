// Stand-in for the host class net.neoforged.neoforge.client.extensions.common.ClientExtensionsManager (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.neoforged.neoforge.client.extensions.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.Block;

final class ClientExtensionsManager {
    static final Map<Block, IClientBlockExtensions> BLOCK_EXTENSIONS = new ConcurrentHashMap<>();

    private ClientExtensionsManager() {
    }
}
