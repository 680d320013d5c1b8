// Stand-in for the host class net.minecraft.server.level.ServerPlayer (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

// Stand-in: connection-free; built from a name; messages it receives are recorded.
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private GameType gameMode = GameType.SURVIVAL;
    private int permissionLevel;
    private final List<Component> receivedMessages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public GameType gameMode() { return gameMode; }

    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        Abilities abilities = getAbilities();
        abilities.instabuild = mode == GameType.CREATIVE;
        abilities.invulnerable = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        abilities.mayfly = abilities.invulnerable;
        if (!abilities.mayfly) abilities.flying = false;
        abilities.mayBuild = mode == GameType.SURVIVAL || mode == GameType.CREATIVE;
        return true;
    }

    @Override
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }

    @Override
    public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    // Stand-in setter for the operator level (0-4).
    public void setPermissionLevel(int level) { this.permissionLevel = level; }

    public int getPermissionLevel() { return permissionLevel; }

    @Override
    public void sendSystemMessage(Component message) { receivedMessages.add(message); }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) { receivedMessages.add(message); }

    // Stand-in: every message this player was sent, oldest first.
    public List<Component> receivedMessages() { return Collections.unmodifiableList(receivedMessages); }

    public CommandSourceStack createCommandSourceStack() {
        return server.createCommandSourceStack()
                .withEntity(this)
                .withPosition(position())
                .withLevel(serverLevel())
                .withPermission(permissionLevel);
    }
}
