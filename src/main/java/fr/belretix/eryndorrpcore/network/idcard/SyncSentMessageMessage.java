/*
 * Carries one formatted history line from the server to the client, together with the profile it
 * was addressed to, so an open ID card screen can show a message the player just sent. The fields
 * decode in the same order they are written, UUID then string. handle passes the work to
 * SyncSentMessageMessageClientHandler on the main thread.
 */
package fr.belretix.eryndorrpcore.network.idcard;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncSentMessageMessage(UUID targetProfileId, String message) implements CustomPacketPayload {
    public static final Type<SyncSentMessageMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "sync_sent_message"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncSentMessageMessage> STREAM_CODEC = StreamCodec.of(
            (buffer, msg) -> {
                buffer.writeUUID(msg.targetProfileId());
                buffer.writeUtf(msg.message());
            },
            buffer -> new SyncSentMessageMessage(buffer.readUUID(), buffer.readUtf())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncSentMessageMessage payload, IPayloadContext context) {
        // Only clientbound delivery is acted on; a copy received on the server side is ignored.
        if (context.flow() == PacketFlow.CLIENTBOUND) {
            context.enqueueWork(() -> {
                SyncSentMessageMessageClientHandler.handle(payload);
            });
        }
    }
}
