/*
 * Client-side only: appends a synced sent message to the ID card screen when it is the current
 * screen; otherwise the message is dropped, not queued.
 */
package fr.belretix.eryndorrpcore.network.idcard;

import fr.belretix.eryndorrpcore.client.gui.IdCardScreen;

import net.minecraft.client.Minecraft;

public final class SyncSentMessageMessageClientHandler {
    private SyncSentMessageMessageClientHandler() {}

    public static void handle(SyncSentMessageMessage payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.screen instanceof IdCardScreen screen) {
            screen.appendColoredMessage(payload.targetProfileId(), payload.message());
        }
    }
}
