/*
 * Replaces vanilla rider placement when one player rides another. The carried player is set beside
 * the carrier's main-arm side, using offsets from the config, and is turned to match the carrier's
 * body yaw.
 */
package fr.belretix.eryndorrpcore.mixin.client;

import fr.belretix.eryndorrpcore.config.RPCarryConfig;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class EntityMixin {

    @Inject(
        method = "positionRider(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity$MoveFunction;)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private void eryndorrpcore$positionCarriedPlayer(Entity passenger, Entity.MoveFunction moveFunction, CallbackInfo ci) {
        if ((Object)this instanceof Player carrier && passenger instanceof Player carried) {
            // For a right-handed carrier at yaw 0, (bx, bz) is (0, -1) and (sx, sz) is (-1, 0). A
            // left main arm flips the sideways vector to (1, 0).
            float bodyYawRad = (float) Math.toRadians(carrier.yBodyRot);
            double bx = Math.sin(bodyYawRad);
            double bz = -Math.cos(bodyYawRad);
            boolean isRightArm = carrier.getMainArm() == HumanoidArm.RIGHT;
            double sideSign = isRightArm ? 1.0 : -1.0;
            double sx = -Math.cos(bodyYawRad) * sideSign;
            double sz = -Math.sin(bodyYawRad) * sideSign;

            double shoulderOffset = RPCarryConfig.getCarryShoulderOffset();
            double heightOffset = RPCarryConfig.getCarryHeightOffset();

            // The shoulder offset gives the main sideways shift, while the fixed 0.02 moves the
            // player only slightly along the body vector.
            double x = carrier.getX() + sx * shoulderOffset + bx * 0.02;
            double y = carrier.getY() + heightOffset;
            double z = carrier.getZ() + sz * shoulderOffset + bz * 0.02;

            moveFunction.accept(carried, x, y, z);

            // The previous-tick rotations are copied as well as the current ones, so interpolation
            // between frames cannot swing the carried player's body or head.
            carried.setYBodyRot(carrier.yBodyRot);
            carried.yBodyRotO = carrier.yBodyRotO;
            carried.setYHeadRot(carrier.yBodyRot);
            carried.yHeadRotO = carrier.yBodyRotO;
            // Cancelling skips vanilla placement, which would otherwise move the passenger again.
            // Pairs that are not both players fall through to vanilla.
            ci.cancel();
        }
    }
}
