/*
 * Carries a block position and a numeric action choice for the hive interface under the
 * hive_action id. The composite codec writes the position, then the action as a variable-length
 * int, and rebuilds the record through its canonical constructor. The four ACTION constants name
 * the values 0 to 3 for actionId, but the codec itself accepts any int.
 */
package fr.belretix.eryndorrpressources.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Le joueur a cliqué sur une action dans l'interface de la ruche.
 */
public record HiveActionPayload(BlockPos pos, int actionId) implements CustomPacketPayload {

    public static final int ACTION_BREED        = 0;
    public static final int ACTION_HARVEST_COMB  = 1;
    public static final int ACTION_HARVEST_BOTTLE = 2;
    public static final int ACTION_CARE         = 3;

    public static final Type<HiveActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "hive_action"));

    /**
     * Typed on plain ByteBuf because neither field needs registry access. VAR_INT keeps these
     * action codes, all below 128, to one byte each.
     */
    public static final StreamCodec<ByteBuf, HiveActionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, HiveActionPayload::pos,
                    ByteBufCodecs.VAR_INT,  HiveActionPayload::actionId,
                    HiveActionPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
