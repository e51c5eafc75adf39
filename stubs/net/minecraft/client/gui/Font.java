// Stand-in for Minecraft's Font: a fixed-width font (6 px a character, 9 px a line) measuring and
// wrapping text for real; drawing draws nothing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;
    private final StringSplitter splitter = new StringSplitter(this);

    public Font() {}

    /** Plain text of a string as shown: formatting codes (section sign + char) take no room. */
    static String visible(String text) {
        if (text.indexOf('\u00a7') < 0) return text;
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7') { i++; continue; }
            sb.append(c);
        }
        return sb.toString();
    }

    static String plain(FormattedCharSequence seq) {
        StringBuilder sb = new StringBuilder();
        seq.accept((index, style, codePoint) -> { sb.appendCodePoint(codePoint); return true; });
        return sb.toString();
    }

    /**
     * Bold text adds no width here, while the real Font widens each bold glyph by a pixel.
     */
    public int width(String text) { return text == null ? 0 : visible(text).codePointCount(0, visible(text).length()) * CHAR_WIDTH; }
    public int width(FormattedText text) { return width(text.getString()); }
    public int width(FormattedCharSequence text) { return width(plain(text)); }

    public String plainSubstrByWidth(String text, int maxWidth) { return plainSubstrByWidth(text, maxWidth, false); }

    public String plainSubstrByWidth(String text, int maxWidth, boolean tail) {
        int w = 0;
        if (!tail) {
            int i = 0;
            while (i < text.length()) {
                char c = text.charAt(i);
                if (c == '\u00a7' && i + 1 < text.length()) { i += 2; continue; }
                if (w + CHAR_WIDTH > maxWidth) break;
                w += CHAR_WIDTH;
                i++;
            }
            return text.substring(0, i);
        }
        int i = text.length();
        while (i > 0) {
            if (i >= 2 && text.charAt(i - 2) == '\u00a7') { i -= 2; continue; }
            if (w + CHAR_WIDTH > maxWidth) break;
            w += CHAR_WIDTH;
            i--;
        }
        return text.substring(i);
    }

    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        return FormattedText.of(plainSubstrByWidth(text.getString(), maxWidth));
    }

    public FormattedText ellipsize(FormattedText text, int maxWidth) {
        if (width(text) <= maxWidth) return text;
        return FormattedText.of(plainSubstrByWidth(text.getString(), maxWidth - width("...")) + "...");
    }

    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        // Each line is given Style.EMPTY, so colours and other styles of the text are lost, while
        // the real Font keeps the styles of each line.
        for (String line : splitter.splitLines(text.getString(), maxWidth)) out.add(FormattedCharSequence.forward(line, Style.EMPTY));
        return out;
    }

    public int wordWrapHeight(String text, int maxWidth) { return lineHeight * splitter.splitLines(text, maxWidth).size(); }
    public int wordWrapHeight(FormattedText text, int maxWidth) { return wordWrapHeight(text.getString(), maxWidth); }

    public StringSplitter getSplitter() { return splitter; }

    /**
     * Always false here, while the real Font answers by the current language's text direction.
     */
    public boolean isBidirectional() { return false; }

    /**
     * The text is returned as is, while the real method applies bidirectional reordering and
     * shaping.
     */
    public String bidirectionalShaping(String text) { return text; }

    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f matrix,
                           MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) {
        return (int) x + width(text) + (dropShadow ? 1 : 0);
    }

    public int drawInBatch(FormattedText text, float x, float y, int color, boolean dropShadow, Matrix4f matrix,
                           MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) {
        return (int) x + width(text) + (dropShadow ? 1 : 0);
    }

    public int drawInBatch(net.minecraft.network.chat.Component text, float x, float y, int color, boolean dropShadow, Matrix4f matrix,
                           MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) {
        return (int) x + width(text) + (dropShadow ? 1 : 0);
    }

    public int drawInBatch(FormattedCharSequence text, float x, float y, int color, boolean dropShadow, Matrix4f matrix,
                           MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) {
        return (int) x + width(text) + (dropShadow ? 1 : 0);
    }

    public void drawInBatch8xOutline(FormattedCharSequence text, float x, float y, int color, int outlineColor,
                                     Matrix4f matrix, MultiBufferSource buffer, int packedLight) {}

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }
}
