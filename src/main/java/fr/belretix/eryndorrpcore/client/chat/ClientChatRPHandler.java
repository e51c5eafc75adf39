/*
 * Client event listener that diverts roleplay-tagged chat into ChatRPIntegration and turns bare
 * local-chat commands into a tab switch for players below permission level 2. Both chat events run
 * at highest priority and let vanilla join or leave lines through. When isRPMessage matches, they
 * cancel the normal display and pass the component to addRPMessage. The key handler watches Enter
 * in EryndorChatScreen and reads the typed text through getEditBox.
 */
package fr.belretix.eryndorrpcore.client.chat;

import fr.sunl1nx.eryndorrp.coreui.chat.ChatCategory;
import fr.sunl1nx.eryndorrp.coreui.chat.EryndorChatManager;
import fr.sunl1nx.eryndorrp.coreui.client.screen.EryndorChatScreen;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "eryndorrp_core", value = Dist.CLIENT)
public class ClientChatRPHandler {

    /**
     * Reflective handle to the screen's input field, resolved on first use and reused.
     */
    private static Field screenInputField = null;

    /**
     * Exclusion tags anywhere in the text win over a leading tag: "[RP] [HRP] hi" is false, while
     * "[rp] hi" is true.
     */
    public static boolean isRPMessage(Component component) {
        if (component == null) return false;
        String raw = component.getString().trim();
        String rawUpper = raw.toUpperCase();
        
        // Ensure staff/administrative messages do not get intercepted
        if (rawUpper.contains("[STAFF]") || rawUpper.contains("[STAFFSPY]")) {
            return false;
        }
        if (rawUpper.contains("[GLOBAL]") || rawUpper.contains("[HRP]")) {
            return false;
        }
        
        return rawUpper.startsWith("[RP]") || rawUpper.startsWith("[ACTION]") || rawUpper.startsWith("[ROLL]");
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onClientChatReceived(ClientChatReceivedEvent.Player event) {
        if (EryndorChatManager.isVanillaJoinOrLeaveMessage(event.getMessage())) {
            return;
        }
        if (isRPMessage(event.getMessage())) {
            // Once cancelled, the line exists only in the manager's list through addRPMessage.
            event.setCanceled(true);
            ChatRPIntegration.addRPMessage(event.getMessage());
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onClientSystemChatReceived(ClientChatReceivedEvent.System event) {
        if (EryndorChatManager.isVanillaJoinOrLeaveMessage(event.getMessage())) {
            return;
        }
        if (isRPMessage(event.getMessage())) {
            event.setCanceled(true);
            ChatRPIntegration.addRPMessage(event.getMessage());
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onScreenKeyPressed(ScreenEvent.KeyPressed.Pre event) {
        Screen screen = event.getScreen();
        if (screen instanceof EryndorChatScreen chatScreen) {
            int keyCode = event.getKeyCode();
            // We handle ENTER (257) or NumPad ENTER (335)
            if (keyCode == 257 || keyCode == 335) {
                EditBox editBox = getEditBox(chatScreen);
                if (editBox == null) return;

                // Only the bare commands match exactly, so "/rp hello" is sent normally.
                String raw = editBox.getValue().trim();
                if (raw.isEmpty()) return;
                String rawLower = raw.toLowerCase();

                if (rawLower.equals("/rp") || rawLower.equals("/local") || rawLower.equals("/l")) {
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.player == null) return;

                    // The command is intercepted only for players below permission level 2
                    if (!mc.player.hasPermissions(2)) {
                        // Cancelling the key keeps the command from being sent; the text still
                        // enters the chat history, so it can be recalled.
                        event.setCanceled(true);
                        chatScreen.onClose();
                        mc.gui.getChat().addRecentChat(raw);

                        // Change tab to Local instead
                        EryndorChatManager.getInstance().setActiveCategory(ChatCategory.LOCAL);
                    }
                }
            }
        }
    }

    /**
     * If reflection fails, the first EditBox among the screen's children is used, or null if there
     * is none; the field lookup is retried on each call while it stays unresolved.
     */
    private static EditBox getEditBox(EryndorChatScreen screen) {
        try {
            if (screenInputField == null) {
                screenInputField = EryndorChatScreen.class.getDeclaredField("input");
                screenInputField.setAccessible(true);
            }
            return (EditBox) screenInputField.get(screen);
        } catch (Exception e) {
            // Fallback search via children if field search fails
            for (GuiEventListener child : screen.children()) {
                if (child instanceof EditBox eb) return eb;
            }
            return null;
        }
    }
}
