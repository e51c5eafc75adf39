// Stand-in for Minecraft's ComponentUtils (plain version for running the mod without the game).
package net.minecraft.network.chat;

import java.util.Collection;
import java.util.function.Function;

public final class ComponentUtils {
    public static final String DEFAULT_SEPARATOR_TEXT = ", ";
    public static final Component DEFAULT_SEPARATOR = Component.literal(DEFAULT_SEPARATOR_TEXT).withStyle(net.minecraft.ChatFormatting.GRAY);

    private ComponentUtils() {
    }

    public static MutableComponent mergeStyles(MutableComponent c, Style style) {
        if (style.isEmpty()) return c;
        Style own = c.getStyle();
        if (own.isEmpty()) return c.setStyle(style);
        return own.equals(style) ? c : c.setStyle(own.applyTo(style));
    }

    public static MutableComponent wrapInSquareBrackets(Component c) {
        return Component.translatable("chat.square_brackets", c);
    }

    public static <T> MutableComponent formatList(Collection<? extends T> items, Function<T, Component> f) {
        return formatList(items, DEFAULT_SEPARATOR, f);
    }

    public static <T> MutableComponent formatList(Collection<? extends T> items, Component separator, Function<T, Component> f) {
        MutableComponent out = Component.empty();
        boolean first = true;
        for (T t : items) {
            if (!first) out.append(separator);
            out.append(f.apply(t));
            first = false;
        }
        return out;
    }

    public static Component formatList(Collection<? extends Component> items, Component separator) {
        return formatList(items, separator, Function.identity());
    }
}
