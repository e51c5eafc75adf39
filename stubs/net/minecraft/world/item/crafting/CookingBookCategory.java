// Stand-in for Minecraft's CookingBookCategory: the recipe-book tab a cooking recipe's "category" names.
package net.minecraft.world.item.crafting;

public enum CookingBookCategory {
    FOOD, BLOCKS, MISC
}
