// Stand-in for NeoForge's InvWrapper (plain in-memory version for running the mod without the game).
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class InvWrapper implements IItemHandlerModifiable {
    private final Container inv;

    public InvWrapper(Container inv) {
        this.inv = inv;
    }

    public Container getInv() {
        return inv;
    }

    @Override
    public int getSlots() {
        return inv.getContainerSize();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inv.getItem(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !inv.canPlaceItem(slot, stack)) {
            return stack;
        }
        ItemStack here = inv.getItem(slot);
        int limit = Math.min(getSlotLimit(slot), stack.getMaxStackSize());
        if (!here.isEmpty()) {
            if (!ItemStack.isSameItemSameComponents(here, stack)) {
                return stack;
            }
            limit -= here.getCount();
        }
        if (limit <= 0) {
            return stack;
        }
        int move = Math.min(limit, stack.getCount());
        if (!simulate) {
            if (here.isEmpty()) {
                inv.setItem(slot, stack.copyWithCount(move));
            } else {
                here.grow(move);
                inv.setItem(slot, here);
            }
            inv.setChanged();
        }
        return move >= stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - move);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (amount == 0) {
            return ItemStack.EMPTY;
        }
        ItemStack here = inv.getItem(slot);
        if (here.isEmpty()) {
            return ItemStack.EMPTY;
        }
        int take = Math.min(amount, here.getCount());
        if (simulate) {
            return here.copyWithCount(take);
        }
        ItemStack taken = inv.removeItem(slot, take);
        inv.setChanged();
        return taken;
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        inv.setItem(slot, stack);
    }

    @Override
    public int getSlotLimit(int slot) {
        return inv.getMaxStackSize();
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return inv.canPlaceItem(slot, stack);
    }
}
