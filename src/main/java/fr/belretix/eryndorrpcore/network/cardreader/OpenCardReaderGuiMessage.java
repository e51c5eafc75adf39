/*
 * Carries a card reader's state from the server to the client and opens the reader screen there.
 * The codec writes the block position, the log count and each log line, the card count, the card
 * names, the card levels, and finally the player's level. The decoder reads them back in exactly
 * that order. handleData accepts the payload only on the clientbound flow and passes it to the
 * client-side handler on the client's main thread.
 */
package fr.belretix.eryndorrpcore.network.cardreader;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Message serveur -> client : ouvre l'interface du lecteur de cartes avec les cartes enregistrées
 * et les logs d'entrées.
 */
public record OpenCardReaderGuiMessage(
        BlockPos pos,
        List<String> logs,
        List<String> cardNames,
        List<Integer> cardLevels,
        int playerLevel
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<OpenCardReaderGuiMessage> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "open_card_reader_gui")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenCardReaderGuiMessage> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeBlockPos(msg.pos());
                buf.writeInt(msg.logs().size());
                // The 256 and 64 length limits used here must match the readUtf calls on the
                // decoding side.
                for (String s : msg.logs()) buf.writeUtf(s, 256);
                // One count is written for both card lists, so cardLevels must have as many
                // entries as cardNames. The decoder reads that many names, then that many levels.
                // For two cards the layout is: count 2, name, name, level, level.
                buf.writeInt(msg.cardNames().size());
                for (String s : msg.cardNames()) buf.writeUtf(s, 64);
                for (int lvl : msg.cardLevels()) buf.writeInt(lvl);
                buf.writeInt(msg.playerLevel());
            },
            buf -> {
                BlockPos pos = buf.readBlockPos();
                int logCount = buf.readInt();
                List<String> logs = new ArrayList<>(logCount);
                for (int i = 0; i < logCount; i++) logs.add(buf.readUtf(256));
                int cardCount = buf.readInt();
                List<String> names = new ArrayList<>(cardCount);
                List<Integer> levels = new ArrayList<>(cardCount);
                for (int i = 0; i < cardCount; i++) names.add(buf.readUtf(64));
                for (int i = 0; i < cardCount; i++) levels.add(buf.readInt());
                int playerLevel = buf.readInt();
                return new OpenCardReaderGuiMessage(pos, logs, names, levels, playerLevel);
            }
    );

    @Override
    public CustomPacketPayload.Type<OpenCardReaderGuiMessage> type() { return TYPE; }

    public static void handleData(OpenCardReaderGuiMessage msg, IPayloadContext ctx) {
        // A payload arriving on any other flow is dropped.
        if (ctx.flow() != PacketFlow.CLIENTBOUND) return;
        ctx.enqueueWork(() -> OpenCardReaderGuiMessageClientHandler.open(msg));
    }
}
