/*
 * Server-to-client message that pushes a ticket validator's current whitelist, keyed by its block
 * position, to one client. TicketValidatorUpdateWhitelistMessage sends it after an edit, and the
 * client passes it to a handler class that updates the validator screen.
 */
package fr.belretix.eryndorrpcore.network.ticket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TicketValidatorSyncWhitelistMessage(BlockPos blockPos, List<String> names) implements CustomPacketPayload {
    public static final Type<TicketValidatorSyncWhitelistMessage> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "ticket_validator_sync_whitelist"));

    /**
     * Layout: block position, then an int name count, then each name as a string of at most 64
     * characters. The decoder reads in the same order and sizes its list from the count.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TicketValidatorSyncWhitelistMessage> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeBlockPos(msg.blockPos);
                buf.writeInt(msg.names.size());
                for (String name : msg.names) {
                    buf.writeUtf(name, 64);
                }
            },
            buf -> {
                BlockPos pos = buf.readBlockPos();
                int count = buf.readInt();
                List<String> names = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    names.add(buf.readUtf(64));
                }
                return new TicketValidatorSyncWhitelistMessage(pos, names);
            }
    );

    @Override
    public Type<TicketValidatorSyncWhitelistMessage> type() {
        return TYPE;
    }

    public static void handleData(final TicketValidatorSyncWhitelistMessage msg, final IPayloadContext ctx) {
        if (ctx.flow() == PacketFlow.CLIENTBOUND) {
            // The message is acted on only on the client, and the screen update is deferred
            // through enqueueWork to the separate client handler.
            ctx.enqueueWork(() -> TicketValidatorSyncWhitelistMessageClientHandler.handle(msg));
        }
    }
}
