/*
 * Drains a server player's blood by one centiliter on every other tick. The blood is stored as
 * BloodLiters/BloodCentiliters in the custom tag of the item returned by
 * HeadTraumaTracker.findOwnedBalise. Each application reads a copy of that tag and first checks
 * the stop conditions (a stabilizer, or blood at or below the 3 L floor). Otherwise it subtracts,
 * carries between liters and centiliters, clamps to the floor, writes the tag back to the item and
 * mirrors it to the active profile.
 */
package fr.belretix.eryndorrpcore.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class BleedingMobEffect extends MobEffect {

    public BleedingMobEffect() {
        super(MobEffectCategory.HARMFUL, 0x8B0000);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Applies only on even remaining durations, so about half the ticks: a duration of 100
        // applies and 99 skips.
        return duration % 2 == 0;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        // Non-player entities and the client side pass through untouched, but still return true
        // below.
        if (!entity.level().isClientSide() && entity instanceof net.minecraft.server.level.ServerPlayer player) {
            net.minecraft.world.item.ItemStack balise = fr.belretix.eryndorrpcore.idcard.HeadTraumaTracker.findOwnedBalise(player);
            if (!balise.isEmpty()) {
                // The tag is a copy, so every change must be written back with balise.set and
                // synced to the profile.
                net.minecraft.nbt.CompoundTag tag = fr.belretix.eryndorrpcore.idcard.HeadTraumaTracker.getCustomTagCopy(balise);
                // Missing keys default to 7 L 100 cl, the full amount used as the cap by the
                // regeneration in the medical handler.
                int liters = tag.contains("BloodLiters") ? tag.getInt("BloodLiters") : 7;
                int cl = tag.contains("BloodCentiliters") ? tag.getInt("BloodCentiliters") : 100;

                // --- Arrêt du saignement si stabilisateur OU si le sang est au seuil critique ---
                boolean hasStabilizer = fr.belretix.eryndorrpcore.idcard.HeadTraumaTracker.findAndDamageStabilizer(player, 1);
                // The stabilizer lookup runs before the threshold test, so it is called on every
                // application. With centiliters at most 100, any reading of 3 L stops the effect:
                // 3 L 100 cl stops, while 4 L 1 cl keeps draining.
                if (hasStabilizer || liters < 3 || (liters == 3 && cl <= 100)) {
                    player.removeEffect(fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects.BLEEDING);
                    tag.putBoolean("IsBleedingBlood", false);
                    net.minecraft.world.item.component.CustomData customData = net.minecraft.world.item.component.CustomData.of(tag);
                    balise.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, customData);
                    fr.belretix.eryndorrpcore.profile.ProfileService.syncActiveProfileMedicalData(player, tag);
                    return true;
                }

                // --- Continuer le dégât de saignement ---
                int clToLose = 1; // Perd 1 centilitre à chaque application (un tick sur deux)
                
                cl -= clToLose;
                // Borrows whole liters while centiliters are not positive: 4 L 1 cl minus 1 gives
                // 4 L 0 cl, which becomes 3 L 100 cl. That value passes the clamp below and stops
                // the effect on the next application.
                while (cl <= 0 && liters > 0) {
                    liters--;
                    cl += 100;
                }
                
                // On ne peut pas descendre sous le seuil de vie choquante (3L 100cl)
                if (liters < 3 || (liters == 3 && cl < 100)) {
                    liters = 3;
                    cl = 100;
                    // On arrête l'effet automatiquement si le sang tombe au seuil vital
                    player.removeEffect(fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects.BLEEDING);
                    tag.putBoolean("IsBleedingBlood", false);
                }

                tag.putInt("BloodLiters", liters);
                tag.putInt("BloodCentiliters", cl);

                // The copied tag is written back and synced on every application that drained,
                // even when nothing else changed.
                net.minecraft.world.item.component.CustomData customData = net.minecraft.world.item.component.CustomData.of(tag);
                balise.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, customData);
                fr.belretix.eryndorrpcore.profile.ProfileService.syncActiveProfileMedicalData(player, tag);
            }
        }
        // Returning true keeps the effect; removal happens only through removeEffect above or by
        // running out.
        return true;
    }
}
