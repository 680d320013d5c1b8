// Stand-in for the host class net.minecraft.client.player.LocalPlayer (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

// The client's own player: lives in the client level; not added to the backing server level.
public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    @Override
    public boolean isCreative() {
        return getAbilities().instabuild;
    }

    @Override
    public boolean isSpectator() {
        // The stand-in client plays in survival or creative, never spectator.
        return false;
    }
}
