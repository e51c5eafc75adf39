/*
 * Opens the crucible forge screen on the client from a received message, passing its five fields
 * straight into the screen's constructor. The class holds only a static method, and its private
 * constructor prevents instantiation.
 */
package fr.belretix.eryndorrpressources.network;

import fr.belretix.eryndorrpressources.client.gui.CrucibleForgeScreen;

import net.minecraft.client.Minecraft;

public final class OpenCrucibleForgeMessageClientHandler {
    private OpenCrucibleForgeMessageClientHandler() {}

    public static void open(OpenCrucibleForgeMessage message) {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) {
            mc.setScreen(new CrucibleForgeScreen(message.pos(), message.blockCategory(), message.heat(), message.isCharged(), message.charges()));
        }
    }
}
