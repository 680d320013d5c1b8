// Stand-in for the host class net.minecraft.world.level.storage.DimensionDataStorage (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

// Saved data cached by name; read from <dir>/<name>.dat on first use, written when dirty on save.
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data != null) return data;
        T created = factory.constructor().get();
        set(name, created);
        return created;
    }

    @Nullable
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData cached = cache.get(name);
        if (cached == null && !cache.containsKey(name)) {
            cached = readSavedData(factory, name);
            cache.put(name, cached);
        }
        @SuppressWarnings("unchecked")
        T cast = (T) cached;
        return cast;
    }

    @Nullable
    private <T extends SavedData> T readSavedData(SavedData.Factory<T> factory, String name) {
        Path file = getDataFile(name);
        if (!Files.exists(file)) return null;
        try {
            // A read failure throws UncheckedIOException here, whereas the game logs it and
            // returns null so a fresh value gets created. The tag is also used as read, with no
            // data-version upgrade.
            CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            return factory.deserializer().apply(tag.getCompound("data"), registries);
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not read saved data " + file, exception);
        }
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    public Path getDataFile(String name) {
        return dataFolder.resolve(name + ".dat");
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (data == null || !data.isDirty()) return;
            // A write failure is thrown here as well, where the game logs it and carries on.
            try {
                Files.createDirectories(dataFolder);
                NbtIo.writeCompressed(data.save(registries), getDataFile(name));
            } catch (IOException exception) {
                throw new UncheckedIOException("Could not save data " + name, exception);
            }
            data.setDirty(false);
        });
    }
}
