/*
 * Applies one click from the classic workbench screen on the server. The client names the block
 * position, a slot, whether that slot is in the workbench storage or the player's 36 main slots,
 * and a click type (2 middle, 1 right, anything else left). The handler checks direction and
 * reach, then moves stacks between that slot and the cursor stack of the player's open menu. It
 * then marks the workbench changed and sends a SyncClassicStorageMessage with the full storage,
 * the cursor and the 36 player slots, so the client view matches the server result. Slot -1 only
 * returns the cursor to the inventory, dropping what does not fit.
 */
package fr.belretix.eryndorrpcore.network.classiccrafting;

import fr.belretix.eryndorrpcore.block.entity.ClassicWorkbenchBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * slotId indexes workbench storage when isStorage is true and the player inventory otherwise, with
 * -1 meaning no slot. clickType is a raw int compared against 1 and 2.
 */
public record ClickClassicWorkbenchSlotMessage(BlockPos pos, int slotId, boolean isStorage, int clickType)
                implements CustomPacketPayload {
        /**
         * Both sides must register this same id for the payload to be matched.
         */
        public static final CustomPacketPayload.Type<ClickClassicWorkbenchSlotMessage> TYPE = new CustomPacketPayload.Type<>(
                        ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "click_classic_workbench_slot"));

        /**
         * A hand-written codec: fields carry no tags, so the read order must mirror the write
         * order exactly (position, slot, storage flag, click type). Slot and click type are fixed
         * four-byte ints, unlike the varints of the carry message.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ClickClassicWorkbenchSlotMessage> STREAM_CODEC = StreamCodec
                        .of((buffer, message) -> {
                                buffer.writeBlockPos(message.pos());
                                buffer.writeInt(message.slotId());
                                buffer.writeBoolean(message.isStorage());
                                buffer.writeInt(message.clickType());
                        }, buffer -> new ClickClassicWorkbenchSlotMessage(
                                        buffer.readBlockPos(),
                                        buffer.readInt(),
                                        buffer.readBoolean(),
                                        buffer.readInt()));

        @Override
        public CustomPacketPayload.Type<ClickClassicWorkbenchSlotMessage> type() {
                return TYPE;
        }

        /**
         * Every path that reaches a workbench ends in the same save-and-sync block below, whatever
         * the click changed; the other paths end without a SyncClassicStorageMessage.
         */
        public static void handleData(final ClickClassicWorkbenchSlotMessage message, final IPayloadContext context) {
                // Only client-to-server packets are acted on; anything else is dropped before work
                // is queued.
                if (context.flow() != PacketFlow.SERVERBOUND)
                        return;

                // All menu, inventory and block-entity access happens on the server main thread,
                // not on the network thread.
                context.enqueueWork(() -> {
                        Player player = context.player();
                        if (player instanceof ServerPlayer serverPlayer) {
                                // Ignorer les clics d'un joueur trop éloigné du bloc
                                if (serverPlayer.distanceToSqr(message.pos().getX() + 0.5, message.pos().getY() + 0.5,
                                                message.pos().getZ() + 0.5) > 64.0) {
                                        // The check compares the squared distance from the block
                                        // centre (each coordinate plus 0.5) with 64, i.e. 8
                                        // blocks. For example, a player 9 blocks away gives 81,
                                        // and the click is dropped with no resync at all.
                                        return;
                                }

                                // Slot -1 needs no workbench and runs before the block entity
                                // lookup, so it works even if the block at pos is gone; it still
                                // requires the reach check above.
                                if (message.slotId() == -1) {
                                        // This is the cursor stack of the player's open menu; when
                                        // it is empty this branch changes nothing and broadcasts
                                        // nothing.
                                        ItemStack carried = serverPlayer.containerMenu.getCarried();
                                        if (!carried.isEmpty()) {
                                                // Inventory.add shrinks carried by what it stored,
                                                // so a false result or any leftover count means not
                                                // everything fit; what remains in carried is dropped
                                                // into the world. For example, carrying 20 with room
                                                // for 15 puts 15 in and drops 5.
                                                if (!serverPlayer.getInventory().add(carried) || !carried.isEmpty()) {
                                                        serverPlayer.drop(carried, false);
                                                }
                                                // The cursor is cleared in every case, since its
                                                // contents are now in the inventory or on the
                                                // ground.
                                                serverPlayer.containerMenu.setCarried(ItemStack.EMPTY);
                                                // Both menus are broadcast so the cursor and
                                                // inventory slots reach the client; this branch
                                                // sends no SyncClassicStorageMessage.
                                                serverPlayer.containerMenu.broadcastChanges();
                                                serverPlayer.inventoryMenu.broadcastChanges();
                                        }
                                        return;
                                }

                                BlockEntity be = serverPlayer.level()
                                                .getBlockEntity(message.pos());
                                // If any other block entity, or none, is at pos, the click ends
                                // silently with nothing changed or synced.
                                if (be instanceof ClassicWorkbenchBlockEntity workbench) {
                                        // carried is the menu's own cursor stack, so split, grow
                                        // and shrink on it change the cursor directly, without a
                                        // setCarried call.
                                        ItemStack carried = serverPlayer.containerMenu.getCarried();

                                        // Click types: 2 is the middle-click quick transfer, 1 is
                                        // right-click, and every other value, including 0 and
                                        // unknown ints, falls into the left-click branch.
                                        if (message.clickType() == 2) {
                                                // MID CLICK (transfert rapide entre stockage et inventaire)
                                                if (message.isStorage()) {
                                                        int slot = message.slotId();
                                                        // Storage slots run from 0 to SIZE-1. An
                                                        // out-of-range id changes nothing but still reaches
                                                        // the save and sync at the end.
                                                        if (slot >= 0 && slot < ClassicWorkbenchBlockEntity.SIZE) {
                                                                ItemStack stack = workbench.getInventory().getItem(slot);
                                                                if (!stack.isEmpty()) {
                                                                        // Inventory.add moves as much as fits and shrinks
                                                                        // stack by that amount, so stack then holds only the
                                                                        // leftover; setItem writes it back, or writes EMPTY
                                                                        // once everything has moved.
                                                                        serverPlayer.getInventory().add(stack);
                                                                        workbench.getInventory().setItem(slot,
                                                                                        stack.isEmpty() ? ItemStack.EMPTY
                                                                                                        : stack);
                                                                }
                                                        }
                                                } else {
                                                        // Reverse direction: from a player slot into the
                                                        // workbench storage.
                                                        int slot = message.slotId();
                                                        // Player slots are limited to 0-35, the hotbar and
                                                        // main inventory, so armour and offhand indices are
                                                        // out of reach.
                                                        if (slot >= 0 && slot < 36) {
                                                                ItemStack stack = serverPlayer.getInventory()
                                                                                .getItem(slot);
                                                                if (!stack.isEmpty()) {
                                                                        // The workbench's addItem receives the whole stack;
                                                                        // the stack it returns goes back into the player
                                                                        // slot, and an empty result clears the slot.
                                                                        ItemStack remaining = workbench.getInventory()
                                                                                        .addItem(stack);
                                                                        serverPlayer.getInventory().setItem(slot,
                                                                                        remaining.isEmpty()
                                                                                                        ? ItemStack.EMPTY
                                                                                                        : remaining);
                                                                }
                                                        }
                                                }
                                        } else if (message.clickType() == 1) {
                                                // RIGHT CLICK
                                                if (message.isStorage()) {
                                                        int slot = message.slotId();
                                                        // The same SIZE bound as the middle-click branch.
                                                        if (slot >= 0 && slot < ClassicWorkbenchBlockEntity.SIZE) {
                                                                ItemStack slotStack = workbench.getInventory()
                                                                        .getItem(slot);
                                                                if (carried.isEmpty()) {
                                                                        if (!slotStack.isEmpty()) {
                                                                                // With an empty cursor, right-click picks up half,
                                                                                // rounded up. A slot of 5 gives take=3 and leaves 2;
                                                                                // a single item gives take=1 and empties the slot.
                                                                                int take = (slotStack.getCount() + 1)
                                                                                                / 2;
                                                                                ItemStack newCarried = slotStack
                                                                                                .split(take);
                                                                                // The split-off part becomes the cursor, and the
                                                                                // remainder stays in the slot's stack object.
                                                                                serverPlayer.containerMenu
                                                                                                .setCarried(newCarried);
                                                                                // split leaves an empty stack behind when everything
                                                                                // was taken, so in that case the slot is set to
                                                                                // EMPTY explicitly.
                                                                                if (slotStack.isEmpty())
                                                                                        workbench.getInventory()
                                                                                                .setItem(slot,
                                                                                                                ItemStack.EMPTY);
                                                                        }
                                                                } else {
                                                                        // With a non-empty cursor, right-click places at
                                                                        // most one item.
                                                                        if (slotStack.isEmpty()) {
                                                                                // Exactly one item is split off the cursor into the
                                                                                // empty slot; a cursor holding 1 becomes empty.
                                                                                ItemStack placed = carried.split(1);
                                                                                workbench.getInventory()
                                                                                                .setItem(slot, placed);
                                                                        } else if (ItemStack.isSameItemSameComponents(
                                                                                        carried, slotStack)) {
                                                                                // For the same item with the same components, one
                                                                                // item moves from cursor to slot only while the slot
                                                                                // is below its max stack size. A full slot leaves
                                                                                // both stacks unchanged.
                                                                                if (slotStack.getCount() < slotStack
                                                                                                .getMaxStackSize()) {
                                                                                        slotStack.grow(1);
                                                                                        carried.shrink(1);
                                                                                }
                                                                        } else {
                                                                                // For different items, the two swap. Copies are
                                                                                // stored, so the slot and the cursor end up with new
                                                                                // stack objects rather than each other's.
                                                                                workbench.getInventory().setItem(slot,
                                                                                                carried.copy());
                                                                                serverPlayer.containerMenu.setCarried(
                                                                                                slotStack.copy());
                                                                        }
                                                                }
                                                        }
                                                } else {
                                                        int slot = message.slotId();
                                                        if (slot >= 0 && slot < 36) {
                                                                ItemStack slotStack = serverPlayer.getInventory()
                                                                        .getItem(slot);
                                                                // The player-side right-click follows the storage
                                                                // rules on slots 0-35: pick up half rounded up,
                                                                // place one item, merge one item, swap on mismatch.
                                                                if (carried.isEmpty()) {
                                                                        if (!slotStack.isEmpty()) {
                                                                                int take = (slotStack.getCount() + 1)
                                                                                                / 2;
                                                                                ItemStack newCarried = slotStack
                                                                                                .split(take);
                                                                                serverPlayer.containerMenu
                                                                                                .setCarried(newCarried);
                                                                                if (slotStack.isEmpty())
                                                                                        serverPlayer.getInventory()
                                                                                                        .setItem(slot,
                                                                                                                        ItemStack.EMPTY);
                                                                        }
                                                                } else {
                                                                        if (slotStack.isEmpty()) {
                                                                                ItemStack placed = carried.split(1);
                                                                                serverPlayer.getInventory()
                                                                                                .setItem(slot, placed);
                                                                        } else if (ItemStack.isSameItemSameComponents(
                                                                                        carried, slotStack)) {
                                                                                // A player slot already at max size ignores the
                                                                                // click, and the cursor keeps its item.
                                                                                if (slotStack.getCount() < slotStack
                                                                                                .getMaxStackSize()) {
                                                                                        slotStack.grow(1);
                                                                                        carried.shrink(1);
                                                                                }
                                                                        } else {
                                                                                // On mismatch, the player slot and the cursor trade
                                                                                // copies of each other's stacks.
                                                                                serverPlayer.getInventory().setItem(
                                                                                                slot,
                                                                                                carried.copy());
                                                                                serverPlayer.containerMenu.setCarried(
                                                                                                slotStack.copy());
                                                                        }
                                                                }
                                                        }
                                                }
                                        } else {
                                                // LEFT CLICK
                                                if (message.isStorage()) {
                                                        int slot = message.slotId();
                                                        // Out-of-range storage slots skip the change but
                                                        // still reach the sync below.
                                                        if (slot >= 0 && slot < ClassicWorkbenchBlockEntity.SIZE) {
                                                                ItemStack slotStack = workbench.getInventory()
                                                                        .getItem(slot);
                                                                if (carried.isEmpty()) {
                                                                        if (!slotStack.isEmpty()) {
                                                                                // With an empty cursor, left-click moves the whole
                                                                                // slot stack to the cursor as a copy, and the slot
                                                                                // is then cleared.
                                                                                serverPlayer.containerMenu
                                                                                                .setCarried(
                                                                                                                slotStack
                                                                                                                                .copy());
                                                                                workbench.getInventory().setItem(slot,
                                                                                                ItemStack.EMPTY);
                                                                        }
                                                                } else {
                                                                        // Carrying items
                                                                        if (slotStack.isEmpty()) {
                                                                                // With an empty slot, the whole cursor is placed
                                                                                // there and the cursor is cleared.
                                                                                workbench.getInventory().setItem(slot,
                                                                                                carried.copy());
                                                                                serverPlayer.containerMenu
                                                                                                .setCarried(ItemStack.EMPTY);
                                                                        } else if (ItemStack.isSameItemSameComponents(
                                                                                        carried, slotStack)) {
                                                                                // Stack them
                                                                                int maxStack = slotStack
                                                                                                .getMaxStackSize();
                                                                                // A merge fills only the free space. With max 64,
                                                                                // slot 60 and cursor 10, space is 4 and toAdd is 4,
                                                                                // leaving the slot at 64 and the cursor at 6. A full
                                                                                // slot (space 0) changes nothing and does not swap.
                                                                                int space = maxStack
                                                                                                - slotStack.getCount();
                                                                                if (space > 0) {
                                                                                        int toAdd = Math.min(space,
                                                                                                        carried.getCount());
                                                                                        // grow and shrink change the two stacks in place,
                                                                                        // and no setItem follows.
                                                                                        slotStack.grow(toAdd);
                                                                                        carried.shrink(toAdd);
                                                                                }
                                                                        } else {
                                                                                // Swap
                                                                                workbench.getInventory().setItem(slot,
                                                                                                carried.copy());
                                                                                serverPlayer.containerMenu
                                                                                                .setCarried(slotStack
                                                                                                                .copy());
                                                                        }
                                                                }
                                                        }
                                                } else {
                                                        // Player Inventory
                                                        int slot = message.slotId();
                                                        // The player-inventory left-click follows the
                                                        // storage rules on slots 0-35.
                                                        if (slot >= 0 && slot < 36) {
                                                                ItemStack slotStack = serverPlayer.getInventory()
                                                                        .getItem(slot);
                                                                // Picking up from a player slot takes the whole
                                                                // stack as a copy and empties the slot.
                                                                if (carried.isEmpty()) {
                                                                        if (!slotStack.isEmpty()) {
                                                                                serverPlayer.containerMenu
                                                                                                .setCarried(
                                                                                                                slotStack
                                                                                                                                .copy());
                                                                                serverPlayer.getInventory().setItem(
                                                                                                slot,
                                                                                                ItemStack.EMPTY);
                                                                        }
                                                                } else {
                                                                        // The whole cursor goes into an empty player slot,
                                                                        // and the cursor is cleared.
                                                                        if (slotStack.isEmpty()) {
                                                                                serverPlayer.getInventory()
                                                                                                .setItem(slot, carried
                                                                                                                .copy());
                                                                                serverPlayer.containerMenu
                                                                                                .setCarried(ItemStack.EMPTY);
                                                                        } else if (ItemStack.isSameItemSameComponents(
                                                                                        carried, slotStack)) {
                                                                                int maxStack = slotStack
                                                                                                .getMaxStackSize();
                                                                                int space = maxStack
                                                                                                - slotStack.getCount();
                                                                                if (space > 0) {
                                                                                        // The same free-space arithmetic as the storage
                                                                                        // merge. For example, max 16, slot 10 and cursor 9
                                                                                        // give toAdd 6, leaving the slot at 16 and the
                                                                                        // cursor at 3.
                                                                                        int toAdd = Math.min(space,
                                                                                                        carried.getCount());
                                                                                        slotStack.grow(toAdd);
                                                                                        carried.shrink(toAdd);
                                                                                }
                                                                        } else {
                                                                                // Mismatched items swap by copy between the player
                                                                                // slot and the cursor.
                                                                                serverPlayer.getInventory().setItem(
                                                                                                slot,
                                                                                                carried.copy());
                                                                                serverPlayer.containerMenu.setCarried(
                                                                                                slotStack.copy());
                                                                        }
                                                                }
                                                        }
                                                }
                                        }

                                        // This runs after every click type, even when the slot id
                                        // was out of range, marking the block entity changed so
                                        // its storage is saved.
                                        workbench.setChanged();

                                        // Envoyer de nouveau le Stockage pour forcer la synchro
                                        serverPlayer.containerMenu.broadcastChanges();
                                        // Both the open menu and the player's inventory menu push
                                        // their changed slots.
                                        serverPlayer.inventoryMenu.broadcastChanges();
                                        // storageList holds SIZE entries in slot order, with index
                                        // i matching storage slot i.
                                        List<ItemStack> storageList = new ArrayList<>();
                                        for (int i = 0; i < ClassicWorkbenchBlockEntity.SIZE; i++)
                                                storageList.add(workbench.getInventory().getItem(i));
                                        List<ItemStack> playerInv = new ArrayList<>();
                                        // 36 matches the bound used by every player-slot branch
                                        // above, listed 0-35 in order.
                                        for (int i = 0; i < 36; i++)
                                                playerInv.add(serverPlayer.getInventory().getItem(i));
                                        // The message goes only to the clicking player. The cursor
                                        // is read after all changes, so the client can redraw
                                        // storage, cursor and inventory together.
                                        PacketDistributor.sendToPlayer(serverPlayer,
                                                        new SyncClassicStorageMessage(message.pos(), storageList,
                                                                        serverPlayer.containerMenu.getCarried(),
                                                                        playerInv));
                                }
                        }
                });
        }
}
