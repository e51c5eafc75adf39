// Stand-in for Minecraft's StonecutterMenu (plain in-memory version for running the mod without the game).
// The stand-in has no recipe manager, so the recipe list starts empty for every input; choosing a listed
// recipe fills the result slot and taking the result uses one input.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraft.world.level.Level;

public class StonecutterMenu extends AbstractContainerMenu {
    public static final int INPUT_SLOT = 0;
    public static final int RESULT_SLOT = 1;

    private final ContainerLevelAccess access;
    private final DataSlot selectedRecipeIndex = DataSlot.standalone();
    private final Level level;
    private List<RecipeHolder<StonecutterRecipe>> recipes = new ArrayList<>();
    private ItemStack input = ItemStack.EMPTY;
    final Slot inputSlot;
    final Slot resultSlot;
    public final Container container = new SimpleContainer(1) {
        @Override
        public void setChanged() {
            super.setChanged();
            StonecutterMenu.this.slotsChanged(this);
        }
    };
    final ResultContainer resultContainer = new ResultContainer();

    public StonecutterMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, ContainerLevelAccess.NULL);
    }

    public StonecutterMenu(int containerId, Inventory playerInventory, ContainerLevelAccess access) {
        super(MenuType.STONECUTTER, containerId);
        this.access = access;
        this.level = playerInventory.player.level();
        this.inputSlot = addSlot(new Slot(container, 0, 20, 33));
        this.resultSlot = addSlot(new Slot(resultContainer, 1, 143, 33) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                // Only the input is used up here, while the game's slot also runs the crafted
                // hook, awards the used recipe and plays the take sound.
                ItemStack used = inputSlot.remove(1);
                if (!used.isEmpty()) {
                    setupResultSlot();
                }
                super.onTake(player, stack);
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
        }
        addDataSlot(selectedRecipeIndex);
        selectedRecipeIndex.set(-1);
    }

    public int getSelectedRecipeIndex() {
        return selectedRecipeIndex.get();
    }

    public List<RecipeHolder<StonecutterRecipe>> getRecipes() {
        return recipes;
    }

    public int getNumRecipes() {
        return recipes.size();
    }

    public boolean hasInputItem() {
        return inputSlot.hasItem() && !recipes.isEmpty();
    }

    @Override
    public boolean stillValid(Player player) {
        // Always true in this stub, unlike the game's menu, which closes once the stonecutter
        // block is gone or the player is out of reach.
        return true;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id >= 0 && id < recipes.size()) {
            selectedRecipeIndex.set(id);
            setupResultSlot();
        }
        return true;
    }

    @Override
    public void slotsChanged(Container changed) {
        ItemStack now = inputSlot.getItem();
        if (!now.is(input.getItem())) {
            input = now.copy();
            setupRecipeList(changed, now);
        }
    }

    private void setupRecipeList(Container container, ItemStack stack) {
        recipes.clear();
        selectedRecipeIndex.set(-1);
        resultSlot.set(ItemStack.EMPTY);
    }

    void setupResultSlot() {
        int index = selectedRecipeIndex.get();
        if (!recipes.isEmpty() && index >= 0 && index < recipes.size()) {
            RecipeHolder<StonecutterRecipe> recipe = recipes.get(index);
            ItemStack result = recipe.value().assemble(new SingleRecipeInput(container.getItem(0)), level.registryAccess());
            resultContainer.setRecipeUsed(recipe);
            resultSlot.set(result);
        } else {
            resultSlot.set(ItemStack.EMPTY);
        }
        broadcastChanges();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot.hasItem()) {
            ItemStack stack = slot.getItem();
            result = stack.copy();
            // Slots past the input go only to the input slot in this stub, unlike the game's menu,
            // which sends items there only when a stonecutting recipe accepts them and otherwise
            // moves them between main inventory and hotbar.
            if (index == RESULT_SLOT) {
                if (!moveItemStackTo(stack, 2, 38, true)) {
                    return ItemStack.EMPTY;
                }
                slot.onTake(player, stack);
            } else if (index == INPUT_SLOT) {
                if (!moveItemStackTo(stack, 2, 38, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (!moveItemStackTo(stack, 0, 1, false)) {
                return ItemStack.EMPTY;
            }
            if (stack.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            }
            slot.setChanged();
            if (stack.getCount() == result.getCount()) {
                return ItemStack.EMPTY;
            }
        }
        return result;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        resultContainer.removeItemNoUpdate(1);
        // The input is cleared even with ContainerLevelAccess.NULL, while the game clears it
        // through the access, which does nothing for NULL.
        clearContainer(player, container);
    }
}
