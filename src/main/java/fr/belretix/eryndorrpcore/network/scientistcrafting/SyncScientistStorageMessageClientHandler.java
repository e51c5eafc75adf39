/*
 * Applies a storage snapshot on the client, but only when the open screen is a
 * ScientistWorkbenchScreen for the same block position. It first writes the sent inventory stacks
 * and cursor stack into the local player. It then passes storage, cursor and inventory to the
 * screen for display.
 */
package fr.belretix.eryndorrpcore.network.scientistcrafting;

import fr.belretix.eryndorrpcore.client.gui.ScientistWorkbenchScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Handler séparé pour les packets de sync du client
 */
public final class SyncScientistStorageMessageClientHandler {
    private SyncScientistStorageMessageClientHandler() {}

    public static void handle(SyncScientistStorageMessage message) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen instanceof ScientistWorkbenchScreen workbenchScreen) {
            if (workbenchScreen.getBlockPos() != null && workbenchScreen.getBlockPos().equals(message.pos())) {
                Player player = Minecraft.getInstance().player;
                if (player != null) {
                    // Synchronise l'inventaire du joueur
                    if (message.playerInventory() != null && !message.playerInventory().isEmpty()) {
                        // The loop stops at the shorter of the sent list and the local container,
                        // so a longer list never writes past the player's slots.
                        for (int i = 0; i < message.playerInventory().size() && i < player.getInventory().getContainerSize(); i++) {
                            // Copies are stored so the player's slots do not share stack instances
                            // with the packet.
                            player.getInventory().setItem(i, message.playerInventory().get(i).copy());
                        }
                    }
                    // Synchronise l'item porté par le curseur
                    if (message.carried() != null) {
                        // An empty carried stack still passes this check and clears the cursor.
                        player.containerMenu.setCarried(message.carried().copy());
                    }
                }
                // Mise à jour de l'écran apres la modif locale de l'inventaire
                workbenchScreen.setStorage(message.storage());
                workbenchScreen.setCarried(message.carried());
                workbenchScreen.setPlayerInventory(message.playerInventory());
            }
        }
    }
}
