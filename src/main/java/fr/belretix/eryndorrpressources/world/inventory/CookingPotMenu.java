/*
 * Backs the cooking pot screen, which has one fuel slot and two recipe lanes, A and B, followed by
 * the player's 27 main inventory slots and 9 hotbar slots. Each lane has three ingredient slots, a
 * plate slot that takes plates, glass bottles or bowls, and a result slot that can only be
 * emptied. When the block entity is present, three data slots read its cook times each sync, and
 * on the receiving side they store them in fields that the progress getters turn into pixel
 * widths. Button clicks and shift-clicks are routed to the block entity's slot filling or to slot
 * groups chosen by item kind.
 */
package fr.belretix.eryndorrpressources.world.inventory;

import fr.belretix.eryndorrpressources.block.entity.CookingPotBlockEntity;
import fr.belretix.eryndorrpressources.init.ModItems;
import fr.belretix.eryndorrpressources.init.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

public class CookingPotMenu extends AbstractContainerMenu {
    /**
     * Ids from here up are the fill-all version of a recipe button, so id 1002 selects recipe 2
     * with fillAll true.
     */
    public static final int BUTTON_SHIFT_OFFSET = 1000;

    /**
     * Container slots are added first and in this order, so these indices are both container
     * indices and menu slot indices, and player slots start at menu index 11.
     */
    private static final int SLOT_FUEL = 0;
    private static final int SLOT_A_ING_1 = 1;
    private static final int SLOT_A_ING_2 = 2;
    private static final int SLOT_A_ING_3 = 3;
    private static final int SLOT_A_PLATE = 4;
    private static final int SLOT_A_RESULT = 5;
    private static final int SLOT_B_ING_1 = 6;
    private static final int SLOT_B_ING_2 = 7;
    private static final int SLOT_B_ING_3 = 8;
    private static final int SLOT_B_PLATE = 9;
    private static final int SLOT_B_RESULT = 10;
    private static final int SLOT_COUNT = 11;
    /**
     * Width of each lane's progress arrow in pixels.
     */
    private static final int PROGRESS_BAR_WIDTH = 18;

    private final Container container;
    private final CookingPotBlockEntity blockEntity;

    private int cookTimeA;
    private int cookTimeB;
    /**
     * Stays 140 until the first synced value replaces it.
     */
    private int cookTimeTotal = 140;
    private final DataSlot cookTimeAData;
    private final DataSlot cookTimeBData;
    private final DataSlot cookTimeTotalData;

    /**
     * Used on the client, where the opening packet carries the pot's position.
     */
    public CookingPotMenu(int id, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(id, playerInventory, getBlockEntityContainer(playerInventory, extraData));
    }

    public CookingPotMenu(int id, Inventory playerInventory, Container container) {
        super(ModMenus.COOKING_POT.get(), id);
        this.container = container;
        // Null when the fallback SimpleContainer is used; the data slots then report the local
        // fields, and button clicks are refused.
        this.blockEntity = container instanceof CookingPotBlockEntity entity ? entity : null;

        // Data slots are registered in the order A, B, total, and that order fixes their sync
        // indices. get() reads the live block entity value, and set() stores the received value
        // for the progress getters.
        this.cookTimeAData = this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return CookingPotMenu.this.blockEntity != null ? CookingPotMenu.this.blockEntity.getCookTimeA() : CookingPotMenu.this.cookTimeA;
            }

