// Stand-in for Minecraft's Clearable (plain in-memory version for running the mod without the game).
package net.minecraft.world;

public interface Clearable {
    void clearContent();

    static void tryClear(Object object) {
        if (object instanceof Clearable clearable) {
            clearable.clearContent();
        }
    }
}
