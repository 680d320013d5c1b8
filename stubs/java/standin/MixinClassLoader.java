// Stand-in launcher class (not a host class): transforming system class loader that applies the mod's mixins for the stand-in host.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;

/**
 * Installed with -Djava.system.class.loader=standin.MixinClassLoader. Defines every class that is not parent-first
 * itself (bytes read through the parent) and passes it through the Mixin transformer. Mixin is set up lazily on the
 * first class this loader defines (the JVM is not ready for it while the system loader is being constructed).
 */
public final class MixinClassLoader extends ClassLoader {

    static {
        registerAsParallelCapable();
    }

    private static final String[] PARENT_FIRST = {
            "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.",
            "com.llamalad7.mixinextras.", "com.google.", "org.apache.logging.", "org.slf4j.",
            "org.junit.", "org.opentest4j.", "org.apiguardian.", "org.apache.maven.surefire.",
            "org.apache.maven.plugin.surefire.",
            // libraries that no mixin targets and that never see host classes: skip the transformer for speed
            "it.unimi.dsi.fastutil.", "org.joml."
    };

    // The launcher classes that must live in the parent (the loader itself, its Mixin services, the trampoline main).
    // Every other class of package standin (Launch, Host, ...) is defined here, so it sees the transformed host.
    private static final String[] LAUNCHER_CLASSES = {
            "standin.MixinClassLoader", "standin.MixinService", "standin.GlobalPropertyService", "standin.Main"
    };

    private static final String MIXIN_MERGED = "Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;";

    private static volatile MixinClassLoader instance;

    private final ClassLoader parent;
    private final Object setupLock = new Object();
    private volatile IMixinTransformer transformer;
    private volatile boolean settingUp;
    private final List<String> configs = new ArrayList<>();
    // mixin class name -> targets it was applied to, in order of application
    private final Map<String, Set<String>> applied = Collections.synchronizedMap(new LinkedHashMap<>());

    public MixinClassLoader(ClassLoader parent) {
        super(parent);
        this.parent = parent;
        instance = this;
    }

    public static MixinClassLoader instance() {
        return instance;
    }

