// Stand-in for Minecraft's Tiers (plain in-memory version for running the mod without the game).
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.world.item.crafting.Ingredient;

public enum Tiers implements Tier {
    /**
     * Wood's empty repair ingredient matches only an empty stack, so nothing repairs it here;
     * Minecraft repairs wooden tools with planks.
     */
    WOOD(59, 2.0F, 0.0F, 15, () -> Ingredient.EMPTY),
    STONE(131, 4.0F, 1.0F, 5, () -> Ingredient.of(Items.COBBLESTONE, Items.BLACKSTONE)),
    IRON(250, 6.0F, 2.0F, 14, () -> Ingredient.of(Items.IRON_INGOT)),
    DIAMOND(1561, 8.0F, 3.0F, 10, () -> Ingredient.of(Items.DIAMOND)),
    GOLD(32, 12.0F, 0.0F, 22, () -> Ingredient.of(Items.GOLD_INGOT)),
    /**
     * Netherite also gets an empty repair ingredient here, unlike Minecraft, where netherite
     * ingots repair it.
     */
    NETHERITE(2031, 9.0F, 4.0F, 15, () -> Ingredient.EMPTY);

    private final int uses;
    private final float speed;
    private final float damage;
    private final int enchantmentValue;
    private final Supplier<Ingredient> repairIngredient;

    Tiers(int uses, float speed, float damage, int enchantmentValue, Supplier<Ingredient> repairIngredient) {
        this.uses = uses;
        this.speed = speed;
        this.damage = damage;
        this.enchantmentValue = enchantmentValue;
        this.repairIngredient = repairIngredient;
    }

    @Override
    public int getUses() {
        return uses;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public float getAttackDamageBonus() {
        return damage;
    }

    @Override
    public int getEnchantmentValue() {
        return enchantmentValue;
    }

    @Override
    public Ingredient getRepairIngredient() {
        return repairIngredient.get();
    }
}
