/*
 * Opens a butchery session by sending the animal id, its display name, an item to preview and a
 * difficulty level.
 */
package fr.belretix.eryndorrpressources.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record ButcheryStartPayload(String animalId, String animalName, ItemStack previewItem, int difficulty) implements CustomPacketPayload {
    public static final Type<ButcheryStartPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "butchery_start"));
    /**
     * ItemStack.OPTIONAL_STREAM_CODEC allows previewItem to be empty. It also needs the
     * RegistryFriendlyByteBuf to resolve items, which is why this codec uses that buffer type
     * while the result payload uses a plain FriendlyByteBuf.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ButcheryStartPayload> STREAM_CODEC = StreamCodec.composite(ByteBufCodecs.STRING_UTF8, ButcheryStartPayload::animalId, ByteBufCodecs.STRING_UTF8, ButcheryStartPayload::animalName, ItemStack.OPTIONAL_STREAM_CODEC, ButcheryStartPayload::previewItem, ByteBufCodecs.VAR_INT, ButcheryStartPayload::difficulty, ButcheryStartPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
