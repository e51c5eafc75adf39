// Stand-in for Minecraft's MultiPlayerGameMode: the client's game mode (read from the server's player) and
// container clicks, which the server's menu performs; the client menu then copies the server's slots; a
// right-click with an item runs the item's use on the client level, then on the server, as the game does.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    private ServerPlayer server() { return minecraft.getMirroredServerPlayer(); }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        InteractionResult clientResult = player.getItemInHand(hand).use(minecraft.level, player, hand).getResult();
        ServerPlayer serverPlayer = server();
        if (serverPlayer == null) return clientResult;
        return serverPlayer.gameMode.useItem(serverPlayer, serverPlayer.level(), serverPlayer.getItemInHand(hand), hand);
    }

    public GameType getPlayerMode() { return server() == null ? GameType.SURVIVAL : server().gameMode.getGameModeForPlayer(); }

    public boolean canHurtPlayer() { return getPlayerMode().isSurvival(); }

    public boolean hasInfiniteItems() { return getPlayerMode().isCreative(); }

    /**
     * Fixed at false here, while the game returns true while the player rides a vehicle that has
     * its own inventory screen.
     */
    public boolean isServerControlledInventory() { return false; }

    public boolean hasExperience() { return getPlayerMode().isSurvival(); }

    public boolean hasMissTime() { return !getPlayerMode().isCreative(); }

    public float getPickRange() { return getPlayerMode().isCreative() ? 5.0F : 4.5F; }

    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        ServerPlayer sp = server();
        if (sp == null) return;
        AbstractContainerMenu serverMenu = sp.containerMenu;
        if (serverMenu.containerId != containerId) {
            System.err.println("[client] Ignoring click in mismatching container. Click in " + containerId + ", player has " + serverMenu.containerId + ".");
            return;
        }
        serverMenu.clicked(slotId, mouseButton, clickType, sp);
        serverMenu.broadcastChanges();
        if (minecraft.player != null) minecraft.player.syncContainerFromServer();
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer sp = server();
        if (sp == null || sp.containerMenu.containerId != containerId) return;
        if (sp.containerMenu.clickMenuButton(sp, buttonId)) sp.containerMenu.broadcastChanges();
        if (minecraft.player != null) minecraft.player.syncContainerFromServer();
    }

    public void handleCreativeModeItemAdd(ItemStack stack, int slotId) {
        ServerPlayer sp = server();
        if (sp == null || !sp.isCreative()) return;
        if (slotId >= 0 && slotId < sp.inventoryMenu.slots.size()) sp.inventoryMenu.getSlot(slotId).setByPlayer(stack.copy());
    }
}
