// Stand-in for the host class net.neoforged.neoforge.common.Tags (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

// The shared "c" tags the mod names; their contents come from data/c/tags/... on the class path.
public final class Tags {
    private Tags() {
    }

    public static final class Blocks {
        public static final TagKey<Block> CHESTS = tag("chests");
        public static final TagKey<Block> ORES = tag("ores");
        public static final TagKey<Block> STONES = tag("stones");

        private Blocks() {
        }

        private static TagKey<Block> tag(String name) {
            return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("c", name));
        }
    }

    public static final class Items {
        public static final TagKey<Item> MUSHROOMS = tag("mushrooms");

        private Items() {
        }

        private static TagKey<Item> tag(String name) {
            return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", name));
        }
    }
}
