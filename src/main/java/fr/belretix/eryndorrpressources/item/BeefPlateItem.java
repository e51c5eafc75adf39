package fr.belretix.eryndorrpressources.item;

import fr.belretix.eryndorrpressources.init.ModItems;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;

/**
 * Assiette de bœuf : plat complet servi sur une assiette.
 */
public class BeefPlateItem extends Item {

    /**
     * Fixed values: stacks of 16, 12 nutrition points, saturation modifier 9.0. The empty
     * plate goes back to the player once eaten; the plate is registered before the dishes, so it
     * already exists when this item is built.
     */
    public BeefPlateItem() {
        // ModItems.PLATE.get() runs here in the constructor, not when the dish is eaten, which is
        // why the plate must already be registered.
        super(new Item.Properties()
                .stacksTo(16)
                .food(new FoodProperties.Builder()
                        .nutrition(12)
                        .saturationModifier(9.0f)
                        .usingConvertsTo(ModItems.PLATE.get())
                        .build()));
    }
}
