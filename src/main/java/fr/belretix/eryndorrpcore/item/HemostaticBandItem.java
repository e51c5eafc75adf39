package fr.belretix.eryndorrpcore.item;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects;
import fr.belretix.eryndorrpcore.knockout.KnockoutManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * Bandage with hemostatic powder: stops the bleeding and gives the hemostatic buff for one
 * minute. MedicalEffectsHandler counts HemostaticDebuffTimer down (20 per second) and then swaps
 * the buff for the hemostatic debuff.
 */
public class HemostaticBandItem extends BandageItem {
	/**
	 * 1200 ticks, 60 seconds; the timer is in ticks like the effect duration.
	 */
	private static final int BUFF_TICKS = 1200;

	public HemostaticBandItem() {
		super(16, 60, "§aVous vous appliquez un bandage hémostatique. L'hémorragie est stoppée.", "un bandage hémostatique");
	}

	/**
	 * Replaces the base treat entirely, so there is no heal; the bleeding and the sound are
	 * handled here.
	 */
	@Override
	protected void treat(ServerPlayer target) {
		KnockoutManager.clearBleeding(target);
		// The effect outlasts the timer by a second so the handler, not the expiry, ends it and
		// applies the debuff.
		target.addEffect(new MobEffectInstance(EryndorrpCoreModMobEffects.HEMOSTATIC_BUFF, BUFF_TICKS + 20, 0));
		// A new band restarts the timer at 1200, whatever was left.
		target.getPersistentData().putInt("HemostaticDebuffTimer", BUFF_TICKS);
		playCareSound(target);
	}
}
