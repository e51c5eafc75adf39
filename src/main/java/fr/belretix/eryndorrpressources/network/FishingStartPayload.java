/*
 * Carries an item stack and an integer difficulty as one custom network payload, identified by the
 * fishing_start id in the mod's namespace. The codec writes the stack first, then the difficulty
 * as a variable-length int, and rebuilds the record in that same order on read.
 */
package fr.belretix.eryndorrpressources.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record FishingStartPayload(ItemStack item, int difficulty) implements CustomPacketPayload {
    public static final Type<FishingStartPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "fishing_start"));
    /**
     * The optional item codec can also encode an empty stack. It needs a registry-aware buffer,
     * which is why this codec is typed on RegistryFriendlyByteBuf rather than a plain ByteBuf.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FishingStartPayload> STREAM_CODEC = StreamCodec.composite(
        ItemStack.OPTIONAL_STREAM_CODEC, FishingStartPayload::item,
        ByteBufCodecs.VAR_INT, FishingStartPayload::difficulty,
        FishingStartPayload::new
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
