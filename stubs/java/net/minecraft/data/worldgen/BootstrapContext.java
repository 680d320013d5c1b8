// Stand-in for the host class net.minecraft.data.worldgen.BootstrapContext (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.data.worldgen;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public interface BootstrapContext<T> {
    Holder.Reference<T> register(ResourceKey<T> key, T value);

    // The registry's lookup (a HolderLookup.RegistryLookup) for values registered earlier.
    <S> HolderGetter<S> lookup(ResourceKey<? extends Registry<? extends S>> key);
}
