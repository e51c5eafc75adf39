/*
 * Keeps several role-play character profiles per player in the player's persistent NBT, records
 * which one is active, and swaps inventory, armor, offhand, four custom slots, health and position
 * when the player switches between them. Each profile carries a card-data compound that is
 * mirrored onto an owned BALISE item. Most writers follow the same steps: they decode the whole
 * profile list, rebuild one CharacterProfile, write the full list back, and then push the card
 * back into the inventory. Blood type and roleplay-name setters also work without an active
 * profile, through a persistent fallback key or the card the player holds. Roleplay-name
 * resolution walks a fixed priority chain that ends at the account name.
 */
package fr.belretix.eryndorrpcore.profile;

import fr.sunl1nx.eryndorrp.coreui.api.inventory.EryndorCustomSlots;
import fr.belretix.eryndorrpcore.idcard.HeadTraumaTracker;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.inventory.EryndorCoreUISlotsSetup;
import fr.belretix.eryndorrpcore.mutation.CharonXMutationEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.Vec3;

/**
 * Static-only holder. Every method reads and writes state through Player.getPersistentData() and
 * the player's inventory, so calls for one player depend on the order in which they run, not on
 * any instance.
 */
public final class ProfileService {
    /**
     * NBT list of compounds, one per profile, as produced by CharacterProfile.toNbt. It is always
     * rewritten as a whole list, never patched entry by entry, except in the two trauma/medical
     * methods below.
     */
    private static final String PROFILE_KEY = "eryndorrp:profiles";
    /**
     * UUID of the profile currently applied to the player. When it is absent, the player has no
     * active profile, and most setters fall back to acting on the held card.
     */
    private static final String ACTIVE_PROFILE_KEY = "eryndorrp:active_profile";
    /**
     * Blood type stored while no profile is active. createNewProfile consumes it as the new
     * profile's blood type and then removes it.
     */
    private static final String FALLBACK_BLOOD_TYPE_KEY = "eryndorrp:fallback_blood_type";
    /**
     * Roleplay-name override. getRoleplayName checks it before any card or profile, so a non-blank
     * value here wins over everything else.
     */
    public static final String CUSTOM_RP_NAME_KEY = "eryndorrp:custom_rp_name";
    /**
     * Card fields treated as medical state: they are copied between the profile card and the item
     * card as a group. These are the nine keys that syncActiveProfileMedicalData and
     * applyProfileToCardData transfer.
     */
    private static final String[] MEDICAL_KEYS = {
            "MedicalStatus",
            "BloodType",
            "TraumaCapacity",
            "HeadTraumaHits",
            "TorsoTraumaHits",
            "LeftArmTraumaHits",
            "RightArmTraumaHits",
            "LeftLegTraumaHits",
            "RightLegTraumaHits"
    };

    /**
     * Private so the class can't be instantiated; all members are static.
     */
    private ProfileService() {
    }

    /**
     * Makes the target's profile list and active id match the source exactly: a key missing on the
     * source is removed from the target. The two Charon X keys are only added or overwritten,
     * never removed, so a stale value already on the target survives.
     */
    public static void copyPersistentProfileData(Player source, Player target) {
        CompoundTag sourceData = source.getPersistentData();
        CompoundTag targetData = target.getPersistentData();

        // Tag type 9 is a list. A PROFILE_KEY value of any other type counts as absent and is
        // removed from the target.
        if (sourceData.contains(PROFILE_KEY, 9)) {
            // The copy keeps the two players from sharing one ListTag instance.
            Tag profiles = sourceData.get(PROFILE_KEY).copy();
            targetData.put(PROFILE_KEY, profiles);
        } else {
            targetData.remove(PROFILE_KEY);
        }

        if (sourceData.hasUUID(ACTIVE_PROFILE_KEY)) {
            targetData.putUUID(ACTIVE_PROFILE_KEY, sourceData.getUUID(ACTIVE_PROFILE_KEY));
        } else {
            targetData.remove(ACTIVE_PROFILE_KEY);
        }

        // Gestion de la persistance spécifique à Charon X
        if (sourceData.contains("CharonXMutationDataByProfile", 10)) {
            // Tag type 10 is a compound. Both Charon X entries are copied as whole subtrees.
            targetData.put("CharonXMutationDataByProfile", sourceData.get("CharonXMutationDataByProfile").copy());
        }
        if (sourceData.contains("CharonXMutationData", 10)) {
            targetData.put("CharonXMutationData", sourceData.get("CharonXMutationData").copy());
        }
    }

    /**
     * Merges trauma data into the active profile's stored card through
     * HeadTraumaTracker.applyTraumaData. It does nothing when the input is null or empty, when
     * there is no profile list or active id, or when no entry has a matching ProfileId.
     */
    public static void applyTraumaToActiveProfile(Player player, CompoundTag traumaData) {
        if (player == null || traumaData == null || traumaData.isEmpty()) {
            return;
        }
        CompoundTag playerData = player.getPersistentData();
        // Both the list and the active id are required. With only one of them, there is nothing to
        // match.
        if (!playerData.contains(PROFILE_KEY, 9) || !playerData.hasUUID(ACTIVE_PROFILE_KEY)) {
            return;
        }

        UUID activeProfileId = playerData.getUUID(ACTIVE_PROFILE_KEY);
        ListTag profiles = playerData.getList(PROFILE_KEY, 10);

        for (int i = 0; i < profiles.size(); i++) {
            CompoundTag profileTag = profiles.getCompound(i);
            if (!profileTag.hasUUID("ProfileId") || !profileTag.getUUID("ProfileId").equals(activeProfileId)) {
                continue;
            }
            // The method works on a copy of the card, or on a fresh compound when the profile has
            // none yet, so that applyTraumaData always receives a non-null target.
            CompoundTag cardData = profileTag.contains("IdCardData", 10) ? profileTag.getCompound("IdCardData").copy() : new CompoundTag();
            HeadTraumaTracker.applyTraumaData(cardData, traumaData);
            profileTag.put("IdCardData", cardData);
            // The entry is written back, and then the list is stored again under PROFILE_KEY, so
            // the change reaches persistent data whether or not getList handed back the stored
            // instance.
            profiles.set(i, profileTag);
            playerData.put(PROFILE_KEY, profiles);
            return;
        }
    }

    /**
     * Copies only the nine MEDICAL_KEYS that are present in cardDataSource into the active
     * profile's card. Other card fields, and medical keys missing from the source, keep their
     * stored values.
     */
    public static void syncActiveProfileMedicalData(Player player, CompoundTag cardDataSource) {
        if (player == null || cardDataSource == null || cardDataSource.isEmpty()) {
            return;
        }
        CompoundTag playerData = player.getPersistentData();
        if (!playerData.contains(PROFILE_KEY, 9) || !playerData.hasUUID(ACTIVE_PROFILE_KEY)) {
            return;
        }

        UUID activeProfileId = playerData.getUUID(ACTIVE_PROFILE_KEY);
        ListTag profiles = playerData.getList(PROFILE_KEY, 10);

        for (int i = 0; i < profiles.size(); i++) {
            CompoundTag profileTag = profiles.getCompound(i);
            if (!profileTag.hasUUID("ProfileId") || !profileTag.getUUID("ProfileId").equals(activeProfileId)) {
                continue;
            }

            CompoundTag cardData = profileTag.contains("IdCardData", 10) ? profileTag.getCompound("IdCardData").copy() : new CompoundTag();
            // Example: a source that holds only BloodType and HeadTraumaHits updates those two
            // keys, and TorsoTraumaHits keeps whatever the profile card had.
            for (String key : MEDICAL_KEYS) {
                if (cardDataSource.contains(key)) {
                    cardData.put(key, cardDataSource.get(key).copy());
                }
            }
            profileTag.put("IdCardData", cardData);
            profiles.set(i, profileTag);
            playerData.put(PROFILE_KEY, profiles);
            return;
        }
    }

