/*
 * Chat entry stored as LOCAL in the base class that reports its own specific category and always
 * shows in the Local and Global tabs.
 */
package fr.belretix.eryndorrpcore.client.chat;

import fr.sunl1nx.eryndorrp.coreui.chat.ChatCategory;
import fr.sunl1nx.eryndorrp.coreui.chat.ChatMessageEntry;
import fr.sunl1nx.eryndorrp.coreui.chat.role.ChatRole;

import net.minecraft.network.chat.Component;

public class RPChatMessageEntry extends ChatMessageEntry {

    private final ChatCategory specificCategory;

    public RPChatMessageEntry(Component component, ChatCategory specificCategory, int addedTick) {
        // The base entry receives LOCAL, with its role classified from the component.
        super(component, ChatCategory.LOCAL, ChatRole.classify(component), addedTick);
        this.specificCategory = specificCategory;
    }

    @Override
    public ChatCategory getCategory() {
        // A null specific category falls back to the base category, LOCAL.
        return specificCategory != null ? specificCategory : super.getCategory();
    }

    @Override
    public boolean matchesCategory(ChatCategory filter) {
        // A null filter matches everything; filters other than Local and Global use the base
        // matching, which was built with LOCAL.
        if (filter == null) return true;
        if (filter == ChatCategory.LOCAL || filter == ChatCategory.GLOBAL) {
            return true; // Always render in Local or Global tabs!
        }
        return super.matchesCategory(filter);
    }
}
