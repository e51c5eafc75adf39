/*
 * Draws a flat button with an optional icon to the left of its label, with the icon and label
 * centred horizontally as one group. The colours depend on state, and the label is always drawn in
 * upper case in the UI body font. The shorter constructor uses a 14 px icon.
 */
package fr.belretix.eryndorrpressources.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorButton;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class EryndorIconButton extends EryndorButton {
    /**
     * May be null, in which case no icon or gap is drawn and only the text is centred.
     */
    private final ResourceLocation icon;
    private final int iconSize;

    public EryndorIconButton(int x, int y, int width, int height, ResourceLocation icon, Component message, Button.OnPress onPress) {
        this(x, y, width, height, icon, 14, message, onPress);
    }

    public EryndorIconButton(int x, int y, int width, int height, ResourceLocation icon, int iconSize, Component message, Button.OnPress onPress) {
        super(x, y, width, height, message, onPress);
        this.icon = icon;
        this.iconSize = iconSize;
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Couleurs par défaut
        int bgColor = 0xFF18191C;
        int borderColor = 0xFF2A2D35;
        int textColor = 0xFFCCCCCC;

        // The inactive state is checked first, so a disabled button never shows the hover
        // highlight.
        if (!this.active) {
            bgColor = 0xFF181A1F;
            borderColor = 0xFF22242B;
            textColor = 0xFF883333;
        } else if (this.isHovered()) {
            // Surlignage vert au survol
            bgColor = 0xFF00FF66;
            borderColor = 0xFF00FF66;
            textColor = 0xFF000000; // Texte noir sur fond vert néon
        }

        // Dessiner le rectangle plat et bordé du bouton
        RenderUtils.drawFlatRect(guiGraphics, this.getX(), this.getY(), this.width, this.height, bgColor, borderColor);

        Font font = Minecraft.getInstance().font;

        // Formater le message du bouton en majuscules avec la police de corps de l'UI
        Component styledText = Component.literal(this.getMessage().getString().toUpperCase())
                .withStyle(style -> style.withFont(RenderUtils.FONT_BODY));
        int textWidth = font.width(styledText);

        // Définir l'écartement entre l'icône et le texte
        int gap = (icon != null) ? 5 : 0;
        // This is the group width used for centring. With a 180 px button, a 14 px icon, the 5 px
        // gap and 100 px of text, totalWidth is 119 and startX lands 30 px in from the left edge.
        int totalWidth = (icon != null) ? (iconSize + gap + textWidth) : textWidth;

        int startX = this.getX() + (this.width - totalWidth) / 2;
        // When the group is wider than the button, the centred start would fall left of the edge.
        // It is clamped to 4 px of padding instead, and the text overflows on the right.
        if (startX < this.getX() + 4) {
            startX = this.getX() + 4; // Padding de sécurité à gauche
        }

        // Dessiner l'icône si elle existe
        if (icon != null) {
            // The icon is centred vertically; an 18 px button with a 14 px icon gives an offset of
            // 2.
            int iconY = this.getY() + (this.height - iconSize) / 2;
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            guiGraphics.blit(icon, startX, iconY, iconSize, iconSize, 0.0f, 0.0f, 64, 64, 64, 64);
            RenderSystem.disableBlend();

            // Moves the text start past the icon and the gap.
            startX += iconSize + gap;
        }

        // Dessiner le texte centré verticalement
        int textY = this.getY() + (this.height - 8) / 2;
        guiGraphics.drawString(font, styledText, startX, textY, textColor, false);
    }
}
