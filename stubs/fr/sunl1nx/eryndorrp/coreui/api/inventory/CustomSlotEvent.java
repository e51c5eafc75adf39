// Stand-in for the Eryndor Core UI library's CustomSlotEvent (game-bus events about custom slots).
package fr.sunl1nx.eryndorrp.coreui.api.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class CustomSlotEvent extends Event {
    private final Player player;
    private final int slotIndex;

    protected CustomSlotEvent(Player player, int slotIndex) {
        this.player = player;
        this.slotIndex = slotIndex;
    }

    public Player getEntity() { return player; }
    public int getSlotIndex() { return slotIndex; }

    /**
     * Fired on NeoForge.EVENT_BUS before a stack is put in a custom slot. The stack goes in only if the
     * event ends allowed and not cancelled.
     */
    public static class CanPlace extends CustomSlotEvent implements ICancellableEvent {
        private final ItemStack stack;
        private boolean allowed = true;

        public CanPlace(Player player, int slotIndex, ItemStack stack) {
            super(player, slotIndex);
            this.stack = stack;
        }

        public ItemStack getStack() { return stack; }
        public boolean isAllowed() { return allowed; }
        public void setAllowed(boolean allowed) { this.allowed = allowed; }
    }
}
