/*
 * A small bevelled button with no label that draws a pixel arrow pointing up or down and runs a
 * supplied callback when clicked. Rendering picks background and arrow colours from three states:
 * inactive, hovered and normal. It paints the fill, then a dark one-pixel outline, then a light
 * top-left and shaded bottom-right inner bevel only when active. The arrow is centred from the
 * widget's own bounds.
 */
package fr.belretix.eryndorrpcore.client.creative;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class CreativeSubTabScrollButton extends AbstractWidget {

    /**
     * Arrow direction: true puts the point at the top, false at the bottom.
     */
    private final boolean up;
    /**
     * Action run on click; when it is null, clicks do nothing.
     */
    private final Runnable onPress;

    public CreativeSubTabScrollButton(int x, int y, int width, int height, boolean up, Runnable onPress) {
        super(x, y, width, height, Component.empty());
        this.up = up;
        this.onPress = onPress;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // Focus is cleared on every click, even when the action does not run.
        this.setFocused(false);
        // The action fires only while the widget is both active and visible.
        if (this.active && this.visible && this.onPress != null) {
            this.onPress.run();
        }
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // A hidden widget draws nothing at all.
        if (!this.visible) return;

        int x = this.getX();
        int y = this.getY();
        int w = this.getWidth();
        int h = this.getHeight();

        // Styles Minecraft
        int darkBorder = 0xFF373737;
        int lightBorder = 0xFFFFFFFF;
        int shadowBorder = 0xFF555555;

        int bgColor;
        if (!this.active) {
            bgColor = 0xFFA0A0A0; // Grisé si inactif
        } else if (this.isHovered()) {
            bgColor = 0xFFE5E5E5; // Surbrillance
        } else {
            bgColor = 0xFFC6C6C6; // Couleur du slot inventaire
        }

        // The background covers the whole rectangle first so the borders drawn next sit on top of
        // it.
        guiGraphics.fill(x, y, x + w, y + h, bgColor);

        // Each border is a one-pixel strip along one edge; for w=20 the right strip is the single
        // column at x+19.
        guiGraphics.fill(x, y, x + w, y + 1, darkBorder); // Haut
        guiGraphics.fill(x, y, x + 1, y + h, darkBorder); // Gauche
        guiGraphics.fill(x + w - 1, y, x + w, y + h, darkBorder); // Droite
        guiGraphics.fill(x, y + h - 1, x + w, y + h, darkBorder); // Bas

        // When inactive the inner bevel is skipped, leaving a flat grey face; the strips sit one
        // pixel inside the dark outline.
        if (this.active) {
            guiGraphics.fill(x + 1, y + 1, x + w - 1, y + 2, lightBorder); // Haut lumineux
            guiGraphics.fill(x + 1, y + 1, x + 2, y + h - 1, lightBorder); // Gauche lumineux

            guiGraphics.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, shadowBorder); // Bas ombré
            guiGraphics.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, shadowBorder); // Droite ombrée
        }

        int arrowColor;
        if (!this.active) {
            arrowColor = 0xFF707070; // Gris sombre
        } else if (this.isHovered()) {
            arrowColor = 0xFFFFFFFF; // Flèche Blanche au survol
        } else {
            arrowColor = 0xFF202020; // Flèche Noire habituelle
        }

        // Auto-centrage de la flèche pour ne pas être dépendant de la largeur !
        int cx = x + w / 2;
        int cy = y + h / 2;

        // The up arrow has four rows that widen by one pixel on each side per row, from 1 pixel
        // wide at cy-2 to 7 wide at cy+1; the down arrow mirrors it. With w=20, cx is x+10, so the
        // widest row spans x+7 to x+13.
        if (this.up) {
            guiGraphics.fill(cx, cy - 2, cx + 1, cy - 1, arrowColor);
            guiGraphics.fill(cx - 1, cy - 1, cx + 2, cy, arrowColor);
            guiGraphics.fill(cx - 2, cy, cx + 3, cy + 1, arrowColor);
            guiGraphics.fill(cx - 3, cy + 1, cx + 4, cy + 2, arrowColor);
        } else {
            guiGraphics.fill(cx - 3, cy - 1, cx + 4, cy, arrowColor);
            guiGraphics.fill(cx - 2, cy, cx + 3, cy + 1, arrowColor);
            guiGraphics.fill(cx - 1, cy + 1, cx + 2, cy + 2, arrowColor);
            guiGraphics.fill(cx, cy + 2, cx + 1, cy + 3, arrowColor);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        // Narration uses the default button text, built from the empty message passed to the
        // constructor.
        this.defaultButtonNarrationText(narrationElementOutput);
    }
}
