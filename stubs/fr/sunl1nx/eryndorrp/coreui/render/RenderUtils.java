// Stand-in for the Eryndor Core UI library's RenderUtils (draw helpers of the UI kit). The stand-in game
// has no renderer, so every helper draws nothing; the font ids are the ones the UI styles text with.
package fr.sunl1nx.eryndorrp.coreui.render;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class RenderUtils {
    public static final String NAMESPACE = "eryndor_core_ui";
    public static final ResourceLocation FONT_BODY = ResourceLocation.fromNamespaceAndPath(NAMESPACE, "body");
    public static final ResourceLocation FONT_LABEL = ResourceLocation.fromNamespaceAndPath(NAMESPACE, "label");
    public static final ResourceLocation FONT_TITLE_BODY = ResourceLocation.fromNamespaceAndPath(NAMESPACE, "title_body");
    public static final ResourceLocation FONT_TITLE_LARGE = ResourceLocation.fromNamespaceAndPath(NAMESPACE, "title_large");

    private RenderUtils() {}

    /** Filled rectangle with a one-pixel border. */
    public static void drawFlatRect(GuiGraphics g, int x, int y, int width, int height, int fillColor, int borderColor) {}

    /** One-pixel outline. */
    public static void drawCustomBorder(GuiGraphics g, int x, int y, int width, int height, int color) {}

    public static void drawText(GuiGraphics g, Font font, String text, int x, int y, int color) {}

    public static void drawText(GuiGraphics g, Font font, Component text, int x, int y, int color) {}

    public static void drawLabel(GuiGraphics g, Font font, Component text, int x, int y, int color) {}

    public static void drawLabel(GuiGraphics g, Font font, String text, int x, int y, int color) {}

    public static void drawCenteredText(GuiGraphics g, Font font, Component text, int centerX, int y, int color) {}

    public static void drawCenteredText(GuiGraphics g, Font font, String text, int centerX, int y, int color) {}

    public static void drawTitleBody(GuiGraphics g, Font font, Component text, int x, int y, int color) {}

    public static void drawTitleLarge(GuiGraphics g, Font font, Component text, int x, int y, int color) {}

    /** Small pill with text, background and accent colour. */
    public static void drawBadge(GuiGraphics g, Font font, String text, int x, int y, int backgroundColor, int accentColor) {}

    public static void drawBadge(GuiGraphics g, Font font, Component text, int x, int y, int backgroundColor, int accentColor) {}
}
