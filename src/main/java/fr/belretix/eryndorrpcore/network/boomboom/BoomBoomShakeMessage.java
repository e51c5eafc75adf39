/*
 * Tells the client to shake the camera at the given coordinates with a given strength. The
 * composite codec writes x, y, z and intensity in constructor order. The handler forwards all four
 * values to the client-side shake handler.
 */
package fr.belretix.eryndorrpcore.network.boomboom;

import fr.belretix.eryndorrpcore.client.events.BoomBoomCameraShakeHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record BoomBoomShakeMessage(double x, double y, double z, float intensity) implements CustomPacketPayload {

	public static final Type<BoomBoomShakeMessage> TYPE = new Type<>(
		ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "boom_boom_shake"));

	/**
	 * Each message is 28 bytes: three 8-byte doubles followed by one 4-byte float.
	 */
	public static final StreamCodec<FriendlyByteBuf, BoomBoomShakeMessage> STREAM_CODEC =
		StreamCodec.composite(
			ByteBufCodecs.DOUBLE, BoomBoomShakeMessage::x,
			ByteBufCodecs.DOUBLE, BoomBoomShakeMessage::y,
			ByteBufCodecs.DOUBLE, BoomBoomShakeMessage::z,
			ByteBufCodecs.FLOAT, BoomBoomShakeMessage::intensity,
			BoomBoomShakeMessage::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handleData(final BoomBoomShakeMessage message, final IPayloadContext context) {
		context.enqueueWork(() -> {
			// The direction check runs inside the queued task rather than before it. Server-bound
			// copies still get queued but do nothing.
			if (context.flow().isClientbound()) {
				// Appeler directement la méthode client
				BoomBoomCameraShakeHandler
					.triggerShake(message.x(), message.y(), message.z(), message.intensity());
			}
		});
	}
}
