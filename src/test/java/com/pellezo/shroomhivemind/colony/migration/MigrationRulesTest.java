/*
 * Tests MigrationData and NomadData directly, and in one world test, against a running colony and
 * a restart. The direct tests share a seeded random and 13 fixed UUIDs. They walk a migration
 * through cancel, cooldown, Peaceful and timeout stages, save and reload it including corrupt
 * saves, and check the nomad site distance rule and experience thresholds. The world test reopens
 * the same save folder to show that stages, reasons and cooldown ticks persist.
 */
package com.pellezo.shroomhivemind.colony.migration;

import static org.junit.jupiter.api.Assertions.*;

import com.pellezo.shroomhivemind.colony.NomadData;
import com.pellezo.shroomhivemind.colony.migration.MigrationData.Reason;
import com.pellezo.shroomhivemind.colony.migration.MigrationData.Stage;

import com.pellezo.shroomhivemind.TestWorld;
import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.ColonySavedData;

import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The rules J16-J18 rest on: migration stages, cooldowns, timeouts, saving, the nomad site rule. */
class MigrationRulesTest {
    /**
     * A fixed seed keeps the random cooldowns the same on every run.
     */
    private final RandomSource random = RandomSource.create(7);
    /**
     * Thirteen participants, UUID(0, 0) through UUID(0, 12).
     */
    private final List<UUID> ids = IntStream.range(0, 13).mapToObj(i -> new UUID(0, i)).toList();

    @Test
    void cancelCooldownPeacefulAndTimeouts() {
        MigrationData m = new MigrationData();
        m.start(ids, 11);
        m.cancel(false, Reason.FLUID, random);
        assertEquals(Stage.COOLDOWN, m.stage());
        assertEquals(Reason.FLUID, m.reason());
        // The cooldown lasts RETRY_COOLDOWN_TICKS calls to waitingTick: after one call fewer it is
        // still COOLDOWN, and the next call makes it READY.
        for (int i = 1; i < MigrationData.RETRY_COOLDOWN_TICKS; i++) m.waitingTick(random);
        assertEquals(Stage.COOLDOWN, m.stage());
        m.waitingTick(random);
        assertEquals(Stage.READY, m.stage());
        assertFalse(m.peaceful());
        // After this second start peaceful() reports true, and the next waitingTick cancels into
        // COOLDOWN with reason PEACEFUL.
        m.start(ids, 11);
        assertTrue(m.peaceful());
        m.waitingTick(random);
        assertEquals(Stage.COOLDOWN, m.stage());
        assertEquals(Reason.PEACEFUL, m.reason());
        // Each attempt runs phaseTick until it returns true and then times out. The first two
        // timeouts give COOLDOWN, the third gives PERMANENT, and after that start throws.
        for (int attempt = 1; attempt <= 3; attempt++) {
            m.start(ids, 11);
            while (!m.phaseTick()) { }
            assertTrue(m.cancelForTimeout(random));
            assertEquals(attempt < 3 ? Stage.COOLDOWN : Stage.PERMANENT, m.stage());
            assertEquals(Reason.BUILD_TIMEOUT, m.reason());
        }
        assertThrows(IllegalStateException.class, () -> m.start(ids, 11));
        MigrationData few = new MigrationData();
        // With only seven of the participants, starting the transfer throws.
        few.start(ids.subList(0, 7), 11);
        few.beginGathering(ids.subList(0, 7));
        assertThrows(IllegalStateException.class, () -> few.beginTransfer(random));
    }

