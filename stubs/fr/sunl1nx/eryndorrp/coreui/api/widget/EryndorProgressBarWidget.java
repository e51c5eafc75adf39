// Stand-in for the Eryndor Core UI library's EryndorProgressBarWidget: a labelled bar holding a progress
// value in 0..1 and a colour. Drawing draws nothing.
package fr.sunl1nx.eryndorrp.coreui.api.widget;

import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EryndorProgressBarWidget extends AbstractWidget {
    private final String label;
    private double progress;
    private int progressColor = 0xFF00D2FF;

    public EryndorProgressBarWidget(int x, int y, int width, int height, String label, double progress) {
        super(x, y, width, height, Component.literal(label));
        this.label = label;
        setProgress(progress);
    }

    public String getLabel() { return label; }

    public double getProgress() { return progress; }

    public void setProgress(double progress) {
        this.progress = Double.isNaN(progress) ? 0.0 : Math.max(0.0, Math.min(1.0, progress));
    }

    public int getProgressColor() { return progressColor; }

    public void setProgressColor(int color) { this.progressColor = color; }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        RenderUtils.drawFlatRect(g, getX(), getY(), width, height, 0xFF0D0E11, 0xFF232731);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
