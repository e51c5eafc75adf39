// Stand-in for Minecraft's ServerGamePacketListenerImpl: the server end of a player's connection.
// send() queues packets for the client side (delivered by NetworkRegistry.pump()): payloads through
// their codec to the client handler, messages to the client (for the client's player) or to the console
// as "[to NAME] text" (other players). Every message a player receives is also kept in received().
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    public ServerPlayer player;
    private final MinecraftServer server;
    protected final Connection connection;
    private final Connection clientConnection;
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean disconnected;

    /** A message the player received: kind is "system", "action_bar", "chat" or "title". */
    public record Received(String kind, Component message) {
        public String text() {
            return message.getString();
        }
    }

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server;
        this.connection = connection;
        this.player = player;
        this.clientConnection = new Connection(PacketFlow.CLIENTBOUND);
        connection.setPlayer(player);
        clientConnection.setPlayer(player);
    }

    public Connection getConnection() {
        return connection;
    }

    /** Stand-in hook: the client end of this player's connection. */
    public Connection getClientConnection() {
        return clientConnection;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public int latency() {
        // This stub always returns 0; the game reports the round-trip time measured with
        // keep-alive packets.
        return 0;
    }

    public boolean isDisconnected() {
        return disconnected;
    }

    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void clearReceived() {
        received.clear();
    }

    private boolean isClient() {
        return NetworkRegistry.isClientPlayer(player);
    }

    public void send(Packet<?> packet) {
        if (disconnected) {
            return;
        }
        if (packet instanceof ClientboundCustomPayloadPacket p) {
            NetworkRegistry.sendToClient(player, p.payload());
            return;
        }
        NetworkRegistry.queueToClient(() -> deliver(packet));
    }

    private void deliver(Packet<?> packet) {
        ClientPacketListener client = isClient() ? Minecraft.getInstance().getConnection() : null;
        if (packet instanceof ClientboundSystemChatPacket p) {
            received.add(new Received(p.overlay() ? "action_bar" : "system", p.content()));
            if (client != null) {
                client.handleSystemChat(p.content(), p.overlay());
            } else {
                print(p.overlay() ? "action bar" : null, p.content());
            }
        } else if (packet instanceof ClientboundSetActionBarTextPacket p) {
            received.add(new Received("action_bar", p.text()));
            if (client != null) {
                client.handleSetActionBarText(p);
            } else {
                print("action bar", p.text());
            }
        } else if (packet instanceof ClientboundSetTitleTextPacket p) {
            received.add(new Received("title", p.text()));
            // Titles and subtitles are only recorded and printed, and are never handed to the
            // client's listener even for the mirrored player, whereas the game shows them on
            // screen.
            print("title", p.text());
        } else if (packet instanceof ClientboundSetSubtitleTextPacket p) {
            received.add(new Received("title", p.text()));
            print("subtitle", p.text());
        } else if (packet instanceof ClientboundOpenScreenPacket p) {
            if (client != null) {
                client.handleOpenScreen(p);
            }
        } else if (packet instanceof ClientboundContainerClosePacket p) {
            if (client != null) {
                client.handleContainerClose(p);
            }
        } else if (packet instanceof ClientboundContainerSetDataPacket p) {
            if (client != null) {
                client.handleContainerSetData(p);
            }
        }
    }

    private void print(String kind, Component message) {
        System.out.println("[to " + player.getGameProfile().getName() + (kind == null ? "" : " " + kind) + "] " + message.getString());
    }

    /** Stand-in: a chat message from this player reaches other players (in the game this is a player chat packet). */
    public void sendPlayerChat(Component decorated, UUID sender) {
        if (disconnected) return;
        NetworkRegistry.queueToClient(() -> {
            received.add(new Received("chat", decorated));
            if (isClient()) {
                Minecraft.getInstance().getConnection().handlePlayerChat(decorated, sender);
            } else {
                print(null, decorated);
            }
        });
    }

    /** Stand-in of handleChat(ServerboundChatPacket): a chat line typed by this player. */
    public void handleChat(String message) {
        server.execute(() -> {
            ServerChatEvent event = new ServerChatEvent(player, message, Component.literal(message));
            if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
                return;
            }
            Component decorated = Component.literal("<").append(player.getDisplayName()).append("> ").append(event.getMessage());
            server.sendSystemMessage(decorated);
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                p.connection.sendPlayerChat(decorated, player.getUUID());
            }
        });
    }

    /** Stand-in of handleChatCommand(ServerboundChatCommandPacket): a command typed by this player (no slash). */
    public void handleChatCommand(String command) {
        server.execute(() -> server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command));
    }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        // This stub only moves the player on the server; the game also sends the client a position
        // packet and waits for the client to confirm the teleport.
        player.moveTo(x, y, z, yRot, xRot);
    }

    public void disconnect(Component reason) {
        if (disconnected) return;
        // The game sends the reason to the client in a disconnect packet; this stub only prints it
        // to the console when the server runs the removal.
        disconnected = true;
        server.execute(() -> {
            System.out.println("[server] " + player.getGameProfile().getName() + " lost connection: " + reason.getString());
            server.getPlayerList().remove(player);
        });
    }

    /**
     * Empty in this stub; the game's tick runs keep-alive checks, movement checks and the idle
     * kick.
     */
    public void tick() {
    }
}
