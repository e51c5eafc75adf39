package fr.belretix.eryndorrpcore.item;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects;
import fr.belretix.eryndorrpcore.knockout.KnockoutManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Bandage soaked in adrenaline solution: stops the bleeding, heals one heart and gives a short
 * adrenaline buff (30 seconds). Put on a downed player, it gets them back on their feet.
 */
public class AdrenalineBandItem extends BandageItem {
	/**
	 * 600 ticks, 30 seconds.
	 */
	private static final int BUFF_TICKS = 600;

	public AdrenalineBandItem() {
		// Stacks of 16, 60-tick (3 second) application.
		super(16, 60, "§eVous vous appliquez un bandage à l'adrénaline. Votre cœur s'emballe.", "un bandage à l'adrénaline");
	}

	@Override
	public void applyToOther(ItemStack itemstack, Player user, ServerPlayer target) {
		// The revive runs before super.applyToOther treats, announces and consumes. A user that is
		// not a server player revives without a named reviver.
		if (KnockoutManager.isKnockedOut(target)) {
			KnockoutManager.reviveImmediate(target, user instanceof ServerPlayer reviver ? reviver : null, 6.0F);
		}
		super.applyToOther(itemstack, user, target);
	}

	@Override
	protected void treat(ServerPlayer target) {
		// Given before super.treat clears the bleeding, heals one heart and plays the sound. This
		// applies on oneself and on another player alike.
		target.addEffect(new MobEffectInstance(EryndorrpCoreModMobEffects.ADRENALINE_BUFF, BUFF_TICKS, 0));
		super.treat(target);
	}
}
