/*
 * Server-to-client payload that tells the client to open the padlock screen for a lock, carrying
 * the lock id and the door's name. STREAM_CODEC writes and reads the two strings in the same
 * order. handleData forwards them to PadlockMenuRequestMessageClientHandler on the main thread.
 */
package fr.belretix.eryndorrpcore.network.padlock;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PadlockMenuRequestMessage(String lockId, String doorName) implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<PadlockMenuRequestMessage> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "padlock_menu_request"));

	public static final StreamCodec<RegistryFriendlyByteBuf, PadlockMenuRequestMessage> STREAM_CODEC = StreamCodec.of((RegistryFriendlyByteBuf buffer, PadlockMenuRequestMessage message) -> {
		buffer.writeUtf(message.lockId());
		buffer.writeUtf(message.doorName());
	}, (RegistryFriendlyByteBuf buffer) -> new PadlockMenuRequestMessage(buffer.readUtf(), buffer.readUtf()));

	@Override
	public CustomPacketPayload.Type<PadlockMenuRequestMessage> type() {
		return TYPE;
	}

	public static void handleData(PadlockMenuRequestMessage message, final IPayloadContext context) {
		// Only clientbound delivery opens the screen; the same payload arriving at the server is
		// ignored.
		if (context.flow() == PacketFlow.CLIENTBOUND) {
			context.enqueueWork(() -> PadlockMenuRequestMessageClientHandler.open(message));
		}
	}
}
