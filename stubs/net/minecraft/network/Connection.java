// Stand-in for Minecraft's Connection: the in-process link between the stand-in client and server
// for one player. disconnect() logs the player out.
package net.minecraft.network;

import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerPlayer;

public class Connection {
    private final PacketFlow receiving;
    @Nullable
    private ServerPlayer player;
    private boolean connected = true;
    @Nullable
    private Component disconnectedReason;

    public Connection(PacketFlow receiving) {
        this.receiving = receiving;
    }

    /** Stand-in hook: the server player this connection belongs to. */
    public void setPlayer(@Nullable ServerPlayer player) {
        this.player = player;
    }

    public PacketFlow getReceiving() {
        return receiving;
    }

    public PacketFlow getSending() {
        return receiving.getOpposite();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Always true here; Minecraft reports true only for an in-process local channel.
     */
    public boolean isMemoryConnection() {
        return true;
    }

    @Nullable
    public Component getDisconnectedReason() {
        return disconnectedReason;
    }

    /**
     * With no player attached the packet is dropped, not sent over a network channel.
     */
    public void send(Packet<?> packet) {
        if (player != null && player.connection != null) {
            player.connection.send(packet);
        }
    }

    public void disconnect(Component reason) {
        if (!connected) {
            return;
        }
        connected = false;
        disconnectedReason = reason;
        if (player != null && player.connection != null) {
            player.connection.disconnect(reason);
        }
    }
}
