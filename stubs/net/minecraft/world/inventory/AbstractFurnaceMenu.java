// Stand-in for Minecraft's AbstractFurnaceMenu: input, fuel and result slots over a furnace's container, the
// player's inventory, and the furnace's burn/cook values (no recipe book)
// (plain in-memory version for running the mod without the game).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

public abstract class AbstractFurnaceMenu extends AbstractContainerMenu {
    public static final int INGREDIENT_SLOT = 0;
    public static final int FUEL_SLOT = 1;
    public static final int RESULT_SLOT = 2;
    private static final int INV_SLOT_START = 3;
    private static final int INV_SLOT_END = 30;
    private static final int USE_ROW_SLOT_END = 39;

    private final Container container;
    private final ContainerData data;
    protected final Level level;
    private final RecipeType<? extends AbstractCookingRecipe> recipeType;

    protected AbstractFurnaceMenu(MenuType<?> menuType, RecipeType<? extends AbstractCookingRecipe> recipeType, int containerId, Inventory playerInventory) {
        this(menuType, recipeType, containerId, playerInventory, new SimpleContainer(3), new SimpleContainerData(4));
    }

    protected AbstractFurnaceMenu(MenuType<?> menuType, RecipeType<? extends AbstractCookingRecipe> recipeType, int containerId,
            Inventory playerInventory, Container container, ContainerData data) {
        super(menuType, containerId);
        checkContainerSize(container, 3);
        checkContainerDataCount(data, 4);
        this.container = container;
        this.data = data;
        this.recipeType = recipeType;
        this.level = playerInventory.player.level();
        addSlot(new Slot(container, INGREDIENT_SLOT, 56, 17));
        addSlot(new FurnaceFuelSlot(this, container, FUEL_SLOT, 56, 53));
        addSlot(new FurnaceResultSlot(playerInventory.player, container, RESULT_SLOT, 116, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
        }
        addDataSlots(data);
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index == RESULT_SLOT) {
            if (!moveItemStackTo(stack, INV_SLOT_START, USE_ROW_SLOT_END, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(stack, copy);
        } else if (index != FUEL_SLOT && index != INGREDIENT_SLOT) {
            if (canSmelt(stack)) {
                if (!moveItemStackTo(stack, INGREDIENT_SLOT, INGREDIENT_SLOT + 1, false)) return ItemStack.EMPTY;
            } else if (isFuel(stack)) {
                if (!moveItemStackTo(stack, FUEL_SLOT, FUEL_SLOT + 1, false)) return ItemStack.EMPTY;
            } else if (index < INV_SLOT_END) {
                if (!moveItemStackTo(stack, INV_SLOT_END, USE_ROW_SLOT_END, false)) return ItemStack.EMPTY;
            } else if (!moveItemStackTo(stack, INV_SLOT_START, INV_SLOT_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, INV_SLOT_START, USE_ROW_SLOT_END, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        if (stack.getCount() == copy.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return copy;
    }

    protected boolean canSmelt(ItemStack stack) {
        return level.getRecipeManager().getRecipeFor(recipeType, new SingleRecipeInput(stack), level).isPresent();
    }

    protected boolean isFuel(ItemStack stack) {
        return AbstractFurnaceBlockEntity.isFuel(stack);
    }

    public float getBurnProgress() {
        int progress = data.get(2);
        int total = data.get(3);
        return total != 0 && progress != 0 ? Math.min(1.0F, (float) progress / total) : 0.0F;
    }

    public float getLitProgress() {
        int duration = data.get(1);
        // Caps the ratio at 1 but, unlike the game, which clamps it to 0..1, lets a negative burn
        // value through as a negative result; getBurnProgress above does the same.
        return Math.min(1.0F, (float) data.get(0) / (duration == 0 ? AbstractFurnaceBlockEntity.BURN_TIME_STANDARD : duration));
    }

    public boolean isLit() {
        return data.get(0) > 0;
    }
}
