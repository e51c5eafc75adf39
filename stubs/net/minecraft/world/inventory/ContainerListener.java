// Stand-in for Minecraft's ContainerListener (plain in-memory version for running the mod without the game).
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public interface ContainerListener {
    void slotChanged(AbstractContainerMenu menu, int slotId, ItemStack stack);

    void dataChanged(AbstractContainerMenu menu, int dataSlotIndex, int value);
}
