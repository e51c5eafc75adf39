// Stand-in for Minecraft's ContainerListener (plain in-memory version for running the mod without the game).
package net.minecraft.world;

public interface ContainerListener {
    void containerChanged(Container container);
}
