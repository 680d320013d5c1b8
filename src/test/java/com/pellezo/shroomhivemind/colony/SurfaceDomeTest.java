/*
 * Founds a surface colony by having a creative player use the nest item on the ground, then adds
 * experience and four members. With SurfaceDome.MIN_EXPERIENCE, the weavers must put dome material
 * on some dome position within 2000 ticks. Once that block is removed it must be rebuilt within a
 * further 2000 ticks. ColonyWorkTest also uses surfaceColony for its tree-felling test.
 */
package com.pellezo.shroomhivemind.colony;

import static org.junit.jupiter.api.Assertions.*;

import com.pellezo.shroomhivemind.TestWorld;
import com.pellezo.shroomhivemind.item.ModItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** J11: a surface colony with 8 000 experience builds its dome and repairs a removed dome block. */
class SurfaceDomeTest {

    static ColonyData surfaceColony(TestWorld world, BlockPos ground, long experience) {
            ServerLevel level = world.level;
            ServerPlayer player = world.player("builder", ground.offset(2, 1, 0));
            player.setGameMode(GameType.CREATIVE);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SHROOM_NEST.get()));
            // The hit is on the top of ground, so the nest lands one block higher, at the position
            // that findActiveAt is given.
            ModItems.SHROOM_NEST.get().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false)));
            BlockPos nest = ground.above();
            ColonySavedData data = ColonySavedData.get(world.server);
            ColonyData colony = data.findActiveAt(level.dimension(), nest);
            assertNotNull(colony);
            // The colony must have its surface rules on, which the dome and tree work need.
            assertTrue(colony.surface().rulesEnabled());
            data.addExperience(colony, experience);
            // Four members stand in a row two and a half blocks north of the nest.
            for (int k = 0; k < 4; k++) ColonyWorkTest.spawnMember(level, colony, nest.getX() - 1.5 + k, nest.getY(), nest.getZ() - 2.5);
            return colony;
    }

    @Test
    void surfaceColonyBuildsAndRepairsItsDome() {
        try (TestWorld world = new TestWorld()) {
            ServerLevel level = world.level;
            BlockPos nest = new BlockPos(8, 67, 9);
            ColonyData colony = surfaceColony(world, nest.below(), SurfaceDome.MIN_EXPERIENCE);
            // The dome positions around this nest are copied once, so later checks use a fixed
            // list.
            List<BlockPos> dome = List.copyOf(colony.surface().dome().positions(nest));
            BlockPos built = null;
            for (int i = 0; i < 40 && built == null; i++) {
                world.tick(50);
                // Takes the first dome position that holds dome material, or null if none is built
                // yet.
                built = dome.stream().filter(p -> SurfaceDome.isMaterial(level.getBlockState(p))).findFirst().orElse(null);
            }
            assertNotNull(built, "no dome block built");
            level.setBlockAndUpdate(built, Blocks.AIR.defaultBlockState());
            for (int i = 0; i < 40 && !SurfaceDome.isMaterial(level.getBlockState(built)); i++) world.tick(50);
            assertTrue(SurfaceDome.isMaterial(level.getBlockState(built)), "not repaired: " + built);
        }
    }
}
