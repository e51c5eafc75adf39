// Stand-in for NeoForge's PlayerMainInvWrapper (plain in-memory version for running the mod without the game).
// The 36 main slots (hotbar and rows) of a player's inventory as an item handler.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike NeoForge, inserts trigger no pop animation or menu sync.
 */
public class PlayerMainInvWrapper extends RangedWrapper {
    private final Inventory inventoryPlayer;

    public PlayerMainInvWrapper(Inventory inventory) {
        super(new InvWrapper(inventory), 0, inventory.items.size());
        this.inventoryPlayer = inventory;
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        ItemStack rest = super.insertItem(slot, stack, simulate);
        if (rest.getCount() != stack.getCount() && !simulate) {
            inventoryPlayer.setChanged();
        }
        return rest;
    }

    public Inventory getInventoryPlayer() {
        return inventoryPlayer;
    }
}
