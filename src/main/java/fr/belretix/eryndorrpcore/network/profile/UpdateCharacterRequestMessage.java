/*
 * Client-to-server request that edits the descriptive fields of an existing character profile and
 * replies with the refreshed list. The handler finds the profile with the matching id among the
 * sender's profiles and builds a replacement from the eight sent values. The replacement keeps the
 * stored health, position, dimension, inventory, armor, offhand, ID card data and custom slots,
 * and is saved through ProfileService.updateProfile. When the edited profile is the active one,
 * the ID card and the player's displayed names are refreshed as well.
 */
package fr.belretix.eryndorrpcore.network.profile;

import fr.belretix.eryndorrpcore.profile.CharacterProfile;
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

public record UpdateCharacterRequestMessage(UUID profileId, String characterName, String roleplayName,
									  String sex, String age, String height, String job, String iconKey) implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<UpdateCharacterRequestMessage> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "update_character_request"));

	/**
	 * Same layout and length caps as the create request: the UUID first, then the seven strings
	 * capped at 32 or 16 characters, read back in the same order.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, UpdateCharacterRequestMessage> STREAM_CODEC = StreamCodec.of((RegistryFriendlyByteBuf buffer, UpdateCharacterRequestMessage message) -> {
		buffer.writeUUID(message.profileId());
		buffer.writeUtf(message.characterName(), 32);
		buffer.writeUtf(message.roleplayName(), 32);
		buffer.writeUtf(message.sex(), 16);
		buffer.writeUtf(message.age(), 16);
		buffer.writeUtf(message.height(), 16);
		buffer.writeUtf(message.job(), 32);
		buffer.writeUtf(message.iconKey(), 16);
	}, (RegistryFriendlyByteBuf buffer) -> new UpdateCharacterRequestMessage(
		buffer.readUUID(),
		buffer.readUtf(32), buffer.readUtf(32), buffer.readUtf(16), buffer.readUtf(16), buffer.readUtf(16), buffer.readUtf(32), buffer.readUtf(16)));

	@Override
	public CustomPacketPayload.Type<UpdateCharacterRequestMessage> type() {
		return TYPE;
	}

	public static void handleData(UpdateCharacterRequestMessage message, final IPayloadContext context) {
		if (context.flow() == PacketFlow.SERVERBOUND && context.player() instanceof ServerPlayer player) {
			context.enqueueWork(() -> {
				// Linear search over the player's profiles; an id that matches none leaves
				// everything unchanged and sends no reply.
				for (CharacterProfile profile : ProfileService.getPlayerProfiles(player)) {
					if (profile.profileId().equals(message.profileId())) {
						// Only the eight form values come from the client; every gameplay field is
						// copied from the stored profile, so an edit cannot alter health,
						// inventory or position.
						CharacterProfile updated = new CharacterProfile(message.profileId(), message.characterName(),
							message.roleplayName(), message.sex(), message.age(), message.height(), message.job(), message.iconKey(),
							profile.health(), profile.lastPosition(), profile.lastDimension(), profile.inventory(), profile.armor(),
							profile.offhand(), profile.idCardData(), profile.customSlots());
						ProfileService.updateProfile(player, updated);
						// The ID card and name refreshes run only for the active profile; an
						// inactive one is just saved.
						if (message.profileId().equals(ProfileService.getActiveProfileId(player))) {
							ProfileService.refreshIdCardForProfile(player, message.profileId());
							ProfileService.refreshPlayerNames(player);
						}
						CharacterListResponseMessage response = new CharacterListResponseMessage(ProfileService.exportProfilesTag(player));
						PacketDistributor.sendToPlayer(player, response);
						// Stops at the first match, so if two profiles shared an id only the first
						// would be updated.
						return;
					}
				}
			});
		}
	}
}
