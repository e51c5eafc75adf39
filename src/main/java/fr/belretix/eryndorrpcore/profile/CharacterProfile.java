/*
 * Holds one character as an immutable record and converts it to and from a CompoundTag. toNbt
 * writes every field, stores null strings, lists and tags as empty ones, and leaves out the
 * position when there is none. fromNbt reverses this and supplies defaults for missing keys, so a
 * saved profile survives a round trip apart from those null-to-empty changes.
 */
package fr.belretix.eryndorrpcore.profile;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.phys.Vec3;

/**
 * One character of a player: identity fields, the state saved when switching away from it, and
 * the data of its id card. Stored as NBT in the player's persistent data by ProfileService.
 */
public record CharacterProfile(
        UUID profileId,
        String characterName,
        String roleplayName,
        String sex,
        String age,
        String height,
        String job,
        String iconKey,
        float health,
        Vec3 lastPosition,
        int lastDimension,
        ListTag inventory,
        ListTag armor,
        ListTag offhand,
        CompoundTag idCardData,
        ListTag customSlots
) {
    /** A profile without saved custom slots. */
    public CharacterProfile(UUID profileId, String characterName, String roleplayName, String sex, String age,
            String height, String job, String iconKey, float health, Vec3 lastPosition, int lastDimension,
            ListTag inventory, ListTag armor, ListTag offhand, CompoundTag idCardData) {
        // Callers without custom slots get an empty list rather than null.
        this(profileId, characterName, roleplayName, sex, age, height, job, iconKey, health, lastPosition,
                lastDimension, inventory, armor, offhand, idCardData, new ListTag());
    }

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("ProfileId", profileId);
        tag.putString("CharacterName", nonNull(characterName));
        tag.putString("RoleplayName", nonNull(roleplayName));
        tag.putString("Sex", nonNull(sex));
        tag.putString("Age", nonNull(age));
        tag.putString("Height", nonNull(height));
        tag.putString("Job", nonNull(job));
        tag.putString("IconKey", nonNull(iconKey));
        tag.putFloat("Health", health);
        // The position is optional: without LastX the reader rebuilds null, so a profile with no
        // position stays without one.
        if (lastPosition != null) {
            tag.putDouble("LastX", lastPosition.x);
            tag.putDouble("LastY", lastPosition.y);
            tag.putDouble("LastZ", lastPosition.z);
        }
        tag.putInt("LastDimension", lastDimension);
        tag.put("Inventory", inventory != null ? inventory : new ListTag());
        tag.put("Armor", armor != null ? armor : new ListTag());
        tag.put("Offhand", offhand != null ? offhand : new ListTag());
        tag.put("IdCardData", idCardData != null ? idCardData : new CompoundTag());
        tag.put("CustomSlots", customSlots != null ? customSlots : new ListTag());
        return tag;
    }

    public static CharacterProfile fromNbt(CompoundTag tag) {
        // Only LastX is checked, because toNbt always writes the three coordinates together.
        Vec3 position = tag.contains("LastX") ? new Vec3(tag.getDouble("LastX"), tag.getDouble("LastY"), tag.getDouble("LastZ")) : null;
        // Defaults for missing keys: 20 health, dimension 0, and empty strings, lists and
        // compound, since CompoundTag getters return empty values for absent keys. A profile
        // without a stored id gets a new random one on each read.
        return new CharacterProfile(
                tag.hasUUID("ProfileId") ? tag.getUUID("ProfileId") : UUID.randomUUID(),
                tag.getString("CharacterName"),
                tag.getString("RoleplayName"),
                tag.getString("Sex"),
                tag.getString("Age"),
                tag.getString("Height"),
                tag.getString("Job"),
                tag.getString("IconKey"),
                tag.contains("Health") ? tag.getFloat("Health") : 20.0F,
                position,
                tag.getInt("LastDimension"),
                tag.getList("Inventory", Tag.TAG_COMPOUND),
                tag.getList("Armor", Tag.TAG_COMPOUND),
                tag.getList("Offhand", Tag.TAG_COMPOUND),
                tag.getCompound("IdCardData"),
                tag.getList("CustomSlots", Tag.TAG_COMPOUND));
    }

    /**
     * Keeps putString from being handed null, so absent text is stored as an empty string.
     */
    private static String nonNull(String value) {
        return value != null ? value : "";
    }
}
