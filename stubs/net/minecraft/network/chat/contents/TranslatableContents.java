// Stand-in for Minecraft's TranslatableContents (plain version for running the mod without the game).
// Text: the Language entry, else the fallback, else the key followed by its arguments in brackets.
package net.minecraft.network.chat.contents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.annotation.Nullable;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class TranslatableContents implements ComponentContents {
    public static final Object[] NO_ARGS = new Object[0];
    private static final Pattern FORMAT_PATTERN = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String key;
    @Nullable
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, @Nullable String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    @Nullable
    public String getFallback() {
        return fallback;
    }

    public Object[] getArgs() {
        return args;
    }

    private List<FormattedText> decompose() {
        Language lang = Language.getInstance();
        String format = lang.has(key) ? lang.getOrDefault(key) : fallback;
        List<FormattedText> parts = new ArrayList<>();
        // With no Language entry and no fallback, this stub prints the key followed by the args in
        // brackets. Minecraft instead parses the key itself as the format and appends no args.
        if (format == null) {
            parts.add(FormattedText.of(key));
            if (args.length > 0) {
                parts.add(FormattedText.of(" ["));
                for (int i = 0; i < args.length; i++) {
                    if (i > 0) parts.add(FormattedText.of(", "));
                    parts.add(argText(args[i]));
                }
                parts.add(FormattedText.of("]"));
            }
            return parts;
        }
        Matcher m = FORMAT_PATTERN.matcher(format);
        int pos = 0;
        int next = 0;
        while (m.find(pos)) {
            if (m.start() > pos) parts.add(FormattedText.of(format.substring(pos, m.start())));
            String type = m.group(2);
            if ("%".equals(type)) {
                parts.add(FormattedText.of("%"));
            } else if ("s".equals(type) || "d".equals(type)) {
                int idx = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                if (idx >= 0 && idx < args.length) parts.add(argText(args[idx]));
            } else {
                parts.add(FormattedText.of(m.group()));
            }
            pos = m.end();
            if (m.end() == m.start()) break;
        }
        if (pos < format.length()) parts.add(FormattedText.of(format.substring(pos)));
        return parts;
    }

    private static FormattedText argText(Object arg) {
        if (arg instanceof Component c) return c;
        return FormattedText.of(String.valueOf(arg));
    }

    @Override
    public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        for (FormattedText p : decompose()) {
            Optional<T> r = p.visit(consumer);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override
    public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        for (FormattedText p : decompose()) {
            Optional<T> r = p.visit(consumer, style);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents t && t.key.equals(key) && Objects.equals(t.fallback, fallback) && Arrays.equals(t.args, args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, fallback, Arrays.hashCode(args));
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "'" + (fallback != null ? ", fallback='" + fallback + "'" : "") + ", args=" + Arrays.toString(args) + "}";
    }
}
