package fr.belretix.eryndorrpcore.item;

import fr.belretix.eryndorrpcore.knockout.KnockoutManager;

import net.minecraft.server.level.ServerPlayer;

/**
 * Small decorated plaster: quick to put on, stops the bleeding and heals half a heart.
 */
public class KittyBandItem extends BandageItem {
	public KittyBandItem() {
		// Stacks of 32, 20-tick (1 second) application, the quickest bandage.
		super(32, 20, "§dVous collez un pansement Kitty sur votre plaie.", "un pansement Kitty");
	}

	@Override
	protected void treat(ServerPlayer target) {
		KnockoutManager.clearBleeding(target);
		// 1.0 health is half a heart, instead of the base heart.
		target.heal(1.0F);
		playCareSound(target);
	}
}
