/*
 * Stores up to nine arrow stacks in a quiver's custom data, as an "Inventory" list of compound
 * entries that each hold a "Slot" byte and a serialized stack. On the server, Shift + right-click
 * opens a one-row chest menu over a temporary container. loadFromQuiver fills that container and
 * saveToQuiver writes it back on every change, so only the item data lasts between openings. The
 * projectile event handler uses findArrow to search quivers in the back custom slot, then the
 * offhand, then the main inventory, and hands the first match to the weapon with tags saying where
 * it came from. consumeArrow removes a single arrow from the stored list of the chosen quiver.
 */
package fr.belretix.eryndorrpcore.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingGetProjectileEvent;

/**
 * A quiver item that can hold up to 9 arrows.
 *
 * - Shift + right-click opens the quiver inventory GUI.
 * - Slots in the GUI only accept arrows (vanilla arrow tag, arrow items and common convention arrow tags).
 * - Cancels the reequip animation
 */
@EventBusSubscriber
public class QuiverItem extends Item {

    public QuiverItem(Properties properties) {
        super(properties);
    }

    /**
     * Checks if the given stack is valid as an arrow for the quiver.
     */
    public static boolean isArrow(ItemStack stack) {
        // Null and empty stacks are rejected first, so an empty slot never counts as an arrow; the
        // container overrides check emptiness themselves where an empty stack must be allowed.
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        // Standard arrow tag handled by Minecraft
        if (stack.is(ItemTags.ARROWS)) {
            return true;
        }
        // Standard Minecraft arrow items
        if (stack.getItem() instanceof ArrowItem) {
            return true;
        }
        // Fallback for common convention arrow tags
        try {
            // Both "c" namespace tag keys are built anew on every call, and any exception from
            // building or testing them is swallowed, which leaves the stack treated as not an
            // arrow.
            if (stack.is(net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "arrows"))) ||
                stack.is(net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "ammunitions/arrows")))) {
                return true;
            }
        } catch (Exception e) {}

        return false;
    }

    /**
     * Only sneaking uses open the quiver. The server builds and opens the menu while both sides
     * report success, so the client swings the hand. Without sneaking the use passes unchanged.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack quiverStack = player.getItemInHand(hand);

        if (player.isShiftKeyDown()) {
            if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
                // openMenu calls this factory at once, so a new container is built for each
                // opening; the quiverStack captured here is the object every later save writes
                // into.
                serverPlayer.openMenu(new SimpleMenuProvider((containerId, playerInventory, menuPlayer) -> {

                    // The nine-slot container is a temporary view, and each way of putting items
                    // in refuses non-arrows; setItem drops a non-empty non-arrow without storing
                    // it.
                    SimpleContainer container = new SimpleContainer(9) {
                        @Override
                        public void setItem(int slot, ItemStack stack) {
                            if (!stack.isEmpty() && !isArrow(stack)) {
                                return;
                            }
                            super.setItem(slot, stack);
                        }

                        @Override
                        public boolean canPlaceItem(int slot, ItemStack stack) {
                            if (stack.isEmpty()) return true;
                            return isArrow(stack);
                        }

                        @Override
                        public boolean canAddItem(ItemStack stack) {
                            if (stack.isEmpty()) return true;
                            return isArrow(stack) && super.canAddItem(stack);
                        }

                        // Each change is written straight back into the quiver's custom data, so
                        // no separate save step is needed when the menu closes.
                        @Override
                        public void setChanged() {
                            super.setChanged();
                            saveToQuiver(quiverStack, this, player);
                        }

                        // The menu stays open only while the player is alive and holds this exact
                        // stack object in either hand or in custom slot 3; a moved or copied
                        // quiver stack fails the identity check.
                        @Override
                        public boolean stillValid(Player user) {
                            return isHoldingQuiver(user, quiverStack);
                        }
                    };

                    // The container is filled only after it exists; entries that are out of range
                    // or do not parse as arrows are left out.
                    loadFromQuiver(quiverStack, container, player);

                    // Single-row chest menu backed by the quiver container
                    return new ChestMenu(MenuType.GENERIC_9x1, containerId, playerInventory, container, 1) {
                        // Replace the container slots with ones that only accept arrows
                        {
                            // With one row, menu slots 0 to 8 are the container and higher indices
                            // belong to the player inventory. Each of the first nine slots is
                            // swapped for an arrow-only slot at the same position. index is set by
                            // hand because the replacement does not go through addSlot, which
                            // normally assigns it.
                            for (int k = 0; k < 9; k++) {
                                Slot original = this.slots.get(k);
                                Slot arrowSlot = new Slot(container, k, original.x, original.y) {
                                    @Override
                                    public boolean mayPlace(ItemStack stack) {
                                        return isArrow(stack);
                                    }

                                    @Override
                                    public int getMaxStackSize(ItemStack stack) {
                                        // A limit of zero for non-arrows means no amount of such a
                                        // stack fits in a quiver slot.
                                        return isArrow(stack) ? super.getMaxStackSize(stack) : 0;
                                    }
                                };
                                arrowSlot.index = k;
                                this.slots.set(k, arrowSlot);
                            }
                        }

                        @Override
                        public ItemStack quickMoveStack(Player player, int slotIndex) {
                            Slot slot = this.slots.get(slotIndex);
                            // Shift-clicking from index 9 or higher moves items from the player
                            // inventory into the quiver, and returning EMPTY for a non-arrow ends
                            // that move; moves out of the quiver use the default handling.
                            if (slot != null && slot.hasItem() && slotIndex >= 9) {
                                // Player inventory -> only arrows may be moved into the quiver
                                ItemStack stack = slot.getItem();
                                if (!isArrow(stack)) {
                                    return ItemStack.EMPTY;
                                }
                            }
                            return super.quickMoveStack(player, slotIndex);
                        }

                        @Override
                        public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
                            // Double-click gathering may draw from quiver slots only when the
                            // stack is an arrow; player inventory slots keep the default of
                            // allowing it.
                            if (slot.container == container) {
                                return isArrow(stack);
                            }
                            return true;
                        }
                    };
                }, Component.translatable("item.eryndorrp_core.quiver")));

            }
            return InteractionResultHolder.sidedSuccess(quiverStack, level.isClientSide());
        }

        return InteractionResultHolder.pass(quiverStack);
    }


    /**
     * Prevents the reequip animation from playing when the quiver stack mutates (e.g. slots change).
     */
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // If we are simply updating the saved inventory or modifying its state, we don't want the player's hand to look empty
        return false;
    }

    /**
     * Loads items from the quiver's NBT into the container, keeping their actual stack sizes.
     */
    private static void loadFromQuiver(ItemStack quiverStack, SimpleContainer container, Player player) {
        // copyTag hands back a separate tag, so reading from it leaves the stack's stored data
        // unchanged.
        CustomData customData = quiverStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        if (tag.contains("Inventory", Tag.TAG_LIST)) {
            ListTag list = tag.getList("Inventory", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag itemTag = list.getCompound(i);
                // A missing "Slot" falls back to the entry's list position. For example, two
                // entries without Slot keys load into slots 0 and 1, whatever slots they were
                // meant for.
                int slot = itemTag.contains("Slot", Tag.TAG_ANY_NUMERIC) ? itemTag.getByte("Slot") : i;

                if (slot >= 0 && slot < container.getContainerSize()) {
                    // Decode the item from tag. No .copy() or .setCount(1), so we preserve the amount
                    ItemStack stack = ItemStack.parseOptional(player.registryAccess(), itemTag);
                    if (isArrow(stack)) {
                        container.setItem(slot, stack);
                    }
                }
            }
        }
    }

    /**
     * Saves the items from the container into the quiver's NBT tag.
     */
    private static void saveToQuiver(ItemStack quiverStack, SimpleContainer container, Player player) {
        // Only non-empty arrow stacks are written, each tagged with its container slot as a byte,
        // so empty slots leave no entry.
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (!stack.isEmpty() && isArrow(stack)) {
                CompoundTag itemTag = new CompoundTag();
                itemTag.putByte("Slot", (byte) i);
                // Serializes the stack including its count
                list.add(stack.save(player.registryAccess(), itemTag));
            }
        }

        // Other keys in the existing custom data survive because only "Inventory" is replaced or
        // removed; an empty quiver drops the key entirely instead of storing an empty list.
        CustomData customData = quiverStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (list.isEmpty()) {
            tag.remove("Inventory");
        } else {
            tag.put("Inventory", list);
        }
        quiverStack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Checks if the player is still holding or equipping the specific quiver stack being edited.
     */
    private static boolean isHoldingQuiver(Player user, ItemStack quiverStack) {
        if (!user.isAlive()) return false;
        if (user.getMainHandItem() == quiverStack || user.getOffhandItem() == quiverStack) {
            return true;
        }
        // Any Throwable from the custom slot lookup counts as not holding the quiver.
        try {
            ItemStack customSlotStack = fr.sunl1nx.eryndorrp.coreui.api.inventory.EryndorCustomSlots.getStack(user, 3);
            return customSlotStack == quiverStack;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Records where findArrow located a quiver; onGetProjectile stores its name on the arrow as
     * "QuiverLoc", and consumeArrow parses a name back with valueOf.
     */
    public enum QuiverLocation {
        BACK_SLOT,
        OFFHAND,
        MAIN_INVENTORY
    }

    /**
     * inventorySlot is the main inventory index for MAIN_INVENTORY and -1 for the other locations.
     * quiverSlot is the slot read from the stored entry. arrowStack is freshly parsed from the
     * quiver data and carries its full stored count.
     */
    public record ArrowSearchResult(ItemStack quiverStack, QuiverLocation location, int inventorySlot, int quiverSlot, ItemStack arrowStack) {}

    /**
     * Returns the first stored entry, in list order rather than slot order, that parses to a
     * non-empty arrow and passes the filter, where a null filter accepts any arrow. A non-quiver,
     * or a quiver without an "Inventory" list, gives null. The quiver's data is only read.
     */
    public static ArrowSearchResult findArrowInQuiver(ItemStack quiverStack, QuiverLocation loc, int invSlot, java.util.function.Predicate<ItemStack> filter, Player player) {
        if (quiverStack == null || quiverStack.isEmpty() || !(quiverStack.getItem() instanceof QuiverItem)) {
            return null;
        }
        net.minecraft.world.item.component.CustomData customData = quiverStack.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (tag.contains("Inventory", Tag.TAG_LIST)) {
            ListTag list = tag.getList("Inventory", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag itemTag = list.getCompound(i);
                int slot = itemTag.contains("Slot", Tag.TAG_ANY_NUMERIC) ? itemTag.getByte("Slot") : i;
                ItemStack stack = ItemStack.parseOptional(player.registryAccess(), itemTag);
                if (!stack.isEmpty() && isArrow(stack)) {
                    if (filter == null || filter.test(stack)) {
                        return new ArrowSearchResult(quiverStack, loc, invSlot, slot, stack);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Stops at the first hit, in a fixed order: custom slot 3 (tagged BACK_SLOT), then the
     * offhand, then main inventory indices from 0 upward. For example, if both the offhand quiver
     * and a quiver at inventory index 5 hold arrows, the offhand one is returned.
     */
    public static ArrowSearchResult findArrow(Player player, java.util.function.Predicate<ItemStack> filter) {
        if (player == null) {
            return null;
        }

        // 1. Priority: Quiver in back slot
        try {
            // Any Throwable from the custom slot lookup is swallowed, so the search still goes on
            // to the offhand.
            ItemStack backStack = fr.sunl1nx.eryndorrp.coreui.api.inventory.EryndorCustomSlots.getStack(player, 3);
            ArrowSearchResult res = findArrowInQuiver(backStack, QuiverLocation.BACK_SLOT, -1, filter, player);
            if (res != null) return res;
        } catch (Throwable t) {}

        // 2. Priority: Quiver in offhand
        ItemStack offhandStack = player.getOffhandItem();
        ArrowSearchResult res = findArrowInQuiver(offhandStack, QuiverLocation.OFFHAND, -1, filter, player);
        if (res != null) return res;

        // 3. Priority: Quiver in main inventory
        for (int i = 0; i < player.getInventory().items.size(); i++) {
            ItemStack invStack = player.getInventory().items.get(i);
            res = findArrowInQuiver(invStack, QuiverLocation.MAIN_INVENTORY, i, filter, player);
            if (res != null) return res;
        }

        return null;
    }

    /**
     * When the game finds no ammunition outside a quiver for a player's weapon, hands back the
     * quiver's arrow tagged with its place, which ProjectileWeaponItemMixin takes from the quiver.
     */
    @SubscribeEvent
    public static void onGetProjectile(LivingGetProjectileEvent event) {
        // Nothing happens if ammunition was already found, the shooter is not a player, or the
        // weapon is not a ProjectileWeaponItem; the weapon's own supported-projectiles predicate
        // becomes the search filter.
        if (!event.getProjectileItemStack().isEmpty() || !(event.getEntity() instanceof Player player)
                || !(event.getProjectileWeaponItemStack().getItem() instanceof ProjectileWeaponItem weapon)) return;
        ArrowSearchResult found = findArrow(player, weapon.getAllSupportedProjectiles());
        if (found == null) return;
        // The tags go onto the parsed copy, not into the quiver's stored list, so no stored entry
        // changes here; the location name, inventory index and quiver slot line up with
        // consumeArrow's parameters.
        CustomData.update(DataComponents.CUSTOM_DATA, found.arrowStack(), tag -> {
            tag.putBoolean("QuiverAmmo", true);
            tag.putString("QuiverLoc", found.location().name());
            tag.putInt("QuiverInvSlot", found.inventorySlot());
            tag.putInt("QuiverSlot", found.quiverSlot());
        });
        event.setProjectileItemStack(found.arrowStack());
    }

    /**
     * Removes one arrow from a quiver on the server and returns whether it did, so a client call
     * always returns false. The quiver is taken from locName and invSlot when that place still
     * holds a QuiverItem. Otherwise findArrow looks for it again, requiring the same item and
     * components as arrowToMatch.
     */
    public static boolean consumeArrow(net.minecraft.world.entity.player.Player player, String locName, int invSlot, int quiverSlot, ItemStack arrowToMatch) {
        if (player == null || player.level().isClientSide()) return false;

        ItemStack targetQuiver = ItemStack.EMPTY;
        QuiverLocation loc = null;
        try {
            if (locName != null) {
                // An unknown or null name leaves loc null, so no quiver is picked directly and the
                // fallback search decides.
                loc = QuiverLocation.valueOf(locName);
            }
        } catch (Exception ignored) {}

        if (loc == QuiverLocation.BACK_SLOT) {
            try {
                ItemStack stack = fr.sunl1nx.eryndorrp.coreui.api.inventory.EryndorCustomSlots.getStack(player, 3);
                if (stack.getItem() instanceof QuiverItem) {
                    targetQuiver = stack;
                }
            } catch (Throwable t) {}
        } else if (loc == QuiverLocation.OFFHAND) {
            ItemStack stack = player.getOffhandItem();
            if (stack.getItem() instanceof QuiverItem) {
                targetQuiver = stack;
            }
        } else if (loc == QuiverLocation.MAIN_INVENTORY) {
            // invSlot is bounds-checked because it is passed in and may not fit the current
            // inventory.
            if (invSlot >= 0 && invSlot < player.getInventory().items.size()) {
                ItemStack stack = player.getInventory().items.get(invSlot);
                if (stack.getItem() instanceof QuiverItem) {
                    targetQuiver = stack;
                }
            }
        }

        if (targetQuiver.isEmpty()) {
            // A fallback hit also replaces loc and both slots, so the removal and the later sync
            // act on the quiver that was found.
            ArrowSearchResult search = findArrow(player, candidate -> ItemStack.isSameItemSameComponents(candidate, arrowToMatch));
            if (search != null) {
                targetQuiver = search.quiverStack();
                loc = search.location();
                invSlot = search.inventorySlot();
                quiverSlot = search.quiverSlot();
            }
        }

        if (targetQuiver.isEmpty()) {
            return false;
        }

        net.minecraft.world.item.component.CustomData customData = targetQuiver.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        // A quiver with no stored list has nothing to remove, so false is returned and nothing is
        // written.
        if (!tag.contains("Inventory", Tag.TAG_LIST)) {
            return false;
        }
        ListTag list = tag.getList("Inventory", Tag.TAG_COMPOUND);

        // The first pass takes one arrow from the entry whose slot equals quiverSlot, whatever
        // item it holds. For example, an entry at slot 2 holding 3 arrows is rewritten with 2 and
        // the same Slot byte, while an entry holding 1 is removed from the list.
        boolean found = false;
        for (int i = 0; i < list.size(); i++) {
            CompoundTag itemTag = list.getCompound(i);
            int slot = itemTag.contains("Slot", Tag.TAG_ANY_NUMERIC) ? itemTag.getByte("Slot") : i;
            if (slot == quiverSlot) {
                ItemStack inQuiver = ItemStack.parseOptional(player.registryAccess(), itemTag);
                if (!inQuiver.isEmpty()) {
                    inQuiver.shrink(1);
                    if (inQuiver.isEmpty()) {
                        list.remove(i);
                    } else {
                        net.minecraft.nbt.CompoundTag newItemTag = new net.minecraft.nbt.CompoundTag();
                        newItemTag.putByte("Slot", (byte) slot);
                        list.set(i, inQuiver.save(player.registryAccess(), newItemTag));
                    }
                    found = true;
                    break;
                }
            }
        }

        // If no entry has that slot, the second pass shrinks the first entry of the same item as
        // arrowToMatch, whatever its components.
        if (!found) {
            for (int i = 0; i < list.size(); i++) {
                CompoundTag itemTag = list.getCompound(i);
                int slot = itemTag.contains("Slot", Tag.TAG_ANY_NUMERIC) ? itemTag.getByte("Slot") : i;
                ItemStack inQuiver = ItemStack.parseOptional(player.registryAccess(), itemTag);
                if (!inQuiver.isEmpty() && inQuiver.is(arrowToMatch.getItem())) {
                    inQuiver.shrink(1);
                    if (inQuiver.isEmpty()) {
                        list.remove(i);
                    } else {
                        net.minecraft.nbt.CompoundTag newItemTag = new net.minecraft.nbt.CompoundTag();
                        newItemTag.putByte("Slot", (byte) slot);
                        list.set(i, inQuiver.save(player.registryAccess(), newItemTag));
                    }
                    found = true;
                    break;
                }
            }
        }

        if (found) {
            // As in saveToQuiver, an emptied list removes the "Inventory" key instead of storing
            // an empty list.
            if (list.isEmpty()) {
                tag.remove("Inventory");
            } else {
                tag.put("Inventory", list);
            }
            targetQuiver.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(tag));

            // Sync back the slot if it's equipped
            if (loc == QuiverLocation.BACK_SLOT) {
                try {
                    fr.sunl1nx.eryndorrp.coreui.api.inventory.EryndorCustomSlots.setStack(player, 3, targetQuiver);
                } catch (Throwable t) {}
            } else {
                player.getInventory().setChanged();
                if (player.containerMenu != null) {
                    player.containerMenu.broadcastChanges();
                }
            }
            return true;
        }

        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, java.util.List<Component> tooltip, net.minecraft.world.item.TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // §7 and §8 are legacy formatting codes for gray and dark gray, and both lines are literal
        // text, not translation keys.
        tooltip.add(Component.literal("§7Contenu: 9 slots (flèches uniquement)"));
        tooltip.add(Component.literal("§8Shift + clic droit: ouvrir le carquois"));
    }
}
