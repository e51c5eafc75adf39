/*
 * Routes roleplay chat lines into EryndorChatManager's message list, using two extra chat
 * categories. init builds RP_ACTION and RP_ROLL as ChatCategory instances outside the declared
 * constants: it allocates them without a constructor and writes their fields through Unsafe. It
 * then grabs the manager's private allMessages list by reflection. addRPMessage picks a category
 * from the leading tag, strips that tag through cleanRPPrefix and drops an immediate echo of the
 * last line. It appends an RPChatMessageEntry to the list and bumps Local's unread count when
 * neither Local nor Global is the active tab. Both public methods lock this class, and the list is
 * modified under the manager's monitor.
 */
package fr.belretix.eryndorrpcore.client.chat;

import fr.sunl1nx.eryndorrp.coreui.chat.ChatCategory;
import fr.sunl1nx.eryndorrp.coreui.chat.ChatMessageEntry;
import fr.sunl1nx.eryndorrp.coreui.chat.EryndorChatManager;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.resources.ResourceLocation;

import sun.misc.Unsafe;

/**
 * Exposes additional icon categories and routing hooks for RP action and roll messages
 * into the living EryndorChatManager tab structure.
 */
public class ChatRPIntegration {

    /**
     * Null until init succeeds; non-final because the instances can only be built at runtime.
     */
    public static ChatCategory RP_ACTION;
    public static ChatCategory RP_ROLL;

    /**
     * Icons for the two synthetic categories, taken from the eryndor_core_ui namespace.
     */
    public static final ResourceLocation ACTION_ICON = ResourceLocation.fromNamespaceAndPath("eryndor_core_ui", "textures/chat/action_icon.png");
    public static final ResourceLocation ROLL_ICON = ResourceLocation.fromNamespaceAndPath("eryndor_core_ui", "textures/chat/roll_icon.png");

    /**
     * The manager's own list instance, so adding here adds to the manager's history; stays null if
     * init fails.
     */
    private static List<ChatMessageEntry> managerAllMessages;
    private static boolean initialized = false;

    /**
     * Returns early once set up. Any failure is logged and leaves initialized false, so the next
     * addRPMessage call retries.
     */
    public static synchronized void init() {
        if (initialized && RP_ACTION != null && RP_ROLL != null) return;

        try {
            // Unsafe has no public accessor, so its singleton is read from the private theUnsafe
            // field.
            Field f = Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            Unsafe unsafe = (Unsafe) f.get(null);

            Field nameF = Enum.class.getDeclaredField("name");
            Field ordF = Enum.class.getDeclaredField("ordinal");
            Field displayF = ChatCategory.class.getDeclaredField("displayName");
            Field colorF = ChatCategory.class.getDeclaredField("accentColor");
            Field locF = ChatCategory.class.getDeclaredField("iconLocation");
            Field wF = ChatCategory.class.getDeclaredField("iconWidth");
            Field hF = ChatCategory.class.getDeclaredField("iconHeight");

            // allocateInstance skips the constructor, so every field stays at its default until
            // written by offset below, including Enum's name and ordinal.
            RP_ACTION = (ChatCategory) unsafe.allocateInstance(ChatCategory.class);
            unsafe.putObject(RP_ACTION, unsafe.objectFieldOffset(nameF), "RP_ACTION");
            // Both categories reuse LOCAL's ordinal, so anything indexed by ordinal, such as an
            // EnumMap, resolves them to LOCAL's slot; they are also absent from values().
            unsafe.putInt(RP_ACTION, unsafe.objectFieldOffset(ordF), ChatCategory.LOCAL.ordinal());
            unsafe.putObject(RP_ACTION, unsafe.objectFieldOffset(displayF), "ACTION");
            unsafe.putInt(RP_ACTION, unsafe.objectFieldOffset(colorF), 0xFFFFAA00);
            unsafe.putObject(RP_ACTION, unsafe.objectFieldOffset(locF), ACTION_ICON);
            // Icon width and height; only the width differs between the action and roll
            // categories.
            unsafe.putInt(RP_ACTION, unsafe.objectFieldOffset(wF), 35);
            unsafe.putInt(RP_ACTION, unsafe.objectFieldOffset(hF), 9);

            RP_ROLL = (ChatCategory) unsafe.allocateInstance(ChatCategory.class);
            unsafe.putObject(RP_ROLL, unsafe.objectFieldOffset(nameF), "RP_ROLL");
            unsafe.putInt(RP_ROLL, unsafe.objectFieldOffset(ordF), ChatCategory.LOCAL.ordinal());
            unsafe.putObject(RP_ROLL, unsafe.objectFieldOffset(displayF), "ROLL");
            unsafe.putInt(RP_ROLL, unsafe.objectFieldOffset(colorF), 0xFFFFAA00);
            unsafe.putObject(RP_ROLL, unsafe.objectFieldOffset(locF), ROLL_ICON);
            unsafe.putInt(RP_ROLL, unsafe.objectFieldOffset(wF), 25);
            unsafe.putInt(RP_ROLL, unsafe.objectFieldOffset(hF), 9);

            EryndorChatManager manager = EryndorChatManager.getInstance();
            Field allMsgF = EryndorChatManager.class.getDeclaredField("allMessages");
            allMsgF.setAccessible(true);
            // Unchecked cast of the field's value; the list itself is kept, not a copy.
            managerAllMessages = (List<ChatMessageEntry>) allMsgF.get(manager);

            // Activer l'affichage des pastilles de messages non lus
            manager.setShowUnreadBadges(true);

            // Set last, so a failure at any earlier step counts as not initialized.
            initialized = true;
        } catch (Throwable t) {
            System.err.println("[EryndorRPCore] Failed to initialize RP action/roll chat categories: " + t.getMessage());
            t.printStackTrace();
        }
    }

