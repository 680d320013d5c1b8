package com.pellezo.shroomhivemind;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import standin.Host;

/**
 * A server started the way the start starts it, in a fresh world folder, with the mod loaded
 * once per test run.
 */
public final class TestWorld implements AutoCloseable {

    public final Host host = Host.load();
    public final Path folder;
    public final MinecraftServer server;
    public final ServerLevel level;

    public TestWorld() {
        this(newFolder());
    }

    /** Starts a server on an existing world folder, as a restart would. */
    public TestWorld(Path folder) {
        this.folder = folder;
        this.server = host.startServer(folder);
        this.level = server.overworld();
    }

    public void tick(int ticks) {
        host.tick(server, ticks);
    }

    /** A survival player standing at the given cell. */
    public ServerPlayer player(String name, BlockPos at) {
        ServerPlayer player = new ServerPlayer(server, level, name);
        player.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        level.addNewPlayer(player);
        return player;
    }

    @Override
    public void close() {
        host.stopServer(server);
    }

    private static Path newFolder() {
        try {
            Path run = Files.createDirectories(Path.of(System.getProperty("standin.run", "target/standin-run")));
            return Files.createTempDirectory(run.toAbsolutePath(), "world");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
