/*
 * Handles an empty client request by building, on the server, the sender's communication contact
 * list and sending it back as a ReceiveCommunicationListMessage. Known contact entries come from
 * the sender's active character profile card data, or from a held balise when no active profile is
 * set. Each online player whose identity matches an entry is listed as online with a freshly
 * resolved name. Every remaining entry is listed as offline with its stored name. The payload
 * carries no data, so encode writes nothing and decode reads nothing.
 */
package fr.belretix.eryndorrpcore.network.idcard;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.profile.CharacterProfile;
import fr.belretix.eryndorrpcore.profile.ProfileService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RequestCommunicationListMessage() implements CustomPacketPayload {

    public static final Type<RequestCommunicationListMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "request_communication_list"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestCommunicationListMessage> STREAM_CODEC = StreamCodec.of(
            (buffer, message) -> encode(buffer, message),
            buffer -> decode(buffer)
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The work is queued onto the server thread, where player lists, persistent data and item
     * stacks are read; a sender that isn't a ServerPlayer gets no reply.
     */
    public static void handle(RequestCommunicationListMessage message, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player sender = context.player();
            if (sender instanceof ServerPlayer serverSender) {
                List<ReceiveCommunicationListMessage.Contact> contacts = new ArrayList<>();
                // Entries are stored as "uuid|name"
                List<String> knownContactsRaw = new ArrayList<>();

                CompoundTag senderData = serverSender.getPersistentData();
                // With an active profile id, entries come only from the matching profile's card
                // data; the held balise is not consulted, even when that profile has no card data
                // or no profile matches.
                if (senderData.hasUUID("eryndorrp:active_profile")) {
                    UUID senderProfileId = senderData.getUUID("eryndorrp:active_profile");
                    for (CharacterProfile profile : ProfileService.getPlayerProfiles(serverSender)) {
                        if (profile.profileId().equals(senderProfileId)) {
                            CompoundTag cardData = profile.idCardData();
                            if (cardData != null) {
                                ListTag list = cardData.getList("KnownContacts", 8);
                                for (int i = 0; i < list.size(); i++) {
                                    knownContactsRaw.add(list.getString(i));
                                }
                            }
                            break;
                        }
                    }
                } else {
                    ItemStack stack = serverSender.getItemInHand(InteractionHand.MAIN_HAND);
                    // The main hand wins, and the off hand is checked only when the main hand
                    // isn't a balise; a balise in neither hand leaves the list empty.
                    if (stack.getItem() != EryndorrpCoreModItems.BALISE.get()) stack = serverSender.getItemInHand(InteractionHand.OFF_HAND);
                    if (stack.getItem() == EryndorrpCoreModItems.BALISE.get()) {
                        // A stack without custom data reads as an empty tag, so the list lookup
                        // yields nothing instead of failing.
                        CompoundTag stackTag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
                        ListTag list = stackTag.getList("KnownContacts", 8);
                        for (int i = 0; i < list.size(); i++) {
                            knownContactsRaw.add(list.getString(i));
                        }
                    }
                }

                Set<String> processedUuids = new HashSet<>();

                for (ServerPlayer player : serverSender.server.getPlayerList().getPlayers()) {
                    if (player.getUUID().equals(serverSender.getUUID())) continue;
                    CompoundTag data = player.getPersistentData();
                    // A player is identified by their active profile id when they have one and by
                    // their account UUID otherwise, so an entry saved under one of these stops
                    // matching once the player switches to the other.
                    UUID targetId = data.hasUUID("eryndorrp:active_profile") ? data.getUUID("eryndorrp:active_profile") : player.getUUID();
                    
                    boolean isKnown = false;
                    for (String raw : knownContactsRaw) {
                        // The split limit of 2 keeps any further '|' inside the name, and only the
                        // id part is compared; for example "id|Jean|Bis" gives ["id", "Jean|Bis"].
                        String[] parts = raw.split("\\|", 2);
                        if (parts[0].equals(targetId.toString())) {
                            isKnown = true;
                            // Marking the id here keeps the offline pass below from listing this
                            // contact a second time.
                            processedUuids.add(parts[0]);
                            break;
                        }
                    }

                    if (isKnown) {
                        // If no profile matches the active id, nothing is added for this player,
                        // and because the id is already marked processed it is not listed offline
                        // either.
                        if (data.hasUUID("eryndorrp:active_profile")) {
                            UUID activeProfileId = data.getUUID("eryndorrp:active_profile");
                            for (CharacterProfile profile : ProfileService.getPlayerProfiles(player)) {
                                if (profile.profileId().equals(activeProfileId)) {
                                    CompoundTag cardData = profile.idCardData();
                                    boolean isCommsEnabled = cardData != null && cardData.getBoolean("CommunicationEnabled");
                                    // The name falls back from the card's RoleplayName to the
                                    // profile's roleplay name and then to "Inconnu".
                                    String rpName = cardData != null ? cardData.getString("RoleplayName") : "";
                                    if (rpName.isEmpty()) rpName = profile.roleplayName();
                                    if (rpName.isEmpty()) rpName = "Inconnu";
                                    contacts.add(new ReceiveCommunicationListMessage.Contact(activeProfileId, rpName, true));
                                    break;
                                }
                            }
                        } else {
                            ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
                            if (stack.getItem() != EryndorrpCoreModItems.BALISE.get()) stack = player.getItemInHand(InteractionHand.OFF_HAND);
                            boolean isCommsEnabled = false;
                            // Without a profile the account name is the default, replaced only by
                            // a non-empty RoleplayName on a balise held by the target, main hand
                            // first.
                            String rpName = player.getName().getString();
                            if (stack.getItem() == EryndorrpCoreModItems.BALISE.get()) {
                                CompoundTag stackTag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
                                isCommsEnabled = stackTag.getBoolean("CommunicationEnabled");
                                String stackName = stackTag.getString("RoleplayName");
                                if (!stackName.isEmpty()) rpName = stackName;
                            }
                            contacts.add(new ReceiveCommunicationListMessage.Contact(targetId, rpName, true));
                        }
                    }
                }

                // Known contacts that are not online
                for (String raw : knownContactsRaw) {
                    String[] parts = raw.split("\\|", 2);
                    // Every entry not matched to an online player is listed with online set to
                    // false, and duplicate entries for the same offline id each produce a contact.
                    if (!processedUuids.contains(parts[0])) {
                        // The name is whatever follows the first '|', or "Inconnu" when the entry
                        // has no separator.
                        String name = parts.length > 1 ? parts[1] : "Inconnu";
                        // An id part that isn't a valid UUID makes fromString throw, and that
                        // entry is dropped without an error.
                        try {
                            contacts.add(new ReceiveCommunicationListMessage.Contact(UUID.fromString(parts[0]), name, false));
                        } catch (Exception ignored) {}
                    }
                }

                // The reply goes only to the requesting player.
                PacketDistributor.sendToPlayer(serverSender, new ReceiveCommunicationListMessage(contacts));
            }
        });
    }

    private static RequestCommunicationListMessage decode(RegistryFriendlyByteBuf buffer) {
        return new RequestCommunicationListMessage();
    }

    private static void encode(RegistryFriendlyByteBuf buffer, RequestCommunicationListMessage message) {
    }
}
