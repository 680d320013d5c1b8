// Stand-in for the host class net.minecraft.world.level.block.TallGrassBlock (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Unlike Minecraft's, this stub cannot be bonemealed into the two-block tall form.
 */
public class TallGrassBlock extends BushBlock {
    public TallGrassBlock(Properties properties) {
        super(properties);
    }
}
