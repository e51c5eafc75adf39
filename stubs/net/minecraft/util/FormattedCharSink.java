// Stand-in for Minecraft's FormattedCharSink (plain version for running the mod without the game).
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int position, Style style, int codepoint);
}
