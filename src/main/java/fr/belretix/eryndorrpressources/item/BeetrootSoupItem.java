package fr.belretix.eryndorrpressources.item;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Soupe de betterave : servie dans un bol, rendu une fois la soupe mangée.
 */
public class BeetrootSoupItem extends Item {

    /**
     * Fixed values: one per stack like the vanilla soups, 8 nutrition points, saturation modifier
     * 6.0; eating it gives the bowl back.
     */
    public BeetrootSoupItem() {
        // Items.BOWL is a vanilla item, so unlike the plates it needs no registration order. One
        // per stack matches the vanilla stews.
        super(new Item.Properties()
                .stacksTo(1)
                .food(new FoodProperties.Builder()
                        .nutrition(8)
                        .saturationModifier(6.0f)
                        .usingConvertsTo(Items.BOWL)
                        .build()));
    }
}
