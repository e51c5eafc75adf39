/*
 * Stops chickens from laying eggs on their own. At the start of each AI step it raises the egg
 * countdown high again, before vanilla lowers and checks it.
 */
package fr.belretix.eryndorrpcore.mixin.client;

import net.minecraft.world.entity.animal.Chicken;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Chicken.class)
public abstract class ChickenMixin {

    @Shadow public int eggTime;

    @Inject(method = "aiStep", at = @At("HEAD"))
    private void eryndorrp$disableNaturalEggLaying(CallbackInfo ci) {
        // Reset every tick so the egg timer never reaches zero
        this.eggTime = 100000;
    }
}
