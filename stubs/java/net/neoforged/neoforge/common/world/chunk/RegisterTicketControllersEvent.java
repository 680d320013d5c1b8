// Stand-in for the host class net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.neoforged.neoforge.common.world.chunk;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterTicketControllersEvent extends Event implements IModBusEvent {
    public RegisterTicketControllersEvent() {
    }

    public void register(TicketController controller) {
        ForcedChunkManager.register(controller);
    }
}
