/*
 * Encodes one resource-administration command as an integer action code, a double argument and a
 * free-form string, under the global_resource_action id. The codec delegates to the hand-written
 * write and read pair. Those two methods must keep the same field order on the wire: int, then
 * double, then UTF string.
 */
package fr.belretix.eryndorrpressources.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record GlobalResourceActionPayload(int actionId, double value, String extra) implements CustomPacketPayload {

    // Actions disponibles
    public static final int ACTION_ADD_RESERVE = 1;
    public static final int ACTION_RESET_RESERVE = 2;
    public static final int ACTION_TOGGLE_FREEZE = 3;
    public static final int ACTION_TRIGGER_RECOVERY = 4;
    public static final int ACTION_REGEN_ALL = 5;
    public static final int ACTION_CHANGE_STD_CD = 6;
    public static final int ACTION_CHANGE_RED_CD = 7;
    public static final int ACTION_CHANGE_MAX_MULT = 8;
    public static final int ACTION_CHANGE_RECOVERY = 9;
    public static final int ACTION_CHANGE_DEPLETION = 10;
    /**
     * The codes run from 1 to 11 with no zero, so an actionId of 0 matches none of these
     * constants.
     */
    public static final int ACTION_REFRESH = 11;

    public static final CustomPacketPayload.Type<GlobalResourceActionPayload> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "global_resource_action"));

    /**
     * StreamCodec.of only pairs the encoder with the decoder. Any field added to write must be
     * read back at the same position in read, or every later byte is misaligned.
     */
    public static final StreamCodec<FriendlyByteBuf, GlobalResourceActionPayload> STREAM_CODEC =
        StreamCodec.of(
            (buf, payload) -> payload.write(buf),
            buf -> read(buf)
        );

    public void write(FriendlyByteBuf buf) {
        buf.writeInt(actionId);
        buf.writeDouble(value);
        // A null extra is sent as an empty string, so a decoded payload always has a non-null
        // extra. It cannot be told apart from one built with an empty string.
        buf.writeUtf(extra != null ? extra : "");
    }

    public static GlobalResourceActionPayload read(FriendlyByteBuf buf) {
        // The three reads are evaluated left to right as constructor arguments, which is what
        // keeps them in wire order.
        return new GlobalResourceActionPayload(buf.readInt(), buf.readDouble(), buf.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
