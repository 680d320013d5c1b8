/*
 * Tests nest world generation two ways: the world tests start a TestWorld, generate chunks, tick
 * the server, then compare placed shroom_nest blocks, the structure locator and the colonies in
 * ColonySavedData, while siteRule calls NestSite.find on made-up block columns. colonyIn and
 * locate are the lookups the world tests share. The disabled-config test changes the global
 * ModConfig.SPEC and loads generateNests = true back in finally.
 */
package com.pellezo.shroomhivemind.worldgen;

import static org.junit.jupiter.api.Assertions.*;

import com.pellezo.shroomhivemind.ModConfig;
import com.pellezo.shroomhivemind.TestWorld;
import com.pellezo.shroomhivemind.block.ModBlocks;
import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.ColonySavedData;
import com.pellezo.shroomhivemind.item.FungalColonyCompassItem;
import com.pellezo.shroomhivemind.item.ModItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;

import com.mojang.datafixers.util.Pair;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class NestWorldgenTest {

    /**
     * Returns the first registered colony whose nest lies in the given chunk, or null;
     * ChunkPos(BlockPos) divides by 16 rounding down, so a nest at x 645, z 650 is in chunk (40,
     * 40).
     */
    static ColonyData colonyIn(ServerLevel level, ChunkPos chunk) {
        return ColonySavedData.get(level.getServer()).colonies().stream()
                .filter(c -> new ChunkPos(c.nestPos()).equals(chunk)).findFirst().orElse(null);
    }

    static Pair<BlockPos, Holder<Structure>> locate(ServerLevel level, BlockPos from) {
        Holder<Structure> nest = level.registryAccess().registryOrThrow(Registries.STRUCTURE)
                .getHolder(ResourceLocation.parse("shroomhivemind:shroom_nest")).orElseThrow();
        // Searches with radius 8 and skipKnownStructures false; the result is null when no nest is
        // found, which the disabled-config test expects.
        return level.getChunkSource().getGenerator().findNearestMapStructure(level, HolderSet.direct(nest), from, 8, false);
    }

    @Test // J23: a freshly generated chunk gets a nest at a valid site and a registered natural colony
    void chunkGenerationPlacesNestAndColony() {
        try (TestWorld world = new TestWorld()) {
            // A new TestWorld must already hold more than 50 colonies before any chunk is
            // requested here.
            assertTrue(ColonySavedData.get(world.server).colonies().size() > 50);
            ChunkPos chunk = new ChunkPos(40, 40);
            // getChunk without a status loads the chunk fully, so the nest is placed; colonies are
            // read only after five ticks.
            world.level.getChunk(chunk.x, chunk.z);
            world.tick(5);
            ColonyData colony = colonyIn(world.level, chunk);
            assertNotNull(colony);
            assertTrue(colony.isNatural() && colony.isActive());
            BlockPos nest = colony.nestPos();
            assertTrue(nest.getY() >= -42 && nest.getY() <= 52);
            assertTrue(world.level.getBlockState(nest).is(ModBlocks.SHROOM_NEST));
            // The block below the nest needs a full collision box, which is the solid-floor rule.
            assertTrue(world.level.getBlockState(nest.below()).isCollisionShapeFullBlock(world.level, nest.below()));
        }
    }

    @Test // J24: locate returns a real nest, and skips a chunk whose nest piece failed
    void locateFindsOnlyRealNests() {
        try (TestWorld world = new TestWorld()) {
            ChunkPos chunk = new ChunkPos(-60, 30);
            ChunkAccess proto = world.level.getChunk(chunk.x, chunk.z, ChunkStatus.FEATURES);
            // Stone fills Y 10..14 in all 256 columns while the chunk is still short of full
            // status; the asserts below expect this chunk to get no nest and no colony.
            for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++)
                for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++)
                    for (int y = 10; y <= 14; y++) proto.setBlockState(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), false);
            // The search starts mid-chunk at Y 12, here (-952, 12, 488), so a hit in any other
            // chunk shows this one was skipped.
            Pair<BlockPos, Holder<Structure>> found = locate(world.level, chunk.getMiddleBlockPosition(12));
            assertNotNull(found);
            assertNotEquals(chunk, new ChunkPos(found.getFirst()));
            assertTrue(world.level.getBlockState(found.getFirst()).is(ModBlocks.SHROOM_NEST));
            world.tick(3);
            assertNull(colonyIn(world.level, chunk));
            ColonyData other = colonyIn(world.level, new ChunkPos(found.getFirst()));
            assertNotNull(other);
            assertEquals(other.nestPos(), found.getFirst());
        }
    }

    @Test // generateNests = false in the config file: new chunks get no nest, no colony, and the compass search loads nothing
    void disabledConfigGeneratesNoNests() throws Exception {
        try (TestWorld world = new TestWorld()) {
            // ModConfig.SPEC is shared by all tests, so finally loads generateNests = true back
            // even when an assertion fails.
            Path file = Files.createTempFile("shroomhivemind", ".toml");
            Files.writeString(file, "generateNests = false\n");
            ModConfig.SPEC.load(file);
            try {
                assertFalse(ModConfig.generateNests());
                ChunkPos chunk = new ChunkPos(-40, -40);
                world.level.getChunk(chunk.x, chunk.z);
                world.tick(5);
                assertNull(colonyIn(world.level, chunk));
                assertNull(locate(world.level, chunk.getMiddleBlockPosition(12)));
                // The list is copied because finish changes the registry while the loop runs; with
                // every colony finished, the final empty check sees only what the compass search
                // adds.
                for (ColonyData colony : List.copyOf(ColonySavedData.get(world.server).colonies()))
                    ColonySavedData.get(world.server).finish(colony.id(), colony.dimension(), colony.nestPos());
                ItemStack compass = new ItemStack(ModItems.FUNGAL_COLONY_COMPASS.get());
                // Runs 200 updates, each followed by a tick, from x and z -3000; the registry must
                // stay empty throughout.
                for (int i = 0; i < 200; i++) {
                    FungalColonyCompassItem.updateTarget(compass, world.level, new Vec3(-3000, 67, -3000));
                    world.tick(1);
                }
                assertTrue(ColonySavedData.get(world.server).colonies().isEmpty());
            } finally {
                Files.writeString(file, "generateNests = true\n");
                ModConfig.SPEC.load(file);
            }
        }
    }

    /**
     * Builds a fake level for NestSite.find: blocks come from the function whatever x and z are,
     * height runs -64..320 and no biome is excluded.
     */
    static NestSite.World column(Function<BlockPos, BlockState> blocks) {
        return new NestSite.World() {
            public BlockState block(BlockPos pos) { return blocks.apply(pos); }
            public int minY() { return -64; }
            public int maxY() { return 320; }
            public boolean excludedSurfaceBiome(int x, int z) { return false; }
        };
    }

    @Test // NestSite: Y -42..52 only, a solid floor, no water anywhere above
    void siteRule() {
        ChunkPos chunk = new ChunkPos(0, 0);
        RandomSource random = RandomSource.create(1);
        BlockState air = Blocks.AIR.defaultBlockState(), stone = Blocks.STONE.defaultBlockState();
        // Site Y is floor + 1, so these floors give -43 (rejected), -42 and 52 (accepted) and 53
        // (rejected), the two edges of the range.
        for (int floor : new int[] {-44, -43, 51, 52}) {
            BlockPos site = NestSite.find(column(p -> p.getY() <= floor ? stone : air), chunk, random);
            boolean inRange = floor + 1 >= -42 && floor + 1 <= 52;
            assertEquals(inRange, site != null, "floor " + floor);
            if (site != null) assertEquals(floor + 1, site.getY());
        }
        assertNull(NestSite.find(column(p -> p.getY() <= 20 ? Blocks.WATER.defaultBlockState() : air), chunk, random));
        // Floors at 20 and 31 would be valid, but the water at 60 above them rules the column out.
        assertNull(NestSite.find(column(p -> p.getY() <= 20 || p.getY() >= 30 && p.getY() <= 31 ? stone
                : p.getY() == 60 ? Blocks.WATER.defaultBlockState() : air), chunk, random));
        assertNull(NestSite.find(column(p -> air), chunk, random));
        BlockPos site = NestSite.find(column(p -> p.getY() <= 20 || p.getY() >= 30 && p.getY() <= 31 ? stone : air), chunk, random);
        assertNotNull(site);
        // With floors at 20 and 31 either one is a candidate, and the seeded random source picks
        // between them.
        assertTrue(site.getY() == 21 || site.getY() == 32);
    }
}
