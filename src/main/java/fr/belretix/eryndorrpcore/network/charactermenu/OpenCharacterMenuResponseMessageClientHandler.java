/*
 * Replaces the client's current screen with a new CharacterMenuScreen, keeping Minecraft client
 * classes out of the response record itself.
 */
package fr.belretix.eryndorrpcore.network.charactermenu;

import fr.belretix.eryndorrpcore.client.gui.CharacterMenuScreen;

import net.minecraft.client.Minecraft;

public final class OpenCharacterMenuResponseMessageClientHandler {

	private OpenCharacterMenuResponseMessageClientHandler() {
	}

	public static void open() {
		Minecraft minecraft = Minecraft.getInstance();
		minecraft.setScreen(new CharacterMenuScreen());
	}
}
