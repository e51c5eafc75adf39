/*
 * Runs the server-side medical rules on every player tick and rescales incoming damage. The tick
 * handler shows the bleeding warning, keeps vanilla natural regeneration off and heals on a
 * configured interval instead. While food is above 6 it regenerates blood and reduces trauma, and
 * every 8 ticks it drains wound bleeding. It also counts down three persistent-data timers that
 * replace buffs with debuffs, and it hurts players with no blood left. Blood lives in a copied
 * custom tag on the player's owned item, which must be written back with balise.set and synced to
 * the profile after each change.
 */
package fr.belretix.eryndorrpcore.effect;

import fr.belretix.eryndorrpcore.config.EryndorRPCoreConfig;
import fr.belretix.eryndorrpcore.idcard.HeadTraumaTracker;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Gestionnaire central des mécaniques de régénération naturelle, de perte de sang,
 * des seringues et de l'Hémostatique.
 */
@EventBusSubscriber(modid = "eryndorrp_core")
public final class MedicalEffectsHandler {

    /**
     * Only static event handlers are used, so instances are never needed.
     */
    private MedicalEffectsHandler() {}

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Returns early for non-server players, so every rule below runs only on the server.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) {
            return;
        }

        // 0. Gestion du bandeau de saignement dans la barre d'actions (toutes les ticks)
        boolean isLosingBlood = player.hasEffect(fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects.BLEEDING);
        
        // The tag flag is read only when the effect is absent, so wound bleeding without the
        // effect also triggers the warning.
        if (!isLosingBlood) {
            net.minecraft.world.item.ItemStack balise = HeadTraumaTracker.findOwnedBalise(player);
            if (!balise.isEmpty()) {
                net.minecraft.nbt.CompoundTag tag = HeadTraumaTracker.getCustomTagCopy(balise);
                isLosingBlood = tag.getBoolean("IsBleedingBlood");
            }
        }

        if (isLosingBlood) {
            // The first warning is sent immediately. After that it repeats only on ticks divisible
            // by 80, and resetting the flag when bleeding stops makes the next bleed warn at once.
            if (!player.getPersistentData().getBoolean("WasBleedingFeedbackSent")) {
                player.getPersistentData().putBoolean("WasBleedingFeedbackSent", true);
                // The true argument places the message in the action bar rather than the chat.
                player.displayClientMessage(
                        net.minecraft.network.chat.Component.translatable("message.eryndorrp_core.bleeding_warning")
                                .withStyle(net.minecraft.ChatFormatting.RED),
                        true);
            } else if (player.tickCount % 80 == 0) { // Rappel toutes les 4 secondes (80 ticks)
                player.displayClientMessage(
                        net.minecraft.network.chat.Component.translatable("message.eryndorrp_core.bleeding_warning")
                                .withStyle(net.minecraft.ChatFormatting.RED),
                        true);
            }
        } else if (player.getPersistentData().getBoolean("WasBleedingFeedbackSent")) {
            player.getPersistentData().putBoolean("WasBleedingFeedbackSent", false);
        }

        // 1. Désactive la régénération naturelle vanilla (vérification de la GameRule toutes les 5s)
        if (player.tickCount % 100 == 0) {
            net.minecraft.world.level.GameRules rules = player.serverLevel().getServer().getGameRules();
            if (rules.getBoolean(net.minecraft.world.level.GameRules.RULE_NATURAL_REGENERATION)) {
                rules.getRule(net.minecraft.world.level.GameRules.RULE_NATURAL_REGENERATION)
                        .set(false, player.serverLevel().getServer());
            }
        }

        // Régénération naturelle à intervalle configurable
        boolean hasEnoughFood = player.getFoodData().getFoodLevel() > 6;
        int healInterval = EryndorRPCoreConfig.NATURAL_REGEN_INTERVAL.get();
        // An interval of 0 or less disables healing; an interval of 40 heals 1 health every 40
        // ticks while food allows.
        if (healInterval > 0 && player.tickCount % healInterval == 0) {
            if (hasEnoughFood && player.getHealth() < player.getMaxHealth()) {
                player.heal(1.0F);
            }
        }

        // --- Stats vitales (sang et trauma) ---
        if (hasEnoughFood) {
            boolean shouldSync = false;
            net.minecraft.world.item.ItemStack balise = HeadTraumaTracker.findOwnedBalise(player);
            if (!balise.isEmpty()) {
                net.minecraft.nbt.CompoundTag tag = HeadTraumaTracker.getCustomTagCopy(balise);

                // a) Régénération du sang jusqu'à 7L : 1 cL toutes les 4.5s (90 ticks)
                if (player.tickCount % 90 == 0) {
                    int liters = tag.contains("BloodLiters") ? tag.getInt("BloodLiters") : 7;
                    int cl = tag.contains("BloodCentiliters") ? tag.getInt("BloodCentiliters") : 100;
                    if (liters < 7 || (liters == 7 && cl < 100)) {
                        cl += 1;
                        if (cl > 100) {
                            cl = 1;
                            liters += 1;
                        }
                        // The clamp caps values at 7 L 100 cl.
                        if (liters > 7) {
                            liters = 7;
                            cl = 100;
                        }
                        tag.putInt("BloodLiters", liters);
                        tag.putInt("BloodCentiliters", cl);
                        shouldSync = true;
                    }
                }

                // b) Réduction passive du trauma (-5% de la capacité toutes les 10 minutes / 12000 ticks)
                if (player.tickCount % 12000 == 0) {
                    int traumaCapacity = HeadTraumaTracker.computeTraumaCapacity(player);
                    // Heals 5% of capacity, rounded up and at least 1: capacity 30 gives 2,
                    // capacity 10 gives 1, capacity 0 still gives 1.
                    int healAmount = Math.max(1, (int) Math.ceil(traumaCapacity * 0.05));
                    HeadTraumaTracker.reduceGlobalTrauma(tag, healAmount);
                    shouldSync = true;
                }

                // Writes and syncs once, only if regeneration or trauma reduction changed the tag
                // on this tick.
                if (shouldSync) {
                    net.minecraft.world.item.component.CustomData customData = net.minecraft.world.item.component.CustomData.of(tag);
                    balise.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, customData);
                    fr.belretix.eryndorrpcore.profile.ProfileService.syncActiveProfileMedicalData(player, tag);
                }
            }
        }

        // 2. Perte de sang si l'état de saignement est actif via une hémorragie externe
        if (player.tickCount % 8 == 0) { // Toutes les 8 ticks (0.4s)
            net.minecraft.world.item.ItemStack balise = HeadTraumaTracker.findOwnedBalise(player);
            if (!balise.isEmpty()) {
                net.minecraft.nbt.CompoundTag tag = HeadTraumaTracker.getCustomTagCopy(balise);
                // These values feed only the stop check; the drain further down reads them again
                // from the tag.
                int liters = tag.contains("BloodLiters") ? tag.getInt("BloodLiters") : 7;
                int cl = tag.contains("BloodCentiliters") ? tag.getInt("BloodCentiliters") : 100;

                boolean isBleeding = player.hasEffect(fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects.BLEEDING) || tag.getBoolean("IsBleedingBlood");
                boolean hasStabilizer = false;

                // --- Arrêt du saignement si stabilisateur, sang au seuil critique ou Hémostatique actif ---
                if (isBleeding) {
                    // The stabilizer is looked up (and damaged by 1) only while bleeding, so idle
                    // players don't wear it out.
                    hasStabilizer = HeadTraumaTracker.findAndDamageStabilizer(player, 1);
                }

                // The floor test matches every player at 3 L or below even when they are not
                // bleeding. Writes happen only if the flag was set, and an active Hemostatic buff
                // also stops bleeding.
                if (hasStabilizer || liters < 3 || (liters == 3 && cl <= 100) || player.hasEffect(fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects.HEMOSTATIC_BUFF)) {
                    if (player.hasEffect(fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects.BLEEDING)) {
                        player.removeEffect(fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects.BLEEDING);
                    }
                    if (tag.getBoolean("IsBleedingBlood")) {
                        tag.putBoolean("IsBleedingBlood", false);
                        net.minecraft.world.item.component.CustomData customData = net.minecraft.world.item.component.CustomData.of(tag);
                        balise.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, customData);
                        fr.belretix.eryndorrpcore.profile.ProfileService.syncActiveProfileMedicalData(player, tag);
                    }
                }

                // The drain runs only when the flag is set and the effect is absent, so a player
                // under the effect is drained by the effect's own tick instead of twice.
                if (tag.getBoolean("IsBleedingBlood") && !player.hasEffect(fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects.BLEEDING)) {
                    int litersVal = tag.contains("BloodLiters") ? tag.getInt("BloodLiters") : 7;
                    int clVal = tag.contains("BloodCentiliters") ? tag.getInt("BloodCentiliters") : 100;

                    // On perd 3 centilitres toutes les 8 ticks si le saignement est actif par blessure
                    clVal -= 3;

                    // Carry example: 4 L 2 cl minus 3 gives -1, which becomes 3 L 99 cl, and the
                    // clamp below then sets 3 L 100 cl and clears the flag.
                    while (clVal <= 0 && litersVal > 0) {
                        litersVal--;
                        clVal += 100;
                    }
                    if (litersVal < 3 || (litersVal == 3 && clVal < 100)) {
                        litersVal = 3;
                        clVal = 100;
                        tag.putBoolean("IsBleedingBlood", false); // On arrête l'hémorragie si on atteint le seuil vital
                    }

                    tag.putInt("BloodLiters", litersVal);
                    tag.putInt("BloodCentiliters", clVal);

                    net.minecraft.world.item.component.CustomData customData = net.minecraft.world.item.component.CustomData.of(tag);
                    balise.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, customData);
                    fr.belretix.eryndorrpcore.profile.ProfileService.syncActiveProfileMedicalData(player, tag);
                }
            }
        }

        // 3. Gérer le timer et la fin du buff de l'Hémostatique (décompté chaque seconde, remplacé par le debuff)
        if (player.tickCount % 20 == 0) {
            // The timer holds remaining ticks, and a missing key reads as 0 (inactive). A value of
            // 30 becomes 10 and then -10, so it expires on the second check.
            int timer = player.getPersistentData().getInt("HemostaticDebuffTimer");
            if (timer > 0) {
                timer -= 20;
                if (timer <= 0) {
                    // On remplace le buff par le debuff
                    player.getPersistentData().remove("HemostaticDebuffTimer");
                    player.removeEffect(fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects.HEMOSTATIC_BUFF);
                    // 12000 ticks is ten minutes.
                    player.addEffect(new MobEffectInstance(fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects.HEMOSTATIC_DEBUFF, 12000, 0)); // Debuff durant 10 minutes
                } else {
                    player.getPersistentData().putInt("HemostaticDebuffTimer", timer);
                }
            }
        }

        // Gestion du timer et de la fin de l'état de buff de la Seringue d'Adrénaline
        if (player.tickCount % 20 == 0) {
            int adrenTimer = player.getPersistentData().getInt("AdrenalineSyringeDebuffTimer");
            if (adrenTimer > 0) {
                adrenTimer -= 20;
                if (adrenTimer <= 0) {
                    player.getPersistentData().remove("AdrenalineSyringeDebuffTimer");
                    player.removeEffect(fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects.ADRENALINE_BUFF);
                    // The Adrenaline buff is swapped for 6000 ticks (five minutes) of forced rest.
                    player.addEffect(new MobEffectInstance(fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects.FORCED_REST_DEBUFF, 6000, 0)); // 5 minutes d'épuisement
                } else {
                    player.getPersistentData().putInt("AdrenalineSyringeDebuffTimer", adrenTimer);
                }
            }
        }

        // Gestion du timer et de la fin de l'état de buff de la Seringue de Sang
        if (player.tickCount % 20 == 0) {
            int bloodTimer = player.getPersistentData().getInt("BloodSyringeDebuffTimer");
            if (bloodTimer > 0) {
                bloodTimer -= 20;
                if (bloodTimer <= 0) {
                    player.getPersistentData().remove("BloodSyringeDebuffTimer");
                    // Applique l'effet de repos forcé (15 secondes)
                    player.addEffect(new MobEffectInstance(fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects.FORCED_REST_DEBUFF, 300, 0, true, true));
                    // The text is literal with a section-sign colour code, so it is not
                    // translated, and it shows in the action bar.
                    player.displayClientMessage(net.minecraft.network.chat.Component.literal("§aL'effet du buff s'estompent. Vous devez vous reposer."), true);
                } else {
                    player.getPersistentData().putInt("BloodSyringeDebuffTimer", bloodTimer);
                }
            }
        }

        // Bonus de 0.5 cœur de régénération de l'Hémostatique tous les 100 ticks (5 secondes)
        if (player.hasEffect(fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects.HEMOSTATIC_BUFF)) {
            // Adds 1 health every 100 ticks, on top of the interval healing above, while the buff
            // is present.
            if (player.tickCount % 100 == 0) {
                player.heal(1.0F); // 1.0 de vie = 0.5 cœur de vie
            }
        }

        // 4. Perte de vie passive si le sang est épuisé
        if (player.tickCount % 40 == 0) {
            // Every 40 ticks a player whose stored liters are 0 or less takes 1 generic damage.
            net.minecraft.world.item.ItemStack balise = HeadTraumaTracker.findOwnedBalise(player);
            if (!balise.isEmpty()) {
                net.minecraft.nbt.CompoundTag tag = HeadTraumaTracker.getCustomTagCopy(balise);
                int liters = tag.contains("BloodLiters") ? tag.getInt("BloodLiters") : 7;
                if (liters <= 0) {
                    // Inflige des dégâts génériques
                    player.hurt(player.damageSources().generic(), 1.0F);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        // Runs for every living entity, not only players, and adjusts the amount before it is
        // applied.
        LivingEntity victim = event.getEntity();
        if (victim == null) return;

        // 1. Mitigation des dégâts pour les victimes sous HEMOSTATIC_BUFF (réduction de 15%)
        if (victim.hasEffect(fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects.HEMOSTATIC_BUFF)) {
            // A victim with the buff takes 15% less: 10 damage becomes 8.5.
            event.setAmount(event.getAmount() * 0.85F);
        }

        // 2. Mitigation des dégâts pour les attaquants sous HEMOSTATIC_DEBUFF
        if (event.getSource().getEntity() instanceof LivingEntity attacker) {
            if (attacker.hasEffect(fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects.HEMOSTATIC_DEBUFF)) {
                // An attacker's damage scales with its remaining health fraction, with a floor of
                // 0.1. At 5/20 health the missing ratio is 0.75, giving ×0.25; at 1/20 it is 0.05,
                // clamped to ×0.1. This multiplier stacks after the victim reduction.
                float missingRatio = (attacker.getMaxHealth() - attacker.getHealth()) / attacker.getMaxHealth();
                float multiplier = Math.max(0.1F, 1.0F - missingRatio);
                event.setAmount(event.getAmount() * multiplier);
            }
        }
    }
}
