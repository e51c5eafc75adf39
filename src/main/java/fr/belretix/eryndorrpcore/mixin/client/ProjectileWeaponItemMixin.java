/*
 * Finishes quiver-sourced ammo after vanilla useAmmo returns. When the returned stack has
 * QuiverAmmo set to true, the server side asks QuiverItem to remove the arrow at the recorded
 * location. Both sides then strip the four marker keys, and the custom data component is dropped
 * if nothing else is left in it.
 */
package fr.belretix.eryndorrpcore.mixin.client;

import fr.belretix.eryndorrpcore.item.QuiverItem;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.component.CustomData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ProjectileWeaponItem.class)
public abstract class ProjectileWeaponItemMixin {

    /**
     * Runs after vanilla picks the ammo stack, which may carry the quiver markers that
     * QuiverItem.onGetProjectile writes.
     */
    @Inject(at = @At("RETURN"), method = "useAmmo")
    private static void eryndorrp_core$onUseAmmo(ItemStack weapon, ItemStack ammo, LivingEntity shooter, boolean intangable, CallbackInfoReturnable<ItemStack> cir) {
        ItemStack result = cir.getReturnValue();
        // Nothing to handle when vanilla found no ammo.
        if (result == null || result.isEmpty()) return;
        
        CustomData customData = result.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        if (!customData.contains("QuiverAmmo")) return;
        
        CompoundTag tag = customData.copyTag();
        boolean isQuiver = tag.getBoolean("QuiverAmmo");
        
        if (isQuiver) {
            // Only a server-side player shooter consumes from the quiver. Stacks marked as
            // intangible projectiles are not consumed.
            if (!shooter.level().isClientSide() && shooter instanceof Player player) {
                if (!result.has(DataComponents.INTANGIBLE_PROJECTILE)) {
                    String loc = tag.getString("QuiverLoc");
                    int invSlot = tag.getInt("QuiverInvSlot");
                    int quiverSlot = tag.getInt("QuiverSlot");
                    QuiverItem.consumeArrow(player, loc, invSlot, quiverSlot, result);
                }
            }
            
            // The markers are removed so they do not stay on the stack that is returned as the
            // fired ammo.
            CustomData.update(DataComponents.CUSTOM_DATA, result, t -> {
                t.remove("QuiverAmmo");
                t.remove("QuiverLoc");
                t.remove("QuiverInvSlot");
                t.remove("QuiverSlot");
            });
            
            // An empty component is removed rather than kept, so the stack matches one that never
            // had custom data.
            CustomData updatedData = result.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
            if (updatedData.isEmpty()) {
                result.remove(DataComponents.CUSTOM_DATA);
            }
        }
    }
}
