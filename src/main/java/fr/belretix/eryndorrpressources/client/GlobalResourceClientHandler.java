/*
 * Handles an open-global-resource packet on the client. If the management screen is already
 * showing, it is refreshed in place through updateData; otherwise a new one is opened.
 */
package fr.belretix.eryndorrpressources.client;

import fr.belretix.eryndorrpressources.client.gui.GlobalResourceManagementScreen;
import fr.belretix.eryndorrpressources.network.OpenGlobalResourcePayload;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class GlobalResourceClientHandler {
    public static void handleOpen(OpenGlobalResourcePayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof GlobalResourceManagementScreen screen) {
            screen.updateData(payload);
        } else {
            mc.setScreen(new GlobalResourceManagementScreen(payload));
        }
    }
}
