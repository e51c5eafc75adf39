/*
 * Reads and writes ID card fields in an ItemStack's custom data component, and finds which player
 * a player is aiming at. Reads start from getCustomTagCopy and writes end with setCustomTag, so
 * changes to the tag take effect only once written back. ensureOwner stamps the owner and card
 * ids. resolveCardData turns the raw tag into an IdCardData with display fallbacks and live values
 * from an online owner. saveEditableData stores form input while keeping any mutation suffix on
 * the medical status.
 */
package fr.belretix.eryndorrpcore.idcard;

import fr.belretix.eryndorrpcore.mutation.CharonXMutation;
import fr.belretix.eryndorrpcore.mutation.CharonXMutationEvents;
import fr.belretix.eryndorrpcore.mutation.CharonXMutationManager;
import fr.belretix.eryndorrpcore.profile.ProfileService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class IdCardService {
    private IdCardService() {
    }

    /**
     * The first holder to pass through here becomes the owner, and later holders don't replace
     * them, so the returned UUID is the stored owner and can differ from holder. The tag is
     * written back only when one of the two ids was added.
     */
    public static UUID ensureOwner(Player holder, ItemStack stack) {
        CompoundTag tag = getCustomTagCopy(stack);
        boolean changed = false;
        if (!tag.hasUUID("OwnerUUID")) {
            tag.putUUID("OwnerUUID", holder.getUUID());
            changed = true;
        }
        if (!tag.hasUUID("CardUUID")) {
            tag.putUUID("CardUUID", UUID.randomUUID());
            changed = true;
        }
        if (changed) {
            setCustomTag(stack, tag);
        }
        return tag.getUUID("OwnerUUID");
    }

    /**
     * Builds display data without writing anything back to the stack. Blank text gets readable
     * fallbacks, and some values come from the owner when playerList finds them online.
     */
    public static IdCardData resolveCardData(PlayerList playerList, ItemStack stack, UUID ownerUuid) {
        CompoundTag tag = getCustomTagCopy(stack);
        // A generated id is not stored here, so a card without one gets a different value on each
        // call until ensureOwner or saveEditableData saves one.
        UUID cardUuid = tag.hasUUID("CardUUID") ? tag.getUUID("CardUUID") : UUID.randomUUID();
        ServerPlayer ownerPlayer = playerList.getPlayer(ownerUuid);
        String fallbackName = ownerPlayer != null ? ownerPlayer.getName().getString() : "Inconnu";
        String roleplayName = tag.getString("RoleplayName");
        if (roleplayName == null || roleplayName.isBlank()) {
            roleplayName = fallbackName;
        }

        String sex = fallbackString(tag.getString("Sex"), "Non renseigné");
        String birthDateOrAge = fallbackString(tag.getString("BirthDateOrAge"), "Non renseigné");
        String height = fallbackString(tag.getString("Height"), "Non renseigné");
        String job = fallbackString(tag.getString("Job"), "Sans emploi");
        String bloodType = fallbackString(tag.getString("BloodType"), "Non renseigné");
        String medicalStatus = fallbackString(tag.getString("MedicalStatus"), "Non renseigné");
        // A stored capacity of 1 or less counts as unset. For an online owner with 20 max health
        // it becomes round(20 × 3) = 60; an offline owner gets 60 directly.
        int traumaCapacity = Math.max(1, tag.getInt("TraumaCapacity"));
        if (traumaCapacity <= 1) {
            traumaCapacity = ownerPlayer != null ? Math.max(1, Math.round(ownerPlayer.getMaxHealth() * 3.0F)) : 60;
        }
        int headTraumaHits = Math.max(0, tag.getInt("HeadTraumaHits"));
        int torsoTraumaHits = Math.max(0, tag.getInt("TorsoTraumaHits"));
        int leftArmTraumaHits = Math.max(0, tag.getInt("LeftArmTraumaHits"));
        int rightArmTraumaHits = Math.max(0, tag.getInt("RightArmTraumaHits"));
        int leftLegTraumaHits = Math.max(0, tag.getInt("LeftLegTraumaHits"));
        int rightLegTraumaHits = Math.max(0, tag.getInt("RightLegTraumaHits"));

        boolean driveLicense = tag.getBoolean("LicenseDrive");
        boolean weaponLicense = tag.getBoolean("LicenseWeapon");

        Map<UUID, List<String>> messageHistory = new HashMap<>();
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
        if (tag.contains("CharonXMutationsDisplay", Tag.TAG_LIST)) {
            ListTag mutList = tag.getList("CharonXMutationsDisplay", Tag.TAG_STRING);
            for (int i = 0; i < mutList.size(); i++) {
                mutations.add(mutList.getString(i));
            }
        }

        // Live mutation ids are used only when the card lists none and the owner is online; they
        // are not saved to the card.
        if (mutations.isEmpty() && ownerPlayer != null) {
            CharonXMutationManager mutMgr = CharonXMutationEvents.getMutationManager(ownerPlayer);
            for (CharonXMutation m : mutMgr.getMutations()) {
                mutations.add(m.getId());
            }
        }

        // The medical status is passed on as stored, and any mutation suffix is not stripped here.
        return new IdCardData(ownerUuid, cardUuid, roleplayName, sex, birthDateOrAge, height, job, bloodType, medicalStatus, traumaCapacity, headTraumaHits, torsoTraumaHits, leftArmTraumaHits, rightArmTraumaHits, leftLegTraumaHits, rightLegTraumaHits, driveLicense, weaponLicense, tag.getBoolean("CommunicationEnabled"), messageHistory, waypoints, mutations);
    }

    /**
     * A coarse box query narrows the candidates, then an exact test keeps players whose eyes are
     * within maxDistance and no more than about 18 degrees off the look direction (dot product >
     * 0.95). The nearest one is returned, or null if none pass.
     */
    public static ServerPlayer findTargetedPlayer(ServerPlayer presenter, double maxDistance) {
        Vec3 eye = presenter.getEyePosition();
        Vec3 look = presenter.getLookAngle().normalize();
        // The box is stretched along the view and inflated by 1.5 so that players beside the line
        // of sight still reach the finer test.
        AABB searchBox = presenter.getBoundingBox().expandTowards(look.scale(maxDistance)).inflate(1.5D);

        List<ServerPlayer> candidates = presenter.level().getEntitiesOfClass(ServerPlayer.class, searchBox,
                player -> player != presenter && player.isAlive());

        return candidates.stream()
                .filter(player -> {
                    Vec3 toTarget = player.getEyePosition().subtract(eye);
                    double distance = toTarget.length();
                    if (distance > maxDistance) {
                        return false;
                    }
                    Vec3 directionToTarget = toTarget.normalize();
                    // Example: a target 3 blocks ahead and 0.5 to the side gives 3 / √9.25 ≈
                    // 0.986, so it passes.
                    double aimDot = directionToTarget.dot(look);
                    return aimDot > 0.95D;
                })
                .min(Comparator.comparingDouble(player -> player.distanceToSqr(presenter)))
                .orElse(null);
    }

    /**
     * Each input is trimmed, and blank input falls back to a default; the roleplay name falls back
     * to the owner's account name. The owner id is not set here.
     */
    public static void saveEditableData(ServerPlayer ownerPlayer, ItemStack stack, String roleplayName, String sex, String age, String height, String job, String bloodType, String medicalStatus) {
        CompoundTag tag = getCustomTagCopy(stack);
        if (!tag.hasUUID("CardUUID")) {
            tag.putUUID("CardUUID", UUID.randomUUID());
        }
        tag.putString("RoleplayName", normalizeField(roleplayName, ownerPlayer.getName().getString()));
        tag.putString("Sex", normalizeField(sex, "Non renseigné"));
        tag.putString("BirthDateOrAge", normalizeField(age, "Non renseigné"));
        tag.putString("Height", normalizeField(height, "Non renseigné"));
        tag.putString("Job", normalizeField(job, "Sans emploi"));
        tag.putString("BloodType", normalizeField(bloodType, "Non renseigné"));
        
        String newMedicalStatus = normalizeField(medicalStatus, "Non renseigné");
        String oldMedicalStatus = tag.getString("MedicalStatus");
        // Keeps the old mutation suffix. For example, old "Stable|||MUTATIONS:a,b" with new input
        // "Hurt" stores "Hurt|||MUTATIONS:a,b", so IdCardData.fromNbt can still recover the ids.
        if (oldMedicalStatus != null && oldMedicalStatus.contains("|||MUTATIONS:")) {
            String mutationsSuffix = oldMedicalStatus.substring(oldMedicalStatus.indexOf("|||MUTATIONS:"));
            newMedicalStatus = newMedicalStatus + mutationsSuffix;
        }
        tag.putString("MedicalStatus", newMedicalStatus);
        
        // Written back before the refresh, so anything that reads the stack during the refresh
        // sees the new values.
        setCustomTag(stack, tag);
        ProfileService.refreshPlayerNames(ownerPlayer);
    }

    /**
     * Unlike normalizeField, this does not trim, so a non-blank value keeps its surrounding
     * spaces.
     */
    private static String fallbackString(String value, String fallback) {
        return value == null || value.isBlank() ? fallback : value;
    }

    private static String normalizeField(String value, String fallback) {
        if (value == null) return fallback;
        String cleaned = value.trim();
        return cleaned.isEmpty() ? fallback : cleaned;
    }

    /**
     * Callers edit the returned tag and must pass it to setCustomTag for the stack to change.
     */
    public static CompoundTag getCustomTagCopy(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return customData.copyTag();
    }

    /**
     * Replaces the whole custom data component, so the tag should start from getCustomTagCopy to
     * keep unrelated keys.
     */
    public static void setCustomTag(ItemStack stack, CompoundTag tag) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
}
