// Stand-in for the host class net.minecraft.world.item.component.FireworkExplosion (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.item.component;

import it.unimi.dsi.fastutil.ints.IntList;

public record FireworkExplosion(Shape shape, IntList colors, IntList fadeColors, boolean hasTrail, boolean hasTwinkle) {
    public enum Shape {
        SMALL_BALL(0),
        LARGE_BALL(1),
        STAR(2),
        CREEPER(3),
        BURST(4);

        private final int id;

        Shape(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
