// Stand-in for the Eryndor Core UI library's ChatRole: who a chat line comes from, guessed from its text.
package fr.sunl1nx.eryndorrp.coreui.chat.role;

import net.minecraft.network.chat.Component;

public enum ChatRole {
    PLAYER,
    STAFF,
    SYSTEM;

    public static ChatRole classify(Component component) {
        if (component == null) return SYSTEM;
        String text = component.getString().trim().toUpperCase();
        if (text.contains("[STAFF]") || text.contains("[STAFFSPY]")) return STAFF;
        if (text.startsWith("<") || text.startsWith("[RP]") || text.startsWith("[ACTION]")
                || text.startsWith("[ROLL]") || text.startsWith("[GLOBAL]") || text.startsWith("[HRP]")) {
            return PLAYER;
        }
        return SYSTEM;
    }
}
