/*
 * Tracks each player's inventory lock as an entity tag with inverted sense. A player is locked
 * unless the unlock tag is present, so a player without that tag is locked, while a null player is
 * never locked.
 */
package fr.belretix.eryndorrpcore.idcard;

import net.minecraft.world.entity.player.Player;

public final class BaliseInventoryLockService {
	private static final String INVENTORY_UNLOCK_TAG = "eryndorrp.balise.inventory.unlocked";

	private BaliseInventoryLockService() {
	}

	public static boolean isLocked(Player player) {
		if (player == null)
			return false;
		return !player.getTags().contains(INVENTORY_UNLOCK_TAG);
	}

	public static void setLocked(Player player, boolean locked) {
		if (player == null)
			return;
		if (locked) {
			player.removeTag(INVENTORY_UNLOCK_TAG);
		} else {
			player.addTag(INVENTORY_UNLOCK_TAG);
		}
	}
}
