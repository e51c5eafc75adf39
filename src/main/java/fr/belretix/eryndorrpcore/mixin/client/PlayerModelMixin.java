/*
 * Overrides limb poses after vanilla animation for the carry feature. A player counts as carried
 * when riding another player or when CarryClientManager reports it, and then gets a fixed limp
 * pose unless an Emotecraft emote is playing. Otherwise a non-negative pickup progress from
 * CarryClientManager drives a three-phase arm animation on the carrier. Except during an emote,
 * the outer skin layers are then synced to the limbs again.
 */
package fr.belretix.eryndorrpcore.mixin.client;

import fr.belretix.eryndorrpcore.carry.client.CarryClientManager;
import fr.belretix.eryndorrpcore.compat.emotecraft.EmotecraftCompat;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerModel.class)
public abstract class PlayerModelMixin<T extends LivingEntity> extends HumanoidModel<T> {

    /**
     * Present only so the class compiles against HumanoidModel's constructor.
     */
    public PlayerModelMixin(ModelPart root) {
        super(root);
    }

    @Inject(
        method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V",
        at = @At("TAIL")
    )
    private void eryndorrpcore$applyCarryLimbPoses(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        if (entity instanceof Player player) {
            // Either signal is enough, so the pose applies even when the manager flags a player
            // who is not riding.
            boolean isCarried = (player.isPassenger() && player.getVehicle() instanceof Player) || CarryClientManager.isCarried(player);
            
            if (isCarried) {
                // Returning here leaves the emote's pose untouched and also skips the sleeve and
                // pants sync at the end.
                if (EmotecraftCompat.isPlayerPlayingEmote(player)) {
                    return;
                }
                // Values are radians. For example, head xRot 0.4 tilts the head down by about 23
                // degrees, and the opposite leg zRot values splay the legs a little.
                this.rightLeg.xRot = 0.15F;
                this.leftLeg.xRot = 0.2F;
                this.rightLeg.yRot = 0.0F;
                this.leftLeg.yRot = 0.0F;
                this.rightLeg.zRot = -0.05F;
                this.leftLeg.zRot = 0.05F;
                this.head.xRot = 0.4F;
                this.hat.xRot = 0.4F;
                this.leftArm.xRot = 0.1F;
                this.leftArm.yRot = 0.0F;
                this.leftArm.zRot = 0.15F;
                this.rightArm.xRot = 0.1F;
                this.rightArm.yRot = 0.0F;
                this.rightArm.zRot = -0.15F;
            } else {
                float pickupProgress = CarryClientManager.getCarrierPickupProgress(player);
                // A negative progress means no pickup is running, so the vanilla arm pose is kept.
                if (pickupProgress >= 0.0F) {
                    boolean isRightArm = player.getMainArm() == HumanoidArm.RIGHT;
                    ModelPart shoulderArm = isRightArm ? this.rightArm : this.leftArm;
                    ModelPart supportArm = isRightArm ? this.leftArm : this.rightArm;
                    // The sign mirrors the yaw and roll targets for left-handed players.
                    float sign = isRightArm ? 1.0F : -1.0F;

                    // Phase one (0 to 0.35) blends from the vanilla pose toward both arms raised
                    // to -0.95. For example, progress 0.175 gives t = 0.5, halfway there. zRot
                    // keeps its vanilla value in this phase.
                    if (pickupProgress < 0.35F) {
                        float t = pickupProgress / 0.35F;
                        shoulderArm.xRot = Mth.lerp(t, shoulderArm.xRot, -0.95F);
                        supportArm.xRot = Mth.lerp(t, supportArm.xRot, -0.95F);
                        shoulderArm.yRot = Mth.lerp(t, shoulderArm.yRot, -0.25F * sign);
                        supportArm.yRot = Mth.lerp(t, supportArm.yRot, 0.25F * sign);
                    } else if (pickupProgress < 0.70F) {
                        float t = (pickupProgress - 0.35F) / 0.35F;
                        shoulderArm.xRot = Mth.lerp(t, -0.95F, -1.3F);
                        supportArm.xRot = Mth.lerp(t, -0.95F, -0.6F);
                        shoulderArm.yRot = Mth.lerp(t, -0.25F * sign, -0.15F * sign);
                        supportArm.yRot = Mth.lerp(t, 0.25F * sign, 0.2F * sign);
                        shoulderArm.zRot = Mth.lerp(t, shoulderArm.zRot, -0.15F * sign);
                        supportArm.zRot = Mth.lerp(t, supportArm.zRot, 0.25F * sign);
                    } else {
                        // Phase three (0.70 to 1.0) blends back to the vanilla pose. At progress
                        // 1.0, t is 1 and the arms return exactly to what vanilla set.
                        float t = (pickupProgress - 0.70F) / 0.30F;
                        shoulderArm.xRot = Mth.lerp(t, -1.3F, shoulderArm.xRot);
                        supportArm.xRot = Mth.lerp(t, -0.6F, supportArm.xRot);
                        shoulderArm.yRot = Mth.lerp(t, -0.15F * sign, shoulderArm.yRot);
                        supportArm.yRot = Mth.lerp(t, 0.2F * sign, supportArm.yRot);
                        shoulderArm.zRot = Mth.lerp(t, -0.15F * sign, shoulderArm.zRot);
                        supportArm.zRot = Mth.lerp(t, 0.25F * sign, supportArm.zRot);
                    }
                }
            }
            // Vanilla copied the limbs to the outer skin layers before this point, so they are
            // copied again to follow the poses set here.
            PlayerModel<?> playerModel = (PlayerModel<?>) (Object) this;
            playerModel.leftSleeve.copyFrom(this.leftArm);
            playerModel.rightSleeve.copyFrom(this.rightArm);
            playerModel.leftPants.copyFrom(this.leftLeg);
            playerModel.rightPants.copyFrom(this.rightLeg);
        }
    }
}
