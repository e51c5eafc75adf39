/*
 * Client-side bridge that forwards a synced whitelist and its block position to
 * TicketValidatorScreen.syncWhitelist.
 */
package fr.belretix.eryndorrpcore.network.ticket;

import fr.belretix.eryndorrpcore.client.gui.TicketValidatorScreen;

public final class TicketValidatorSyncWhitelistMessageClientHandler {
    private TicketValidatorSyncWhitelistMessageClientHandler() {
    }

    public static void handle(final TicketValidatorSyncWhitelistMessage message) {
        TicketValidatorScreen.syncWhitelist(message.blockPos(), message.names());
    }
}
