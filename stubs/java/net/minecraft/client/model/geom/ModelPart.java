// Stand-in for the host class net.minecraft.client.model.geom.ModelPart (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import net.minecraft.client.renderer.MultiBufferSource;

import org.joml.Quaternionf;

// A model part: pivot (in model pixels), rotation (radians), scale and named children. It has no cube geometry here.
public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) {
        this.children = new LinkedHashMap<>(children);
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public boolean hasChild(String name) {
        return children.containsKey(name);
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            pose.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
            pose.scale(xScale, yScale, zScale);
        }
    }

    public void render(PoseStack pose, VertexConsumer consumer, int packedLight, int packedOverlay, int color) {
        render("root", pose, consumer, packedLight, packedOverlay);
    }

    // Records each visible part with its final pose into a recording buffer.
    private void render(String path, PoseStack pose, VertexConsumer consumer, int packedLight, int packedOverlay) {
        if (!visible) return;
        pose.pushPose();
        translateAndRotate(pose);
        if (consumer instanceof MultiBufferSource.BufferSource.Buffer buffer) {
            buffer.record("model_part", path, pose.last().pose(), packedLight, packedOverlay);
        }
        for (Map.Entry<String, ModelPart> child : children.entrySet()) {
            child.getValue().render(path + "/" + child.getKey(), pose, consumer, packedLight, packedOverlay);
        }
        pose.popPose();
    }
}
