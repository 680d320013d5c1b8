// Stand-in for the host class net.minecraft.world.level.lighting.LightEngine (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class LightEngine {
    // The face a state shows to light: its face occlusion shape when it occludes by shape, else nothing.
    public static VoxelShape getOcclusionShape(BlockGetter level, BlockPos pos, BlockState state, Direction direction) {
        return state.canOcclude() && state.useShapeForLightOcclusion() ? state.getFaceOcclusionShape(level, pos, direction) : Shapes.empty();
    }
}