    @Test
    void migrationDataSavesAndRejectsInvalidSaves() {
        MigrationData m = new MigrationData();
        m.start(ids, 11);
        // topY is set straight on the field so its save and load can be checked.
        m.topY = 20;
        m.beginGathering(ids);
        m.arriveAtTop(ids.get(0));
        m.arriveAtTop(ids.get(1));
        MigrationData back = MigrationData.load(m.save());
        assertEquals(Stage.GATHERING, back.stage());
        assertEquals(ids, back.participants());
        assertEquals(20, back.topY());
        assertEquals(1L, back.attemptNumber());
        assertTrue(back.reachedTop(ids.get(1)) && !back.reachedTop(ids.get(2)));
        // ids.get(1) arrived second and reloads with side index 1.
        assertEquals(1, back.sideIndex(ids.get(1)));
        // A TRANSFER save without participants loads as PEACEFUL with reason INVALID_SAVE.
        CompoundTag transfer = m.save();
        transfer.putString("Stage", "TRANSFER");
        transfer.remove("Participants");
        MigrationData invalid = MigrationData.load(transfer);
        assertEquals(Stage.PEACEFUL, invalid.stage());
        assertEquals(Reason.INVALID_SAVE, invalid.reason());
        CompoundTag failed = new CompoundTag();
        failed.putString("Stage", "COOLDOWN");
        // A COOLDOWN save with three timeout failures loads as PERMANENT, and an unknown stage
        // name loads as READY.
        failed.putInt("TimeoutFailures", 3);
        assertEquals(Stage.PERMANENT, MigrationData.load(failed).stage());
        failed.putString("Stage", "NOPE");
        assertEquals(Stage.READY, MigrationData.load(failed).stage());
    }

    @Test
    void nomadSiteRuleFailuresAndFinalDecision() {
        List<BlockPos> sites = List.of(new BlockPos(0, 64, 0));
        // Horizontal distances of 24 and 29.70 from the site, (21, 21) being √882, pass, while 23
        // and 31 fail. A height difference of 6 passes and one of 27 fails.
        assertTrue(NomadData.withinAllSites(new BlockPos(24, 64, 0), sites));
        assertTrue(NomadData.withinAllSites(new BlockPos(21, 70, 21), sites));
        assertFalse(NomadData.withinAllSites(new BlockPos(23, 64, 0), sites));
        assertFalse(NomadData.withinAllSites(new BlockPos(31, 64, 0), sites));
        assertFalse(NomadData.withinAllSites(new BlockPos(24, 91, 0), sites));
        // An empty site list fails. So does a spot 16 from a second site at 40, because the spot
        // must be in range of every site.
        assertFalse(NomadData.withinAllSites(new BlockPos(24, 64, 0), List.of()));
        assertFalse(NomadData.withinAllSites(new BlockPos(24, 64, 0), List.of(sites.get(0), new BlockPos(40, 64, 0))));
        NomadData nomad = new NomadData();
        // A nomad move becomes due at 30 000 experience, not at 29 999.
        assertFalse(nomad.due(29_999));
        assertTrue(nomad.due(30_000));
        // After two search failures retryTicks is SEARCH_RETRY_TICKS and moves are still allowed.
        // The third failure forbids them.
        nomad.searchFailed(NomadController.MAX_SEARCH_FAILURES);
        nomad.searchFailed(NomadController.MAX_SEARCH_FAILURES);
        assertEquals(NomadData.SEARCH_RETRY_TICKS, nomad.retryTicks());
        assertFalse(nomad.forbidden());
        nomad.searchFailed(NomadController.MAX_SEARCH_FAILURES);
        assertTrue(nomad.forbidden());
        // A forbidden nomad reloaded at 40 000 is not due. Crossing 75 000 while forbidden
        // suppresses the final structure.
        assertFalse(NomadData.load(nomad.save(), 40_000).due(40_000));
        nomad.experienceChanged(0, 75_000);
        assertTrue(nomad.finalStructureSuppressed());
        NomadData twice = new NomadData();
        twice.succeeded(new BlockPos(24, 64, 0));
        // After one success a move is not due at 59 999, and after two it is not due even at 100
        // 000.
        assertFalse(twice.due(59_999));
        twice.succeeded(new BlockPos(48, 64, 0));
        assertFalse(twice.due(100_000));
        twice.experienceChanged(74_999, 75_000);
        // Crossing from 74 999 to 75 000 after two successes makes the final structure ready. It
        // can be consumed once, and a second consume returns false.
        assertTrue(twice.finalStructureReady() && twice.consumeFinalStructure() && !twice.consumeFinalStructure());
    }

