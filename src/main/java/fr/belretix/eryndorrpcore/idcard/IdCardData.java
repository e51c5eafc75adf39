/*
 * Holds an identity card's full state as an immutable record and converts it to and from NBT,
 * which is also the form it takes on the network. fromNbt clamps the trauma numbers and rebuilds
 * the message history, waypoints and mutation list. It also accepts an older layout in which
 * mutation ids trail the medical status text after a marker. toNbt always writes every field and
 * all three lists, so its output read back by fromNbt takes the list path for mutations.
 * readFromBuffer substitutes a default card when the buffer carries no tag.
 */
package fr.belretix.eryndorrpcore.idcard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;

/**
 * The record adds no checks of its own: the map and lists are kept as passed, and clamping of the
 * numbers happens only in fromNbt and toNbt.
 */
public record IdCardData(
        UUID ownerUuid,
        UUID cardUuid,
        String roleplayName,
        String sex,
        String birthDateOrAge,
        String height,
        String job,
        String bloodType,
        String medicalStatus,
        int traumaCapacity,
        int headTraumaHits,
        int torsoTraumaHits,
        int leftArmTraumaHits,
        int rightArmTraumaHits,
        int leftLegTraumaHits,
        int rightLegTraumaHits,
        boolean driveLicense,
        boolean weaponLicense,
        boolean communicationEnabled,
        Map<UUID, List<String>> messageHistory,
        List<Waypoint> waypoints,
        List<String> mutations) {

    /**
     * Convenience constructor for callers without mutation data; it passes a fresh mutable empty
     * list, so mutations is not null on this path.
     */
    public IdCardData(UUID ownerUuid, UUID cardUuid, String roleplayName, String sex, String birthDateOrAge, String height, String job, String bloodType, String medicalStatus, int traumaCapacity, int headTraumaHits, int torsoTraumaHits, int leftArmTraumaHits, int rightArmTraumaHits, int leftLegTraumaHits, int rightLegTraumaHits, boolean driveLicense, boolean weaponLicense, boolean communicationEnabled, Map<UUID, List<String>> messageHistory, List<Waypoint> waypoints) {
        this(ownerUuid, cardUuid, roleplayName, sex, birthDateOrAge, height, job, bloodType, medicalStatus, traumaCapacity, headTraumaHits, torsoTraumaHits, leftArmTraumaHits, rightArmTraumaHits, leftLegTraumaHits, rightLegTraumaHits, driveLicense, weaponLicense, communicationEnabled, messageHistory, waypoints, new ArrayList<>());
    }

    /**
     * Unlike IdCardService.resolveCardData, this keeps stored text as it is and fills no display
     * fallbacks, except for blood type and the waypoint defaults. A missing owner or card id
     * becomes the same constant UUID rather than a random one, so repeated reads of the same tag
     * give equal records.
     */
    public static IdCardData fromNbt(CompoundTag tag) {
        UUID ownerUuid = tag.hasUUID("OwnerUUID") ? tag.getUUID("OwnerUUID") : new UUID(0, 0);
        UUID cardUuid = tag.hasUUID("CardUUID") ? tag.getUUID("CardUUID") : new UUID(0, 0);
        String roleplayName = tag.getString("RoleplayName");
        String sex = tag.getString("Sex");
        String birthDateOrAge = tag.getString("BirthDateOrAge");
        String height = tag.getString("Height");
        String job = tag.getString("Job");
        // The fallback applies only when the key is absent; a present but blank blood type is kept
        // as stored.
        String bloodType = tag.contains("BloodType") ? tag.getString("BloodType") : "Non renseigné";
        String medicalStatus = tag.getString("MedicalStatus");
        // Capacity is forced to at least 1, so a missing or zero value reads as 1. Hit counters
        // are floored at 0, so a stored -3 reads as 0.
        int traumaCapacity = Math.max(1, tag.getInt("TraumaCapacity"));
        int headTraumaHits = Math.max(0, tag.getInt("HeadTraumaHits"));
        int torsoTraumaHits = Math.max(0, tag.getInt("TorsoTraumaHits"));
        int leftArmTraumaHits = Math.max(0, tag.getInt("LeftArmTraumaHits"));
        int rightArmTraumaHits = Math.max(0, tag.getInt("RightArmTraumaHits"));
        int leftLegTraumaHits = Math.max(0, tag.getInt("LeftLegTraumaHits"));
        int rightLegTraumaHits = Math.max(0, tag.getInt("RightLegTraumaHits"));
        boolean driveLicense = tag.getBoolean("LicenseDrive");
        boolean weaponLicense = tag.getBoolean("LicenseWeapon");
        boolean communicationEnabled = tag.getBoolean("CommunicationEnabled");

        Map<UUID, List<String>> messageHistory = new HashMap<>();
        // Entries without a TargetUUID are dropped. If two entries name the same target, the later
        // one replaces the earlier, because the map's put overwrites.
        if (tag.contains("MessageHistory", Tag.TAG_LIST)) {
            ListTag historyTag = tag.getList("MessageHistory", Tag.TAG_COMPOUND);
            for (int i = 0; i < historyTag.size(); i++) {
                CompoundTag entry = historyTag.getCompound(i);
                if (entry.hasUUID("TargetUUID")) {
                    UUID target = entry.getUUID("TargetUUID");
                    List<String> messages = new ArrayList<>();
                    ListTag msgList = entry.getList("Messages", Tag.TAG_STRING);
                    for (int j = 0; j < msgList.size(); j++) {
                        messages.add(msgList.getString(j));
                    }
                    messageHistory.put(target, messages);
                }
            }
        }

        // The name and color defaults match those of the one-argument Waypoint constructor.
        List<Waypoint> waypoints = new ArrayList<>();
        if (tag.contains("Waypoints", Tag.TAG_LIST)) {
            ListTag waypointTag = tag.getList("Waypoints", Tag.TAG_COMPOUND);
            for (int i = 0; i < waypointTag.size(); i++) {
                CompoundTag posTag = waypointTag.getCompound(i);
                BlockPos pos = new BlockPos(posTag.getInt("X"), posTag.getInt("Y"), posTag.getInt("Z"));
                String name = posTag.contains("Name") ? posTag.getString("Name") : "Repère";
                int color = posTag.contains("Color") ? posTag.getInt("Color") : 0xFFFF0000;
                waypoints.add(new Waypoint(pos, name, color));
            }
        }

        List<String> mutations = new ArrayList<>();
        // The stored list takes priority. The medical status is parsed only when that list key is
        // absent, which happens for tags not written by toNbt.
        if (tag.contains("CharonXMutationsDisplay", Tag.TAG_LIST)) {
            ListTag mutTag = tag.getList("CharonXMutationsDisplay", Tag.TAG_STRING);
            for (int i = 0; i < mutTag.size(); i++) {
                mutations.add(mutTag.getString(i));
            }
        } else if (medicalStatus != null && medicalStatus.contains("|||MUTATIONS:")) {
            // 13 is the length of the marker, so the substring starts right after its colon. For
            // example, "Stable|||MUTATIONS:a, b,," gives the ids a and b (trimmed, with empty
            // pieces skipped) and leaves "Stable" as the status.
            String mutsStr = medicalStatus.substring(medicalStatus.indexOf("|||MUTATIONS:") + 13);
            for (String id : mutsStr.split(",")) {
                if (!id.trim().isEmpty()) {
                    mutations.add(id.trim());
                }
            }
            // Cuts the marker and ids off, so the returned status holds only the text before the
            // marker.
            medicalStatus = medicalStatus.substring(0, medicalStatus.indexOf("|||MUTATIONS:"));
        }

        return new IdCardData(ownerUuid, cardUuid, roleplayName, sex, birthDateOrAge, height, job, bloodType, medicalStatus, traumaCapacity, headTraumaHits, torsoTraumaHits, leftArmTraumaHits, rightArmTraumaHits, leftLegTraumaHits, rightLegTraumaHits, driveLicense, weaponLicense, communicationEnabled, messageHistory, waypoints, mutations);
    }

    /**
     * Clamps again on write, so a record built with out-of-range numbers still stores a capacity
     * of at least 1 and no negative hit counts. Null collections are written as empty lists, so
     * every list key is always present.
     */
    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("OwnerUUID", ownerUuid);
        tag.putUUID("CardUUID", cardUuid);
        tag.putString("RoleplayName", roleplayName);
        tag.putString("Sex", sex);
        tag.putString("BirthDateOrAge", birthDateOrAge);
        tag.putString("Height", height);
        tag.putString("Job", job);
        tag.putString("BloodType", bloodType);
        tag.putString("MedicalStatus", medicalStatus);
        tag.putInt("TraumaCapacity", Math.max(1, traumaCapacity));
        tag.putInt("HeadTraumaHits", Math.max(0, headTraumaHits));
        tag.putInt("TorsoTraumaHits", Math.max(0, torsoTraumaHits));
        tag.putInt("LeftArmTraumaHits", Math.max(0, leftArmTraumaHits));
        tag.putInt("RightArmTraumaHits", Math.max(0, rightArmTraumaHits));
        tag.putInt("LeftLegTraumaHits", Math.max(0, leftLegTraumaHits));
        tag.putInt("RightLegTraumaHits", Math.max(0, rightLegTraumaHits));
        tag.putBoolean("LicenseDrive", driveLicense);
        tag.putBoolean("LicenseWeapon", weaponLicense);
        tag.putBoolean("CommunicationEnabled", communicationEnabled);

        // Entry order follows the map's iteration order, not the order in which messages were
        // added.
        ListTag historyList = new ListTag();
        if (messageHistory != null) {
            for (Map.Entry<UUID, List<String>> entry : messageHistory.entrySet()) {
                CompoundTag entryTag = new CompoundTag();
                entryTag.putUUID("TargetUUID", entry.getKey());
                ListTag msgs = new ListTag();
                for (String msg : entry.getValue()) {
                    msgs.add(StringTag.valueOf(msg));
                }
                entryTag.put("Messages", msgs);
                historyList.add(entryTag);
            }
        }
        tag.put("MessageHistory", historyList);

        ListTag waypointList = new ListTag();
        if (waypoints != null) {
            for (Waypoint wp : waypoints) {
                CompoundTag posTag = new CompoundTag();
                posTag.putInt("X", wp.pos().getX());
                posTag.putInt("Y", wp.pos().getY());
                posTag.putInt("Z", wp.pos().getZ());
                posTag.putString("Name", wp.name());
                posTag.putInt("Color", wp.color());
                waypointList.add(posTag);
            }
        }
        tag.put("Waypoints", waypointList);

        // Writing this list even when it is empty means a later fromNbt takes the list branch and
        // never re-parses a suffix still present in the medical status.
        ListTag mutList = new ListTag();
        if (mutations != null) {
            for (String mut : mutations) {
                mutList.add(StringTag.valueOf(mut));
            }
        }
        tag.put("CharonXMutationsDisplay", mutList);

        return tag;
    }

    /**
     * Goes through toNbt, so network data uses the same keys and clamping as stored data.
     */
    public static void writeToBuffer(RegistryFriendlyByteBuf buffer, IdCardData data) {
        buffer.writeNbt(data.toNbt());
    }

    public static IdCardData readFromBuffer(RegistryFriendlyByteBuf buffer) {
        CompoundTag tag = buffer.readNbt();
        // A missing tag yields a placeholder card whose capacity of 60 matches resolveCardData's
        // value for an offline owner.
        return tag == null
                ? new IdCardData(new UUID(0, 0), new UUID(0, 0), "Inconnu", "-", "-", "-", "-", "Non renseigné", "Non renseigné", 60, 0, 0, 0, 0, 0, 0, false, false, false, new HashMap<>(), new ArrayList<>(), new ArrayList<>())
                : fromNbt(tag);
    }
}
