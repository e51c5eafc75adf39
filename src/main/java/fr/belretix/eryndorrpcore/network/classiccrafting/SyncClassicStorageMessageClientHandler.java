/*
 * Applies a SyncClassicStorageMessage only when the open screen is a ClassicWorkbenchScreen for
 * the same block position. A non-empty player inventory list marks a full sync: its stacks are
 * copied into the matching inventory slots, the carried stack replaces the cursor stack, and the
 * screen receives all three. Otherwise only the screen's storage is replaced.
 */
package fr.belretix.eryndorrpcore.network.classiccrafting;

public final class SyncClassicStorageMessageClientHandler {

	private SyncClassicStorageMessageClientHandler() {
	}

	public static void handle(SyncClassicStorageMessage message) {
		net.minecraft.client.gui.screens.Screen screen = net.minecraft.client.Minecraft.getInstance().screen;
		if (screen instanceof fr.belretix.eryndorrpcore.client.gui.ClassicWorkbenchScreen workbenchScreen) {
			if (workbenchScreen.getBlockPos() != null && workbenchScreen.getBlockPos().equals(message.pos())) {
				boolean fullSync = message.playerInventory() != null && !message.playerInventory().isEmpty();
				net.minecraft.world.entity.player.Player player = net.minecraft.client.Minecraft.getInstance().player;
				if (player != null) {
					// Synchronise la grille d'inventaire du joueur
					if (message.playerInventory() != null && !message.playerInventory().isEmpty()) {
						// Copies only as many slots as both the message and the inventory have, so
						// a short list leaves the higher slots untouched.
						for (int i = 0; i < message.playerInventory().size() && i < player.getInventory().getContainerSize(); i++) {
							player.getInventory().setItem(i, message.playerInventory().get(i).copy());
						}
					}
					
					// Synchronise l'objet tenu par la souris (carried item)
					if (fullSync && message.carried() != null) {
						player.containerMenu.setCarried(message.carried().copy());
					}
				}
				workbenchScreen.setStorage(message.storage());
				if (fullSync) {
					workbenchScreen.setCarried(message.carried());
					workbenchScreen.setPlayerInventory(message.playerInventory());
				}
			}
		}
	}
}
