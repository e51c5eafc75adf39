/*
 * Forwards every decoded field of an OpenCardReaderGuiMessage unchanged to CardReaderScreen.open,
 * keeping the screen class referenced only from this class.
 */
package fr.belretix.eryndorrpcore.network.cardreader;

import fr.belretix.eryndorrpcore.client.gui.CardReaderScreen;

public final class OpenCardReaderGuiMessageClientHandler {
    private OpenCardReaderGuiMessageClientHandler() {}
    public static void open(OpenCardReaderGuiMessage msg) {
        CardReaderScreen.open(msg.pos(), msg.logs(), msg.cardNames(), msg.cardLevels(), msg.playerLevel());
    }
}
