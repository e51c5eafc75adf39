// Stand-in for Minecraft's StringSplitter: word-wraps plain text by the stand-in Font's widths.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class StringSplitter {
    private final Font font;

    StringSplitter(Font font) { this.font = font; }

    public float stringWidth(String text) { return font.width(text); }
    public float stringWidth(FormattedText text) { return font.width(text); }

    public String plainHeadByWidth(String text, int maxWidth, Style style) { return font.plainSubstrByWidth(text, maxWidth); }
    public String plainTailByWidth(String text, int maxWidth, Style style) { return font.plainSubstrByWidth(text, maxWidth, true); }

    /**
     * The style argument is ignored and the lines come back unstyled, while the real splitter
     * keeps each part's style.
     */
    public List<FormattedText> splitLines(FormattedText text, int maxWidth, Style style) {
        List<FormattedText> out = new ArrayList<>();
        for (String s : splitLines(text.getString(), maxWidth)) out.add(FormattedText.of(s));
        return out;
    }

    public List<FormattedText> splitLines(String text, int maxWidth, Style style) {
        List<FormattedText> out = new ArrayList<>();
        for (String s : splitLines(text, maxWidth)) out.add(FormattedText.of(s));
        return out;
    }

    /** Breaks at newlines, then at spaces before a line would pass maxWidth (a long word is cut). */
    List<String> splitLines(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ", -1)) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (font.width(candidate) <= maxWidth || line.length() == 0 && font.width(word) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (line.length() > 0) { lines.add(line.toString()); line.setLength(0); }
                String w = word;
                while (font.width(w) > maxWidth && maxWidth >= Font.CHAR_WIDTH) {
                    String head = font.plainSubstrByWidth(w, maxWidth);
                    lines.add(head);
                    w = w.substring(head.length());
                }
                line.append(w);
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
