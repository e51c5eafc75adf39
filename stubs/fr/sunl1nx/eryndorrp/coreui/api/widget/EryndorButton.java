// Stand-in for the Eryndor Core UI library's EryndorButton: a flat Button; a click runs its OnPress
// (through Button), drawing draws nothing.
package fr.sunl1nx.eryndorrp.coreui.api.widget;

import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class EryndorButton extends Button {
    public EryndorButton(int x, int y, int width, int height, Component message, Button.OnPress onPress) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
    }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        RenderUtils.drawFlatRect(g, getX(), getY(), width, height, 0xFF18191C, 0xFF2A2D35);
    }
}
