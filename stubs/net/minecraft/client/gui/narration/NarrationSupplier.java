// Stand-in for Minecraft's NarrationSupplier (plain version for running the mod without the game).
package net.minecraft.client.gui.narration;

public interface NarrationSupplier {
    void updateNarration(NarrationElementOutput output);
}
