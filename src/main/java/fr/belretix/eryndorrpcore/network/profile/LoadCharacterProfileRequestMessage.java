/*
 * Client-to-server request that asks ProfileService.loadProfile to load one of the sender's
 * character profiles, identified by UUID. The codec carries only that id, and the handler passes
 * it to the service on the main thread.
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
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record LoadCharacterProfileRequestMessage(UUID profileId) implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<LoadCharacterProfileRequestMessage> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "load_character_profile_request"));

	public static final StreamCodec<RegistryFriendlyByteBuf, LoadCharacterProfileRequestMessage> STREAM_CODEC = StreamCodec.of((RegistryFriendlyByteBuf buffer, LoadCharacterProfileRequestMessage message) -> {
		buffer.writeUUID(message.profileId());
	}, (RegistryFriendlyByteBuf buffer) -> new LoadCharacterProfileRequestMessage(buffer.readUUID()));

	@Override
	public CustomPacketPayload.Type<LoadCharacterProfileRequestMessage> type() {
		return TYPE;
	}

	public static void handleData(LoadCharacterProfileRequestMessage message, final IPayloadContext context) {
		// Both serverbound flow and a ServerPlayer sender are required; otherwise the message is
		// dropped.
		if (context.flow() == PacketFlow.SERVERBOUND && context.player() instanceof ServerPlayer player) {
			// Unlike the create, delete and update requests, this handler sends no profile list
			// reply of its own.
			context.enqueueWork(() -> ProfileService.loadProfile(player, message.profileId()));
		}
	}
}
