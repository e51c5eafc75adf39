package fr.belretix.eryndorrpcore.mutation;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;

/**
 * Gère la réduction de chute et les réductions de dégâts passives liées
 * aux mutations sans attribut vanilla correspondant.
 */
@EventBusSubscriber(modid = "eryndorrp_core")
public class CharonXMutationModifiers {

    @SubscribeEvent
    public static void onPlayerFall(LivingFallEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity instanceof Player player) {
            CharonXMutationManager mutationManager = CharonXMutationEvents.getMutationManager(player);

            // Squelette Densifié : distance de chute réduite de 50 % + 10 % par niveau au-delà du premier
            int skeletonLevel = mutationManager.getMutationLevel(CharonXMutation.SQUELETTE_DENSIFIE);
            if (skeletonLevel > 0) {
                // Level 1 halves the fall distance; level 5 cuts it by 90 %, e.g. 20 blocks counts
                // as 2.
                float reduction = 0.5f + (skeletonLevel - 1) * 0.1f;
                event.setDistance(event.getDistance() * (1.0f - reduction));
            }
        }
    }

    /**
     * Peau Épaissie : réduit tous les dégâts reçus avec scaling par niveau.
     * Résonance Vestibulaire N3+ : réduit les dégâts d'explosion,
     * N3=15 %, N4=25 %, N5=35 %.
     */
    @SubscribeEvent
    public static void onPlayerDamage(LivingDamageEvent.Pre event) {
        LivingEntity entity = event.getEntity();
        if (entity instanceof Player player) {
            CharonXMutationManager mutationManager = CharonXMutationEvents.getMutationManager(player);
            float damage = event.getNewDamage();

            // Peau Épaissie : réduction base 10% + 5% par niveau au-delà du premier
            int skinLevel = mutationManager.getMutationLevel(CharonXMutation.PEAU_EPAISSIE);
            if (skinLevel > 0) {
                // From 10 % at level 1 to 30 % at level 5; the reductions below multiply, e.g. 10
                // explosion damage at skin 5 and vestibular 5 gives 10 × 0.7 × 0.65 = 4.55.
                float reduction = 0.10f + (skinLevel - 1) * 0.05f;
                damage *= (1.0f - reduction);
            }

            // Résonance Vestibulaire N3+ : réduction explosion selon le niveau
            int vestibularLevel = mutationManager.getMutationLevel(CharonXMutation.RESONANCE_VESTIBULAIRE);
            if (vestibularLevel >= 3 && event.getSource().is(DamageTypeTags.IS_EXPLOSION)) {
                float reduction = switch (vestibularLevel) {
                    case 3 -> 0.15f;
                    case 4 -> 0.25f;
                    default -> 0.35f; // 5
                };
                damage *= (1.0f - reduction);
            }

            // Hémostase Rapide : atténuation ponctuelle selon le niveau
            if (player instanceof ServerPlayer serverPlayer) {
                int hemostaseLevel = mutationManager.getMutationLevel(CharonXMutation.HEMOSTASE_RAPIDE);
                // Runs after the other reductions, so the percentage applies to the already
                // reduced damage; it also starts its cooldown on hits that fire damage later
                // cancels.
                damage = CharonXMutationManager.applyHemostasisMitigation(serverPlayer, hemostaseLevel, damage);
            }

            // Résistance Thermique N1 : annulation totale des dégâts de feu
            if (mutationManager.hasMutation(CharonXMutation.RESISTANCE_THERMIQUE)
                    && event.getSource().is(DamageTypeTags.IS_FIRE)) {
                // Fire immunity overrides every other reduction, at any level.
                damage = 0.0f;
            }

            event.setNewDamage(Math.max(0.0f, damage));
        }
    }
}
