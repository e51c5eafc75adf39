/*
 * Client-to-server request that deletes one character profile by id and replies with the player's
 * profiles. The codec carries only the UUID. The handler calls ProfileService.deleteProfile on the
 * main thread, then exports the list and sends it back in a CharacterListResponseMessage.
 */
package fr.belretix.eryndorrpcore.network.profile;

import fr.belretix.eryndorrpcore.profile.ProfileService;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DeleteCharacterRequestMessage(UUID profileId) implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<DeleteCharacterRequestMessage> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "delete_character_request"));

	public static final StreamCodec<RegistryFriendlyByteBuf, DeleteCharacterRequestMessage> STREAM_CODEC = StreamCodec.of((RegistryFriendlyByteBuf buffer, DeleteCharacterRequestMessage message) -> {
		buffer.writeUUID(message.profileId());
	}, (RegistryFriendlyByteBuf buffer) -> new DeleteCharacterRequestMessage(buffer.readUUID()));

	@Override
	public CustomPacketPayload.Type<DeleteCharacterRequestMessage> type() {
		return TYPE;
	}

	public static void handleData(DeleteCharacterRequestMessage message, final IPayloadContext context) {
		// Only serverbound messages from a ServerPlayer are handled.
		if (context.flow() == PacketFlow.SERVERBOUND && context.player() instanceof ServerPlayer player) {
			context.enqueueWork(() -> {
				ProfileService.deleteProfile(player, message.profileId());
				// The export runs after deletion, so the reply reflects it; the reply is sent
				// whenever deleteProfile returns, whether or not the id matched anything.
				CharacterListResponseMessage response = new CharacterListResponseMessage(ProfileService.exportProfilesTag(player));
				PacketDistributor.sendToPlayer(player, response);
			});
		}
	}
}
