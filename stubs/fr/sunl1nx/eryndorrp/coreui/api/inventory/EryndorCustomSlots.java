// Stand-in for the Eryndor Core UI library's EryndorCustomSlots: four extra inventory slots per player
// (0 key pouch, 1 cards/tickets, 2 medical card, 3 back), with slot definitions. Kept in memory by
// player UUID, so the client's mirrored player sees the same slots (as if synced). setStack writes
// directly (as the API does for saves and restores); tryPlace is the player's own placement and asks
// CustomSlotEvent.CanPlace and the slot definition first.
package fr.sunl1nx.eryndorrp.coreui.api.inventory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;

public final class EryndorCustomSlots {
    public static final int SLOT_COUNT = 4;

    private static final CustomSlotDefinition[] DEFINITIONS = new CustomSlotDefinition[SLOT_COUNT];
    private static final Map<UUID, ItemStack[]> SLOTS = new HashMap<>();

    private EryndorCustomSlots() {}

    private static void checkIndex(int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) throw new IndexOutOfBoundsException("Custom slot " + slot + " (0.." + (SLOT_COUNT - 1) + ")");
    }

    public static synchronized void setSlotDefinition(int slot, CustomSlotDefinition definition) {
        checkIndex(slot);
        DEFINITIONS[slot] = definition;
    }

    public static synchronized CustomSlotDefinition getSlotDefinition(int slot) {
        checkIndex(slot);
        return DEFINITIONS[slot];
    }

    private static ItemStack[] slotsOf(Player player) {
        return SLOTS.computeIfAbsent(player.getUUID(), id -> {
            ItemStack[] stacks = new ItemStack[SLOT_COUNT];
            for (int i = 0; i < SLOT_COUNT; i++) stacks[i] = ItemStack.EMPTY;
            return stacks;
        });
    }

    public static synchronized ItemStack getStack(Player player, int slot) {
        if (player == null || slot < 0 || slot >= SLOT_COUNT) return ItemStack.EMPTY;
        return slotsOf(player)[slot];
    }

    public static synchronized void setStack(Player player, int slot, ItemStack stack) {
        checkIndex(slot);
        slotsOf(player)[slot] = stack == null ? ItemStack.EMPTY : stack;
    }

    /** Fires CanPlace and checks the slot's filter; true when the stack may go in. */
    public static boolean canPlace(Player player, int slot, ItemStack stack) {
        checkIndex(slot);
        CustomSlotEvent.CanPlace event = new CustomSlotEvent.CanPlace(player, slot, stack);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled() || !event.isAllowed()) return false;
        CustomSlotDefinition def = getSlotDefinition(slot);
        if (def != null && !stack.isEmpty() && stack.getCount() > def.getMaxStackSize()) return false;
        return def == null || stack.isEmpty() || def.accepts(player, stack);
    }

    /** Puts the stack in the slot if canPlace allows it; returns whether it went in. */
    public static boolean tryPlace(Player player, int slot, ItemStack stack) {
        if (!canPlace(player, slot, stack)) return false;
        setStack(player, slot, stack);
        return true;
    }

    /** Forgets every player's slots (a fresh game). */
    public static synchronized void clearAll() {
        SLOTS.clear();
    }
}
