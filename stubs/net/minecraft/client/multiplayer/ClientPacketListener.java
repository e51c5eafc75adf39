// Stand-in for Minecraft's ClientPacketListener: the client's end of its connection to the (in-process) server.
// Commands go to client commands first, then the server; chat and payloads go to the server; received chat
// fires ClientChatReceivedEvent and is shown unless cancelled; menu screens open and close as the server says.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.client.ClientCommandHandler;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.jetbrains.annotations.Nullable;

public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;
    private final GameProfile localGameProfile;

    public ClientPacketListener(Minecraft minecraft, ServerPlayer serverPlayer) {
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
        this.localGameProfile = serverPlayer.getGameProfile();
    }

    public GameProfile getLocalGameProfile() { return localGameProfile; }

    // ---- to the server ----

    /** A typed command, without its slash: the client's commands run it, else (an unknown command or argument there) the server. */
    public void sendCommand(String command) {
        if (ClientCommandHandler.runCommand(command)) return;
        serverPlayer.connection.handleChatCommand(command);
    }

    /**
     * Always sends and returns true, while the game returns false without sending when the command
     * has arguments that must be signed.
     */
    public boolean sendUnsignedCommand(String command) {
        sendCommand(command);
        return true;
    }

    public void sendChat(String message) { serverPlayer.connection.handleChat(message); }

    public void send(CustomPacketPayload payload) { PacketDistributor.sendToServer(payload); }

    // ---- from the server ----

    public void handleSystemChat(Component message, boolean overlay) {
        ClientChatReceivedEvent.System event = NeoForge.EVENT_BUS.post(new ClientChatReceivedEvent.System(message, overlay));
        if (event.isCanceled()) {
            // A mod that takes the line for its own chat cancels the event; the console still shows what arrived.
            System.out.println((overlay ? "[actionbar] " : "[chat] ") + message.getString());
            return;
        }
        if (overlay) minecraft.gui.setOverlayMessage(event.getMessage(), false);
        else minecraft.gui.getChat().addMessage(event.getMessage());
    }

    public void handlePlayerChat(Component message, UUID sender) {
        ClientChatReceivedEvent.Player event = NeoForge.EVENT_BUS.post(new ClientChatReceivedEvent.Player(message, sender));
        if (!event.isCanceled()) minecraft.gui.getChat().addMessage(event.getMessage());
        else System.out.println("[chat] " + message.getString());
    }

    public void handleSetActionBarText(ClientboundSetActionBarTextPacket packet) {
        minecraft.gui.setOverlayMessage(packet.text(), false);
    }

    public void handleOpenScreen(ClientboundOpenScreenPacket packet) {
        openMenuScreen(packet.getType(), packet.getContainerId(), packet.getTitle());
    }

    private <T extends AbstractContainerMenu> void openMenuScreen(MenuType<T> type, int containerId, Component title) {
        Optional<MenuScreens.ScreenConstructor<T, ?>> factory = MenuScreens.getScreenFactory(type, minecraft, containerId, title);
        factory.ifPresent(f -> f.fromPacket(title, type, minecraft, containerId));
    }

    public void handleContainerClose(ClientboundContainerClosePacket packet) {
        if (minecraft.player != null) minecraft.player.clientSideCloseContainer();
    }

    public void handleContainerSetData(ClientboundContainerSetDataPacket packet) {
        if (minecraft.player != null && minecraft.player.containerMenu.containerId == packet.getContainerId()) {
            minecraft.player.containerMenu.setData(packet.getId(), packet.getValue());
        }
    }

    // ---- players and world ----

    public Collection<PlayerInfo> getOnlinePlayers() {
        // Builds fresh entries from the server's players on each call, while the game returns its
        // own tab-list entries, which the server keeps up to date.
        Collection<PlayerInfo> out = new ArrayList<>();
        for (ServerPlayer p : serverPlayer.getServer().getPlayerList().getPlayers()) out.add(new PlayerInfo(p));
        return out;
    }

    public Collection<UUID> getOnlinePlayerIds() {
        Collection<UUID> out = new ArrayList<>();
        for (ServerPlayer p : serverPlayer.getServer().getPlayerList().getPlayers()) out.add(p.getUUID());
        return out;
    }

    @Nullable
    public PlayerInfo getPlayerInfo(UUID id) {
        ServerPlayer p = serverPlayer.getServer().getPlayerList().getPlayer(id);
        return p == null ? null : new PlayerInfo(p);
    }

    @Nullable
    public PlayerInfo getPlayerInfo(String name) {
        for (ServerPlayer p : serverPlayer.getServer().getPlayerList().getPlayers()) {
            if (p.getGameProfile().getName().equals(name)) return new PlayerInfo(p);
        }
        return null;
    }

    @Nullable public ClientLevel getLevel() { return minecraft.level; }

    public RegistryAccess registryAccess() { return serverPlayer.registryAccess(); }

    /**
     * Always true here, while the game returns whether its connection is still open.
     */
    public boolean isAcceptingMessages() { return true; }
}
