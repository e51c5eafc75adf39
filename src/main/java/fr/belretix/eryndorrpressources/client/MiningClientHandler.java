/*
 * Opens the mining minigame screen on the client when a mining-start packet arrives, passing along
 * the game mode, deposit id, block position, pickaxe tier and fortune level.
 */
package fr.belretix.eryndorrpressources.client;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class MiningClientHandler {
    public static void handleMiningStart(fr.belretix.eryndorrpressources.network.MiningStartPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new fr.belretix.eryndorrpressources.client.gui.MiningMinigameScreen(
                payload.gameMode(), payload.depositId(), payload.pos(), payload.pickaxeTier(), payload.fortuneLevel()));
    }
}
