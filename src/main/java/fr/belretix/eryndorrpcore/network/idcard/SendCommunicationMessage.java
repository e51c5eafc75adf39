/*
 * Handles a client's request to send a text message to a character profile. The server resolves
 * display names and records the message in the sender's history. The sender is identified by the
 * active profile UUID in their persistent data; without one, they must be holding a Balise in
 * either hand, or the request is dropped. The target is found by scanning online players for a
 * matching active id. When nobody matches, the sender's KnownContacts list supplies a name. Every
 * recorded outcome is logged through CommunicationManager and echoed back with
 * SyncSentMessageMessage, and only an online target gets a delivery attempt.
 */
package fr.belretix.eryndorrpcore.network.idcard;

import fr.belretix.eryndorrpcore.CommunicationManager;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.profile.CharacterProfile;
import fr.belretix.eryndorrpcore.profile.ProfileService;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * targetProfileId is compared with each online player's active profile id, or with their account
 * UUID when no profile is active. message is the raw text the sender typed.
 */
public record SendCommunicationMessage(UUID targetProfileId, String message) implements CustomPacketPayload {
    public static final Type<SendCommunicationMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "send_communication"));
    
    /**
     * Writes the UUID and then the string, and reads them back in the same order; the two sides
     * must stay in step or the fields decode shifted.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SendCommunicationMessage> STREAM_CODEC = StreamCodec.of(
            (buffer, msg) -> {
                buffer.writeUUID(msg.targetProfileId());
                buffer.writeUtf(msg.message());
            },
            buffer -> new SendCommunicationMessage(buffer.readUUID(), buffer.readUtf())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SendCommunicationMessage payload, IPayloadContext context) {
        // All work is queued onto the main thread because it reads persistent data, held items and
        // the server player list.
        context.enqueueWork(() -> {
            // A context whose player is not a ServerPlayer makes the handler return without doing
            // anything.
            if (!(context.player() instanceof ServerPlayer senderPlayer))
                return;

            CompoundTag senderTag = senderPlayer.getPersistentData();
            // Without an active profile, the account UUID stands in as the profile id, the same
            // convention the target lookup uses below.
            UUID senderProfileId = senderTag.hasUUID("eryndorrp:active_profile") ? senderTag.getUUID("eryndorrp:active_profile") : senderPlayer.getUUID();
            // The account name is the fallback; it is replaced below when a roleplay name is
            // found.
            String senderName = senderPlayer.getName().getString();

            if (senderTag.hasUUID("eryndorrp:active_profile")) {
                // Finds the active profile among the sender's profiles. A non-empty id-card
                // RoleplayName wins, otherwise the profile's roleplayName is used. If no profile
                // matches or idCardData is null, the account name stays.
                for (CharacterProfile p : ProfileService.getPlayerProfiles(senderPlayer)) {
                    if (p.profileId().equals(senderProfileId)) {
                        CompoundTag data = p.idCardData();
                        if (data != null) {
                            String roleplayName = data.getString("RoleplayName");
                            senderName = !roleplayName.isEmpty() ? roleplayName : p.roleplayName();
                        }
                        break;
                    }
                }
            } else {
                // Without an active profile, the sender's held Balise supplies the name; the main
                // hand is checked first, then the off hand.
                ItemStack balise = senderPlayer.getItemInHand(InteractionHand.MAIN_HAND);
                if (balise.getItem() != EryndorrpCoreModItems.BALISE.get()) {
                    balise = senderPlayer.getItemInHand(InteractionHand.OFF_HAND);
                }
                if (balise.getItem() == EryndorrpCoreModItems.BALISE.get()) {
                    CustomData customData = balise.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
                    CompoundTag baliseNbt = customData.copyTag();
                    String roleplayName = baliseNbt.getString("RoleplayName");
                    if (!roleplayName.isEmpty()) {
                        senderName = roleplayName;
                    }
                } else {
                    // With no active profile and no Balise held, nothing is recorded or sent and
                    // the sender gets no feedback.
                    return;
                }
            }

            ServerPlayer targetPlayer = null;
            // "Inconnu" remains the name when the target is neither online nor found in the
            // sender's contacts.
            String targetName = "Inconnu";

            // The first online player whose active id equals the requested id is taken, and the
            // loop stops once that player's name is resolved.
            for (ServerPlayer p : senderPlayer.server.getPlayerList().getPlayers()) {
                CompoundTag dataTag = p.getPersistentData();
                UUID activeProfileId = dataTag.hasUUID("eryndorrp:active_profile") ? dataTag.getUUID("eryndorrp:active_profile") : p.getUUID();
                if (activeProfileId.equals(payload.targetProfileId())) {
                    targetPlayer = p;
                    
                    // For a target with an active profile, the id-card RoleplayName is used,
                    // falling back to the profile's roleplayName when it is empty.
                    if (dataTag.hasUUID("eryndorrp:active_profile")) {
                        for (CharacterProfile prof : ProfileService.getPlayerProfiles(p)) {
                            if (prof.profileId().equals(activeProfileId)) {
                                CompoundTag data = prof.idCardData();
                                if (data != null) {
                                    targetName = data.getString("RoleplayName");
                                }
                                if (targetName.isEmpty()) {
                                    targetName = prof.roleplayName();
                                }
                                break;
                            }
                        }
                    } else {
                        // For a target without a profile, a Balise in the main hand, then the off
                        // hand, supplies RoleplayName; an absent or empty value falls back to the
                        // account name. The player stays the target even without a Balise.
                        ItemStack targetBalise = p.getItemInHand(InteractionHand.MAIN_HAND);
                        if (targetBalise.getItem() != EryndorrpCoreModItems.BALISE.get()) {
                            targetBalise = p.getItemInHand(InteractionHand.OFF_HAND);
                        }
                        if (targetBalise.getItem() == EryndorrpCoreModItems.BALISE.get()) {
                            CustomData customData = targetBalise.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
                            CompoundTag nbt = customData.copyTag();
                            targetName = nbt.getString("RoleplayName");
                        }
                        if (targetName.isEmpty()) {
                            targetName = p.getName().getString();
                        }
                    }
                    break;
                }
            }

            // Offline path: the target's name is looked up in the sender's own KnownContacts.
            // These come from the active profile's id card or, without a profile, from the held
            // Balise.
            if (targetPlayer == null) {
                List<String> knownContactsRaw = new ArrayList<>();
                if (senderTag.hasUUID("eryndorrp:active_profile")) {
                    for (CharacterProfile p : ProfileService.getPlayerProfiles(senderPlayer)) {
                        if (p.profileId().equals(senderProfileId)) {
                            CompoundTag data = p.idCardData();
                            if (data != null) {
                                // 8 is the NBT string tag type, so only a list of strings is read;
                                // a missing key or a list of another type yields an empty list.
                                ListTag contacts = data.getList("KnownContacts", 8);
                                for (int i = 0; i < contacts.size(); i++) {
                                    knownContactsRaw.add(contacts.getString(i));
                                }
                            }
                            break;
                        }
                    }
                } else {
                    ItemStack balise = senderPlayer.getItemInHand(InteractionHand.MAIN_HAND);
                    if (balise.getItem() != EryndorrpCoreModItems.BALISE.get()) {
                        balise = senderPlayer.getItemInHand(InteractionHand.OFF_HAND);
                    }
                    if (balise.getItem() == EryndorrpCoreModItems.BALISE.get()) {
                        CustomData customData = balise.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
                        CompoundTag baliseNbt = customData.copyTag();
                        ListTag contacts = baliseNbt.getList("KnownContacts", 8);
                        for (int i = 0; i < contacts.size(); i++) {
                            knownContactsRaw.add(contacts.getString(i));
                        }
                    }
                }
                
                // Contacts are stored as "profileId|name"
                for (String raw : knownContactsRaw) {
                    // A limit of 2 splits only at the first "|", so "abc|Jean|Marc" gives id "abc"
                    // and name "Jean|Marc". An entry with no "|" can still match on its whole text
                    // but leaves the name unchanged.
                    String[] parts = raw.split("\\|", 2);
                    if (parts[0].equals(payload.targetProfileId().toString())) {
                        if (parts.length > 1) {
                            targetName = parts[1];
                        }
                        break;
                    }
                }
            }

            // Uses the server's local clock in 24-hour form, e.g. 14:05.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm");
            String timestamp = LocalTime.now().format(formatter);

            if (targetPlayer == null) {
                // §c is Minecraft's red formatting code, so offline entries show up red in the
                // history.
                String styledPrefix = "§c[À " + targetName + "] ";
                String finalMessageOffline = styledPrefix + payload.message();
                
                String historyMsgOffline = "[" + timestamp + "] " + finalMessageOffline;
                // The offline message is still stored in the sender's history and synced to their
                // screen, but nothing reaches the target.
                CommunicationManager.addMessageToHistory(senderPlayer, senderProfileId, payload.targetProfileId(), historyMsgOffline);
                
                PacketDistributor.sendToPlayer(senderPlayer, new SyncSentMessageMessage(payload.targetProfileId(), historyMsgOffline));
                
                senderPlayer.sendSystemMessage(Component.literal("§c[Communication] " + targetName + " est hors-ligne (message non envoyé)."));
                return;
            }

            // Entries for an online target carry no colour code in the history.
            String styledPrefix = "[À " + targetName + "] ";
            String finalMessage = styledPrefix + payload.message();
            
            String historyMsg = "[" + timestamp + "] " + finalMessage;
            CommunicationManager.addMessageToHistory(senderPlayer, senderProfileId, payload.targetProfileId(), historyMsg);
            PacketDistributor.sendToPlayer(senderPlayer, new SyncSentMessageMessage(payload.targetProfileId(), historyMsg));
            senderPlayer.sendSystemMessage(Component.literal("§d[Message à " + targetName + "] " + payload.message()));

            // The resolved sender name and the raw message are passed on. The boolean result only
            // chooses which confirmation the sender sees; the history entry above has already been
            // written either way.
            boolean delivered = CommunicationManager.deliverMessage(senderPlayer, senderProfileId, senderName, targetPlayer, payload.targetProfileId(), payload.message());

            if (delivered) {
                senderPlayer.sendSystemMessage(Component.literal("§a[Communication] Message reçu par " + targetName));
            } else {
                senderPlayer.sendSystemMessage(Component.literal("§c[Communication] " + targetName + " est injoignable (notifications désactivées)."));
            }
        });
    }
}
