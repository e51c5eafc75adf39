// Stand-in for Minecraft's ModelPart: a tree of named parts with pose fields; nothing is drawn. A child asked
// for by name is made when missing (the stand-in has no baked model files).
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    public float xScale = 1.0F, yScale = 1.0F, zScale = 1.0F;
    public boolean visible = true;
    public boolean skipDraw;
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) { this.children = new LinkedHashMap<>(children); }

    public ModelPart() { this(Map.of()); }

    /**
     * Makes and keeps an empty part for a missing name, where the game's getChild throws
     * NoSuchElementException.
     */
    public ModelPart getChild(String name) { return children.computeIfAbsent(name, k -> new ModelPart()); }

    public boolean hasChild(String name) { return children.containsKey(name); }

    public void setPos(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }

    public void setRotation(float xRot, float yRot, float zRot) { this.xRot = xRot; this.yRot = yRot; this.zRot = zRot; }

    public void copyFrom(ModelPart other) {
        xScale = other.xScale; yScale = other.yScale; zScale = other.zScale;
        xRot = other.xRot; yRot = other.yRot; zRot = other.zRot;
        x = other.x; y = other.y; z = other.z;
    }

    /**
     * Zeroes the pose, while the game's resetPose restores the part's baked initial pose.
     */
    public void resetPose() { x = y = z = 0; xRot = yRot = zRot = 0; xScale = yScale = zScale = 1; }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay) {}

    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {}
}
