// Stand-in for the host class net.minecraft.client.particle.ParticleEngine (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

// Nothing is drawn: every added particle is recorded; live ones tick until they expire.
public class ParticleEngine {
    private final ClientLevel level;
    private final List<Particle> added = new ArrayList<>();
    private final List<Particle> live = new ArrayList<>();

    public ParticleEngine(ClientLevel level) {
        this.level = level;
    }

    public void add(Particle particle) {
        added.add(particle);
        live.add(particle);
    }

    public void tick() {
        for (Particle particle : List.copyOf(live)) particle.tick();
        live.removeIf(particle -> !particle.isAlive());
    }

    // Default block break fragments: per shape box a grid of cells about a quarter block wide (at least 2 per
    // axis), one fragment at each cell centre, moving away from the block centre.
    public void destroy(BlockPos pos, BlockState state) {
        if (state.isAir() || !state.shouldSpawnTerrainParticles()) return;
        for (AABB box : state.getShape(level, pos).toAabbs()) {
            int nx = cells(box.maxX - box.minX);
            int ny = cells(box.maxY - box.minY);
            int nz = cells(box.maxZ - box.minZ);
            for (int i = 0; i < nx; i++) {
                for (int j = 0; j < ny; j++) {
                    for (int k = 0; k < nz; k++) {
                        double px = box.minX + (i + 0.5D) * (box.maxX - box.minX) / nx;
                        double py = box.minY + (j + 0.5D) * (box.maxY - box.minY) / ny;
                        double pz = box.minZ + (k + 0.5D) * (box.maxZ - box.minZ) / nz;
                        add(new TerrainParticle(level, pos.getX() + px, pos.getY() + py, pos.getZ() + pz,
                                px - 0.5D, py - 0.5D, pz - 0.5D, state, pos).updateSprite(state, pos));
                    }
                }
            }
        }
    }

    private static int cells(double size) {
        return Math.max(2, (int) Math.ceil(size * 4.0D));
    }

    // Every particle added so far, in order.
    public List<Particle> addedParticles() {
        return Collections.unmodifiableList(added);
    }

    public List<Particle> liveParticles() {
        return Collections.unmodifiableList(live);
    }
}