            @Override
            public void set(int value) {
                CookingPotMenu.this.cookTimeA = value;
            }
        });
        this.cookTimeBData = this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return CookingPotMenu.this.blockEntity != null ? CookingPotMenu.this.blockEntity.getCookTimeB() : CookingPotMenu.this.cookTimeB;
            }

            @Override
            public void set(int value) {
                CookingPotMenu.this.cookTimeB = value;
            }
        });
        this.cookTimeTotalData = this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return CookingPotMenu.this.blockEntity != null ? CookingPotMenu.this.blockEntity.getCookTimeTotal() : CookingPotMenu.this.cookTimeTotal;
            }

            @Override
            public void set(int value) {
                CookingPotMenu.this.cookTimeTotal = value;
            }
        });

        // Throws if the container has fewer than 11 slots, so the fixed slot indices below always
        // exist.
        checkContainerSize(container, SLOT_COUNT);
        container.startOpen(playerInventory.player);

        // Only items the vanilla furnace accepts as fuel can be placed here.
        this.addSlot(new Slot(container, SLOT_FUEL, 11, 46) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return AbstractFurnaceBlockEntity.isFuel(stack);
            }
        });

        this.addSlot(new Slot(container, SLOT_A_ING_1, 40, 26));
        this.addSlot(new Slot(container, SLOT_A_ING_2, 58, 26));
        this.addSlot(new Slot(container, SLOT_A_ING_3, 76, 26));
        this.addSlot(new Slot(container, SLOT_A_PLATE, 100, 26) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(ModItems.PLATE.get()) || stack.is(Items.GLASS_BOTTLE) || stack.is(Items.BOWL);
            }
        });
        // Output only: players can take from it but never insert.
        this.addSlot(new Slot(container, SLOT_A_RESULT, 150, 26) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public boolean mayPickup(Player player) {
                return true;
            }
        });

        this.addSlot(new Slot(container, SLOT_B_ING_1, 40, 66));
        this.addSlot(new Slot(container, SLOT_B_ING_2, 58, 66));
        this.addSlot(new Slot(container, SLOT_B_ING_3, 76, 66));
        this.addSlot(new Slot(container, SLOT_B_PLATE, 100, 66) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(ModItems.PLATE.get()) || stack.is(Items.GLASS_BOTTLE) || stack.is(Items.BOWL);
            }
        });
        this.addSlot(new Slot(container, SLOT_B_RESULT, 150, 66) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public boolean mayPickup(Player player) {
                return true;
            }
        });

        // Menu slots 11 to 37 map to inventory indices 9 to 35 on an 18-pixel grid, and menu slots
        // 38 to 46 map to hotbar indices 0 to 8.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 118 + row * 18));
            }
        }

        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(playerInventory, col, 8 + col * 18, 176));
        }
    }

    /**
     * A missing buffer or a position without a cooking pot still yields an 11-slot container, so
     * the menu can be built and the size check passes.
     */
    private static Container getBlockEntityContainer(Inventory playerInventory, FriendlyByteBuf extraData) {
        if (extraData == null) {
            return new SimpleContainer(SLOT_COUNT);
        }

        BlockPos pos = extraData.readBlockPos();
        if (playerInventory.player.level().getBlockEntity(pos) instanceof CookingPotBlockEntity blockEntity) {
            return blockEntity;
        }

        return new SimpleContainer(SLOT_COUNT);
    }

    public int getFuelFill() {
        ItemStack fuel = this.container.getItem(SLOT_FUEL);
        if (fuel.isEmpty()) {
            return 0;
        }

        // The gauge is 13 steps scaled by stack fullness, for example 32 of 64 coal gives 32*13/64
        // = 6. The max of 1 guards the division.
        int max = Math.max(1, fuel.getMaxStackSize());
        return Math.min(13, fuel.getCount() * 13 / max);
    }

    public int getCookProgressPixelsA() {
        // Example: cookTimeA 70 with total 140 gives 70*18/140 = 9 pixels. A total of zero is
        // treated as 1, and the result is capped at the bar width.
        int total = Math.max(1, this.cookTimeTotal);
        return Math.min(PROGRESS_BAR_WIDTH, this.cookTimeA * PROGRESS_BAR_WIDTH / total);
    }

    public int getCookProgressPixelsB() {
        int total = Math.max(1, this.cookTimeTotal);
        return Math.min(PROGRESS_BAR_WIDTH, this.cookTimeB * PROGRESS_BAR_WIDTH / total);
    }

    @Override
    public boolean stillValid(Player player) {
        return this.container.stillValid(player);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // No block entity means there are no recipe slots to fill from.
        if (this.blockEntity == null) {
            return false;
        }

        // Button ids at or above the offset ask to fill the recipe slots as much as possible
        boolean fillAll = id >= BUTTON_SHIFT_OFFSET;
        // Example: id 1003 gives recipe index 3 with fillAll, and id 3 gives recipe 3 without it.
        int recipeIndex = fillAll ? id - BUTTON_SHIFT_OFFSET : id;
        return this.blockEntity.fillRecipeSlotsFromPlayer(player, recipeIndex, fillAll);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack itemstack = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot != null && slot.hasItem()) {
            ItemStack stackInSlot = slot.getItem();
            itemstack = stackInSlot.copy();

            // Pot slots empty into the player inventory, searching from the end so the hotbar is
            // tried first.
            if (index < SLOT_COUNT) {
                if (!this.moveItemStackTo(stackInSlot, SLOT_COUNT, this.slots.size(), true)) {
                    return ItemStack.EMPTY;
                }
            } else if (stackInSlot.is(ModItems.PLATE.get()) || stackInSlot.is(Items.GLASS_BOTTLE) || stackInSlot.is(Items.BOWL)) {
                if (!this.moveItemStackTo(stackInSlot, SLOT_A_PLATE, SLOT_A_PLATE + 1, false)
                        && !this.moveItemStackTo(stackInSlot, SLOT_B_PLATE, SLOT_B_PLATE + 1, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (AbstractFurnaceBlockEntity.isFuel(stackInSlot)) {
                if (!this.moveItemStackTo(stackInSlot, SLOT_FUEL, SLOT_FUEL + 1, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (!this.moveItemStackTo(stackInSlot, SLOT_A_ING_1, SLOT_A_ING_3 + 1, false)
                    && !this.moveItemStackTo(stackInSlot, SLOT_B_ING_1, SLOT_B_ING_3 + 1, false)) {
                if (index >= SLOT_COUNT && index < SLOT_COUNT + 27) {
                    if (!this.moveItemStackTo(stackInSlot, SLOT_COUNT + 27, this.slots.size(), false)) {
                        return ItemStack.EMPTY;
                    }
                } else if (!this.moveItemStackTo(stackInSlot, SLOT_COUNT, SLOT_COUNT + 27, false)) {
                    return ItemStack.EMPTY;
                }
            }

            // A fully moved stack clears the source slot. Otherwise the slot is marked changed so
            // the reduced count is saved and synced.
            if (stackInSlot.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }

            // If nothing moved, returning EMPTY ends the repeated shift-click loop.
            if (stackInSlot.getCount() == itemstack.getCount()) {
                return ItemStack.EMPTY;
            }

            slot.onTake(player, stackInSlot);
        }

        return itemstack;
    }

    @Override
    public void removed(Player player) {
        // Balances the startOpen call made in the constructor.
        super.removed(player);
        this.container.stopOpen(player);
    }
}
