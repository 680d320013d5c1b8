/*
 * Tests the Fungal Totem of Growth in a running world. A player places it from the item, which
 * arms a deadline in FungalTotemTimers. The tests then jump game time to just before and at the
 * deadline and check the biome, the number of activation sounds, and that the timer entry is gone.
 * The second test restarts on the same world folder to show that deadlines persist, that a totem
 * in an unloaded chunk fires once its chunk loads after the deadline, and that a broken totem's
 * deadline is dropped.
 */
package com.pellezo.shroomhivemind.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pellezo.shroomhivemind.TestWorld;
import com.pellezo.shroomhivemind.item.ModItems;
import com.pellezo.shroomhivemind.sound.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import java.nio.file.Path;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** J22: the Fungal Totem of Growth. */
class FungalTotemTest {

    /**
     * Uses the item on the top face of ground as a player would, so the block's onPlace arms the
     * timer. The totem ends up one block above ground, which is returned.
     */
    static BlockPos place(TestWorld world, BlockPos ground) {
        ServerPlayer player = world.player("planter", ground.above().east(2));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FUNGAL_TOTEM_OF_GROWTH.get()));
        ModItems.FUNGAL_TOTEM_OF_GROWTH.get().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false)));
        return ground.above();
    }

    /**
     * Checks the biome at the block, which the game stores per 4x4x4 cell.
     */
    static boolean mushroom(ServerLevel level, BlockPos pos) {
        return level.getBiome(pos).is(Biomes.MUSHROOM_FIELDS);
    }

    static long sounds(ServerLevel level) {
        // Counts only the activation sound, so other entries in the log cannot change the counts.
        return level.soundLog.stream().filter(s -> s.sound() == ModSounds.FUNGAL_TOTEM_ACTIVATE.get()).count();
    }

    // Lets the game time run on to the given tick (the ticks between do nothing the totem depends on).
    static void runTo(TestWorld world, long time) {
        ((ServerLevelData) world.level.getLevelData()).setGameTime(time - 1);
        // Game time is set one short and then one tick runs, so the totem's scheduled tick
        // handling sees the target time.
        world.tick(1);
    }

    @Test
    void placedTotemTurnsSphereIntoMushroomFieldsOnce() {
        try (TestWorld world = new TestWorld()) {
            BlockPos totem = place(world, new BlockPos(8, 66, 8));
            long now = world.level.getGameTime();
            long deadline = FungalTotemTimers.get(world.level).deadline(totem);
            // The deadline must fall 3600 to 6000 ticks after placement, which is three to five
            // minutes at 20 ticks per second.
            assertTrue(deadline >= now + 3600 && deadline <= now + 6000, "deadline " + (deadline - now));
            assertTrue(world.level.getBlockTicks().hasScheduledTick(totem, ModBlocks.FUNGAL_TOTEM_OF_GROWTH.get()));
            // One tick early, neither the biome nor the sound has changed yet.
            runTo(world, deadline - 1);
            assertTrue(!mushroom(world.level, totem) && sounds(world.level) == 0);
            runTo(world, deadline);
            int cells = 0;
            // Samples every fourth block, 23 per axis from -44 to 44, which reaches past the
            // radius of 32 on every side.
            for (int x = -44; x <= 44; x += 4) for (int y = -44; y <= 44; y += 4) for (int z = -44; z <= 44; z += 4) {
                BlockPos cell = totem.offset(x, y, z);
                // Each sample is reduced to the centre of its 4x4x4 biome cell and measured from
                // the totem's block centre. For example, x 13 becomes 12 + 2 = 14, and a totem at
                // x 8 gives dx 5.5.
                double dx = (cell.getX() & ~3) + 2 - totem.getX() - 0.5, dy = (cell.getY() & ~3) + 2 - totem.getY() - 0.5,
                        dz = (cell.getZ() & ~3) + 2 - totem.getZ() - 0.5;
                // Cells whose centres are within 32 blocks must be mushroom fields, and all others
                // must not be.
                boolean inside = dx * dx + dy * dy + dz * dz <= 32 * 32;
                assertEquals(inside, mushroom(world.level, cell), cell.toString());
                if (inside) cells++;
            }
            // A sphere of radius 32 covers about 137000 blocks, which is roughly 2145 four-block
            // samples, so more than 2000 shows the whole sphere changed.
            assertTrue(cells > 2000);
            // Twenty more ticks show that the totem does not fire a second time.
            world.tick(20);
            assertEquals(1, sounds(world.level));
            // A deadline of -1 means no deadline is stored for that position.
            assertEquals(-1, FungalTotemTimers.get(world.level).deadline(totem));
        }
    }

    @Test
    void deadlinesSurviveRestartFireOnChunkLoadAndBrokenTotemIsForgotten() {
        // Chunk (20, 20) starts 320 blocks out, and the test checks that it is not loaded after
        // the restart.
        ChunkPos far = new ChunkPos(20, 20);
        Path folder;
        BlockPos totem;
        long deadline;
        try (TestWorld world = new TestWorld()) {
            folder = world.folder;
            BlockPos broken = place(world, new BlockPos(8, 66, 8));
            world.level.destroyBlock(broken, true);
            // Breaking the totem goes through onRemove, which removes its entry.
            assertEquals(-1, FungalTotemTimers.get(world.level).deadline(broken));
            // A forced ticket loads the far chunk so the second totem can be placed there, and one
            // tick lets the load finish.
            world.level.getChunkSource().addRegionTicket(TicketType.FORCED, far, 2, far);
            world.tick(1);
            totem = place(world, far.getBlockAt(8, 66, 8));
            deadline = FungalTotemTimers.get(world.level).deadline(totem);
        }
        // Reopens the same folder, so the deadline can only come from saved data.
        try (TestWorld world = new TestWorld(folder)) {
            assertEquals(deadline, FungalTotemTimers.get(world.level).deadline(totem));
            assertTrue(!world.level.getChunkSource().hasChunk(far.x, far.z));
            // Time passes the deadline by 100 ticks while the chunk is unloaded, so the totem
            // fires late, when its chunk comes in.
            runTo(world, deadline + 100);
            world.level.getChunkSource().addRegionTicket(TicketType.FORCED, far, 2, far);
            // Two ticks are enough for the chunk to load and the totem to fire once.
            world.tick(2);
            assertTrue(mushroom(world.level, totem) && sounds(world.level) == 1);
            assertEquals(-1, FungalTotemTimers.get(world.level).deadline(totem));
            // 6200 ticks is past the longest possible deadline window, and still no second sound
            // plays.
            runTo(world, deadline + 6200);
            assertEquals(1, sounds(world.level));
            assertEquals(-1, FungalTotemTimers.get(world.level).deadline(totem));
        }
    }
}
