// Stand-in for Minecraft's AbstractFurnaceBlockEntity (plain in-memory version for running the mod without the game).
// Three slots (input, fuel, result), burn and cook time, and the server ticker that lights fuel and cooks the
// input by the level's recipes of this furnace's type. No recipe-book or experience bookkeeping.
package net.minecraft.world.level.block.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Implements only Container and MenuProvider, whereas the game's furnace extends
 * BaseContainerBlockEntity and is also a WorldlyContainer. So this stub has no per-side slot rules
 * for hoppers and no lock or custom name. createMenu here builds a menu for any player, and
 * getDisplayName always gives the default name.
 */
public abstract class AbstractFurnaceBlockEntity extends BlockEntity implements Container, MenuProvider {
    protected static final int SLOT_INPUT = 0;
    protected static final int SLOT_FUEL = 1;
    protected static final int SLOT_RESULT = 2;
    public static final int BURN_TIME_STANDARD = 200;

    protected NonNullList<ItemStack> items = NonNullList.withSize(3, ItemStack.EMPTY);
    int litTime;
    int litDuration;
    int cookingProgress;
    int cookingTotalTime;
    private final RecipeType<? extends AbstractCookingRecipe> recipeType;
    protected final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> litTime;
                case 1 -> litDuration;
                case 2 -> cookingProgress;
                case 3 -> cookingTotalTime;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case 0 -> litTime = value;
                case 1 -> litDuration = value;
                case 2 -> cookingProgress = value;
                case 3 -> cookingTotalTime = value;
                default -> { }
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    };

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, RecipeType<? extends AbstractCookingRecipe> recipeType) {
        super(type, pos, state);
        this.recipeType = recipeType;
    }

    /** Vanilla's burn times (ticks), told apart by item id (the stand-in has no furnace-fuel data map). */
    private static int burnTime(Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        // Any item outside the minecraft namespace burns for 0 here. The game reads burn times
        // from item data, so modded items can be fuel there. Slabs count here only when their id
        // contains oak, while the game burns every wooden slab for 150.
        if (id == null || !id.getNamespace().equals("minecraft")) return 0;
        String path = id.getPath();
        if (path.equals("lava_bucket")) return 20000;
        if (path.equals("coal_block")) return 16000;
        if (path.equals("dried_kelp_block")) return 4001;
        if (path.equals("blaze_rod")) return 2400;
        if (path.equals("coal") || path.equals("charcoal")) return 1600;
        if (path.endsWith("_log") || path.endsWith("_wood") || path.endsWith("_planks") || path.endsWith("_fence")
                || path.equals("crafting_table") || path.equals("chest") || path.equals("barrel")) return 300;
        if (path.endsWith("_door") && !path.startsWith("iron")) return 200;
        if (path.endsWith("_slab") && path.contains("oak")) return 150;
        if (path.equals("stick") || path.equals("bowl") || path.endsWith("_sapling")) return 100;
        if (path.equals("bamboo")) return 50;
        return 0;
    }

    /** Every registered fuel with its burn time in ticks. */
    public static Map<Item, Integer> getFuel() {
        Map<Item, Integer> fuels = new LinkedHashMap<>();
        for (Item item : BuiltInRegistries.ITEM) {
            int time = burnTime(item);
            if (time > 0) fuels.put(item, time);
        }
        return fuels;
    }

    public static boolean isFuel(ItemStack stack) {
        return !stack.isEmpty() && burnTime(stack.getItem()) > 0;
    }

    protected int getBurnDuration(ItemStack fuel) {
        return fuel.isEmpty() ? 0 : burnTime(fuel.getItem());
    }

    private boolean isLit() {
        return litTime > 0;
    }

    @Nullable
    private RecipeHolder<? extends AbstractCookingRecipe> recipeFor(Level level, ItemStack input) {
        return input.isEmpty() ? null : level.getRecipeManager().getRecipeFor(recipeType, new SingleRecipeInput(input), level).orElse(null);
    }

    private int totalCookTime(Level level) {
        RecipeHolder<? extends AbstractCookingRecipe> recipe = recipeFor(level, items.get(SLOT_INPUT));
        return recipe == null ? BURN_TIME_STANDARD : recipe.value().getCookingTime();
    }

    private boolean canBurn(Level level, @Nullable RecipeHolder<? extends AbstractCookingRecipe> recipe) {
        if (recipe == null || items.get(SLOT_INPUT).isEmpty()) return false;
        ItemStack made = recipe.value().assemble(new SingleRecipeInput(items.get(SLOT_INPUT)), level.registryAccess());
        if (made.isEmpty()) return false;
        ItemStack result = items.get(SLOT_RESULT);
        if (result.isEmpty()) return true;
        if (!ItemStack.isSameItemSameComponents(result, made)) return false;
        int total = result.getCount() + made.getCount();
        return total <= getMaxStackSize() && total <= result.getMaxStackSize();
    }

    private void burn(Level level, RecipeHolder<? extends AbstractCookingRecipe> recipe) {
        ItemStack input = items.get(SLOT_INPUT);
        ItemStack made = recipe.value().assemble(new SingleRecipeInput(input), level.registryAccess());
        ItemStack result = items.get(SLOT_RESULT);
        if (result.isEmpty()) {
            items.set(SLOT_RESULT, made.copy());
        } else {
            result.grow(made.getCount());
        }
        // Only the input shrinks here. When a wet sponge is dried, the game also turns an empty
        // bucket in the fuel slot into a water bucket; this stub does not.
        input.shrink(1);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace) {
        boolean wasLit = furnace.isLit();
        boolean changed = false;
        if (furnace.isLit()) furnace.litTime--;
        ItemStack fuel = furnace.items.get(SLOT_FUEL);
        boolean hasInput = !furnace.items.get(SLOT_INPUT).isEmpty();
        if (furnace.isLit() || !fuel.isEmpty() && hasInput) {
            RecipeHolder<? extends AbstractCookingRecipe> recipe = furnace.recipeFor(level, furnace.items.get(SLOT_INPUT));
            if (!furnace.isLit() && furnace.canBurn(level, recipe)) {
                furnace.litTime = furnace.getBurnDuration(fuel);
                furnace.litDuration = furnace.litTime;
                if (furnace.isLit()) {
                    changed = true;
                    Item remainder = fuel.getItem().getCraftingRemainingItem();
                    fuel.shrink(1);
                    if (fuel.isEmpty()) furnace.items.set(SLOT_FUEL, remainder == null ? ItemStack.EMPTY : new ItemStack(remainder));
                }
            }
            if (furnace.isLit() && furnace.canBurn(level, recipe)) {
                furnace.cookingProgress++;
                if (furnace.cookingProgress == furnace.cookingTotalTime) {
                    furnace.cookingProgress = 0;
                    furnace.burn(level, recipe);
                    furnace.cookingTotalTime = furnace.totalCookTime(level);
                    changed = true;
                }
            } else {
                furnace.cookingProgress = 0;
            }
        } else if (furnace.cookingProgress > 0) {
            furnace.cookingProgress = Mth.clamp(furnace.cookingProgress - 2, 0, furnace.cookingTotalTime);
        }
        if (wasLit != furnace.isLit()) {
            changed = true;
            state = state.setValue(AbstractFurnaceBlock.LIT, furnace.isLit());
            level.setBlock(pos, state, 3);
        }
        if (changed) setChanged(level, pos, state);
    }

    protected abstract Component getDefaultName();

    protected abstract AbstractContainerMenu createMenu(int containerId, Inventory inventory);

    @Override
    public Component getDisplayName() {
        return getDefaultName();
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return createMenu(containerId, inventory);
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack removed = ContainerHelper.removeItem(items, slot, amount);
        if (!removed.isEmpty()) setChanged();
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(items, slot);
    }

    /** A new kind of input restarts the cooking. */
    @Override
    public void setItem(int slot, ItemStack stack) {
        ItemStack before = items.get(slot);
        boolean same = !stack.isEmpty() && ItemStack.isSameItemSameComponents(before, stack);
        items.set(slot, stack);
        stack.limitSize(getMaxStackSize(stack));
        if (slot == SLOT_INPUT && !same && level != null) {
            cookingTotalTime = totalCookTime(level);
            cookingProgress = 0;
            setChanged();
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        if (slot == SLOT_RESULT) return false;
        if (slot != SLOT_FUEL) return true;
        ItemStack fuel = items.get(SLOT_FUEL);
        return isFuel(stack) || stack.is(Items.BUCKET) && !fuel.is(Items.BUCKET);
    }

    @Override
    public void clearContent() {
        items.clear();
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
        litTime = tag.getShort("BurnTime");
        cookingProgress = tag.getShort("CookTime");
        cookingTotalTime = tag.getShort("CookTimeTotal");
        litDuration = getBurnDuration(items.get(SLOT_FUEL));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putShort("BurnTime", (short) litTime);
        tag.putShort("CookTime", (short) cookingProgress);
        tag.putShort("CookTimeTotal", (short) cookingTotalTime);
        ContainerHelper.saveAllItems(tag, items, registries);
    }
}
