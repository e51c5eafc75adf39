// Stand-in for Minecraft's ContainerData (plain in-memory version for running the mod without the game).
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
