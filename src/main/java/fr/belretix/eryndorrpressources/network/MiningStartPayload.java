/*
 * Starts a mining minigame by naming the game mode, a deposit id string, the block position, the
 * pickaxe tier and the fortune level, under the mining_start id. One composite codec handles all
 * five fields in declaration order and rebuilds the record through its canonical constructor.
 */
package fr.belretix.eryndorrpressources.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Démarre le mini-jeu de minage pour un gisement donné. */
public record MiningStartPayload(int gameMode, String depositId, BlockPos pos, int pickaxeTier, int fortuneLevel)
    implements CustomPacketPayload {
    public static final Type<MiningStartPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "mining_start"));

    /**
     * Decoding reads gameMode, depositId, pos, pickaxeTier and fortuneLevel in exactly this
     * sequence and passes them positionally to the constructor. depositId is written as
     * length-prefixed UTF-8 between the first two integer-based fields.
     */
    public static final StreamCodec<ByteBuf, MiningStartPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT,   MiningStartPayload::gameMode,
        ByteBufCodecs.STRING_UTF8, MiningStartPayload::depositId,
        net.minecraft.core.BlockPos.STREAM_CODEC, MiningStartPayload::pos,
        ByteBufCodecs.VAR_INT,   MiningStartPayload::pickaxeTier,
        ByteBufCodecs.VAR_INT,   MiningStartPayload::fortuneLevel,
        MiningStartPayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
