/*
 * Applies, on the server, a click made in the workbench's custom storage screen. The client sends
 * the slot index, whether it is one of the workbench's 72 storage slots or one of the player's 36
 * main slots, and a click type. After a reach check, slot -1 returns the cursor stack to the
 * inventory or drops it. Otherwise click type 2 quick-moves a whole slot to the other inventory
 * and type 1 works one item or half a stack at a time. Any other type moves whole stacks, merging
 * or swapping with the cursor. After a click on a slot the workbench is marked changed, menus are
 * broadcast and a full SyncScientistStorageMessage snapshot is sent back.
 */
package fr.belretix.eryndorrpcore.network.scientistcrafting;

import fr.belretix.eryndorrpcore.block.entity.ScientistWorkbenchBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClickScientistWorkbenchSlotMessage(BlockPos pos, int slotId, boolean isStorage, int clickType) implements CustomPacketPayload {
    public static final Type<ClickScientistWorkbenchSlotMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "click_scientist_workbench_slot"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClickScientistWorkbenchSlotMessage> STREAM_CODEC = StreamCodec.of(
            (buffer, message) -> {
                buffer.writeBlockPos(message.pos());
                // The fields are fixed-width ints and a boolean, read back in the same order as
                // they are written here.
                buffer.writeInt(message.slotId());
                buffer.writeBoolean(message.isStorage());
                buffer.writeInt(message.clickType());
            },
            buffer -> new ClickScientistWorkbenchSlotMessage(
                    buffer.readBlockPos(),
                    buffer.readInt(),
                    buffer.readBoolean(),
                    buffer.readInt()
            )
    );

    @Override
    public Type<ClickScientistWorkbenchSlotMessage> type() {
        return TYPE;
    }

    public static void handleData(final ClickScientistWorkbenchSlotMessage message, final IPayloadContext context) {
        if (context.flow() == PacketFlow.SERVERBOUND) {
            context.enqueueWork(() -> {
                Player p = context.player();
                if (p instanceof ServerPlayer player) {
                    // The same 8-block reach rule as the other workbench messages applies: squared
                    // distance to the block centre above 64 is ignored.
                    if (player.distanceToSqr(message.pos().getX() + 0.5, message.pos().getY() + 0.5, message.pos().getZ() + 0.5) > 64.0) {
                        return;
                    }

                    // Slot -1 is handled before the block entity lookup, so it works even without
                    // a workbench at the position; this branch sends no storage sync.
                    if (message.slotId() == -1) {
                        net.minecraft.world.item.ItemStack carried = player.containerMenu.getCarried();
                        if (!carried.isEmpty()) {
                            // add shrinks carried by what it stored; any remainder, or everything
                            // if add fails, is dropped.
                            if (!player.getInventory().add(carried) || !carried.isEmpty()) {
                                player.drop(carried, false);
                            }
                            // The cursor is cleared afterwards so it no longer holds the stack
                            // that was just stored or dropped.
                            player.containerMenu.setCarried(net.minecraft.world.item.ItemStack.EMPTY);
                            player.containerMenu.broadcastChanges();
                            player.inventoryMenu.broadcastChanges();
                        }
                        return;
                    }

                    BlockEntity be = player.level().getBlockEntity(message.pos());
                    if (be instanceof ScientistWorkbenchBlockEntity workbench) {
                        // carried is the cursor stack itself, so split, shrink and grow below
                        // change the cursor in place; setCarried is needed only when replacing it.
                        net.minecraft.world.item.ItemStack carried = player.containerMenu.getCarried();

                        // Click type 2 moves the clicked slot's whole stack to the other inventory
                        // and ignores the cursor.
                        if (message.clickType() == 2) {
                            if (message.isStorage()) {
                                int slot = message.slotId();
                                if (slot >= 0 && slot < 72) {
                                    net.minecraft.world.item.ItemStack stack = workbench.getInventory().getItem(slot);
                                    if (!stack.isEmpty()) {
                                        // add moves as much as fits and shrinks stack in place;
                                        // whatever is left stays in the slot, or the slot becomes
                                        // EMPTY when all of it moved.
                                        player.getInventory().add(stack);
                                        workbench.getInventory().setItem(slot, stack.isEmpty() ? net.minecraft.world.item.ItemStack.EMPTY : stack);
                                    }
                                }
                            } else {
                                int slot = message.slotId();
                                if (slot >= 0 && slot < 36) {
                                    net.minecraft.world.item.ItemStack stack = player.getInventory().getItem(slot);
                                    if (!stack.isEmpty()) {
                                        // The returned stack is treated as the part that did not
                                        // fit and goes back into the player's slot.
                                        net.minecraft.world.item.ItemStack remaining = workbench.getInventory().addItem(stack);
                                        player.getInventory().setItem(slot, remaining.isEmpty() ? net.minecraft.world.item.ItemStack.EMPTY : remaining);
                                    }
                                }
                            }
                        }
                        else if (message.clickType() == 1) {
                            if (message.isStorage()) {
                                int slot = message.slotId();
                                if (slot >= 0 && slot < 72) {
                                    net.minecraft.world.item.ItemStack slotStack = workbench.getInventory().getItem(slot);
                                    if (carried.isEmpty()) {
                                        if (!slotStack.isEmpty()) {
                                            // Half is rounded up: a stack of 5 gives 3 to the
                                            // cursor and leaves 2, and a stack of 1 gives 1 and
                                            // empties the slot.
                                            int take = (slotStack.getCount() + 1) / 2;
                                            net.minecraft.world.item.ItemStack newCarried = slotStack.split(take);
                                            player.containerMenu.setCarried(newCarried);
                                            // split leaves an empty stack in the slot when it took
                                            // everything, so the slot is set to EMPTY.
                                            if (slotStack.isEmpty()) {
                                                workbench.getInventory().setItem(slot, net.minecraft.world.item.ItemStack.EMPTY);
                                            }
                                        }
                                    } else {
                                        if (slotStack.isEmpty()) {
                                            // split(1) takes one item off the cursor and puts it
                                            // into the empty slot.
                                            net.minecraft.world.item.ItemStack placed = carried.split(1);
                                            workbench.getInventory().setItem(slot, placed);
                                        } else if (net.minecraft.world.item.ItemStack.isSameItemSameComponents(carried, slotStack)) {
                                            // One item moves only if the slot has room; with a
                                            // full slot nothing changes.
                                            if (slotStack.getCount() < slotStack.getMaxStackSize()) {
                                                slotStack.grow(1);
                                                carried.shrink(1);
                                            }
                                        } else {
                                            // For a different item, the slot and cursor swap;
                                            // copies are stored so the two places do not share one
                                            // stack object.
                                            workbench.getInventory().setItem(slot, carried.copy());
                                            player.containerMenu.setCarried(slotStack.copy());
                                        }
                                    }
                                }
                            } else {
                                // Player slots 0 to 35 follow the same single-item and half-stack
                                // rules as storage slots.
                                int slot = message.slotId();
                                if (slot >= 0 && slot < 36) {
                                    net.minecraft.world.item.ItemStack slotStack = player.getInventory().getItem(slot);
                                    if (carried.isEmpty()) {
                                        if (!slotStack.isEmpty()) {
                                            int take = (slotStack.getCount() + 1) / 2;
                                            net.minecraft.world.item.ItemStack newCarried = slotStack.split(take);
                                            player.containerMenu.setCarried(newCarried);
                                            if (slotStack.isEmpty()) {
                                                player.getInventory().setItem(slot, net.minecraft.world.item.ItemStack.EMPTY);
                                            }
                                        }
                                    } else {
                                        if (slotStack.isEmpty()) {
                                            net.minecraft.world.item.ItemStack placed = carried.split(1);
                                            player.getInventory().setItem(slot, placed);
                                        } else if (net.minecraft.world.item.ItemStack.isSameItemSameComponents(carried, slotStack)) {
                                            if (slotStack.getCount() < slotStack.getMaxStackSize()) {
                                                slotStack.grow(1);
                                                carried.shrink(1);
                                            }
                                        } else {
                                            player.getInventory().setItem(slot, carried.copy());
                                            player.containerMenu.setCarried(slotStack.copy());
                                        }
                                    }
                                }
                            }
                        } else {
                            // Any other click type moves whole stacks: pick up, place, merge up to
                            // the stack limit, or swap.
                            if (message.isStorage()) {
                                int slot = message.slotId();
                                if (slot >= 0 && slot < 72) {
                                    net.minecraft.world.item.ItemStack slotStack = workbench.getInventory().getItem(slot);
                                    if (carried.isEmpty()) {
                                        if (!slotStack.isEmpty()) {
                                            // With an empty cursor the whole slot goes to the
                                            // cursor as a copy, and the slot is emptied.
                                            player.containerMenu.setCarried(slotStack.copy());
                                            workbench.getInventory().setItem(slot, net.minecraft.world.item.ItemStack.EMPTY);
                                        }
                                    } else {
                                        if (slotStack.isEmpty()) {
                                            workbench.getInventory().setItem(slot, carried.copy());
                                            player.containerMenu.setCarried(net.minecraft.world.item.ItemStack.EMPTY);
                                        } else if (net.minecraft.world.item.ItemStack.isSameItemSameComponents(carried, slotStack)) {
                                            int maxStack = slotStack.getMaxStackSize();
                                            // Merging fills the slot up to its limit: max 64, slot
                                            // 50 and cursor 20 give space 14, so 14 move and the
                                            // cursor keeps 6.
                                            int space = maxStack - slotStack.getCount();
                                            if (space > 0) {
                                                int toAdd = Math.min(space, carried.getCount());
                                                slotStack.grow(toAdd);
                                                carried.shrink(toAdd);
                                            }
                                        } else {
                                            workbench.getInventory().setItem(slot, carried.copy());
                                            player.containerMenu.setCarried(slotStack.copy());
                                        }
                                    }
                                }
                            } else {
                                // Player slots 0 to 35 follow the same whole-stack rules as
                                // storage slots.
                                int slot = message.slotId();
                                if (slot >= 0 && slot < 36) {
                                    net.minecraft.world.item.ItemStack slotStack = player.getInventory().getItem(slot);
                                    if (carried.isEmpty()) {
                                        if (!slotStack.isEmpty()) {
                                            player.containerMenu.setCarried(slotStack.copy());
                                            player.getInventory().setItem(slot, net.minecraft.world.item.ItemStack.EMPTY);
                                        }
                                    } else {
                                        if (slotStack.isEmpty()) {
                                            player.getInventory().setItem(slot, carried.copy());
                                            player.containerMenu.setCarried(net.minecraft.world.item.ItemStack.EMPTY);
                                        } else if (net.minecraft.world.item.ItemStack.isSameItemSameComponents(carried, slotStack)) {
                                            int maxStack = slotStack.getMaxStackSize();
                                            int space = maxStack - slotStack.getCount();
                                            if (space > 0) {
                                                int toAdd = Math.min(space, carried.getCount());
                                                slotStack.grow(toAdd);
                                                carried.shrink(toAdd);
                                            }
                                        } else {
                                            player.getInventory().setItem(slot, carried.copy());
                                            player.containerMenu.setCarried(slotStack.copy());
                                        }
                                    }
                                }
                            }
                        }
                        
                        // This runs after every slot branch, including an out-of-range slot index,
                        // so the client is re-synced even when nothing changed.
                        workbench.setChanged();
                        player.containerMenu.broadcastChanges();
                        player.inventoryMenu.broadcastChanges();
                        
                        // Full snapshot of workbench slots 0 to 71 and player slots 0 to 35,
                        // matching the sync message's layout.
                        List<net.minecraft.world.item.ItemStack> storageList = new java.util.ArrayList<>();
                        for (int i = 0; i < 72; i++) {
                            storageList.add(workbench.getInventory().getItem(i));
                        }
                        
                        List<net.minecraft.world.item.ItemStack> playerInv = new java.util.ArrayList<>();
                        for (int i = 0; i < 36; i++) {
                            playerInv.add(player.getInventory().getItem(i));
                        }
                        
                        // The cursor stack is sent too, so the client's carried item matches the
                        // server after the click.
                        PacketDistributor.sendToPlayer(player, new SyncScientistStorageMessage(
                            message.pos(), storageList, player.containerMenu.getCarried(), playerInv
                        ));
                    }
                }
            });
        }
    }
}
