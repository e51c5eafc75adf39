// Stand-in for the Eryndor Core UI library's EryndorChatManager (client singleton): the tabbed chat's
// message list (private field allMessages, read by reflection by the core mod), the active tab, unread
// counts and badges, a client tick counter, and join/leave detection. Lines that reach the client chat
// (ClientChatReceivedEvent not cancelled) are stored; nothing is drawn.
package fr.sunl1nx.eryndorrp.coreui.chat;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import fr.sunl1nx.eryndorrp.coreui.chat.role.ChatRole;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class EryndorChatManager {
    public static final int MAX_MESSAGES = 1000;

    private static EryndorChatManager instance;

    private final List<ChatMessageEntry> allMessages = new ArrayList<>();
    private final Map<ChatCategory, Integer> unreadCounts = new EnumMap<>(ChatCategory.class);
    private ChatCategory activeCategory = ChatCategory.GLOBAL;
    private boolean showUnreadBadges;
    private int currentTick;

    private EryndorChatManager() {
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, ClientChatReceivedEvent.Player.class, this::onChatReceived);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, ClientChatReceivedEvent.System.class, this::onChatReceived);
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ClientTickEvent.Post.class, e -> tick());
    }

    public static synchronized EryndorChatManager getInstance() {
        if (instance == null) instance = new EryndorChatManager();
        return instance;
    }

    private void onChatReceived(ClientChatReceivedEvent event) {
        Component message = event.getMessage();
        if (message == null) return;
        if (event instanceof ClientChatReceivedEvent.System system && system.isOverlay()) return;
        String upper = message.getString().trim().toUpperCase();
        ChatCategory category = upper.startsWith("[RP]") ? ChatCategory.LOCAL
                : upper.contains("[STAFF]") || upper.contains("[STAFFSPY]") ? ChatCategory.STAFF
                : event instanceof ClientChatReceivedEvent.Player ? ChatCategory.GLOBAL : ChatCategory.SYSTEM;
        addMessage(message, category);
    }

    /** Stores a line under a tab; a line outside the open tab counts as unread there. */
    public synchronized void addMessage(Component message, ChatCategory category) {
        ChatMessageEntry entry = new ChatMessageEntry(message, category, ChatRole.classify(message), currentTick);
        if (!entry.matchesCategory(activeCategory)) {
            unreadCounts.merge(category, 1, Integer::sum);
        }
        allMessages.add(entry);
        while (allMessages.size() > MAX_MESSAGES) allMessages.remove(0);
    }

    /** Lines shown in a tab, oldest first. */
    public synchronized List<ChatMessageEntry> getMessages(ChatCategory category) {
        List<ChatMessageEntry> out = new ArrayList<>();
        for (ChatMessageEntry e : allMessages) if (e.matchesCategory(category)) out.add(e);
        return out;
    }

    public synchronized List<ChatMessageEntry> getAllMessages() {
        return new ArrayList<>(allMessages);
    }

    public synchronized void clear() {
        allMessages.clear();
        unreadCounts.clear();
    }

    public synchronized ChatCategory getActiveCategory() {
        return activeCategory;
    }

    /** Opens a tab; its unread count goes back to zero. */
    public synchronized void setActiveCategory(ChatCategory category) {
        this.activeCategory = category;
        if (category != null) unreadCounts.remove(category);
    }

    public synchronized int getUnreadCount(ChatCategory category) {
        return unreadCounts.getOrDefault(category, 0);
    }

    public synchronized void setUnreadCount(ChatCategory category, int count) {
        if (count <= 0) unreadCounts.remove(category);
        else unreadCounts.put(category, count);
    }

    public boolean isShowUnreadBadges() {
        return showUnreadBadges;
    }

    public void setShowUnreadBadges(boolean show) {
        this.showUnreadBadges = show;
    }

    public int getCurrentTick() {
        return currentTick;
    }

    public void tick() {
        currentTick++;
    }

    /** Whether a line is the game's own "joined the game" / "left the game" message. */
    public static boolean isVanillaJoinOrLeaveMessage(Component message) {
        if (message == null) return false;
        if (message.getContents() instanceof TranslatableContents tc) {
            String key = tc.getKey();
            return key.equals("multiplayer.player.joined") || key.equals("multiplayer.player.joined.renamed")
                    || key.equals("multiplayer.player.left");
        }
        String text = message.getString();
        return text.endsWith(" joined the game") || text.endsWith(" left the game");
    }
}
