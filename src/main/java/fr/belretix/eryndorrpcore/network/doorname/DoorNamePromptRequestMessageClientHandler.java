/*
 * Client-side step that opens the door naming screen at the position carried by a prompt request.
 */
package fr.belretix.eryndorrpcore.network.doorname;

import fr.belretix.eryndorrpcore.client.gui.DoorNamePromptScreen;

public final class DoorNamePromptRequestMessageClientHandler {
    private DoorNamePromptRequestMessageClientHandler() {
    }

    public static void open(DoorNamePromptRequestMessage message) {
        DoorNamePromptScreen.open(message.doorPos());
    }
}
