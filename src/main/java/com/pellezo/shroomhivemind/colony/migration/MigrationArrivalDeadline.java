/*
 * Counts how long a migration participant has been away from the side webs, and signals once it
 * has stayed away for LIMIT consecutive calls without chasing a target. The state round-trips
 * through a CompoundTag.
 */
package com.pellezo.shroomhivemind.colony.migration;

import net.minecraft.nbt.CompoundTag;

final class MigrationArrivalDeadline {
    static final int LIMIT = 1200;
    private int ticks;
    private boolean present;
    private boolean chasing;

    int ticks() {
        return this.ticks;
    }

    boolean pursuitStarted() {
        boolean changed = !this.chasing;
        this.chasing = true;
        return changed;
    }

    /**
     * Being present or chasing pauses the count, and leaving either state restarts it from zero.
     * Otherwise ticks climbs to LIMIT and stays there, so an absent, idle spider gets true on its
     * 1200th consecutive call and on every call after.
     */
    boolean advance(boolean present, boolean chasing) {
        if (present) {
            this.ticks = 0;
            this.present = true;
            this.chasing = chasing;
            return false;
        }
        if (this.present) {
            this.ticks = 0;
        }
        this.present = false;
        if (chasing) {
            this.chasing = true;
            return false;
        }
        if (this.chasing) {
            this.ticks = 0;
        }
        this.chasing = false;
        if (this.ticks < LIMIT) {
            this.ticks++;
        }
        return this.ticks >= LIMIT;
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Ticks", this.ticks);
        tag.putBoolean("Present", this.present);
        tag.putBoolean("Chasing", this.chasing);
        return tag;
    }

    static MigrationArrivalDeadline load(CompoundTag tag) {
        MigrationArrivalDeadline deadline = new MigrationArrivalDeadline();
        deadline.ticks = Math.clamp(tag.getInt("Ticks"), 0, LIMIT);
        deadline.present = tag.getBoolean("Present");
        deadline.chasing = tag.getBoolean("Chasing");
        return deadline;
    }
}
