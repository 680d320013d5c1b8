/*
 * Holds the deferred register for the mod's sound events in the shroomhivemind namespace, with one
 * entry. That entry is the fungal totem activation sound, a variable-range event whose id matches
 * its registry name. The holder only resolves once SOUNDS is attached to the mod event bus and
 * registration has run.
 */
package com.pellezo.shroomhivemind.sound;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(
            Registries.SOUND_EVENT,
            "shroomhivemind"
    );

    public static final DeferredHolder<SoundEvent, SoundEvent> FUNGAL_TOTEM_ACTIVATE = SOUNDS.register(
            "fungal_totem_activate",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath(
                            "shroomhivemind",
                            "fungal_totem_activate"
                    )
            )
    );

    private ModSounds() {
    }
}
