/*
 * Reacts to a fishing-start packet on the client by replacing the current screen with a fishing
 * minigame built from the payload's item and difficulty.
 */
package fr.belretix.eryndorrpressources.client;

import fr.belretix.eryndorrpressources.client.gui.FishingMinigameScreen;
import fr.belretix.eryndorrpressources.network.FishingStartPayload;

import net.minecraft.client.Minecraft;

public class FishingClientHandler {

    public static void handleFishingStart(FishingStartPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new FishingMinigameScreen(payload.item(), payload.difficulty()));
    }
}
