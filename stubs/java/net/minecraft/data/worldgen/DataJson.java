// Stand-in helper for the host's data-pack reading (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.data.worldgen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

// Reads every data/<namespace>/<folder>/<path>.json on the class path, by id (sorted).
final class DataJson {
    static Map<ResourceLocation, JsonObject> read(String folder) {
        Map<ResourceLocation, JsonObject> found = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = DataJson.class.getClassLoader();
        }
        try {
            Enumeration<URL> roots = loader.getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    readDirectory(Paths.get(root.toURI()), folder, found);
                } else if ("jar".equals(root.getProtocol())) {
                    readJar(((JarURLConnection) root.openConnection()).getJarFile(), folder, found);
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
        return found;
    }

    private static void readDirectory(Path data, String folder, Map<ResourceLocation, JsonObject> found) throws IOException {
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path namespace : namespaces.toList()) {
                Path base = namespace.resolve(folder);
                if (!Files.isDirectory(base)) {
                    continue;
                }
                try (Stream<Path> files = Files.walk(base)) {
                    for (Path file : files.filter(p -> p.toString().endsWith(".json")).toList()) {
                        String path = base.relativize(file).toString().replace('\\', '/');
                        try (InputStream in = Files.newInputStream(file)) {
                            found.put(ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString(),
                                    path.substring(0, path.length() - 5)), parse(in));
                        }
                    }
                }
            }
        }
    }

    private static void readJar(JarFile jar, String folder, Map<ResourceLocation, JsonObject> found) throws IOException {
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            String name = entries.nextElement().getName();
            String[] parts = name.split("/", 3);
            if (parts.length == 3 && parts[0].equals("data") && parts[2].startsWith(folder + "/") && name.endsWith(".json")) {
                String path = parts[2].substring(folder.length() + 1, parts[2].length() - 5);
                try (InputStream in = jar.getInputStream(jar.getJarEntry(name))) {
                    found.put(ResourceLocation.fromNamespaceAndPath(parts[1], path), parse(in));
                }
            }
        }
    }

    private static JsonObject parse(InputStream in) {
        JsonElement element = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        return element.getAsJsonObject();
    }

    private DataJson() {
    }
}
