// Stand-in for Minecraft's player Inventory (plain in-memory version for running the mod without the game).
// Slots 0-8 hotbar, 9-35 main, 36-39 armour (feet..head), 40 offhand, as in the game.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.NonNullList;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;
    public static final int NOT_FOUND_INDEX = -1;
    public static final int[] ALL_ARMOR_SLOTS = {0, 1, 2, 3};
    public static final int[] HELMET_SLOT_ONLY = {3};

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY;
    }

    public static int getSelectionSize() {
        return SELECTION_SIZE;
    }

    public static boolean isHotbarSlot(int index) {
        return index >= 0 && index < SELECTION_SIZE;
    }

    private boolean hasRemainingSpaceForItem(ItemStack here, ItemStack stack) {
        return !here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack) && here.isStackable()
                && here.getCount() < getMaxStackSize(here);
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                return i;
            }
        }
        return NOT_FOUND_INDEX;
    }

    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty() && ItemStack.isSameItemSameComponents(stack, items.get(i))) {
                return i;
            }
        }
        return NOT_FOUND_INDEX;
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) {
            return selected;
        }
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) {
            return SLOT_OFFHAND;
        }
        for (int i = 0; i < items.size(); i++) {
            if (hasRemainingSpaceForItem(items.get(i), stack)) {
                return i;
            }
        }
        return NOT_FOUND_INDEX;
    }

    /**
     * With no empty hotbar slot this falls back to the selected slot, while the game first looks
     * for a hotbar slot holding an unenchanted item.
     */
    public int getSuitableHotbarSlot() {
        for (int i = 0; i < SELECTION_SIZE; i++) {
            int slot = (selected + i) % SELECTION_SIZE;
            if (items.get(slot).isEmpty()) {
                return slot;
            }
        }
        return selected;
    }

    public void tick() {
        for (NonNullList<ItemStack> compartment : compartments) {
            for (int i = 0; i < compartment.size(); i++) {
                if (!compartment.get(i).isEmpty()) {
                    compartment.get(i).inventoryTick(player.level(), player, i, selected == i);
                }
            }
        }
    }

    /** Adds the stack (merging first, then the first free slot); what fits is taken out of the given stack. */
    public boolean add(ItemStack stack) {
        return add(-1, stack);
    }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (stack.isDamaged()) {
            if (slot == -1) {
                slot = getFreeSlot();
            }
            if (slot >= 0) {
                // The game also gives the placed stack a five-tick pop animation, which this stub
                // does not.
                items.set(slot, stack.copyAndClear());
                return true;
            }
            if (player.isCreative()) {
                stack.setCount(0);
                return true;
            }
            return false;
        }
        int before;
        do {
            before = stack.getCount();
            if (slot == -1) {
                stack.setCount(addResource(stack));
            } else {
                stack.setCount(addResource(slot, stack));
            }
        } while (!stack.isEmpty() && stack.getCount() < before);
        if (stack.getCount() == before && player.isCreative()) {
            stack.setCount(0);
            return true;
        }
        return stack.getCount() < before;
    }

    private int addResource(ItemStack stack) {
        int slot = getSlotWithRemainingSpace(stack);
        if (slot == NOT_FOUND_INDEX) {
            slot = getFreeSlot();
        }
        return slot == NOT_FOUND_INDEX ? stack.getCount() : addResource(slot, stack);
    }

    private int addResource(int slot, ItemStack stack) {
        int count = stack.getCount();
        ItemStack here = getItem(slot);
        if (here.isEmpty()) {
            here = stack.copyWithCount(0);
            setItem(slot, here);
        }
        int room = getMaxStackSize(here) - here.getCount();
        int move = Math.min(count, room);
        if (move == 0) {
            return count;
        }
        // The game also sets the five-tick pop animation on the grown stack here, which this stub
        // does not.
        here.grow(move);
        return count - move;
    }

    public void placeItemBackInInventory(ItemStack stack) {
        placeItemBackInInventory(stack, true);
    }

    /** Adds what fits; the rest is dropped at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack, boolean sendPacket) {
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot == NOT_FOUND_INDEX) {
                slot = getFreeSlot();
            }
            if (slot == NOT_FOUND_INDEX) {
                player.drop(stack, false);
                break;
            }
            int move = stack.getMaxStackSize() - getItem(slot).getCount();
            // sendPacket is ignored here, while in the game, when it is true, a server player is
            // sent a slot update for each slot that takes items.
            if (add(slot, stack.split(move))) {
                continue;
            }
        }
    }

    public ItemStack removeFromSelected(boolean all) {
        ItemStack stack = getSelected();
        return stack.isEmpty() ? ItemStack.EMPTY : removeItem(selected, all ? stack.getCount() : 1);
    }

    private NonNullList<ItemStack> compartmentFor(int[] index) {
        for (NonNullList<ItemStack> compartment : compartments) {
            if (index[0] < compartment.size()) {
                return compartment;
            }
            index[0] -= compartment.size();
        }
        return null;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        int[] index = {slot};
        NonNullList<ItemStack> list = compartmentFor(index);
        return list != null && !list.get(index[0]).isEmpty() ? list.get(index[0]).split(amount) : ItemStack.EMPTY;
    }

    public void removeItem(ItemStack stack) {
        for (NonNullList<ItemStack> compartment : compartments) {
            for (int i = 0; i < compartment.size(); i++) {
                if (compartment.get(i) == stack) {
                    compartment.set(i, ItemStack.EMPTY);
                    break;
                }
            }
        }
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        int[] index = {slot};
        NonNullList<ItemStack> list = compartmentFor(index);
        if (list != null && !list.get(index[0]).isEmpty()) {
            ItemStack stack = list.get(index[0]);
            list.set(index[0], ItemStack.EMPTY);
            return stack;
        }
        return ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        int[] index = {slot};
        NonNullList<ItemStack> list = compartmentFor(index);
        if (list != null) {
            list.set(index[0], stack);
        }
    }

    @Override
    public ItemStack getItem(int slot) {
        int[] index = {slot};
        NonNullList<ItemStack> list = compartmentFor(index);
        // A negative slot gives EMPTY here: with slot -1, compartmentFor leaves index -1 in the
        // main list, and the game's getItem would read the list at -1 and throw.
        return list == null || slot < 0 ? ItemStack.EMPTY : list.get(index[0]);
    }

    public ItemStack getArmor(int slot) {
        return armor.get(slot);
    }

    public ListTag save(ListTag list) {
        HolderLookup.Provider registries = player.registryAccess();
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) {
                CompoundTag tag = new CompoundTag();
                tag.putByte("Slot", (byte) i);
                list.add(items.get(i).save(registries, tag));
            }
        }
        for (int i = 0; i < armor.size(); i++) {
            if (!armor.get(i).isEmpty()) {
                CompoundTag tag = new CompoundTag();
                tag.putByte("Slot", (byte) (i + 100));
                list.add(armor.get(i).save(registries, tag));
            }
        }
        for (int i = 0; i < offhand.size(); i++) {
            if (!offhand.get(i).isEmpty()) {
                CompoundTag tag = new CompoundTag();
                tag.putByte("Slot", (byte) (i + 150));
                list.add(offhand.get(i).save(registries, tag));
            }
        }
        return list;
    }

    public void load(ListTag list) {
        items.clear();
        armor.clear();
        offhand.clear();
        HolderLookup.Provider registries = player.registryAccess();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            ItemStack stack = ItemStack.parse(registries, tag).orElse(ItemStack.EMPTY);
            if (slot < items.size()) {
                items.set(slot, stack);
            } else if (slot >= 100 && slot < armor.size() + 100) {
                armor.set(slot - 100, stack);
            } else if (slot >= 150 && slot < offhand.size() + 150) {
                offhand.set(slot - 150, stack);
            }
        }
    }

    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    @Override
    public boolean isEmpty() {
        for (NonNullList<ItemStack> compartment : compartments) {
            for (ItemStack stack : compartment) {
                if (!stack.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    public Component getName() {
        return Component.translatable("container.inventory");
    }

    public Component getDisplayName() {
        return getName();
    }

    public void dropAll() {
        for (NonNullList<ItemStack> compartment : compartments) {
            for (int i = 0; i < compartment.size(); i++) {
                ItemStack stack = compartment.get(i);
                if (!stack.isEmpty()) {
                    player.drop(stack, true);
                    compartment.set(i, ItemStack.EMPTY);
                }
            }
        }
    }

    @Override
    public void setChanged() {
        timesChanged++;
    }

    public int getTimesChanged() {
        return timesChanged;
    }

    @Override
    public boolean stillValid(Player player) {
        // This only checks that the given player is alive, while the game checks that the owning
        // player is not removed and that the given player is within 8 blocks of it.
        return player.isAlive();
    }

    public boolean contains(ItemStack stack) {
        for (NonNullList<ItemStack> compartment : compartments) {
            for (ItemStack here : compartment) {
                if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean contains(TagKey<Item> tag) {
        return contains(stack -> !stack.isEmpty() && stack.is(tag));
    }

    public boolean contains(Predicate<ItemStack> predicate) {
        for (NonNullList<ItemStack> compartment : compartments) {
            for (ItemStack here : compartment) {
                if (predicate.test(here)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) {
            setItem(i, other.getItem(i));
        }
        selected = other.selected;
    }

    @Override
    public void clearContent() {
        for (NonNullList<ItemStack> compartment : compartments) {
            compartment.clear();
        }
    }
}
