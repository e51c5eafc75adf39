package fr.belretix.eryndorrpcore.menu;

import fr.belretix.eryndorrpcore.enchantment.BoomBoomEnchantmentHandler;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMenus;
import fr.belretix.eryndorrpressources.init.ModItems;

import java.util.function.Predicate;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;

/**
 * Atelier de recharge "Boom-Boom" over the enchanted weapon held when it was opened. Slots 0 to 2
 * are the reagents (glass shard, Red Cobalt ingot, water bottle), 3 to 29 the main inventory and
 * 30 to 38 the hotbar. The weapon itself stays in its hotbar slot, which is locked while the menu
 * is open. One recharge uses one of each reagent and adds one shot (25 ammo).
 */
public class BoomBoomRechargeMenu extends AbstractContainerMenu {

    public static final int GLASS_SLOT = 0;
    public static final int CATALYST_SLOT = 1;
    public static final int WATER_SLOT = 2;
    private static final int REAGENT_COUNT = 3;
    /**
     * 39, exclusive: the 36 player slots follow the 3 reagent slots.
     */
    private static final int PLAYER_SLOTS_END = REAGENT_COUNT + 36;

    public final SimpleContainer container;
    private final Player player;
    private final int weaponSlot;

    // --- CONSTRUCTEUR RÉSEAU ---
    public BoomBoomRechargeMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        // The server writes the weapon's hotbar slot, so both sides read the weapon from the same
        // inventory slot.
        this(containerId, playerInventory, extraData.readInt());
    }

    public BoomBoomRechargeMenu(int containerId, Inventory playerInventory, int weaponSlot) {
        super(EryndorrpCoreModMenus.BOOM_BOOM_RECHARGE_MENU.get(), containerId);
        this.player = playerInventory.player;
        this.weaponSlot = weaponSlot;

        // The container applies the same per-slot rule as ReagentSlot, so items put in without
        // going through a slot are checked the same way.
        this.container = new SimpleContainer(REAGENT_COUNT) {
            @Override
            public boolean canPlaceItem(int slot, ItemStack stack) {
                return reagentFor(slot).test(stack);
            }
        };

        // Réactifs : Éclat de Verre, Red Cobalt, Fiole d'Eau
        this.addSlot(new ReagentSlot(this.container, GLASS_SLOT, 48, 36));
        this.addSlot(new ReagentSlot(this.container, CATALYST_SLOT, 70, 36));
        this.addSlot(new ReagentSlot(this.container, WATER_SLOT, 92, 36));

        // Inventaire du joueur
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Inventory slots 9 to 35 become menu slots 3 to 29; each column is 18 pixels to
                // the right of the last.
                this.addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 118 + row * 18));
            }
        }

        // Barre rapide : le slot de l'arme est verrouillé
        for (int col = 0; col < 9; ++col) {
            // Only a hotbar index from 0 to 8 locks a slot; the weapon's menu slot is 30 plus that
            // index, so hotbar slot 2 is menu slot 32.
            if (col == weaponSlot) {
                this.addSlot(new Slot(playerInventory, col, 8 + col * 18, 176) {
                    @Override
                    public boolean mayPickup(Player player) {
                        return false;
                    }

                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return false;
                    }
                });
            } else {
                this.addSlot(new Slot(playerInventory, col, 8 + col * 18, 176));
            }
        }
    }

    /**
     * Any index other than 0 or 1 gets the water test.
     */
    private static Predicate<ItemStack> reagentFor(int slot) {
        return switch (slot) {
            case GLASS_SLOT -> BoomBoomRechargeMenu::isGlassShard;
            case CATALYST_SLOT -> BoomBoomRechargeMenu::isCatalyst;
            default -> BoomBoomRechargeMenu::isWaterBottle;
        };
    }

    private static class ReagentSlot extends Slot {
        ReagentSlot(SimpleContainer container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return reagentFor(this.getContainerSlot()).test(stack);
        }
    }

    // --- RÉACTIFS ---

    /** Éclat de Verre, or a glass pane or an amethyst shard in its place. */
    public static boolean isGlassShard(ItemStack stack) {
        if (stack.isEmpty()) return false;
        return stack.is(EryndorrpCoreModItems.GLASS_SHARD.get()) || stack.is(Items.GLASS_PANE) || stack.is(Items.AMETHYST_SHARD);
    }

    /** The thermal catalyst: a Red Cobalt ingot (it took the place of charcoal). */
    public static boolean isCatalyst(ItemStack stack) {
        if (stack.isEmpty()) return false;
        return stack.is(ModItems.RED_COBALT_INGOT.get());
    }

    /** A potion item holding the water potion. */
    public static boolean isWaterBottle(ItemStack stack) {
        if (stack.isEmpty() || !stack.is(Items.POTION)) return false;
        PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
        return contents != null && contents.is(Potions.WATER);
    }

    // --- ARME ---

    public int getWeaponInventorySlot() {
        return weaponSlot;
    }

    public ItemStack getWeapon() {
        // An index outside the inventory gives an empty stack, which makes stillValid false and
        // closes the menu.
        if (weaponSlot < 0 || weaponSlot >= player.getInventory().getContainerSize()) return ItemStack.EMPTY;
        return player.getInventory().getItem(weaponSlot);
    }

    private boolean hasBoomBoomWeapon() {
        ItemStack weapon = getWeapon();
        return !weapon.isEmpty() && BoomBoomEnchantmentHandler.getBoomBoomLevel(weapon, player) > 0;
    }

    /** True when the weapon can take one more shot and one of each reagent is in its slot. */
    public boolean canRecharge() {
        if (!hasBoomBoomWeapon()) return false;
        // Refuses at MAX_AMMO even with every reagent in place.
        if (BoomBoomEnchantmentHandler.getAmmo(getWeapon()) >= BoomBoomEnchantmentHandler.MAX_AMMO) return false;
        return isGlassShard(container.getItem(GLASS_SLOT))
                && isCatalyst(container.getItem(CATALYST_SLOT))
                && isWaterBottle(container.getItem(WATER_SLOT));
    }

    // --- ACTIONS (serveur) ---

    /** Action 0 : consomme un réactif de chaque et ajoute un tir à l'arme. */
    public void handleRecharge() {
        // Does nothing, without a message, when the weapon is gone or no longer enchanted.
        if (!hasBoomBoomWeapon()) return;
        ItemStack weapon = getWeapon();
        int ammo = BoomBoomEnchantmentHandler.getAmmo(weapon);
        // Checked before the reagents, so a full weapon is reported as full, not as missing
        // reagents.
        if (ammo >= BoomBoomEnchantmentHandler.MAX_AMMO) {
            player.displayClientMessage(Component.literal("§eBOOM-BOOM : munition déjà pleine §7(4/4 tirs)"), true);
            return;
        }
        if (!canRecharge()) {
            player.displayClientMessage(Component.literal("§cRéactifs manquants : Éclat de Verre, Red Cobalt et Fiole d'Eau requis."), true);
            return;
        }

        // One is taken from each slot only after canRecharge passed for all three, so a recharge
        // never takes just part of the reagents.
        container.removeItem(GLASS_SLOT, 1);
        container.removeItem(CATALYST_SLOT, 1);
        container.removeItem(WATER_SLOT, 1);
        // La fiole d'eau est rendue vide
        ItemStack bottle = new ItemStack(Items.GLASS_BOTTLE);
        // The empty bottle goes to the inventory, or to the ground when that is full, never back
        // into the water slot.
        if (!player.getInventory().add(bottle)) {
            player.drop(bottle, false);
        }

        // Capped at MAX_AMMO, so the last shot never overfills.
        int newAmmo = Math.min(BoomBoomEnchantmentHandler.MAX_AMMO, ammo + BoomBoomEnchantmentHandler.AMMO_PER_DETONATION);
        BoomBoomEnchantmentHandler.setAmmo(weapon, newAmmo);

        // Integer division shows only whole shots: 60 ammo at 25 per shot shows 2.
        int shots = newAmmo / BoomBoomEnchantmentHandler.AMMO_PER_DETONATION;
        player.displayClientMessage(Component.literal("§a💥 Munition armée ! §7(Munition : §6" + shots + "/4 tirs§7)"), true);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BREWING_STAND_BREW, SoundSource.PLAYERS, 0.8f, 1.2f);
        // Sends the changed reagent slots and weapon to the client now.
        this.broadcastChanges();
    }

    /**
     * Action 1 : places one matching item from the inventory (hotbar and main rows, not the
     * weapon) into each empty reagent slot.
     */
    public void handleAutoFill() {
        boolean moved = false;
        for (int slot = 0; slot < REAGENT_COUNT; slot++) {
            // Filled slots are left as they are; each empty one takes a single item.
            if (!container.getItem(slot).isEmpty()) continue;
            Predicate<ItemStack> reagent = reagentFor(slot);
            // Indices 0 to 35 are the hotbar and main rows; armour and offhand are not searched.
            for (int i = 0; i < 36; i++) {
                // The weapon's own slot is never drawn from.
                if (i == weaponSlot) continue;
                ItemStack stack = player.getInventory().getItem(i);
                if (!stack.isEmpty() && reagent.test(stack)) {
                    // split takes one item off the inventory stack and leaves the rest there.
                    container.setItem(slot, stack.split(1));
                    player.getInventory().setChanged();
                    moved = true;
                    break;
                }
            }
        }

        if (moved) {
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.6f, 1.0f);
        } else if (!allReagentsPresent()) {
            player.displayClientMessage(Component.literal("§cAucun réactif disponible dans l'inventaire."), true);
        }
        this.broadcastChanges();
    }

    private boolean allReagentsPresent() {
        for (int slot = 0; slot < REAGENT_COUNT; slot++) {
            if (container.getItem(slot).isEmpty()) return false;
        }
        return true;
    }

    /** Action 2 : active ou désactive l'effet BOOM-BOOM de l'arme. */
    public void handleToggleActive() {
        if (!hasBoomBoomWeapon()) return;
        boolean enabled = BoomBoomEnchantmentHandler.toggleEnabled(getWeapon());
        if (enabled) {
            player.displayClientMessage(Component.literal("§a● BOOM-BOOM : §a§lACTIVÉ"), true);
        } else {
            player.displayClientMessage(Component.literal("§c○ BOOM-BOOM : §c§lDÉSACTIVÉ §7(charges en pause)"), true);
        }
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.UI_BUTTON_CLICK, SoundSource.PLAYERS, 0.6f, enabled ? 1.2f : 0.8f);
        this.broadcastChanges();
    }

    /**
     * The menu closes as soon as the weapon leaves its slot or loses the enchantment.
     */
    @Override
    public boolean stillValid(Player player) {
        return hasBoomBoomWeapon();
    }

    /**
     * For SWAP the button is the number key's hotbar index, so the weapon's key is refused over
     * every slot, not only the locked one.
     */
    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Number keys would otherwise swap the weapon out of its locked hotbar slot.
        if (clickType == ClickType.SWAP && button == weaponSlot) return;
        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Reagents left in the slots go back to the player.
        if (!player.level().isClientSide()) {
            // Only the server's container holds the real reagents, so only the server hands them
            // back.
            this.clearContainer(player, this.container);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack itemstack = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot != null && slot.hasItem()) {
            ItemStack itemstack1 = slot.getItem();
            itemstack = itemstack1.copy();
            // Reagent slots empty into the player slots, starting from the last hotbar slot and
            // working backwards.
            if (index < REAGENT_COUNT) {
                if (!this.moveItemStackTo(itemstack1, REAGENT_COUNT, PLAYER_SLOTS_END, true)) return ItemStack.EMPTY;
            } else {
                // Player items go only into the reagent slot that accepts them.
                int target = -1;
                for (int i = 0; i < REAGENT_COUNT; i++) {
                    if (reagentFor(i).test(itemstack1)) {
                        target = i;
                        break;
                    }
                }
                // Items that no reagent slot accepts stay put; returning EMPTY ends the
                // shift-click.
                if (target < 0) return ItemStack.EMPTY;
                // Only that one slot is tried; if it is full, nothing moves.
                if (!this.moveItemStackTo(itemstack1, target, target + 1, false)) return ItemStack.EMPTY;
            }
            if (itemstack1.isEmpty()) slot.set(ItemStack.EMPTY);
            else slot.setChanged();
        }
        return itemstack;
    }
}
