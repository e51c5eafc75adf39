/*
 * Empty client-to-server request for the sender's character list. The server collects the player's
 * profiles from ProfileService and serialises each one with toNbt into a ListTag. It then answers
 * with a CharacterListResponseMessage sent to that player only.
 */
package fr.belretix.eryndorrpcore.network.profile;

import fr.belretix.eryndorrpcore.profile.CharacterProfile;
import fr.belretix.eryndorrpcore.profile.ProfileService;

import java.util.List;

import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CharacterListRequestMessage() implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<CharacterListRequestMessage> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "character_list_request"));

	/**
	 * The record has no fields, so the encoder writes nothing and the decoder just builds a new
	 * empty record.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, CharacterListRequestMessage> STREAM_CODEC = StreamCodec.of((RegistryFriendlyByteBuf buffer, CharacterListRequestMessage message) -> {
	}, (RegistryFriendlyByteBuf buffer) -> new CharacterListRequestMessage());

	@Override
	public CustomPacketPayload.Type<CharacterListRequestMessage> type() {
		return TYPE;
	}

	public static void handleData(CharacterListRequestMessage message, final IPayloadContext context) {
		// Requires serverbound flow and a ServerPlayer sender; any other delivery is dropped
		// without a reply.
		if (context.flow() == PacketFlow.SERVERBOUND && context.player() instanceof ServerPlayer player) {
			context.enqueueWork(() -> {
				List<CharacterProfile> profiles = ProfileService.getPlayerProfiles(player);
				ListTag profilesNBT = new ListTag();
				// An empty profile list still produces a reply, carrying an empty ListTag.
				for (CharacterProfile profile : profiles) {
					profilesNBT.add(profile.toNbt());
				}
				PacketDistributor.sendToPlayer(player, new CharacterListResponseMessage(profilesNBT));
			});
		}
	}
}
