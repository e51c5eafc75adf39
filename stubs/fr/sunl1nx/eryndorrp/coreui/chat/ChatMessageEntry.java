// Stand-in for the Eryndor Core UI library's ChatMessageEntry: one line of the tabbed chat.
package fr.sunl1nx.eryndorrp.coreui.chat;

import fr.sunl1nx.eryndorrp.coreui.chat.role.ChatRole;

import net.minecraft.network.chat.Component;

public class ChatMessageEntry {
    private final Component component;
    private final ChatCategory category;
    private final ChatRole role;
    private final int addedTick;

    public ChatMessageEntry(Component component, ChatCategory category, ChatRole role, int addedTick) {
        this.component = component;
        this.category = category;
        this.role = role;
        this.addedTick = addedTick;
    }

    public Component getComponent() { return component; }
    public ChatCategory getCategory() { return category; }
    public ChatRole getRole() { return role; }
    public int getAddedTick() { return addedTick; }

    /** Whether this line shows in the given tab; GLOBAL shows every line, a null filter too. */
    public boolean matchesCategory(ChatCategory filter) {
        return filter == null || filter == ChatCategory.GLOBAL || filter == getCategory();
    }

    @Override
    public String toString() {
        return "[" + getCategory() + "] " + component.getString();
    }
}
