/*
 * Exposes the private getChunkFutureMainThread of ServerChunkCache as a public method, so a cache
 * cast to this interface can ask for a chunk future at a chosen status, with create passed through
 * unchanged.
 */
package com.pellezo.shroomhivemind.mixin;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ChunkResult;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ServerChunkCache.class)
public interface CompassChunkRequest {
    @Invoker("getChunkFutureMainThread")
    CompletableFuture<ChunkResult<ChunkAccess>> shroomhivemind$requestChunk(
        int chunkX,
        int chunkZ,
        ChunkStatus status,
        boolean create
    );
}
