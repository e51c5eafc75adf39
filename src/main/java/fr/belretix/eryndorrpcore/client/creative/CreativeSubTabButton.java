package fr.belretix.eryndorrpcore.client.creative;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.CommonComponents;

/**
 * Un bouton "carré" représentant une Sub Tab dans l'inventaire creatif.
 * S'affiche sur la bordure gauche de la fenêtre creative.
 */
public class CreativeSubTabButton extends AbstractWidget {

    /** Callback de clic */
    public interface OnPress {
        /**
         * Receives the button itself so one handler can serve every category button.
         */
        void onPress(CreativeSubTabButton button);
    }

    private final CreativeCategory category;
    private final OnPress onPress;
    private boolean selected;

    /**
     * The message is empty because the tooltip is drawn by the screen handler and the icon carries
     * the meaning.
     */
    public CreativeSubTabButton(int x, int y, int width, int height, CreativeCategory category, OnPress onPress) {
        super(x, y, width, height, CommonComponents.EMPTY);
        this.category = category;
        this.onPress  = onPress;
        this.selected = false;
    }

    public CreativeCategory getCategory() {
        return category;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // Dropping focus after a click keeps the button from staying focused once it has been
        // pressed.
        this.setFocused(false);
        if (onPress != null) {
            onPress.onPress(this);
        }
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!this.visible) {
            return;
        }

        int x = this.getX();
        int y = this.getY();
        int w = this.getWidth();
        int h = this.getHeight();

        // Couleur de fond (style Minecraft classique : gris clair, plus clair quand survolé, blanc quand sélectionné)
        int baseColor         = 0xFFC6C6C6;
        int hoverColor        = 0xFFE0E0E0;
        int selectedColor     = 0xFFFFFFFF;
        int shadowColor       = 0xFF555555;
        int highlightColor    = 0xFFFFFFFF;
        int darkBorderColor   = 0xFF373737;

        // Selection takes priority over hover, so a selected button keeps its white background
        // even when the mouse is over it.
        int bgColor = selected ? selectedColor : (isHovered() ? hoverColor : baseColor);

        // Dessin du fond carré
        guiGraphics.fill(x, y, x + w, y + h, bgColor);

        // Dessin du relief (3D bevel Minecraft)
        // Bordure extérieure
        guiGraphics.fill(x, y, x + w, y + 1, darkBorderColor); // Haut
        guiGraphics.fill(x, y, x + 1, y + h, darkBorderColor); // Gauche
        guiGraphics.fill(x, y + h - 1, x + w, y + h, darkBorderColor); // Bas
        // Côté droit : pas de bordure noire quand sélectionné
        if (!selected) {
            // Leaving out the right border when selected lets the button join the inventory window
            // on its right, like a selected tab.
            guiGraphics.fill(x + w - 1, y, x + w, y + h, darkBorderColor); // Droite
        }

        // Bordure intérieure Highlight/Shadow
        // Côté droit : highlight et shadow prolongés jusqu'au bord quand sélectionné
        int innerRight = selected ? 0 : 1;
        guiGraphics.fill(x + 1, y + 1, x + w - innerRight, y + 2, highlightColor); // Highlight haut
        guiGraphics.fill(x + 1, y + 1, x + 2, y + h - 1, highlightColor);          // Highlight gauche
        guiGraphics.fill(x + 1, y + h - 2, x + w - innerRight, y + h - 1, shadowColor);    // Shadow bas
        if (!selected) {
            guiGraphics.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, shadowColor); // Shadow droite
        }

        // Rendu de l'icône au centre (16x16)
        // Décalage -1 vers la gauche quand sélectionné
        int itemX = x + (w - 16) / 2 - (selected ? 1 : 0);
        int itemY = y + (h - 16) / 2;
        guiGraphics.renderItem(category.getIcon(), itemX, itemY);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        this.defaultButtonNarrationText(narrationElementOutput);
    }
}
