/*
 * Holds the outcome of a woodcutting mini-game as two flags, success and whether the cut was
 * critical, registered under its own payload type.
 */
package fr.belretix.eryndorrpressources.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Résultat du mini-jeu woodcutting.
 * isCritical  = coupe critique
 */
public record WoodcuttingResultPayload(boolean success, boolean isCritical) implements CustomPacketPayload {

    public static final Type<WoodcuttingResultPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "woodcutting_result"));

    /**
     * Only booleans are sent, so a plain ByteBuf codec suffices; success is written first, then
     * isCritical, and the constructor takes them in that order.
     */
    public static final StreamCodec<ByteBuf, WoodcuttingResultPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, WoodcuttingResultPayload::success,
                    ByteBufCodecs.BOOL, WoodcuttingResultPayload::isCritical,
                    WoodcuttingResultPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
