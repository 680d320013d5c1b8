// Stand-in for the host class net.minecraft.client.multiplayer.ClientLevel (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.FireworkParticles;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.extensions.common.IClientBlockExtensions;

// The client's view of a server level in the same process: blocks, game time and entities are read straight from
// the backing level (no packets). The view never writes blocks; the server's break events (2001) reach it on
// each client tick and make break particles.
public class ClientLevel extends Level {
    private final Level serverLevel;
    private int seenServerEvents;

    public ClientLevel(Level serverLevel) {
        super(serverLevel.getLevelData(), serverLevel.dimension(), serverLevel.registryAccess(),
                serverLevel.dimensionType(), true);
        this.serverLevel = serverLevel;
        // Events from before the client joined are not replayed.
        this.seenServerEvents = serverLevel.levelEventLog.size();
    }

    public Level getServerLevel() {
        return serverLevel;
    }

    @Override
    public ChunkSource getChunkSource() {
        return serverLevel.getChunkSource();
    }

    @Override
    public List<AbstractClientPlayer> players() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft != null && minecraft.player != null && minecraft.level == this
                ? List.of(minecraft.player) : List.of();
    }

    public Iterable<Entity> entitiesForRendering() {
        return serverLevel.getAllEntities();
    }

    @Override
    public Iterable<Entity> getAllEntities() {
        return serverLevel.getAllEntities();
    }

    @Nullable
    @Override
    public Entity getEntity(int id) {
        return serverLevel.getEntity(id);
    }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        return serverLevel.getEntities(except, box, predicate);
    }

    // Read-only view: block changes come from the server level.
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        return false;
    }

    @Override
    public void levelEvent(@Nullable Player player, int type, BlockPos pos, int data) {
        super.levelEvent(player, type, pos, data);
        if (type == 2001) {
            Block block = BuiltInRegistries.BLOCK.byId(data);
            if (block != null) addDestroyBlockEffect(pos, block.defaultBlockState());
        }
    }

    // Delivers the backing level's level events recorded since the last call (the stand-in's packets).
    public void receiveServerLevelEvents() {
        List<LevelEventRecord> events = serverLevel.levelEventLog;
        while (seenServerEvents < events.size()) {
            LevelEventRecord event = events.get(seenServerEvents++);
            levelEvent(event.player(), event.type(), event.pos(), event.data());
        }
    }

    // Break particles: the block's client extension first; unless it handled them, the default fragments.
    public void addDestroyBlockEffect(BlockPos pos, BlockState state) {
        if (state.isAir()) return;
        ParticleEngine particles = Minecraft.getInstance().particleEngine;
        if (!IClientBlockExtensions.of(state).addDestroyEffects(state, this, pos, particles)) {
            particles.destroy(pos, state);
        }
    }

    @Override
    public void createFireworks(double x, double y, double z, double xd, double yd, double zd,
            List<FireworkExplosion> explosions) {
        ParticleEngine particles = Minecraft.getInstance().particleEngine;
        particles.add(new FireworkParticles.Starter(this, x, y, z, xd, yd, zd, particles, explosions));
    }
}
