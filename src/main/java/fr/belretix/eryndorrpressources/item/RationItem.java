package fr.belretix.eryndorrpressources.item;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;

/**
 * Ration : repas de voyage simple et nourrissant.
 */
public class RationItem extends Item {

    /**
     * Fixed values: stacks of 16, 7 nutrition points, saturation modifier 5.0.
     */
    public RationItem() {
        // No conversion item and no fast(), so it is eaten at normal speed and leaves nothing
        // behind.
        super(new Item.Properties()
                .stacksTo(16)
                .food(new FoodProperties.Builder()
                        .nutrition(7)
                        .saturationModifier(5.0f)
                        .build()));
    }
}
