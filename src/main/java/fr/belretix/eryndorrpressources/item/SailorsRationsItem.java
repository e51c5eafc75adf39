package fr.belretix.eryndorrpressources.item;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;

/**
 * Rations de marin : vivres secs et salés qui se conservent en mer.
 */
public class SailorsRationsItem extends Item {

    /**
     * Fixed values: stacks of 16, 8 nutrition points, saturation modifier 6.0.
     */
    public SailorsRationsItem() {
        // Plain food like the ration: normal eating speed, and nothing is returned to the player
        // once eaten.
        super(new Item.Properties()
                .stacksTo(16)
                .food(new FoodProperties.Builder()
                        .nutrition(8)
                        .saturationModifier(6.0f)
                        .build()));
    }
}
