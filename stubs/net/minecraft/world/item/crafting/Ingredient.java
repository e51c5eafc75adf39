// Stand-in for Minecraft's Ingredient (plain in-memory version for running the mod without the game).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), null);

    private final List<ItemStack> stacks;
    @Nullable
    private final TagKey<Item> tag;

    private Ingredient(List<ItemStack> stacks, @Nullable TagKey<Item> tag) {
        this.stacks = stacks;
        this.tag = tag;
    }

    public static Ingredient of() {
        return EMPTY;
    }

    /**
     * Air is kept as a stack here, so Ingredient.of(Items.AIR) is not EMPTY, unlike Minecraft,
     * which drops empty stacks and returns EMPTY.
     */
    public static Ingredient of(ItemLike... items) {
        List<ItemStack> list = new ArrayList<>();
        for (ItemLike item : items) {
            list.add(new ItemStack(item));
        }
        return list.isEmpty() ? EMPTY : new Ingredient(List.copyOf(list), null);
    }

    public static Ingredient of(ItemStack... stacks) {
        List<ItemStack> list = new ArrayList<>();
        for (ItemStack stack : stacks) {
            if (!stack.isEmpty()) {
                list.add(stack.copy());
            }
        }
        return list.isEmpty() ? EMPTY : new Ingredient(List.copyOf(list), null);
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(), tag);
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (isEmpty()) {
            return stack.isEmpty();
        }
        if (tag != null && stack.is(tag)) {
            return true;
        }
        for (ItemStack here : stacks) {
            if (stack.is(here.getItem())) {
                return true;
            }
        }
        return false;
    }

    /** The matching stacks (for a tag: every registered item in it). */
    public ItemStack[] getItems() {
        List<ItemStack> list = new ArrayList<>(stacks);
        if (tag != null) {
            for (Item item : BuiltInRegistries.ITEM) {
                if (item.builtInRegistryHolder().is(tag)) {
                    list.add(new ItemStack(item));
                }
            }
        }
        return list.toArray(new ItemStack[0]);
    }

    public boolean isEmpty() {
        return stacks.isEmpty() && tag == null;
    }

    @Override
    public String toString() {
        return tag != null ? "#" + tag.location() : Arrays.toString(stacks.toArray());
    }
}
