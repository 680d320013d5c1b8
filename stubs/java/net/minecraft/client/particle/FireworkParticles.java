// Stand-in for the host class net.minecraft.client.particle.FireworkParticles (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.client.particle;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.item.component.FireworkExplosion;

public final class FireworkParticles {
    // A firework burst: holds its explosions; sparks are not simulated by the stand-in.
    public static class Starter extends Particle {
        private final List<FireworkExplosion> explosions;

        public Starter(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
                ParticleEngine engine, List<FireworkExplosion> explosions) {
            super(level, x, y, z);
            this.xd = xd;
            this.yd = yd;
            this.zd = zd;
            this.explosions = List.copyOf(explosions);
            this.lifetime = explosions.size() * 2 - 1;
        }

        public List<FireworkExplosion> explosions() {
            return explosions;
        }

        @Override
        public void tick() {
            if (age++ >= lifetime) remove();
        }
    }

    private FireworkParticles() {
    }
}
