/*
 * Gathers every translation key that the mod's code and assets can build and checks that each one
 * is in the English lang file. Keys come from regex scans of the Java sources, from enum constants
 * lower-cased under debug prefixes, from the description ids of items and entity types registered
 * under the mod id, and from sound subtitles. The result is a set difference, so a failure lists
 * exactly the missing keys in sorted order.
 */
package com.pellezo.shroomhivemind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.pellezo.shroomhivemind.colony.SpiderSnapshot;
import com.pellezo.shroomhivemind.colony.migration.MigrationData;
import com.pellezo.shroomhivemind.colony.task.BlockWork;
import com.pellezo.shroomhivemind.entity.WeaverVariant;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.registries.BuiltInRegistries;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Issue 4: every translation key the code builds (literal, enum-built, registered) is in en_us.json. */
class LangKeysTest {
    /**
     * Relative path, so the test must run with the project root as its working directory.
     */
    static final Path SRC = Path.of("src/main/java/com/pellezo/shroomhivemind");
    static final String DEBUG = "debug.shroomhivemind.";

    /**
     * Adds the prefix plus each capturing group of every match. A pattern with two groups
     * therefore adds two keys per match, and a pattern with no groups adds nothing.
     */
    static void add(Set<String> keys, String prefix, String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find()) for (int g = 1; g <= m.groupCount(); g++) keys.add(prefix + m.group(g));
    }

    static void addEnum(Set<String> keys, String prefix, Enum<?>[] values) {
        for (Enum<?> value : values) keys.add(prefix + value.name().toLowerCase(Locale.ROOT));
    }

    @Test
    void everyBuiltTranslationKeyHasAnEnglishEntry() throws IOException {
        String modId = Host.load().modId();
        Set<String> lang = JsonParser.parseString(Files.readString(
                Path.of("src/main/resources/assets/" + modId + "/lang/en_us.json"))).getAsJsonObject().keySet();
        Set<String> built = new TreeSet<>();
        List<Path> sources;
        try (var files = Files.walk(SRC)) {
            sources = files.filter(p -> p.toString().endsWith(".java")).toList();
        }
        for (Path file : sources) {
            String code = Files.readString(file);
            // The [,)] after the closing quote takes only whole literal keys. A call such as
            // translatable("a.b" + x) is not matched here.
            add(built, "", code, "translatable\\(\"([\\w.]+)\"\\s*[,)]");
            add(built, "", code, "\\.translation\\(\"([\\w.]+)\"\\)");
            // Matches translatable("key." + (cond ? "on" : "off")) and adds both key.on and
            // key.off. Group 1 is the shared start and groups 2 and 3 are the two endings.
            Matcher choice = Pattern.compile("translatable\\(\"([\\w.]+)\" \\+ \\([^?]*\\? \"(\\w+)\" : \"(\\w+)\"\\)").matcher(code);
            while (choice.find()) for (int g = 2; g <= 3; g++) built.add(choice.group(1) + choice.group(g));
        }
        String reports = Files.readString(SRC.resolve("debug/DebugReports.java"));
        // The status declaration runs up to its first semicolon, and every quoted word in it
        // becomes a debug...spawn. key. If the declaration is absent, indexOf gives -1 and
        // substring throws, so the test fails.
        int status = reports.indexOf("String status =");
        String chain = reports.substring(status, reports.indexOf(';', status));
        add(built, DEBUG + "spawn.", chain, "\"(\\w+)\"");
        // The status chain is cut out so that its words are not counted a second time under the
        // plain debug prefix.
        String rest = reports.replace(chain, "");
        add(built, DEBUG, rest, "text\\(\"(\\w+)\"\\s*[,)]");
        add(built, DEBUG, rest, "\\? \"(\\w+)\"\\s*:\\s*\"(\\w+)\"");
        addEnum(built, DEBUG + "migration.", MigrationData.Stage.values());
        addEnum(built, DEBUG + "migration_reason.", MigrationData.Reason.values());
        addEnum(built, DEBUG + "activity.", SpiderSnapshot.Activity.values());
        addEnum(built, DEBUG + "control.", SpiderSnapshot.Control.values());
        addEnum(built, DEBUG + "work.", BlockWork.Kind.values());
        // Weaver variant keys use each variant's id(), not its enum name.
        for (WeaverVariant variant : WeaverVariant.values()) built.add("entity." + modId + ".shroom_weaver." + variant.id());
        // Reading the registries means a newly registered item or entity type is checked without
        // changing this test.
        BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals(modId))
                .forEach(id -> built.add(BuiltInRegistries.ITEM.get(id).getDescriptionId()));
        BuiltInRegistries.ENTITY_TYPE.keySet().stream().filter(id -> id.getNamespace().equals(modId))
                .forEach(id -> built.add(BuiltInRegistries.ENTITY_TYPE.get(id).getDescriptionId()));
        // Any subtitle string in sounds.json counts as a key, whatever its prefix.
        add(built, "", Files.readString(Path.of("src/main/resources/assets/" + modId + "/sounds.json")),
                "\"subtitle\"\\s*:\\s*\"([^\"]+)\"");
        // A floor that catches scans silently matching nothing, for example after the code's style
        // changes. It is not an exact count.
        assertTrue(built.size() > 100, "keys found: " + built.size());
        Set<String> missing = new TreeSet<>(built);
        missing.removeAll(lang);
        // Comparing against the empty set makes the failure message print the missing keys.
        assertEquals(Set.of(), missing);
    }
}
