/*
 * Server reply telling the client to open the character menu; like the request, it has an empty
 * body. The handler ignores it unless it travels toward the client. It then queues the screen
 * change on the client main thread through OpenCharacterMenuResponseMessageClientHandler.
 */
package fr.belretix.eryndorrpcore.network.charactermenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenCharacterMenuResponseMessage() implements CustomPacketPayload {

	public static final Type<OpenCharacterMenuResponseMessage> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "open_character_menu_response"));

	public static final StreamCodec<RegistryFriendlyByteBuf, OpenCharacterMenuResponseMessage> STREAM_CODEC = StreamCodec
			.of((buffer, message) -> {
			}, buffer -> new OpenCharacterMenuResponseMessage());

	@Override
	public Type<OpenCharacterMenuResponseMessage> type() {
		return TYPE;
	}

	public static void handleData(final OpenCharacterMenuResponseMessage message, final IPayloadContext context) {
		if (context.flow() != PacketFlow.CLIENTBOUND)
			return;

		// Screen changes must run on the client main thread, not on the network thread that
		// delivers the payload.
		context.enqueueWork(() -> {
			OpenCharacterMenuResponseMessageClientHandler.open();
		});
	}
}
