/*
 * Tells the server that the sending player has asked for help, by handing that player to
 * KnockoutManager.handleCallForHelp. The payload carries no data; the arrival of the packet is the
 * whole message. The handler runs on the main thread through enqueueWork and acts only when the
 * packet travels serverbound from a ServerPlayer.
 */
package fr.belretix.eryndorrpcore.network.knockout;

import fr.belretix.eryndorrpcore.knockout.KnockoutManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CallForHelpRequestMessage() implements CustomPacketPayload {

    public static final Type<CallForHelpRequestMessage> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "call_for_help_request"));

    /**
     * The encoder writes no bytes and the decoder reads none, so each decoded message is a new
     * empty record.
     */
    public static final StreamCodec<FriendlyByteBuf, CallForHelpRequestMessage> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {},
            buf -> new CallForHelpRequestMessage()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleData(final CallForHelpRequestMessage message, final IPayloadContext context) {
        context.enqueueWork(() -> {
            // The direction check keeps the handler inert if this payload is ever received in the
            // clientbound direction.
            if (context.flow().isServerbound()) {
                Player contextPlayer = context.player();
                if (contextPlayer instanceof ServerPlayer player) {
                    KnockoutManager.handleCallForHelp(player);
                }
            }
        });
    }
}
