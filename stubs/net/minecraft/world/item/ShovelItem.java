// Stand-in for Minecraft's ShovelItem (plain in-memory version for running the mod without the game).
package net.minecraft.world.item;

/**
 * No path-making on use here, unlike Minecraft's shovel.
 */
public class ShovelItem extends DiggerItem {
    public ShovelItem(Tier tier, Item.Properties properties) {
        super(tier, DiggerItem.mineable("shovel"), properties);
    }
}
