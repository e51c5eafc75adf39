/*
 * Sets the static flag MapScrambleManager.isMapScrambledClient from a single boolean, written as
 * one byte. The handler does not check the flow direction, so the receiving side writes the field.
 * The write is queued onto the main thread through enqueueWork, so code that reads the flag on
 * that thread sees the change between ticks.
 */
package fr.belretix.eryndorrpcore.network.map;

import fr.belretix.eryndorrpcore.system.MapScrambleManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record MapScrambleUpdateMessage(boolean isScrambled) implements CustomPacketPayload {

    public static final Type<MapScrambleUpdateMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "map_scramble_update"));

    public static final StreamCodec<FriendlyByteBuf, MapScrambleUpdateMessage> STREAM_CODEC = StreamCodec.of(
            (buffer, message) -> buffer.writeBoolean(message.isScrambled()),
            buffer -> new MapScrambleUpdateMessage(buffer.readBoolean())
    );

    @Override
    public Type<MapScrambleUpdateMessage> type() {
        return TYPE;
    }

    public static void handleData(final MapScrambleUpdateMessage message, final IPayloadContext context) {
        context.enqueueWork(() -> {
            // Each update simply overwrites the flag, so the last packet received decides the
            // state.
            MapScrambleManager.isMapScrambledClient = message.isScrambled();
        });
    }
}
