// Stand-in for Minecraft's Enchantment (plain in-memory version for running the mod without the game).
// Enchantments are data-driven in 1.21; here one holds its name and level range only.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public record Enchantment(Component description, int minLevel, int maxLevel) {
    public int getMinLevel() {
        return minLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        // Unlike Minecraft, curses are not coloured red and other enchantments are not coloured
        // gray.
        MutableComponent name = enchantment.value().description().copy();
        if (level != 1 || enchantment.value().getMaxLevel() != 1) {
            name.append(" ").append(Component.translatable("enchantment.level." + level));
        }
        return name;
    }
}
