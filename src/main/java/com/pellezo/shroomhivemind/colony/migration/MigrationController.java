/*
 * Drives a colony's nest migration on the server. A pre-tick hook advances waiting timers and
 * nomad cooldowns for active overworld colonies. tick() starts a migration from READY once the
 * colony has 5000 experience and enough living spiders, then steps it through BUILDING, GATHERING
 * and TRANSFER. Building grows a cobweb path up the nest column, moving pathY and topY through
 * MigrationPath.advance, webPlaced and blockCleared. Gathering waits for participants to stand
 * centered on dry webs around the top cell, and transfer moves the nest block there and turns the
 * old one into a loot chest. Stage, heights, participant sets and arrival deadlines live in the
 * colony's MigrationData, and changes are reported through ColonySavedData.migrationChanged.
 */
package com.pellezo.shroomhivemind.colony.migration;

import com.pellezo.shroomhivemind.block.ModBlocks;
import com.pellezo.shroomhivemind.block.entity.ShroomNestBlockEntity;
import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.ColonySavedData;
import com.pellezo.shroomhivemind.colony.SpiderSnapshot;
import com.pellezo.shroomhivemind.colony.SurfaceExposure;
import com.pellezo.shroomhivemind.colony.task.BlockWork;
import com.pellezo.shroomhivemind.colony.task.NestTask;
import com.pellezo.shroomhivemind.colony.task.WoodenMining;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;
import com.pellezo.shroomhivemind.worldgen.NestStructures;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** Server-side lifecycle of colony nest migrations. */
@EventBusSubscriber(modid = "shroomhivemind")
public final class MigrationController {
    /**
     * FREE cells can be entered and MINE cells dug through. TEMPORARY cancels without hibernation,
     * and PERMANENT, on the vertical path, cancels with hibernation.
     */
    public enum Obstacle { FREE, MINE, TEMPORARY, PERMANENT }

    /**
     * Skips non-server levels, other dimensions, peaceful difficulty and frozen or stepping tick
     * rates. The colony is saved only when one of the two timers reports a change.
     */
    @SubscribeEvent
    public static void beforeLevelTick(LevelTickEvent.Pre event) {
        if (!(event.getLevel() instanceof ServerLevel level)
            || !level.dimension().equals(Level.OVERWORLD) || level.getDifficulty() == Difficulty.PEACEFUL
            || !level.tickRateManager().runsNormally()) return;
        ColonySavedData data = ColonySavedData.get(level.getServer());
        for (ColonyData colony : data.colonies()) {
            if (!colony.isActive() || !colony.dimension().equals(level.dimension())) continue;
            boolean changed = colony.migration().waitingTick(level.random);
            changed |= colony.nomad().cooldownTick();
            if (changed) data.migrationChanged(colony);
        }
    }

    /**
     * On peaceful difficulty the migration is reset through peaceful() and saved only if that
     * changed something. Colonies under surface rules with no running migration are handed to
     * NomadController instead.
     */
    public static void tick(ServerLevel level, ColonyData colony) {
        MigrationData migration = colony.migration();
        if (!colony.isActive() || !level.dimension().equals(Level.OVERWORLD)) return;
        ColonySavedData data = ColonySavedData.get(level.getServer());
        if (level.getDifficulty() == Difficulty.PEACEFUL) {
            if (migration.peaceful()) data.migrationChanged(colony);
            return;
        }
        if (colony.surface().rulesEnabled() && !migration.active()) {
            NomadController.tick(level,colony);
            return;
        }
        if (migration.stage==MigrationData.Stage.READY && colony.experience()>=5000) {
            List<UUID> participants = colony.livingSpiders().stream().sorted().toList();
            // Returning here leaves the colony unsaved and READY, so the start is retried on the
            // next tick. The participants are sorted so the list order does not depend on set
            // iteration.
            if (participants.size()<MigrationData.MIN_START_MEMBERS || hasTreeContinuation(level, colony)) return;
            BlockPos side = colony.nestPos().above();
            // A nest open to the sky with no cobweb above it cancels with hibernation and the
            // OPEN_SKY reason. Otherwise the path starts one block above the nest, and the top is
            // provisionally the nest's own height.
            if (SurfaceExposure.isOpen(level, colony.nestPos())
                    && !level.getBlockState(side).is(Blocks.COBWEB)) {
                migration.cancel(true, MigrationData.Reason.OPEN_SKY, level.random);
            } else {
                migration.start(participants, side.getY());
                migration.topY = colony.nestPos().getY();
                data.releaseTasks(colony);
                for (UUID id : colony.livingSpiders()) {
                    ShroomWeaver spider = loaded(level, colony, id);
                    if (spider != null) spider.enterMigration();
                }
                data.clearMigrationReturns(colony);
            }
        } else if (migration.active()) tickActive(level, colony, migration);
        else return;
        data.migrationChanged(colony);
    }

