// Stand-in for the host class net.minecraft.core.MappedRegistry (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import org.slf4j.Logger;

// The one registry implementation: entries in registration order, holders, and tags.
public class MappedRegistry<T> implements Registry<T> {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();
    private final Map<TagKey<T>, List<Holder<T>>> tagContents = new HashMap<>();
    private final Map<TagKey<T>, Set<TagKey<T>>> includedIn = new HashMap<>();
    private final Lookup lookup = new Lookup();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        // Only duplicate keys and values are checked. Minecraft also throws once a registry is
        // frozen, but this stub has no frozen state and accepts registrations at any time.
        if (byKey.containsKey(entryKey)) throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry " + key);
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key);
        Holder.Reference<T> holder = new Holder.Reference<>(entryKey, value);
        toId.put(value, byId.size());
        byId.add(holder);
        byLocation.put(entryKey.location(), holder);
        byKey.put(entryKey, holder);
        byValue.put(value, holder);
        return holder;
    }

    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public int getId(@Nullable T value) {
        Integer id = value == null ? null : toId.get(value);
        return id == null ? -1 : id;
    }

    @Override
    public T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id).value() : null;
    }

    @Override
    public T get(@Nullable ResourceKey<T> entryKey) {
        Holder.Reference<T> holder = entryKey == null ? null : byKey.get(entryKey);
        return holder == null ? null : holder.value();
    }

    @Override
    public T get(@Nullable ResourceLocation location) {
        Holder.Reference<T> holder = location == null ? null : byLocation.get(location);
        return holder == null ? null : holder.value();
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Map<ResourceKey<T>, T> map = new LinkedHashMap<>();
        byKey.forEach((k, h) -> map.put(k, h.value()));
        return Collections.unmodifiableSet(map.entrySet());
    }

    @Override
    public Set<ResourceKey<T>> registryKeySet() {
        return Collections.unmodifiableSet(byKey.keySet());
    }

    @Override
    public boolean containsKey(ResourceLocation location) {
        return byLocation.containsKey(location);
    }

    @Override
    public boolean containsKey(ResourceKey<T> entryKey) {
        return byKey.containsKey(entryKey);
    }

    @Override
    public int size() {
        return byId.size();
    }

    @Override
    public Iterator<T> iterator() {
        return byId.stream().map(Holder.Reference::value).iterator();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(int id) {
        return id >= 0 && id < byId.size() ? Optional.of(byId.get(id)) : Optional.empty();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation location) {
        return Optional.ofNullable(byLocation.get(location));
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byKey.get(entryKey));
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    @Override
    public Stream<Holder.Reference<T>> holders() {
        return List.copyOf(byId).stream();
    }

    @Override
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }

    @Override
    public HolderSet.Named<T> getOrCreateTag(TagKey<T> tag) {
        return tags.computeIfAbsent(tag, t -> {
            tagContents.put(t, new ArrayList<>());
            return new HolderSet.Named<>(t);
        });
    }

    @Override
    public Stream<Pair<TagKey<T>, HolderSet.Named<T>>> getTags() {
        return List.copyOf(tags.entrySet()).stream().map(e -> Pair.of(e.getKey(), e.getValue()));
    }

    @Override
    public Stream<TagKey<T>> getTagNames() {
        return List.copyOf(tags.keySet()).stream();
    }

    @Override
    public HolderLookup.RegistryLookup<T> asLookup() {
        return lookup;
    }

    // Stand-in tag filling: content classes declare vanilla tag members, JSON under data/ adds more.
    public void addToTag(TagKey<T> tag, T value) {
        Holder.Reference<T> holder = byValue.get(value);
        if (holder == null) throw new IllegalStateException("Unregistered value " + value + " for tag " + tag);
        addToTag(tag, holder);
    }

    public void addToTag(TagKey<T> tag, Holder.Reference<T> holder) {
        HolderSet.Named<T> set = getOrCreateTag(tag);
        if (holder.is(tag)) return;
        holder.addTag(tag);
        List<Holder<T>> contents = tagContents.get(tag);
        contents.add(holder);
        set.bind(contents);
        for (TagKey<T> parent : List.copyOf(includedIn.getOrDefault(tag, Set.of()))) addToTag(parent, holder);
    }

    public void addTagToTag(TagKey<T> tag, TagKey<T> included) {
        getOrCreateTag(tag);
        getOrCreateTag(included);
        if (!includedIn.computeIfAbsent(included, t -> new LinkedHashSet<>()).add(tag)) return;
        for (Holder<T> member : List.copyOf(tagContents.get(included))) addToTag(tag, (Holder.Reference<T>) member);
    }

    public String tagDirectory() {
        ResourceLocation location = key.location();
        return "tags/" + (location.getNamespace().equals(ResourceLocation.DEFAULT_NAMESPACE)
                ? location.getPath() : location.getNamespace() + "/" + location.getPath());
    }

    // Reads data/<ns>/tags/<registry>/<name>.json from the class path; unknown optional or missing entries are skipped.
    public void loadTags(ClassLoader loader) {
        String dir = tagDirectory();
        Map<TagKey<T>, List<String>> definitions = new TreeMap<>((a, b) -> a.location().toString().compareTo(b.location().toString()));
        for (Map.Entry<String, URL> file : findDataFiles(loader, dir).entrySet()) {
            String rel = file.getKey();
            int slash = rel.indexOf('/');
            String ns = rel.substring(0, slash);
            String path = rel.substring(slash + 1 + dir.length() + 1, rel.length() - ".json".length());
            TagKey<T> tag = TagKey.create(key, ResourceLocation.fromNamespaceAndPath(ns, path));
            try (InputStream in = file.getValue().openStream()) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                List<String> values = definitions.computeIfAbsent(tag, t -> new ArrayList<>());
                if (json.has("replace") && json.get("replace").getAsBoolean()) values.clear();
                for (JsonElement element : json.getAsJsonArray("values")) {
                    values.add(element.isJsonObject() ? element.getAsJsonObject().get("id").getAsString() : element.getAsString());
                }
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Could not read tag file {}: {}", file.getValue(), e.toString());
            }
        }
        for (Map.Entry<TagKey<T>, List<String>> definition : definitions.entrySet()) {
            for (String value : definition.getValue()) {
                if (value.startsWith("#")) {
                    // A reference to a tag that no file defines only creates an empty tag through
                    // addTagToTag. In Minecraft, a missing required tag reference makes the
                    // referring tag fail to load.
                    addTagToTag(definition.getKey(), TagKey.create(key, ResourceLocation.parse(value.substring(1))));
                } else {
                    Holder.Reference<T> holder = byLocation.get(ResourceLocation.parse(value));
                    // An unknown id is only logged at debug level and the rest of the tag still
                    // loads, whether or not the JSON entry was marked required. Minecraft's tag
                    // loader drops the whole tag with an error when a required entry is missing.
                    if (holder == null) {
                        LOGGER.debug("Tag {} names unknown entry {}", definition.getKey(), value);
                    } else {
                        addToTag(definition.getKey(), holder);
                    }
                }
            }
        }
    }

    // Maps "<ns>/<dir>/<file>.json" (relative to data/) to its URL, for every namespace on the class path.
    public static Map<String, URL> findDataFiles(ClassLoader loader, String dir) {
        // Keys are relative paths such as ns/dir/name.json, so when two class-path roots hold the
        // same relative path, the later one overwrites the earlier and only one file is kept.
        // Minecraft instead merges same-named tag files from every data pack, so the replace flag
        // read in loadTags has no earlier entries to clear here.
        Map<String, URL> found = new TreeMap<>();
        try {
            for (URL root : Collections.list(loader.getResources("data"))) {
                if ("file".equals(root.getProtocol())) {
                    Path base = Path.of(URI.create(root.toString()));
                    try (Stream<Path> namespaces = Files.list(base)) {
                        for (Path ns : namespaces.collect(Collectors.toList())) {
                            Path sub = ns.resolve(dir);
                            if (!Files.isDirectory(sub)) continue;
                            try (Stream<Path> files = Files.walk(sub)) {
                                for (Path f : files.filter(p -> p.toString().endsWith(".json")).collect(Collectors.toList())) {
                                    found.put(base.relativize(f).toString().replace('\\', '/'), f.toUri().toURL());
                                }
                            }
                        }
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    try (JarFile jar = new JarFile(connection.getJarFileURL().getFile())) {
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            String name = entry.getName();
                            if (!name.startsWith("data/") || !name.endsWith(".json")) continue;
                            String rel = name.substring("data/".length());
                            int slash = rel.indexOf('/');
                            if (slash > 0 && rel.startsWith(dir + "/", slash + 1)) {
                                found.put(rel, new URL("jar:" + connection.getJarFileURL() + "!/" + name));
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            LOGGER.warn("Could not scan data/*/{}: {}", dir, e.toString());
        }
        return found;
    }

    @Override
    public String toString() {
        return "Registry[" + key + "]";
    }

    private final class Lookup implements HolderLookup.RegistryLookup<T> {
        @Override
        public ResourceKey<? extends Registry<? extends T>> key() {
            return key;
        }

        @Override
        public Stream<Holder.Reference<T>> listElements() {
            return holders();
        }

        @Override
        public Stream<HolderSet.Named<T>> listTags() {
            return List.copyOf(tags.values()).stream();
        }

        @Override
        public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
            return getHolder(entryKey);
        }

        @Override
        public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
            return getTag(tag);
        }
    }
}
