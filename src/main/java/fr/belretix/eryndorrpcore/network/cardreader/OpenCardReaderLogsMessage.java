/*
 * Sends a list of card reader log lines from the server to the client and shows them in the logs
 * screen. The codec writes the line count, then each line with a 256-character limit. The decoder
 * reads the count, then that many lines. handleData drops the payload unless it arrived
 * clientbound, and opens the screen on the client's main thread through a separate handler class.
 */
package fr.belretix.eryndorrpcore.network.cardreader;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenCardReaderLogsMessage(List<String> logs) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<OpenCardReaderLogsMessage> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "open_card_reader_logs"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenCardReaderLogsMessage> STREAM_CODEC =
            StreamCodec.of((buffer, message) -> {
                buffer.writeInt(message.logs().size());
                for (String log : message.logs()) {
                    buffer.writeUtf(log, 256);
                }
            }, buffer -> {
                // The count read here sizes the list, so it must equal the number of lines written
                // after it.
                int size = buffer.readInt();
                List<String> logs = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    logs.add(buffer.readUtf(256));
                }
                return new OpenCardReaderLogsMessage(logs);
            });

    @Override
    public CustomPacketPayload.Type<OpenCardReaderLogsMessage> type() {
        return TYPE;
    }

    public static void handleData(OpenCardReaderLogsMessage message, IPayloadContext context) {
        if (context.flow() != PacketFlow.CLIENTBOUND) {
            return;
        }

        context.enqueueWork(() -> OpenCardReaderLogsMessageClientHandler.open(message));
    }
}
