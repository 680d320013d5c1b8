// Stand-in for the host class net.minecraft.world.item.component.Tool (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record Tool(List<Rule> rules, float defaultMiningSpeed, int damagePerBlock) {
    // The first rule naming the block with a speed decides the speed.
    public float getMiningSpeed(BlockState state) {
        for (Rule rule : rules) {
            if (rule.speed().isPresent() && rule.blocks().test(state)) return rule.speed().get();
        }
        return defaultMiningSpeed;
    }

    // The first rule naming the block with a drop flag decides it.
    public boolean isCorrectForDrops(BlockState state) {
        for (Rule rule : rules) {
            if (rule.correctForDrops().isPresent() && rule.blocks().test(state)) return rule.correctForDrops().get();
        }
        return false;
    }

    // The block set is kept as a plain membership test (a block list or a block tag).
    public record Rule(Predicate<BlockState> blocks, Optional<Float> speed, Optional<Boolean> correctForDrops) {
        private static Predicate<BlockState> of(List<Block> blocks) {
            List<Block> copy = List.copyOf(blocks);
            return state -> copy.contains(state.getBlock());
        }

        private static Predicate<BlockState> of(TagKey<Block> tag) {
            return state -> state.is(tag);
        }

        public static Rule minesAndDrops(List<Block> blocks, float speed) {
            return new Rule(of(blocks), Optional.of(speed), Optional.of(true));
        }

        public static Rule minesAndDrops(TagKey<Block> tag, float speed) {
            return new Rule(of(tag), Optional.of(speed), Optional.of(true));
        }

        public static Rule deniesDrops(TagKey<Block> tag) {
            return new Rule(of(tag), Optional.empty(), Optional.of(false));
        }

        public static Rule overrideSpeed(TagKey<Block> tag, float speed) {
            return new Rule(of(tag), Optional.of(speed), Optional.empty());
        }

        public static Rule overrideSpeed(List<Block> blocks, float speed) {
            return new Rule(of(blocks), Optional.of(speed), Optional.empty());
        }
    }
}
