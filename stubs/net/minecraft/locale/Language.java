// Stand-in for Minecraft's Language (plain in-memory translation table; empty unless entries are loaded).
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Language {
    public static final String DEFAULT = "en_us";
    /**
     * The table starts empty here, so every lookup returns its fallback; the game loads en_us at
     * start.
     */
    private static volatile Language instance = new Language(new HashMap<>());

    private final Map<String, String> entries;

    public Language(Map<String, String> entries) {
        this.entries = entries;
    }

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return entries.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }

    public boolean isDefaultRightToLeft() {
        return false;
    }

    public Map<String, String> getLanguageData() {
        return entries;
    }

    public FormattedCharSequence getVisualOrder(FormattedText text) {
        return sink -> text.visit((style, s) -> FormattedCharSequence.forward(s, style).accept(sink)
                ? java.util.Optional.empty() : FormattedText.STOP_ITERATION, net.minecraft.network.chat.Style.EMPTY).isEmpty();
    }
}
