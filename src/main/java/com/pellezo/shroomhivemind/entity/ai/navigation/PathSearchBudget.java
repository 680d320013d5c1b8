/*
 * Caps path search work per game tick across all callers sharing one budget. The first call in a
 * new tick refills remaining to the limit, and each call's reported usage is deducted. Example:
 * limit 100, reserved 30, remaining 100 gives an allowance of 70; using 50 leaves 50.
 */
package com.pellezo.shroomhivemind.entity.ai.navigation;

import java.util.function.IntUnaryOperator;

final class PathSearchBudget {
    private final int limit;
    /**
     * Long.MIN_VALUE ensures the first call refills.
     */
    private long tick = Long.MIN_VALUE;
    private int remaining;

    PathSearchBudget(int limit) {
        this.limit = limit;
    }

    boolean hasRemaining(long now) {
        // A later tick always counts as having budget, since it will refill.
        return tick != now || remaining > 0;
    }

    int advance(long now, IntUnaryOperator search) {
        return advanceKeeping(now, 0, search);
    }

    int advanceKeeping(long now, int reserved, IntUnaryOperator search) {
        if (tick != now) {
            tick = now;
            remaining = limit;
        }
        int allowance = Math.max(0, remaining - reserved);
        int used = search.applyAsInt(allowance);
        // The search must report between 0 and its allowance.
        if (used < 0 || used > allowance) {
            throw new IllegalStateException("Path search exceeded its tick budget");
        }
        remaining -= used;
        return used;
    }
}
