// Stand-in for Minecraft's PacketListener (the side that handles received packets).
package net.minecraft.network;

import net.minecraft.network.protocol.PacketFlow;

public interface PacketListener {
    /**
     * Fixed here; in Minecraft each listener must give its own flow.
     */
    default PacketFlow flow() {
        return PacketFlow.SERVERBOUND;
    }

    default boolean isAcceptingMessages() {
        return true;
    }
}
