/*
 * Formats colony debug reports as chat lines. Every line is a translatable component under the
 * `debug.shroomhivemind.` prefix, and its arguments are plain strings, numbers or nested
 * components. `nest` describes a nest's colony: identity, position, variants, population, room,
 * spawning, chunk loading, migration and experience. `spider` describes one weaver, reusing
 * `snapshot` for its recorded position, task and activity. Small helpers give coordinates,
 * decimals and yes/no or state words a fixed text form.
 */
package com.pellezo.shroomhivemind.debug;

import com.pellezo.shroomhivemind.block.entity.ShroomNestBlockEntity;
import com.pellezo.shroomhivemind.colony.ColonyChunks;
import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.ColonyProgression;
import com.pellezo.shroomhivemind.colony.SpiderSnapshot;
import com.pellezo.shroomhivemind.colony.migration.MigrationController;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;
import com.pellezo.shroomhivemind.entity.WeaverVariant;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

final class DebugReports {
    /**
     * A nest with no colony produces a single "decorative" line with its block position, and
     * nothing else.
     */
    static List<Component> nest(ServerLevel level, ShroomNestBlockEntity nest) {
        List<Component> lines = new ArrayList<>();
        ColonyData colony = nest.getColony();
        if (colony == null) {
            lines.add(text("decorative", block(nest.getBlockPos())));
            return lines;
        }
        lines.add(text("colony", colony.id().toString(), state(colony),
                text(colony.isNatural() ? "natural" : "manual"),
                colony.owner() == null ? text("none") : colony.owner().toString()));
        lines.add(text("position", colony.dimension().location().toString(), block(colony.nestPos())));
        lines.add(text("variants", variant(colony.firstVariant()), variant(colony.secondVariant())));
        // Shows the living count next to the cap derived from experience; `spawnStatus` uses the
        // same cap.
        lines.add(text("population", colony.livingSpiders().size(),
                ColonyProgression.spiderCap(colony.experience())));
        lines.add(text("room", ColonyProgression.scanRadius(colony.experience()),
                colony.room().radius(), colony.room().webPositions().size()));
        // The last argument is "yes" exactly when the spawn countdown has reached 0.
        lines.add(text("spawn", colony.spawnTicks(), spawnStatus(level, colony), yes(colony.spawnTicks() == 0)));
        // Fetched once, because both the loading line and the migration line use its values.
        ColonyChunks.LoadingInfo loading = ColonyChunks.loadingInfo(level.getServer(), colony);
        lines.add(text("loading", colony.windowTicks(), loading.windowChunks(), loading.returnTickets()));
        lines.add(text("migration", text("migration." + colony.migration().stage().name().toLowerCase(Locale.ROOT)),
                colony.migration().ticks(), colony.migration().phaseTicks(),
                colony.migration().phaseLimit(), colony.migration().builders().size(),
                colony.migration().participants().size(), loading.migrationChunks()));
        // The path cell is shown only during an active migration, and the top cell only if that
        // migration's `topY` is also above the nest's Y.
        lines.add(text("migration_path", colony.migration().active() ? block(MigrationController.pathCell(colony))
                : text("none"), colony.migration().active() && colony.migration().topY() > colony.nestPos().getY()
                ? block(MigrationController.topCell(colony)) : text("none"),
                text("migration_reason." + colony.migration().reason().name().toLowerCase(Locale.ROOT))));
        lines.add(text("experience", colony.experience()));
        return lines;
    }

    static List<Component> spider(ShroomWeaver spider) {
        List<Component> lines = new ArrayList<>();
        lines.add(text("spider", spider.getUUID().toString()));
        lines.add(text("health", decimal(spider.biteDamage()), decimal(spider.getHealth()),
                decimal(spider.getMaxHealth())));
        lines.addAll(snapshot(spider.snapshot(), spider.contribution()));
        ColonyData colony = spider.colony();
        // A null `colonyId` means the spider never had a colony. A known id whose colony no longer
        // resolves shows as "ended", the same word `state` uses for an inactive colony.
        if (spider.colonyId() == null) {
            lines.add(text("no_colony"));
        } else {
            lines.add(text("spider_colony", spider.colonyId().toString(),
                    colony == null ? text("ended") : state(colony),
                    spider.lastKnownColonyExperience(), spider.contribution()));
        }
        return lines;
    }

    /**
     * Contribution is passed in separately because it is not read from the snapshot; `spider`
     * supplies it from the live entity.
     */
    static List<Component> snapshot(SpiderSnapshot snapshot, long contribution) {
        List<Component> lines = new ArrayList<>();
        lines.add(text("member_position", variant(snapshot.variant()), snapshot.dimension().location().toString(),
                position(snapshot.position())));
        Component activity = text("activity." + snapshot.activity().name().toLowerCase(Locale.ROOT));
        // When no work is set, the task line repeats the activity text in its place.
        Component work = snapshot.work() == null ? activity
                : text("work." + snapshot.work().name().toLowerCase(Locale.ROOT));
        lines.add(text("task", work, snapshot.block() == null ? text("none") : block(snapshot.block()),
                snapshot.target() == null ? text("none") : snapshot.target().toString()));
        lines.add(text("activity", activity,
                text("control." + snapshot.control().name().toLowerCase(Locale.ROOT)),
                snapshot.progress(), snapshot.duration()));
        lines.add(text("web_contribution", snapshot.webCooldown(), contribution));
        return lines;
    }

    /**
     * The first matching condition wins, in a fixed order. For example, a colony at its cap in a
     * level whose tick rate is frozen reports "frozen", not "limit".
     */
    private static Component spawnStatus(ServerLevel level, ColonyData colony) {
        String status = !level.tickRateManager().runsNormally() ? "frozen"
                : !level.shouldTickBlocksAt(new ChunkPos(colony.nestPos()).toLong()) ? "not_ticking"
                : colony.livingSpiders().size() >= ColonyProgression.spiderCap(colony.experience()) ? "limit"
                : level.getDifficulty() == Difficulty.PEACEFUL ? "peaceful"
                : colony.spawnTicks() == 0 ? "ready" : "countdown";
        return text("spawn." + status);
    }

    private static Component state(ColonyData colony) {
        return text(colony.isActive() ? "active" : "ended");
    }

    private static Component yes(boolean value) {
        return text(value ? "yes" : "no");
    }

    /**
     * Reuses the entity's own translation key instead of the debug prefix, so the variant shows
     * under its normal name.
     */
    private static Component variant(WeaverVariant variant) {
        return Component.translatable("entity.shroomhivemind.shroom_weaver." + variant.id());
    }

    /**
     * `Locale.ROOT` keeps the decimal point a dot regardless of server locale, for example 20.0
     * gives "20.00".
     */
    private static String decimal(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static String position(Vec3 pos) {
        return decimal(pos.x) + ", " + decimal(pos.y) + ", " + decimal(pos.z);
    }

    /**
     * Gives integer coordinates separated by commas, for example "10, 64, -3".
     */
    private static String block(BlockPos pos) {
        return pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
    }

    /**
     * The arguments are passed unchanged as translation arguments, so nested components are
     * localized on the client as well.
     */
    private static Component text(String key, Object... args) {
        return Component.translatable("debug.shroomhivemind." + key, args);
    }

    private DebugReports() {
    }
}
