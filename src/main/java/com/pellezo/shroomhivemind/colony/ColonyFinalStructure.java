/*
 * Places the final mushroom template around a colony's nest and turns the nest block into the hive
 * heart. The public entry picks a random anchor and rotation. The worker checks the nest, the
 * template, the world bounds and the stem alignment, loads every chunk the structure touches,
 * checks the nest again, and then places the template. It then finishes the colony through the
 * event, nest-structure and saved-data helpers and starts the celebration. A failed check returns
 * false, and true is returned only when the colony ends up inactive.
 */
package com.pellezo.shroomhivemind.colony;

import com.pellezo.shroomhivemind.block.ModBlocks;
import com.pellezo.shroomhivemind.block.entity.ShroomNestBlockEntity;
import com.pellezo.shroomhivemind.worldgen.NestStructures;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Replaces a colony's nest with the Mushroom structure template and a Heart of the Hive, which
 * ends the colony.
 */
public final class ColonyFinalStructure {
    /**
     * Name of the structure template looked up in the level's structure manager.
     */
    static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("shroomhivemind", "mushroom");
    /**
     * Template-local positions of the four central blocks; one of them is set on the nest, so the
     * structure may sit a block off centre either way.
     */
    static final List<BlockPos> ANCHORS = List.of(
            new BlockPos(7, 0, 7), new BlockPos(7, 0, 8), new BlockPos(8, 0, 7), new BlockPos(8, 0, 8));
    private static final BlockIgnoreProcessor IGNORE_AIR = new BlockIgnoreProcessor(List.of(
            Blocks.AIR, Blocks.CAVE_AIR, Blocks.VOID_AIR));

    private ColonyFinalStructure() {
    }

    public static boolean place(ServerLevel level, ColonyData colony) {
        BlockPos anchor = ANCHORS.get(level.random.nextInt(ANCHORS.size()));
        Rotation rotation = Rotation.getRandom(level.random);
        return place(level, colony, anchor, rotation);
    }

    static boolean place(ServerLevel level, ColonyData colony, BlockPos anchor, Rotation rotation) {
        if (!isCurrentNest(level, colony)) return false;
        StructureTemplate template = level.getStructureManager().get(ID).orElse(null);
        if (template == null) return false;
        BlockPos nestPos = colony.nestPos();
        // Offset so that template position anchor lands on the nest: a nest at (100, 64, 200) with
        // anchor (7, 0, 8) gives origin (93, 64, 192).
        BlockPos origin = nestPos.subtract(anchor);
        StructurePlaceSettings settings = settings(anchor, rotation);
        BoundingBox box = template.getBoundingBox(settings, origin);
        // Checking two opposite corners covers the whole box, since the box is axis-aligned.
        if (!level.isInWorldBounds(new BlockPos(box.minX(), box.minY(), box.minZ()))
                || !level.isInWorldBounds(new BlockPos(box.maxX(), box.maxY(), box.maxZ()))) return false;
        // With the chosen rotation, the template must put a mushroom stem exactly on the nest
        // position, or nothing is placed.
        if (template.filterBlocks(origin, settings, Blocks.MUSHROOM_STEM).stream()
                .noneMatch(block -> block.pos().equals(nestPos))) return false;

        // Shifting by 4 turns block coordinates into chunk coordinates, e.g. x from -3 to 20
        // covers chunks -1 to 1; every chunk the box touches is loaded before placement.
        for (int chunkZ = box.minZ() >> 4; chunkZ <= box.maxZ() >> 4; chunkZ++) {
            for (int chunkX = box.minX() >> 4; chunkX <= box.maxX() >> 4; chunkX++) {
                level.getChunk(chunkX, chunkZ);
            }
        }
        // Loading chunks can change the colony, so the nest is checked again.
        if (!isCurrentNest(level, colony)) return false;

        if (!template.placeInWorld(level, origin, origin, settings, level.random,
                Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE)) return false;
        // If the nest block is still there after placement, the heart is not set and false is
        // returned.
        if (level.getBlockState(nestPos).is(ModBlocks.SHROOM_NEST.get())) return false;
        level.setBlock(nestPos, ModBlocks.HEART_OF_THE_HIVE.get().defaultBlockState(),
                Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        // The colony is ended here only if it is still active; if finishing leaves it active,
        // false is returned and no celebration starts.
        if (colony.isActive()) {
            ColonyEvents.colonyEnded(level.getServer(), colony);
            NestStructures.remove(level, colony);
            ColonySavedData.get(level.getServer()).finish(colony.id(), level.dimension(), nestPos);
        }
        if (colony.isActive()) return false;
        HiveCelebrations.start(level, box);
        return true;
    }

    static StructurePlaceSettings settings(BlockPos anchor, Rotation rotation) {
        // Rotating around the anchor keeps the anchor block on the nest position; air in the
        // template is not placed.
        return new StructurePlaceSettings()
                .setRotation(rotation)
                .setRotationPivot(anchor)
                .setIgnoreEntities(true)
                .setKnownShape(true)
                .addProcessor(IGNORE_AIR);
    }

    /**
     * The identity comparison requires the block entity to hold this very colony object, not
     * merely an equal one.
     */
    private static boolean isCurrentNest(ServerLevel level, ColonyData colony) {
        return colony.isActive()
                && colony.dimension().equals(level.dimension())
                && level.getBlockState(colony.nestPos()).is(ModBlocks.SHROOM_NEST.get())
                && level.getBlockEntity(colony.nestPos()) instanceof ShroomNestBlockEntity nest
                && nest.getColony() == colony;
    }
}
