/*
 * Delivers a private message to an online target player and stores it in that player's
 * conversation history. Whether the target has communication switched on is read from one of two
 * places. If the player's persistent data holds an active profile UUID, it comes from that
 * profile's id-card data. Otherwise it comes from a BALISE item held in either hand. The switch
 * only decides whether a notification sound plays. The sync packet and the chat line are sent in
 * every case. History is a "MessageHistory" list of conversations, each keyed by "TargetUUID" and
 * capped at 30 strings, kept in the profile's id-card data or, failing that, in the held BALISE's
 * custom data.
 */
package fr.belretix.eryndorrpcore;

import fr.belretix.eryndorrpcore.network.idcard.SyncSentMessageMessage;
import fr.belretix.eryndorrpcore.profile.CharacterProfile;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public class CommunicationManager {
    
    /**
     * Formats the message once as "[HH:mm] [De senderName] text" and uses that same string for
     * both the stored history and the sync packet. The chat line uses a separate "[Message de …]"
     * format without a timestamp. senderPlayer is not read.
     */
    public static boolean deliverMessage(ServerPlayer senderPlayer, UUID senderProfileId, String senderName, ServerPlayer targetPlayer, UUID targetProfileId, String text) {
        // Vérifier si le joueur cible a son jeu de communication activé
        boolean commEnabled = false;
        CompoundTag targetData = targetPlayer.getPersistentData();
        
        // An active-profile UUID means the target uses character profiles, so the flag is looked
        // up on the profile matching targetProfileId; when no profile matches, commEnabled stays
        // false.
        if (targetData.hasUUID("eryndorrp:active_profile")) {
            // Multi-profils activé
            var profiles = fr.belretix.eryndorrpcore.profile.ProfileService.getPlayerProfiles(targetPlayer);
            for (var p : profiles) {
                if (p.profileId().equals(targetProfileId)) {
                    CompoundTag idCardData = p.idCardData();
                    // A profile with no id-card data, or with the key absent, counts as disabled,
                    // since getBoolean yields false for a missing key.
                    if (idCardData != null && idCardData.getBoolean("CommunicationEnabled")) {
                        commEnabled = true;
                    }
                    break;
                }
            }
        } else {
            // Balise (on vérifie si le joueur cible tient une balise en main)
            net.minecraft.world.item.ItemStack mainHand = targetPlayer.getItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND);
            net.minecraft.world.item.ItemStack offHand = targetPlayer.getItemInHand(net.minecraft.world.InteractionHand.OFF_HAND);
            
            // The main hand wins when both hands hold a BALISE; otherwise the off hand is picked,
            // which may hold something else, hence the re-check below.
            net.minecraft.world.item.ItemStack balise = mainHand.getItem() == fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems.BALISE.get() ? mainHand : offHand;
            if (balise.getItem() == fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems.BALISE.get()) {
                // A held item without custom data reads as an empty tag, so the flag is false.
                CompoundTag baliseTag = balise.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
                commEnabled = baliseTag.getBoolean("CommunicationEnabled");
            }
        }

        // Uses the server's local clock; for example 14:05 gives "[14:05] [De senderName] text".
        String timestamp = java.time.LocalTime.now().format(java.time.format.DateTimeFormatter.ofPattern("HH:mm"));
        String targetMsg = "[" + timestamp + "] [De " + senderName + "] " + text;

        // Enregistrer le message dans l'historique du joueur cible
        addMessageToHistory(targetPlayer, targetProfileId, senderProfileId, targetMsg);

        // Only the sound depends on the flag; the history entry above and the packet and chat line
        // below happen either way.
        if (commEnabled) {
            // Notification sonore si la communication est activée
            targetPlayer.playNotifySound(net.minecraft.sounds.SoundEvents.EXPERIENCE_ORB_PICKUP, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
        }

        // Synchronise le message avec l'interface de la cible
        PacketDistributor.sendToPlayer(targetPlayer, new SyncSentMessageMessage(senderProfileId, targetMsg));
        
        // Le message s'affiche dans le chat de la cible
        targetPlayer.sendSystemMessage(Component.literal("§d[Message de " + senderName + "] " + text));

        // Every path reaches here, so callers always receive true.
        return true;
    }

    /**
     * Appends message to ownerProfileId's conversation with targetProfileId. It first searches the
     * player's profiles and falls back to a held BALISE only when none matches.
     */
    public static void addMessageToHistory(ServerPlayer player, UUID ownerProfileId, UUID targetProfileId, String message) {
        boolean foundProfile = false;
        var profiles = fr.belretix.eryndorrpcore.profile.ProfileService.getPlayerProfiles(player);
        for (var p : profiles) {
            if (p.profileId().equals(ownerProfileId)) {
                foundProfile = true;
                // The work is done on a copy and stored back through updateProfile, so the
                // profile's own tag is not changed in place; missing data starts from an empty
                // tag.
                CompoundTag idCardData = p.idCardData() != null ? p.idCardData().copy() : new CompoundTag();
                ListTag historyList;
                // NBT type ids: 9 is a list, 10 a compound, and 8 (below) a string.
                if (idCardData.contains("MessageHistory", 9)) {
                    historyList = idCardData.getList("MessageHistory", 10);
                } else {
                    historyList = new ListTag();
                }

                boolean foundConversation = false;
                for (int i = 0; i < historyList.size(); i++) {
                    CompoundTag conv = historyList.getCompound(i);
                    // Conversations without a TargetUUID are skipped rather than matched.
                    if (conv.hasUUID("TargetUUID") && conv.getUUID("TargetUUID").equals(targetProfileId)) {
                        ListTag msgs = conv.getList("Messages", 8);
                        msgs.add(StringTag.valueOf(message));
                        // Conserver les 30 derniers messages max
                        if (msgs.size() > 30) msgs.remove(0);
                        foundConversation = true;
                        break;
                    }
                }

                // The first message to or from a new partner opens a new conversation at the end
                // of the list.
                if (!foundConversation) {
                    CompoundTag conv = new CompoundTag();
                    conv.putUUID("TargetUUID", targetProfileId);
                    ListTag msgs = new ListTag();
                    msgs.add(StringTag.valueOf(message));
                    conv.put("Messages", msgs);
                    historyList.add(conv);
                }

                idCardData.put("MessageHistory", historyList);
                // Rebuilds the profile with every field unchanged except the updated id-card data.
                CharacterProfile updatedProfile = new CharacterProfile(
                        p.profileId(), p.characterName(), p.roleplayName(), p.sex(), p.age(), p.height(), p.job(), p.iconKey(), p.health(),
                        p.lastPosition(), p.lastDimension(), p.inventory(), p.armor(), p.offhand(), idCardData);
                // The profile is saved first so that the id-card refresh that follows reads the
                // new history.
                fr.belretix.eryndorrpcore.profile.ProfileService.updateProfile(player, updatedProfile);
                fr.belretix.eryndorrpcore.profile.ProfileService.refreshIdCardForProfile(player, ownerProfileId);
                break;
            }
        }

        // Reached when no profile carries ownerProfileId, including a player with no profiles at
        // all. If no BALISE is held either, the message is not stored.
        if (!foundProfile) {
            // Tentative de sauvegarde dans la balise tenue en main
            net.minecraft.world.item.ItemStack mainHand = player.getItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND);
            net.minecraft.world.item.ItemStack offHand = player.getItemInHand(net.minecraft.world.InteractionHand.OFF_HAND);
            // Same hand choice as in deliverMessage: the main hand first, then the off hand,
            // re-checked below.
            net.minecraft.world.item.ItemStack balise = mainHand.getItem() == fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems.BALISE.get() ? mainHand : offHand;

            if (balise.getItem() == fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems.BALISE.get()) {
                CompoundTag baliseTag = balise.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
                ListTag historyList;
                if (baliseTag.contains("MessageHistory", 9)) {
                    historyList = baliseTag.getList("MessageHistory", 10);
                } else {
                    historyList = new ListTag();
                }

                boolean foundConversation = false;
                for (int i = 0; i < historyList.size(); i++) {
                    CompoundTag conv = historyList.getCompound(i);
                    if (conv.hasUUID("TargetUUID") && conv.getUUID("TargetUUID").equals(targetProfileId)) {
                        ListTag msgs = conv.getList("Messages", 8);
                        msgs.add(StringTag.valueOf(message));
                        if (msgs.size() > 30) msgs.remove(0);
                        foundConversation = true;
                        break;
                    }
                }
                if (!foundConversation) {
                    CompoundTag conv = new CompoundTag();
                    conv.putUUID("TargetUUID", targetProfileId);
                    ListTag msgs = new ListTag();
                    msgs.add(StringTag.valueOf(message));
                    conv.put("Messages", msgs);
                    historyList.add(conv);
                }
                baliseTag.put("MessageHistory", historyList);
                // copyTag returned a detached copy, so the edited tag must be set back on the
                // stack for the change to persist on the item.
                balise.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(baliseTag));
            }
        }
    }
}
