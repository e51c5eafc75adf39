/*
 * Reports the outcome of a butchery attempt: whether it succeeded, whether it was critical, the
 * score and the number of perfect cuts.
 */
package fr.belretix.eryndorrpressources.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ButcheryResultPayload(boolean success, boolean isCritical, int score, int perfectCuts) implements CustomPacketPayload {
    public static final Type<ButcheryResultPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "butchery_result"));
    /**
     * composite pairs each codec with its accessor in record component order and then calls the
     * constructor with the decoded values. Var-ints keep small scores to a single byte, but a
     * negative value takes five.
     */
    public static final StreamCodec<FriendlyByteBuf, ButcheryResultPayload> STREAM_CODEC = StreamCodec.composite(ByteBufCodecs.BOOL, ButcheryResultPayload::success, ByteBufCodecs.BOOL, ButcheryResultPayload::isCritical, ByteBufCodecs.VAR_INT, ButcheryResultPayload::score, ByteBufCodecs.VAR_INT, ButcheryResultPayload::perfectCuts, ButcheryResultPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
