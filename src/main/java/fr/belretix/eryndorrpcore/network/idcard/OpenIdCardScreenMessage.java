/*
 * Server-to-client payload that opens the ID card screen with card data, a read-only flag, which
 * hand holds the card, and a global display name. Decoding mirrors encoding field by field. The
 * handler passes the message to the client handler on the game thread.
 */
package fr.belretix.eryndorrpcore.network.idcard;

import fr.belretix.eryndorrpcore.idcard.IdCardData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenIdCardScreenMessage(IdCardData data, boolean readOnly, boolean useOffHand, String globalDisplayName) implements CustomPacketPayload {
    public static final Type<OpenIdCardScreenMessage> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "open_id_card_screen"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenIdCardScreenMessage> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> {
                        IdCardData.writeToBuffer(buf, msg.data());
                        buf.writeBoolean(msg.readOnly());
                        buf.writeBoolean(msg.useOffHand());
                        // The display name is capped at 64 characters on both sides; encoding a
                        // longer name throws.
                        buf.writeUtf(msg.globalDisplayName(), 64);
                    },
                    buf -> {
                        // IdCardData reads its own fields first, so its layout must match
                        // writeToBuffer before the two flags are read.
                        IdCardData data = IdCardData.readFromBuffer(buf);
                        boolean readOnly = buf.readBoolean();
                        boolean useOffHand = buf.readBoolean();
                        String globalDisplayName = buf.readUtf(64);
                        return new OpenIdCardScreenMessage(data, readOnly, useOffHand, globalDisplayName);
                    }
            );

    @Override
    public Type<OpenIdCardScreenMessage> type() {
        return TYPE;
    }

    public static void handleData(final OpenIdCardScreenMessage message, final IPayloadContext context) {
        // Acts only on clientbound receipt.
        if (context.flow() == PacketFlow.CLIENTBOUND) {
            context.enqueueWork(() -> {
                OpenIdCardScreenMessageClientHandler.open(message);
            });
        }
    }
}
