/*
 * Opens a client screen from one of two server payloads. An open-hive payload opens the hive
 * management screen with the hive's position, bee and honey counts and nearby-flower flag. A
 * start-minigame payload opens the harvest minigame for a position, harvest type and game mode.
 * Either call replaces the screen currently showing.
 */
package fr.belretix.eryndorrpressources.client;

import fr.belretix.eryndorrpressources.client.gui.BeehiveHarvestMinigameScreen;
import fr.belretix.eryndorrpressources.client.gui.BeehiveManagementScreen;
import fr.belretix.eryndorrpressources.network.HiveStartMinigamePayload;
import fr.belretix.eryndorrpressources.network.OpenHivePayload;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class BeehiveClientHandler {

    public static void handleOpenHive(OpenHivePayload payload) {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new BeehiveManagementScreen(
                payload.pos(),
                payload.bees(),
                payload.maxBees(),
                payload.honeyLevel(),
                payload.maxHoney(),
                payload.hasFlowersNearby()
        ));
    }

    public static void handleStartMinigame(HiveStartMinigamePayload payload) {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new BeehiveHarvestMinigameScreen(
                payload.pos(),
                payload.harvestType(),
                payload.gameMode()
        ));
    }
}
