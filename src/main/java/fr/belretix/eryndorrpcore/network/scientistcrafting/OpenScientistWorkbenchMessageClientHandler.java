/*
 * Opens the scientist workbench screen on the client from an OpenScientistWorkbenchMessage,
 * passing each field of the message straight to the screen's constructor.
 */
package fr.belretix.eryndorrpcore.network.scientistcrafting;

import fr.belretix.eryndorrpcore.client.gui.ScientistWorkbenchScreen;

import net.minecraft.client.Minecraft;

public final class OpenScientistWorkbenchMessageClientHandler {
	private OpenScientistWorkbenchMessageClientHandler() {
	}

	public static void open(OpenScientistWorkbenchMessage message) {
		Minecraft minecraft = Minecraft.getInstance();
		// Does nothing if there is no client instance.
		if (minecraft == null) return;
		minecraft.setScreen(new ScientistWorkbenchScreen(message.pos(), message.allowedRecipes(), message.storage(), message.waterAmount(), message.maxWater(), message.isCrafting(), message.recipeId(), message.totalBatches(), message.completedBatches(), message.batchProgressTicks()));
	}
}
