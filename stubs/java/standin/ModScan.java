// Stand-in launcher class (not a host class): reads META-INF/neoforge.mods.toml and finds the mod's annotated classes without loading them.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** What the start learns from the mod's jar (or classes folder) before loading any of its classes. */
final class ModScan {

    static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    private static final String[] HOST_PACKAGES = {"net/minecraft/", "net/neoforged/", "com/mojang/", "standin/"};
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*[\"']([^\"']+)[\"']");

    /** An @EventBusSubscriber class: its name, the dists it runs on (empty = both) and an explicit bus (null = by event type). */
    record Subscriber(String className, List<String> dists, String bus) {
        boolean runsOn(boolean client) {
            return dists.isEmpty() || dists.contains(client ? "CLIENT" : "DEDICATED_SERVER");
        }
    }

    final String modId;
    final List<String> mixinConfigs;
    final String modClass;
    final List<Subscriber> subscribers = new ArrayList<>();

    private ModScan(String modId, List<String> mixinConfigs, String modClass) {
        this.modId = modId;
        this.mixinConfigs = mixinConfigs;
        this.modClass = modClass;
    }

    /**
     * Only the first META-INF/neoforge.mods.toml the loader finds is read, and from it only the
     * first modId under [[mods]]. That value is matched line by line with a pattern, not parsed as
     * TOML. A mods.toml read by FML may declare several [[mods]] entries, and each of them is
     * loaded.
     */
    static ModScan scan(ClassLoader loader) {
        URL toml = loader.getResource("META-INF/neoforge.mods.toml");
        if (toml == null) {
            throw new IllegalStateException("no META-INF/neoforge.mods.toml on the class path");
        }
        String text;
        try (InputStream in = toml.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String modId = null;
        boolean inMods = false;
        for (String line : text.split("\\R")) {
            String trimmed = line.trim();
            if (trimmed.startsWith("[")) {
                inMods = trimmed.equals("[[mods]]");
                continue;
            }
            Matcher m = MOD_ID.matcher(line);
            if (inMods && modId == null && m.find()) {
                modId = m.group(1);
            }
        }
        if (modId == null) {
            throw new IllegalStateException("no [[mods]] modId in " + toml);
        }
        List<String> mixins = MixinClassLoader.mixinConfigsOf(text);

        List<ClassInfo> classes = new ArrayList<>();
        forEachClass(toml, bytes -> classes.add(read(bytes)));
        String modClass = null;
        for (ClassInfo info : classes) {
            if (modId.equals(info.modValue)) {
                if (modClass != null) {
                    throw new IllegalStateException("two @Mod(\"" + modId + "\") classes: " + modClass + ", " + info.name);
                }
                modClass = info.name;
            }
        }
        if (modClass == null) {
            throw new IllegalStateException("no class annotated @Mod(\"" + modId + "\")");
        }
        ModScan scan = new ModScan(modId, mixins, modClass);
        String id = modId;
        classes.stream()
                .filter(c -> c.subscriber && (c.subscriberModId == null || id.equals(c.subscriberModId)))
                .map(c -> new Subscriber(c.name, List.copyOf(c.dists), c.bus))
                .sorted((a, b) -> a.className().compareTo(b.className()))
                .forEach(scan.subscribers::add);
        return scan;
    }

    private interface BytesConsumer {
        void accept(byte[] bytes) throws IOException;
    }

    // Every class file next to the mods.toml (same folder root or same jar), host packages skipped.
    private static void forEachClass(URL toml, BytesConsumer consumer) {
        try {
            if ("jar".equals(toml.getProtocol())) {
                JarURLConnection connection = (JarURLConnection) toml.openConnection();
                connection.setUseCaches(false);
                try (JarFile jar = connection.getJarFile()) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry entry = entries.nextElement();
                        if (isModClassFile(entry.getName())) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                consumer.accept(in.readAllBytes());
                            }
                        }
                    }
                }
                return;
            }
            Path root = Path.of(URI.create(toml.toString())).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String relative = root.relativize(file).toString().replace('\\', '/');
                    if (Files.isRegularFile(file) && isModClassFile(relative)) {
                        consumer.accept(Files.readAllBytes(file));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static boolean isModClassFile(String path) {
        if (!path.endsWith(".class") || path.endsWith("module-info.class") || path.startsWith("META-INF/")) {
            return false;
        }
        for (String host : HOST_PACKAGES) {
            if (path.startsWith(host)) {
                return false;
            }
        }
        return true;
    }

    /** Fully qualified mixin classes of a mixin config: "mixins" plus "client" or "server" by side. */
    static List<String> mixinsOf(ClassLoader loader, String config, boolean client) {
        try (InputStream in = loader.getResourceAsStream(config)) {
            if (in == null) {
                throw new IllegalStateException("mixin config " + config + " is missing");
            }
            JsonObject json = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            String pkg = json.has("package") ? json.get("package").getAsString() + "." : "";
            List<String> out = new ArrayList<>();
            for (String key : new String[] {"mixins", client ? "client" : "server"}) {
                if (json.has(key)) {
                    for (JsonElement e : json.getAsJsonArray(key)) {
                        out.add(pkg + e.getAsString());
                    }
                }
            }
            return out;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Target classes named by a mixin's @Mixin annotation (value classes and targets strings), read without loading. */
    static Set<String> mixinTargets(ClassLoader loader, String mixin) {
        Set<String> targets = new LinkedHashSet<>();
        try (InputStream in = loader.getResourceAsStream(mixin.replace('.', '/') + ".class")) {
            if (in == null) {
                throw new IllegalStateException("mixin class " + mixin + " is missing");
            }
            new ClassReader(in.readAllBytes()).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (!"Lorg/spongepowered/asm/mixin/Mixin;".equals(descriptor)) {
                        return null;
                    }
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitArray(String key) {
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visit(String name, Object value) {
                                    if (value instanceof Type type) {
                                        targets.add(type.getClassName());
                                    } else if ("targets".equals(key)) {
                                        targets.add(String.valueOf(value).replace('/', '.'));
                                    }
                                }
                            };
                        }
                    };
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return targets;
    }

    private static final class ClassInfo {
        String name;
        String modValue;
        boolean subscriber;
        String subscriberModId;
        final List<String> dists = new ArrayList<>();
        String bus;
    }

    private static ClassInfo read(byte[] bytes) {
        ClassInfo info = new ClassInfo();
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                info.name = name.replace('/', '.');
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (MOD.equals(descriptor)) {
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String key, Object value) {
                            if ("value".equals(key)) {
                                info.modValue = String.valueOf(value);
                            }
                        }
                    };
                }
                if (SUBSCRIBER.equals(descriptor)) {
                    info.subscriber = true;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String key, Object value) {
                            if ("modid".equals(key)) {
                                info.subscriberModId = String.valueOf(value);
                            }
                        }

                        @Override
                        public void visitEnum(String key, String desc, String value) {
                            if ("bus".equals(key)) {
                                info.bus = value;
                            }
                        }

                        @Override
                        public AnnotationVisitor visitArray(String key) {
                            if (!"value".equals(key)) {
                                return null;
                            }
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visitEnum(String name, String desc, String value) {
                                    info.dists.add(value);
                                }
                            };
                        }
                    };
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return info;
    }
}
