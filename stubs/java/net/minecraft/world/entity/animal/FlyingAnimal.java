// Stand-in for the host class net.minecraft.world.entity.animal.FlyingAnimal (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.entity.animal;

public interface FlyingAnimal {
    boolean isFlying();
}
