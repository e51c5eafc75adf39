/*
 * Before any weather change on a server level, blood rain is turned off and the new raining flag
 * is passed along. This is skipped while BloodRainCommand.isSettingBloodRain is true.
 */
package fr.belretix.eryndorrpcore.mixin.client;

import fr.belretix.eryndorrpcore.command.BloodRainCommand;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public abstract class ServerLevelMixin {

    @Inject(method = "setWeatherParameters", at = @At("HEAD"))
    private void eryndorrp_core$onSetWeatherParameters(int clearTime, int weatherTime, boolean isRaining, boolean isThundering, CallbackInfo ci) {
        if (!BloodRainCommand.isSettingBloodRain) {
            BloodRainCommand.disableBloodRain((ServerLevel) (Object) this, isRaining);
        }
    }
}
