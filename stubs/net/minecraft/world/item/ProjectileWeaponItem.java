// Stand-in for Minecraft's ProjectileWeaponItem (plain in-memory version for running the mod without the game).
// No projectile flight is simulated; ammo is taken as the game takes it.
package net.minecraft.world.item;

import java.util.function.Predicate;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.LivingEntity;

public abstract class ProjectileWeaponItem extends Item {
    public static final Predicate<ItemStack> ARROW_ONLY = stack -> stack.is(ItemTags.ARROWS) || stack.getItem() instanceof ArrowItem;
    /**
     * Firework rockets are not accepted here, unlike Minecraft, where this predicate also matches
     * them.
     */
    public static final Predicate<ItemStack> ARROW_OR_FIREWORK = ARROW_ONLY;

    public ProjectileWeaponItem(Item.Properties properties) {
        super(properties);
    }

    public Predicate<ItemStack> getSupportedHeldProjectiles() {
        return getAllSupportedProjectiles();
    }

    public abstract Predicate<ItemStack> getAllSupportedProjectiles();

    public abstract int getDefaultProjectileRange();

    @Override
    public int getEnchantmentValue() {
        return 1;
    }

    /** Takes one from the ammo stack (or a free copy when intangible, e.g. creative). */
    protected static ItemStack useAmmo(ItemStack weapon, ItemStack ammo, LivingEntity shooter, boolean intangible) {
        if (ammo.isEmpty()) {
            return ItemStack.EMPTY;
        }
        if (intangible) {
            ItemStack copy = ammo.copyWithCount(1);
            copy.set(DataComponents.INTANGIBLE_PROJECTILE, net.minecraft.util.Unit.INSTANCE);
            return copy;
        }
        ItemStack taken = ammo.split(1);
        if (ammo.isEmpty() && shooter instanceof net.minecraft.world.entity.player.Player player) {
            player.getInventory().removeItem(ammo);
        }
        return taken;
    }
}
