/*
 * Carries one player's knockout state from server to client and hands it unchanged to
 * KnockoutClientManager.handleSync. That state is the player's entity id, the knocked-out flag,
 * the remaining and maximum ticks, the reviving entity's id and the revive progress. The handler
 * runs on the client main thread and ignores the packet in the other direction. Each of the six
 * fields goes on the wire in the order the codec lists them.
 */
package fr.belretix.eryndorrpcore.network.knockout;

import fr.belretix.eryndorrpcore.client.knockout.KnockoutClientManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncKnockoutStateMessage(int playerId, boolean isKnockedOut, int ticksRemaining, int maxTicks, int reviverEntityId, float reviveProgress) implements CustomPacketPayload {

    public static final Type<SyncKnockoutStateMessage> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "sync_knockout_state"));

    /**
     * The four int fields use VAR_INT, which takes one byte for values 0 to 127 but five bytes for
     * any negative value. The float progress always takes four bytes. The decoder rebuilds the
     * record with the components in this listed order.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncKnockoutStateMessage> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SyncKnockoutStateMessage::playerId,
            ByteBufCodecs.BOOL, SyncKnockoutStateMessage::isKnockedOut,
            ByteBufCodecs.VAR_INT, SyncKnockoutStateMessage::ticksRemaining,
            ByteBufCodecs.VAR_INT, SyncKnockoutStateMessage::maxTicks,
            ByteBufCodecs.VAR_INT, SyncKnockoutStateMessage::reviverEntityId,
            ByteBufCodecs.FLOAT, SyncKnockoutStateMessage::reviveProgress,
            SyncKnockoutStateMessage::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleData(final SyncKnockoutStateMessage message, final IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only clientbound packets are applied, so a copy that reaches the server changes
            // nothing.
            if (context.flow().isClientbound()) {
                KnockoutClientManager.handleSync(
                        message.playerId(),
                        message.isKnockedOut(),
                        message.ticksRemaining(),
                        message.maxTicks(),
                        message.reviverEntityId(),
                        message.reviveProgress()
                );
            }
        });
    }
}