    /**
     * Reports whether any living spider is still busy continuing a tree task. Unloaded spiders are
     * judged by their last snapshot. A loaded spider counts only if its task is still inside the
     * task area and still matches the world.
     */
    static boolean hasTreeContinuation(ServerLevel level, ColonyData colony) {
        for (UUID id : colony.livingSpiders()) {
            ShroomWeaver spider = loaded(level, colony, id);
            if (spider == null) {
                SpiderSnapshot snapshot = colony.lastKnownSpider(id);
                if (snapshot != null && snapshot.treeContinuation()) return true;
                continue;
            }
            NestTask task = spider.nestTask();
            if (task != null && task.treeContinuation()
                    && BlockWork.inTaskArea(colony, task.kind(), task.target())
                    && BlockWork.matches(level, task, spider)) return true;
        }
        return false;
    }

    /**
     * The timeout runs first, so a cancelled migration does no further stage work in this tick.
     * Arrival tracking only runs while spiders are expected at the top, in GATHERING and TRANSFER.
     */
    private static void tickActive(ServerLevel level, ColonyData colony, MigrationData migration) {
        if (timeout(level, colony)) return;
        migration.updateParticipants(colony.livingSpiders());
        if (migration.stage == MigrationData.Stage.GATHERING || migration.stage == MigrationData.Stage.TRANSFER) {
            updateArrivals(level, colony);
            updateArrivalDeadlines(level, colony);
        }
        switch (migration.stage) {
            case BUILDING -> {
                migration.updateBuilders(colony.livingSpiders());
                if (migration.builders.isEmpty()) { cancel(level, colony, false, MigrationData.Reason.BUILDERS_DEAD); return; }
                // The ceiling is one below the highest non-air block in the nest column, which
                // bounds how far MigrationPath.advance may build.
                int ceiling = level.getHeight(Heightmap.Types.WORLD_SURFACE, colony.nestPos().getX(), colony.nestPos().getZ()) - 1;
                if (MigrationPath.advance(level, colony.nestPos(), ceiling, migration)) {
                    migration.beginGathering(colony.livingSpiders());
                } else {
                    // The vertical path can hit permanent obstacles, unlike the horizontal top platform.
                    Obstacle blocker = obstacle(level, pathCell(colony), true);
                    // Only a blocker at the current path cell cancels. PERMANENT also hibernates
                    // the colony. The reason favours GRIEFING when mob griefing is off, then FLUID
                    // for water, lava or bubble columns, and otherwise TOOL.
                    if (blocker == Obstacle.PERMANENT || blocker == Obstacle.TEMPORARY) {
                        MigrationData.Reason reason = !level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)
                            ? MigrationData.Reason.GRIEFING : isLiquidBlock(level.getBlockState(pathCell(colony))) ? MigrationData.Reason.FLUID : MigrationData.Reason.TOOL;
                        cancel(level, colony, blocker == Obstacle.PERMANENT, reason);
                        return;
                    }
                }
            }
            case GATHERING -> {
                BlockPos top = topCell(colony);
                for (Direction direction : Direction.Plane.HORIZONTAL) {
                    // Any of the four cells around the top that is neither free nor mineable
                    // aborts the gathering without hibernation.
                    Obstacle obstacle = obstacle(level, top.relative(direction), false);
                    if (obstacle == Obstacle.PERMANENT || obstacle == Obstacle.TEMPORARY) {
                        cancel(level, colony, false, MigrationData.Reason.PLATFORM);
                        return;
                    }
                }
                if (platformFilled(level, colony)) migration.beginTransfer(level.random);
            }
            case TRANSFER -> {
                // If a spider steps off its side web or a web disappears, the stage drops back to
                // GATHERING. The transfer timer is then not ticked.
                if (!platformFilled(level, colony)) { migration.transition(MigrationData.Stage.GATHERING); return; }
                particles(level, colony);
                if (migration.timerTick()) transfer(level, colony);
            }
            default -> {
            }
        }
    }

    /**
     * Kills participants that have been away from the side webs for too long. Each spider is
     * searched across all server levels, so one that changed dimension is still read live. A
     * spider that is not loaded anywhere is judged from its last known snapshot.
     */
    private static void updateArrivalDeadlines(ServerLevel level, ColonyData colony) {
        MigrationData migration = colony.migration();
        ColonySavedData store = ColonySavedData.get(level.getServer());
        // Iterates a copy, so the loop is unaffected if the participant set changes while members
        // are killed.
        for (UUID id : List.copyOf(migration.participants)) {
            ShroomWeaver spider = null;
            for (ServerLevel candidateLevel : level.getServer().getAllLevels()) {
                spider = loaded(candidateLevel, colony, id);
                if (spider != null) break;
            }
            SpiderSnapshot last = spider == null ? colony.lastKnownSpider(id) : spider.snapshot();
            boolean present = last != null && last.dimension().equals(level.dimension())
                && atSideWeb(level, colony, BlockPos.containing(last.position()));
            // An unloaded spider counts as chasing only if its snapshot recorded a target while
            // ATTACKING. A loaded one needs a target that is alive and not removed.
            boolean chasing = spider == null ? last != null && last.target() != null && last.activity()==SpiderSnapshot.Activity.ATTACKING
                : spider.getTarget() != null && spider.getTarget().isAlive() && !spider.getTarget().isRemoved();
            if (migration.arrivalDeadlines.get(id).advance(present, chasing)) store.killMigrationMember(level.getServer(), colony, id);
        }
        // Re-syncs the participants with the colony's living spiders after any kills made above.
        migration.updateParticipants(colony.livingSpiders());
    }

    /**
     * A side web is any of the four horizontal neighbours of the top cell: same Y and a Manhattan
     * distance of 1. It must also be loaded and hold a dry web.
     */
    private static boolean atSideWeb(ServerLevel level, ColonyData colony, BlockPos pos) {
        BlockPos top = topCell(colony);
        return pos.getY() == top.getY() && top.distManhattan(pos) == 1 && level.isLoaded(pos)
            && MigrationPath.dryWeb(level, pos);
    }

    /**
     * The first pass clears arrival state for loaded spiders standing neither on the top cell nor
     * on a side web. That way a spider that wandered off and came back is registered afresh in the
     * second pass of the same tick.
     */
    private static void updateArrivals(ServerLevel level, ColonyData colony) {
        MigrationData migration = colony.migration();
        for (UUID id : migration.participants) {
            ShroomWeaver spider = loaded(level, colony, id);
            if (spider != null && !spider.blockPosition().equals(topCell(colony)) && !atSideWeb(level, colony, spider.blockPosition()))
                migration.leftTop(id);
        }
        for (UUID id : migration.participants) {
            ShroomWeaver spider = loaded(level, colony, id);
            if (spider == null) continue;
            BlockPos pos = spider.blockPosition();
            // Nomadic migrations have no vertical path, so standing on the destination counts as
            // both entering the path and arriving.
            if (migration.nomadic() && pos.equals(topCell(colony))) { migration.enteredPath.add(id); migration.arriveAtTop(id); }
            // A spider counts as on the path when it is in a cobweb in the nest column, strictly
            // above the nest and no higher than topY.
            if (pos.getX()==colony.nestPos().getX()&&pos.getZ()==colony.nestPos().getZ()&&pos.getY()>colony.nestPos().getY()&&pos.getY()<=migration.topY&&level.getBlockState(pos).is(Blocks.COBWEB)) migration.enteredPath.add(id);
            if (migration.enteredPath.contains(id) && spider.blockPosition().equals(topCell(colony))) migration.arriveAtTop(id);
            if (migration.reachedTop.contains(id)) migration.sideIndex(id);
        }
    }

    /**
     * Cancels only when phaseTick() and cancelForTimeout(...) both return true. cancelForTimeout
     * is not evaluated unless phaseTick() does.
     */
    private static boolean timeout(ServerLevel level, ColonyData colony) {
        MigrationData migration = colony.migration();
        if (!migration.phaseTick() || !migration.cancelForTimeout(level.random)) return false;
        releaseParticipants(level, colony);
        ColonySavedData.get(level.getServer()).migrationChanged(colony);
        return true;
    }

    public static void cancel(ServerLevel level, ColonyData colony, boolean hibernation, MigrationData.Reason reason) {
        colony.migration().cancel(hibernation, reason, level.random);
        releaseParticipants(level, colony);
        ColonySavedData.get(level.getServer()).migrationChanged(colony);
    }

    /**
     * Unloaded cells and liquid blocks are always TEMPORARY. The build-height limit is PERMANENT
     * for the vertical path but only TEMPORARY sideways.
     */
    public static Obstacle obstacle(ServerLevel level, BlockPos pos, boolean vertical) {
        if (level.isOutsideBuildHeight(pos)) return vertical?Obstacle.PERMANENT:Obstacle.TEMPORARY;
        if (!level.isLoaded(pos)) return Obstacle.TEMPORARY;
        BlockState state=level.getBlockState(pos); boolean griefing=level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
        if(isLiquidBlock(state)) return Obstacle.TEMPORARY;
        if(vertical) return classifyBuilding(state.isAir() || state.is(Blocks.COBWEB), breakable(level,pos,state), griefing);
        // Here fluid means any non-empty fluid state, so a waterlogged block also counts as fluid.
        return classify(state.isAir() || state.is(Blocks.COBWEB), !state.getFluidState().isEmpty(),
            WoodenMining.harvestDuration(level,pos,state), WoodenMining.isOre(state), griefing, false);
    }

    /// Horizontal migration paths never treat a harvestable ore as a permanent obstacle.
    static Obstacle classify(boolean clear, boolean fluid, long harvestDuration, boolean protectedOre, boolean griefing, boolean building) {
        // Example: stone with griefing on, a non-negative harvest duration and no ore flag passes
        // every check and is MINE. An unharvestable solid block is TEMPORARY here and PERMANENT
        // only when building is true.
        if (fluid || (!clear && harvestDuration < 0L)) return building ? Obstacle.PERMANENT : Obstacle.TEMPORARY;
        if (clear) return Obstacle.FREE;
        if (protectedOre || !griefing) return Obstacle.TEMPORARY;
        return Obstacle.MINE;
    }

    /// Vertical paths treat unbreakable blocks as permanent, while disabled griefing only blocks temporarily.
    static Obstacle classifyBuilding(boolean clear, boolean breakable, boolean griefing) {
        // Griefing is checked before clearness, so with griefing off even an air or cobweb cell
        // reports TEMPORARY.
        if (!griefing) return Obstacle.TEMPORARY;
        if (clear) return Obstacle.FREE;
        return breakable ? Obstacle.MINE : Obstacle.PERMANENT;
    }

    /**
     * Rejects forbidden blocks, cobwebs, liquids and any block whose hardness is negative or not
     * finite, such as bedrock's hardness of -1.
     */
    private static boolean breakable(ServerLevel level,BlockPos pos,BlockState state){
        float hardness=state.getDestroySpeed(level,pos);
        return !WoodenMining.isForbidden(state)&&!state.is(Blocks.COBWEB)&&!isLiquidBlock(state)&&Float.isFinite(hardness)&&hardness>=0.0F;
    }

    private static boolean isLiquidBlock(BlockState state) {
        return state.is(Blocks.WATER) || state.is(Blocks.LAVA)
            || state.is(Blocks.BUBBLE_COLUMN);
    }

    public static long miningDuration(ServerLevel level,BlockPos pos,BlockState state,boolean building){
        // -1 means the block may not be mined. This holds for unloaded cells, unbreakable blocks
        // and whenever mob griefing is off.
        if(!level.isLoaded(pos)||!breakable(level,pos,state)||!level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING))return -1L;
        // Outside of building, blocks a wooden tool cannot mine are refused.
        return !building&&WoodenMining.duration(level,pos,state)<0L?-1L:WoodenMining.breakingDuration(level,pos,state);
    }

    /**
     * Once a nomadic migration has a destination, pathCell and topCell both collapse to it.
     * Otherwise they are the nest column at pathY and at topY respectively.
     */
    public static BlockPos pathCell(ColonyData colony){
        return colony.migration().nomadic() && colony.migration().destination()!=null ? colony.migration().destination()
            : new BlockPos(colony.nestPos().getX(), colony.migration().pathY, colony.nestPos().getZ());
    }
    public static BlockPos topCell(ColonyData colony){
        return colony.migration().nomadic() && colony.migration().destination()!=null ? colony.migration().destination()
            : new BlockPos(colony.nestPos().getX(), colony.migration().topY, colony.nestPos().getZ());
    }
    /**
     * The spider's side index is turned into one of the four horizontal directions around the top
     * cell.
     */
    public static BlockPos sideCell(ColonyData colony, UUID spider){
        return topCell(colony).relative(Direction.from2DDataValue(colony.migration().sideIndex(spider)));
    }
    /**
     * Example: block x 10 with position x 10.55 gives |10.55 - 10 - 0.5| = 0.05, which is under
     * 0.1 and so centered. Both x and z must pass.
     */
    public static boolean centered(Vec3 position,BlockPos pos){return Math.abs(position.x-pos.getX()-.5)<.1&&Math.abs(position.z-pos.getZ()-.5)<.1;}

    public static boolean canWork(ColonyData colony,UUID spider,BlockWork.Kind kind,BlockPos pos,Vec3 position){
        return canWorkPosition(colony, spider, kind, pos, position);
    }

    /**
     * During BUILDING only builders may work, and only at the path cell. Otherwise work is allowed
     * only in GATHERING, on a cell next to the top. Web placement is open to any participant,
     * while other migration work also needs a spider that has reached the top and stands in the
     * top cell. TRANSFER allows nothing.
     */
    static boolean canWorkPosition(ColonyData colony,UUID spider,BlockWork.Kind kind,BlockPos pos,Vec3 position){
        MigrationData m=colony.migration();
        if(!kind.isMigration()||!m.active())return false;
        if(m.stage== MigrationData.Stage.BUILDING)return m.builders.contains(spider)&&pos.equals(pathCell(colony));
        BlockPos top=topCell(colony);
        return m.stage== MigrationData.Stage.GATHERING&&m.participants.contains(spider)&&(kind== BlockWork.Kind.MIGRATION_WEB||(m.reachedTop.contains(spider)&&BlockPos.containing(position).equals(top)))&&pos.getY()==top.getY()&&top.distManhattan(pos)==1;
    }

    /**
     * Ignored unless a builder placed it at the path cell during BUILDING. A web that can see the
     * sky becomes the top, the path moves one above it, and gathering begins.
     */
    public static void webPlaced(ServerLevel level,ColonyData colony,UUID builder,BlockPos pos){
        MigrationData m=colony.migration();if(m.stage!= MigrationData.Stage.BUILDING||!m.builders.contains(builder)||!pos.equals(pathCell(colony)))return;
        if(MigrationSky.canSeeSky(level,pos)){m.topY=pos.getY();m.pathY=pos.getY()+1;m.beginGathering(colony.livingSpiders());}ColonySavedData.get(level.getServer()).migrationChanged(colony);
    }
    /**
     * Clearing the path cell can only raise topY, never lower it.
     */
    public static void blockCleared(ServerLevel level,ColonyData colony,UUID builder,BlockPos pos){
        MigrationData m=colony.migration();if(m.stage== MigrationData.Stage.BUILDING&&m.builders.contains(builder)&&pos.equals(pathCell(colony))){m.topY=Math.max(m.topY,pos.getY());ColonySavedData.get(level.getServer()).migrationChanged(colony);}
    }

    /**
     * Each of the four sides must be loaded, hold a dry web and carry at least SIDE_MINIMUM
     * arrived participants centered on it. A spider occupies only one block position, so it is
     * counted for at most one side.
     */
    private static boolean platformFilled(ServerLevel level, ColonyData colony) {
        MigrationData migration = colony.migration();
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos side = topCell(colony).relative(direction);
            if (!level.isLoaded(side) || !MigrationPath.dryWeb(level, side)) return false;
            long count = migration.participants.stream().map(id -> loaded(level, colony, id))
                .filter(spider -> spider != null && migration.reachedTop.contains(spider.getUUID())
                    && spider.blockPosition().equals(side) && centered(spider.position(), side)).count();
            if (count < MigrationData.SIDE_MINIMUM) return false;
        }
        return true;
    }

    private static void particles(ServerLevel level, ColonyData colony) {
        // Emits once every 20 game ticks, with one mycelium particle per loaded participant.
        if (level.getGameTime() % 20 != 0L) return;
        for (UUID id : colony.migration().participants) {
            ShroomWeaver spider = loaded(level, colony, id);
            if (spider != null) level.sendParticles(ParticleTypes.MYCELIUM, spider.getX(), spider.getY() + .25, spider.getZ(), 1, 0, 0, 0, 0);
        }
    }

    private static void transfer(ServerLevel level, ColonyData colony) {
        if (!level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) {
            cancel(level, colony, false, MigrationData.Reason.GRIEFING);
            return;
        }
        BlockPos oldPos = colony.nestPos();
        BlockPos newPos = topCell(colony);
        AABB newNest = new AABB(newPos);
        for (UUID id : colony.livingSpiders()) {
            ShroomWeaver spider = loaded(level, colony, id);
            // The box is shrunk by 1.0E-6 so a spider only touching the cell's faces does not
            // block. A spider inside the target cell makes the transfer return without changes.
            if (spider != null && spider.getBoundingBox().deflate(1.0E-6).intersects(newNest)) return;
        }
        BlockState old = level.getBlockState(newPos);
        // A nomadic destination must still be air, while a vertical path must still end in a
        // cobweb. The old nest block must also remain, or the migration is cancelled as
        // PATH_CHANGED.
        boolean ready = colony.migration().nomadic() ? old.isAir() : old.is(Blocks.COBWEB);
        if (ready && level.getBlockState(oldPos).is(ModBlocks.SHROOM_NEST.get())) {
            if (!level.setBlockAndUpdate(newPos, ModBlocks.SHROOM_NEST.get().defaultBlockState())) return;
            ColonySavedData data = ColonySavedData.get(level.getServer());
            ColonyData destination = data.migrate(colony, newPos, level.random);
            // The nest block is placed before data.migrate, so a null result can be undone by
            // restoring the previous block state.
            if (destination == null) {
                level.setBlockAndUpdate(newPos, old);
                return;
            }
            if (destination.surface().captureMigrationClearance(level, newPos)) {
                destination.surfaceChanged();
                data.setDirty();
            }
            if (level.getBlockEntity(newPos) instanceof ShroomNestBlockEntity be) be.bindColony(destination);
            data.finishMigrationMembers(level.getServer(), destination);
            NestStructures.remove(level, colony);
            NestStructures.moved(level, destination);
            // The abandoned nest becomes a loot chest.
            if (level.setBlockAndUpdate(oldPos, Blocks.CHEST.defaultBlockState()) && level.getBlockEntity(oldPos) instanceof ChestBlockEntity chest) {
                // The chest's loot seed comes from the level random, so each abandoned nest rolls
                // its own contents.
                chest.setLootTable(BuiltInLootTables.ABANDONED_MINESHAFT, level.random.nextLong());
                chest.setChanged();
            }
            releaseParticipants(level, destination);
            migrationCompletedParticles(level, oldPos);
            migrationCompletedParticles(level, newPos);
        } else cancel(level, colony, false, MigrationData.Reason.PATH_CHANGED);
    }

    private static void migrationCompletedParticles(ServerLevel level, BlockPos pos) {
        level.sendParticles(ParticleTypes.MYCELIUM, pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5, 200, .85, .85, .85, .02);
    }

    /**
     * Releases every living spider, including ones in other dimensions. A loaded spider leaves
     * migration and has a fresh snapshot recorded. An unloaded one falls back to its last
     * snapshot. Each return point is stamped with overworld game time, and spiders pending a
     * migration death get none.
     */
    private static void releaseParticipants(ServerLevel level, ColonyData colony) {
        ColonySavedData data = ColonySavedData.get(level.getServer());
        data.releaseTasks(colony);
        long gameTime = level.getServer().overworld().getGameTime();
        for (UUID id : colony.livingSpiders()) {
            ShroomWeaver spider = null;
            for (ServerLevel candidateLevel : level.getServer().getAllLevels()) {
                spider = loaded(candidateLevel, colony, id);
                if (spider != null) break;
            }
            SpiderSnapshot snapshot = colony.lastKnownSpider(id);
            if (spider != null) {
                spider.leaveMigration();
                snapshot = spider.snapshot();
                data.recordSpider(colony, id, snapshot);
            }
            if (snapshot != null && !colony.isPendingMigrationDeath(id)) {
                data.trackReturn(colony, id, snapshot.dimension(), snapshot.position(), gameTime);
            }
        }
    }

    /**
     * Returns the spider only if it is alive, not removed and bound to this exact colony instance,
     * compared by reference. Otherwise it returns null.
     */
    public static @Nullable ShroomWeaver loaded(ServerLevel level, ColonyData colony, UUID id) {
        return level.getEntity(id) instanceof ShroomWeaver spider && spider.isAlive() && !spider.isRemoved()
            && spider.colony() == colony ? spider : null;
    }

    private MigrationController() {}
}