    /**
     * Decodes every stored entry through CharacterProfile.fromNbt into a new list on each call.
     * Changing the returned list therefore changes nothing until persistProfiles writes it back.
     * It is empty when the key is missing or is not a list.
     */
    public static List<CharacterProfile> getPlayerProfiles(Player player) {
        List<CharacterProfile> profiles = new ArrayList<>();
        CompoundTag playerData = player.getPersistentData();
        if (!playerData.contains(PROFILE_KEY, 9)) {
            return profiles;
        }

        ListTag list = playerData.getList(PROFILE_KEY, 10);
        for (int i = 0; i < list.size(); i++) {
            profiles.add(CharacterProfile.fromNbt(list.getCompound(i)));
        }
        return profiles;
    }

    /**
     * Re-encodes the decoded profiles instead of returning the stored tag. The result is a
     * separate ListTag in CharacterProfile.toNbt's format.
     */
    public static ListTag exportProfilesTag(ServerPlayer player) {
        ListTag list = new ListTag();
        for (CharacterProfile profile : getPlayerProfiles(player)) {
            list.add(profile.toNbt());
        }
        return list;
    }

    /**
     * Upsert keyed by profileId: the first entry with an equal id is replaced in place, keeping
     * its position, and otherwise the profile is appended at the end. Either way, the whole list
     * is persisted.
     */
    public static void saveProfile(ServerPlayer player, CharacterProfile profile) {
        List<CharacterProfile> profiles = getPlayerProfiles(player);
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).profileId().equals(profile.profileId())) {
                profiles.set(i, profile);
                persistProfiles(player, profiles);
                return;
            }
        }
        profiles.add(profile);
        persistProfiles(player, profiles);
    }

    /**
     * Sets the active profile's card BloodType to the "Non renseigné" placeholder and rebuilds the
     * item card. It returns false when there is no active id or when no stored profile has that
     * id; in that case nothing is written.
     */
    public static boolean resetActiveProfileBloodType(ServerPlayer player) {
        if (player == null) {
            return false;
        }

        UUID activeProfileId = getActiveProfileId(player);
        if (activeProfileId == null) {
            return false;
        }

        for (CharacterProfile profile : getPlayerProfiles(player)) {
            if (!profile.profileId().equals(activeProfileId)) {
                continue;
            }

            CompoundTag cardData = profile.idCardData() != null
                    ? profile.idCardData().copy()
                    : new CompoundTag();
            // Only BloodType changes. Every other card field, trauma counters included, is carried
            // over from the copy.
            cardData.putString("BloodType", "Non renseign\u00e9");

            CharacterProfile updated = new CharacterProfile(
                    profile.profileId(),
                    profile.characterName(),
                    profile.roleplayName(),
                    profile.sex(),
                    profile.age(),
                    profile.height(),
                    profile.job(),
                    profile.iconKey(),
                    profile.health(),
                    profile.lastPosition(),
                    profile.lastDimension(),
                    profile.inventory(),
                    profile.armor(),
                    profile.offhand(),
                    cardData
            );
            // The profile is persisted first, because refreshIdCardForProfile re-reads the list
            // and would otherwise stamp the old card data onto the item.
            updateProfile(player, updated);
            refreshIdCardForProfile(player, profile.profileId());
            return true;
        }
        return false;
    }

    /**
     * When an active profile is found, its card value is returned, or the placeholder when the
     * card has no BloodType; the fallback key is not consulted then. The fallback key is read only
     * when there is no active id or no matching profile.
     */
    public static String getActiveProfileBloodType(ServerPlayer player) {
        if (player == null) {
            return "Non renseign\u00e9";
        }
        UUID activeProfileId = getActiveProfileId(player);
        if (activeProfileId != null) {
            for (CharacterProfile profile : getPlayerProfiles(player)) {
                if (profile.profileId().equals(activeProfileId)) {
                    return profile.idCardData() != null && profile.idCardData().contains("BloodType")
                            ? profile.idCardData().getString("BloodType")
                            : "Non renseign\u00e9";
                }
            }
        }
        // Normalising maps a missing or blank fallback to the placeholder and trims a set one, so
        // for example "  AB- " becomes "AB-".
        return normalizeProfileField(player.getPersistentData().getString(FALLBACK_BLOOD_TYPE_KEY), "Non renseign\u00e9");
    }

    /**
     * Returns true for any non-null player. With an active profile, it updates the profile and
     * refreshes its card. Otherwise it stamps the value onto the first owned card it finds, which
     * may be none.
     */
    public static boolean setActiveProfileBloodType(ServerPlayer player, String bloodType) {
        if (player == null) {
            return false;
        }
        bloodType = normalizeProfileField(bloodType, "Non renseign\u00e9");
        // The fallback key is written even when a profile is active. This lets the value still
        // reach the next profile created, which reads and then clears this key.
        player.getPersistentData().putString(FALLBACK_BLOOD_TYPE_KEY, bloodType);

        UUID activeProfileId = getActiveProfileId(player);
        if (activeProfileId != null) {
            for (CharacterProfile profile : getPlayerProfiles(player)) {
                if (profile.profileId().equals(activeProfileId)) {
                    CompoundTag cardData = profile.idCardData() != null
                            ? profile.idCardData().copy()
                            : new CompoundTag();
                    cardData.putString("BloodType", bloodType);
                    CharacterProfile updated = new CharacterProfile(
                            profile.profileId(),
                            profile.characterName(),
                            profile.roleplayName(),
                            profile.sex(),
                            profile.age(),
                            profile.height(),
                            profile.job(),
                            profile.iconKey(),
                            profile.health(),
                            profile.lastPosition(),
                            profile.lastDimension(),
                            profile.inventory(),
                            profile.armor(),
                            profile.offhand(),
                            cardData
                    );
                    updateProfile(player, updated);
                    refreshIdCardForProfile(player, profile.profileId());
                    return true;
                }
            }
        }
        // This path is reached when there is no active id or the id matches no stored profile.
        applyBloodTypeToOwnedBalise(player, bloodType);
        return true;
    }

    /**
     * Stores a trimmed roleplay name in three places: the override key, the active profile's
     * roleplayName field together with its card's RoleplayName, and the owned item card. It then
     * refreshes the display and tab-list names. A null or blank input is handled as a reset.
     */
    public static boolean setRoleplayName(ServerPlayer player, String roleplayName) {
        if (player == null) {
            return false;
        }
        String trimmed = roleplayName != null ? roleplayName.trim() : "";
        // Blank input goes through resetRoleplayName, which clears the override key instead of
        // storing an empty one.
        if (trimmed.isEmpty()) {
            return resetRoleplayName(player);
        }
        player.getPersistentData().putString(CUSTOM_RP_NAME_KEY, trimmed);

        UUID activeProfileId = getActiveProfileId(player);
        // Without an active profile, only the override key and the held card carry the name.
        if (activeProfileId == null) {
            applyRoleplayNameToOwnedBalise(player, trimmed);
            refreshPlayerNames(player);
            return true;
        }

        for (CharacterProfile profile : getPlayerProfiles(player)) {
            if (!profile.profileId().equals(activeProfileId)) {
                continue;
            }

            CompoundTag cardData = profile.idCardData() != null
                    ? profile.idCardData().copy()
                    : new CompoundTag();
            cardData.putString("RoleplayName", trimmed);
            // Unlike the blood-type and contact paths, this rebuild uses the 16-argument
            // constructor and passes customSlots through explicitly.
            CharacterProfile updated = new CharacterProfile(
                    profile.profileId(),
                    profile.characterName(),
                    trimmed,
                    profile.sex(),
                    profile.age(),
                    profile.height(),
                    profile.job(),
                    profile.iconKey(),
                    profile.health(),
                    profile.lastPosition(),
                    profile.lastDimension(),
                    profile.inventory(),
                    profile.armor(),
                    profile.offhand(),
                    cardData,
                    profile.customSlots()
            );
            updateProfile(player, updated);
            refreshIdCardForProfile(player, profile.profileId());
            applyRoleplayNameToOwnedBalise(player, trimmed);
            refreshPlayerNames(player);
            return true;
        }
        // This is reached only when the active id matches no stored profile. The name is then kept
        // on the card and in the override key.
        applyRoleplayNameToOwnedBalise(player, trimmed);
        refreshPlayerNames(player);
        return true;
    }

    /**
     * Removes the override, then rewrites the card name back to a base name. With no active
     * profile, the base is the account name written onto the owned card. With an active profile,
     * it is the profile's trimmed characterName, or the account name when that is blank.
     */
    public static boolean resetRoleplayName(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        player.getPersistentData().remove(CUSTOM_RP_NAME_KEY);

        UUID activeProfileId = getActiveProfileId(player);
        if (activeProfileId == null) {
            // With no profile, the account name is written onto the card, so getRoleplayName stops
            // returning the old custom name from the card.
            applyRoleplayNameToOwnedBalise(player, player.getGameProfile().getName());
            refreshPlayerNames(player);
            return true;
        }

        for (CharacterProfile profile : getPlayerProfiles(player)) {
            if (!profile.profileId().equals(activeProfileId)) {
                continue;
            }

            // Example: characterName "  Mara " gives "Mara", while a null or whitespace-only
            // characterName gives the account name.
            String originalName = profile.characterName() != null && !profile.characterName().isBlank()
                    ? profile.characterName().trim()
                    : player.getGameProfile().getName();

            CompoundTag cardData = profile.idCardData() != null
                    ? profile.idCardData().copy()
                    : new CompoundTag();
            cardData.putString("RoleplayName", originalName);
            CharacterProfile updated = new CharacterProfile(
                    profile.profileId(),
                    profile.characterName(),
                    originalName,
                    profile.sex(),
                    profile.age(),
                    profile.height(),
                    profile.job(),
                    profile.iconKey(),
                    profile.health(),
                    profile.lastPosition(),
                    profile.lastDimension(),
                    profile.inventory(),
                    profile.armor(),
                    profile.offhand(),
                    cardData,
                    profile.customSlots()
            );
            updateProfile(player, updated);
            refreshIdCardForProfile(player, profile.profileId());
            // The loop ends after the first match. If no profile matches, only the names are
            // refreshed and the owned item card is left as it was.
            break;
        }
        refreshPlayerNames(player);
        return true;
    }

    /**
     * Replace-or-insert by profileId. When no entry matches, saveProfile is called, which decodes
     * the list again and appends. The result is therefore the same as calling saveProfile
     * directly.
     */
    public static void updateProfile(ServerPlayer player, CharacterProfile updatedProfile) {
        List<CharacterProfile> profiles = getPlayerProfiles(player);
        for (int i = 0; i < profiles.size(); i++) {
            CharacterProfile p = profiles.get(i);
            if (p.profileId().equals(updatedProfile.profileId())) {
                // On remplace l'ancien profil par le nouveau dans la liste
                profiles.set(i, updatedProfile);
                persistProfiles(player, profiles);
                return;
            }
        }
        // Si le profil n'existe pas encore, on l'ajoute
        saveProfile(player, updatedProfile);
    }

    /**
     * Removes every entry with the given id and persists the list, even when nothing matched. Only
     * when the deleted profile was the active one does it clear the active id, empty hotbar slot 8
     * if that slot holds the player's own card, sync the inventory and refresh the names.
     */
    public static void deleteProfile(ServerPlayer player, UUID profileId) {
        List<CharacterProfile> profiles = getPlayerProfiles(player);
        // On retire le profil de la liste
        profiles.removeIf(p -> p.profileId().equals(profileId));
        persistProfiles(player, profiles);

        UUID activeProfileId = getActiveProfileId(player);
        // Deleting an inactive profile leaves the inventory and the active id untouched.
        if (activeProfileId != null && activeProfileId.equals(profileId)) {
            player.getPersistentData().remove(ACTIVE_PROFILE_KEY);
            // Only slot 8 is checked, because ensureIdCardInInventory normally places the owned
            // card there. An owned card in another slot, the offhand or the custom card slot stays
            // where it is.
            if (isOwnedBalise(player.getInventory().items.get(8), player.getUUID())) {
                player.getInventory().items.set(8, ItemStack.EMPTY); // Vide le slot de la balise
            }
            player.getInventory().setChanged();
            player.containerMenu.broadcastFullState();
            refreshPlayerNames(player);
        }
    }

    /**
     * Adds the target to the owner's known contacts as a single "id|name" string. With an active
     * profile, the contact goes into the owner's profile card; without one, it goes into a BALISE
     * held in the owner's main hand or, failing that, the offhand. If neither place exists,
     * nothing is stored.
     */
    public static void addContact(ServerPlayer owner, ServerPlayer target) {
        // On identifie les deux joueurs par leur profil actif (Roleplay) prioritairement
        UUID ownerProfileId = getActiveProfileId(owner);
        UUID targetProfileId = getActiveProfileId(target);
        
        // The contact key is the target's active profile id when there is one, otherwise the
        // account UUID. The same account therefore gives a separate contact for each of its
        // profiles.
        String targetUuidStr = targetProfileId != null ? targetProfileId.toString() : target.getUUID().toString();
        // The base name is the in-game name, overridden by the card's RoleplayName and then by the
        // profile's roleplayName field when those are non-empty.
        String rpName = target.getName().getString();
        
        if (targetProfileId != null) {
            for (CharacterProfile p : getPlayerProfiles(target)) {
                if (p.profileId().equals(targetProfileId)) {
                    CompoundTag targetCard = p.idCardData();
                    if (targetCard != null && !targetCard.getString("RoleplayName").isEmpty()) {
                        rpName = targetCard.getString("RoleplayName");
                    } else if (!p.roleplayName().isEmpty()) {
                        rpName = p.roleplayName();
                    }
                    break;
                }
            }
        } else {
            // A target without a profile is named from a BALISE in the main hand or, failing that,
            // the offhand. Card ownership is not checked here.
            net.minecraft.world.item.ItemStack targetStack = target.getItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND);
            if (targetStack.getItem() != fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems.BALISE.get()) {
                targetStack = target.getItemInHand(net.minecraft.world.InteractionHand.OFF_HAND);
            }
            if (targetStack.getItem() == fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems.BALISE.get()) {
                net.minecraft.nbt.CompoundTag tCard = targetStack.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
                if (!tCard.getString("RoleplayName").isEmpty()) {
                    rpName = tCard.getString("RoleplayName");
                }
            }
        }
        
        // Example: profile id 7f3c…e1 and name "Mara" give "7f3c…e1|Mara".
        String targetEntry = targetUuidStr + "|" + rpName;

        if (ownerProfileId != null) {
            for (CharacterProfile p : getPlayerProfiles(owner)) {
                if (p.profileId().equals(ownerProfileId)) {
                    CompoundTag cardData = p.idCardData() != null ? p.idCardData().copy() : new CompoundTag();
                    net.minecraft.nbt.ListTag contacts = cardData.getList("KnownContacts", 8); // 8 = String
                    
                    boolean exists = false;
                    for (int i = 0; i < contacts.size(); i++) {
                        String entry = contacts.getString(i);
                        // Duplicate test by id only: a bare id or an "id|" prefix both count as
                        // present, so a renamed contact is never added a second time and its
                        // stored name is not updated.
                        if (entry.equals(targetUuidStr) || entry.startsWith(targetUuidStr + "|")) {
                            exists = true;
                            break;
                        }
                    }
                    
                    if (!exists) {
                        contacts.add(net.minecraft.nbt.StringTag.valueOf(targetEntry));
                        cardData.put("KnownContacts", contacts);
                        CharacterProfile updated = new CharacterProfile(
                            p.profileId(), p.characterName(), p.roleplayName(), 
                            p.sex(), p.age(), p.height(), p.job(), 
                            p.iconKey(), p.health(), p.lastPosition(), p.lastDimension(), 
                            p.inventory(), p.armor(), p.offhand(), cardData
                        );
                        // The profile is persisted before the card is refreshed, so the new
                        // KnownContacts list reaches the item through applyProfileToCardData.
                        updateProfile(owner, updated);
                        refreshIdCardForProfile(owner, ownerProfileId);
                    }
                    return;
                }
            }
        } else {
            // Un joueur sans profil utilise sa balise
            net.minecraft.world.item.ItemStack stack = owner.getItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND);
            // Main hand first: an offhand BALISE is used only when the main hand holds something
            // else.
            if (stack.getItem() != fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems.BALISE.get()) {
                stack = owner.getItemInHand(net.minecraft.world.InteractionHand.OFF_HAND);
            }
            
            if (stack.getItem() == fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems.BALISE.get()) {
                net.minecraft.nbt.CompoundTag cardData = stack.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
                net.minecraft.nbt.ListTag contacts = cardData.getList("KnownContacts", 8);
                
                boolean exists = false;
                for (int i = 0; i < contacts.size(); i++) {
                    String entry = contacts.getString(i);
                    if (entry.equals(targetUuidStr) || entry.startsWith(targetUuidStr + "|")) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    contacts.add(net.minecraft.nbt.StringTag.valueOf(targetEntry));
                    cardData.put("KnownContacts", contacts);
                    // The item path writes the contacts straight back to the held stack's custom
                    // data; no profile is involved.
                    stack.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(cardData));
                }
            }
        }
    }

    /**
     * Re-encodes and replaces the whole list under PROFILE_KEY, so list order and entry count
     * follow the given Java list exactly.
     */
    private static void persistProfiles(ServerPlayer player, List<CharacterProfile> profiles) {
        ListTag list = new ListTag();
        for (CharacterProfile profile : profiles) {
            list.add(profile.toNbt());
        }
        player.getPersistentData().put(PROFILE_KEY, list);
    }

    /**
     * Defaults: a random profile id, "Non renseigné" for sex and age, "Non renseignée" for height,
     * "Sans emploi" for job and "star" for the icon key.
     */
    public static CharacterProfile createNewProfile(ServerPlayer player, String characterName, String roleplayName) {
        return createNewProfile(player, UUID.randomUUID(), characterName, roleplayName, "Non renseign\u00e9", "Non renseign\u00e9", "Non renseign\u00e9e", "Sans emploi", "star");
    }

    /**
     * Same as the full overload, with a newly generated random profile id.
     */
    public static CharacterProfile createNewProfile(ServerPlayer player, String characterName, String roleplayName, String sex, String age, String height, String job, String iconKey) {
        return createNewProfile(player, UUID.randomUUID(), characterName, roleplayName, sex, age, height, job, iconKey);
    }

    /**
     * Creates a profile that starts with the player's current health, position and dimension hash
     * and with empty inventory, armor and offhand lists. It saves the profile, makes it active,
     * and then builds or refreshes the owned card.
     */
    public static CharacterProfile createNewProfile(ServerPlayer player, UUID profileId, String characterName, String roleplayName, String sex, String age, String height, String job, String iconKey) {
        CompoundTag cardTag = new CompoundTag();
        // A stored fallback blood type takes precedence; only when none is set does the profile
        // get a weighted random one.
        String fallbackBloodType = normalizeProfileField(player.getPersistentData().getString(FALLBACK_BLOOD_TYPE_KEY), "");
        if (fallbackBloodType.isEmpty()) {
            cardTag.putString("BloodType", pickRandomBloodType(player));
        } else {
            cardTag.putString("BloodType", fallbackBloodType);
        }

        // The dimension is stored as the hashCode of the dimension key's string form;
        // loadProfileInternal compares against the same expression.
        CharacterProfile profile = new CharacterProfile(
                profileId,
                characterName,
                roleplayName,
                sex,
                age,
                height,
                job,
                iconKey,
                player.getHealth(),
                player.position(),
                player.level().dimension().toString().hashCode(),
                new ListTag(),
                new ListTag(),
                new ListTag(),
                cardTag
        );
        // The order matters. The profile must be saved before it is made active, and the active id
        // must be set before the card is built, so that the card reflects the newly stored
        // profile.
        saveProfile(player, profile);
        setActiveProfile(player, profile.profileId());
        // The fallback has now been consumed by this profile, so removing it keeps the next
        // profile from inheriting it.
        player.getPersistentData().remove(FALLBACK_BLOOD_TYPE_KEY);
        ensureIdCardInInventory(player, profile);
        player.getInventory().setChanged();
        player.containerMenu.broadcastFullState();
        refreshPlayerNames(player);
        return profile;
    }

    /**
     * Weighted draw over eight types whose weights sum to 99. r is drawn uniformly from 0 to 98,
     * and the first type whose running sum exceeds r wins.
     */
    public static String pickRandomBloodType(ServerPlayer player) {
        String[] types = {"O+", "O-", "A+", "A-", "B+", "B-", "AB+", "AB-"};
        int[] weights = {37, 6, 34, 6, 10, 2, 3, 1};
        int total = 0;
        for (int w : weights) {
            total += w;
        }
        // Example: r = 40 passes O+ (sum 37) and stops at O- (sum 43); r = 50 continues to A+ (sum
        // 77); r = 98 reaches AB- (sum 99).
        int r = player.getRandom().nextInt(total);
        int acc = 0;
        for (int i = 0; i < types.length; i++) {
            acc += weights[i];
            if (r < acc) {
                return types[i];
            }
        }
        // Not reachable, because r is always below the final running sum; it exists only to
        // satisfy the return requirement.
        return types[0];
    }

    /**
     * Rebuilds the owned card from the stored profile with that id, which need not be the active
     * one, and then syncs the inventory to the client. It does nothing when the id is not found.
     */
    public static void refreshIdCardForProfile(ServerPlayer player, UUID profileId) {
        for (CharacterProfile profile : getPlayerProfiles(player)) {
            if (!profile.profileId().equals(profileId)) {
                continue;
            }
            ensureIdCardInInventory(player, profile);
            player.getInventory().setChanged();
            player.containerMenu.broadcastFullState();
            return;
        }
    }

    /**
     * Full switch: saves the outgoing profile when it differs, and restores health and position.
     */
    public static void loadProfile(ServerPlayer player, UUID profileId) {
        loadProfileInternal(player, profileId, true, true);
    }

    /**
     * Re-applies the active profile's inventory and card without touching health or position and
     * without saving the current state first. It does nothing when no profile is active.
     */
    public static void loadActiveProfileOnRespawn(ServerPlayer player) {
        UUID activeProfileId = getActiveProfileId(player);
        if (activeProfileId == null) {
            return;
        }
        loadProfileInternal(player, activeProfileId, false, false);
    }

    /**
     * Switches the player to a profile, or re-applies the current one. The steps run in a fixed
     * order: snapshot the old profile, clear the inventory, restore stacks, place the card, move,
     * heal, mark active, notify, and sync.
     */
    private static void loadProfileInternal(ServerPlayer player, UUID profileId, boolean restoreHealthAndPosition, boolean saveCurrentIfDifferent) {
        UUID activeProfileId = getActiveProfileId(player);
        // The snapshot must happen before clearInventory below; otherwise the outgoing profile's
        // items would be lost. Reloading the already-active profile skips it.
        if (saveCurrentIfDifferent && activeProfileId != null && !activeProfileId.equals(profileId)) {
            saveCurrentState(player, activeProfileId);
        }

        for (CharacterProfile profile : getPlayerProfiles(player)) {
            if (!profile.profileId().equals(profileId)) {
                continue;
            }

            // If the id is not found, this point is never reached, so the inventory is left intact
            // even though the old profile may already have been saved.
            player.getInventory().clearContent();
            restoreStacks(player, profile.inventory(), player.getInventory().items);
            restoreStacks(player, profile.armor(), player.getInventory().armor);
            restoreStacks(player, profile.offhand(), player.getInventory().offhand);
            restoreCustomSlots(player, profile.customSlots());
            // The card is placed after the stacks are restored, so it goes into the incoming
            // profile's inventory and may move whatever the saved slot 8 held.
            ensureIdCardInInventory(player, profile);
            // Teleporting happens only in the same dimension, judged by the stored hash. A profile
            // saved elsewhere keeps the player where they stand.
            if (restoreHealthAndPosition && profile.lastPosition() != null
                    && profile.lastDimension() == player.level().dimension().toString().hashCode()) {
                Vec3 position = profile.lastPosition();
                player.moveTo(position.x, position.y, position.z);
            }
            if (restoreHealthAndPosition) {
                // The health value is clamped to the range from 1 to max health. For example, a
                // stored 0 gives 1, and a stored 30 with max 20 gives 20, so loading never kills
                // the player.
                float restoredHealth = Math.max(1.0F, Math.min(profile.health(), player.getMaxHealth()));
                player.setHealth(restoredHealth);
            }

            // The new id is stored before CharonXMutationEvents and HeadTraumaTracker are called,
            // so any active-profile lookup they make sees the incoming profile.
            setActiveProfile(player, profile.profileId());
            CharonXMutationEvents.onProfileSwitched(player);
            player.getInventory().setChanged();
            player.containerMenu.broadcastFullState();
            HeadTraumaTracker.refreshPlayerTraumaState(player);
            refreshPlayerNames(player);
            return;
        }
    }

    /**
     * Snapshots the player's current inventory, armor, offhand, custom slots, health, position and
     * dimension into the stored profile with this id. It does nothing if the id is not stored.
     */
    public static void saveCurrentState(ServerPlayer player, UUID profileId) {
        List<CharacterProfile> profiles = getPlayerProfiles(player);
        for (int i = 0; i < profiles.size(); i++) {
            CharacterProfile profile = profiles.get(i);
            if (!profile.profileId().equals(profileId)) {
                continue;
            }

            ListTag inventoryTag = new ListTag();
            saveStacks(player, player.getInventory().items, inventoryTag);
            ListTag armorTag = new ListTag();
            saveStacks(player, player.getInventory().armor, armorTag);
            ListTag offhandTag = new ListTag();
            saveStacks(player, player.getInventory().offhand, offhandTag);
            // Every inventory list is saved with explicit Slot indices, so restoreStacks puts each
            // stack back in its exact slot.
            ListTag customSlotsTag = saveCustomSlots(player);

            // The owned card on the player is treated as the current state of the card data:
            // changes made to the item since the last save win over the stored copy. The stored
            // copy is used only when no owned card is present.
            CompoundTag savedCardData = copyOwnedBaliseData(player);
            if (savedCardData == null) {
                savedCardData = profile.idCardData() != null ? profile.idCardData().copy() : new CompoundTag();
            }
            CharacterProfile updated = new CharacterProfile(
                    profile.profileId(),
                    profile.characterName(),
                    profile.roleplayName(),
                    profile.sex(),
                    profile.age(),
                    profile.height(),
                    profile.job(),
                    profile.iconKey(),
                    player.getHealth(),
                    player.position(),
                    player.level().dimension().toString().hashCode(),
                    inventoryTag,
                    armorTag,
                    offhandTag,
                    savedCardData,
                    customSlotsTag
            );
            saveProfile(player, updated);
            return;
        }
    }

    /**
     * Always writes four entries, one per custom slot 0–3. Each entry has a Slot index, and a
     * Stack only when the slot is occupied.
     */
    private static ListTag saveCustomSlots(ServerPlayer player) {
        ListTag customSlotsTag = new ListTag();
        for (int slot = 0; slot < 4; slot++) {
            CompoundTag entry = new CompoundTag();
            entry.putInt("Slot", slot);
            ItemStack stack = EryndorCustomSlots.getStack(player, slot);
            if (!stack.isEmpty()) {
                entry.put("Stack", stack.save(player.registryAccess(), new CompoundTag()));
            }
            customSlotsTag.add(entry);
        }
        return customSlotsTag;
    }

    /**
     * Restores saved stacks into custom slots 0–3. Entries with an index outside that range are
     * skipped, and an entry without a Stack leaves its slot empty.
     */
    private static void restoreCustomSlots(ServerPlayer player, ListTag customSlotsTag) {
        for (int slot = 0; slot < 4; slot++) {
            // All four slots are cleared first, so a profile with no saved custom slots, or an
            // older one without the list, starts with them empty rather than inheriting the
            // previous profile's items.
            EryndorCustomSlots.setStack(player, slot, ItemStack.EMPTY);
        }
        if (customSlotsTag == null || customSlotsTag.isEmpty()) {
            return;
        }
        for (int i = 0; i < customSlotsTag.size(); i++) {
            CompoundTag entry = customSlotsTag.getCompound(i);
            int slot = entry.getInt("Slot");
            if (slot < 0 || slot >= 4) {
                continue;
            }
            ItemStack stack = ItemStack.EMPTY;
            if (entry.contains("Stack", 10)) {
                stack = ItemStack.parseOptional(player.registryAccess(), entry.getCompound("Stack"));
            }
            EryndorCustomSlots.setStack(player, slot, stack);
        }
    }

    /**
     * Clears every target slot, then fills slots from one of two layouts. If any entry has an int
     * Slot, entries go to their indexed slot; otherwise the list is treated as bare stack
     * compounds in slot order.
     */
    private static void restoreStacks(ServerPlayer player, ListTag sourceTag, List<ItemStack> targetStacks) {
        for (int i = 0; i < targetStacks.size(); i++) {
            targetStacks.set(i, ItemStack.EMPTY);
        }
        if (sourceTag == null || sourceTag.isEmpty()) {
            return;
        }

        // Tag type 3 is an int. A single entry that has one switches the whole list to indexed
        // mode.
        boolean hasExplicitSlot = false;
        for (int i = 0; i < sourceTag.size(); i++) {
            if (sourceTag.getCompound(i).contains("Slot", 3)) {
                hasExplicitSlot = true;
                break;
            }
        }

        if (hasExplicitSlot) {
            for (int i = 0; i < sourceTag.size(); i++) {
                CompoundTag entry = sourceTag.getCompound(i);
                int slot = entry.getInt("Slot");
                // Indices outside the target list are dropped. For example, Slot 40 aimed at the
                // 36-slot main inventory is ignored.
                if (slot < 0 || slot >= targetStacks.size()) {
                    continue;
                }
                ItemStack stack = ItemStack.EMPTY;
                if (entry.contains("Stack", 10)) {
                    stack = ItemStack.parseOptional(player.registryAccess(), entry.getCompound("Stack"));
                }
                targetStacks.set(slot, stack);
            }
        } else {
            // Entries without a slot index are restored in list order
            for (int i = 0; i < sourceTag.size() && i < targetStacks.size(); i++) {
                // In this layout, each entry is the stack compound itself rather than a wrapper.
                // Extra entries beyond the target size are ignored.
                ItemStack stack = ItemStack.parseOptional(player.registryAccess(), sourceTag.getCompound(i));
                targetStacks.set(i, stack);
            }
        }
    }

    /**
     * Writes one entry per slot, including empty ones, each with its Slot index, so the list
     * length equals stacks.size() and the slots are in order.
     */
    private static void saveStacks(ServerPlayer player, List<ItemStack> stacks, ListTag targetTag) {
        for (int slot = 0; slot < stacks.size(); slot++) {
            CompoundTag entry = new CompoundTag();
            entry.putInt("Slot", slot);
            ItemStack stack = stacks.get(slot);
            if (!stack.isEmpty()) {
                entry.put("Stack", stack.save(player.registryAccess(), new CompoundTag()));
            }
            targetTag.add(entry);
        }
    }

    /**
     * Keeps exactly one owned card: in the offhand or custom slot 1 it is updated in place,
     * otherwise it is moved into or created in hotbar slot 8.
     */
    private static void ensureIdCardInInventory(ServerPlayer player, CharacterProfile profile) {
        // Hotbar slot 8 is the slot the owned card is placed in when it isn't in the offhand or
        // the custom card slot.
        int lockedSlot = 8;
        int ownerCardSlot = -1;
        boolean inOffhand = false;

        // 1. Recherche de la balise du JOUEUR dans les emplacements standards
        for (int i = 0; i < player.getInventory().items.size(); i++) {
            ItemStack stack = player.getInventory().items.get(i);
            // The search stops at the first BALISE whose OwnerUUID equals the player's. Cards
            // owned by someone else are skipped and stay where they are.
            if (stack.getItem() == EryndorrpCoreModItems.BALISE.get()) {
                CompoundTag tag = getCustomTagCopy(stack);
                if (tag.hasUUID("OwnerUUID") && tag.getUUID("OwnerUUID").equals(player.getUUID())) {
                    ownerCardSlot = i;
                    break;
                }
            }
        }

        // 2. Vérification dans la main secondaire (offhand)
        if (ownerCardSlot == -1) {
            // The offhand is only checked when the main inventory has no owned card. A card in the
            // main inventory therefore wins and is moved to slot 8 even if the offhand also holds
            // one.
            ItemStack offhandStack = player.getInventory().offhand.get(0);
            if (offhandStack.getItem() == EryndorrpCoreModItems.BALISE.get()) {
                CompoundTag tag = getCustomTagCopy(offhandStack);
                if (tag.hasUUID("OwnerUUID") && tag.getUUID("OwnerUUID").equals(player.getUUID())) {
                    inOffhand = true;
                }
            }
        }

        ItemStack card;

        // The card is refreshed on a copy and then written back, so the card stays in the offhand.
        if (inOffhand) {
            // LOGIQUE MAIN SECONDAIRE : On met à jour la balise sans la déplacer
            card = player.getInventory().offhand.get(0).copy();
            applyProfileToCardData(card, player, profile);
            player.getInventory().offhand.set(0, card);
            return;
        }

        // The custom card slot is consulted last. A card there is updated in place only when
        // neither the main inventory nor the offhand holds an owned card.
        ItemStack customCard = EryndorCustomSlots.getStack(player, EryndorCoreUISlotsSetup.SLOT_CARD_TICKET);
        if (ownerCardSlot == -1 && isOwnedBalise(customCard, player.getUUID())) {
            card = customCard.copy();
            applyProfileToCardData(card, player, profile);
            EryndorCustomSlots.setStack(player, EryndorCoreUISlotsSetup.SLOT_CARD_TICKET, card);
            return;
        }

        // LOGIQUE SLOT 8 (ou ajout si inexistante)
        if (ownerCardSlot >= 0) {
            // The found card keeps its existing tag, including CardUUID, because
            // applyProfileToCardData only fills missing ids.
            card = player.getInventory().items.get(ownerCardSlot).copy();
            applyProfileToCardData(card, player, profile);

            // On retire la balise du joueur pour la déplacer proprement dans le slot 8
            if (ownerCardSlot != lockedSlot) {
                // When the card already sits in slot 8, nothing is emptied, and the overwrite
                // below simply replaces it with its refreshed copy.
                player.getInventory().items.set(ownerCardSlot, ItemStack.EMPTY);
            }
        } else {
            // On CRÉE la nouvelle carte si elle n'existe pas du tout
            card = new ItemStack(EryndorrpCoreModItems.BALISE.get(), 1);
            applyProfileToCardData(card, player, profile);
        }

        // Placement de la carte dans le slot 8
        ItemStack previous = player.getInventory().items.get(lockedSlot);
        // Whatever slot 8 held is captured first, so it can be put back into the inventory after
        // the card takes the slot.
        player.getInventory().items.set(lockedSlot, card);

        // On range l'objet qui était précédemment dans le slot 8 (s'il y en avait un)
        if (!previous.isEmpty()) {
            // Another owned card found in slot 8 is discarded, not returned. This keeps the player
            // down to a single owned card.
            if (previous.getItem() != EryndorrpCoreModItems.BALISE.get() || !isOwnedBalise(previous, player.getUUID())) {
                // If the inventory is full, what does not fit is dropped.
                player.getInventory().add(previous);
                // Inventory.add shrinks the stack it is given by what fit. Only the remaining
                // count is dropped on the ground.
                if (!previous.isEmpty()) {
                    player.drop(previous, false);
                }
            }
        }
    }

    /**
     * Returns true only for a BALISE whose custom data holds an OwnerUUID equal to the given UUID.
     * Any other item, or a card with no owner, returns false.
     */
    private static boolean isOwnedBalise(ItemStack stack, UUID playerUuid) {
        if (stack.getItem() != EryndorrpCoreModItems.BALISE.get()) {
            return false;
        }
        CompoundTag tag = getCustomTagCopy(stack);
        return tag.hasUUID("OwnerUUID") && tag.getUUID("OwnerUUID").equals(playerUuid);
    }

    /**
     * Returns a copy of the stack's custom data tag, or of the empty one. Callers may therefore
     * edit it freely, but must write it back with setCustomTag for the change to reach the stack.
     */
    private static CompoundTag getCustomTagCopy(ItemStack stack) {
        net.minecraft.world.item.component.CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return customData.copyTag();
    }

    private static void setCustomTag(ItemStack stack, CompoundTag tag) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Builds the card's custom data from the card's current tag and then overlays profile values.
     * Identity fields always come from the profile. Medical fields come from the profile card when
     * present there, and otherwise keep the card's value or receive a default. Secondary lists are
     * replaced only when the profile card has them.
     */
    private static void applyProfileToCardData(ItemStack card, ServerPlayer player, CharacterProfile profile) {
        CompoundTag cardData = getCustomTagCopy(card);
        // The card's RoleplayName is taken from profile.roleplayName(), not from a RoleplayName
        // key inside idCardData.
        CompoundTag profileCardData = profile.idCardData() != null ? profile.idCardData().copy() : new CompoundTag();
        for (String key : MEDICAL_KEYS) {
            if (profileCardData.contains(key)) {
                cardData.put(key, profileCardData.get(key).copy());
            }
        }
        // Existing ids are kept, so refreshing a card never changes its owner or its CardUUID;
        // only a new card receives them.
        if (!cardData.hasUUID("OwnerUUID")) {
            cardData.putUUID("OwnerUUID", player.getUUID());
        }
        if (!cardData.hasUUID("CardUUID")) {
            cardData.putUUID("CardUUID", UUID.randomUUID());
        }

        // On applique les stats du profil, avec un fallback si c'est vide
        cardData.putString("RoleplayName", normalizeProfileField(profile.roleplayName(), player.getName().getString()));
        // Blank profile fields become "Non renseigné" on the card, and a blank job becomes "Sans
        // emploi". A blank roleplay name falls back to the player's in-game name.
        cardData.putString("Sex", normalizeProfileField(profile.sex(), "Non renseign\u00e9"));
        cardData.putString("BirthDateOrAge", normalizeProfileField(profile.age(), "Non renseign\u00e9"));
        cardData.putString("Height", normalizeProfileField(profile.height(), "Non renseign\u00e9"));
        cardData.putString("Job", normalizeProfileField(profile.job(), "Sans emploi"));

        // This runs after the overlay, so it normalises either the profile's value or whatever the
        // card already had.
        cardData.putString("BloodType", normalizeProfileField(cardData.getString("BloodType"), "Non renseign\u00e9"));
        cardData.putString("MedicalStatus", normalizeProfileField(cardData.getString("MedicalStatus"), "Non renseign\u00e9"));
        // A capacity of 0, which is what getInt returns for a missing key, is replaced by max
        // health × 3 rounded. With max health 20 that is 60. Any other value is floored at 1.
        cardData.putInt("TraumaCapacity", Math.max(1, cardData.getInt("TraumaCapacity") == 0 ? Math.round(player.getMaxHealth() * 3F) : cardData.getInt("TraumaCapacity")));
        // The trauma hit counters are floored at 0; a missing counter reads as 0.
        cardData.putInt("HeadTraumaHits", Math.max(0, cardData.getInt("HeadTraumaHits")));
        cardData.putInt("TorsoTraumaHits", Math.max(0, cardData.getInt("TorsoTraumaHits")));
        cardData.putInt("LeftArmTraumaHits", Math.max(0, cardData.getInt("LeftArmTraumaHits")));
        cardData.putInt("RightArmTraumaHits", Math.max(0, cardData.getInt("RightArmTraumaHits")));
        cardData.putInt("LeftLegTraumaHits", Math.max(0, cardData.getInt("LeftLegTraumaHits")));
        cardData.putInt("RightLegTraumaHits", Math.max(0, cardData.getInt("RightLegTraumaHits")));
        // The blood amount defaults to 7 litres and 100 centilitres only when those keys are
        // absent; existing values are kept.
        if (!cardData.contains("BloodLiters")) cardData.putInt("BloodLiters", 7);
        if (!cardData.contains("BloodCentiliters")) cardData.putInt("BloodCentiliters", 100);

        // Copie des autres données secondaires
        if (profileCardData.contains("CommunicationEnabled")) {
            // These four keys are copied only when the profile card has them, so a card's own
            // message history, contacts or waypoints survive when the profile has none.
            cardData.putBoolean("CommunicationEnabled", profileCardData.getBoolean("CommunicationEnabled"));
        }
        if (profileCardData.contains("MessageHistory", 9)) {
            cardData.put("MessageHistory", profileCardData.getList("MessageHistory", 10).copy());
        }
        if (profileCardData.contains("KnownContacts", 9)) {
            cardData.put("KnownContacts", profileCardData.getList("KnownContacts", 8).copy());
        }
        if (profileCardData.contains("Waypoints", 9)) {
            cardData.put("Waypoints", profileCardData.getList("Waypoints", 10).copy());
        }
        
        // The item is changed only here, at the end, so nothing partial is visible on the stack
        // before the tag is complete.
        setCustomTag(card, cardData);
    }

    /**
     * Returns the trimmed value, or the fallback when the value is null or empty after trimming.
     * For example, "  O+ " becomes "O+", and "   " becomes the fallback.
     */
    private static String normalizeProfileField(String value, String fallback) {
        if (value == null) {
            return fallback;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? fallback : trimmed;
    }

    /**
     * Returns a copy of the first owned card's tag, searching the main inventory, then the custom
     * card slot, then the offhand. It returns null when none is owned, so callers can tell that
     * case apart from an empty tag.
     */
    private static CompoundTag copyOwnedBaliseData(ServerPlayer player) {
        for (ItemStack stack : player.getInventory().items) {
            if (isOwnedBalise(stack, player.getUUID())) {
                return getCustomTagCopy(stack).copy();
            }
        }
        
        ItemStack customCard = EryndorCustomSlots.getStack(player, EryndorCoreUISlotsSetup.SLOT_CARD_TICKET);
        if (isOwnedBalise(customCard, player.getUUID())) {
            return getCustomTagCopy(customCard).copy();
        }

        ItemStack offhand = player.getInventory().offhand.get(0);
        return isOwnedBalise(offhand, player.getUUID()) ? getCustomTagCopy(offhand).copy() : null;
    }

    /**
     * Writes BloodType onto the first owned card, searching the main inventory, the custom card
     * slot and then the offhand. It syncs the inventory only when a card was found and stops after
     * that one card.
     */
    private static void applyBloodTypeToOwnedBalise(ServerPlayer player, String bloodType) {
        for (ItemStack stack : player.getInventory().items) {
            if (!isOwnedBalise(stack, player.getUUID())) {
                continue;
            }
            // The tag is a copy, so it has to be put back with setCustomTag for the stack to
            // change.
            CompoundTag tag = getCustomTagCopy(stack);
            tag.putString("BloodType", bloodType);
            setCustomTag(stack, tag);
            player.getInventory().setChanged();
            player.containerMenu.broadcastFullState();
            return;
        }

        ItemStack customCard = EryndorCustomSlots.getStack(player, EryndorCoreUISlotsSetup.SLOT_CARD_TICKET);
        if (isOwnedBalise(customCard, player.getUUID())) {
            CompoundTag tag = getCustomTagCopy(customCard);
            tag.putString("BloodType", bloodType);
            setCustomTag(customCard, tag);
            player.getInventory().setChanged();
            player.containerMenu.broadcastFullState();
            return;
        }

        ItemStack offhand = player.getInventory().offhand.get(0);
        if (isOwnedBalise(offhand, player.getUUID())) {
            CompoundTag tag = getCustomTagCopy(offhand);
            tag.putString("BloodType", bloodType);
            setCustomTag(offhand, tag);
            player.getInventory().setChanged();
            player.containerMenu.broadcastFullState();
        }
    }

    /**
     * Same search order and single-card rule as applyBloodTypeToOwnedBalise, but it writes
     * RoleplayName.
     */
    private static void applyRoleplayNameToOwnedBalise(ServerPlayer player, String roleplayName) {
        for (ItemStack stack : player.getInventory().items) {
            if (!isOwnedBalise(stack, player.getUUID())) {
                continue;
            }
            CompoundTag tag = getCustomTagCopy(stack);
            tag.putString("RoleplayName", roleplayName);
            setCustomTag(stack, tag);
            player.getInventory().setChanged();
            player.containerMenu.broadcastFullState();
            return;
        }

        ItemStack customCard = EryndorCustomSlots.getStack(player, EryndorCoreUISlotsSetup.SLOT_CARD_TICKET);
        if (isOwnedBalise(customCard, player.getUUID())) {
            CompoundTag tag = getCustomTagCopy(customCard);
            tag.putString("RoleplayName", roleplayName);
            setCustomTag(customCard, tag);
            player.getInventory().setChanged();
            player.containerMenu.broadcastFullState();
            return;
        }

        ItemStack offhand = player.getInventory().offhand.get(0);
        if (isOwnedBalise(offhand, player.getUUID())) {
            CompoundTag tag = getCustomTagCopy(offhand);
            tag.putString("RoleplayName", roleplayName);
            setCustomTag(offhand, tag);
            player.getInventory().setChanged();
            player.containerMenu.broadcastFullState();
        }
    }

    /**
     * Returns null for a null player or when the active key is absent; every caller treats null as
     * "no active profile".
     */
    public static UUID getActiveProfileId(Player player) {
        if (player == null) return null;

        // On lit les données persistantes propres à ce joueur
        CompoundTag data = player.getPersistentData();

        return data.hasUUID(ACTIVE_PROFILE_KEY) ? data.getUUID(ACTIVE_PROFILE_KEY) : null;
    }

    /**
     * Resolves the name shown for a player by trying sources in priority order: the override key,
     * an owned card in the main inventory, the custom card slot or the offhand, then any BALISE in
     * the main inventory, then the active profile. The last resort is the account name. At each
     * card or profile step, empty names and the "Non renseigné" placeholder (compared ignoring
     * case) are skipped.
     */
    public static String getRoleplayName(Player player) {
        if (player == null) {
            return "";
        }

        // Tag type 8 is a string. An override made only of whitespace is ignored, and the search
        // goes on.
        if (player.getPersistentData().contains(CUSTOM_RP_NAME_KEY, 8)) {
            String customName = player.getPersistentData().getString(CUSTOM_RP_NAME_KEY).trim();
            if (!customName.isEmpty()) {
                return customName;
            }
        }

        // --- PRIORITÉ 1 : BALISE DANS L'INVENTAIRE GÉNÉRAL ---
        for (net.minecraft.world.item.ItemStack stack : player.getInventory().items) {
            if (stack.getItem() == fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems.BALISE.get()) {
                net.minecraft.nbt.CompoundTag tag = getCustomTagCopy(stack);
                if (tag.hasUUID("OwnerUUID") && tag.getUUID("OwnerUUID").equals(player.getUUID())) {
                    String name = tag.getString("RoleplayName").trim();
                    if (!name.isEmpty() && !name.equalsIgnoreCase("Non renseign\u00e9")) return name;
                }
            }
        }

        // Emplacement personnalisé de la carte d'identité
        net.minecraft.world.item.ItemStack customCardStack = fr.sunl1nx.eryndorrp.coreui.api.inventory.EryndorCustomSlots.getStack(player, EryndorCoreUISlotsSetup.SLOT_CARD_TICKET);
        if (customCardStack.getItem() == fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems.BALISE.get()) {
            net.minecraft.nbt.CompoundTag tag = getCustomTagCopy(customCardStack);
            if (tag.hasUUID("OwnerUUID") && tag.getUUID("OwnerUUID").equals(player.getUUID())) {
                String name = tag.getString("RoleplayName").trim();
                if (!name.isEmpty() && !name.equalsIgnoreCase("Non renseign\u00e9")) return name;
            }
        }

        // PRIORITÉ 1.5 : OFFHAND (Main secondaire)
        net.minecraft.world.item.ItemStack offhand = player.getInventory().offhand.get(0);
        if (offhand.getItem() == fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems.BALISE.get()) {
            net.minecraft.nbt.CompoundTag tag = getCustomTagCopy(offhand);
            if (tag.hasUUID("OwnerUUID") && tag.getUUID("OwnerUUID").equals(player.getUUID())) {
                String name = tag.getString("RoleplayName").trim();
                if (!name.isEmpty() && !name.equalsIgnoreCase("Non renseign\u00e9")) return name;
            }
        }

        // --- PRIORITÉ 2 : N'IMPORTE QUELLE BALISE (Fallback) ---
        for (net.minecraft.world.item.ItemStack stack : player.getInventory().items) {
            // Ownership is not checked in this pass, so a card owned by someone else and carried
            // by this player supplies the name when no owned card did.
            if (stack.getItem() == fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems.BALISE.get()) {
                net.minecraft.nbt.CompoundTag tag = getCustomTagCopy(stack);
                String name = tag.getString("RoleplayName").trim();
                if (!name.isEmpty() && !name.equalsIgnoreCase("Non renseign\u00e9")) return name;
            }
        }

        // --- PRIORITÉ 3 : ACTIVE PROFILE DATA (Sauvegarde persistante) ---
        UUID activeProfileId = getActiveProfileId(player);
        // The profile card's RoleplayName is tried first, then the roleplayName field, then
        // characterName. If all three are empty, the loop breaks and the account name is used.
        if (activeProfileId != null) {
            for (fr.belretix.eryndorrpcore.profile.CharacterProfile profile : getPlayerProfiles(player)) {
                if (profile.profileId().equals(activeProfileId)) {
                    var cardData = profile.idCardData();
                    if (cardData != null && cardData.contains("RoleplayName")) {
                        String name = cardData.getString("RoleplayName").trim();
                        if (!name.isEmpty() && !name.equalsIgnoreCase("Non renseign\u00e9")) return name;
                    }
                    if (profile.roleplayName() != null && !profile.roleplayName().trim().isEmpty() && !profile.roleplayName().equalsIgnoreCase("Non renseign\u00e9")) {
                        return profile.roleplayName().trim();
                    }
                    if (profile.characterName() != null && !profile.characterName().trim().isEmpty()) {
                        return profile.characterName().trim();
                    }
                    break;
                }
            }
        }

        // --- FALLBACK ULTIME : PSEUDO MINECRAFT OU NAME ---
        return player.getGameProfile() != null ? player.getGameProfile().getName() : player.getName().getString();
    }

    /* =========================================================================
     * FORMATAGE DES NOMS : nom RP suivi du pseudo en gris
     * ========================================================================= */

    public static Component getFormattedPlayerName(Player player) {
        if (player == null) return Component.empty();

        // The account name is shown as the plain name when there is no roleplay name.
        String pseudo = player.getGameProfile() != null ? player.getGameProfile().getName() : player.getName().getString();
        String rpName = getRoleplayName(player);

        // A roleplay name equal to the account name, ignoring case, is not shown twice. Otherwise
        // the result reads, for example, "Mara (player123)", with the parenthesised part in gray.
        if (rpName != null && !rpName.isBlank() && !rpName.equalsIgnoreCase(pseudo)) {
            return Component.literal(rpName).append(
                    Component.literal(" (" + pseudo + ")").withStyle(ChatFormatting.GRAY)
            );
        }
        return Component.literal(pseudo);
    }

    /**
     * Asks the server to recompute the player's display name and tab-list name. Callers invoke it
     * after any change that can alter what getRoleplayName returns.
     */
    public static void refreshPlayerNames(ServerPlayer player) {
        if (player == null) return;
        player.refreshDisplayName();
        player.refreshTabListName();
    }

    /**
     * Only sets the active id. It neither checks that a stored profile has this id nor touches the
     * inventory, so callers must save or load the profile themselves.
     */
    private static void setActiveProfile(ServerPlayer player, UUID profileId) {
        player.getPersistentData().putUUID(ACTIVE_PROFILE_KEY, profileId);
    }
}
