package fr.belretix.eryndorrpcore.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Bonus de Résistance purement esthétique et immersif.
 */
public class HerbalResistanceMobEffect extends MobEffect {

    /**
     * No attribute modifiers or tick logic; presence only.
     */
    public HerbalResistanceMobEffect() {
        super(MobEffectCategory.BENEFICIAL, -6710887); // Gris clair
    }
}
