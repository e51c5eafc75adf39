// Stand-in for Minecraft's HoeItem (plain in-memory version for running the mod without the game).
package net.minecraft.world.item;

/**
 * Using it on dirt tills nothing here, unlike Minecraft's hoe.
 */
public class HoeItem extends DiggerItem {
    public HoeItem(Tier tier, Item.Properties properties) {
        super(tier, DiggerItem.mineable("hoe"), properties);
    }
}
