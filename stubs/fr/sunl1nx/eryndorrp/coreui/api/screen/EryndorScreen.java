// Stand-in for the Eryndor Core UI library's EryndorScreen: a Screen with a centred window. The
// subclass sets windowWidth/windowHeight before super.init(), which computes startX/startY. Backdrop and
// frame draw nothing; side tabs (EryndorInventoryTabs) are real buttons that open their screens.
package fr.sunl1nx.eryndorrp.coreui.api.screen;

import java.util.ArrayList;
import java.util.List;

import fr.sunl1nx.eryndorrp.coreui.api.inventory.tab.EryndorInventoryTabs;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorButton;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class EryndorScreen extends Screen {
    public static final int SIDE_TAB_SIZE = 24;
    public static final int SIDE_TAB_SPACING = 26;

    protected int windowWidth = 320;
    protected int windowHeight = 200;
    protected int startX;
    protected int startY;
    private final List<EryndorButton> sideTabButtons = new ArrayList<>();

    protected EryndorScreen(Component title) {
        super(title);
    }

    @Override
    protected void init() {
        this.startX = Math.max(0, (this.width - this.windowWidth) / 2);
        this.startY = Math.max(0, (this.height - this.windowHeight) / 2);
        this.sideTabButtons.clear();
    }

    /** Adds one button per visible inventory tab down the left side of the window. */
    protected void attachInventorySideTabs() {
        Minecraft mc = Minecraft.getInstance();
        int x = startX - SIDE_TAB_SIZE - 2;
        int y = startY + 8;
        for (EryndorInventoryTabs.InventoryTab tab : EryndorInventoryTabs.getVisibleTabs(mc.player)) {
            boolean activeHere = tab.isActiveFor(this);
            EryndorButton button = new EryndorButton(x, y, SIDE_TAB_SIZE, SIDE_TAB_SIZE, tab.title(), b -> {
                if (!tab.isActiveFor(this)) tab.open();
            }) {
                @Override
                public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
                    super.renderWidget(g, mouseX, mouseY, partialTick);
                    if (tab.icon() != null) tab.icon().render(g, getX(), getY(), width, height, isHovered(), activeHere);
                }
            };
            sideTabButtons.add(button);
            addRenderableWidget(button);
            y += SIDE_TAB_SPACING;
        }
    }

    public List<EryndorButton> getSideTabButtons() {
        return sideTabButtons;
    }

    public int getWindowWidth() { return windowWidth; }
    public int getWindowHeight() { return windowHeight; }
    public int getStartX() { return startX; }
    public int getStartY() { return startY; }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        RenderUtils.drawFlatRect(g, startX, startY, windowWidth, windowHeight, 0xF0101114, 0xFF232731);
        RenderUtils.drawTitleBody(g, this.font, this.title, startX + 12, startY + 10, 0xFF00FF66);
        super.render(g, mouseX, mouseY, partialTick);
    }
}
