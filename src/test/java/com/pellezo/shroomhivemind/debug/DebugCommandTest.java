/*
 * Tests the /shroomweaver debug command and the reports an operator gets by sneak-clicking a nest
 * or a weaver. Helpers make a sneaking permission-2 player near a fixed nest spot, place a nest
 * there with the item, and spawn a weaver. Results are read from command return values,
 * interaction results and the translation keys of received messages. The second test also closes
 * the world to check the member snapshot taken at server stop, then reopens the save.
 */
package com.pellezo.shroomhivemind.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pellezo.shroomhivemind.TestWorld;
import com.pellezo.shroomhivemind.block.entity.ShroomNestBlockEntity;
import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.ColonySavedData;
import com.pellezo.shroomhivemind.colony.SpiderSnapshot;
import com.pellezo.shroomhivemind.entity.ModEntities;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;
import com.pellezo.shroomhivemind.item.ModItems;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import net.minecraft.commands.ConsoleCommandSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import org.junit.jupiter.api.Test;

/** J28: the operators' debug command and sneak-click reports. */
class DebugCommandTest {
    /**
     * The nest sits here because placeNest clicks the top face of the block below it.
     */
    static final BlockPos NEST = new BlockPos(4, 67, 4);

    /**
     * Returns the command's result, which is 1 on success and 0 when refused in these tests.
     */
    static int run(ServerPlayer player, String command) {
        return player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    /**
     * Matches any received message whose translation key equals key.
     */
    static boolean got(ServerPlayer player, String key) {
        return player.receivedMessages().stream().anyMatch(m -> m.getContents() instanceof TranslatableContents t
                && t.getKey().equals(key));
    }

    /**
     * Permission level 2 and sneaking are the defaults here, and the player stands two blocks east
     * of the nest.
     */
    static ServerPlayer op(TestWorld world, String name) {
        ServerPlayer player = world.player(name, NEST.east(2));
        player.setPermissionLevel(2);
        player.setShiftKeyDown(true);
        return player;
    }

    static InteractionResult click(ServerPlayer player) {
        return player.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(NEST), Direction.UP, NEST, false));
    }

    /**
     * The weaver is spawned one block up and 1.5 blocks north of the nest, and it is not assigned
     * to any colony.
     */
    static ShroomWeaver weaver(TestWorld world) {
        ShroomWeaver weaver = ModEntities.SHROOM_WEAVER.get().create(world.level);
        weaver.moveTo(NEST.getX() + 0.5, NEST.getY() + 1, NEST.getZ() - 1.5);
        world.level.addFreshEntity(weaver);
        return weaver;
    }

    /**
     * Clears the hand afterwards, because a held item turns the sneak-click report into PASS.
     */
    static void placeNest(TestWorld world, ServerPlayer player) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SHROOM_NEST.get()));
        ModItems.SHROOM_NEST.get().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(NEST.below()), Direction.UP, NEST.below(), false)));
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void operatorSneakClickReportsNestAndWeaverWhileOn() {
        try (TestWorld world = new TestWorld()) {
            ServerPlayer op = op(world, "operator");
            placeNest(world, op);
            ShroomWeaver weaver = weaver(world);
            // A leading slash is accepted, since the command is run through
            // performPrefixedCommand.
            assertEquals(1, run(op, "/shroomweaver debug on"));
            assertTrue(got(op, "debug.shroomhivemind.on"));
            assertEquals(InteractionResult.SUCCESS, click(op));
            assertTrue(got(op, "debug.shroomhivemind.colony") && got(op, "debug.shroomhivemind.migration_path"));
            assertEquals(InteractionResult.SUCCESS, op.interactOn(weaver, InteractionHand.MAIN_HAND));
            assertTrue(got(op, "debug.shroomhivemind.spider") && got(op, "debug.shroomhivemind.web_contribution"));
            assertEquals(1, run(op, "shroomweaver debug off"));
            // With debug off, both clicks pass and the message count stays the same.
            int seen = op.receivedMessages().size();
            assertEquals(InteractionResult.PASS, click(op));
            assertEquals(InteractionResult.PASS, op.interactOn(weaver, InteractionHand.MAIN_HAND));
            assertEquals(seen, op.receivedMessages().size());
        }
    }

    @Test
    void onlyOperatorPlayersWithEmptyHandSneakingGetReportsAndStopClearsAndRecords() {
        // No try-with-resources here, because the world is closed part-way through and its folder
        // is reused afterwards.
        TestWorld world = new TestWorld();
        ConsoleCommandSource console = new ConsoleCommandSource();
        // The console is refused with 0 and gets exactly one message.
        assertEquals(0, world.server.getCommands().performPrefixedCommand(
                world.server.createCommandSourceStack().withSource(console), "shroomweaver debug on"));
        assertEquals(1, console.messages().size());
        ServerPlayer guest = op(world, "guest");
        guest.setPermissionLevel(0);
        placeNest(world, guest);
        assertEquals(0, run(guest, "shroomweaver debug on"));
        // The refused guest gets one message, and it is not the on message.
        assertTrue(!got(guest, "debug.shroomhivemind.on") && guest.receivedMessages().size() == 1);
        assertEquals(InteractionResult.PASS, click(guest));
        ServerPlayer op = op(world, "operator");
        run(op, "shroomweaver debug on");
        // Holding an item, not sneaking and permission 0 each make the click PASS with no colony
        // report.
        op.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FUNGAL_MASS.get()));
        assertEquals(InteractionResult.PASS, click(op));
        op.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        op.setShiftKeyDown(false);
        assertEquals(InteractionResult.PASS, click(op));
        op.setShiftKeyDown(true);
        op.setPermissionLevel(0);
        assertEquals(InteractionResult.PASS, click(op));
        assertTrue(!got(op, "debug.shroomhivemind.colony"));
        // a member weaver's snapshot is recorded where it stands at the stop
        ColonyData colony = ((ShroomNestBlockEntity) world.level.getBlockEntity(NEST)).getColony();
        ShroomWeaver weaver = weaver(world);
        weaver.assignColony(colony.id());
        ColonySavedData.get(world.server).addSpider(colony.id(), weaver.getUUID());
        world.tick(1);
        // The weaver is moved after the tick, so only a snapshot taken at stop can hold this
        // position.
        weaver.moveTo(NEST.getX() + 3.5, NEST.getY(), NEST.getZ() + 0.5);
        AtomicReference<SpiderSnapshot> atStop = new AtomicReference<>();
        Consumer<ServerStoppingEvent> probe = event -> atStop.set(colony.lastKnownSpider(weaver.getUUID()));
        // LOWEST priority makes the probe run after other stopping listeners, so it sees the final
        // recorded snapshot.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, probe);
        // Closing the world stops the server and fires ServerStoppingEvent.
        world.close();
        NeoForge.EVENT_BUS.unregister(probe);
        assertEquals(weaver.position(), atStop.get().position());
        // After reopening the same save, an operator's sneak-click passes without debug being
        // turned on again.
        try (TestWorld restarted = new TestWorld(world.folder)) {
            assertEquals(InteractionResult.PASS, click(op(restarted, "operator")));
        }
    }
}