    // Fluid in the path cancels with FLUID, Peaceful stops an active migration, both survive a restart; nomad site rule.
    @Test
    void fluidBlocksAndPeacefulStopsAMigrationNomadSiteRule() {
        // The folder and ids are kept outside the first world so the second one can reopen the
        // same save and find both colonies.
        Path folder;
        UUID wetId, calmId;
        try (TestWorld world = new TestWorld()) {
            folder = world.folder;
            world.tick(1);
            List<ColonyData> colonies = ColonySavedData.get(world.server).colonies().stream().filter(ColonyData::isActive)
                    .sorted(Comparator.comparingDouble((ColonyData c) -> c.nestPos().distSqr(BlockPos.ZERO))).toList();
            // The two active colonies closest to the origin are taken in order of distance.
            ColonyData wet = colonies.get(0), calm = colonies.get(1);
            wetId = wet.id();
            calmId = calm.id();
            BlockPos nest = wet.nestPos();
            // Cobwebs fill four blocks above the wet nest, and water sits on top of them at five
            // above.
            MigrationJobsTest.fill(world, nest.above(), nest.above(4), Blocks.COBWEB.defaultBlockState());
            world.level.setBlockAndUpdate(nest.above(5), Blocks.WATER.defaultBlockState());
            MigrationJobsTest.members(world, wet, 5000, 13);
            MigrationJobsTest.members(world, calm, 5000, 13);
            // The loop waits up to 40 ticks for the wet colony to fall into cooldown.
            for (int i = 0; i < 40 && wet.migration().stage() != Stage.COOLDOWN; i++) world.tick(1);
            assertEquals(Reason.FLUID, wet.migration().reason());
            assertEquals(Stage.BUILDING, calm.migration().stage());
            // The cooldown counts down one per tick, so ten ticks later it is ten lower.
            int cooldown = wet.migration().ticks();
            world.tick(10);
            assertEquals(cooldown - 10, wet.migration().ticks());
            // Peaceful difficulty stops the calm colony's build and empties its builders. Going
            // back to Normal leaves it in COOLDOWN with reason PEACEFUL.
            world.server.getWorldData().setDifficulty(Difficulty.PEACEFUL);
            world.tick(1);
            assertEquals(Stage.PEACEFUL, calm.migration().stage());
            assertTrue(calm.migration().builders().isEmpty());
            world.server.getWorldData().setDifficulty(Difficulty.NORMAL);
            world.tick(1);
            assertEquals(Stage.COOLDOWN, calm.migration().stage());
            assertEquals(Reason.PEACEFUL, calm.migration().reason());
            // The site is valid at (40, 67, 40) but not one block lower. Stone at (41, 68, 41)
            // makes it invalid.
            BlockPos site = new BlockPos(40, 67, 40);
            assertTrue(NomadController.validSite(world.level, site));
            assertFalse(NomadController.validSite(world.level, site.below()));
            world.level.setBlockAndUpdate(site.offset(1, 1, 1), Blocks.STONE.defaultBlockState());
            assertFalse(NomadController.validSite(world.level, site));
            // A cobweb one west and one below the centre of the site three blocks north makes that
            // site invalid.
            world.level.setBlockAndUpdate(site.offset(-1, -1, -3), Blocks.COBWEB.defaultBlockState());
            assertFalse(NomadController.validSite(world.level, site.offset(0, 0, -3)));
        }
        try (TestWorld again = new TestWorld(folder)) {
            MigrationData wet = ColonySavedData.get(again.server).get(wetId).migration(), calm = ColonySavedData.get(again.server).get(calmId).migration();
            assertEquals(Reason.FLUID, wet.reason());
            assertEquals(Stage.COOLDOWN, calm.stage());
            assertEquals(Reason.PEACEFUL, calm.reason());
            // The cooldown that resumes after the restart is above zero and below its full length
            // minus the ten ticks counted earlier.
            assertTrue(wet.ticks() > 0 && wet.ticks() < MigrationData.RETRY_COOLDOWN_TICKS - 10);
        }
    }
}
