/*
 * Opens PadlockScreen with the lock id and door name carried by a menu request.
 */
package fr.belretix.eryndorrpcore.network.padlock;

import fr.belretix.eryndorrpcore.client.gui.PadlockScreen;

public final class PadlockMenuRequestMessageClientHandler {

	private PadlockMenuRequestMessageClientHandler() {
	}

	public static void open(PadlockMenuRequestMessage message) {
		PadlockScreen.open(message.lockId(), message.doorName());
	}
}
