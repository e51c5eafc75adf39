// Stand-in for Minecraft's TieredItem (plain in-memory version for running the mod without the game).
package net.minecraft.world.item;

/**
 * No tier repair-item check here, unlike Minecraft.
 */
public class TieredItem extends Item {
    private final Tier tier;

    public TieredItem(Tier tier, Item.Properties properties) {
        super(properties.durability(tier.getUses()));
        this.tier = tier;
    }

    public Tier getTier() {
        return tier;
    }

    @Override
    public int getEnchantmentValue() {
        return tier.getEnchantmentValue();
    }
}
