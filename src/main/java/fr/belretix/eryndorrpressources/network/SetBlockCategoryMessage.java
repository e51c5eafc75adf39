/*
 * Carries a block position and a category string from client to server, where a player with
 * permission level 2 sets the category on the crucible block entity at that position. The codec
 * writes the position first and then the UTF-8 string, and the constructor reads them back in that
 * order. The handler defers its work with enqueueWork so the level is touched on the main thread.
 * If the block there is a CrucibleForgeBlock without a block entity, one is created and registered
 * before the category is applied.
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

public record SetBlockCategoryMessage(BlockPos pos, String category) implements CustomPacketPayload {

    public static final Type<SetBlockCategoryMessage> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "set_block_category"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SetBlockCategoryMessage> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC,
            SetBlockCategoryMessage::pos,
            ByteBufCodecs.STRING_UTF8,
            SetBlockCategoryMessage::category,
            SetBlockCategoryMessage::new
    );

    @Override
    public Type<SetBlockCategoryMessage> type() {
        return TYPE;
    }

    public static void handleData(final SetBlockCategoryMessage message, final IPayloadContext context) {
        // Only serverbound copies are acted on; the same payload arriving on the client does
        // nothing.
        if (context.flow() == PacketFlow.SERVERBOUND) {
            context.enqueueWork(() -> {
                // A null player or one below permission level 2 makes the message a no-op.
                if (context.player() != null && context.player().hasPermissions(2)) {
                    Level level = context.player().level();
                    // Positions in chunks that are not loaded are skipped entirely.
                    if (level.isLoaded(message.pos())) {
                        BlockEntity be = level.getBlockEntity(message.pos());
                        if (be == null) {
                            Block block = level.getBlockState(message.pos()).getBlock();
                            if (block instanceof CrucibleForgeBlock fb) {
                                // A forge block missing its block entity gets a fresh one from its
                                // own factory, and that entity is put into the level so the
                                // category set below is kept.
                                be = fb.newBlockEntity(message.pos(), level.getBlockState(message.pos()));
                                if (be != null) {
                                    level.setBlockEntity(be);
                                }
                            }
                        }
                        // Any other block entity type, or a block that is not a forge, leaves the
                        // world unchanged.
                        if (be instanceof CrucibleBlockEntity cbe) {
                            cbe.setCategory(message.category());
                        }
                    }
                }
            });
        }
    }
}