    public static boolean isParentFirst(String name) {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        for (String launcher : LAUNCHER_CLASSES) {
            if (name.equals(launcher) || name.startsWith(launcher + "$")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike ClassLoader.loadClass, which asks the parent first, names outside the parent-first
     * list are defined by this loader itself. A host or mod class on the class path is therefore
     * never taken from the parent, even though the parent can see it.
     */
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (isParentFirst(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = defineTransformed(name);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    /** Loads without running the class initialiser; used by Mixin's class provider. */
    Class<?> loadUninitialised(String name) throws ClassNotFoundException {
        return Class.forName(name, false, this);
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    byte[] readClassBytes(String name) throws IOException {
        String path = name.replace('.', '/') + ".class";
        try (InputStream in = parent.getResourceAsStream(path)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private Class<?> defineTransformed(String name) throws ClassNotFoundException {
        byte[] bytes;
        try {
            bytes = readClassBytes(name);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        IMixinTransformer t = ensureMixin();
        byte[] out = bytes;
        if (t != null) {
            out = t.transformClassBytes(name, name, bytes);
            if (out != bytes && out != null) {
                recordApplied(name, out);
            }
        } else if (settingUp) {
            System.err.println("[standin] class " + name + " loaded while Mixin is being set up: not transformed");
        }
        // Packages are defined with no specification, implementation or sealing data, unlike the
        // JDK's application class loader, which takes them from a jar's manifest. So Package
        // version queries give null for classes defined here.
        definePackageOf(name);
        // The four-argument defineClass gives the class this loader's default protection domain,
        // whose code source has no location. Classes the application loader defines from a jar or
        // folder have a code source that names it.
        return defineClass(name, out, 0, out.length);
    }

    private void definePackageOf(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return;
        }
        String pkg = name.substring(0, dot);
        if (getDefinedPackage(pkg) == null) {
            try {
                definePackage(pkg, null, null, null, null, null, null, null);
            } catch (IllegalArgumentException alreadyDefined) {
                // another thread defined it
            }
        }
    }

    // The transformer marks every method it merged in with @MixinMerged(mixin = "<mixin class>"): read them back.
    private void recordApplied(String target, byte[] transformed) {
        Set<String> mixins = new LinkedHashSet<>();
        new ClassReader(transformed).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                return new MethodVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                        if (!MIXIN_MERGED.equals(desc)) {
                            return null;
                        }
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String key, Object value) {
                                if ("mixin".equals(key)) {
                                    mixins.add(String.valueOf(value));
                                }
                            }
                        };
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_FRAMES);
        for (String mixin : mixins) {
            Set<String> targets = applied.computeIfAbsent(mixin, k -> new LinkedHashSet<>());
            if (targets.add(target)) {
                System.out.println("[standin] Mixin applied: " + mixin + " -> " + target);
            }
        }
    }

    /** Mixin class name -> target classes it was applied to so far. */
    public Map<String, Set<String>> appliedMixins() {
        synchronized (applied) {
            return new LinkedHashMap<>(applied);
        }
    }

    public List<String> mixinConfigs() {
        return List.copyOf(configs);
    }

    public IMixinTransformer transformer() {
        return ensureMixin();
    }

    private IMixinTransformer ensureMixin() {
        IMixinTransformer t = transformer;
        if (t != null || settingUp) {
            return t;
        }
        synchronized (setupLock) {
            if (transformer == null && !settingUp) {
                settingUp = true;
                try {
                    transformer = setUpMixin();
                } finally {
                    settingUp = false;
                }
            }
            return transformer;
        }
    }

    private IMixinTransformer setUpMixin() {
        MixinBootstrap.init();
        configs.addAll(findMixinConfigs());
        for (String config : configs) {
            Mixins.addConfiguration(config);
        }
        standin.MixinService ours = (standin.MixinService) org.spongepowered.asm.service.MixinService.getService();
        ours.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        boolean client = "client".equalsIgnoreCase(System.getProperty("standin.dist", "server"));
        MixinEnvironment.getCurrentEnvironment().setSide(client ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
        IMixinTransformerFactory factory = ours.transformerFactory();
        if (factory == null) {
            throw new IllegalStateException("Mixin offered no transformer factory");
        }
        IMixinTransformer created = factory.createTransformer();
        com.llamalad7.mixinextras.MixinExtrasBootstrap.init();
        System.out.println("[standin] Mixin " + MixinBootstrap.VERSION + " ready, phase "
                + MixinEnvironment.getCurrentEnvironment().getPhase() + ", side " + MixinEnvironment.getCurrentEnvironment().getSide()
                + ", configs " + configs);
        return created;
    }

    // [[mixins]] config="..." entries of every META-INF/neoforge.mods.toml on the class path; -Dstandin.mixins=a,b overrides.
    private List<String> findMixinConfigs() {
        String override = System.getProperty("standin.mixins");
        List<String> found = new ArrayList<>();
        if (override != null && !override.isBlank()) {
            for (String s : override.split(",")) {
                if (!s.isBlank()) {
                    found.add(s.trim());
                }
            }
            return found;
        }
        try {
            Enumeration<URL> tomls = parent.getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                try (InputStream in = tomls.nextElement().openStream()) {
                    found.addAll(mixinConfigsOf(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read META-INF/neoforge.mods.toml", e);
        }
        return found;
    }

    private static final Pattern CONFIG = Pattern.compile("^\\s*config\\s*=\\s*[\"']([^\"']+)[\"']");

    public static List<String> mixinConfigsOf(String toml) {
        List<String> out = new ArrayList<>();
        boolean inMixins = false;
        try (BufferedReader reader = new BufferedReader(new java.io.StringReader(toml))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.startsWith("[")) {
                    inMixins = trimmed.equals("[[mixins]]");
                    continue;
                }
                Matcher m = CONFIG.matcher(line);
                if (inMixins && m.find()) {
                    out.add(m.group(1));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
