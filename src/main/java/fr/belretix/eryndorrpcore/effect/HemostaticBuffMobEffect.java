/*
 * Beneficial marker effect with no modifiers or tick logic; its results come from code that checks
 * whether an entity has it.
 */
package fr.belretix.eryndorrpcore.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Effet bénéfique de l'Hémostatique.
 */
public class HemostaticBuffMobEffect extends MobEffect {
    public HemostaticBuffMobEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFF3333); // Rouge clair
    }
}
