// Stand-in for Minecraft's PickaxeItem (plain in-memory version for running the mod without the game).
package net.minecraft.world.item;

public class PickaxeItem extends DiggerItem {
    public PickaxeItem(Tier tier, Item.Properties properties) {
        super(tier, DiggerItem.mineable("pickaxe"), properties);
    }
}
