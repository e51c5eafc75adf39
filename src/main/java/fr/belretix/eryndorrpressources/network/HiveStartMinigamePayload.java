/*
 * Tells the receiving side which harvest minigame to start for the hive at a position, pairing a
 * harvest type code with a game mode code under the hive_start_minigame id. MODE constants are
 * values for gameMode and TYPE constants are values for harvestType. The two sets overlap
 * numerically, so 0 or 1 means different things depending on which field holds it.
 */
package fr.belretix.eryndorrpressources.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Lance un mini-jeu de récolte de la ruche côté client.
 */
public record HiveStartMinigamePayload(
        net.minecraft.core.BlockPos pos,
        int harvestType,
        int gameMode
) implements CustomPacketPayload {

    public static final int MODE_SMOKER      = 0;
    public static final int MODE_UNCAPPING   = 1;
    /**
     * TYPE_COMB and TYPE_BOTTLE are harvestType values, not modes, even though they sit among the
     * mode constants.
     */
    public static final int TYPE_COMB        = 0;
    public static final int TYPE_BOTTLE      = 1;
    /** Essorage par centrifugeuse. */
    public static final int MODE_CENTRIFUGE  = 2;

    public static final Type<HiveStartMinigamePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "hive_start_minigame"));

    /**
     * Encodes the position, then harvestType, then gameMode. Both ints use VAR_INT, so a value
     * such as MODE_CENTRIFUGE (2) takes one byte.
     */
    public static final StreamCodec<ByteBuf, HiveStartMinigamePayload> STREAM_CODEC =
            StreamCodec.composite(
                    net.minecraft.core.BlockPos.STREAM_CODEC, HiveStartMinigamePayload::pos,
                    ByteBufCodecs.VAR_INT, HiveStartMinigamePayload::harvestType,
                    ByteBufCodecs.VAR_INT, HiveStartMinigamePayload::gameMode,
                    HiveStartMinigamePayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
