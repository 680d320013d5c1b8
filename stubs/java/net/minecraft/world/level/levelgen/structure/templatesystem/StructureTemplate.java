// Stand-in for the host class net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

// Blocks of a saved structure (size, palettes of states, blocks by palette index); entities are not kept.
public class StructureTemplate {
    private final List<List<StructureBlockInfo>> palettes = new ArrayList<>();
    private Vec3i size = Vec3i.ZERO;

    public Vec3i getSize() {
        return size;
    }

    public void load(HolderGetter<Block> blockLookup, CompoundTag tag) {
        palettes.clear();
        ListTag sizeTag = tag.getList("size", Tag.TAG_INT);
        size = sizeTag.size() == 3 ? new Vec3i(sizeTag.getInt(0), sizeTag.getInt(1), sizeTag.getInt(2)) : Vec3i.ZERO;
        ListTag blocks = tag.getList("blocks", Tag.TAG_COMPOUND);
        if (tag.contains("palettes", Tag.TAG_LIST)) {
            ListTag all = tag.getList("palettes", Tag.TAG_LIST);
            for (int i = 0; i < all.size(); i++) {
                palettes.add(readPalette(blockLookup, all.getList(i), blocks));
            }
        } else {
            palettes.add(readPalette(blockLookup, tag.getList("palette", Tag.TAG_COMPOUND), blocks));
        }
    }

    private static List<StructureBlockInfo> readPalette(HolderGetter<Block> blockLookup, ListTag palette, ListTag blocks) {
        List<BlockState> states = new ArrayList<>();
        for (int i = 0; i < palette.size(); i++) {
            states.add(NbtUtils.readBlockState(blockLookup, palette.getCompound(i)));
        }
        List<StructureBlockInfo> infos = new ArrayList<>();
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag block = blocks.getCompound(i);
            ListTag pos = block.getList("pos", Tag.TAG_INT);
            int index = block.getInt("state");
            // A block whose state index falls outside the palette is skipped, whereas Minecraft
            // places air for it.
            if (pos.size() != 3 || index < 0 || index >= states.size()) {
                continue;
            }
            CompoundTag nbt = block.contains("nbt", Tag.TAG_COMPOUND) ? block.getCompound("nbt") : null;
            // Blocks stay in file order, whereas Minecraft sorts them by y, x and z and groups
            // full cubes first, then other shapes, then blocks with NBT, which changes placement
            // order.
            infos.add(new StructureBlockInfo(new BlockPos(pos.getInt(0), pos.getInt(1), pos.getInt(2)), states.get(index), nbt));
        }
        return infos;
    }

    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos origin) {
        BlockPos first = calculateRelativePosition(settings, BlockPos.ZERO);
        BlockPos last = calculateRelativePosition(settings,
                new BlockPos(Math.max(0, size.getX() - 1), Math.max(0, size.getY() - 1), Math.max(0, size.getZ() - 1)));
        return BoundingBox.fromCorners(first.offset(origin), last.offset(origin));
    }

    public static BlockPos calculateRelativePosition(StructurePlaceSettings settings, BlockPos pos) {
        return transform(pos, settings.getMirror(), settings.getRotation(), settings.getRotationPivot());
    }

    // Mirrors in template space, then turns around the pivot seen from above (+x east, +z south).
    public static BlockPos transform(BlockPos pos, Mirror mirror, Rotation rotation, BlockPos pivot) {
        int x = pos.getX();
        int y = pos.getY();
        int z = pos.getZ();
        if (mirror == Mirror.LEFT_RIGHT) {
            z = -z;
        } else if (mirror == Mirror.FRONT_BACK) {
            x = -x;
        }
        int px = pivot.getX();
        int pz = pivot.getZ();
        return switch (rotation) {
            case CLOCKWISE_90 -> new BlockPos(px + pz - z, y, pz - px + x);
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + z, y, px + pz - x);
            case CLOCKWISE_180 -> new BlockPos(2 * px - x, y, 2 * pz - z);
            default -> new BlockPos(x, y, z);
        };
    }

    public List<StructureBlockInfo> filterBlocks(BlockPos origin, StructurePlaceSettings settings, Block block) {
        List<StructureBlockInfo> found = new ArrayList<>();
        if (palettes.isEmpty()) {
            return found;
        }
        // Only the first palette is read, whereas Minecraft picks the palette through the
        // settings' random, which matters for templates with several palettes.
        for (StructureBlockInfo info : palettes.getFirst()) {
            if (info.state().is(block)) {
                found.add(new StructureBlockInfo(calculateRelativePosition(settings, info.pos()).offset(origin),
                        info.state(), info.nbt()));
            }
        }
        return found;
    }

    public boolean placeInWorld(ServerLevelAccessor level, BlockPos offset, BlockPos pos, StructurePlaceSettings settings,
            RandomSource random, int flags) {
        if (palettes.isEmpty()) {
            return false;
        }
        // The palette is drawn from the passed random, whereas Minecraft picks it through the
        // place settings, seeded by the offset.
        List<StructureBlockInfo> blocks = palettes.size() == 1 ? palettes.getFirst() : palettes.get(random.nextInt(palettes.size()));
        if (blocks.isEmpty() || size.getX() < 1 || size.getY() < 1 || size.getZ() < 1) {
            return false;
        }
        BoundingBox limit = settings.getBoundingBox();
        for (StructureBlockInfo original : blocks) {
            StructureBlockInfo current = new StructureBlockInfo(
                    calculateRelativePosition(settings, original.pos()).offset(offset), original.state(), original.nbt());
            for (StructureProcessor processor : settings.getProcessors()) {
                current = processor.processBlock(level, offset, pos, original, current, settings);
                if (current == null) {
                    break;
                }
            }
            if (current == null || limit != null && !limit.isInside(current.pos())) {
                continue;
            }
            // Each block is set with the given flags and nothing more: no liquid or waterlogging
            // handling, no neighbour shape updates and no entity placement, all of which
            // Minecraft's template placement performs.
            BlockState state = current.state().mirror(settings.getMirror()).rotate(settings.getRotation());
            if (level.setBlock(current.pos(), state, flags) && current.nbt() != null) {
                BlockEntity blockEntity = level.getBlockEntity(current.pos());
                if (blockEntity != null) {
                    CompoundTag data = current.nbt().copy();
                    data.putInt("x", current.pos().getX());
                    data.putInt("y", current.pos().getY());
                    data.putInt("z", current.pos().getZ());
                    blockEntity.loadWithComponents(data, level.registryAccess());
                    blockEntity.setChanged();
                }
            }
        }
        return true;
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {
    }
}
