// Stand-in for the host class net.minecraft.util.RandomSource (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.util;

// Random numbers; create(long) is a deterministic 48-bit linear congruential generator (java.util.Random style).
public interface RandomSource {
    static RandomSource create() {
        return new Lcg(System.nanoTime() ^ 0x2545F4914F6CDD1DL * Thread.currentThread().threadId());
    }

    static RandomSource create(long seed) {
        return new Lcg(seed);
    }

    /**
     * Here this gives the same synchronized Lcg as the other factories, seeded from
     * System.nanoTime alone, while Minecraft returns a separate thread-safe class seeded from its
     * unique-seed generator.
     */
    static RandomSource createNewThreadSafe() {
        return new Lcg(System.nanoTime());
    }

    static RandomSource createThreadSafe() {
        return new Lcg(System.nanoTime());
    }

    RandomSource fork();

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    default int nextInt(int min, int max) {
        if (min >= max) throw new IllegalArgumentException("bound - origin is non positive");
        return min + nextInt(max - min);
    }

    default int nextIntBetweenInclusive(int min, int max) {
        return nextInt(max - min + 1) + min;
    }

    default double triangle(double center, double spread) {
        return center + spread * (nextDouble() - nextDouble());
    }

    default void consumeCount(int count) {
        for (int i = 0; i < count; i++) nextInt();
    }

    final class Lcg implements RandomSource {
        private static final long MULTIPLIER = 0x5DEECE66DL;
        private static final long INCREMENT = 0xBL;
        private static final long MASK = (1L << 48) - 1;
        private long seed;
        private double nextNextGaussian;
        private boolean haveNextNextGaussian;

        public Lcg(long seed) {
            setSeed(seed);
        }

        @Override
        public RandomSource fork() {
            return new Lcg(nextLong());
        }

        @Override
        public synchronized void setSeed(long seed) {
            this.seed = (seed ^ MULTIPLIER) & MASK;
            haveNextNextGaussian = false;
        }

        /**
         * Concurrent callers are simply serialized by synchronized here, while Minecraft's legacy
         * random source throws when it detects two threads advancing its seed at once.
         */
        private synchronized int next(int bits) {
            seed = seed * MULTIPLIER + INCREMENT & MASK;
            return (int) (seed >>> 48 - bits);
        }

        @Override
        public int nextInt() {
            return next(32);
        }

        @Override
        public int nextInt(int bound) {
            if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
            if ((bound & -bound) == bound) return (int) ((long) bound * next(31) >> 31);
            int bits;
            int value;
            do {
                bits = next(31);
                value = bits % bound;
            } while (bits - value + (bound - 1) < 0);
            return value;
        }

        @Override
        public long nextLong() {
            return ((long) next(32) << 32) + next(32);
        }

        @Override
        public boolean nextBoolean() {
            return next(1) != 0;
        }

        @Override
        public float nextFloat() {
            return next(24) / (float) (1 << 24);
        }

        @Override
        public double nextDouble() {
            return (((long) next(26) << 27) + next(27)) * 0x1.0p-53;
        }

        @Override
        public synchronized double nextGaussian() {
            if (haveNextNextGaussian) {
                haveNextNextGaussian = false;
                return nextNextGaussian;
            }
            double v1;
            double v2;
            double s;
            do {
                v1 = 2.0 * nextDouble() - 1.0;
                v2 = 2.0 * nextDouble() - 1.0;
                s = v1 * v1 + v2 * v2;
            } while (s >= 1.0 || s == 0.0);
            double multiplier = StrictMath.sqrt(-2.0 * StrictMath.log(s) / s);
            nextNextGaussian = v2 * multiplier;
            haveNextNextGaussian = true;
            return v1 * multiplier;
        }
    }
}
