/*
 * Opens the butchery minigame screen with the animal id, name, preview item and difficulty from
 * the server's payload, replacing the current screen.
 */
package fr.belretix.eryndorrpressources.client;

import fr.belretix.eryndorrpressources.client.gui.ButcheryMinigameScreen;
import fr.belretix.eryndorrpressources.network.ButcheryStartPayload;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ButcheryClientHandler {

    public static void handleButcheryStart(ButcheryStartPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new ButcheryMinigameScreen(
                payload.animalId(),
                payload.animalName(),
                payload.previewItem(),
                payload.difficulty()
        ));
    }

}
