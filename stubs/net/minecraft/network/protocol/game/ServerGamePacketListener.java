// Stand-in for Minecraft's ServerGamePacketListener (marker for the server side of a connection).
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ServerGamePacketListener extends PacketListener {
}
