/*
 * Gives an item a nine-slot container that opens on a sneaking use and stores its contents in the
 * item stack's own custom data. On the server, a use creates a fresh container, fills it from the
 * stack's "Inventory" list and writes the list back after every change. The menu wraps a one-row
 * chest menu and replaces its slots so that isAllowedInBackpack filters placing, shift-clicking
 * and double-click gathering. That filter rejects other backpacks and quivers. The menu stays open
 * only while the same stack object is in a hand or in custom slot 3.
 */
package fr.belretix.eryndorrpcore.item;

import fr.sunl1nx.eryndorrp.coreui.api.inventory.EryndorCustomSlots;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreTags;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public class EryndorBackpackItem extends Item {
    /**
     * Common tag ids, in plural and singular forms, that other mods may use to mark their
     * backpacks. Both forms are rejected.
     */
    private static final TagKey<Item> C_BACKPACKS = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "backpacks"));
    private static final TagKey<Item> C_BACKPACK = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "backpack"));

    public EryndorBackpackItem(Properties properties) {
        super(properties);
    }

    /**
     * Returns true for null or empty stacks, so clearing a slot is always allowed. Returns false
     * for this item class, quivers, the registered backpack and quiver items, and anything in the
     * common or mod backpack tags.
     */
    public static boolean isAllowedInBackpack(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return true;

        if (stack.getItem() instanceof EryndorBackpackItem) return false;
        if (stack.getItem() instanceof QuiverItem) return false;

        try {
            // isBound is checked before get() so that a registry entry that does not exist yet is
            // skipped instead of read.
            if (EryndorrpCoreModItems.ERYNDOR_BACKPACK.isBound() && stack.is(EryndorrpCoreModItems.ERYNDOR_BACKPACK.get()))
                return false;
            if (EryndorrpCoreModItems.QUIVER.isBound() && stack.is(EryndorrpCoreModItems.QUIVER.get()))
                return false;
            if (stack.is(C_BACKPACKS) || stack.is(C_BACKPACK))
                return false;
        } catch (Exception ignored) {}

        return !stack.is(EryndorrpCoreTags.Items.BACKPACKS);
    }

    /**
     * Compares by reference, not by item type. A copy of the backpack, or a different backpack,
     * does not count as holding it.
     */
    private static boolean isHoldingBackpack(Player user, ItemStack backpackStack) {
        if (!user.isAlive()) return false;

        if (user.getMainHandItem() == backpackStack || user.getOffhandItem() == backpackStack)
            return true;

        try {
            // Custom slot 3 is also checked. The call is wrapped because an error from the
            // custom-slot API should only mean "not held there".
            ItemStack customSlotStack = EryndorCustomSlots.getStack(user, 3);
            if (customSlotStack == backpackStack) return true;
        } catch (Throwable ignored) {}

        return false;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack backpackStack = player.getItemInHand(hand);

        // Without sneaking the use passes, so the item's normal behaviour is left alone.
        if (!player.isShiftKeyDown()) {
            return InteractionResultHolder.pass(backpackStack);
        }

        // Only the server builds the menu. The client just returns success below.
        if (!level.isClientSide() && player instanceof ServerPlayer sp) {
            sp.openMenu(new SimpleMenuProvider((containerId, playerInventory, menuPlayer) -> {
                // A new container is built for each opening. The stack's custom data is the only
                // lasting storage.
                SimpleContainer container = new SimpleContainer(9) {
                    @Override
                    public boolean canPlaceItem(int slot, ItemStack stack) {
                        if (stack.isEmpty()) return true;
                        return EryndorBackpackItem.isAllowedInBackpack(stack);
                    }

                    @Override
                    public boolean canAddItem(ItemStack stack) {
                        if (stack.isEmpty()) return true;
                        return EryndorBackpackItem.isAllowedInBackpack(stack) && super.canAddItem(stack);
                    }

                    @Override
                    public void setChanged() {
                        // Saving on every change keeps the stack's data in step with the slots, so
                        // nothing depends on the menu closing cleanly.
                        super.setChanged();
                        EryndorBackpackItem.saveToBackpack(backpackStack, this, player);
                    }

                    @Override
                    public boolean stillValid(Player user) {
                        return EryndorBackpackItem.isHoldingBackpack(user, backpackStack);
                    }
                };

                // Fill the container before the menu is built, so the menu starts with the saved
                // contents.
                loadFromBackpack(backpackStack, container, player);

                // With one row, menu slots 0–8 are the backpack and every later slot belongs to
                // the player's inventory.
                return new ChestMenu(MenuType.GENERIC_9x1, containerId, playerInventory, container, 1) {
                    {
                        for (int k = 0; k < 9; k++) {
                            Slot original = this.slots.get(k);
                            // Each new slot keeps the original slot's position and index, so the
                            // client layout and slot numbering stay the same.
                            Slot backpackSlot = new Slot(container, k, original.x, original.y) {
                                @Override
                                public boolean mayPlace(ItemStack stack) {
                                    return EryndorBackpackItem.isAllowedInBackpack(stack);
                                }

                                @Override
                                public int getMaxStackSize(ItemStack stack) {
                                    // A stack size of 0 for disallowed items stops inserts that
                                    // skip mayPlace from putting any of them in.
                                    return EryndorBackpackItem.isAllowedInBackpack(stack) ? super.getMaxStackSize(stack) : 0;
                                }
                            };
                            backpackSlot.index = k;
                            this.slots.set(k, backpackSlot);
                        }

                        for (int i = 9; i < this.slots.size(); i++) {
                            Slot original = this.slots.get(i);
                            Slot playerSlot = new Slot(original.container, original.getContainerSlot(), original.x, original.y) {
                                @Override
                                public boolean mayPickup(Player player) {
                                    // The opened backpack itself can't be picked up from the
                                    // player's slots, because that would move the stack the menu
                                    // is saving into.
                                    return this.getItem() != backpackStack && super.mayPickup(player);
                                }
                            };
                            playerSlot.index = i;
                            this.slots.set(i, playerSlot);
                        }
                    }

                    @Override
                    public ItemStack quickMoveStack(Player player, int slotIndex) {
                        Slot slot = this.slots.get(slotIndex);
                        // A shift-click from a player slot (index 9 and up) on a disallowed item
                        // moves nothing.
                        if (slot != null && slot.hasItem() && slotIndex >= 9) {
                            if (!EryndorBackpackItem.isAllowedInBackpack(slot.getItem())) {
                                return ItemStack.EMPTY;
                            }
                        }
                        return super.quickMoveStack(player, slotIndex);
                    }

                    @Override
                    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
                        // Double-click gathering may draw from any player slot, but from backpack
                        // slots only for stacks that pass the filter.
                        return slot.container != container || EryndorBackpackItem.isAllowedInBackpack(stack);
                    }

                    @Override
                    public boolean stillValid(Player user) {
                        return EryndorBackpackItem.isHoldingBackpack(user, backpackStack);
                    }
                };
            }, Component.translatable("item.eryndorrp_core.eryndor_backpack")));
        }

        return InteractionResultHolder.sidedSuccess(backpackStack, level.isClientSide());
    }

    private static void loadFromBackpack(ItemStack backpackStack, SimpleContainer container, Player player) {
        CustomData customData = backpackStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // copyTag gives a separate tag, so reading does not change the stack.
        CompoundTag tag = customData.copyTag();

        if (tag.contains("Inventory", 9)) {
            ListTag list = tag.getList("Inventory", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag itemTag = list.getCompound(i);
                // A saved Slot byte (type 99 matches any numeric tag) is used if present,
                // otherwise the entry's list position. For example, Slot 4 goes to slot 4, and an
                // entry at index 2 with no Slot goes to slot 2. Out-of-range slots such as 12 are
                // skipped.
                int slot = itemTag.contains("Slot", 99) ? itemTag.getByte("Slot") : i;
                if (slot >= 0 && slot < container.getContainerSize()) {
                    ItemStack stack = ItemStack.parseOptional(player.registryAccess(), itemTag);
                    container.setItem(slot, stack);
                }
            }
        }
    }

    /**
     * Writes only non-empty slots, each tagged with its slot. For example, items in slots 0 and 5
     * give two entries with Slot 0 and Slot 5.
     */
    private static void saveToBackpack(ItemStack backpackStack, SimpleContainer container, Player player) {
        ListTag list = new ListTag();

        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (!stack.isEmpty()) {
                CompoundTag itemTag = new CompoundTag();
                itemTag.putByte("Slot", (byte) i);
                list.add(stack.save(player.registryAccess(), itemTag));
            }
        }

        CustomData customData = backpackStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        // When every slot is empty, the key is removed instead of storing an empty list. Other
        // custom-data keys are kept because the existing tag is copied and edited.
        if (list.isEmpty()) {
            tag.remove("Inventory");
        } else {
            tag.put("Inventory", list);
        }

        backpackStack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Turns off the re-equip animation, which would otherwise replay each time a save rewrites
        // the held stack's data.
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.literal("§7Contenu: 9 slots"));
        tooltip.add(Component.literal("§8Shift + clic droit: ouvrir le backpack"));
    }
}
