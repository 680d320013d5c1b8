// Stand-in for the host class net.minecraft.client.particle.TerrainParticle (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.client.particle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

// A block fragment: the block's particle sprite, a random quarter-size patch of it, falling under gravity.
public class TerrainParticle extends TextureSheetParticle {
    private final BlockState blockState;
    private final BlockPos pos;
    private final float uo;
    private final float vo;

    public TerrainParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
            BlockState state, BlockPos pos) {
        super(level, x, y, z, xd, yd, zd);
        this.blockState = state;
        this.pos = pos;
        this.gravity = 1.0F;
        this.rCol = 0.6F;
        this.gCol = 0.6F;
        this.bCol = 0.6F;
        this.uo = random.nextFloat() * 3.0F;
        this.vo = random.nextFloat() * 3.0F;
        setSprite(Minecraft.getInstance().getBlockRenderer().getBlockModel(state).getParticleIcon());
    }

    // NeoForge: picks the sprite for the state at the position (the stand-in models are position-independent).
    public TerrainParticle updateSprite(BlockState state, BlockPos pos) {
        setSprite(Minecraft.getInstance().getBlockRenderer().getBlockModel(state).getParticleIcon());
        return this;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public BlockPos getPos() {
        return pos;
    }

    @Override
    protected float getU0() {
        return sprite.getU(uo / 4.0F);
    }

    @Override
    protected float getU1() {
        return sprite.getU((uo + 1.0F) / 4.0F);
    }

    @Override
    protected float getV0() {
        return sprite.getV(vo / 4.0F);
    }

    @Override
    protected float getV1() {
        return sprite.getV((vo + 1.0F) / 4.0F);
    }
}