    public static synchronized void addRPMessage(Component component) {
        if (component == null) return;
        if (!initialized || RP_ACTION == null || RP_ROLL == null) {
            // If init fails again, managerAllMessages stays null and this message is never stored.
            init();
        }

        EryndorChatManager manager = EryndorChatManager.getInstance();
        int currentTick = manager.getCurrentTick();

        // Tag detection is case-insensitive on the trimmed flat text, e.g. "[roll] 1d20" goes to
        // RP_ROLL.
        String raw = component.getString().trim();
        String rawUpper = raw.toUpperCase();

        // Par défaut, les messages RP vont dans Local
        ChatCategory specificCategory = ChatCategory.LOCAL;
        // A line without one of the three tags keeps its component unchanged and goes to LOCAL.
        Component cleanedComponent = component;

        if (rawUpper.startsWith("[ACTION]")) {
            specificCategory = RP_ACTION;
            cleanedComponent = cleanRPPrefix(component, "[ACTION]");
        } else if (rawUpper.startsWith("[ROLL]")) {
            specificCategory = RP_ROLL;
            cleanedComponent = cleanRPPrefix(component, "[ROLL]");
        } else if (rawUpper.startsWith("[RP]")) {
            specificCategory = ChatCategory.LOCAL;
            cleanedComponent = cleanRPPrefix(component, "[RP]");
        }

        // Locks the manager so the duplicate check, unread update and append happen as one step.
        synchronized (manager) {
            // Silent client-side duplicate filtering (prevents echo spam)
            if (managerAllMessages != null && !managerAllMessages.isEmpty()) {
                ChatMessageEntry last = managerAllMessages.get(managerAllMessages.size() - 1);
                if (last.getComponent().getString().equals(cleanedComponent.getString())) {
                    // A line matching the last entry's text within 3 ticks is dropped: with the
                    // last entry at tick 100, a copy at tick 103 is skipped and one at tick 104 is
                    // kept.
                    if (currentTick - last.getAddedTick() <= 3) {
                        return; // Skip adding duplicate message
                    }
                }
            }

            ChatCategory active = manager.getActiveCategory();
            // Unread is counted only when the message is out of view; RPChatMessageEntry always
            // shows in Local and Global.
            boolean isVisibleInActiveTab = (active == ChatCategory.LOCAL || active == ChatCategory.GLOBAL);
            if (!isVisibleInActiveTab) {
                manager.setUnreadCount(ChatCategory.LOCAL, manager.getUnreadCount(ChatCategory.LOCAL) + 1);
            }

            RPChatMessageEntry entry = new RPChatMessageEntry(cleanedComponent, specificCategory, currentTick);
            if (managerAllMessages != null) {
                managerAllMessages.add(entry);
                // The oldest entry is removed after the append, so the list never grows past 1000.
                if (managerAllMessages.size() > 1000) {
                    managerAllMessages.remove(0);
                }
            }
        }
    }

