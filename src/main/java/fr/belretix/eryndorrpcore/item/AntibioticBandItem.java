package fr.belretix.eryndorrpcore.item;

import fr.belretix.eryndorrpcore.knockout.KnockoutManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;

/**
 * Bandage soaked in antibiotic gel: stops the bleeding, clears the infection (poison and hunger)
 * and heals one heart.
 */
public class AntibioticBandItem extends BandageItem {
	/**
	 * Stacks of 16, 60-tick (3 second) application.
	 */
	public AntibioticBandItem() {
		super(16, 60, "§aVous vous appliquez un bandage antibiotique. L'infection recule.", "un bandage antibiotique");
	}

	@Override
	protected void treat(ServerPlayer target) {
		// Poison and hunger go first, then super.treat clears the bleeding, heals one heart and
		// plays the sound.
		target.removeEffect(MobEffects.POISON);
		target.removeEffect(MobEffects.HUNGER);
		super.treat(target);
	}
}
