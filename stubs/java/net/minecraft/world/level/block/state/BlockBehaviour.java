// Stand-in for the host class net.minecraft.world.level.block.state.BlockBehaviour (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.function.ToIntFunction;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;
    protected final float explosionResistance;
    protected final SoundType soundType;

    public BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
        this.explosionResistance = properties.explosionResistance;
        this.soundType = properties.soundType;
    }

    public Properties properties() {
        return properties;
    }

    protected abstract Block asBlock();

    // Overridable block behaviour, as in the host (state-first signatures).
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) {
            level.removeBlockEntity(pos);
        }
    }

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
    }

    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        tick(state, level, pos, random);
    }

    protected boolean isRandomlyTicking(BlockState state) {
        return properties.isRandomlyTicking;
    }

    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        return Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return hasCollision ? getShape(state, level, pos) : Shapes.empty();
    }

    protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return getShape(state, level, pos);
    }

    protected boolean useShapeForLightOcclusion(BlockState state) {
        return false;
    }

    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return !Block.isShapeFullBlock(getShape(state, level, pos)) && state.getFluidState().isEmpty();
    }

    protected int getLightBlock(BlockState state, BlockGetter level, BlockPos pos) {
        if (propagatesSkylightDown(state, level, pos)) return 0;
        return state.isSolidRender(level, pos) ? 15 : 1;
    }

    // Turns every direction-valued property (and the axis) with the rotation.
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected BlockState rotate(BlockState state, net.minecraft.world.level.block.Rotation rotation) {
        // Unlike Minecraft, whose default returns the state unchanged and leaves turning to each
        // block's own override, this stub turns the state for every block.
        BlockState result = state;
        for (Property<?> property : state.getProperties()) {
            Object value = state.getValue((Property) property);
            if (value instanceof Direction direction && property.getPossibleValues().contains(rotation.rotate(direction))) {
                result = result.setValue((Property) property, (Comparable) rotation.rotate(direction));
            } else if (value instanceof Direction.Axis axis && axis != Direction.Axis.Y
                    && (rotation == net.minecraft.world.level.block.Rotation.CLOCKWISE_90
                    || rotation == net.minecraft.world.level.block.Rotation.COUNTERCLOCKWISE_90)) {
                result = result.setValue((Property) property, (Comparable) (axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X));
            }
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected BlockState mirror(BlockState state, net.minecraft.world.level.block.Mirror mirror) {
        // Flips every direction-valued property here, unlike Minecraft, whose default mirror
        // returns the state unchanged.
        BlockState result = state;
        for (Property<?> property : state.getProperties()) {
            Object value = state.getValue((Property) property);
            if (value instanceof Direction direction && property.getPossibleValues().contains(mirror.mirror(direction))) {
                result = result.setValue((Property) property, (Comparable) mirror.mirror(direction));
            }
        }
        return result;
    }

    protected boolean canBeReplaced(BlockState state) {
        return properties.replaceable;
    }

    public float getExplosionResistance() {
        return explosionResistance;
    }

    public float defaultDestroyTime() {
        return properties.destroyTime;
    }

    // Break progress per tick: the player's speed / hardness / 30 with the correct tool (100 without); unbreakable gives 0.
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float hardness = state.getDestroySpeed(level, pos);
        if (hardness == -1.0F) return 0.0F;
        return player.getDestroySpeed(state) / hardness / (player.hasCorrectToolForDrops(state) ? 30 : 100);
    }

    public float getFriction() {
        return properties.friction;
    }

    public float getSpeedFactor() {
        return properties.speedFactor;
    }

    public float getJumpFactor() {
        return properties.jumpFactor;
    }

    public MapColor defaultMapColor() {
        return properties.mapColor;
    }

    public static class Properties {
        float destroyTime;
        float explosionResistance;
        SoundType soundType = SoundType.STONE;
        boolean requiresCorrectToolForDrops;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean replaceable;
        boolean liquid;
        boolean isAir;
        boolean isRandomlyTicking;
        boolean forceSolidOn;
        boolean forceSolidOff;
        boolean noLoot;
        float friction = 0.6F;
        float speedFactor = 1.0F;
        float jumpFactor = 1.0F;
        MapColor mapColor = MapColor.NONE;
        PushReaction pushReaction = PushReaction.NORMAL;
        ToIntFunction<BlockState> lightEmission = state -> 0;

        private Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties source = block.properties;
            Properties copy = new Properties();
            copy.destroyTime = source.destroyTime;
            copy.explosionResistance = source.explosionResistance;
            copy.soundType = source.soundType;
            copy.requiresCorrectToolForDrops = source.requiresCorrectToolForDrops;
            copy.hasCollision = source.hasCollision;
            copy.canOcclude = source.canOcclude;
            copy.replaceable = source.replaceable;
            copy.liquid = source.liquid;
            copy.isAir = source.isAir;
            copy.isRandomlyTicking = source.isRandomlyTicking;
            copy.forceSolidOn = source.forceSolidOn;
            copy.forceSolidOff = source.forceSolidOff;
            copy.friction = source.friction;
            copy.speedFactor = source.speedFactor;
            copy.jumpFactor = source.jumpFactor;
            copy.mapColor = source.mapColor;
            copy.pushReaction = source.pushReaction;
            copy.lightEmission = source.lightEmission;
            return copy;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            return destroyTime(destroyTime).explosionResistance(explosionResistance);
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties instabreak() {
            return strength(0.0F);
        }

        public Properties destroyTime(float destroyTime) {
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties explosionResistance(float explosionResistance) {
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        public Properties friction(float friction) {
            this.friction = friction;
            return this;
        }

        public Properties speedFactor(float speedFactor) {
            this.speedFactor = speedFactor;
            return this;
        }

        public Properties jumpFactor(float jumpFactor) {
            this.jumpFactor = jumpFactor;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties noCollission() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties randomTicks() {
            this.isRandomlyTicking = true;
            return this;
        }

        public Properties mapColor(MapColor mapColor) {
            this.mapColor = mapColor;
            return this;
        }

        public Properties pushReaction(PushReaction pushReaction) {
            this.pushReaction = pushReaction;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties liquid() {
            this.liquid = true;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }

        public Properties forceSolidOn() {
            this.forceSolidOn = true;
            return this;
        }

        public Properties forceSolidOff() {
            this.forceSolidOff = true;
            return this;
        }

        public Properties noLootTable() {
            this.noLoot = true;
            return this;
        }

        public boolean hasNoLoot() {
            return noLoot;
        }
    }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        private Boolean solid;

        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            super(owner, values);
        }

        protected abstract BlockState asState();

        public Block getBlock() {
            return owner;
        }

        public Holder<Block> getBlockHolder() {
            return BuiltInRegistries.BLOCK.wrapAsHolder(owner);
        }

        public boolean is(Block block) {
            return owner == block;
        }

        public boolean is(TagKey<Block> tag) {
            return getBlockHolder().is(tag);
        }

        public boolean is(Holder<Block> holder) {
            return holder.value() == owner;
        }

        public boolean isAir() {
            return owner.properties().isAir;
        }

        public boolean liquid() {
            return owner.properties().liquid;
        }

        public FluidState getFluidState() {
            return owner.getFluidState(asState());
        }

        public boolean hasBlockEntity() {
            return owner instanceof EntityBlock;
        }

        public boolean canBeReplaced() {
            return owner.canBeReplaced(asState());
        }

        public boolean isRandomlyTicking() {
            return owner.isRandomlyTicking(asState());
        }

        public VoxelShape getShape(BlockGetter level, BlockPos pos) {
            return owner.getShape(asState(), level, pos);
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
            return owner.getCollisionShape(asState(), level, pos);
        }

        public VoxelShape getOcclusionShape(BlockGetter level, BlockPos pos) {
            return owner.getOcclusionShape(asState(), level, pos);
        }

        public VoxelShape getFaceOcclusionShape(BlockGetter level, BlockPos pos, Direction direction) {
            // Returns the whole occlusion shape, not only its slice on the given face as Minecraft
            // does.
            return canOcclude() ? getOcclusionShape(level, pos) : Shapes.empty();
        }

        public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
            return Block.isShapeFullBlock(getCollisionShape(level, pos));
        }

        public boolean canOcclude() {
            return owner.properties().canOcclude;
        }

        public boolean useShapeForLightOcclusion() {
            return owner.useShapeForLightOcclusion(asState());
        }

        public boolean isSolidRender(BlockGetter level, BlockPos pos) {
            return canOcclude() && Block.isShapeFullBlock(getOcclusionShape(level, pos));
        }

        public boolean propagatesSkylightDown(BlockGetter level, BlockPos pos) {
            return owner.propagatesSkylightDown(asState(), level, pos);
        }

        public int getLightBlock(BlockGetter level, BlockPos pos) {
            return owner.getLightBlock(asState(), level, pos);
        }

        public int getLightEmission() {
            return owner.properties().lightEmission.applyAsInt(asState());
        }

        // Host rule: solid when the collision shape is big enough (average side >= 0.73 or full height).
        public boolean isSolid() {
            if (solid == null) {
                Properties p = owner.properties();
                if (p.forceSolidOn) solid = true;
                else if (p.forceSolidOff) solid = false;
                else {
                    // Measures with a null level, unlike Minecraft, which uses an empty block
                    // getter, so a collision shape override that reads the level throws here.
                    VoxelShape shape = owner.getCollisionShape(asState(), null, BlockPos.ZERO);
                    if (shape.isEmpty()) solid = false;
                    else {
                        AABB box = shape.bounds();
                        double sizes = (box.maxX - box.minX) + (box.maxY - box.minY) + (box.maxZ - box.minZ);
                        solid = sizes / 3.0 >= 0.7291666666666666 || box.maxY - box.minY >= 1.0;
                    }
                }
            }
            return solid;
        }

        public boolean blocksMotion() {
            return !is(net.minecraft.world.level.block.Blocks.COBWEB)
                    && !is(net.minecraft.world.level.block.Blocks.BAMBOO_SAPLING) && isSolid();
        }

        public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) {
            VoxelShape shape = getCollisionShape(level, pos);
            if (shape.isEmpty()) return false;
            // One box must span the whole face here, unlike Minecraft, which also accepts a face
            // covered by several boxes together.
            for (AABB box : shape.toAabbs()) {
                if (faceCovered(box, direction)) return true;
            }
            return false;
        }

        private static boolean faceCovered(AABB box, Direction direction) {
            double e = 1.0E-7;
            boolean fullX = box.minX <= e && box.maxX >= 1 - e;
            boolean fullY = box.minY <= e && box.maxY >= 1 - e;
            boolean fullZ = box.minZ <= e && box.maxZ >= 1 - e;
            return switch (direction) {
                case UP -> box.maxY >= 1 - e && fullX && fullZ;
                case DOWN -> box.minY <= e && fullX && fullZ;
                case NORTH -> box.minZ <= e && fullX && fullY;
                case SOUTH -> box.maxZ >= 1 - e && fullX && fullY;
                case WEST -> box.minX <= e && fullY && fullZ;
                case EAST -> box.maxX >= 1 - e && fullY && fullZ;
            };
        }

        public float getDestroySpeed(BlockGetter level, BlockPos pos) {
            return owner.properties().destroyTime;
        }

        public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
            return owner.getDestroyProgress(asState(), player, level, pos);
        }

        public boolean requiresCorrectToolForDrops() {
            return owner.properties().requiresCorrectToolForDrops;
        }

        public SoundType getSoundType() {
            return owner.getSoundType(asState());
        }

        // NeoForge extension
        public SoundType getSoundType(LevelReader level, BlockPos pos, @Nullable Entity entity) {
            return owner.getSoundType(asState());
        }

        public MapColor getMapColor(BlockGetter level, BlockPos pos) {
            return owner.defaultMapColor();
        }

        public PushReaction getPistonPushReaction() {
            return owner.properties().pushReaction;
        }

        public boolean shouldSpawnTerrainParticles() {
            return !isAir() && !liquid();
        }

        public BlockState rotate(net.minecraft.world.level.block.Rotation rotation) {
            return owner.rotate(asState(), rotation);
        }

        public BlockState mirror(net.minecraft.world.level.block.Mirror mirror) {
            return owner.mirror(asState(), mirror);
        }

        public boolean canSurvive(LevelReader level, BlockPos pos) {
            return owner.canSurvive(asState(), level, pos);
        }

        public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
            owner.onPlace(asState(), level, pos, oldState, movedByPiston);
        }

        public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
            owner.onRemove(asState(), level, pos, newState, movedByPiston);
        }

        public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
            owner.neighborChanged(asState(), level, pos, neighborBlock, neighborPos, movedByPiston);
        }

        public BlockState updateShape(Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
            return owner.updateShape(asState(), direction, neighborState, level, pos, neighborPos);
        }

        public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
            owner.tick(asState(), level, pos, random);
        }

        public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
            owner.randomTick(asState(), level, pos, random);
        }

        public void entityInside(Level level, BlockPos pos, Entity entity) {
            owner.entityInside(asState(), level, pos, entity);
        }
    }
}
