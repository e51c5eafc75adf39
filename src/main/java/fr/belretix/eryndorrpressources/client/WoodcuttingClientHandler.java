/*
 * Opens the woodcutting minigame on the client for a woodcutting-start packet. It replaces
 * whatever screen is shown and hands over the game mode, log item, log count, difficulty and tree
 * position from the payload.
 */
package fr.belretix.eryndorrpressources.client;

import fr.belretix.eryndorrpressources.client.gui.WoodcuttingMinigameScreen;
import fr.belretix.eryndorrpressources.network.WoodcuttingStartPayload;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class WoodcuttingClientHandler {
    public static void handleWoodcuttingStart(WoodcuttingStartPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new WoodcuttingMinigameScreen(
                payload.gameMode(), payload.logItem(), payload.totalLogs(), payload.difficulty(), payload.treePos()));
    }
}
