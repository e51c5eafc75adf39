// Stand-in for the Eryndor Core UI library's chat screen: a Screen with its `input` EditBox (the core mod
// reads that field by reflection). Enter sends the line as chat, or as a command when it starts with '/',
// records it in the chat history and closes the screen.
package fr.sunl1nx.eryndorrp.coreui.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class EryndorChatScreen extends Screen {
    protected EditBox input;
    private final String initial;

    public EryndorChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
        this.initial = initial == null ? "" : initial;
    }

    @Override
    protected void init() {
        this.input = new EditBox(this.font, 4, this.height - 12, this.width - 4, 12, Component.translatable("chat.editBox"));
        this.input.setMaxLength(256);
        this.input.setValue(initial);
        addRenderableWidget(this.input);
        setFocused(this.input);
    }

    public EditBox getInput() {
        return input;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 257 || keyCode == 335) {
            handleChatInput(input.getValue());
            Minecraft.getInstance().setScreen(null);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    public void handleChatInput(String text) {
        String line = text == null ? "" : text.trim();
        if (line.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        mc.gui.getChat().addRecentChat(line);
        if (mc.getConnection() == null) return;
        if (line.startsWith("/")) mc.getConnection().sendCommand(line.substring(1));
        else mc.getConnection().sendChat(line);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
