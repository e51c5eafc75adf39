// Stand-in for Minecraft's ShearsItem (plain in-memory version for running the mod without the game).
package net.minecraft.world.item;

/**
 * Shears here do nothing special, unlike Minecraft's, which mine faster and wear down.
 */
public class ShearsItem extends Item {
    public ShearsItem(Item.Properties properties) {
        super(properties);
    }
}
