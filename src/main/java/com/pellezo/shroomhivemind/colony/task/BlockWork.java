/*
 * Decides which blocks a colony's weavers may work on, whether a given weaver can reach and still
 * holds that work, and performs the resulting block changes. Classification runs through room
 * lookups for recorded shaft and room cells, a state-based bit mask for indexing shared work, and
 * a per-kind availability gate that every later check reuses. Starting work combines colony state,
 * task area, reservations and physical reach, while the mutating methods repeat the task match,
 * the griefing event hooks and the assignment and reach checks before they write anything. The
 * colony's reservations and the weaver's current nest task are the shared state that these checks
 * compare against.
 */
package com.pellezo.shroomhivemind.colony.task;

import com.pellezo.shroomhivemind.block.ModBlocks;
import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.ColonyProgression;
import com.pellezo.shroomhivemind.colony.ColonySpawnClearance;
import com.pellezo.shroomhivemind.colony.SurfaceDome;
import com.pellezo.shroomhivemind.colony.migration.MigrationController;
import com.pellezo.shroomhivemind.colony.migration.MigrationData;
import com.pellezo.shroomhivemind.entity.ModEntities;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;
import com.pellezo.shroomhivemind.entity.ai.WeaverSight;
import com.pellezo.shroomhivemind.entity.ai.navigation.WeaverMovement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MushroomBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.EventHooks;

/**
 * Task conditions and block mutations. Every mutation re-verifies that the world still contains exactly the state the task reserved.
 */
public final class BlockWork {
    /**
     * Extra soil blocks beyond the dirt tag that isSoil accepts; mycelium and coarse dirt are
     * excluded later, so a converted block stops qualifying.
     */
    private static final Set<Block> ADDITIONAL_SOIL = Set.of(Blocks.CLAY, Blocks.SAND, Blocks.RED_SAND, Blocks.MOSS_BLOCK, Blocks.GRAVEL, Blocks.DIRT_PATH,
            Blocks.FARMLAND);
    /**
     * Extra blocks beyond the dirt and stone tags that canMine treats as breakable room material.
     */
    private static final Set<Block> ADDITIONAL_MINING = Set.of(
            Blocks.END_STONE, Blocks.NETHERRACK, Blocks.CLAY, Blocks.SAND, Blocks.MOSS_BLOCK, Blocks.ANDESITE, Blocks.DIORITE, Blocks.GRANITE, Blocks.GRAVEL,
            Blocks.DRIPSTONE_BLOCK, Blocks.COBBLESTONE, Blocks.COBBLED_DEEPSLATE, Blocks.TUFF, Blocks.DEEPSLATE, Blocks.CALCITE, Blocks.SMOOTH_BASALT,
            Blocks.AMETHYST_BLOCK
    );

    /**
     * Ordinals double as bit positions in the masks built by sharedCandidateKinds, so reordering
     * the constants changes every stored mask, and an ordinal of 32 or more would not fit in the
     * int masks.
     */
    public enum Kind {
        /**
         * Puts a cobweb into an air cell of the recorded room positions.
         */
        WEB,
        /**
         * Breaks a minable block at a recorded room position; disabled while the colony's surface
         * rules are enabled.
         */
        CLEAR,
        /**
         * Grows a brown or red mushroom through MushroomGrowth.
         */
        FERTILIZE,
        /**
         * Places a mushroom in air or a web that sits on mycelium.
         */
        MUSHROOM,
        /**
         * Converts the soil under the weaver's feet, breaking non-web cover above it first.
         */
        SOIL,
        AMETHYST,
        /**
         * Replaces diorite, granite, andesite or tuff in place with cobblestone-family blocks; it
         * doesn't count as mining.
         */
        STONE,

        /**
         * Temporary migration infrastructure; these kinds use a wider navigation range than ordinary room work.
         */
        MIGRATION_WEB,
        /**
         * Breaks what MigrationController reports as an obstacle to mine on the current migration
         * path.
         */
        MIGRATION_CLEAR,
        /**
         * Clears the cells around the nest, one block above its level, after a migration has settled.
         */
        POST_MIGRATION_CLEAR,

        /**
         * Breaks only the top log of a tree.
         */
        LOG,
        /**
         * Breaks leaves; stillAssigned additionally demands a valid tree reservation owned by the
         * weaver.
         */
        LEAVES,
        /**
         * Surface dome blocks placed around the nest.
         */
        DOME,
        /**
         * Breaks a surface stalk from its base.
         */
        STALK,
        /**
         * Clears the block directly above the nest while no migration is active.
         */
        SPAWN_CLEAR,
        /**
         * Turns soil into coarse dirt when the cover above it keeps the weaver from standing over the soil.
         */
        COVERED_SOIL;

        /**
         * Kinds that break their target block.
         */
        public boolean isMining() {
            // Surface work (stalk, log, leaves) counts as mining, so nest-column protection, mob
            // griefing and clear() all apply to it; STONE and the soil kinds are not mining.
            return this == CLEAR || this == AMETHYST || this == MIGRATION_CLEAR || this == POST_MIGRATION_CLEAR || this == SPAWN_CLEAR
                    || isSurfaceWork();
        }

        /**
         * Only these two kinds get the 64-block navigation range and the MigrationController work
         * checks; POST_MIGRATION_CLEAR is excluded and so still needs a dry cover.
         */
        public boolean isMigration() {
            return this == MIGRATION_WEB || this == MIGRATION_CLEAR;
        }

        public boolean isTree() {
            return this == LOG || this == LEAVES;
        }

        /**
         * Work that is only allowed while the colony's surface rules are enabled.
         */
        public boolean isSurfaceWork() {
            return this == STALK || isTree();
        }

        /**
         * Both soil kinds require mob griefing and have matches compare the reserved state above
         * the target.
         */
        public boolean isSoil() {
            return this == SOIL || this == COVERED_SOIL;
        }
    }

    /**
     * Kinds that {@link #sharedCandidateKinds} may report.
     */
    public static final List<Kind> SHARED_KINDS = List.of(Kind.STALK, Kind.LOG, Kind.FERTILIZE, Kind.MUSHROOM, Kind.SOIL, Kind.AMETHYST, Kind.STONE,
            Kind.COVERED_SOIL);

    /**
     * Static helpers only; no instances.
     */
    private BlockWork() {
    }

    /** Returns the kind for a shaft/room block, or {@code null} when the block is outside this colony's rooms or not currently workable. */
    @Nullable
    public static Kind roomKind(ServerLevel level, BlockPos pos, ShroomWeaver spider) {
        // Without a colony there are no recorded rooms, so nothing is room work.
        var colony = spider.colony();
        // Migration clearance cells are accepted here even if they are not room web positions, so
        // availableRoomKind can classify them as post-migration clearing.
        if (colony == null || (!colony.room().webPositions().contains(pos) && !colony.surface().migrationClearance().contains(pos))) return null;
        Kind kind = availableRoomKind(level, colony, pos);
        // The weaver-specific filters: a web needs the weaver's web cooldown at zero, and a clear
        // target must lie outside the protected nest column.
        return (kind == Kind.WEB && spider.webCooldown() != 0)
                || (kind == Kind.CLEAR && isProtected(colony, pos))
                ? null
                : kind;
    }

