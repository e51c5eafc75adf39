/*
 * Server-to-client message carrying what the ticket validator screen needs in order to open. It
 * holds the block position, the ticket's roleplay name, its remaining and maximum uses, two
 * permission flags and the validator's whitelist. On the client, opening the screen is delegated
 * to a separate handler class.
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

public record TicketValidatorPromptRequestMessage(
        BlockPos pos,
        String roleplayName,
        int remainingUses,
        int maxUses,
        boolean isAllowed,
        boolean isAdmin,
        List<String> whitelistNames
) implements CustomPacketPayload {

    public static final Type<TicketValidatorPromptRequestMessage> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "ticket_validator_prompt_request"));

    /**
     * Strings use a 64-character cap on both write and read. The list goes out as an int count
     * followed by that many strings. The decoder mirrors this field order exactly.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TicketValidatorPromptRequestMessage> STREAM_CODEC = StreamCodec.of(
            (buffer, message) -> {
                buffer.writeBlockPos(message.pos);
                buffer.writeUtf(message.roleplayName, 64);
                buffer.writeInt(message.remainingUses);
                buffer.writeInt(message.maxUses);
                buffer.writeBoolean(message.isAllowed);
                buffer.writeBoolean(message.isAdmin);
                buffer.writeInt(message.whitelistNames.size());
                for (String name : message.whitelistNames) {
                    buffer.writeUtf(name, 64);
                }
            },
            buffer -> {
                BlockPos pos = buffer.readBlockPos();
                String roleplayName = buffer.readUtf(64);
                int remainingUses = buffer.readInt();
                int maxUses = buffer.readInt();
                boolean isAllowed = buffer.readBoolean();
                boolean isAdmin = buffer.readBoolean();
                int count = buffer.readInt();
                // The count sizes the list before reading, and an empty whitelist is sent as a
                // count of zero with no strings after it.
                List<String> whitelistNames = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    whitelistNames.add(buffer.readUtf(64));
                }
                return new TicketValidatorPromptRequestMessage(pos, roleplayName, remainingUses, maxUses, isAllowed, isAdmin, whitelistNames);
            }
    );

    @Override
    public Type<TicketValidatorPromptRequestMessage> type() {
        return TYPE;
    }

    public static void handleData(final TicketValidatorPromptRequestMessage message, final IPayloadContext context) {
        if (context.flow() == PacketFlow.CLIENTBOUND) {
            // The screen is opened by queued work through
            // TicketValidatorPromptRequestMessageClientHandler, so this class refers to no GUI
            // type directly.
            context.enqueueWork(() -> TicketValidatorPromptRequestMessageClientHandler.open(message));
        }
    }
}
