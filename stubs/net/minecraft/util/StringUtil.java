// Stand-in for Minecraft's StringUtil (plain string helpers).
package net.minecraft.util;

import java.util.regex.Pattern;
import javax.annotation.Nullable;

public class StringUtil {
    private static final Pattern STRIP_COLOR = Pattern.compile("(?i)\\u00A7[0-9A-FK-OR]");

    public static String formatTickDuration(int ticks, float tickRate) {
        int seconds = Mth.floor(ticks / tickRate);
        int minutes = seconds / 60;
        seconds %= 60;
        int hours = minutes / 60;
        minutes %= 60;
        return hours > 0 ? String.format(java.util.Locale.ROOT, "%02d:%02d:%02d", hours, minutes, seconds)
                : String.format(java.util.Locale.ROOT, "%02d:%02d", minutes, seconds);
    }

    public static String stripColor(String s) {
        return STRIP_COLOR.matcher(s).replaceAll("");
    }

    public static boolean isNullOrEmpty(@Nullable String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isBlank(@Nullable String s) {
        return s == null || s.isBlank();
    }

    public static String truncateStringIfNecessary(String s, int max, boolean ellipsis) {
        if (s.length() <= max) return s;
        return ellipsis && max > 3 ? s.substring(0, max - 3) + "..." : s.substring(0, max);
    }

    public static boolean isAllowedChatCharacter(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    public static String filterText(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (isAllowedChatCharacter(c)) sb.append(c);
        }
        return sb.toString();
    }

    public static boolean isValidPlayerName(String name) {
        return name.length() <= 16 && name.chars().filter(c -> c <= 32 || c >= 127).findAny().isEmpty();
    }
}
