/*
 * Reports the outcome of a hive harvest as a block position, a harvest type code, and two flags
 * for success and a critical result, under the hive_harvest_result id. The composite codec encodes
 * the four components in declaration order and decodes them back through the canonical
 * constructor.
 */
package fr.belretix.eryndorrpressources.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Résultat d'une récolte de la ruche.
 */
public record HiveHarvestResultPayload(
        net.minecraft.core.BlockPos pos,
        int harvestType,
        boolean success,
        boolean isCritical
) implements CustomPacketPayload {

    public static final Type<HiveHarvestResultPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "hive_harvest_result"));

    /**
     * success and isCritical share the BOOL codec. Swapping their order in either the record or
     * this list would still compile and would silently exchange the two flags.
     */
    public static final StreamCodec<ByteBuf, HiveHarvestResultPayload> STREAM_CODEC =
            StreamCodec.composite(
                    net.minecraft.core.BlockPos.STREAM_CODEC, HiveHarvestResultPayload::pos,
                    ByteBufCodecs.VAR_INT,   HiveHarvestResultPayload::harvestType,
                    ByteBufCodecs.BOOL,      HiveHarvestResultPayload::success,
                    ByteBufCodecs.BOOL,      HiveHarvestResultPayload::isCritical,
                    HiveHarvestResultPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
