package com.pellezo.shroomhivemind.colony;

/** Mappings from a colony's experience value to population and work scale. */
public final class ColonyProgression {
    /** Highest experience total a colony can store. */
    public static final long XP_LIMIT = 9223372036853775807L;

    /**
     * Must stay ascending, because spiderCap stops at the first threshold not reached. Fourteen
     * entries give caps from 2 to 16.
     */
    private static final long[] POPULATION_THRESHOLDS = {
            50L, 160L, 320L, 380L, 440L, 620L, 800L, 1_200L, 1_700L, 2_200L, 2_600L, 3_000L,
            3_750L, 4_300L
    };

    private ColonyProgression() {
    }

    /** Add one grant to an existing total, saturating at its positive storage limit. */
    public static long addExperience(long current, long amount) {
        if (current < 0L || current > XP_LIMIT || amount < 0L) {
            throw new IllegalArgumentException("Experience must be nonnegative and within its storage limit");
        }
        // Adding at most the remaining room prevents overflow. For example, at XP_LIMIT - 10, a
        // grant of 100 adds only 10.
        return current + Math.min(amount, XP_LIMIT - current);
    }

    /** Living-spider cap: two for a new colony plus one for each threshold reached. */
    public static int spiderCap(long experience) {
        int cap = 2;
        for (long threshold : POPULATION_THRESHOLDS) {
            // For example, 400 experience reaches 50, 160, 320 and 380, giving a cap of 6.
            if (experience < threshold) break;
            ++cap;
        }
        return cap;
    }

    /** Search radius, growing from 12 to at most 24 with experience. */
    public static int scanRadius(long experience) {
        // For example, 1000 experience gives 12 + 5 = 17. At 2400 and above, the radius stays at
        // 24.
        return 12 + (int) Math.min(12L, experience / 200L);
    }

    /** Room radius, stepping from 1 up to 6 as experience crosses fixed thresholds. */
    public static int roomRadius(long experience) {
        if (experience < 150L) return 1;
        if (experience < 400L) return 2;
        if (experience < 1_000L) return 3;
        if (experience < 2_000L) return 4;
        if (experience < 3_500L) return 5;
        return 6;
    }

    /** Hunters sent after one target: one, plus one for every further four living spiders. */
    public static int huntersPerTarget(int livingSpiders) {
        // For example, 1 spider gives 1 hunter, 5 give 2 and 9 give 3. Zero or negative gives 0.
        return livingSpiders <= 0 ? 0 : 1 + (livingSpiders - 1) / 4;
    }
}
