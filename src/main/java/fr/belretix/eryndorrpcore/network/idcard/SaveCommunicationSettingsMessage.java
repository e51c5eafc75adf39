/*
 * Stores the client's communication on/off choice on the server. When the sender has an active
 * profile id that matches one of their profiles, the flag goes into a copy of that profile's card
 * data. The profile is then rebuilt and saved, and its ID card is refreshed. Otherwise the flag is
 * written into the custom data of a balise in the sender's hand. The wire form is a single
 * boolean.
 */
package fr.belretix.eryndorrpcore.network.idcard;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.profile.CharacterProfile;
import fr.belretix.eryndorrpcore.profile.ProfileService;

import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SaveCommunicationSettingsMessage(boolean enabled) implements CustomPacketPayload {

    public static final Type<SaveCommunicationSettingsMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "save_communication_settings"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SaveCommunicationSettingsMessage> STREAM_CODEC = StreamCodec.of(
            (buffer, message) -> encode(buffer, message),
            buffer -> decode(buffer)
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SaveCommunicationSettingsMessage message, IPayloadContext context) {
        // Runs on the server thread, and senders that aren't ServerPlayers are ignored.
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer) {
                CompoundTag data = serverPlayer.getPersistentData();
                // Stays false both when no active profile id is set and when the id matches none
                // of the player's profiles; either case falls through to the balise.
                boolean updatedProfile = false;
                if (data.hasUUID("eryndorrp:active_profile")) {
                    UUID activeProfileId = data.getUUID("eryndorrp:active_profile");
                    for (CharacterProfile profile : ProfileService.getPlayerProfiles(serverPlayer)) {
                        if (profile.profileId().equals(activeProfileId)) {
                            // Copying leaves the stored profile's tag untouched until
                            // updateProfile receives the rebuilt record, and a profile with no
                            // card data starts from an empty tag.
                            CompoundTag cardData = profile.idCardData() != null ? profile.idCardData().copy() : new CompoundTag();
                            cardData.putBoolean("CommunicationEnabled", message.enabled());
                            
                            // Every field but the card data is passed through unchanged.
                            CharacterProfile updated = new CharacterProfile(
                                    profile.profileId(), profile.characterName(), profile.roleplayName(),
                                    profile.sex(), profile.age(), profile.height(), profile.job(),
                                    profile.iconKey(), profile.health(), profile.lastPosition(),
                                    profile.lastDimension(), profile.inventory(), profile.armor(), profile.offhand(),
                                    cardData
                            );

                            ProfileService.updateProfile(serverPlayer, updated);
                            ProfileService.refreshIdCardForProfile(serverPlayer, profile.profileId());
                            updatedProfile = true;
                            break;
                        }
                    }
                }

                // No active profile found: store the setting on the held balise
                if (!updatedProfile) {
                    ItemStack stack = serverPlayer.getItemInHand(InteractionHand.MAIN_HAND);
                    // The main hand comes first, and the off hand is used only when the main hand
                    // holds no balise; with no balise in either hand the setting is dropped
                    // silently.
                    if (stack.getItem() != EryndorrpCoreModItems.BALISE.get()) stack = serverPlayer.getItemInHand(InteractionHand.OFF_HAND);
                    if (stack.getItem() == EryndorrpCoreModItems.BALISE.get()) {
                        CompoundTag stackTag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
                        stackTag.putBoolean("CommunicationEnabled", message.enabled());
                        // copyTag returns a copy, so the edited tag has to be set back on the
                        // stack for the change to stick.
                        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(stackTag));
                    }
                }
            }
        });
    }

    private static SaveCommunicationSettingsMessage decode(RegistryFriendlyByteBuf buffer) {
        // Reads the one boolean that encode writes.
        return new SaveCommunicationSettingsMessage(buffer.readBoolean());
    }

    private static void encode(RegistryFriendlyByteBuf buffer, SaveCommunicationSettingsMessage message) {
        buffer.writeBoolean(message.enabled());
    }
}
