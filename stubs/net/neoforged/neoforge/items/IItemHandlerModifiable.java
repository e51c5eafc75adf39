// Stand-in for NeoForge's IItemHandlerModifiable (plain in-memory version for running the mod without the game).
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandlerModifiable extends IItemHandler {
    void setStackInSlot(int slot, ItemStack stack);
}