    /**
     * Room classification that also covers post-migration clearance and the colony's surface rules.
     */
    @Nullable
    public static Kind availableRoomKind(ServerLevel level, ColonyData colony, BlockPos pos) {
        // Migration clearance takes precedence over room classification, so such a cell is never
        // reported as WEB or CLEAR.
        if (colony.surface().migrationClearance().contains(pos)) {
            // Cleared only within the post-migration area, with a dry loaded cover, and only when
            // MigrationController says the block must be mined.
            return inTaskArea(colony, Kind.POST_MIGRATION_CLEAR, pos) && level.isLoaded(pos)
                    && hasSafeWorkCover(level, pos)
                    && MigrationController.obstacle(level, pos, false) == MigrationController.Obstacle.MINE
                    ? Kind.POST_MIGRATION_CLEAR
                    : null;
        }
        // Falls back to the state-only classification and then drops CLEAR under surface rules,
        // matching inTaskArea.
        Kind kind = availableRoomKind(level, pos);
        return kind == Kind.CLEAR && colony.surface().rulesEnabled() ? null : kind;
    }

    /**
     * Classifies a recorded room position without consulting nest distance or reservations.
     */
    @Nullable
    public static Kind availableRoomKind(ServerLevel level, BlockPos pos) {
        // An unloaded cell or a cover holding fluid or powder snow disqualifies the cell before
        // its state is read.
        if (!level.isLoaded(pos) || !hasSafeWorkCover(level, pos)) return null;
        BlockState state = level.getBlockState(pos);
        // Chests, ores, webs and mushrooms are never room work.
        if (WoodenMining.isChest(state)
                || WoodenMining.isOre(state)
                || state.is(Blocks.COBWEB)
                || state.getBlock() instanceof MushroomBlock
                || BuiltInRegistries.ITEM.wrapAsHolder(state.getBlock().asItem()).is(Tags.Items.MUSHROOMS)) {
            // Returning null keeps existing webs and mushrooms in place instead of re-webbing or
            // clearing them.
            return null;
        }
        // Air becomes web work; any other state must pass canMine to be cleared.
        if (state.isAir()) return Kind.WEB;
        return canMine(level, pos) ? Kind.CLEAR : null;
    }

    /**
     * Needs the mob-griefing rule, a block from the dirt or stone tags or the extra mining set,
     * and a non-negative WoodenMining duration; a negative duration rejects the block.
     */
    public static boolean canMine(ServerLevel level, BlockPos pos) {
        if (!level.isLoaded(pos) || !level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) return false;
        BlockState state = level.getBlockState(pos);
        return !WoodenMining.isChest(state) && (state.is(BlockTags.DIRT) || state.is(Tags.Blocks.STONES) || ADDITIONAL_MINING.contains(state.getBlock()))
                && WoodenMining.duration(level, pos, state) >= 0L;
    }

    /** Whether the target lies within the area the colony allows for this kind of work. */
    public static boolean inTaskArea(ColonyData colony, Kind kind, BlockPos target) {
        // Mining never touches the protected nest column.
        if (kind.isMining() && isProtected(colony, target)) return false;
        // This returns before the surface-rule and dome checks, so spawn clearing ignores them.
        if (kind == Kind.SPAWN_CLEAR) {
            // Only the block directly above the nest, and only outside migration.
            return !colony.migration().active() && target.equals(colony.nestPos().above());
        }
        // Room clearing is disabled under surface rules; surface work requires them.
        if ((kind == Kind.CLEAR && colony.surface().rulesEnabled()) || (kind.isSurfaceWork() && !colony.surface().rulesEnabled())) return false;
        // Dome work needs the dome unlocked, no migration in progress and a target inside the dome
        // footprint around the nest.
        if (kind == Kind.DOME) {
            return SurfaceDome.unlocked(colony)
                    && !colony.migration().active()
                    && SurfaceDome.contains(colony.nestPos(), target);
        }
        // Under surface rules, non-migration work never happens inside the dome footprint.
        if (!kind.isMigration() && colony.surface().rulesEnabled() && SurfaceDome.contains(colony.nestPos(), target)) return false;
        // Example: with the nest at (0,64,0), the cell (1,65,0) qualifies because its lower
        // neighbour (1,64,0) is one step from the nest; (1,65,1) does not, as its distance is 2.
        if (kind == Kind.POST_MIGRATION_CLEAR) {
            // Once migration is over, only recorded clearance cells one block above the nest level and beside the nest.
            return !colony.migration().active()
                    && colony.surface().migrationClearance().contains(target)
                    && target.getY() == colony.nestPos().getY() + 1
                    && target.below().distManhattan(colony.nestPos()) == 1;
        }
        // The && binds tighter than ||, so the gathering-stage test applies only to the
        // alternative cells beside the top cell, not to the path cell.
        if (kind.isMigration()) {
            // Only the current path cell, or while gathering, the cells next to the top cell.
            return colony.migration().active() && (target.equals(MigrationController.pathCell(colony))
                    || colony.migration().stage() == MigrationData.Stage.GATHERING
                    && target.getY() == colony.migration().topY()
                    && target.distManhattan(MigrationController.topCell(colony)) == 1);
        }
        // Room work stays within the recorded web positions, however far they are from the nest.
        if (kind == Kind.WEB || kind == Kind.CLEAR) return colony.room().webPositions().contains(target);
        // The remaining kinds use a sphere around the nest; with a scan radius of 8, a target
        // offset by (5,0,5) has squared distance 50 and is accepted, while (6,0,6) gives 72 and is
        // rejected.
        int radius = ColonyProgression.scanRadius(colony.experience());
        return colony.nestPos().distSqr(target) <= (double) radius * radius;
    }

    /**
     * Migration work navigates up to 64 blocks; other work up to twice the colony's scan radius.
     */
    public static float navigationRange(ColonyData colony, Kind kind) {
        // Example: a scan radius of 8 gives a 16-block navigation range for non-migration work.
        return kind.isMigration() ? 64.0F : 2.0F * ColonyProgression.scanRadius(colony.experience());
    }

    /**
     * Dome work accepts a looser path end than other work.
     */
    public static int pathAccuracy(Kind kind) {
        // Dome targets are often high above reachable ground, so their paths may end farther away.
        return kind == Kind.DOME ? 11 : 7;
    }

    /**
     * Protection applies only to an active colony; an inactive or missing colony protects nothing.
     */
    public static boolean isProtected(@Nullable ColonyData colony, BlockPos pos) {
        // Only the nest column itself, below the nest, is protected.
        return colony != null
                && colony.isActive()
                && pos.getX() == colony.nestPos().getX()
                && pos.getZ() == colony.nestPos().getZ()
                && pos.getY() < colony.nestPos().getY();
    }

    /**
     * The target space must be air or a web without a block entity or chest, sitting on mycelium.
     */
    public static boolean isMushroomSite(BlockState ground, BlockState space) {
        return ground.is(Blocks.MYCELIUM) && !space.hasBlockEntity() && !WoodenMining.isChest(space) && (space.isAir() || space.is(Blocks.COBWEB));
    }

    /**
     * Mycelium and coarse dirt are the outputs of soil work, so excluding them keeps converted
     * blocks from being selected again.
     */
    public static boolean isSoil(BlockState state) {
        return (state.is(BlockTags.DIRT) || state.is(BlockTags.TERRACOTTA) || ADDITIONAL_SOIL.contains(state.getBlock()))
                && !state.is(Blocks.MYCELIUM)
                && !state.is(Blocks.COARSE_DIRT)
                && !WoodenMining.isOre(state)
                && !WoodenMining.isForbidden(state)
                && !WoodenMining.isChest(state);
    }

    /**
     * Under the colony's surface rules, stone also counts as soil.
     */
    public static boolean isSoil(BlockState state, @Nullable ColonyData colony) {
        // Since && binds tighter than ||, this reads as isSoil(state) or (surface rules enabled
        // and a qualifying stone); a null colony only takes the first branch.
        return isSoil(state) || colony != null
                && colony.surface().rulesEnabled()
                && state.is(Tags.Blocks.STONES)
                && !state.is(Blocks.MYCELIUM)
                && !state.is(Blocks.COARSE_DIRT)
                && !WoodenMining.isOre(state)
                && !WoodenMining.isForbidden(state)
                && !WoodenMining.isChest(state);
    }

