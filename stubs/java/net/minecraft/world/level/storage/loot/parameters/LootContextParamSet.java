// Stand-in for the host class net.minecraft.world.level.storage.loot.parameters.LootContextParamSet (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public record LootContextParamSet(Set<LootContextParam<?>> required, Set<LootContextParam<?>> allowed) {
    public boolean isAllowed(LootContextParam<?> param) {
        return allowed.contains(param);
    }
}
