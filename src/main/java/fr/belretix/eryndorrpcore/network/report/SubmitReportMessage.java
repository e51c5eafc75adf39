/*
 * Carries a player's report, made of a type, a title and a description, from client to server, and
 * on the server thread passes it to DiscordWebhookService.processReport together with the sending
 * player. The codec writes the three strings in a fixed order with a length cap per field, and the
 * reader uses the same order and caps.
 */
package fr.belretix.eryndorrpcore.network.report;

import fr.belretix.eryndorrpcore.report.DiscordWebhookService;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SubmitReportMessage(String reportType, String title, String description) implements CustomPacketPayload {
    public static final Type<SubmitReportMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "submit_report"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SubmitReportMessage> STREAM_CODEC = StreamCodec.of(
            (buffer, message) -> {
                // The caps are 32, 256 and 4096 characters, and the read side uses the same
                // limits, so a string accepted when encoding is also accepted when decoding.
                buffer.writeUtf(message.reportType(), 32);
                buffer.writeUtf(message.title(), 256);
                buffer.writeUtf(message.description(), 4096);
            },
            buffer -> new SubmitReportMessage(
                    buffer.readUtf(32),
                    buffer.readUtf(256),
                    buffer.readUtf(4096)
            )
    );

    @Override
    public Type<SubmitReportMessage> type() {
        return TYPE;
    }

    public static void handleData(final SubmitReportMessage message, final IPayloadContext context) {
        // Only serverbound payloads from a ServerPlayer are handled; anything else is silently
        // ignored.
        if (context.flow() == net.minecraft.network.protocol.PacketFlow.SERVERBOUND && context.player() instanceof ServerPlayer player) {
            // Network handlers run off the main thread, so the report is queued to run on the
            // server thread.
            context.enqueueWork(() -> {
                DiscordWebhookService.processReport(player, message.reportType(), message.title(), message.description());
            });
        }
    }
}
