/*
 * Sends the hive's position, its list of bee entries with a capacity, the current and maximum
 * honey levels, and whether flowers are nearby, so the client can open the hive interface. It is
 * registered under the open_hive id. The composite codec encodes the six components in declaration
 * order and rebuilds the record through its canonical constructor.
 */
package fr.belretix.eryndorrpressources.network;

import fr.belretix.eryndorrpressources.beekeeping.BeeEntry;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Ouvre l'interface de la ruche côté client.
 */
public record OpenHivePayload(
        net.minecraft.core.BlockPos pos,
        List<BeeEntry> bees,
        int maxBees,
        int honeyLevel,
        int maxHoney,
        boolean hasFlowersNearby
) implements CustomPacketPayload {

    public static final Type<OpenHivePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "open_hive"));

    /**
     * ByteBufCodecs.list() turns the single-entry BeeEntry codec into a list codec that writes a
     * count and then each entry. This codec does not tie the decoded list length to maxBees.
     */
    public static final StreamCodec<ByteBuf, OpenHivePayload> STREAM_CODEC =
            StreamCodec.composite(
                    net.minecraft.core.BlockPos.STREAM_CODEC, OpenHivePayload::pos,
                    BeeEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), OpenHivePayload::bees,
                    ByteBufCodecs.VAR_INT, OpenHivePayload::maxBees,
                    ByteBufCodecs.VAR_INT, OpenHivePayload::honeyLevel,
                    ByteBufCodecs.VAR_INT, OpenHivePayload::maxHoney,
                    ByteBufCodecs.BOOL,    OpenHivePayload::hasFlowersNearby,
                    OpenHivePayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
