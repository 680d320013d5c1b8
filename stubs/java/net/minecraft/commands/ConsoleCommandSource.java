// Stand-in for the host class net.minecraft.commands.ConsoleCommandSource (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

// Stand-in console: prints each message to standard output and keeps it for later reading.
public final class ConsoleCommandSource implements CommandSource {
    private final List<Component> messages = new ArrayList<>();

    @Override
    public synchronized void sendSystemMessage(Component message) {
        messages.add(message);
        System.out.println("[Server] " + message.getString());
    }

    public synchronized List<Component> messages() {
        return List.copyOf(messages);
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    @Override
    public boolean shouldInformAdmins() {
        return true;
    }
}
