// Stand-in for Minecraft's AxeItem (plain in-memory version for running the mod without the game).
package net.minecraft.world.item;

/**
 * Using it on a log strips nothing here, unlike Minecraft's axe.
 */
public class AxeItem extends DiggerItem {
    public AxeItem(Tier tier, Item.Properties properties) {
        super(tier, DiggerItem.mineable("axe"), properties);
    }
}
