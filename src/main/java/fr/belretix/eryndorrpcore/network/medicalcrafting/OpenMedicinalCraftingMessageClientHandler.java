/*
 * Client-side code that replaces the current screen with a MedicinalCraftingScreen built from the
 * message's position, allowed recipe ids and portable flag.
 */
package fr.belretix.eryndorrpcore.network.medicalcrafting;

import fr.belretix.eryndorrpcore.EryndorrpCoreMod;
import fr.belretix.eryndorrpcore.client.gui.MedicinalCraftingScreen;

import net.minecraft.client.Minecraft;

/**
 * Code client qui ouvre l'écran de fabrication médicale.
 */
public final class OpenMedicinalCraftingMessageClientHandler {

    /**
     * Private constructor: the class only exposes the static open method.
     */
    private OpenMedicinalCraftingMessageClientHandler() {
    }

    public static void open(final OpenMedicinalCraftingMessage message) {
        EryndorrpCoreMod.LOGGER.info("OpenMedicinalCraftingMessageClientHandler.open called");
        Minecraft minecraft = Minecraft.getInstance();
        // The screen is set only when a Minecraft instance is available; otherwise nothing happens
        // beyond the log line.
        if (minecraft != null) {
            EryndorrpCoreMod.LOGGER.info("Setting screen to MedicinalCraftingScreen");
            minecraft.setScreen(new MedicinalCraftingScreen(message.pos(), message.allowedRecipes(), message.isPortable()));
        }
    }
}
