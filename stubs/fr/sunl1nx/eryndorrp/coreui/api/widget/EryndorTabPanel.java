// Stand-in for the Eryndor Core UI library's EryndorTabPanel: a row of tabs; clicking a tab selects it
// and calls the callback with its index. Drawing draws nothing.
package fr.sunl1nx.eryndorrp.coreui.api.widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EryndorTabPanel extends AbstractWidget {
    @FunctionalInterface
    public interface TabSelectedCallback {
        void onTabSelected(int index, Component tab);
    }

    private final List<Component> tabs = new ArrayList<>();
    private final TabSelectedCallback callback;
    private int selectedTabIndex;
    /** Width of one tab; 0 shares the panel width equally between the tabs. */
    private int tabWidth;

    public EryndorTabPanel(int x, int y, int width, int height, TabSelectedCallback callback) {
        super(x, y, width, height, Component.empty());
        this.callback = callback;
    }

    public void addTab(Component title) {
        tabs.add(title);
    }

    public List<Component> getTabs() {
        return Collections.unmodifiableList(tabs);
    }

    public void setTabWidth(int tabWidth) {
        this.tabWidth = Math.max(0, tabWidth);
    }

    public int getTabWidth() {
        if (tabWidth > 0) return tabWidth;
        return tabs.isEmpty() ? width : Math.max(1, width / tabs.size());
    }

    /** Selects a tab without calling the callback (used to restore a tab after a re-init). */
    public void setSelectedTabIndex(int index) {
        if (index >= 0 && index < tabs.size()) selectedTabIndex = index;
    }

    public int getSelectedTabIndex() {
        return selectedTabIndex;
    }

    /** Left edge of a tab. */
    public int getTabX(int index) {
        return getX() + index * getTabWidth();
    }

    /** Selects a tab as a click on it would, calling the callback. */
    public void selectTab(int index) {
        if (index < 0 || index >= tabs.size()) return;
        selectedTabIndex = index;
        if (callback != null) callback.onTabSelected(index, tabs.get(index));
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int index = (int) ((mouseX - getX()) / getTabWidth());
        selectTab(index);
    }

    @Override
    protected boolean clicked(double mouseX, double mouseY) {
        if (!super.clicked(mouseX, mouseY)) return false;
        int index = (int) ((mouseX - getX()) / getTabWidth());
        return index >= 0 && index < tabs.size();
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (int i = 0; i < tabs.size(); i++) {
            RenderUtils.drawFlatRect(g, getTabX(i), getY(), getTabWidth(), height,
                    i == selectedTabIndex ? 0xFF142B1A : 0xFF0D0E11, i == selectedTabIndex ? 0xFF00FF66 : 0xFF232731);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
