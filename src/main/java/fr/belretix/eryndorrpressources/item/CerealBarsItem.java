package fr.belretix.eryndorrpressources.item;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;

/**
 * Barres de céréales : en-cas léger qui se mange rapidement.
 */
public class CerealBarsItem extends Item {

    /**
     * Fixed values: stacks of 64, 4 nutrition points, saturation modifier 3.0; eaten in half the usual time.
     */
    public CerealBarsItem() {
        // No usingConvertsTo is set, so nothing is handed back after eating. fast() is the only
        // change from a plain food.
        super(new Item.Properties()
                .stacksTo(64)
                .food(new FoodProperties.Builder()
                        .nutrition(4)
                        .saturationModifier(3.0f)
                        .fast()
                        .build()));
    }
}
