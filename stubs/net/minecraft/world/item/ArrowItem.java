// Stand-in for Minecraft's ArrowItem (plain in-memory version for running the mod without the game).
package net.minecraft.world.item;

/**
 * Has no createArrow, unlike Minecraft's ArrowItem.
 */
public class ArrowItem extends Item {
    public ArrowItem(Item.Properties properties) {
        super(properties);
    }
}
