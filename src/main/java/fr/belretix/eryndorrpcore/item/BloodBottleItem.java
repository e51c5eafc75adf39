/*
 * Block item for the registered blood bottle block, which stacks to 64 and shows uncommon rarity;
 * the block is fetched from its registry holder when the item is built.
 */
package fr.belretix.eryndorrpcore.item;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModBlocks;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class BloodBottleItem extends BlockItem {
    public BloodBottleItem(){
        super(EryndorrpCoreModBlocks.BLOOD_BOTTLE.get(), new Item.Properties()
                        .stacksTo(64)
                        .rarity(Rarity.UNCOMMON)
        );
    }

}
