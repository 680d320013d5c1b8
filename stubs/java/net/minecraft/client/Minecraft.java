// Stand-in for the host class net.minecraft.client.Minecraft (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.annotation.Nullable;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

// The stand-in client: no window, no audio. Created by the launcher with start(level, player); sounds, particles
// and entity renders are recorded for reading.
public class Minecraft {
    // Block light 15 and sky light 15, packed as the renderers expect.
    public static final int FULL_BRIGHT = 15 << 4 | 15 << 20;
    @Nullable
    private static volatile Minecraft instance;

    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    public final ParticleEngine particleEngine;
    private final SoundManager soundManager = new SoundManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher =
            new EntityRenderDispatcher(blockRenderer, new EntityModelSet());
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();

    private Minecraft(ClientLevel level, @Nullable LocalPlayer player) {
        this.level = level;
        this.player = player;
        this.particleEngine = new ParticleEngine(level);
    }

    // Stand-in client start: the calling thread becomes the client thread. Replaces any earlier client.
    public static Minecraft start(ClientLevel level, @Nullable LocalPlayer player) {
        Minecraft minecraft = new Minecraft(level, player);
        instance = minecraft;
        minecraft.followServerPlayer();
        return minecraft;
    }

    // Null until a client has been started.
    public static Minecraft getInstance() {
        return instance;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == thread;
    }

    // Runs at once on the client thread, otherwise at the start of the next client tick.
    public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else tasks.add(task);
    }

    public boolean shouldEntityAppearGlowing(Entity entity) {
        return entity.isCurrentlyGlowing();
    }

    // One client tick: queued tasks, the server level's events (break particles), then sounds, then particles.
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        if (level != null) level.receiveServerLevelEvents();
        followServerPlayer();
        soundManager.tick();
        particleEngine.tick();
    }

    // The local player mirrors the backing level's player with the same UUID (same name): position and rotation.
    private void followServerPlayer() {
        if (player == null || level == null) return;
        for (Player other : level.getServerLevel().players()) {
            if (other.getUUID().equals(player.getUUID())) {
                player.setPos(other.getX(), other.getY(), other.getZ());
                player.setYRot(other.getYRot());
                player.setXRot(other.getXRot());
                player.yHeadRot = other.yHeadRot;
                player.yBodyRot = other.yBodyRot;
                return;
            }
        }
    }

    // Renders every entity of the client level that has a registered renderer, each into its own recording
    // buffer source (camera at the world origin, full brightness). Entities without a renderer are left out.
    public Map<Entity, MultiBufferSource.BufferSource> renderEntities(float partialTick) {
        Map<Entity, MultiBufferSource.BufferSource> rendered = new LinkedHashMap<>();
        if (level == null) return rendered;
        for (Entity entity : level.entitiesForRendering()) {
            if (entityRenderDispatcher.getRenderer(entity) == null) continue;
            MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
            entityRenderDispatcher.render(entity, entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(),
                    partialTick, new PoseStack(), buffers, FULL_BRIGHT);
            rendered.put(entity, buffers);
        }
        return rendered;
    }
}
