/*
 * Carries the outcome of a fishing attempt as a single boolean.
 */
package fr.belretix.eryndorrpressources.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FishingResultPayload(boolean success) implements CustomPacketPayload {
	public static final Type<FishingResultPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "fishing_result"));
	/**
	 * The composite codec reads and writes one boolean byte and builds the record from it.
	 */
	public static final StreamCodec<FriendlyByteBuf, FishingResultPayload> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.BOOL, FishingResultPayload::success,
			FishingResultPayload::new
	);
	@Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