    /**
     * Without siblings, the whole text is trimmed, stripped of a leading tag and rebuilt as one
     * literal with the root style, e.g. "[RP] : Hello" becomes ": Hello", then "Hello". With
     * siblings, the first occurrence of the tag is removed wherever it appears, in the root text
     * or in the first child that contains it.
     */
    public static Component cleanRPPrefix(Component comp, String prefix) {
        if (comp == null) return Component.empty();
        List<Component> siblings = comp.getSiblings();
        
        if (siblings.isEmpty()) {
            String str = comp.getString().trim();
            if (str.toUpperCase().startsWith(prefix.toUpperCase())) {
                str = str.substring(prefix.length()).trim();
                if (prefix.equalsIgnoreCase("[RP]") && str.startsWith(":")) {
                    str = str.substring(1).trim();
                }
            }
            str = normalizeColonSpacing(str);
            return Component.literal(str).setStyle(comp.getStyle());
        } else {
            MutableComponent result = Component.empty().setStyle(comp.getStyle());
            boolean prefixStripped = false;
            
            // The root's own text, literal or translated, is examined without its siblings.
            String rootStr = comp.plainCopy().getString();
            if (!rootStr.isEmpty()) {
                if (!prefixStripped) {
                    if (rootStr.toUpperCase().contains(prefix.toUpperCase())) {
                        int idx = rootStr.toUpperCase().indexOf(prefix.toUpperCase());
                        // Removes the first case-insensitive occurrence, e.g. "[ACTION] waves"
                        // becomes "waves".
                        rootStr = (rootStr.substring(0, idx) + rootStr.substring(idx + prefix.length())).trim();
                        if (prefix.equalsIgnoreCase("[RP]") && rootStr.startsWith(":")) {
                            rootStr = rootStr.substring(1).trim();
                        }
                        prefixStripped = true;
                    }
                }
                rootStr = normalizeColonSpacing(rootStr);
                if (!rootStr.isEmpty()) {
                    // The root text becomes a styled literal child of an empty parent that carries
                    // the same style.
                    result.append(Component.literal(rootStr).setStyle(comp.getStyle()));
                }
            }
            
            // Only the first child containing the tag is rewritten, flattened to a literal of its
            // full text, which replaces its nested structure; children after it are kept.
            for (Component child : siblings) {
                if (!prefixStripped) {
                    String childStr = child.getString();
                    if (childStr.toUpperCase().contains(prefix.toUpperCase())) {
                        int idx = childStr.toUpperCase().indexOf(prefix.toUpperCase());
                        String newStr = (childStr.substring(0, idx) + childStr.substring(idx + prefix.length())).trim();
                        if (prefix.equalsIgnoreCase("[RP]") && newStr.startsWith(":")) {
                            newStr = newStr.substring(1).trim();
                        }
                        prefixStripped = true;
                        newStr = normalizeColonSpacing(newStr);
                        if (!newStr.isEmpty()) {
                            result.append(Component.literal(newStr).setStyle(child.getStyle()));
                        }
                        continue;
                    }
                }
                
                // With the [RP] prefix, bare ":" separator children are skipped for a clean result
                if (prefix.equalsIgnoreCase("[RP]")) {
                    // Applies to every child when the tag is [RP], so a bare ":" child is dropped
                    // even after the tag has been removed.
                    String rawChild = child.getString().trim();
                    if (rawChild.equals(":") || rawChild.equals(": ")) {
                        continue;
                    }
                }
                
                // Only leaf literal children are rebuilt for colon spacing; all other children are
                // appended as they are.
                if (child.getSiblings().isEmpty() && child.getContents() instanceof PlainTextContents.LiteralContents litChild) {
                    String cText = litChild.text();
                    if (cText.contains(" : ")) {
                        result.append(Component.literal(normalizeColonSpacing(cText)).setStyle(child.getStyle()));
                        continue;
                    }
                }
                result.append(child);
            }
            return result;
        }
    }

    private static String normalizeColonSpacing(String str) {
        if (str == null) return "";
        // Every " : " becomes ": ", e.g. "Bob : hi" becomes "Bob: hi".
        return str.replace(" : ", ": ");
    }
}
