/*
 * Starts or stops a revive on the server. When start is true, the sender and the target's entity
 * id go to KnockoutManager.startReviving. When it is false, only the sender goes to stopReviving.
 * The handler is queued onto the main thread and checks that the packet is serverbound and that
 * the sender is a ServerPlayer.
 */
package fr.belretix.eryndorrpcore.network.knockout;

import fr.belretix.eryndorrpcore.knockout.KnockoutManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ReviveInteractMessage(int targetPlayerId, boolean start) implements CustomPacketPayload {

    public static final Type<ReviveInteractMessage> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "revive_interact"));

    /**
     * Component order here is the wire order: a VAR_INT target id, then a one-byte boolean. The
     * decoder passes them to the record constructor in that same order.
     */
    public static final StreamCodec<FriendlyByteBuf, ReviveInteractMessage> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ReviveInteractMessage::targetPlayerId,
            ByteBufCodecs.BOOL, ReviveInteractMessage::start,
            ReviveInteractMessage::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleData(final ReviveInteractMessage message, final IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.flow().isServerbound()) {
                Player contextPlayer = context.player();
                if (contextPlayer instanceof ServerPlayer reviver) {
                    if (message.start()) {
                        KnockoutManager.startReviving(reviver, message.targetPlayerId());
                    } else {
                        KnockoutManager.stopReviving(reviver);
                    }
                }
            }
        });
    }
}
