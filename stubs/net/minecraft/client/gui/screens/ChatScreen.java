// Stand-in for Minecraft's ChatScreen: an input line; Enter sends the text as chat or, with '/', as a command.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    public static final int MOUSE_SCROLL_SPEED = 7;
    protected EditBox input;
    private String initial;
    private int historyPos = -1;
    private String historyBuffer = "";

    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        historyPos = minecraft.gui.getChat().getRecentChat().size();
        // Unlike the game, this screen builds no command suggestions, so typing and Tab never show
        // or complete any.
        input = new EditBox(minecraft.font, 4, height - 12, width - 4, 12, Component.translatable("chat.editBox"));
        input.setMaxLength(256);
        input.setBordered(false);
        input.setValue(initial);
        input.setCanLoseFocus(false);
        addWidget(input);
    }

    @Override
    protected void setInitialFocus() { setInitialFocus(input); }

    @Override
    public void resize(net.minecraft.client.Minecraft minecraft, int width, int height) {
        String value = input.getValue();
        super.resize(minecraft, width, height);
        input.setValue(value);
    }

    @Override
    public void removed() { minecraft.gui.getChat().resetChatScroll(); }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (keyCode == 256) { minecraft.setScreen(null); return true; }
        if (keyCode == 257 || keyCode == 335) {
            handleChatInput(input.getValue(), true);
            minecraft.setScreen(null);
            return true;
        }
        if (keyCode == 265) { moveInHistory(-1); return true; }
        if (keyCode == 264) { moveInHistory(1); return true; }
        // Page Up and Page Down fall through unhandled here, while the game uses them to scroll
        // the chat by a page.
        return false;
    }

    public void moveInHistory(int delta) {
        var history = minecraft.gui.getChat().getRecentChat();
        int pos = Math.max(0, Math.min(history.size(), historyPos + delta));
        if (pos == historyPos) return;
        if (pos == history.size()) {
            historyPos = history.size();
            input.setValue(historyBuffer);
        } else {
            if (historyPos == history.size()) historyBuffer = input.getValue();
            input.setValue(history.get(pos));
            historyPos = pos;
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each notch moves seven lines even with Shift held, while the game moves one line when
        // Shift is down.
        minecraft.gui.getChat().scrollChat((int) Math.signum(scrollY) * MOUSE_SCROLL_SPEED);
        return true;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(2, height - 14, width - 2, height - 2, 0x80000000);
        input.render(guiGraphics, mouseX, mouseY, partialTick);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    public String normalizeChatMessage(String message) {
        String s = message.trim().replaceAll("\\s+", " ");
        return s.length() > 256 ? s.substring(0, 256) : s;
    }

    public void handleChatInput(String message, boolean addToRecentChat) {
        message = normalizeChatMessage(message);
        if (message.isEmpty()) return;
        if (addToRecentChat) minecraft.gui.getChat().addRecentChat(message);
        if (message.startsWith("/")) minecraft.player.connection.sendCommand(message.substring(1));
        else minecraft.player.connection.sendChat(message);
    }
}
