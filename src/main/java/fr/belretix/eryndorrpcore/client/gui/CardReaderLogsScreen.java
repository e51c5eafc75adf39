/*
 * Shows a read-only, scrollable list of card-reader passage log lines. open replaces the current
 * screen with a new instance, and init sets the window size before delegating to the base screen.
 * render draws up to twelve rows starting at scrollOffset, cuts over-wide lines short, and adds a
 * proportional scroll thumb when there are more entries than rows. mouseScrolled moves
 * scrollOffset one row per wheel event within 0 to size-12.
 */
package fr.belretix.eryndorrpcore.client.gui;

import fr.sunl1nx.eryndorrp.coreui.api.screen.EryndorScreen;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class CardReaderLogsScreen extends EryndorScreen {

    private static final int ROW_HEIGHT   = 14;
    private static final int VISIBLE_ROWS = 12;

    private final List<String> logs;
    /**
     * Index of the first log line shown. It stays between 0 and max(0, logs.size()-12).
     */
    private int scrollOffset = 0;

    public CardReaderLogsScreen(List<String> logs) {
        super(Component.literal("Historique des Passages"));
        // The list is kept as given and is not copied.
        this.logs = logs;
    }

    public static void open(List<String> logs) {
        Minecraft.getInstance().setScreen(new CardReaderLogsScreen(logs));
    }

    @Override
    protected void init() {
        windowWidth  = 340;
        windowHeight = 230;
        super.init();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);

        int contentX     = startX + 12;
        int contentY     = startY + 32;
        int contentWidth = windowWidth - 24;
        int panelL = contentX + 2, panelT = contentY + 4, panelW = contentWidth - 4;
        // 12 rows of 14 plus 8 of padding gives a panel height of 176.
        int panelH = VISIBLE_ROWS * ROW_HEIGHT + 8;

        RenderUtils.drawFlatRect(g, panelL, panelT, panelW, panelH,
                0xFF14161B, 0xFF232731);

        if (logs.isEmpty()) {
            RenderUtils.drawCenteredText(g, font, Component.literal("AUCUN PASSAGE ENREGISTRÉ"),
                    panelL + panelW / 2, panelT + panelH / 2 - 4, 0xFF70737C);
        } else {
            for (int i = 0; i < VISIBLE_ROWS; i++) {
                int idx = i + scrollOffset;
                if (idx >= logs.size()) break;
                int rowY = panelT + 4 + i * ROW_HEIGHT;
                int rowBg = i % 2 == 0 ? 0xFF14161B : 0xFF101217;
                RenderUtils.drawFlatRect(g, panelL + 4, rowY, panelW - 8, ROW_HEIGHT - 2,
                        rowBg, 0xFF232731);

                String line = logs.get(idx);
                // The line is cut to panelW-24 before ".." is added, so the text and the dots
                // together stay inside the panel padding.
                if (font.width(line) > panelW - 16)
                    line = font.plainSubstrByWidth(line, panelW - 24) + "..";
                RenderUtils.drawText(g, font, line, panelL + 8, rowY + 2, 0xFFFFFFFF);
            }

            int maxScroll = Math.max(0, logs.size() - VISIBLE_ROWS);
            if (maxScroll > 0) {
                int trackX = panelL + panelW - 5;
                int trackH = panelH - 8;
                g.fill(trackX, panelT + 4, trackX + 3, panelT + 4 + trackH, 0xFF0D0E11);
                // The thumb length is proportional to the visible fraction, with a minimum of 12.
                // With trackH 168 and 30 logs it is 168*12/30 = 67, and maxScroll is 18. At offset
                // 9 the thumb sits 9/18*(168-67) = 50 below the track top.
                int thumbH = Math.max(12, trackH * VISIBLE_ROWS / logs.size());
                int thumbY = panelT + 4 + (int)((double) scrollOffset / maxScroll * (trackH - thumbH));
                g.fill(trackX, thumbY, trackX + 3, thumbY + thumbH, 0xFF00FF66);
            }
        }

        // Footer
        String count = logs.size() + " passage" + (logs.size() != 1 ? "s" : "");
        RenderUtils.drawLabel(g, font, Component.literal(count),
                panelL + 4, startY + windowHeight - 16, 0xFF70737C);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int maxScroll = Math.max(0, logs.size() - VISIBLE_ROWS);
        // Wheel down (negative scrollY) moves one row forward and wheel up moves one row back,
        // whatever the scroll magnitude. The event is always reported as consumed.
        if (scrollY < 0) { if (scrollOffset < maxScroll) scrollOffset++; }
        else if (scrollY > 0) { if (scrollOffset > 0) scrollOffset--; }
        return true;
    }
}
