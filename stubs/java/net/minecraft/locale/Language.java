// Stand-in for the host class net.minecraft.locale.Language (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

// Translations; the default instance reads every assets/<ns>/lang/en_us.json on the class path.
public abstract class Language {
    private static volatile Language instance;

    /**
     * Loads the default lazily on first call, whereas the real class fills the field when it
     * initialises.
     */
    public static Language getInstance() {
        Language language = instance;
        if (language == null) {
            synchronized (Language.class) {
                if (instance == null) instance = loadDefault();
                language = instance;
            }
        }
        return language;
    }

    public static void inject(Language language) {
        instance = language;
    }

    public abstract String getOrDefault(String key, String defaultValue);

    public abstract boolean has(String key);

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    private static Language loadDefault() {
        Map<String, String> map = new HashMap<>();
        ClassLoader loader = Language.class.getClassLoader();
        try {
            for (URL root : Collections.list(loader.getResources("assets"))) {
                readNamespaces(root, map);
            }
        } catch (IOException | RuntimeException e) {
            // no translations available: keys are shown as-is
        }
        return new Language() {
            @Override
            public String getOrDefault(String key, String defaultValue) {
                return map.getOrDefault(key, defaultValue);
            }

            @Override
            public boolean has(String key) {
                return map.containsKey(key);
            }
        };
    }

    private static void readNamespaces(URL root, Map<String, String> map) throws IOException {
        if ("file".equals(root.getProtocol())) {
            java.nio.file.Path base = java.nio.file.Path.of(java.net.URI.create(root.toString()));
            try (var namespaces = java.nio.file.Files.list(base)) {
                for (java.nio.file.Path ns : namespaces.toList()) {
                    java.nio.file.Path lang = ns.resolve("lang/en_us.json");
                    if (java.nio.file.Files.isRegularFile(lang)) {
                        try (InputStream in = java.nio.file.Files.newInputStream(lang)) {
                            read(in, map);
                        }
                    }
                }
            }
        } else if ("jar".equals(root.getProtocol())) {
            var connection = (java.net.JarURLConnection) root.openConnection();
            try (var jar = new java.util.jar.JarFile(connection.getJarFileURL().getFile())) {
                for (var entry : Collections.list(jar.entries())) {
                    String name = entry.getName();
                    if (name.startsWith("assets/") && name.endsWith("/lang/en_us.json") && name.split("/").length == 4) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            read(in, map);
                        }
                    }
                }
            }
        }
    }

    private static void read(InputStream in, Map<String, String> map) {
        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        // Values are stored unchanged; the real loader rewrites %d and %f style placeholders to
        // %s.
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) map.put(entry.getKey(), entry.getValue().getAsString());
    }
}
