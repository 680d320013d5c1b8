/*
 * Picks a new nest site for a colony that is due to wander, spreading the search over many server
 * ticks. tick checks the colony's rules, migration stage and member count, waits until the chunks
 * around the nest are loaded, then tests up to 128 positions of a box around the nest per call,
 * resuming from the cursor kept in NomadData. The first position that validSite and
 * NomadData.withinAllSites accept starts a nomadic migration for all living spiders. A full sweep
 * without one is recorded as a failed search.
 */
package com.pellezo.shroomhivemind.colony.migration;

import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.ColonySavedData;
import com.pellezo.shroomhivemind.colony.NomadData;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class NomadController {
    public static final int MAX_SEARCH_FAILURES = 3;
    private static final int SEARCH_BUDGET = 128;
    private static final int HORIZONTAL_RADIUS = 30;
    /**
     * Truncates to 26, so the box spans 53 layers around the nest.
     */
    private static final int VERTICAL_RADIUS =
            (int) Math.sqrt(720.0);
    private static final int WIDTH = (HORIZONTAL_RADIUS * 2) + 1;
    /**
     * 61 × 61 × 53 = 197213 positions, which at 128 per due tick take 1541 ticks to sweep.
     */
    private static final int CANDIDATES =
            WIDTH * WIDTH * ((VERTICAL_RADIUS * 2) + 1);
    private static final int LOADED_RADIUS = 32;

    public static void tick(ServerLevel level, ColonyData colony) {
        MigrationData migration = colony.migration();
        NomadData nomad = colony.nomad();
        boolean due = colony.surface().rulesEnabled()
                && !migration.active()
                && nomad.due(colony.experience())
                && nomad.retryTicks() <= 0
                && colony.livingSpiders().size() >= MigrationData.MIN_START_MEMBERS
                && migration.stage() != MigrationData.Stage.COOLDOWN
                && migration.stage() != MigrationData.Stage.PEACEFUL
                && (!migration.nomadic()
                || migration.stage() != MigrationData.Stage.PERMANENT)
                && !MigrationController.hasTreeContinuation(level, colony);
        if (!due) return;
        // Returns before touching the cursor, so the scan resumes at the same index once the
        // chunks are loaded.
        if (!searchAreaLoaded(level, colony.nestPos())) return;

        ColonySavedData registry = ColonySavedData.get(level.getServer());
        if (!nomad.searching()) {
            // A new search starts at a random index. Offset plus cursor wraps modulo CANDIDATES,
            // so one sweep visits each index once.
            nomad.beginSearch(level.random.nextInt(CANDIDATES));
        }
        List<BlockPos> previousSites = nomad.history();

        for (int i = 0; i < SEARCH_BUDGET && nomad.searchCursor() < CANDIDATES;
             i++) {
            int index = Math.floorMod(
                    nomad.searchOffset() + nomad.searchCursor(),
                    CANDIDATES
            );
            nomad.advanceSearch();
            // x varies fastest, then z, then y: index 0 is offset (-30, -26, -30), and 98606 =
            // 26·3721 + 30·61 + 30 is the nest itself.
            BlockPos candidate = colony.nestPos().offset(
                    (index % WIDTH) - HORIZONTAL_RADIUS,
                    (index / (WIDTH * WIDTH)) - VERTICAL_RADIUS,
                    ((index / WIDTH) % WIDTH) - HORIZONTAL_RADIUS
            );
            if (!NomadData.withinAllSites(candidate, previousSites)
                    || !validSite(level, candidate)) {
                continue;
            }

            nomad.foundSite();
            // Sorted so the cohort order does not depend on how livingSpiders iterates.
            List<UUID> cohort =
                    colony.livingSpiders().stream().sorted().toList();
            migration.startNomadic(cohort, candidate);
            registry.releaseTasks(colony);
            for (UUID id : cohort) {
                // Spiders not in loaded chunks come back null and are skipped here.
                ShroomWeaver spider = MigrationController.loaded(level, colony, id);
                if (spider != null) spider.enterMigration();
            }
            registry.clearMigrationReturns(colony);
            registry.migrationChanged(colony);
            // Returning skips the surfaceChanged and setDirty below, which save search progress on
            // ticks that find nothing.
            return;
        }
        if (nomad.searchCursor() >= CANDIDATES) {
            nomad.searchFailed(MAX_SEARCH_FAILURES);
        }
        colony.surfaceChanged();
        registry.setDirty();
    }

    /**
     * Requires an air centre, a full-collision floor under each of the nine cells around it, and
     * air in each of the nine cells above. Of the middle layer, only the centre is checked.
     */
    public static boolean validSite(ServerLevel level, BlockPos center) {
        if (level.isOutsideBuildHeight(center.below())
                || level.isOutsideBuildHeight(center.above())
                || !level.isLoaded(center)
                || !level.getBlockState(center).isAir()) return false;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos floor = center.offset(dx, -1, dz);
                BlockPos head = center.offset(dx, 1, dz);
                if (!level.isLoaded(floor) || !level.isLoaded(head)) return false;
                BlockState state = level.getBlockState(floor);
                if (!Block.isShapeFullBlock(
                        state.getCollisionShape(level, floor))
                        || !level.getBlockState(head).isAir()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * False if any chunk with a block within 32 horizontal blocks of source is not in memory;
     * getChunkNow never loads one. Clamping finds each chunk's nearest point: x 40 against chunk 0
     * (x 0 to 15) gives 15, so dx is −25.
     */
    private static boolean searchAreaLoaded(ServerLevel level,
                                            BlockPos source) {
        int minChunkX = (source.getX() - LOADED_RADIUS) >> 4;
        int maxChunkX = (source.getX() + LOADED_RADIUS) >> 4;
        int minChunkZ = (source.getZ() - LOADED_RADIUS) >> 4;
        int maxChunkZ = (source.getZ() + LOADED_RADIUS) >> 4;
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                int nearestX = Math.clamp(
                        source.getX(), chunkX << 4, (chunkX << 4) + 15);
                int nearestZ = Math.clamp(
                        source.getZ(), chunkZ << 4, (chunkZ << 4) + 15);
                int dx = nearestX - source.getX();
                int dz = nearestZ - source.getZ();
                if (dx * dx + dz * dz <= LOADED_RADIUS * LOADED_RADIUS
                        && level.getChunkSource()
                        .getChunkNow(chunkX, chunkZ) == null) return false;
            }
        }
        return true;
    }

    private NomadController() {
    }
}
