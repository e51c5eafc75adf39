package fr.belretix.eryndorrpressources.item;

import fr.belretix.eryndorrpressources.init.ModItems;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;

/**
 * Assiette œuf et steak : plat complet servi sur une assiette.
 */
public class EggSteakPlateItem extends Item {

    /**
     * Fixed values: stacks of 16, 10 nutrition points, saturation modifier 8.0. The empty
     * plate goes back to the player once eaten; the plate is registered before the dishes, so it
     * already exists when this item is built.
     */
    public EggSteakPlateItem() {
        // The plate is fetched when this item is constructed, so this dish must be registered
        // after ModItems.PLATE.
        super(new Item.Properties()
                .stacksTo(16)
                .food(new FoodProperties.Builder()
                        .nutrition(10)
                        .saturationModifier(8.0f)
                        .usingConvertsTo(ModItems.PLATE.get())
                        .build()));
    }
}
