/*
 * Carries blood-rain settings from the server to the client and applies them to client-side state
 * on the main thread. The codec writes the enabled flag, the server rain flag and the tick
 * duration in a fixed order. handleData passes all three values to the client state's static apply
 * method.
 */
package fr.belretix.eryndorrpcore.network.bloodrain;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record BloodRainUpdateMessage(boolean enabled, boolean serverIsRaining, int durationTicks) implements CustomPacketPayload {
	public static final Type<BloodRainUpdateMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "blood_rain_update"));

	public static final StreamCodec<RegistryFriendlyByteBuf, BloodRainUpdateMessage> STREAM_CODEC = StreamCodec.of(
			(buffer, message) -> {
				// Each message is six bytes: two one-byte booleans followed by a four-byte int,
				// read back in the same order.
				buffer.writeBoolean(message.enabled());
				buffer.writeBoolean(message.serverIsRaining());
				buffer.writeInt(message.durationTicks());
			},
			buffer -> new BloodRainUpdateMessage(
					buffer.readBoolean(),
					buffer.readBoolean(),
					buffer.readInt()
			)
	);

	@Override
	public Type<BloodRainUpdateMessage> type() {
		return TYPE;
	}

	public static void handleData(final BloodRainUpdateMessage message, final IPayloadContext context) {
		if (context.flow() == PacketFlow.CLIENTBOUND) {
			context.enqueueWork(() -> {
				try {
					// The client state class and its apply(boolean, boolean, int) method are found
					// by name at run time, so this record has no compile-time reference to them. A
					// missing class or a mismatched signature surfaces as a RuntimeException from
					// the queued task.
					var stateClass = Class.forName("fr.belretix.eryndorrpcore.client.weather.ClientBloodRainState");
					stateClass.getMethod("apply", boolean.class, boolean.class, int.class)
							.invoke(null, message.enabled(), message.serverIsRaining(), message.durationTicks());
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException("Unable to update blood rain state", e);
				}
			});
		}
	}
}