    /**
     * The four stones that STONE work replaces; stoneResult maps tuff to the deepslate family and
     * the others to the cobblestone family.
     */
    public static boolean isStone(BlockState state) {
        return state.is(Blocks.DIORITE) || state.is(Blocks.GRANITE) || state.is(Blocks.ANDESITE) || state.is(Blocks.TUFF);
    }

    /**
     * General gate applied before any kind-specific test: loaded target, no chest except for
     * migration and spawn clearing, no mining in the nest column, dry cover where needed, and mob
     * griefing when the kind requires it.
     */
    public static boolean isAvailable(ServerLevel level, BlockPos pos, Kind kind, ShroomWeaver spider) {
        if (!level.isLoaded(pos)
                // Chests are only touched by migration and spawn clearing.
                || ((kind != Kind.MIGRATION_CLEAR && kind != Kind.POST_MIGRATION_CLEAR && kind != Kind.SPAWN_CLEAR) && WoodenMining.isChest(level.getBlockState(pos)))
                || (kind.isMining() && isProtected(spider.colony(), pos))
                // Migration and spawn clearing don't need a dry cover above the target.
                || (!kind.isMigration() && kind != Kind.SPAWN_CLEAR && !hasSafeWorkCover(level, pos))
                || (requiresMobGriefing(kind, level.getBlockState(pos)) && !level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING))) return false;
        // The switch covers every Kind with no default, so a new constant must be added here or
        // the code won't compile.
        return switch (kind) {
            // Room kinds defer to roomKind, which must yield exactly this kind; for example a
            // CLEAR task on a cell that has since turned to air is rejected because roomKind now
            // says WEB.
            case WEB, CLEAR, POST_MIGRATION_CLEAR -> roomKind(level, pos, spider) == kind;
            case FERTILIZE, MUSHROOM, SOIL, AMETHYST, STONE, LOG, LEAVES, STALK, COVERED_SOIL -> ordinaryAvailable(level, spider.colony(), pos, kind);
            // Migration webs need the weaver's cooldown at zero, a fluid-free air cell, and mob
            // griefing only during the BUILDING stage.
            case MIGRATION_WEB -> spider.webCooldown() == 0
                    && (spider.colony() == null || spider.colony().migration().stage() != MigrationData.Stage.BUILDING || level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING))
                    && level.getBlockState(pos).isAir()
                    && level.getFluidState(pos).isEmpty();
            // The flag passed to obstacle is true only during the BUILDING stage of an existing
            // colony.
            case MIGRATION_CLEAR -> MigrationController.obstacle(level, pos,
                    spider.colony() != null && spider.colony().migration().stage() == MigrationData.Stage.BUILDING) == MigrationController.Obstacle.MINE;
            case DOME -> spider.colony() != null && availableDome(level, spider.colony(), pos);
            // Spawn clearing depends on ColonySpawnClearance still reporting an obstacle above the
            // nest.
            case SPAWN_CLEAR -> spider.colony() != null && inTaskArea(spider.colony(), kind, pos) && ColonySpawnClearance.isObstacle(level, spider.colony());
        };
    }

    /**
     * Checks the area, the loaded dry cover, the dome's readiness at the current game time and mob
     * griefing before inspecting the block itself.
     */
    public static boolean availableDome(ServerLevel level, ColonyData colony, BlockPos pos) {
        if (!inTaskArea(colony, Kind.DOME, pos)
                || !level.isLoaded(pos)
                || !hasSafeWorkCover(level, pos)
                || !colony.surface().dome().ready(colony.nestPos(), pos, level.getGameTime())
                || !level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        // Blocks already made of dome material are skipped; otherwise only fluid-free air, soil,
        // stone, webs, plants, leaves and mushroom blocks may be replaced.
        return !SurfaceDome.isMaterial(state)
                && !WoodenMining.isForbidden(state)
                && !WoodenMining.isOre(state)
                && !WoodenMining.isChest(state)
                && state.getFluidState().isEmpty()
                && (state.isAir()
                || state.is(BlockTags.DIRT)
                || state.is(Blocks.COBWEB)
                || state.is(Blocks.SHORT_GRASS)
                || state.is(Blocks.TALL_GRASS)
                || state.is(Blocks.CACTUS)
                || state.is(BlockTags.LEAVES)
                || state.is(Tags.Blocks.STONES)
                || state.is(BlockTags.FLOWERS)
                || state.getBlock() instanceof MushroomBlock
                || state.is(Blocks.BROWN_MUSHROOM_BLOCK)
                || state.is(Blocks.RED_MUSHROOM_BLOCK)
                || state.is(Blocks.MUSHROOM_STEM)
                || BuiltInRegistries.ITEM.wrapAsHolder(state.getBlock().asItem()).is(Tags.Items.MUSHROOMS));
    }

    /**
     * Bit mask, by {@link Kind} ordinal, of the {@link #SHARED_KINDS} currently workable at {@code pos} for the given state.
     */
    public static int sharedCandidateKinds(ServerLevel level, ColonyData colony, BlockPos pos, BlockState state) {
        // Chests never yield shared work.
        if (WoodenMining.isChest(state)) return 0;
        // First pass builds the candidate kinds from the state alone, before any costlier world
        // checks.
        int possible = 0;
        if (colony.surface().rulesEnabled()) {
            // Stalks and top logs are only indexed while surface rules are enabled, since
            // inTaskArea rejects surface work otherwise.
            if (StalkWork.isStalk(state)) possible |= 1 << Kind.STALK.ordinal();
            // Only the top log of a tree is indexed.
            if (state.is(BlockTags.LOGS) && TreeWork.isTopLog(level, pos)) possible |= 1 << Kind.LOG.ordinal();
        }
        if (state.is(Blocks.BROWN_MUSHROOM) || state.is(Blocks.RED_MUSHROOM)) possible |= 1 << Kind.FERTILIZE.ordinal();
        if (isSoil(state, colony)) possible |= 1 << Kind.SOIL.ordinal();
        // COVERED_SOIL uses the plain soil test, so surface-rule stone can be SOIL work but never
        // covered soil.
        if (isSoil(state)) possible |= 1 << Kind.COVERED_SOIL.ordinal();
        if (isStone(state)) possible |= 1 << Kind.STONE.ordinal();
        if (state.is(Blocks.AMETHYST_CLUSTER)) possible |= 1 << Kind.AMETHYST.ordinal();
        // Air or a web may hold a mushroom; ordinaryAvailable later checks the mycelium below.
        if (state.isAir() || state.is(Blocks.COBWEB)) possible |= 1 << Kind.MUSHROOM.ordinal();
        // Example: a state passing both soil tests and nothing else gives possible = (1 << 4) | (1
        // << 15) = 32784, using the ordinals of SOIL and COVERED_SOIL.
        if (possible == 0 || !hasSafeWorkCover(level, pos)) return 0;
        int available = 0;
        boolean griefing = level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
        // Second pass keeps only candidates that pass the task area, the griefing rule and the
        // kind's availability test.
        for (Kind kind : SHARED_KINDS) {
            if ((possible & 1 << kind.ordinal()) == 0
                    || !inTaskArea(colony, kind, pos)
                    || (requiresMobGriefing(kind, state) && !griefing)) continue;
            boolean ready;
            if (kind == Kind.FERTILIZE) {
                // Fertilizing uses MushroomGrowth.canGrowLoaded here instead of the canGrow call
                // in ordinaryAvailable.
                ready = MushroomGrowth.canGrowLoaded(level, pos, state);
            } else {
                ready = ordinaryAvailable(level, colony, pos, kind);
            }
            if (ready) available |= 1 << kind.ordinal();
        }
        return available;
    }

    /** Kind-specific acceptance without distance checks or reservations. */
    private static boolean ordinaryAvailable(ServerLevel level, @Nullable ColonyData colony, BlockPos pos, Kind kind) {
        // Only the kinds routed here from isAvailable and sharedCandidateKinds have cases; others
        // fall to the default.
        return switch (kind) {
            case FERTILIZE -> MushroomGrowth.canGrow(level, pos, level.getBlockState(pos));
            // The block below must be loaded and be mycelium before the target space is checked.
            case MUSHROOM -> level.isLoaded(pos.below()) && isMushroomSite(level.getBlockState(pos.below()), level.getBlockState(pos));
            // Soil work reserves the cover as well, so the cover must be loaded, dry and not an
            // ore, forbidden block or chest.
            case SOIL -> level.isLoaded(pos.above())
                    && isSoil(level.getBlockState(pos), colony)
                    && isSoilCover(level.getBlockState(pos.above()))
                    // The cover must be air or a web, or lie outside both the nest column and the dome.
                    && (level.getBlockState(pos.above()).isAir()
                    || level.getBlockState(pos.above()).is(Blocks.COBWEB)
                    || (!isProtected(colony, pos.above())
                    && (colony == null
                    || !colony.surface().rulesEnabled()
                    || !SurfaceDome.contains(colony.nestPos(), pos.above()))));
            // The cluster is broken, so it needs mob griefing and a non-negative breaking
            // duration.
            case AMETHYST -> level.getBlockState(pos).is(Blocks.AMETHYST_CLUSTER)
                    && level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)
                    && WoodenMining.duration(level, pos, level.getBlockState(pos)) >= 0L;
            // Stone replacement only checks the block itself; cover and griefing are checked in
            // isAvailable.
            case STONE -> isStone(level.getBlockState(pos));
            // Tree work needs surface rules, a dry non-ore target and a non-negative TreeWork
            // duration; logs must be the top log.
            case LOG, LEAVES -> (colony != null && colony.surface().rulesEnabled())
                    && !WoodenMining.isOre(level.getBlockState(pos))
                    && !WoodenMining.isForbidden(level.getBlockState(pos))
                    && level.getFluidState(pos).isEmpty()
                    && (kind == Kind.LOG ? TreeWork.isTopLog(level, pos) : TreeWork.isLeaves(level, pos))
                    && TreeWork.duration(level, pos, level.getBlockState(pos)) >= 0L;
            // Stalks are broken from their base, which StalkWork.isBase must confirm.
            case STALK -> (colony != null && colony.surface().rulesEnabled())
                    && StalkWork.isBase(level, pos)
                    && !WoodenMining.isOre(level.getBlockState(pos))
                    && !WoodenMining.isForbidden(level.getBlockState(pos))
                    && level.getFluidState(pos).isEmpty()
                    && StalkWork.duration(level, pos, level.getBlockState(pos)) >= 0L;
            // Covered soil needs some cover other than air or a web, and that cover must either be
            // unusable as soil cover or leave no stance over the soil.
            case COVERED_SOIL -> level.isLoaded(pos.above())
                    && isSoil(level.getBlockState(pos))
                    && !level.getBlockState(pos.above()).isAir()
                    && !level.getBlockState(pos.above()).is(Blocks.COBWEB)
                    && (!isSoilCover(level.getBlockState(pos.above())) || coverBlocksStandingOnSoil(level, pos));
            // Web, clear, migration, dome and spawn kinds are handled elsewhere and never accepted
            // here.
            default -> false;
        };
    }

    /**
     * Mushrooms and migration webs only need mob griefing when they replace something; for example
     * a mushroom placed over a cobweb needs it, while one placed into air does not.
     */
    private static boolean requiresMobGriefing(Kind kind, BlockState previous) {
        return kind.isMining()
                || kind.isSoil()
                || kind == Kind.STONE
                || kind == Kind.FERTILIZE
                || kind == Kind.DOME
                || ((kind == Kind.MUSHROOM || kind == Kind.MIGRATION_WEB) && !previous.isAir());
    }

    /**
     * Whether the task's target still holds the exact reserved state, is still workable and, for soil work, still has the reserved state above it.
     */
    public static boolean matches(ServerLevel level, NestTask task, ShroomWeaver spider) {
        // States are compared by identity, so any property change at the target, such as a
        // different block state variant, invalidates the task.
        return level.isLoaded(task.target())
                && sameTargetState(task.kind(), task.expected(), level.getBlockState(task.target()))
                && isAvailable(level, task.target(), task.kind(), spider)
                && (!task.kind().isSoil() || (task.expectedAbove() != null && level.isLoaded(task.target().above()) && level.getBlockState(task.target().above()) == task.expectedAbove()));
    }

    /** Compares block states by identity. */
    static boolean sameTargetState(Kind kind, BlockState expected, BlockState current) {
        // The kind parameter is not consulted; two states match only if they are the same
        // instance.
        return current == expected;
    }

    /**
     * The block containing the worker's feet; soil work looks just below them.
     */
    public static BlockPos targetAt(Kind kind, Vec3 feet) {
        // Soil work nudges the feet down by 1e-6 so that feet exactly on a surface at y = 64.0
        // resolve to the block at y = 63, the soil being stood on.
        return BlockPos.containing(kind == Kind.SOIL ? feet.add(0.0, -1.0E-6, 0.0) : feet);
    }

    /**
     * Finds the target the worker can work on from {@code feet}: for block-facing kinds any neighbour of the support block or any block the body
     * touches, otherwise the block at the feet.
     */
    @Nullable
    public static BlockPos findTargetAt(ServerLevel level, ColonyData colony, ShroomWeaver spider, Kind kind, Vec3 feet) {
        // The support block is the feet block, or for SOIL the block just under the feet.
        BlockPos support = targetAt(kind, feet);
        // These kinds work on a block beside the weaver: first the six neighbours of the support
        // block in Direction.values() order, returning the first that canWorkFrom accepts.
        if (kind == Kind.FERTILIZE || kind == Kind.AMETHYST || kind == Kind.STONE || kind == Kind.COVERED_SOIL || kind == Kind.STALK || kind.isTree()) {
            for (Direction direction : Direction.values()) {
                BlockPos target = support.relative(direction);
                if (canWorkFrom(level, colony, spider, kind, feet, target)) return target;
            }
            // Fertilizing stops after the neighbours; the other kinds also try every block the
            // body touches within 0.01.
            if (kind != Kind.FERTILIZE) {
                AABB contact = WeaverMovement.body(feet, spider.getBbWidth(), spider.getBbHeight()).inflate(0.01);
                // BlockPos.betweenClosed reuses one mutable position, so a hit must be copied with
                // immutable() before it is returned.
                for (BlockPos target : BlockPos.betweenClosed(BlockPos.containing(contact.minX, contact.minY, contact.minZ),
                        BlockPos.containing(contact.maxX, contact.maxY, contact.maxZ))) {
                    if (canWorkFrom(level, colony, spider, kind, feet, target)) return target.immutable();
                }
            }
            return null;
        }
        // Other kinds work on the block at their feet; soil may also be one block lower.
        if (canWorkFrom(level, colony, spider, kind, feet, support)) return support;
        return kind == Kind.SOIL && canWorkFrom(level, colony, spider, kind, feet, support.below()) ? support.below() : null;
    }

    /**
     * Usable cover for soil work: dry, and not an ore, forbidden block or chest.
     */
    public static boolean isSoilCover(BlockState state) {
        return isDryWorkCover(state)
                && !WoodenMining.isOre(state)
                && !WoodenMining.isForbidden(state)
                && !WoodenMining.isChest(state);
    }

    /**
     * Whether the cover above {@code pos} leaves no free stance from which the weaver stands over the soil. Candidate stances are sampled at the
     * block centre and at the edges of the cover's collision boxes.
     */
    private static boolean coverBlocksStandingOnSoil(BlockGetter level, BlockPos pos) {
        // Stances are tested with the weaver entity type's default dimensions, not a particular
        // weaver's size.
        EntityDimensions dimensions = ModEntities.SHROOM_WEAVER.get().getDimensions();
        // Collision boxes are in block-local coordinates, 0 to 1 within the cell.
        List<AABB> ground = level.getBlockState(pos).getCollisionShape(level, pos).toAabbs();
        List<AABB> cover = level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).toAabbs();
        // A cover without collision can't block anything.
        if (cover.isEmpty()) return false;
        // The block centre is always a candidate on both horizontal axes.
        List<Double> xs = new ArrayList<>(List.of(0.5));
        List<Double> zs = new ArrayList<>(List.of(0.5));
        List<Double> heights = new ArrayList<>();
        // Standing heights are the tops of the soil's collision boxes and, below, the cover tops
        // lifted one block.
        for (AABB part : ground) heights.add(part.maxY);
        double halfWidth = dimensions.width() / 2.0;
        for (AABB part : cover) {
            heights.add(1.0 + part.maxY);
            // Each cover box adds positions half a body width beyond its edges, where the body
            // just touches it; with a width of 0.8 and a box from x = 0 to 0.5, the candidates are
            // -0.4, skipped later, and 0.9.
            xs.add(part.minX - halfWidth);
            xs.add(part.maxX + halfWidth);
            zs.add(part.minZ - halfWidth);
            zs.add(part.maxZ + halfWidth);
        }
        for (double y : heights) {
            // Heights must lie strictly between the soil's bottom and the top of the cell above.
            if (y >= 2.0 || y <= 0.0) continue;
            for (double x : xs) {
                // Candidate feet must stay over the target's horizontal cell.
                if (x < 0.0 || x >= 1.0) continue;
                for (double z : zs) {
                    if (z < 0.0 || z >= 1.0) continue;
                    Vec3 localFeet = new Vec3(x, y, z);
                    // The body is shrunk by 1e-6 so merely touching a box is not a collision.
                    AABB body = WeaverMovement.body(localFeet, dimensions.width(), dimensions.height()).deflate(1.0E-6);
                    // Stances that overlap the soil or the cover, shifted up one block, are
                    // skipped.
                    if (ground.stream().anyMatch(body::intersects)
                            || cover.stream().anyMatch(part -> body.intersects(part.move(0.0, 1.0, 0.0)))) {
                        continue;
                    }
                    // Converts the local stance to world coordinates for standsOverSoil.
                    Vec3 feet = localFeet.add(pos.getX(), pos.getY(), pos.getZ());
                    // One free stance that rests over the soil means the cover does not block
                    // standing.
                    if (standsOverSoil(level, pos, feet, dimensions.width(), dimensions.height())) return false;
                }
            }
        }
        // No sampled stance was both free and over the soil.
        return true;
    }

    /**
     * Work needs a loaded, dry block above the target.
     */
    private static boolean hasSafeWorkCover(ServerLevel level, BlockPos target) {
        // The cell above must be loaded before its state is read.
        BlockPos above = target.above();
        return level.isLoaded(above) && isDryWorkCover(level.getBlockState(above));
    }

    /**
     * Fluids or powder snow in the cover make work unsafe.
     */
    private static boolean isDryWorkCover(BlockState state) {
        return state.getFluidState().isEmpty() && !state.is(Blocks.POWDER_SNOW);
    }

    /**
     * Whether the spider may start this task on {@code target} from {@code feet}.
     */
    public static boolean canWorkFrom(ServerLevel level, ColonyData colony, ShroomWeaver spider, Kind kind, Vec3 feet, BlockPos target) {
        // Colony state, difficulty, dimension, mushroom exclusion, task area, migration rules,
        // reservations and attempt limits are checked before the costlier reach test.
        if (!colony.isActive()
                || level.getDifficulty() == Difficulty.PEACEFUL
                || !colony.dimension().equals(level.dimension())
                || MushroomExclusion.isBlocked(level, WeaverMovement.body(feet, spider.getBbWidth(), spider.getBbHeight()))
                || !inTaskArea(colony, kind, target)
                || (kind.isMigration() && !MigrationController.canWork(colony, spider.getUUID(), kind, target, feet))
                || !colony.canReserve(spider.getUUID(), target)
                || !colony.canAttemptTask(spider.getUUID(), kind, target)) return false;
        // Passing true applies the start-only checks: web cooldown and isAvailable.
        return inWorkReach(level, spider, kind, feet, target, true);
    }

    /**
     * Reach check for approaching migration work, without the reservation and start-only checks of {@link #canWorkFrom}.
     */
    public static boolean canApproachMigrationFrom(ServerLevel level, ColonyData colony, ShroomWeaver spider, Kind kind, Vec3 feet, BlockPos target) {
        // Approach checks skip reservations and attempt limits, so a weaver can move into position
        // before reserving.
        return kind.isMigration()
                && MigrationController.canWork(colony, spider.getUUID(), kind, target, feet)
                && inWorkReach(level, spider, kind, feet, target, false);
    }

    private static boolean inWorkReach(ServerLevel level, ShroomWeaver spider, Kind kind, Vec3 feet, BlockPos target, boolean starting) {
        // The feet are nudged up by 1e-6 so rounding just below a surface, such as y = 63.9999995,
        // still counts as the block at y = 64.
        boolean adjacent = BlockPos.containing(feet.x, feet.y + 1.0E-6, feet.z).distManhattan(target) == 1;
        // Webs can be placed within 3 blocks of the target's centre, squared to 9.
        boolean webRange = feet.distanceToSqr(Vec3.atCenterOf(target)) <= 9.0;
        BlockPos support = targetAt(kind, feet);
        // For soil, also accepts the soil one block below when the feet are in the cell directly
        // above it.
        boolean inCell = support.equals(target)
                || (kind == Kind.SOIL && support.below().equals(target) && BlockPos.containing(feet).equals(target.above()));
        // The cases cover all sixteen kinds; each returns false on a failed reach test and
        // otherwise falls to the shared checks below.
        switch (kind) {
            case WEB, MIGRATION_WEB -> {
                if (!webRange || (starting && spider.webCooldown() != 0)) return false;
            }
            case CLEAR, AMETHYST, STONE, MIGRATION_CLEAR, POST_MIGRATION_CLEAR, LOG, LEAVES, STALK, SPAWN_CLEAR, COVERED_SOIL -> {
                // If the feet block isn't next to the target, the body must touch a face of the
                // target's collision shape instead.
                if (!adjacent) {
                    if (!level.isLoaded(target) || !touchesMiningTarget(level, target, feet, spider.getBbWidth(), spider.getBbHeight())) return false;
                }
            }
            case FERTILIZE -> {
                // Must stand next to the target without the body overlapping it.
                if (!adjacent || WeaverMovement.body(feet, spider.getBbWidth(), spider.getBbHeight()).deflate(1.0E-6).intersects(new AABB(target))) return false;
            }
            case MUSHROOM, SOIL -> {
                // Mushroom and soil work happen only from the target cell, or for soil the cell
                // above it.
                if (!inCell) return false;
            }
            case DOME -> {
                // Within five blocks of the target and not inside it.
                if (feet.distanceToSqr(Vec3.atCenterOf(target)) > 25.0
                        || WeaverMovement.body(feet, spider.getBbWidth(), spider.getBbHeight()).deflate(1.0E-6).intersects(new AABB(target))) return false;
            }
        }
        // Availability is only rechecked when starting; approaching migration work skips it.
        if (starting && !isAvailable(level, target, kind, spider)) return false;
        // Soil work requires standing over the soil rather than a line of sight.
        if (kind == Kind.SOIL) return standsOverSoil(level, target, feet, spider.getBbWidth(), spider.getBbHeight());
        // Dome work needs a loaded, unobstructed line from the eyes to the target.
        if (kind == Kind.DOME) {
            // Eye and target centre span the ray; every chunk it passes through must be loaded
            // before clipping.
            Vec3 eye = feet.add(0.0, spider.getEyeHeight(), 0.0);
            Vec3 center = Vec3.atCenterOf(target);
            if (!WeaverMovement.isLoaded(level, new AABB(eye, center).inflate(1.0E-6))) return false;
            // Clips against collision shapes and ignores fluids; a miss or a hit on the target
            // itself means the line is clear.
            BlockHitResult hit = level.clip(new ClipContext(eye, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, spider));
            return hit.getType() == HitResult.Type.MISS || hit.getBlockPos().equals(target);
        }
        // Only web kinds need WeaverSight; the remaining kinds are accepted once reach and
        // availability pass.
        return (kind != Kind.WEB && kind != Kind.MIGRATION_WEB)
                || WeaverSight.clear(level, feet.add(0.0, spider.getEyeHeight(), 0.0), Vec3.atCenterOf(target), spider);
    }

    /**
     * Whether the body touches a face of the target's collision shape without overlapping it.
     */
    public static boolean touchesMiningTarget(BlockGetter level, BlockPos target, Vec3 feet, float width, float height) {
        // The body is widened by 0.01 only for the quick bounding check; each collision box of the
        // target, moved to world coordinates, must then share a face with the unwidened body.
        AABB body = WeaverMovement.body(feet, width, height);
        AABB contact = body.inflate(0.01);
        if (!contact.intersects(new AABB(target))) return false;
        return level.getBlockState(target).getCollisionShape(level, target).toAabbs().stream()
                .map(part -> part.move(target))
                .anyMatch(part -> sharesMiningFace(body, part));
    }

    private static boolean sharesMiningFace(AABB body, AABB block) {
        // Overlap beyond 1e-6 means the body is inside the block, which is not a face contact.
        if (body.deflate(1.0E-6).intersects(block)) return false;
        // Positive overlap on two axes plus edges within 0.01 on the third means touching; for
        // example a body with maxX 10.005 beside a block with minX 10.0 overlapping in Y and Z
        // shares the block's west face.
        boolean overlapX = Math.min(body.maxX, block.maxX) - Math.max(body.minX, block.minX) > 1.0E-6;
        boolean overlapY = Math.min(body.maxY, block.maxY) - Math.max(body.minY, block.minY) > 1.0E-6;
        boolean overlapZ = Math.min(body.maxZ, block.maxZ) - Math.max(body.minZ, block.minZ) > 1.0E-6;
        return overlapY && overlapZ && (Math.abs(body.maxX - block.minX) <= 0.01 || Math.abs(body.minX - block.maxX) <= 0.01)
                || overlapX && overlapZ && (Math.abs(body.maxY - block.minY) <= 0.01 || Math.abs(body.minY - block.maxY) <= 0.01)
                || overlapX && overlapY && (Math.abs(body.maxZ - block.minZ) <= 0.01 || Math.abs(body.minZ - block.maxZ) <= 0.01);
    }

    /** Whether the body rests on the collision shape of {@code ground}. */
    static boolean standsOn(BlockState ground, BlockGetter level, BlockPos pos, AABB body) {
        // The body is lowered by 0.01 so a body resting exactly on a top surface intersects it.
        return ground.getCollisionShape(level, pos).toAabbs().stream()
                .anyMatch(part -> part.move(pos).intersects(body.move(0.0, -0.01, 0.0)));
    }

    /** True when standing on the soil, or on a partial cover directly above it whose stance would also rest on the soil at its surface height. */
    static boolean standsOverSoil(BlockGetter level, BlockPos target, Vec3 feet, float width, float height) {
        // First accepts a body that rests directly on the soil's collision shape.
        AABB body = WeaverMovement.body(feet, width, height);
        BlockState ground = level.getBlockState(target);
        if (standsOn(ground, level, target, body)) return true;

        BlockPos above = target.above();
        BlockState cover = level.getBlockState(above);
        // Height at which WeaverMovement.feetAt places feet in the cover cell; used to move the
        // body down onto the soil surface for the final test.
        Vec3 soilSurface = WeaverMovement.feetAt(level, above, width, height);
        // Otherwise the feet must be in the cover cell, the cover must not be a full block, and
        // the body must rest both on the cover and, lowered to that height, on the soil.
        return BlockPos.containing(feet).equals(above)
                && !cover.isCollisionShapeFullBlock(level, above)
                && standsOn(cover, level, above, body)
                && standsOn(ground, level, target, body.move(0.0, soilSurface.y - feet.y, 0.0));
    }

    /**
     * Order matters: the task match and griefing hooks run first, then the assignment and reach
     * recheck, then container contents are copied and emptied, and only then is the block
     * destroyed.
     */
    public static boolean clear(ServerLevel level, BlockPos pos, BlockState expected, ShroomWeaver spider) {
        NestTask assigned = spider.nestTask();
        var colony = spider.colony();
        if (assigned == null || !assigned.kind().isMining() || !matches(level, assigned, spider)
                || !EventHooks.canEntityGrief(level, spider)
                || !EventHooks.onEntityDestroyBlock(spider, pos, expected)) return false;
        if (!stillWorking(level, colony, spider, assigned, pos, expected)) return false;
        BlockEntity container = level.getBlockEntity(pos);
        NonNullList<ItemStack> contents = NonNullList.create();
        if (container instanceof Container inventory) {
            // Each slot is copied so the snapshot is independent of the container being cleared.
            for (int slot = 0; slot < inventory.getContainerSize(); slot++) contents.add(inventory.getItem(slot).copy());
            // Checked again right before the container is emptied, so contents are only cleared
            // while the task still holds.
            if (!stillWorking(level, colony, spider, assigned, pos, expected)) return false;
            // Empty the container first so its contents can be restored or dropped below.
            inventory.clearContent();
        }
        // Block drops are enabled only for stalk work; container contents are handled separately
        // below.
        boolean removed = level.destroyBlock(pos, assigned.kind() == Kind.STALK, spider);
        // Restore the contents if the same container survived; otherwise drop them.
        if (!removed && container instanceof Container inventory && level.getBlockEntity(pos) == container) {
            for (int slot = 0; slot < contents.size(); slot++) inventory.setItem(slot, contents.get(slot));
        } else {
            // In every other case the copied items are dropped at the position, so clearing the
            // container loses nothing.
            Containers.dropContents(level, pos, contents);
        }
        return removed;
    }

    /**
     * Re-checks the assignment and the spider's reach after code that may have changed the world.
     */
    private static boolean stillWorking(
            ServerLevel level,
            @Nullable ColonyData colony,
            ShroomWeaver spider,
            @Nullable NestTask assigned,
            BlockPos target,
            BlockState expected
    ) {
        // Uses the weaver's current position, so a weaver that moved during earlier steps fails
        // the reach check.
        return stillAssigned(level, colony, spider, assigned, target, expected)
                && canWorkFrom(level, colony, spider, assigned.kind(), spider.position(), target);
    }

    private static boolean stillAssigned(
            ServerLevel level,
            @Nullable ColonyData colony,
            ShroomWeaver spider,
            @Nullable NestTask assigned,
            BlockPos target,
            BlockState expected
    ) {
        // The task must be the weaver's current task by identity, the weaver alive, the colony
        // active in this dimension, the difficulty not peaceful and the target inside the task
        // area.
        return colony != null
                && assigned != null
                && spider.nestTask() == assigned
                && spider.isAlive()
                && !spider.isRemoved()
                && colony.isActive()
                && colony.dimension().equals(level.dimension())
                && (assigned.kind() != Kind.LEAVES || (assigned.treeAccess() != null
                        && colony.ownsTreeReservation(spider.getUUID(), assigned.treeAccess().log())
                        && assigned.treeAccess().valid(level, colony, spider)))
                && level.getDifficulty() != Difficulty.PEACEFUL
                && inTaskArea(colony, assigned.kind(), target)
                // The spider must still be in the cell it works from.
                && assigned.workCell() != null
                && assigned.workCell().equals(spider.blockPosition())
                && colony.ownsReservation(spider.getUUID(), target)
                && level.isLoaded(target)
                && sameTargetState(assigned.kind(), expected, level.getBlockState(target))
                && (!requiresMobGriefing(assigned.kind(), expected) || level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING))
                && (assigned.kind().isMigration() || assigned.kind() == Kind.SPAWN_CLEAR || hasSafeWorkCover(level, target))
                && WeaverMovement.isLoaded(level, spider.getBoundingBox())
                && level.noCollision(spider, spider.getBoundingBox().deflate(1.0E-6));
    }

    /**
     * Only places into expected air that is still the current state and holds no fluid, then
     * re-reads the cell to confirm the cobweb.
     */
    public static boolean placeWeb(ServerLevel level, BlockPos pos, BlockState expected) {
        return level.isLoaded(pos)
                && expected.isAir()
                && !WoodenMining.isChest(expected)
                && level.getBlockState(pos) == expected
                && level.getFluidState(pos).isEmpty()
                && level.setBlockAndUpdate(pos, Blocks.COBWEB.defaultBlockState())
                && level.getBlockState(pos).is(Blocks.COBWEB);
    }

    public static boolean placeWeb(ServerLevel level, BlockPos pos, BlockState expected, ShroomWeaver spider) {
        return placeWeb(level, pos, expected);
    }

    public static long duration(ServerLevel level, NestTask task, RandomSource random) {
        return duration(level, task, random, null);
    }

    /**
     * Randomized ranges: web and soil 60 to 100, fertilize 300 to 600, mushroom 160 to 380, stone
     * 100 to 180 and dome 300 to 400; breaking kinds use WoodenMining.breakingDuration.
     */
    public static long duration(ServerLevel level, NestTask task, RandomSource random, @Nullable ColonyData colony) {
        return switch (task.kind()) {
            case WEB, SOIL, MIGRATION_WEB, COVERED_SOIL -> 60L + random.nextInt(41);
            case CLEAR, AMETHYST, MIGRATION_CLEAR, POST_MIGRATION_CLEAR, LOG, LEAVES, STALK, SPAWN_CLEAR -> WoodenMining.breakingDuration(level, task.target(), task.expected());
            case FERTILIZE -> 300L + random.nextInt(301);
            case MUSHROOM -> 160L + random.nextInt(221);
            case STONE -> 100L + random.nextInt(81);
            case DOME -> 300L + random.nextInt(101);
        };
    }

    public static BlockState soilResult(RandomSource random) {
        // nextInt(100) below 35 gives mycelium in 35 of 100 cases, coarse dirt otherwise.
        return (random.nextInt(100) < 35 ? Blocks.MYCELIUM : Blocks.COARSE_DIRT).defaultBlockState();
    }

    /**
     * Soil within four blocks of the nest becomes coarse dirt unless it lies inside the dome; elsewhere it may become mycelium.
     */
    public static BlockState soilResult(RandomSource random, @Nullable ColonyData colony, BlockPos target) {
        // Air as the remaining cover means the dome adds no cover-based demand for coarse dirt.
        return soilResult(random, colony, target, Blocks.AIR.defaultBlockState());
    }

    /**
     * Like {@link #soilResult(RandomSource, ColonyData, BlockPos)}, but also lets the dome demand coarse dirt for the cover remaining above the target.
     */
    public static BlockState soilResult(
            RandomSource random,
            @Nullable ColonyData colony,
            BlockPos target,
            BlockState remainingCover
    ) {
        // The dome only constrains soil while surface rules are enabled; otherwise a null nest is
        // passed.
        BlockPos domeNest = colony != null && colony.surface().rulesEnabled()
                ? colony.nestPos()
                : null;
        // Example: a target 3 blocks from the nest has squared distance 9, at most 16, so it gives
        // coarse dirt unless the dome contains it; one 5 blocks away gives 25 and takes the random
        // result.
        return !SurfaceDome.requiresCoarseDirt(domeNest, target, remainingCover)
                && (colony == null
                || !(colony.nestPos().distSqr(target) <= 16.0)
                || (domeNest != null && SurfaceDome.contains(domeNest, target)))
                ? soilResult(random)
                : Blocks.COARSE_DIRT.defaultBlockState();
    }

    /**
     * Places the next dome block if the task still matches the world.
     */
    public static boolean placeDome(ServerLevel level, NestTask task, ShroomWeaver spider) {
        // Replacing a non-air block additionally needs the destroy hook to allow it.
        if (task.kind() != Kind.DOME
                || !matches(level, task, spider)
                || !EventHooks.canEntityGrief(level, spider)
                || (!task.expected().isAir() && !EventHooks.onEntityDestroyBlock(spider, task.target(), task.expected()))
                || !stillWorking(level, spider.colony(), spider, task, task.target(), task.expected())
                // Never place a dome block into an occupied space.
                || domeHasOccupants(level, task.target())) return false;
        // The material depends on the nest, the target and the block currently above it.
        BlockState result = SurfaceDome.material(spider.colony().nestPos(), task.target(),
                level.getBlockState(task.target().above()));
        // The cell is re-read so a placement that was altered by updates counts as failed.
        if (!level.setBlockAndUpdate(task.target(), result) || level.getBlockState(task.target()) != result) return false;
        playPlacement(level, task.target(), result, spider);
        return true;
    }

    /**
     * Whether any entity occupies the target block's space.
     */
    public static boolean domeHasOccupants(ServerLevel level, BlockPos target) {
        // A null entity makes every entity count, and the deflated box ignores entities only
        // touching the block's faces.
        return !level.isUnobstructed(null, Shapes.create(new AABB(target).deflate(1.0E-6)));
    }

    /**
     * Placing into air earns 20, over a web 10, and anything else nothing.
     */
    public static long mushroomReward(BlockState previous) {
        return previous.isAir() ? 20L : (previous.is(Blocks.COBWEB) ? 10L : 0L);
    }

    public static BlockState stoneResult(BlockState previous, RandomSource random) {
        // 15 in 100 replacements become a fungal variant.
        boolean fungal = random.nextInt(100) < 15;
        return (previous.is(Blocks.TUFF)
                ? (fungal ? ModBlocks.FUNGAL_COBBLED_DEEPSLATE.get() : Blocks.COBBLED_DEEPSLATE)
                : (fungal ? ModBlocks.FUNGAL_COBBLESTONE.get() : Blocks.COBBLESTONE)).defaultBlockState();
    }

    public static long stoneReward(BlockState result) {
        // Fungal results earn 20, plain cobblestone or cobbled deepslate 5, and any other state 0.
        if (result.is(ModBlocks.FUNGAL_COBBLESTONE.get()) || result.is(ModBlocks.FUNGAL_COBBLED_DEEPSLATE.get())) return 20L;
        return (result.is(Blocks.COBBLESTONE) || result.is(Blocks.COBBLED_DEEPSLATE)) ? 5L : 0L;
    }

    /**
     * Checks run in the same order as the other mutations: kind, task match, griefing hooks, then
     * assignment and reach.
     */
    public static boolean replaceStone(ServerLevel level, NestTask task, ShroomWeaver spider) {
        if (task.kind() != Kind.STONE
                || !matches(level, task, spider)
                || !EventHooks.canEntityGrief(level, spider)
                || !EventHooks.onEntityDestroyBlock(spider, task.target(), task.expected())
                || !stillWorking(level, spider.colony(), spider, task, task.target(), task.expected())) return false;
        // The result is drawn from the reserved state, which matches guaranteed is still in the
        // world.
        BlockState result = stoneResult(task.expected(), spider.getRandom());
        BlockPos pos = task.target();
        if (!level.setBlockAndUpdate(pos, result) || level.getBlockState(pos) != result) return false;
        level.sendParticles(ParticleTypes.MYCELIUM, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                12, 0.55, 0.55, 0.55, 0.0);
        playPlacement(level, pos, result, spider);
        return true;
    }

    /**
     * Places a mushroom matching the spider's variant, or a random one.
     */
    public static boolean placeMushroom(ServerLevel level, NestTask task, ShroomWeaver spider) {
        if (!matches(level, task, spider)
                // Replacing anything but air counts as griefing.
                || (!task.expected().isAir()
                && (!EventHooks.canEntityGrief(level, spider) || !EventHooks.onEntityDestroyBlock(spider, task.target(), task.expected())))
                || !stillWorking(level, spider.colony(), spider, task, task.target(), task.expected())) return false;
        // Brown and red weavers place their own colour; other variants pick either at random.
        BlockState mushroom = switch (spider.variant()) {
            case BROWN -> Blocks.BROWN_MUSHROOM.defaultBlockState();
            case RED -> Blocks.RED_MUSHROOM.defaultBlockState();
            default -> (spider.getRandom().nextBoolean() ? Blocks.BROWN_MUSHROOM : Blocks.RED_MUSHROOM).defaultBlockState();
        };
        if (!level.setBlockAndUpdate(task.target(), mushroom) || level.getBlockState(task.target()) != mushroom) return false;
        playPlacement(level, task.target(), mushroom, spider);
        return true;
    }

    public static boolean fertilize(ServerLevel level, NestTask task, ShroomWeaver spider) {
        if (task.kind() != Kind.FERTILIZE
                || !matches(level, task, spider)
                || !EventHooks.canEntityGrief(level, spider)
                || !EventHooks.onEntityDestroyBlock(spider, task.target(), task.expected())
                || MushroomExclusion.hasOccupants(level, task.target())
                || !stillWorking(level, spider.colony(), spider, task, task.target(), task.expected())
                || !MushroomGrowth.grow(level, task.target(), task.expected())) return false;
        level.levelEvent(1505, task.target(), 15);
        return true;
    }

    private static void playPlacement(ServerLevel level, BlockPos pos, BlockState state, ShroomWeaver spider) {
        SoundType sound = state.getSoundType(level, pos, spider);
        // Volume is averaged with 1 and pitch lowered by a fifth; for example a volume of 0.5
        // plays at 0.75.
        level.playSound(null, pos, sound.getPlaceSound(), SoundSource.BLOCKS, (sound.getVolume() + 1.0F) / 2.0F, sound.getPitch() * 0.8F);
    }

    /** Converts the soil, first breaking any cover above it other than air or a cobweb, which is kept. */
    public static boolean replaceSoil(ServerLevel level, NestTask task, ShroomWeaver spider) {
        var colony = spider.colony();
        // The task match runs again after the destroy hook, because event listeners may have
        // changed the world.
        if (task.kind() != Kind.SOIL
                || !matches(level, task, spider)
                || !EventHooks.canEntityGrief(level, spider)
                || !EventHooks.onEntityDestroyBlock(spider, task.target(), task.expected())
                || !matches(level, task, spider)
                || !stillWorking(level, colony, spider, task, task.target(), task.expected())) return false;
        BlockPos above = task.target().above();
        // Non-null here because matches requires a reserved state above soil targets.
        BlockState cover = task.expectedAbove();
        // Feet are recorded so a weaver moved by breaking the cover is detected below.
        Vec3 feet = spider.position();
        // A web cover stays in place; air needs no breaking.
        boolean preserveWeb = cover.is(Blocks.COBWEB);
        if (!cover.isAir() && !preserveWeb) {
            // Cover in the protected nest column is not broken, and the task match and reach are
            // checked again just before the break.
            if (isProtected(colony, above)
                    || !EventHooks.onEntityDestroyBlock(spider, above, cover)
                    || !matches(level, task, spider)
                    || !stillWorking(level, colony, spider, task, task.target(), task.expected())
                    || !level.destroyBlock(above, true, spider)) return false;
        }
        // Breaking the cover may have changed the world, so check the cover, the spider's position and its assignment again.
        BlockState result = soilResult(spider.getRandom(), colony, task.target(), level.getBlockState(above));
        // Requires the cover to be gone, or the same web still there, and the weaver unmoved and
        // still assigned before the soil is changed.
        boolean replaced = (preserveWeb ? level.getBlockState(above) == cover : level.getBlockState(above).isAir())
                && spider.position().equals(feet)
                && stillAssigned(level, colony, spider, task, task.target(), task.expected())
                && level.setBlockAndUpdate(task.target(), result)
                && level.getBlockState(task.target()) == result;
        if (replaced) {
            BlockPos pos = task.target();
            // Particles are spawned just above the top face of the converted block.
            level.sendParticles(ParticleTypes.MYCELIUM, pos.getX() + 0.5, pos.getY() + 1.05, pos.getZ() + 0.5,
                    12, 0.4, 0.15, 0.4, 0.0);
            playPlacement(level, pos, result, spider);
        }
        return replaced;
    }

    /**
     * Turns covered soil into coarse dirt, leaving the cover above it in place.
     */
    public static boolean replaceCoveredSoil(ServerLevel level, NestTask task, ShroomWeaver spider) {
        if (task.kind() != Kind.COVERED_SOIL
                || !matches(level, task, spider)
                || !EventHooks.canEntityGrief(level, spider)
                || !EventHooks.onEntityDestroyBlock(spider, task.target(), task.expected())
                || !matches(level, task, spider)
                || !stillWorking(level, spider.colony(), spider, task, task.target(), task.expected())) return false;
        BlockPos pos = task.target();
        // Covered soil always becomes coarse dirt, whatever the colony or dome.
        BlockState result = Blocks.COARSE_DIRT.defaultBlockState();
        if (!level.setBlockAndUpdate(pos, result) || level.getBlockState(pos) != result) return false;
        level.sendParticles(ParticleTypes.MYCELIUM, pos.getX() + 0.5, pos.getY() + 1.05, pos.getZ() + 0.5,
                12, 0.4, 0.15, 0.4, 0.0);
        playPlacement(level, pos, result, spider);
        return true;
    }
}
