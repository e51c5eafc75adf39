/*
 * Carries an empty request from client to server that removes the STING mob effect from the player
 * who sent it.
 */
package fr.belretix.eryndorrpcore.network.sting;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClearStingRequestMessage() implements CustomPacketPayload {
    public static final Type<ClearStingRequestMessage> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "clear_sting_request"));

    /**
     * The payload has no fields, so the encoder writes nothing and the decoder builds a fresh
     * empty record without reading from the buffer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClearStingRequestMessage> STREAM_CODEC = StreamCodec.of((buffer, message) -> {
        // Pas de données à écrire
    }, buffer -> new ClearStingRequestMessage());

    @Override
    public Type<ClearStingRequestMessage> type() {
        return TYPE;
    }

    public static void handleData(final ClearStingRequestMessage message, final IPayloadContext context) {
        // The request is acted on only when it travels to the server from a ServerPlayer, and
        // anything else is silently ignored.
        if (context.flow() == PacketFlow.SERVERBOUND && context.player() instanceof ServerPlayer player) {
            // The effect removal is deferred through enqueueWork so it runs as queued game work
            // instead of directly inside the packet handler.
            context.enqueueWork(() -> {
                player.removeEffect(EryndorrpCoreModMobEffects.STING);
            });
        }
    }
}
