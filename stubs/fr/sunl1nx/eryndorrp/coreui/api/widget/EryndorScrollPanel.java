// Stand-in for the Eryndor Core UI library's EryndorScrollPanel: holds widgets placed inside its area,
// scrolls them vertically with the mouse wheel and routes clicks to them. Drawing draws nothing.
package fr.sunl1nx.eryndorrp.coreui.api.widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EryndorScrollPanel extends AbstractWidget {
    /** Pixels moved per wheel notch. */
    public static final int SCROLL_STEP = 12;

    private final List<AbstractWidget> widgets = new ArrayList<>();
    private final Map<AbstractWidget, Integer> baseY = new IdentityHashMap<>();
    private int scrollAmount;

    public EryndorScrollPanel(int x, int y, int width, int height) {
        super(x, y, width, height, Component.empty());
    }

    /** Adds a widget at its own position (absolute screen coordinates, as if not scrolled). */
    public void addWidget(AbstractWidget widget) {
        widgets.add(widget);
        baseY.put(widget, widget.getY());
        widget.setY(widget.getY() - scrollAmount);
    }

    public void clearWidgets() {
        widgets.clear();
        baseY.clear();
        scrollAmount = 0;
    }

    public List<AbstractWidget> getWidgets() {
        return Collections.unmodifiableList(widgets);
    }

    public int getContentHeight() {
        int bottom = getY();
        for (AbstractWidget w : widgets) bottom = Math.max(bottom, baseY.get(w) + w.getHeight());
        return bottom - getY();
    }

    public int getMaxScroll() {
        return Math.max(0, getContentHeight() - height);
    }

    public int getScrollAmount() {
        return scrollAmount;
    }

    public void setScrollAmount(int amount) {
        scrollAmount = Math.max(0, Math.min(amount, getMaxScroll()));
        for (AbstractWidget w : widgets) w.setY(baseY.get(w) - scrollAmount);
    }

    private boolean inside(double mouseX, double mouseY) {
        return visible && mouseX >= getX() && mouseY >= getY() && mouseX < getX() + width && mouseY < getY() + height;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!inside(mouseX, mouseY) || getMaxScroll() == 0) return false;
        setScrollAmount(scrollAmount - (int) Math.round(scrollY * SCROLL_STEP));
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!active || !inside(mouseX, mouseY)) return false;
        for (AbstractWidget w : new ArrayList<>(widgets)) {
            if (w.mouseClicked(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        boolean handled = false;
        for (AbstractWidget w : new ArrayList<>(widgets)) handled |= w.mouseReleased(mouseX, mouseY, button);
        return handled;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : widgets) {
            if (w.getY() + w.getHeight() >= getY() && w.getY() <= getY() + height) w.render(g, mouseX, mouseY, partialTick);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
