// Stand-in for the host class com.mojang.brigadier.Command (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface Command<S> {
    int SINGLE_SUCCESS = 1;

    int run(CommandContext<S> context) throws CommandSyntaxException;
}
