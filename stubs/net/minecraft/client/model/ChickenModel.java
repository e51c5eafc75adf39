// Stand-in for Minecraft's ChickenModel: real part rotations from setupAnim; nothing is drawn.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

public class ChickenModel<T extends Entity> extends EntityModel<T> {
    private final ModelPart head, body, rightLeg, leftLeg, rightWing, leftWing, beak, redThing;

    public ChickenModel(ModelPart root) {
        head = root.getChild("head");
        beak = root.getChild("beak");
        redThing = root.getChild("red_thing");
        body = root.getChild("body");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
        rightWing = root.getChild("right_wing");
        leftWing = root.getChild("left_wing");
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        head.xRot = headPitch * ((float) Math.PI / 180F);
        head.yRot = netHeadYaw * ((float) Math.PI / 180F);
        beak.xRot = head.xRot;
        beak.yRot = head.yRot;
        redThing.xRot = head.xRot;
        redThing.yRot = head.yRot;
        rightLeg.xRot = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        leftLeg.xRot = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 1.4F * limbSwingAmount;
        rightWing.zRot = ageInTicks;
        leftWing.zRot = -ageInTicks;
    }
}
