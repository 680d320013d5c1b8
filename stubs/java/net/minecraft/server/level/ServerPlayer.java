// Stand-in for the host class net.minecraft.server.level.ServerPlayer (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

// Stand-in: connection-free; built from a name; messages it receives are recorded.
public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    private GameType gameMode = GameType.SURVIVAL;
    private int permissionLevel;
    private final List<Component> receivedMessages = new ArrayList<>();
    // The block its client holds the attack on (ServerPlayerGameMode's part), and the progress so far.
    private BlockPos destroying;
    private float destroyProgress;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public GameType gameMode() { return gameMode; }

    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        Abilities abilities = getAbilities();
        abilities.instabuild = mode == GameType.CREATIVE;
        abilities.invulnerable = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        abilities.mayfly = abilities.invulnerable;
        if (!abilities.mayfly) abilities.flying = false;
        abilities.mayBuild = mode == GameType.SURVIVAL || mode == GameType.CREATIVE;
        return true;
    }

    @Override
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }

    @Override
    public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    // Stand-in setter for the operator level (0-4).
    public void setPermissionLevel(int level) { this.permissionLevel = level; }

    public int getPermissionLevel() { return permissionLevel; }

    @Override
    public void sendSystemMessage(Component message) { receivedMessages.add(message); }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) { receivedMessages.add(message); }

    // Stand-in: every message this player was sent, oldest first.
    public List<Component> receivedMessages() { return Collections.unmodifiableList(receivedMessages); }

    @Override
    public boolean acceptsSuccess() { return true; }

    @Override
    public boolean acceptsFailure() { return true; }

    @Override
    public boolean shouldInformAdmins() { return true; }

    // Stand-in for the client's held attack: starts breaking the block; each tick adds getDestroyProgress, at 1 it breaks.
    public void startDestroyingBlock(BlockPos pos) {
        destroying = pos.immutable();
        destroyProgress = 0.0F;
    }

    @Override
    public void tick() {
        super.tick();
        if (destroying == null) return;
        destroyProgress += level().getBlockState(destroying).getDestroyProgress(this, level(), destroying);
        if (destroyProgress >= 1.0F) {
            BlockPos pos = destroying;
            destroying = null;
            destroyBlock(pos);
        }
    }

    // ServerPlayerGameMode.destroyBlock: removes the block; drops only with the correct tool and not in creative.
    public boolean destroyBlock(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        var blockEntity = level().getBlockEntity(pos);
        ItemStack tool = getMainHandItem();
        boolean drops = !isCreative() && hasCorrectToolForDrops(state);
        state = state.getBlock().playerWillDestroy(level(), pos, state, this);
        if (!level().removeBlock(pos, false)) return false;
        state.getBlock().destroy(level(), pos, state);
        if (drops) Block.dropResources(state, level(), pos, blockEntity, this, tool);
        return true;
    }

    // ServerPlayerGameMode.useItemOn: RightClickBlock first (a cancelled one returns its result), then the item's useOn.
    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(this, hand, hit.getBlockPos(), hit));
        if (event.isCanceled()) return event.getCancellationResult();
        ItemStack stack = getItemInHand(hand);
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(new UseOnContext(this, hand, hit));
    }

    // Player.interactOn: EntityInteract first (a cancelled one returns its result); the stand-in's entities have no use of their own.
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target));
        return event.isCanceled() ? event.getCancellationResult() : InteractionResult.PASS;
    }

    public CommandSourceStack createCommandSourceStack() {
        return server.createCommandSourceStack().withSource(this)
                .withEntity(this)
                .withPosition(position())
                .withLevel(serverLevel())
                .withPermission(permissionLevel);
    }
}
