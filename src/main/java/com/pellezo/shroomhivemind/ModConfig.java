/*
 * Builds a NeoForge config spec with one boolean that switches generation of new natural Shroom
 * Nests, and reads it through a getter that falls back to true until the spec has loaded.
 */
package com.pellezo.shroomhivemind;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModConfig {

    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue GENERATE_NESTS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        GENERATE_NESTS = builder
                .comment("Generate new natural Shroom Nests. Existing colonies and manually placed nests are unaffected.")
                .translation("config.shroomhivemind.generate_nests")
                .define("generateNests", true);

        SPEC = builder.build();
    }

    public static boolean generateNests() {
        // The isLoaded guard means any caller that runs before the config is loaded gets the
        // default of true rather than reading the value.
        return SPEC.isLoaded() ? GENERATE_NESTS.get() : true;
    }

    private ModConfig() {}
}
