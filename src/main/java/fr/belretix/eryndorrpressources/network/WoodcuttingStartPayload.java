/*
 * Carries the setup for a woodcutting mini-game: a game mode, the log item stack, the total number
 * of logs, a difficulty and the tree's position. The codec writes these five fields in declaration
 * order and builds the record from them in the same order.
 */
package fr.belretix.eryndorrpressources.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record WoodcuttingStartPayload(int gameMode, ItemStack logItem, int totalLogs, int difficulty, BlockPos treePos) implements CustomPacketPayload {

    public static final Type<WoodcuttingStartPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "woodcutting_start"));

    /**
     * The buffer type is RegistryFriendlyByteBuf because the item stack codec needs registry
     * access; OPTIONAL_STREAM_CODEC also accepts an empty stack for logItem.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WoodcuttingStartPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, WoodcuttingStartPayload::gameMode,
                    ItemStack.OPTIONAL_STREAM_CODEC, WoodcuttingStartPayload::logItem,
                    ByteBufCodecs.VAR_INT, WoodcuttingStartPayload::totalLogs,
                    ByteBufCodecs.VAR_INT, WoodcuttingStartPayload::difficulty,
                    BlockPos.STREAM_CODEC, WoodcuttingStartPayload::treePos,
                    WoodcuttingStartPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
