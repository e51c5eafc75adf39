package fr.belretix.eryndorrpcore.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Effet négatif appliqué quand l'effet de l'Hémostatique s'épuise.
 */
public class HemostaticDebuffMobEffect extends MobEffect {
    /**
     * No attribute changes; MedicalEffectsHandler scales damage dealt by its holder.
     */
    public HemostaticDebuffMobEffect() {
        super(MobEffectCategory.HARMFUL, 0x660000); // Rouge sombre
    }
}
