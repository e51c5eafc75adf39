// Stand-in for Minecraft's NarratableEntry (plain version for running the mod without the game).
package net.minecraft.client.gui.narration;

public interface NarratableEntry extends NarrationSupplier {
    NarrationPriority narrationPriority();

    default boolean isActive() { return true; }

    enum NarrationPriority {
        NONE, HOVERED, FOCUSED;

        public boolean isTerminal() { return this == FOCUSED; }
    }
}
