// Stand-in for the host class net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    public RegisterClientExtensionsEvent() {
    }

    public void registerBlock(IClientBlockExtensions extensions, Block... blocks) {
        for (Block block : blocks) {
            if (ClientExtensionsManager.BLOCK_EXTENSIONS.putIfAbsent(block, extensions) != null) {
                throw new IllegalStateException("Duplicate client block extensions for " + block);
            }
        }
    }
}
