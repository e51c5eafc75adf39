/*
 * Tells the creative sub-tab handler each time the creative screen rebuilds the current tab's
 * items, so the handler sees the finished list.
 */
package fr.belretix.eryndorrpcore.mixin.client;

import fr.belretix.eryndorrpcore.client.creative.CreativeSubTabScreenHandler;

import java.util.Collection;

import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CreativeModeInventoryScreen.class)
public class CreativeModeInventoryScreenMixin {

    @Inject(method = "refreshCurrentTabContents", at = @At("TAIL"))
    private void eryndor_onRefreshItems(Collection<?> items, CallbackInfo ci) {
        // The cast goes through Object because the mixin class is not a subtype of the screen at
        // compile time.
        CreativeModeInventoryScreen self = (CreativeModeInventoryScreen) (Object) this;
        CreativeSubTabScreenHandler.get().onUpdateItems(self);
    }
}
