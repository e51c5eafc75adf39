/*
 * Opens a ClassicWorkbenchScreen on the client from an OpenClassicWorkbenchMessage, passing along
 * its position, allowed recipe ids and storage unchanged.
 */
package fr.belretix.eryndorrpcore.network.classiccrafting;

public final class OpenClassicWorkbenchMessageClientHandler {

	private OpenClassicWorkbenchMessageClientHandler() {
	}

	public static void open(OpenClassicWorkbenchMessage message) {
		var minecraft = net.minecraft.client.Minecraft.getInstance();
		if (minecraft != null) {
			minecraft.setScreen(new fr.belretix.eryndorrpcore.client.gui.ClassicWorkbenchScreen(message.pos(),
					message.allowedRecipes(), message.storage()));
		}
	}
}
