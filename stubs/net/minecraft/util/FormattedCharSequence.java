// Stand-in for Minecraft's FormattedCharSequence (plain version for running the mod without the game).
package net.minecraft.util;

import java.util.List;
import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence codepoint(int cp, Style style) {
        return sink -> sink.accept(0, style, cp);
    }

    static FormattedCharSequence forward(String text, Style style) {
        return text.isEmpty() ? EMPTY : sink -> {
            int i = 0;
            while (i < text.length()) {
                // A lone surrogate reaches the sink as its own code unit here, whereas the game's
                // StringDecomposer passes U+FFFD in its place.
                int cp = text.codePointAt(i);
                if (!sink.accept(i, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    static FormattedCharSequence composite(FormattedCharSequence a, FormattedCharSequence b) {
        return sink -> a.accept(sink) && b.accept(sink);
    }

    static FormattedCharSequence composite(FormattedCharSequence... parts) {
        return composite(List.of(parts));
    }

    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        return sink -> {
            for (FormattedCharSequence p : parts) {
                if (!p.accept(sink)) return false;
            }
            return true;
        };
    }
}
