package com.pellezo.shroomhivemind.debug;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Players who turned debug reports on. Nobody is enabled until set.
 */
final class DebugMode {

    private final Set<UUID> enabled = new HashSet<>();

    void set(UUID player, boolean enabled) {
        if (enabled) this.enabled.add(player);
        else this.enabled.remove(player);
    }

    boolean enabled(UUID player) {
        return enabled.contains(player);
    }

    void clear() {
        enabled.clear();
    }
}
