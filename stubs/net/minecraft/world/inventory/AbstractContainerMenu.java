// Stand-in for Minecraft's AbstractContainerMenu (plain in-memory version for running the mod without the game).
// Slots over containers, the carried stack, clicks as the game handles them, and change tracking for listeners
// and for the synchronizer that mirrors a server menu to the client.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import javax.annotation.Nullable;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;
    public static final int CARRIED_SLOT_SIZE = Integer.MAX_VALUE;

    private final NonNullList<ItemStack> lastSlots = NonNullList.create();
    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private final NonNullList<ItemStack> remoteSlots = NonNullList.create();
    private final List<Integer> remoteDataSlots = new ArrayList<>();
    private ItemStack remoteCarried = ItemStack.EMPTY;
    private int stateId;
    @Nullable
    private final MenuType<?> menuType;
    public final int containerId;
    private final List<ContainerListener> containerListeners = new ArrayList<>();
    @Nullable
    private ContainerSynchronizer synchronizer;
    private boolean suppressRemoteUpdates;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    protected static void checkContainerSize(Container container, int minSize) {
        if (container.getContainerSize() < minSize) {
            throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + minSize);
        }
    }

    protected static void checkContainerDataCount(ContainerData data, int minSize) {
        if (data.getCount() < minSize) {
            throw new IllegalArgumentException("Container data count " + data.getCount() + " is smaller than expected " + minSize);
        }
    }

    public boolean isValidSlotIndex(int slotIndex) {
        return slotIndex == -1 || slotIndex == SLOT_CLICKED_OUTSIDE || slotIndex < slots.size();
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        remoteDataSlots.add(0);
        return dataSlot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            addDataSlot(DataSlot.forContainer(data, i));
        }
    }

    public void addSlotListener(ContainerListener listener) {
        if (!containerListeners.contains(listener)) {
            containerListeners.add(listener);
            broadcastChanges();
        }
    }

    public void removeSlotListener(ContainerListener listener) {
        containerListeners.remove(listener);
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        sendAllDataToRemote();
    }

    public void sendAllDataToRemote() {
        for (int i = 0; i < slots.size(); i++) {
            remoteSlots.set(i, slots.get(i).getItem().copy());
        }
        remoteCarried = getCarried().copy();
        int[] data = new int[dataSlots.size()];
        for (int i = 0; i < dataSlots.size(); i++) {
            data[i] = dataSlots.get(i).get();
            remoteDataSlots.set(i, data[i]);
        }
        if (synchronizer != null) {
            synchronizer.sendInitialData(this, remoteSlots, remoteCarried, data);
        }
    }

    public NonNullList<ItemStack> getItems() {
        NonNullList<ItemStack> items = NonNullList.create();
        for (Slot slot : slots) {
            items.add(slot.getItem());
        }
        return items;
    }

    /** Tells listeners and the synchronizer about every slot, carried stack and data value that changed since last time. */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack stack = slots.get(i).getItem();
            triggerSlotListeners(i, stack);
            synchronizeSlotToRemote(i, stack);
        }
        synchronizeCarriedToRemote();
        for (int i = 0; i < dataSlots.size(); i++) {
            DataSlot dataSlot = dataSlots.get(i);
            int value = dataSlot.get();
            if (dataSlot.checkAndClearUpdateFlag()) {
                for (ContainerListener listener : containerListeners) {
                    listener.dataChanged(this, i, value);
                }
            }
            synchronizeDataSlotToRemote(i, value);
        }
    }

    public void broadcastFullState() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack stack = slots.get(i).getItem().copy();
            lastSlots.set(i, stack);
            for (ContainerListener listener : containerListeners) {
                listener.slotChanged(this, i, stack);
            }
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            DataSlot dataSlot = dataSlots.get(i);
            if (dataSlot.checkAndClearUpdateFlag()) {
                for (ContainerListener listener : containerListeners) {
                    listener.dataChanged(this, i, dataSlot.get());
                }
            }
        }
        sendAllDataToRemote();
    }

    private void triggerSlotListeners(int slotIndex, ItemStack stack) {
        if (!ItemStack.matches(lastSlots.get(slotIndex), stack)) {
            ItemStack copy = stack.copy();
            lastSlots.set(slotIndex, copy);
            for (ContainerListener listener : containerListeners) {
                listener.slotChanged(this, slotIndex, copy);
            }
        }
    }

    private void synchronizeSlotToRemote(int slotIndex, ItemStack stack) {
        if (!suppressRemoteUpdates && !ItemStack.matches(remoteSlots.get(slotIndex), stack)) {
            ItemStack copy = stack.copy();
            remoteSlots.set(slotIndex, copy);
            if (synchronizer != null) {
                synchronizer.sendSlotChange(this, slotIndex, copy);
            }
        }
    }

    private void synchronizeDataSlotToRemote(int index, int value) {
        if (!suppressRemoteUpdates && remoteDataSlots.get(index) != value) {
            remoteDataSlots.set(index, value);
            if (synchronizer != null) {
                synchronizer.sendDataChange(this, index, value);
            }
        }
    }

    private void synchronizeCarriedToRemote() {
        if (!suppressRemoteUpdates && !ItemStack.matches(getCarried(), remoteCarried)) {
            remoteCarried = getCarried().copy();
            if (synchronizer != null) {
                synchronizer.sendCarriedChange(this, remoteCarried);
            }
        }
    }

    public void setRemoteSlot(int slot, ItemStack stack) {
        remoteSlots.set(slot, stack.copy());
    }

    public void setRemoteSlotNoCopy(int slot, ItemStack stack) {
        if (slot >= 0 && slot < remoteSlots.size()) {
            remoteSlots.set(slot, stack);
        }
    }

    public void setRemoteCarried(ItemStack stack) {
        remoteCarried = stack.copy();
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public Slot getSlot(int slotId) {
        return slots.get(slotId);
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Any exception thrown while handling the click propagates from here unchanged. The game
        // instead catches it and rethrows it wrapped in a crash report that describes the click.
        doClick(slotId, button, clickType, player);
    }

    private void doClick(int slotId, int button, ClickType clickType, Player player) {
        Inventory inventory = player.getInventory();
        if (clickType == ClickType.QUICK_CRAFT) {
            return; // drag-spreading is not simulated
        }
        if ((clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE) && (button == 0 || button == 1)) {
            if (slotId == SLOT_CLICKED_OUTSIDE) {
                if (!getCarried().isEmpty()) {
                    if (button == 0) {
                        player.drop(getCarried(), true);
                        setCarried(ItemStack.EMPTY);
                    } else {
                        player.drop(getCarried().split(1), true);
                    }
                }
                return;
            }
            if (slotId < 0) {
                return;
            }
            Slot slot = slots.get(slotId);
            if (clickType == ClickType.QUICK_MOVE) {
                if (!slot.mayPickup(player)) {
                    return;
                }
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                    moved = quickMoveStack(player, slotId);
                }
                return;
            }
            // Unlike the game, this stub never lets the clicked slot's item or the carried item
            // take over the click (the hook bundles use to take in or hand out items). Every
            // pickup click therefore goes straight to the stack rules below.
            ItemStack slotStack = slot.getItem();
            ItemStack carriedStack = getCarried();
            if (slotStack.isEmpty()) {
                if (!carriedStack.isEmpty()) {
                    int amount = button == 0 ? carriedStack.getCount() : 1;
                    setCarried(slot.safeInsert(carriedStack, amount));
                }
            } else if (slot.mayPickup(player)) {
                if (carriedStack.isEmpty()) {
                    int amount = button == 0 ? slotStack.getCount() : (slotStack.getCount() + 1) / 2;
                    slot.tryRemove(amount, Integer.MAX_VALUE, player).ifPresent(taken -> {
                        setCarried(taken);
                        slot.onTake(player, taken);
                    });
                } else if (slot.mayPlace(carriedStack)) {
                    if (ItemStack.isSameItemSameComponents(slotStack, carriedStack)) {
                        int amount = button == 0 ? carriedStack.getCount() : 1;
                        setCarried(slot.safeInsert(carriedStack, amount));
                    } else if (carriedStack.getCount() <= slot.getMaxStackSize(carriedStack)) {
                        setCarried(slotStack);
                        slot.setByPlayer(carriedStack);
                    }
                } else if (ItemStack.isSameItemSameComponents(slotStack, carriedStack)) {
                    slot.tryRemove(slotStack.getCount(), carriedStack.getMaxStackSize() - carriedStack.getCount(), player)
                            .ifPresent(taken -> {
                                carriedStack.grow(taken.getCount());
                                slot.onTake(player, taken);
                            });
                }
            }
            slot.setChanged();
        } else if (clickType == ClickType.SWAP && (button >= 0 && button < 9 || button == 40)) {
            if (slotId < 0) {
                return;
            }
            Slot slot = slots.get(slotId);
            ItemStack hotbarStack = inventory.getItem(button);
            ItemStack slotStack = slot.getItem();
            if (hotbarStack.isEmpty() && slotStack.isEmpty()) {
                return;
            }
            if (hotbarStack.isEmpty()) {
                if (slot.mayPickup(player)) {
                    // Before emptying the slot, the game also calls the slot's onSwapCraft with
                    // the moved count, so result slots can count items crafted and taken by a
                    // hotbar swap. This stub skips that call.
                    inventory.setItem(button, slotStack);
                    slot.setByPlayer(ItemStack.EMPTY);
                    slot.onTake(player, slotStack);
                }
            } else if (slotStack.isEmpty()) {
                if (slot.mayPlace(hotbarStack)) {
                    int max = slot.getMaxStackSize(hotbarStack);
                    if (hotbarStack.getCount() > max) {
                        slot.setByPlayer(hotbarStack.split(max));
                    } else {
                        inventory.setItem(button, ItemStack.EMPTY);
                        slot.setByPlayer(hotbarStack);
                    }
                }
            } else if (slot.mayPickup(player) && slot.mayPlace(hotbarStack)) {
                int max = slot.getMaxStackSize(hotbarStack);
                if (hotbarStack.getCount() > max) {
                    slot.setByPlayer(hotbarStack.split(max));
                    slot.onTake(player, slotStack);
                    if (!inventory.add(slotStack)) {
                        player.drop(slotStack, true);
                    }
                } else {
                    inventory.setItem(button, slotStack);
                    slot.setByPlayer(hotbarStack);
                    slot.onTake(player, slotStack);
                }
            }
        } else if (clickType == ClickType.CLONE && player.isCreative() && getCarried().isEmpty() && slotId >= 0) {
            Slot slot = slots.get(slotId);
            if (slot.hasItem()) {
                ItemStack stack = slot.getItem();
                setCarried(stack.copyWithCount(stack.getMaxStackSize()));
            }
        } else if (clickType == ClickType.THROW && getCarried().isEmpty() && slotId >= 0) {
            Slot slot = slots.get(slotId);
            int amount = button == 0 ? 1 : slot.getItem().getCount();
            ItemStack thrown = slot.safeTake(amount, Integer.MAX_VALUE, player);
            if (!thrown.isEmpty()) {
                player.drop(thrown, true);
            }
        } else if (clickType == ClickType.PICKUP_ALL && slotId >= 0) {
            Slot clickedSlot = slots.get(slotId);
            ItemStack carriedStack = getCarried();
            if (!carriedStack.isEmpty() && (!clickedSlot.hasItem() || !clickedSlot.mayPickup(player))) {
                int start = button == 0 ? 0 : slots.size() - 1;
                int step = button == 0 ? 1 : -1;
                for (int pass = 0; pass < 2; pass++) {
                    for (int i = start; i >= 0 && i < slots.size() && carriedStack.getCount() < carriedStack.getMaxStackSize(); i += step) {
                        Slot slot = slots.get(i);
                        if (slot.hasItem() && canItemQuickReplace(slot, carriedStack, true) && slot.mayPickup(player)
                                && canTakeItemForPickAll(carriedStack, slot)) {
                            ItemStack here = slot.getItem();
                            if (pass != 0 || here.getCount() != here.getMaxStackSize()) {
                                ItemStack taken = slot.safeTake(here.getCount(), carriedStack.getMaxStackSize() - carriedStack.getCount(), player);
                                carriedStack.grow(taken.getCount());
                            }
                        }
                    }
                }
            }
        }
    }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    /** Called when the menu closes: a stack still held by the cursor goes back to the player (server side). */
    public void removed(Player player) {
        if (player instanceof ServerPlayer) {
            ItemStack stack = getCarried();
            if (!stack.isEmpty()) {
                // This stub always returns the held stack to the inventory. The game does so only
                // while the player is alive and still connected, and otherwise drops the stack
                // into the world.
                player.getInventory().placeItemBackInInventory(stack);
                setCarried(ItemStack.EMPTY);
            }
        }
    }

    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            // This stub puts every item back in the player's inventory for any player. The game
            // drops the items when the player is dead or has disconnected, and for a player that
            // is not a server player it leaves them where they are.
            player.getInventory().placeItemBackInInventory(container.removeItemNoUpdate(i));
        }
    }

    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    public void setItem(int slotId, int stateId, ItemStack stack) {
        getSlot(slotId).set(stack);
        this.stateId = stateId;
    }

    public void initializeContents(int stateId, List<ItemStack> items, ItemStack carried) {
        // Items beyond the menu's slot count are ignored here. The game sets a slot for every item
        // in the list, so a longer list fails there with an out-of-bounds error.
        for (int i = 0; i < items.size() && i < slots.size(); i++) {
            getSlot(i).set(items.get(i));
        }
        this.carried = carried;
        this.stateId = stateId;
    }

    public void setData(int id, int value) {
        dataSlots.get(id).set(value);
    }

    public abstract boolean stillValid(Player player);

    /** Moves as much of the stack as fits into slots [start, end): first onto matching stacks, then into an empty slot. */
    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        int i = reverseDirection ? endIndex - 1 : startIndex;
        if (stack.isStackable()) {
            while (!stack.isEmpty() && (reverseDirection ? i >= startIndex : i < endIndex)) {
                Slot slot = slots.get(i);
                ItemStack here = slot.getItem();
                if (!here.isEmpty() && ItemStack.isSameItemSameComponents(stack, here)) {
                    int total = here.getCount() + stack.getCount();
                    int max = slot.getMaxStackSize(here);
                    if (total <= max) {
                        stack.setCount(0);
                        here.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (here.getCount() < max) {
                        stack.shrink(max - here.getCount());
                        here.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i += reverseDirection ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            i = reverseDirection ? endIndex - 1 : startIndex;
            while (reverseDirection ? i >= startIndex : i < endIndex) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i += reverseDirection ? -1 : 1;
            }
        }
        return moved;
    }

    public static boolean canItemQuickReplace(@Nullable Slot slot, ItemStack stack, boolean stackSizeMatters) {
        boolean empty = slot == null || !slot.hasItem();
        if (!empty && ItemStack.isSameItemSameComponents(stack, slot.getItem())) {
            return slot.getItem().getCount() + (stackSizeMatters ? 0 : stack.getCount()) <= stack.getMaxStackSize();
        }
        return empty;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void suppressRemoteUpdates() {
        suppressRemoteUpdates = true;
    }

    public void resumeRemoteUpdates() {
        suppressRemoteUpdates = false;
    }

    /** Takes over another menu's remote view (what the client was last told), as when a player respawns. */
    public void transferState(AbstractContainerMenu other) {
        java.util.Map<Container, java.util.Map<Integer, Integer>> byContainer = new java.util.HashMap<>();
        for (int i = 0; i < other.slots.size(); i++) {
            Slot slot = other.slots.get(i);
            byContainer.computeIfAbsent(slot.container, c -> new java.util.HashMap<>()).put(slot.getContainerSlot(), i);
        }
        for (int i = 0; i < slots.size(); i++) {
            Slot slot = slots.get(i);
            java.util.Map<Integer, Integer> map = byContainer.get(slot.container);
            Integer otherIndex = map == null ? null : map.get(slot.getContainerSlot());
            if (otherIndex != null) {
                lastSlots.set(i, other.lastSlots.get(otherIndex));
                remoteSlots.set(i, other.remoteSlots.get(otherIndex));
            }
        }
    }

    public OptionalInt findSlot(Container container, int slotIndex) {
        for (int i = 0; i < slots.size(); i++) {
            Slot slot = slots.get(i);
            if (slot.container == container && slotIndex == slot.getContainerSlot()) {
                return OptionalInt.of(i);
            }
        }
        return OptionalInt.empty();
    }

    public int getStateId() {
        return stateId;
    }

    public int incrementStateId() {
        stateId = (stateId + 1) & 32767;
        return stateId;
    }

    public boolean canDragTo(Slot slot) {
        return true;
    }
}
