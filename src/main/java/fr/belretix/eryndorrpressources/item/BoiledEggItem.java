/*
 * Defines a stackable food item that restores 6 nutrition with a 7.0 saturation modifier.
 */
package fr.belretix.eryndorrpressources.item;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;

/**
 * Œuf bouilli : aliment simple.
 */
public class BoiledEggItem extends Item {

    public BoiledEggItem() {
        super(new Item.Properties()
                .stacksTo(64)
                .food(new FoodProperties.Builder()
                        .nutrition(6)
                        .saturationModifier(7.0f)
                        .build()));
    }
}
