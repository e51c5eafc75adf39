// Stand-in for Minecraft's ChatComponent: keeps the received lines and the sent history, printing each received
// line to standard output as "[chat] text".
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final Minecraft minecraft;
    private final List<String> recentChat = new ArrayList<>();
    private final List<Component> allMessages = new ArrayList<>();
    private int chatScrollbarPos;

    public ChatComponent(Minecraft minecraft) { this.minecraft = minecraft; }

    public void tick() {}

    public void addMessage(Component message) {
        allMessages.add(0, message);
        if (allMessages.size() > 100) allMessages.remove(allMessages.size() - 1);
        // The game wraps the line for drawing; this stub only stores it and prints its text.
        System.out.println("[chat] " + message.getString());
    }

    /** Received lines, newest first. */
    public List<Component> getMessages() { return Collections.unmodifiableList(allMessages); }

    public List<String> getRecentChat() { return recentChat; }

    public void addRecentChat(String message) {
        if (!message.equals(recentChat.isEmpty() ? null : recentChat.get(recentChat.size() - 1))) {
            if (recentChat.size() >= 100) recentChat.remove(0);
            recentChat.add(message);
        }
    }

    public void clearMessages(boolean clearSentMsgHistory) {
        allMessages.clear();
        if (clearSentMsgHistory) recentChat.clear();
    }

    public void resetChatScroll() { chatScrollbarPos = 0; }
    public void scrollChat(int amount) { chatScrollbarPos = Math.max(0, Math.min(allMessages.size(), chatScrollbarPos + amount)); }
    public boolean isChatFocused() { return minecraft.screen instanceof net.minecraft.client.gui.screens.ChatScreen; }
    /**
     * These are fixed values here, while the game derives them from the chat settings.
     */
    public int getWidth() { return 320; }
    public int getHeight() { return 180; }
    public double getScale() { return 1.0; }
    public int getLinesPerPage() { return 20; }
}
