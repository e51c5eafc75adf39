/*
 * Carries a finished mining minigame's score, a critical flag, a count of perfect hits and the
 * block position under the mining_result id. The composite codec writes these in component order
 * and rebuilds the record through its canonical constructor.
 */
package fr.belretix.eryndorrpressources.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Résultat du mini-jeu de minage. */
public record MiningResultPayload(int score, boolean isCritical, int perfectHits, BlockPos pos) implements CustomPacketPayload {
    public static final Type<MiningResultPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "mining_result"));

    /**
     * The position is written last, after the three game values. VAR_INT is compact for small
     * non-negative counts, but a negative score would take five bytes.
     */
    public static final StreamCodec<ByteBuf, MiningResultPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT,    MiningResultPayload::score,
        ByteBufCodecs.BOOL,       MiningResultPayload::isCritical,
        ByteBufCodecs.VAR_INT,    MiningResultPayload::perfectHits,
        net.minecraft.core.BlockPos.STREAM_CODEC, MiningResultPayload::pos,
        MiningResultPayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
