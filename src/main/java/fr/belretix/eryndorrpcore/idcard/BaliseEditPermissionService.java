/*
 * Keeps a per-player edit lock as an entity tag: a player may edit unless the lock tag is present,
 * and a null player can never edit.
 */
package fr.belretix.eryndorrpcore.idcard;

import net.minecraft.world.entity.player.Player;

public final class BaliseEditPermissionService {
	private static final String LOCK_TAG = "eryndorrp.balise.edit.locked";

	private BaliseEditPermissionService() {
	}

	public static boolean canEdit(Player player) {
		if (player == null)
			return false;
		return !player.getTags().contains(LOCK_TAG);
	}

	public static void setCanEdit(Player player, boolean canEdit) {
		if (player == null)
			return;
		if (canEdit) {
			player.removeTag(LOCK_TAG);
		} else {
			player.addTag(LOCK_TAG);
		}
	}
}
