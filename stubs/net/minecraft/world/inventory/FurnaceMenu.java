// Stand-in for Minecraft's FurnaceMenu: the plain furnace's menu (smelting recipes)
// (plain in-memory version for running the mod without the game).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.crafting.RecipeType;

public class FurnaceMenu extends AbstractFurnaceMenu {
    public FurnaceMenu(int containerId, Inventory playerInventory) {
        super(MenuType.FURNACE, RecipeType.SMELTING, containerId, playerInventory);
    }

    public FurnaceMenu(int containerId, Inventory playerInventory, Container container, ContainerData data) {
        super(MenuType.FURNACE, RecipeType.SMELTING, containerId, playerInventory, container, data);
    }
}
