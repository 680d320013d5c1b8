// Stand-in for the host class com.mojang.brigadier.exceptions.CommandExceptionType (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
