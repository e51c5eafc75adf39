/*
 * Passes a state snapshot to the open ScientistWorkbenchScreen only when that screen shows the
 * block at the message's position; in every other case the message is dropped.
 */
package fr.belretix.eryndorrpcore.network.scientistcrafting;

import fr.belretix.eryndorrpcore.client.gui.ScientistWorkbenchScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Handler séparé pour les packets de sync du client
 */
public final class SyncScientistWorkbenchStateMessageClientHandler {
    private SyncScientistWorkbenchStateMessageClientHandler() {}

    public static void handle(SyncScientistWorkbenchStateMessage message) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen instanceof ScientistWorkbenchScreen workbenchScreen) {
            // The null check covers a workbench screen with no position set, so that case is
            // skipped rather than compared.
            if (workbenchScreen.getBlockPos() != null && workbenchScreen.getBlockPos().equals(message.pos())) {
                workbenchScreen.updateState(message);
            }
        }
    }
}
