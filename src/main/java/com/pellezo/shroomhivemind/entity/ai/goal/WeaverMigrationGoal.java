/*
 * Moves a migrating weaver through its colony's migration stages. In BUILDING, listed builders
 * either walk to the current path cell or climb the web column under it. In GATHERING and
 * TRANSFER, participants climb to the top cell and then step onto their own side cell once it is
 * webbed. Every other case holds the weaver in place. Movement goes through walk, which asks
 * WeaverNavigation for a work path ending where an arrival predicate holds, or through direct
 * move-control steering while inside the column web.
 */
package com.pellezo.shroomhivemind.entity.ai.goal;

import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.migration.MigrationController;
import com.pellezo.shroomhivemind.colony.migration.MigrationData;
import com.pellezo.shroomhivemind.colony.task.BlockWork;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;
import com.pellezo.shroomhivemind.entity.ai.navigation.WeaverNavigation;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public final class WeaverMigrationGoal extends Goal {
    private final ShroomWeaver spider;

    public WeaverMigrationGoal(ShroomWeaver spider) {
        this.spider = spider;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // Returning to the colony, a nest task or a combat target all take priority over
        // migration.
        return spider.isMigrating()
                && !spider.shouldReturnToColony()
                && spider.nestTask() == null
                && spider.getTarget() == null;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void stop() {
        // Navigation is left alone when a nest task is set, so stopping this goal does not cancel
        // movement for that task.
        if (spider.nestTask() == null) {
            spider.getNavigation().stop();
        }
    }

    @Override
    public void tick() {
        ColonyData colony = spider.colony();
        if (colony == null) {
            return;
        }
        // A weaver in a different dimension from its colony cannot reach any migration cell, so it
        // just holds.
        if (!colony.dimension().equals(spider.level().dimension())) {
            hold();
            return;
        }

        MigrationData migration = colony.migration();
        switch (migration.stage()) {
            case BUILDING -> approachConstruction(colony);
            case GATHERING, TRANSFER -> ascend(colony);
            default -> {
                // Leave a work search that is still in flight alone.
                if (!((WeaverNavigation) spider.getNavigation()).isSearchingForWork()) {
                    hold();
                }
            }
        }
    }

    private void approachConstruction(ColonyData colony) {
        // Only spiders listed as builders approach the construction; all others hold.
        if (!colony.migration().builders().contains(spider.getUUID())) {
            hold();
            return;
        }
        // The path cell is the layer being built, and the cell below it is where the column would
        // already stand.
        BlockPos layer = MigrationController.pathCell(colony);
        BlockPos centre = layer.below();
        // Above the nest, a web under the path cell is climbed as part of the column.
        if (centre.getY() > colony.nestPos().getY() && isColumnWeb(centre)) {
            if (!climbColumn(colony, centre)) {
                hold();
            }
            return;
        }

        if (spider.level() instanceof ServerLevel level) {
            // The work kind is MIGRATION_CLEAR when the layer cell must be mined and MIGRATION_WEB
            // otherwise, and it decides which feet positions BlockWork accepts as in reach of the
            // layer.
            BlockWork.Kind layerKind = MigrationController.obstacle(level, layer, true) == MigrationController.Obstacle.MINE
                    ? BlockWork.Kind.MIGRATION_CLEAR
                    : BlockWork.Kind.MIGRATION_WEB;
            walk(colony, layer, feet -> BlockWork.canApproachMigrationFrom(
                    level,
                    colony,
                    spider,
                    layerKind,
                    feet,
                    layer
            ));
            return;
        }
        hold();
    }

    private void ascend(ColonyData colony) {
        MigrationData migration = colony.migration();
        UUID self = spider.getUUID();
        // Only migration participants ascend; others hold.
        if (!migration.participants().contains(self)) {
            hold();
            return;
        }

        BlockPos top = MigrationController.topCell(colony);
        // Once at the top height, the weaver moves to its own side cell only after that cell is a
        // cobweb, and until then centres itself on the top cell.
        if (migration.reachedTop(self) && spider.blockPosition().getY() == top.getY()) {
            // At the top, move onto this spider's side cell once its web exists.
            BlockPos sideCell = MigrationController.sideCell(colony, self);
            if (
                    spider.level().isLoaded(sideCell)
                            && spider.level().getBlockState(sideCell).is(Blocks.COBWEB)
            ) {
                walkToCellCenter(colony, sideCell);
            } else {
                walkToCellCenter(colony, top);
            }
            return;
        }

        // Nomadic migrations skip the column and walk straight to the top cell.
        if (migration.nomadic()) {
            walkToCellCenter(colony, top);
            return;
        }
        // climbColumn returns false only when the weaver is inside the column at or above the top
        // height.
        if (climbColumn(colony, top)) {
            return;
        }

        // The column can't be climbed; fall back to the side cell if it is webbed.
        BlockPos sideCell = MigrationController.sideCell(colony, self);
        if (
                spider.level().isLoaded(sideCell)
                        && spider.level().getBlockState(sideCell).is(Blocks.COBWEB)
        ) {
            walkToCellCenter(colony, sideCell);
        } else {
            hold();
        }
    }

    /**
     * Climbs the web column above the nest up to {@code top}, walking to the
     * column first when not already inside it. Returns false once the top is
     * reached from inside the column.
     */
    private boolean climbColumn(ColonyData colony, BlockPos top) {
        // The column starts one block above the nest.
        BlockPos entry = colony.nestPos().above();
        // Inside the column web, steer straight up toward the top cell.
        if (
                sameColumn(spider.blockPosition(), entry)
                        && spider.isInWeb()
                        && !(spider.getY() < entry.getY() - 0.1D)
        ) {
            // Example: with the top at y 70 and the weaver at 65.3, the wanted height is
            // min(70.01, 66.3) = 66.3, so it rises at most one block per request and never targets
            // more than 0.01 above the top.
            if (spider.getY() < top.getY()) {
                WeaverNavigation navigation = (WeaverNavigation) spider.getNavigation();
                if (navigation.isSearchingForWork()) {
                    return true;
                }
                navigation.stop();
                spider.getMoveControl().setWantedPosition(
                        entry.getX() + 0.5D,
                        Math.min(top.getY() + 0.01D, spider.getY() + 1.0D),
                        entry.getZ() + 0.5D,
                        1.0D
                );
                return true;
            }
            // At or above the top height inside the column, the caller decides what comes next.
            return false;
        }

        // Clamps the weaver's own block height into the range from entry to top: with entry 64 and
        // top 70, a weaver at 60 targets 64, one at 67 targets 67 and one at 75 targets 70.
        BlockPos bottom = new BlockPos(
                entry.getX(),
                Math.max(entry.getY(), Math.min(top.getY(), spider.blockPosition().getY())),
                entry.getZ()
        );
        // The clamped cell is used only if it is already webbed; otherwise the weaver walks back
        // to the entry cell.
        BlockPos target = isColumnWeb(bottom) ? bottom : entry;
        walk(colony, target, feet ->
                BlockPos.containing(feet).equals(target)
                        && MigrationController.centered(feet, target)
        );
        return true;
    }

    private boolean isColumnWeb(BlockPos cell) {
        return spider.level().isLoaded(cell)
                && spider.level().getBlockState(cell).is(Blocks.COBWEB);
    }

    private static boolean sameColumn(BlockPos first, BlockPos second) {
        // Compares only X and Z, so any height on the nest column matches.
        return first.getX() == second.getX() && first.getZ() == second.getZ();
    }

    private void walkToCellCenter(ColonyData colony, BlockPos cell) {
        // Inside the target cell, the weaver is steered to the horizontal centre directly instead
        // of through a path, after cancelling any work search so it does not override the
        // steering.
        if (spider.blockPosition().equals(cell)) {
            if (MigrationController.centered(spider.position(), cell)) {
                hold();
            } else {
                WeaverNavigation navigation = (WeaverNavigation) spider.getNavigation();
                navigation.cancelWorkSearch();
                navigation.stop();
                spider.getMoveControl().setWantedPosition(
                        cell.getX() + 0.5D,
                        cell.getY(),
                        cell.getZ() + 0.5D,
                        1.0D
                );
            }
            return;
        }

        walk(colony, cell, feet ->
                BlockPos.containing(feet).equals(cell)
                        && MigrationController.centered(feet, cell)
        );
    }

    private void walk(
            ColonyData colony,
            BlockPos target,
            Predicate<Vec3> arrival
    ) {
        // Arrival is checked first, so a weaver that is already in place just holds.
        if (arrival.test(spider.position())) {
            hold();
            return;
        }

        WeaverNavigation navigation = (WeaverNavigation) spider.getNavigation();
        // Let a pending work search finish before requesting another path.
        if (navigation.isSearchingForWork()) {
            return;
        }

        // A fresh work path is requested toward the single target cell within 64 blocks, ending
        // wherever the arrival predicate accepts the position.
        Path path = navigation.createWorkPath(
                Set.of(target),
                64.0F,
                new MovePurpose(colony.id(), target),
                (position, goal) -> arrival.test(position)
        );
        navigation.moveTo(path, 1.0D);
    }

    /**
     * Pointing the move control at the weaver's own position makes it stop steering as well as
     * stopping its path.
     */
    private void hold() {
        spider.getNavigation().stop();
        spider.getMoveControl().setWantedPosition(
                spider.getX(),
                spider.getY(),
                spider.getZ(),
                1.0D
        );
    }

    /**
     * Identifies a movement request by colony and target cell; as a record it compares by value,
     * so two requests for the same colony and cell are equal.
     */
    private record MovePurpose(UUID colony, BlockPos target) {
    }
}
