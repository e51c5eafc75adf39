/*
 * Plain item with default properties and no behaviour of its own.
 */
package fr.belretix.eryndorrpressources.item;

import net.minecraft.world.item.Item;

public class PlateItem extends Item {

    public PlateItem() {
        super(new Properties());
    }
}
