// Stand-in for the host class net.minecraft.core.RegistryAccess (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    Frozen EMPTY = new ImmutableRegistryAccess(Map.of()).freeze();

    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    Stream<RegistryEntry<?>> registries();

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(Registry::asLookup);
    }

    @Override
    default Stream<ResourceKey<? extends Registry<?>>> listRegistries() {
        return registries().map(RegistryEntry::key);
    }

    /**
     * Entries are copied as they stand; vanilla's freeze also freezes each contained registry,
     * which does not happen here.
     */
    default Frozen freeze() {
        return new ImmutableRegistryAccess(registries());
    }

    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new ImmutableRegistryAccess(registries.stream().map(r -> (Registry<?>) r).toList());
    }

    interface Frozen extends RegistryAccess {
        @Override
        default Frozen freeze() {
            return this;
        }
    }

    record RegistryEntry<T>(ResourceKey<? extends Registry<T>> key, Registry<T> value) {
        static <T> RegistryEntry<T> of(Registry<T> registry) {
            return new RegistryEntry<>(registry.key(), registry);
        }
    }

    // Map-backed access; keys it does not hold fall back to the built-in registries (blocks, items, ...).
    class ImmutableRegistryAccess implements Frozen {
        private final Map<ResourceKey<? extends Registry<?>>, Registry<?>> registries;

        public ImmutableRegistryAccess(Map<? extends ResourceKey<? extends Registry<?>>, ? extends Registry<?>> registries) {
            this.registries = Map.copyOf(registries);
        }

        public ImmutableRegistryAccess(List<? extends Registry<?>> registries) {
            Map<ResourceKey<? extends Registry<?>>, Registry<?>> map = new LinkedHashMap<>();
            // A repeated key silently replaces the earlier registry, whereas vanilla collects with
            // Collectors.toUnmodifiableMap and throws IllegalStateException on duplicates; the
            // Stream constructor below behaves the same way.
            for (Registry<?> registry : registries) map.put(registry.key(), registry);
            this.registries = map;
        }

        public ImmutableRegistryAccess(Stream<RegistryEntry<?>> entries) {
            Map<ResourceKey<? extends Registry<?>>, Registry<?>> map = new LinkedHashMap<>();
            entries.forEach(e -> map.put(e.key(), e.value()));
            this.registries = map;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<?> registry = registries.get(key);
            // Vanilla answers only from its own map and gives an empty Optional for a key it does
            // not hold.
            if (registry == null) registry = BuiltInRegistries.REGISTRY.get((ResourceKey) key);
            return Optional.ofNullable((Registry<E>) registry);
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Stream<RegistryEntry<?>> registries() {
            return registries.values().stream().map(r -> RegistryEntry.of((Registry) r));
        }
    }
}
