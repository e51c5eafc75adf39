/*
 * Sends a new heat value for the crucible at a block position from client to server, mirroring the
 * category message's checks. The handler runs on the main thread via enqueueWork, requires
 * permission level 2 and a loaded position, and creates the forge's block entity if it is missing
 * before calling setHeat.
 */
package fr.belretix.eryndorrpressources.network;

import fr.belretix.eryndorrpressources.block.CrucibleForgeBlock;
import fr.belretix.eryndorrpressources.block.entity.CrucibleBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SetBlockHeatMessage(BlockPos pos, int heat) implements CustomPacketPayload {

    public static final Type<SetBlockHeatMessage> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "set_block_heat"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SetBlockHeatMessage> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC,
            SetBlockHeatMessage::pos,
            ByteBufCodecs.VAR_INT,
            SetBlockHeatMessage::heat,
            SetBlockHeatMessage::new
    );

    @Override
    public Type<SetBlockHeatMessage> type() {
        return TYPE;
    }

    public static void handleData(final SetBlockHeatMessage message, final IPayloadContext context) {
        // Clientbound arrivals are ignored; only the server applies heat.
        if (context.flow() == PacketFlow.SERVERBOUND) {
            context.enqueueWork(() -> {
                // Players below permission level 2, or a missing player, change nothing.
                if (context.player() != null && context.player().hasPermissions(2)) {
                    Level level = context.player().level();
                    if (level.isLoaded(message.pos())) {
                        BlockEntity be = level.getBlockEntity(message.pos());
                        if (be == null) {
                            Block block = level.getBlockState(message.pos()).getBlock();
                            if (block instanceof CrucibleForgeBlock fb) {
                                // When the forge has no block entity yet, the block's factory
                                // builds one and it is registered with the level so the heat set
                                // below persists.
                                be = fb.newBlockEntity(message.pos(), level.getBlockState(message.pos()));
                                if (be != null) {
                                    level.setBlockEntity(be);
                                }
                            }
                        }
                        // Non-crucible entities and non-forge blocks fall through without effect.
                        if (be instanceof CrucibleBlockEntity cbe) {
                            cbe.setHeat(message.heat());
                        }
                    }
                }
            });
        }
    }
}
