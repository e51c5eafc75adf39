/*
 * Builds the chicken farm's container menu and keeps the client screen in step with the farm. Farm
 * slots are added first, then the 27 main-inventory slots, then the 9 hotbar slots, and
 * quickMoveStack relies on that order for its index ranges. The seven ContainerData values are
 * registered with addDataSlots, so the client's SimpleContainerData is filled by sync and the
 * getters read it. The container is opened in the constructor and closed in removed.
 */
package fr.belretix.eryndorrpressources.world.inventory;

import fr.belretix.eryndorrpressources.block.entity.ChickenFarmBlockEntity;
import fr.belretix.eryndorrpressources.init.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Menu du poulailler : la couveuse (slot 0), la mangeoire (slot 1) et les quatre emplacements du
 * nid de ponte (slots 2 à 5), suivis des 36 emplacements de l'inventaire du joueur.
 */
public class ChickenFarmMenu extends AbstractContainerMenu {
    /**
     * Copied from the block entity so that menu slot numbers and container indices stay the same
     * for the farm slots.
     */
    private static final int SLOT_INCUBATOR = ChickenFarmBlockEntity.SLOT_INCUBATOR;
    private static final int SLOT_FEED = ChickenFarmBlockEntity.SLOT_FEED;
    private static final int SLOT_COUNT = ChickenFarmBlockEntity.CONTAINER_SIZE;
    /**
     * Same indices as the block entity's dataAccess: chickens, incubation, incubation total, feed,
     * feed max, laying progress, laying total.
     */
    private static final int DATA_COUNT = 7;

    private final Container container;
    private final ContainerData data;

    /**
     * Client path: the container comes from the position in extraData, and the data starts at zero
     * until the first sync.
     */
    public ChickenFarmMenu(int id, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(id, playerInventory, getBlockEntityContainer(playerInventory, extraData), new SimpleContainerData(DATA_COUNT));
    }

    public ChickenFarmMenu(int id, Inventory playerInventory, Container container, ContainerData data) {
        super(ModMenus.CHICKEN_FARM.get(), id);
        // Both checks throw if the container or the data is smaller than the farm needs, which
        // protects the fixed indices used below.
        checkContainerSize(container, SLOT_COUNT);
        checkContainerDataCount(data, DATA_COUNT);
        this.container = container;
        this.data = data;
        // Paired with stopOpen in removed.
        container.startOpen(playerInventory.player);

        this.addSlot(new Slot(container, SLOT_INCUBATOR, 20, 38) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Items.EGG);
            }
        });
        this.addSlot(new Slot(container, SLOT_FEED, 56, 38) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return ChickenFarmBlockEntity.isFeedItem(stack);
            }
        });

        // Nid de ponte 2 x 2 : on ne peut qu'y récupérer les œufs.
        int[][] nest = {{113, 37}, {133, 37}, {113, 57}, {133, 57}};
        for (int i = 0; i < nest.length; i++) {
            // Menu slots 2 to 5 map to container indices SLOT_OUTPUT_1 to SLOT_OUTPUT_1 + 3; since
            // mayPlace is false, only the farm fills them.
            this.addSlot(new Slot(container, ChickenFarmBlockEntity.SLOT_OUTPUT_1 + i, nest[i][0], nest[i][1]) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }
            });
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 are the main rows; for example, row 1, col 4 is index
                // 22 at x 80, y 134.
                this.addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 116 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar indices 0 to 8 sit 58 pixels below the first main row.
            this.addSlot(new Slot(playerInventory, col, 8 + col * 18, 174));
        }

        this.addDataSlots(data);
    }

    /**
     * Client side: the farm position comes in the extra data. Without it, or without a farm there,
     * an empty 6-slot container keeps the menu usable.
     */
    private static Container getBlockEntityContainer(Inventory playerInventory, FriendlyByteBuf extraData) {
        if (extraData == null) {
            return new SimpleContainer(SLOT_COUNT);
        }
        // Reads exactly one BlockPos, which must match what the server wrote when it opened the
        // menu.
        BlockPos pos = extraData.readBlockPos();
        if (playerInventory.player.level().getBlockEntity(pos) instanceof ChickenFarmBlockEntity farm) {
            return farm;
        }
        return new SimpleContainer(SLOT_COUNT);
    }

    public int getChickensCount() {
        return this.data.get(0);
    }

    public int getIncubateProgress() {
        return this.data.get(1);
    }

    /** Falls back to the block entity constant until the first sync, so no bar divides by 0. */
    public int getIncubateTotal() {
        // A value of 0 or less means nothing has been synced yet, so the block entity's default
        // total is used instead.
        int total = this.data.get(2);
        return total > 0 ? total : ChickenFarmBlockEntity.INCUBATE_TIME_TOTAL;
    }

    public int getFeedLevel() {
        return this.data.get(3);
    }

    public int getFeedMax() {
        int max = this.data.get(4);
        return max > 0 ? max : ChickenFarmBlockEntity.FEED_MAX;
    }

    public int getProduceProgress() {
        return this.data.get(5);
    }

    public int getProduceTotal() {
        int total = this.data.get(6);
        return total > 0 ? total : ChickenFarmBlockEntity.BASE_PRODUCE_TIME;
    }

    @Override
    public boolean stillValid(Player player) {
        return this.container.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack itemstack = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot != null && slot.hasItem()) {
            ItemStack stackInSlot = slot.getItem();
            itemstack = stackInSlot.copy();

            // The ranges assume SLOT_COUNT equals the six farm slots added above, so SLOT_COUNT to
            // SLOT_COUNT + 26 is the main inventory and SLOT_COUNT + 27 onward is the hotbar.
            if (index < SLOT_COUNT) {
                // Farm slots go to the player inventory, hotbar first.
                if (!this.moveItemStackTo(stackInSlot, SLOT_COUNT, this.slots.size(), true)) {
                    return ItemStack.EMPTY;
                }
            } else if (stackInSlot.is(Items.EGG)) {
                if (!this.moveItemStackTo(stackInSlot, SLOT_INCUBATOR, SLOT_INCUBATOR + 1, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (ChickenFarmBlockEntity.isFeedItem(stackInSlot)) {
                if (!this.moveItemStackTo(stackInSlot, SLOT_FEED, SLOT_FEED + 1, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (index < SLOT_COUNT + 27) {
                // Main inventory to hotbar.
                if (!this.moveItemStackTo(stackInSlot, SLOT_COUNT + 27, this.slots.size(), false)) {
                    return ItemStack.EMPTY;
                }
            } else if (!this.moveItemStackTo(stackInSlot, SLOT_COUNT, SLOT_COUNT + 27, false)) {
                return ItemStack.EMPTY;
            }

            // setByPlayer with EMPTY clears a slot that was fully moved; otherwise setChanged
            // records the smaller count.
            if (stackInSlot.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }

            // If the count did not change, nothing moved. Returning EMPTY ends the vanilla
            // shift-click loop that calls this method again while it returns a stack.
            if (stackInSlot.getCount() == itemstack.getCount()) {
                return ItemStack.EMPTY;
            }

            // onTake runs only after some items have moved, for example 5 of 16 eggs, so take
            // callbacks see a real removal.
            slot.onTake(player, stackInSlot);
        }

        return itemstack;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Closes the startOpen made in the constructor, once for each player who opened this menu.
        this.container.stopOpen(player);
    }
}
