/*
 * Declares a harmful mob effect with a fixed color and no custom behavior.
 */
package fr.belretix.eryndorrpcore.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class StingMobEffect extends MobEffect {
	public StingMobEffect() {
		super(MobEffectCategory.HARMFUL, 5995043);
	}
}
