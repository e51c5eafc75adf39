// Stand-in for Minecraft's NarrationElementOutput (narration is collected nowhere in the stand-in game).
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(NarratedElementType type, Component text);

    default void add(NarratedElementType type, String text) { add(type, Component.literal(text)); }

    default void add(NarratedElementType type, Component... texts) {
        for (Component c : texts) add(type, c);
    }

    NarrationElementOutput nest();

    /** An output that keeps nothing. */
    NarrationElementOutput NONE = new NarrationElementOutput() {
        public void add(NarratedElementType type, Component text) {}
        public NarrationElementOutput nest() { return this; }
    };
}
