// Stand-in for Minecraft's ComponentContents (plain version for running the mod without the game).
package net.minecraft.network.chat;

import java.util.Optional;

/**
 * Only the two visit defaults exist here; the game's interface also has type() and resolve().
 */
public interface ComponentContents {
    default <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        return Optional.empty();
    }

    default <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        return Optional.empty();
    }
}
