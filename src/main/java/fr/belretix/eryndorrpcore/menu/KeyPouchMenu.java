/*
 * Backs a 54-slot key pouch screen whose contents are stored inside the pouch item's custom data
 * under StoredKeys. The constructor loads that list into a SimpleContainer. Because the
 * container's setChanged writes the list straight back, every slot change, sort, deposit or
 * withdrawal is persisted to the item without a separate save call. Slots are laid out as pouch
 * 0–53, player main inventory 54–80 and hotbar 81–89, and quickMoveStack relies on that order.
 * handleAction adds three bulk operations on top of normal slot clicks, and only key items are
 * accepted into the pouch.
 */
package fr.belretix.eryndorrpcore.menu;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMenus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.wrapper.PlayerMainInvWrapper;

public class KeyPouchMenu extends AbstractContainerMenu {

    public final SimpleContainer container;
    private final ItemStack pouchStack;
    private final Player player;

    // --- CONSTRUCTEUR RÉSEAU ---
    public KeyPouchMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        // The client receives the pouch stack serialized with the open request and decodes it with
        // the standard item stream codec before delegating to the main constructor.
        this(containerId, playerInventory, ItemStack.STREAM_CODEC.decode(extraData));
    }

    public KeyPouchMenu(int containerId, Inventory playerInventory, ItemStack pouchStack) {
        super(EryndorrpCoreModMenus.KEY_POUCH_MENU.get(), containerId);
        // pouchStack and player must be assigned before the container is filled, since each
        // setItem during loading triggers setChanged and thus saveToPouch, which reads both.
        this.pouchStack = pouchStack;
        this.player = playerInventory.player;

        // Le conteneur interne fait 54 slots
        this.container = new SimpleContainer(54) {
            @Override
            public void setChanged() {
                super.setChanged();
                saveToPouch(); // Sauvegarde instantanée dès qu'un slot change !
            }
            @Override
            public boolean canPlaceItem(int slot, ItemStack stack) {
                return stack.is(EryndorrpCoreModItems.KEY.get());
            }
        };

        // Chargement des clés depuis le NBT de l'item
        CustomData data = pouchStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = data.copyTag();
        // 9 and 10 are the NBT type ids for list and compound. A missing or differently typed
        // StoredKeys entry leaves the pouch empty, and entries beyond 54 are ignored.
        if (tag.contains("StoredKeys", 9)) {
            ListTag list = tag.getList("StoredKeys", 10);
            for (int i = 0; i < list.size() && i < 54; i++) {
                // The list position becomes the slot index. Since saveToPouch drops empty slots,
                // keys reappear packed into the first slots after reopening.
                this.container.setItem(i, ItemStack.parseOptional(player.registryAccess(), list.getCompound(i)));
            }
        }

        // Ajout des 54 slots du coffre (6 lignes x 9 colonnes)
        for (int row = 0; row < 6; ++row) {
            for (int col = 0; col < 9; ++col) {
                // The slot filter repeats the container's canPlaceItem, so both hand placement and
                // direct container insertion refuse non-key items.
                this.addSlot(new Slot(this.container, col + row * 9, 8 + col * 18, 18 + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return stack.is(EryndorrpCoreModItems.KEY.get());
                    }
                });
            }
        }

        // Ajout de l'inventaire du joueur (à partir de la ligne 139)
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                this.addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 103 + row * 18 + 36));
            }
        }

        // Ajout de la hotbar du joueur (Ligne 197)
        for (int col = 0; col < 9; ++col) {
            this.addSlot(new Slot(playerInventory, col, 8 + col * 18, 197));
        }
    }

    // Sauvegarde du contenu du menu dans l'item
    private void saveToPouch() {
        // Only non-empty stacks are written, without slot indices, so gaps between keys are not
        // preserved.
        ListTag list = new ListTag();
        for (int i = 0; i < this.container.getContainerSize(); i++) {
            ItemStack stack = this.container.getItem(i);
            if (!stack.isEmpty()) {
                list.add(stack.save(player.registryAccess(), new CompoundTag()));
            }
        }

        // Existing custom data on the pouch is copied and kept; only the StoredKeys entry is
        // replaced or removed, so an empty pouch carries no StoredKeys at all.
        CustomData data = pouchStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = data.copyTag();
        if (list.isEmpty()) {
            tag.remove("StoredKeys");
        } else {
            tag.put("StoredKeys", list);
        }
        pouchStack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Override
    public boolean stillValid(Player player) {
        // Reference comparison: the menu stays valid only while the very ItemStack instance it was
        // built with is held in either hand.
        return player.getMainHandItem() == this.pouchStack || player.getOffhandItem() == this.pouchStack;
    }

    // --- ACTIONS RAPIDES (TRI, DÉPÔT & RETRAIT) ---
    public void handleAction(int actionType) {
        // Values other than 0, 1 and 2 do nothing.
        switch (actionType) {
            case 0 -> sortKeys();
            case 1 -> addAllKeys();
            case 2 -> removeAllKeys();
        }
    }

    private void sortKeys() {
        List<ItemStack> keys = new ArrayList<>();
        for (int i = 0; i < 54; i++) {
            ItemStack stack = container.getItem(i);
            if (!stack.isEmpty()) keys.add(stack);
        }
        // Sorting by displayed name groups identically named keys. Clearing and then refilling
        // packs them into the first slots, so keys in slots 3, 10 and 40 end up in slots 0, 1 and
        // 2.
        keys.sort(Comparator.comparing(stack -> stack.getHoverName().getString())); // Tri alphabétique/nominatif

        container.clearContent();
        for (int i = 0; i < keys.size(); i++) {
            container.setItem(i, keys.get(i));
        }
    }

    private void addAllKeys() {
        // Walks every slot of the player inventory, not only the main grid. Whatever addItem could
        // not fit is written back, so a full pouch leaves the surplus with the player.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(EryndorrpCoreModItems.KEY.get())) {
                ItemStack remaining = container.addItem(stack);
                player.getInventory().setItem(i, remaining); // Si le sac est plein, les clés restent chez le joueur
            }
        }
    }

    private void removeAllKeys() {
        PlayerMainInvWrapper playerInv = new PlayerMainInvWrapper(player.getInventory());

        for (int i = 0; i < 54; i++) {
            ItemStack stack = container.getItem(i);
            if (!stack.isEmpty()) {
                // A copy is inserted so the pouch stack is not altered before the remainder is
                // stored. insertItemStacked tops up matching stacks in the main inventory first,
                // then fills empty slots, and any keys that do not fit stay in this pouch slot.
                ItemStack remainder = ItemHandlerHelper.insertItemStacked(playerInv, stack.copy(), false);
                container.setItem(i, remainder);
            }
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack itemstack = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot != null && slot.hasItem()) {
            ItemStack itemstack1 = slot.getItem();
            itemstack = itemstack1.copy();
            // Pouch slots move into the player range, filled from the end so the hotbar is tried
            // first. Player slots accept only keys and move into the pouch from slot 0 forward.
            if (index < 54) {
                if (!this.moveItemStackTo(itemstack1, 54, this.slots.size(), true)) return ItemStack.EMPTY;
            } else {
                if (!itemstack1.is(EryndorrpCoreModItems.KEY.get())) return ItemStack.EMPTY;
                if (!this.moveItemStackTo(itemstack1, 0, 54, false)) return ItemStack.EMPTY;
            }
            // Returning an empty stack when nothing moved ends the shift-click loop; otherwise the
            // copy taken before the move is returned.
            if (itemstack1.isEmpty()) slot.set(ItemStack.EMPTY);
            else slot.setChanged();
        }
        return itemstack;
    }
}
