// Stand-in for the host class net.minecraft.world.effect.WeavingMobEffect (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.effect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

class WeavingMobEffect extends MobEffect {
    private final ToIntFunction<RandomSource> maxCobwebs;

    WeavingMobEffect(MobEffectCategory category, int color, ToIntFunction<RandomSource> maxCobwebs) {
        super(category, color);
        this.maxCobwebs = maxCobwebs;
    }

    @Override
    public void onMobRemoved(LivingEntity entity, int amplifier, Entity.RemovalReason reason) {
        if (reason == Entity.RemovalReason.KILLED
                && (entity instanceof Player || entity.level().getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING))) {
            spawnCobwebsRandomlyAround(entity.level(), entity.getRandom(), entity.blockPosition());
        }
    }

    // The cells of the 3x3x3 cube around the death spot in random order: replaceable cells over a sturdy floor.
    private void spawnCobwebsRandomlyAround(Level level, RandomSource random, BlockPos center) {
        Set<BlockPos> chosen = new LinkedHashSet<>();
        int wanted = maxCobwebs.applyAsInt(random);
        List<BlockPos> cells = new ArrayList<>();
        BlockPos.betweenClosed(center.offset(-1, -1, -1), center.offset(1, 1, 1)).forEach(p -> cells.add(p.immutable()));
        // Every one of the 27 cells is tried once, in shuffled order. Minecraft instead takes 15
        // random draws from the cube, which may repeat, so it can place fewer webs than wanted.
        for (int i = cells.size() - 1; i > 0; i--) Collections.swap(cells, i, random.nextInt(i + 1));
        for (BlockPos pos : cells) {
            if (chosen.size() >= wanted) break;
            BlockState state = level.getBlockState(pos);
            BlockPos below = pos.below();
            if (state.canBeReplaced() && level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) {
                chosen.add(pos);
            }
        }
        for (BlockPos pos : chosen) {
            level.setBlock(pos, Blocks.COBWEB.defaultBlockState(), 3);
            level.levelEvent(3018, pos, 0);
        }
    }
}
