// Stand-in for the host class com.mojang.blaze3d.vertex.VertexConsumer (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package com.mojang.blaze3d.vertex;

// Nothing is drawn here: the recording buffers (MultiBufferSource.BufferSource) implement this.
public interface VertexConsumer {
}
