// Stand-in for the host class net.minecraft.util.StaticCache2D (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.util;

import java.util.function.Consumer;

// A square of values around a centre, built once by the initializer.
public class StaticCache2D<T> {
    private final int minX;
    private final int minZ;
    private final int sizeX;
    private final int sizeZ;
    private final Object[] cache;

    public static <T> StaticCache2D<T> create(int centerX, int centerZ, int range, Initializer<T> initializer) {
        int minX = centerX - range;
        int minZ = centerZ - range;
        int size = 2 * range + 1;
        return new StaticCache2D<>(minX, minZ, size, size, initializer);
    }

    private StaticCache2D(int minX, int minZ, int sizeX, int sizeZ, Initializer<T> initializer) {
        this.minX = minX;
        this.minZ = minZ;
        this.sizeX = sizeX;
        this.sizeZ = sizeZ;
        this.cache = new Object[sizeX * sizeZ];
        for (int x = minX; x < minX + sizeX; x++) {
            for (int z = minZ; z < minZ + sizeZ; z++) {
                cache[getIndex(x, z)] = initializer.get(x, z);
            }
        }
    }

    public void forEach(Consumer<T> consumer) {
        for (Object o : cache) consumer.accept(cast(o));
    }

    public T get(int x, int z) {
        if (!contains(x, z)) throw new IllegalArgumentException("Requested out of range value (" + x + "," + z + ") from " + this);
        return cast(cache[getIndex(x, z)]);
    }

    public boolean contains(int x, int z) {
        int dx = x - minX;
        int dz = z - minZ;
        return dx >= 0 && dx < sizeX && dz >= 0 && dz < sizeZ;
    }

    @SuppressWarnings("unchecked")
    private T cast(Object o) {
        return (T) o;
    }

    private int getIndex(int x, int z) {
        return (x - minX) * sizeZ + (z - minZ);
    }

    @Override
    public String toString() {
        return "StaticCache2D[" + minX + ", " + minZ + ", " + (minX + sizeX) + ", " + (minZ + sizeZ) + "]";
    }

    @FunctionalInterface
    public interface Initializer<T> {
        T get(int x, int z);
    }
}
