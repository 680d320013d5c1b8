// Stand-in for the host class net.minecraft.world.level.LevelAccessor (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.ticks.LevelTickAccess;
import net.minecraft.world.ticks.ScheduledTick;
import net.minecraft.world.ticks.TickPriority;

public interface LevelAccessor extends LevelReader, EntityGetter, LevelWriter {
    LevelTickAccess<Block> getBlockTicks();

    LevelTickAccess<Fluid> getFluidTicks();

    LevelData getLevelData();

    DifficultyInstance getCurrentDifficultyAt(BlockPos pos);

    @Nullable
    MinecraftServer getServer();

    ChunkSource getChunkSource();

    RandomSource getRandom();

    void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);

    void levelEvent(@Nullable Player player, int type, BlockPos pos, int data);

    long nextSubTickCount();

    default long dayTime() {
        // This returns the game time; in the game dayTime reads the level data's day time, which
        // can differ from the game time.
        return getLevelData().getGameTime();
    }

    default Difficulty getDifficulty() {
        return getLevelData().getDifficulty();
    }

    default void levelEvent(int type, BlockPos pos, int data) {
        levelEvent(null, type, pos, data);
    }

    default void blockUpdated(BlockPos pos, Block block) {
    }

    default void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduleTick(pos, block, delay, TickPriority.NORMAL);
    }

    default void scheduleTick(BlockPos pos, Block block, int delay, TickPriority priority) {
        getBlockTicks().schedule(new ScheduledTick<>(block, pos.immutable(), getLevelData().getGameTime() + delay, priority, nextSubTickCount()));
    }

    default void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
        getFluidTicks().schedule(new ScheduledTick<>(fluid, pos.immutable(), getLevelData().getGameTime() + delay, TickPriority.NORMAL, nextSubTickCount()));
    }
}
