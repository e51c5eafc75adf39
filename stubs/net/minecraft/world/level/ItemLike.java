// Stand-in for Minecraft's ItemLike (plain in-memory version for running the mod without the game).
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
