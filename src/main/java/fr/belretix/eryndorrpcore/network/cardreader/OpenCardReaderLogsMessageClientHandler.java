/*
 * Passes the log lines of an OpenCardReaderLogsMessage straight to CardReaderLogsScreen.open,
 * keeping that screen class out of the message class.
 */
package fr.belretix.eryndorrpcore.network.cardreader;

import fr.belretix.eryndorrpcore.client.gui.CardReaderLogsScreen;

public final class OpenCardReaderLogsMessageClientHandler {
    private OpenCardReaderLogsMessageClientHandler() {}

    public static void open(OpenCardReaderLogsMessage message) {
        CardReaderLogsScreen.open(message.logs());
    }
}
