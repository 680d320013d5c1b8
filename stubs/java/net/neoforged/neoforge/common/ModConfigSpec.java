// Stand-in for the host class net.neoforged.neoforge.common.ModConfigSpec (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.config.IConfigSpec;

// A config spec over plain `key = value` lines, with `[section]` headers from push/pop and `#` comments.
public final class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private volatile boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public synchronized void load(Path file) {
        Map<String, String> read = new HashMap<>();
        if (Files.exists(file)) {
            try {
                String section = "";
                // Each line is split at its first '=' with no handling of TOML quoting, arrays,
                // inline comments or nested tables, unlike NeoForge, which reads and writes config
                // files through a full TOML parser.
                for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    String line = raw.strip();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    if (line.startsWith("[") && line.endsWith("]")) {
                        section = line.substring(1, line.length() - 1).strip();
                        continue;
                    }
                    int eq = line.indexOf('=');
                    if (eq < 0) continue;
                    String key = line.substring(0, eq).strip();
                    read.put(section.isEmpty() ? key : section + "." + key, line.substring(eq + 1).strip());
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        boolean rewrite = !Files.exists(file);
        for (ConfigValue<?> value : values) {
            String text = read.get(value.path);
            if (text == null || !value.accept(text)) {
                // Missing or invalid entries are corrected to the default and written back.
                value.reset();
                rewrite = true;
            }
        }
        if (rewrite) write(file);
        loaded = true;
    }

    private void write(Path file) {
        StringBuilder out = new StringBuilder();
        String section = "";
        for (ConfigValue<?> value : values) {
            int dot = value.path.lastIndexOf('.');
            String valueSection = dot < 0 ? "" : value.path.substring(0, dot);
            if (!valueSection.equals(section)) {
                section = valueSection;
                out.append('\n').append('[').append(section).append("]\n");
            }
            for (String comment : value.comments) out.append("# ").append(comment).append('\n');
            out.append(value.path.substring(dot + 1)).append(" = ").append(value.current).append('\n');
        }
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            Files.writeString(file, out.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> path = new ArrayList<>();
        private final List<String> comments = new ArrayList<>();
        private ModConfigSpec spec;

        public Builder comment(String comment) {
            comments.addAll(comment.lines().toList());
            return this;
        }

        public Builder comment(String... comment) {
            for (String line : comment) comment(line);
            return this;
        }

        // Translation keys only label the config screen, which the stand-in has none of.
        public Builder translation(String key) {
            return this;
        }

        public Builder push(String name) {
            path.addAll(List.of(name.split("\\.")));
            comments.clear();
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > path.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when only " + path.size() + " exist");
            for (int i = 0; i < count; i++) path.removeLast();
            return this;
        }

        /**
         * Only boolean values can be defined in this stub, while NeoForge's builder also defines
         * integer, long, double, string, enum and list values with ranges and validators.
         */
        public BooleanValue define(String name, boolean defaultValue) {
            String full = path.isEmpty() ? name : String.join(".", path) + "." + name;
            for (ConfigValue<?> value : values) {
                if (value.path.equals(full)) throw new IllegalArgumentException("Config value " + full + " defined twice");
            }
            BooleanValue value = new BooleanValue(this, full, List.copyOf(comments), defaultValue);
            comments.clear();
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) throw new IllegalStateException("Unpopped config sections: " + path);
            spec = new ModConfigSpec(values);
            return spec;
        }
    }

    public abstract static class ConfigValue<T> {
        private final Builder builder;
        final String path;
        final List<String> comments;
        private final T defaultValue;
        T current;

        ConfigValue(Builder builder, String path, List<String> comments, T defaultValue) {
            this.builder = builder;
            this.path = path;
            this.comments = comments;
            this.defaultValue = defaultValue;
            this.current = defaultValue;
        }

        public T get() {
            ModConfigSpec spec = builder.spec;
            if (spec == null) throw new IllegalStateException("Cannot get config value before the spec is built");
            if (!spec.loaded) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return current;
        }

        public T getDefault() {
            return defaultValue;
        }

        public List<String> getPath() {
            return List.of(path.split("\\."));
        }

        void reset() {
            current = defaultValue;
        }

        abstract boolean accept(String text);
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder builder, String path, List<String> comments, boolean defaultValue) {
            super(builder, path, comments, defaultValue);
        }

        @Override
        boolean accept(String text) {
            if (text.equalsIgnoreCase("true")) current = true;
            else if (text.equalsIgnoreCase("false")) current = false;
            else return false;
            return true;
        }
    }
}
