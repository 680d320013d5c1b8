// Stand-in for the host class net.minecraft.world.level.block.SoundType (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = of("stone");
    public static final SoundType WOOD = of("wood");
    public static final SoundType GRAVEL = of("gravel");
    public static final SoundType GRASS = of("grass");
    public static final SoundType SAND = of("sand");
    public static final SoundType SNOW = of("snow");
    public static final SoundType POWDER_SNOW = of("powder_snow");
    public static final SoundType COBWEB = of("cobweb");
    public static final SoundType DEEPSLATE = of("deepslate");
    public static final SoundType TUFF = of("tuff");
    public static final SoundType CALCITE = of("calcite");
    public static final SoundType DRIPSTONE_BLOCK = of("dripstone_block");
    public static final SoundType AMETHYST = of("amethyst_block");
    public static final SoundType AMETHYST_CLUSTER = of("amethyst_cluster");
    public static final SoundType MOSS = of("moss");
    public static final SoundType NETHERRACK = of("netherrack");
    public static final SoundType NETHER_ORE = of("nether_ore");
    public static final SoundType NETHER_GOLD_ORE = of("nether_gold_ore");
    public static final SoundType ANCIENT_DEBRIS = of("ancient_debris");
    public static final SoundType BASALT = of("basalt");
    public static final SoundType BAMBOO = of("bamboo");
    public static final SoundType BAMBOO_SAPLING = of("bamboo_sapling");
    public static final SoundType SWEET_BERRY_BUSH = of("sweet_berry_bush");
    public static final SoundType VINE = of("vine");
    public static final SoundType STEM = of("stem");
    public static final SoundType SPORE_BLOSSOM = of("spore_blossom");
    public static final SoundType METAL = of("metal");
    public static final SoundType TRIAL_SPAWNER = of("trial_spawner");
    public static final SoundType VAULT = of("vault");
    public static final SoundType WOOL = of("wool");
    public static final SoundType CROP = of("crop");
    public static final SoundType ROOTED_DIRT = of("rooted_dirt");
    /**
     * Unlike the game's class, whose empty sound type points every event at an empty sound event,
     * this stub leaves each event null, so all five getters return null.
     */
    public static final SoundType EMPTY = new SoundType(1.0F, 1.0F, null, null, null, null, null);

    public final float volume;
    public final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent stepSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;
    private final SoundEvent fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound,
                     SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    private static SoundType of(String name) {
        return new SoundType(1.0F, 1.0F, event(name, "break"), event(name, "step"), event(name, "place"),
                event(name, "hit"), event(name, "fall"));
    }

    /**
     * Unlike the game's class, which refers to sound events the game has already registered, this
     * stub builds the id block.<name>.<kind>, for example block.stone.break, and registers a new
     * variable-range event under it when the registry has none.
     */
    private static SoundEvent event(String name, String kind) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace("block." + name + "." + kind);
        SoundEvent existing = BuiltInRegistries.SOUND_EVENT.get(id);
        return existing != null ? existing
                : Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    public SoundEvent getBreakSound() {
        return breakSound;
    }

    public SoundEvent getStepSound() {
        return stepSound;
    }

    public SoundEvent getPlaceSound() {
        return placeSound;
    }

    public SoundEvent getHitSound() {
        return hitSound;
    }

    public SoundEvent getFallSound() {
        return fallSound;
    }
}
