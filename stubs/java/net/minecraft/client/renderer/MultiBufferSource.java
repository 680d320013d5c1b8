// Stand-in for the host class net.minecraft.client.renderer.MultiBufferSource (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix4f;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    // The stand-in buffer source: nothing reaches a screen, every draw is recorded in order.
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Buffer> buffers = new LinkedHashMap<>();
        private final List<Draw> draws = new ArrayList<>();

        @Override
        public Buffer getBuffer(RenderType renderType) {
            return buffers.computeIfAbsent(renderType, Buffer::new);
        }

        public List<Draw> draws() {
            return Collections.unmodifiableList(draws);
        }

        public List<Draw> draws(String kind) {
            return draws.stream().filter(draw -> draw.kind().equals(kind)).toList();
        }

        // One recording buffer per render type.
        public final class Buffer implements VertexConsumer {
            private final RenderType renderType;

            private Buffer(RenderType renderType) {
                this.renderType = renderType;
            }

            public RenderType renderType() {
                return renderType;
            }

            public void record(String kind, Object subject, Matrix4f pose, int packedLight, int packedOverlay) {
                draws.add(new Draw(renderType, kind, subject, new Matrix4f(pose), packedLight, packedOverlay));
            }
        }
    }

    // kind: "block" (subject: BlockState) or "model_part" (subject: the part's path such as "root/body0").
    record Draw(RenderType renderType, String kind, Object subject, Matrix4f pose, int packedLight, int packedOverlay) {
    }
}
