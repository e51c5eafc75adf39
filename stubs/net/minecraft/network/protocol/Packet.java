// Stand-in for Minecraft's Packet. The stand-in's connections route packets by their class
// (see ServerGamePacketListenerImpl), so a packet needs no codec of its own here.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    /**
     * The default body here is empty, while Minecraft leaves handle abstract.
     */
    default void handle(T listener) {
    }

    default boolean isSkippable() {
        return false;
    }
}
