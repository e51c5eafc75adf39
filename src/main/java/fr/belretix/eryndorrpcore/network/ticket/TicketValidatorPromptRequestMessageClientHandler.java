/*
 * Client-side bridge that unpacks a TicketValidatorPromptRequestMessage and passes its seven
 * values, in record order, to TicketValidatorScreen.open.
 */
package fr.belretix.eryndorrpcore.network.ticket;

import fr.belretix.eryndorrpcore.client.gui.TicketValidatorScreen;

public final class TicketValidatorPromptRequestMessageClientHandler {
    private TicketValidatorPromptRequestMessageClientHandler() {
    }

    public static void open(final TicketValidatorPromptRequestMessage message) {
        TicketValidatorScreen.open(
                message.pos(),
                message.roleplayName(),
                message.remainingUses(),
                message.maxUses(),
                message.isAllowed(),
                message.isAdmin(),
                message.whitelistNames()
        );
    }
}
