/*
 * Tracks bodily trauma for each player in the custom data of the "balise" item that player owns.
 * Damage events place the hit on one of six body zones and add trauma to that zone's counter. A
 * hit from an entity can also drain blood or start bleeding unless a stabilizer takes it. Every 20
 * ticks, and after each change, the total is compared with a capacity of max health times a coma
 * tolerance, and slowdown effects are applied by percentage. Each change copies the item's tag,
 * edits the copy, writes it back onto the item and then syncs it to ProfileService. Trauma can be
 * moved between lives through a pending entry in the player's persistent data, in the order
 * capture, store, consume, apply.
 */
package fr.belretix.eryndorrpcore.idcard;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects;
import fr.belretix.eryndorrpcore.profile.ProfileService;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "eryndorrp_core")
public final class HeadTraumaTracker {
    /**
     * Final damage below one point is ignored, so chip damage never adds trauma.
     */
    private static final float TRACKED_MIN_DAMAGE = 1.0F;
    /**
     * Height ratios are measured from the feet: at or above 0.78 of the box height is the head,
     * and at or below 0.36 is the legs.
     */
    private static final float HEAD_ZONE_RATIO = 0.78F;
    private static final float LEGS_ZONE_RATIO = 0.36F;
    /**
     * Lateral offset is normalised to half the box width, so an impact needs at least 55% of the
     * way toward one side to count as an arm.
     */
    private static final double ARM_SIDE_THRESHOLD = 0.55D;

    /**
     * -1 marks the tolerance as not yet read from disk, and this cache is shared by every caller
     * in the JVM.
     */
    private static int comaTolerance = -1;

    /**
     * Loads lazily on the first call that has a server. Without a server and before any load, the
     * default of 3 is returned without being cached.
     */
    public static int getComaTolerance(MinecraftServer server) {
        if (comaTolerance == -1 && server != null) {
            loadComaTolerance(server);
        }
        return comaTolerance == -1 ? 3 : comaTolerance;
    }

    /**
     * Values below 1 are raised to 1. With a null server the value changes only in memory until a
     * later call saves it.
     */
    public static void setComaTolerance(int value, MinecraftServer server) {
        comaTolerance = Math.max(1, value);
        if (server != null) {
            saveComaTolerance(server);
        }
    }

    /**
     * A missing file, unreadable content or a non-integer all fall back to 3. A stored "0" or a
     * negative number becomes 1.
     */
    private static void loadComaTolerance(MinecraftServer server) {
        try {
            Path filePath = server.getWorldPath(LevelResource.ROOT)
                .resolve("eryndorrp_core")
                .resolve("trauma_multiplier.txt");
            if (Files.exists(filePath)) {
                String content = Files.readString(filePath, StandardCharsets.UTF_8).trim();
                comaTolerance = Math.max(1, Integer.parseInt(content));
            } else {
                comaTolerance = 3;
            }
        } catch (Exception exception) {
            comaTolerance = 3;
        }
    }

    private static void saveComaTolerance(MinecraftServer server) {
        try {
            Path filePath = server.getWorldPath(LevelResource.ROOT)
                .resolve("eryndorrp_core")
                .resolve("trauma_multiplier.txt");
            // The eryndorrp_core folder may not exist yet in a fresh world, so it is created
            // before writing.
            Files.createDirectories(filePath.getParent());
            Files.writeString(filePath, String.valueOf(comaTolerance), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Persistence errors are ignored.
        }
    }
    /**
     * 80 ticks is four times the 20-tick refresh period in onPlayerTick, so the debuffs are
     * renewed long before they run out.
     */
    private static final int DEBUFF_REFRESH_TICKS = 80;

    private static final String KEY_HEAD = "HeadTraumaHits";
    private static final String KEY_TORSO = "TorsoTraumaHits";
    private static final String KEY_LEFT_ARM = "LeftArmTraumaHits";
    private static final String KEY_RIGHT_ARM = "RightArmTraumaHits";
    private static final String KEY_LEFT_LEG = "LeftLegTraumaHits";
    private static final String KEY_RIGHT_LEG = "RightLegTraumaHits";
    private static final String KEY_TRAUMA_CAPACITY = "TraumaCapacity";
    /**
     * Key in the player's persistent data that holds trauma waiting to be applied to a new balise.
     */
    private static final String KEY_PENDING_TRAUMA = "eryndorrp.pending_balise_trauma";

    /**
     * This order is also the order in which reduceGlobalTrauma takes one point per zone on each
     * pass, so the head is healed first.
     */
    private static final String[] TRAUMA_KEYS = {
        KEY_HEAD,
        KEY_TORSO,
        KEY_LEFT_ARM,
        KEY_RIGHT_ARM,
        KEY_LEFT_LEG,
        KEY_RIGHT_LEG
    };

    private HeadTraumaTracker() {
    }

    /**
     * Returns an empty tag when there is no player or balise. Otherwise it copies the six
     * counters, clamped to zero or more, and a capacity of at least 1, so an absent capacity key
     * is stored as 1.
     */
    public static CompoundTag captureTraumaData(ServerPlayer player) {
        if (player == null) {
            return new CompoundTag();
        }

        ItemStack balise = findOwnedBalise(player);
        if (balise.isEmpty()) {
            return new CompoundTag();
        }

        CompoundTag sourceTag = getCustomTagCopy(balise);
        CompoundTag traumaData = new CompoundTag();

        for (String key : TRAUMA_KEYS) {
            traumaData.putInt(key, Math.max(0, sourceTag.getInt(key)));
        }
        traumaData.putInt(KEY_TRAUMA_CAPACITY, Math.max(1, sourceTag.getInt(KEY_TRAUMA_CAPACITY)));
        return traumaData;
    }

    /**
     * A null or empty tag clears any pending entry rather than storing nothing. A copy is kept, so
     * later edits to the argument do not change it.
     */
    public static void storePendingTraumaData(Player player, CompoundTag traumaData) {
        if (player == null) {
            return;
        }

        if (traumaData == null || traumaData.isEmpty()) {
            player.getPersistentData().remove(KEY_PENDING_TRAUMA);
            return;
        }

        player.getPersistentData().put(KEY_PENDING_TRAUMA, traumaData.copy());
    }

    /**
     * Read-once: the entry is copied and then removed, so a second call returns an empty tag.
     */
    public static CompoundTag consumePendingTraumaData(Player player) {
        if (player == null) {
            return new CompoundTag();
        }

        CompoundTag playerData = player.getPersistentData();
        if (!playerData.contains(KEY_PENDING_TRAUMA, Tag.TAG_COMPOUND)) {
            return new CompoundTag();
        }

        CompoundTag pending = playerData.getCompound(KEY_PENDING_TRAUMA).copy();
        playerData.remove(KEY_PENDING_TRAUMA);
        return pending;
    }

    /**
     * An empty source leaves the target untouched. Otherwise every key is written, and a key
     * missing from the source becomes 0, or 1 for capacity.
     */
    public static void applyTraumaData(CompoundTag targetTag, CompoundTag traumaData) {
        if (targetTag == null || traumaData == null || traumaData.isEmpty()) {
            return;
        }

        for (String key : TRAUMA_KEYS) {
            targetTag.putInt(key, Math.max(0, traumaData.getInt(key)));
        }
        targetTag.putInt(KEY_TRAUMA_CAPACITY, Math.max(1, traumaData.getInt(KEY_TRAUMA_CAPACITY)));
    }

    /**
     * Counters are not changed here. Only the capacity is recomputed, for example after a change
     * to max health or tolerance, and the debuffs are reapplied before the tag is written back and
     * synced.
     */
    public static void refreshPlayerTraumaState(ServerPlayer player) {
        if (player == null) {
            return;
        }

        ItemStack balise = findOwnedBalise(player);
        if (balise.isEmpty()) {
            return;
        }

        CompoundTag tag = getCustomTagCopy(balise);
        int traumaCapacity = computeTraumaCapacity(player);
        tag.putInt(KEY_TRAUMA_CAPACITY, traumaCapacity);
        applyGlobalDebuffs(player, tag, traumaCapacity);
        setCustomTag(balise, tag);
        ProfileService.syncActiveProfileMedicalData(player, tag);
    }

    public static void healTraumaPercent(ServerPlayer player, int percentToHeal) {
        if (player == null || percentToHeal <= 0) {
            return;
        }

        ItemStack balise = findOwnedBalise(player);
        if (balise.isEmpty()) {
            return;
        }

        CompoundTag tag = getCustomTagCopy(balise);
        int traumaCapacity = computeTraumaCapacity(player);
        tag.putInt(KEY_TRAUMA_CAPACITY, traumaCapacity);

        // Percent of capacity, rounded up with a minimum of 1: capacity 60 at 25% heals 15 points,
        // and at 1% gives 0.6, which rounds up to 1.
        int traumaToHeal = Math.max(1, Mth.ceil(traumaCapacity * (percentToHeal / 100.0F)));
        reduceGlobalTrauma(tag, traumaToHeal);

        applyGlobalDebuffs(player, tag, traumaCapacity);
        setCustomTag(balise, tag);
        ProfileService.syncActiveProfileMedicalData(player, tag);
    }

    public static void increaseTraumaPercent(ServerPlayer player, int percentToIncrease) {
        if (player == null || percentToIncrease <= 0) {
            return;
        }

        ItemStack balise = findOwnedBalise(player);
        if (balise.isEmpty()) {
            return;
        }

        CompoundTag tag = getCustomTagCopy(balise);
        int traumaCapacity = computeTraumaCapacity(player);
        tag.putInt(KEY_TRAUMA_CAPACITY, traumaCapacity);

        // Same formula as healing. The added amount is capped per zone by capacity, so a full
        // torso cannot absorb more.
        int traumaToAdd = Math.max(1, Mth.ceil(traumaCapacity * (percentToIncrease / 100.0F)));
        // Force le trauma sur le torse
        incrementZoneCounter(tag, HitZone.TORSO, traumaToAdd, traumaCapacity);

        applyGlobalDebuffs(player, tag, traumaCapacity);
        setCustomTag(balise, tag);
        ProfileService.syncActiveProfileMedicalData(player, tag);
    }

    /**
     * Post fires after the damage has been applied, so getNewDamage is the final amount after
     * armour and other reductions.
     */
    @SubscribeEvent
    public static void onPlayerDamaged(LivingDamageEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (event.getNewDamage() < TRACKED_MIN_DAMAGE || isTrainingSwordHit(event.getSource())) {
            return;
        }

        // Can be null when the source has no position and no entity; resolveHitZone then falls
        // back to the torso.
        Vec3 impactPosition = resolveImpactPosition(player, event.getSource());

        HitZone zone = resolveHitZone(player, impactPosition);
        ItemStack balise = findOwnedBalise(player);
        if (balise.isEmpty()) {
            return;
        }

        CompoundTag tag = getCustomTagCopy(balise);
        int traumaCapacity = computeTraumaCapacity(player);
        tag.putInt(KEY_TRAUMA_CAPACITY, traumaCapacity);
        // Trauma equals the damage rounded up: 4.2 damage adds 5 points to the zone.
        incrementZoneCounter(tag, zone, traumaFromDamage(event.getNewDamage()), traumaCapacity);
        applyGlobalDebuffs(player, tag, traumaCapacity);

        // Hit from an entity & stabilizer mitigation
        if (event.getSource().getEntity() != null) {
            // A stabilizer is looked for only when an entity caused the hit. If one is found it
            // loses one durability point, and both blood loss and the bleeding roll are skipped.
            boolean stabilizerPrevented = findAndDamageStabilizer(player, 1);
            if (!stabilizerPrevented) {
                calculateBloodLoss(tag, event.getNewDamage());


                // Read after calculateBloodLoss, so a loss on this hit is already counted. An
                // absent key counts as a full 7 liters.
                int currentLiters = tag.contains("BloodLiters")
                    ? tag.getInt("BloodLiters")
                    : 7;
                // getLong yields 0 when the key was never set, so a player who has never bled has
                // no cooldown.
                long bleedingCooldownEnd = player.getPersistentData().getLong("BleedingCooldownEnd");

                // Saignement seulement au-dessus de 3L et hors cooldown
                if (currentLiters > 3 && player.level().getGameTime() >= bleedingCooldownEnd) {
                    // Reached only above 3 liters and after the cooldown, and only when a
                    // stabilizer did not take the hit.
                    if (Math.random() < 0.035D) { // 3.5% de chance
                        // Duration is ten ticks per damage point with a floor of ten: 6 damage
                        // bleeds for 60 ticks.
                        int durationTicks = Math.max(10, Math.round(event.getNewDamage() * 10.0F));
                        player.addEffect(new MobEffectInstance(EryndorrpCoreModMobEffects.BLEEDING, durationTicks, 0));
                        tag.putBoolean("IsBleedingBlood", true);

                        // Nouveau cooldown de 35 minutes (20 ticks * 60 * 35)
                        player.getPersistentData().putLong("BleedingCooldownEnd", player.level().getGameTime() + 42000L);
                    }
                }
            }
        }

        // The tag edits, including blood values and the bleeding flag, reach the item only here,
        // after all the branches above.
        setCustomTag(balise, tag);
        ProfileService.syncActiveProfileMedicalData(player, tag);
    }

    /**
     * Chance is 5% per damage point, so 10 damage gives 50% and 20 or more always loses blood. The
     * loss is round(damage × 2) centiliters, with a minimum of 1.
     */
    private static void calculateBloodLoss(CompoundTag tag, float damage) {
        float chance = damage * 0.05F;

        if (Math.random() < chance) {
            int clToLose = Math.max(1, Math.round(damage * 2.0F));

            // Lecture des valeurs de sang (avec défauts sains)
            int liters = tag.contains("BloodLiters") ? tag.getInt("BloodLiters") : 7;
            int cl = tag.contains("BloodCentiliters") ? tag.getInt("BloodCentiliters") : 100;

            cl -= clToLose;

            // Débordement si on tombe en dessous de 0 cl
            while (cl <= 0 && liters > 0) {
                liters--;
                cl += 100;
            }

            // With no liters left to borrow, centiliters are floored at 0 and cannot go negative.
            if (liters <= 0) {
                liters = 0;
                cl = Math.max(0, cl);
            }

            tag.putInt("BloodLiters", liters);
            tag.putInt("BloodCentiliters", cl);
        }
    }

    /**
     * Only living attackers are checked, in both hands, so projectiles and environmental damage
     * never count as training hits.
     */
    private static boolean isTrainingSwordHit(DamageSource source) {
        if (source.getEntity() instanceof LivingEntity livingAttacker) {
            return hasTraining(livingAttacker.getMainHandItem()) || hasTraining(livingAttacker.getOffhandItem());
        }
        return false;
    }

    /**
     * A stack counts if it is the training sword item or carries the eryndorrp_core:training
     * enchantment, compared by its registry id string.
     */
    private static boolean hasTraining(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.is(EryndorrpCoreModItems.TRAINING_SWORD.get())) {
            return true;
        }

        var enchantments = stack.getEnchantments();
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments.entrySet()) {
            Optional<ResourceKey<Enchantment>> opt = entry.getKey().unwrapKey();
            if (opt.isPresent() && opt.get().location().toString().equals("eryndorrp_core:training")) {
                return true;
            }
        }

        return false;
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Runs about once a second, using each player's own tickCount, so refreshes for different
        // players are not aligned.
        if (player.level().isClientSide() || (player.tickCount % 20) != 0) {
            return;
        }

        refreshPlayerTraumaState(player);
    }

    /**
     * Tries, in order, a projectile trace, a melee line of sight from the attacker's eyes, the
     * source's own position and then the attacker's position. It returns null if none of these
     * gives a position.
     */
    private static Vec3 resolveImpactPosition(ServerPlayer player, DamageSource source) {
        Entity directEntity = source.getDirectEntity();
        Entity attacker = source.getEntity();

        // A melee source names the attacker as its direct entity too: only a projectile takes this way.
        if (directEntity != null && directEntity != player && directEntity != attacker) {
            Vec3 motion = directEntity.getDeltaMovement();
            Vec3 from = directEntity.position();
            // With negligible motion the start stays at the projectile's position. The segment
            // then runs only two motion steps forward, and the clip usually misses, which falls
            // back to the projectile's position.
            if (motion != null && motion.lengthSqr() > 0.0001D) {
                from = directEntity.position().subtract(motion.scale(2.0D));
            }
            // The segment spans two motion steps behind to two ahead, so a projectile that has
            // already moved inside or past the box still crosses it.
            Vec3 to = directEntity.position().add(motion != null ? motion.scale(2.0D) : Vec3.ZERO);
            Optional<Vec3> hit = player.getBoundingBox().clip(from, to);
            return hit.orElseGet(directEntity::position);
        }

        if (attacker instanceof LivingEntity livingAttacker) {
            Vec3 eye = livingAttacker.getEyePosition();
            Vec3 look = livingAttacker.getLookAngle();
            // A 10-block ray along the attacker's look direction, so a hit that does not line up
            // with the view falls through to the later fallbacks.
            Optional<Vec3> hit = player.getBoundingBox().clip(eye, eye.add(look.scale(10.0D)));
            if (hit.isPresent()) {
                return hit.get();
            }
        }

        if (source.getSourcePosition() != null) {
            return source.getSourcePosition();
        }

        return attacker != null ? attacker.position() : null;
    }

    /**
     * Example: a 1.8-tall box hit 1.5 above the feet gives ratio 0.83, which is the head. A hit at
     * 1.0 with a lateral offset of 0.2 on a 0.6-wide box gives side 0.67, which is an arm.
     */
    private static HitZone resolveHitZone(ServerPlayer player, Vec3 impactPosition) {
        if (impactPosition == null) {
            return HitZone.TORSO;
        }

        Vec3 clampedImpact = clampToPlayerBox(player, impactPosition);
        // Height is floored to 0.1 so that a zero-height box cannot cause division by zero.
        double ratio = (clampedImpact.y - player.getY()) / Math.max(0.1D, player.getBbHeight());
        if (ratio >= HEAD_ZONE_RATIO) {
            return HitZone.HEAD;
        }

        double halfWidth = Math.max(0.001D, player.getBbWidth() * 0.5D);
        double yawRad = Math.toRadians(player.getYRot());
        // Horizontal facing from the yaw: yaw 0 gives forward (0,0,1) and right (-1,0,0). A
        // positive dot product with right therefore maps to the RIGHT zones.
        Vec3 forward = new Vec3(-Math.sin(yawRad), 0.0D, Math.cos(yawRad));
        Vec3 right = new Vec3(-forward.z, 0.0D, forward.x);

        Vec3 local = clampedImpact.subtract(player.position());
        double side = Mth.clamp(local.dot(right) / halfWidth, -1.0D, 1.0D);

        if (ratio <= LEGS_ZONE_RATIO) {
            // Side 0, dead centre, counts as the right leg. Legs are checked before arms, so a low
            // hit is never an arm.
            return side >= 0.0D ? HitZone.RIGHT_LEG : HitZone.LEFT_LEG;
        }

        if (Math.abs(side) >= ARM_SIDE_THRESHOLD) {
            return side > 0.0D ? HitZone.RIGHT_ARM : HitZone.LEFT_ARM;
        }

        return HitZone.TORSO;
    }

    /**
     * Keeps the impact inside the box, so the height ratio stays within 0 to 1 and a distant
     * source position still maps to a zone.
     */
    private static Vec3 clampToPlayerBox(ServerPlayer player, Vec3 sourcePos) {
        double x = Mth.clamp(sourcePos.x, player.getBoundingBox().minX, player.getBoundingBox().maxX);
        double y = Mth.clamp(sourcePos.y, player.getBoundingBox().minY, player.getBoundingBox().maxY);
        double z = Mth.clamp(sourcePos.z, player.getBoundingBox().minZ, player.getBoundingBox().maxZ);
        return new Vec3(x, y, z);
    }

    private static void incrementZoneCounter(CompoundTag tag, HitZone zone, int amount, int traumaCapacity) {
        switch (zone) {
            case HEAD -> increment(tag, KEY_HEAD, amount, traumaCapacity);
            case TORSO -> increment(tag, KEY_TORSO, amount, traumaCapacity);
            case LEFT_ARM -> increment(tag, KEY_LEFT_ARM, amount, traumaCapacity);
            case RIGHT_ARM -> increment(tag, KEY_RIGHT_ARM, amount, traumaCapacity);
            case LEFT_LEG -> increment(tag, KEY_LEFT_LEG, amount, traumaCapacity);
            case RIGHT_LEG -> increment(tag, KEY_RIGHT_LEG, amount, traumaCapacity);
        }
    }

    /**
     * Only the single zone is capped at capacity. The total of all six zones can exceed capacity,
     * which is why applyGlobalDebuffs caps the percentage at 100.
     */
    private static void increment(CompoundTag tag, String key, int amount, int traumaCapacity) {
        int hits = Math.max(0, tag.getInt(key));
        tag.putInt(key, Math.min(traumaCapacity, hits + amount));
    }

    /**
     * Round-robin: one point per non-zero zone per pass until the amount is used up or every zone
     * is zero. For example, head 3 and torso 1 healed by 4: the first pass gives 2 and 0, the
     * second gives 1, and the third gives 0.
     */
    public static void reduceGlobalTrauma(CompoundTag tag, int traumaToHeal) {
        int remaining = Math.max(0, traumaToHeal);
        while (remaining > 0) {
            boolean reducedInPass = false;
            for (String key : TRAUMA_KEYS) {
                if (remaining <= 0) {
                    break;
                }
                int value = Math.max(0, tag.getInt(key));
                if (value > 0) {
                    tag.putInt(key, value - 1);
                    remaining--;
                    reducedInPass = true;
                }
            }
            if (!reducedInPass) {
                break;
            }
        }
    }

    private static int traumaFromDamage(float damage) {
        return Math.max(1, Mth.ceil(damage));
    }

    /**
     * Example: 20 max health times the default tolerance of 3 gives a capacity of 60.
     */
    public static int computeTraumaCapacity(ServerPlayer player) {
        return Math.max(1, Math.round(player.getMaxHealth() * getComaTolerance(player.server)));
    }

    /**
     * Same round-robin as reduceGlobalTrauma, but over the four limbs only. Head and torso trauma
     * are left as they are, and healing stops early once the limbs are clear.
     */
    public static void healLimbTrauma(ServerPlayer player, int amount) {
        if (player == null || amount <= 0) return;

        ItemStack balise = findOwnedBalise(player);
        if (balise.isEmpty()) return;

        CompoundTag tag = getCustomTagCopy(balise);
        int traumaCapacity = computeTraumaCapacity(player);
        tag.putInt(KEY_TRAUMA_CAPACITY, traumaCapacity);

        String[] limbKeys = {KEY_LEFT_ARM, KEY_RIGHT_ARM, KEY_LEFT_LEG, KEY_RIGHT_LEG};
        int remaining = amount;

        while (remaining > 0) {
            boolean reducedInPass = false;
            for (String key : limbKeys) {
                if (remaining <= 0) break;
                int val = tag.getInt(key);
                if (val > 0) {
                    tag.putInt(key, val - 1);
                    remaining--;
                    reducedInPass = true;
                }
            }
            if (!reducedInPass) break; // Plus aucun trauma sur les membres, on arrête
        }

        applyGlobalDebuffs(player, tag, traumaCapacity);
        setCustomTag(balise, tag);
        ProfileService.syncActiveProfileMedicalData(player, tag);
    }

    private static int totalTrauma(CompoundTag tag) {
        return Math.max(0, tag.getInt(KEY_HEAD))
            + Math.max(0, tag.getInt(KEY_TORSO))
            + Math.max(0, tag.getInt(KEY_LEFT_ARM))
            + Math.max(0, tag.getInt(KEY_RIGHT_ARM))
            + Math.max(0, tag.getInt(KEY_LEFT_LEG))
            + Math.max(0, tag.getInt(KEY_RIGHT_LEG));
    }

    private static void applyGlobalDebuffs(ServerPlayer player, CompoundTag tag, int traumaCapacity) {
        int trauma = totalTrauma(tag);
        // Integer percentage: 55 trauma of 60 gives 91%, with no effect, while 56 gives 93%, which
        // brings slowness. The thresholds add up, and at 100 stronger amplifiers are added on top
        // of the lower ones.
        int traumaPercent = Math.min(100, (trauma * 100) / Math.max(1, traumaCapacity));

        if (traumaPercent >= 92) {
            // The flags mark each effect as ambient and visible. It is reapplied with the same
            // 80-tick duration on each refresh.
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, DEBUFF_REFRESH_TICKS, 0, true, true));
        }

        if (traumaPercent >= 95) {
            player.addEffect(new MobEffectInstance(MobEffects.HUNGER, DEBUFF_REFRESH_TICKS, 0, true, true));
        }

        if (traumaPercent >= 98) {
            player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, DEBUFF_REFRESH_TICKS, 0, true, true));
            player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, DEBUFF_REFRESH_TICKS, 0, true, true));
        }

        if (traumaPercent >= 100) {
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, DEBUFF_REFRESH_TICKS, 2, true, true));
            player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, DEBUFF_REFRESH_TICKS, 1, true, true));
            player.addEffect(new MobEffectInstance(MobEffects.HUNGER, DEBUFF_REFRESH_TICKS, 1, true, true));
        }
    }

    /**
     * Search order: main inventory stacks whose stored owner matches; then any balise in the
     * inventory for which IdCardService.ensureOwner reports this player; then the offhand, with
     * the same two checks. The live stack is returned, so setCustomTag on it changes the item
     * itself. Armour slots are not searched.
     */
    public static ItemStack findOwnedBalise(Player player) {
        UUID playerUuid = player.getUUID();
        var items = player.getInventory().items;

        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (isOwnedBalise(stack, playerUuid)) {
                return stack;
            }
        }

        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (stack.is(EryndorrpCoreModItems.BALISE.get())) {
                UUID owner = IdCardService.ensureOwner(player, stack);
                if (owner.equals(playerUuid)) {
                    return stack;
                }
            }
        }

        ItemStack offhand = player.getInventory().offhand.get(0);
        if (isOwnedBalise(offhand, playerUuid)) {
            return offhand;
        }
        if (offhand.is(EryndorrpCoreModItems.BALISE.get())) {
            UUID owner = IdCardService.ensureOwner(player, offhand);
            if (owner.equals(playerUuid)) {
                return offhand;
            }
        }

        return ItemStack.EMPTY;
    }

    /**
     * Reads the limbs only. Head and torso trauma do not count toward the result.
     */
    public static boolean hasLimbTrauma(Player player) {
        if (player == null) return false;

        ItemStack balise = findOwnedBalise(player);
        if (balise.isEmpty()) return false;

        CompoundTag tag = getCustomTagCopy(balise);
        String[] limbKeys = {KEY_LEFT_ARM, KEY_RIGHT_ARM, KEY_LEFT_LEG, KEY_RIGHT_LEG};

        for (String key : limbKeys) {
            if (tag.getInt(key) > 0) return true;
        }
        return false;
    }

    /**
     * Ownership is read from the OwnerUUID entry in the stack's custom data. A stack without that
     * entry is never owned here.
     */
    private static boolean isOwnedBalise(ItemStack stack, UUID playerUuid) {
        if (!stack.is(EryndorrpCoreModItems.BALISE.get())) {
            return false;
        }
        CompoundTag tag = getCustomTagCopy(stack);
        return tag.hasUUID("OwnerUUID") && tag.getUUID("OwnerUUID").equals(playerUuid);
    }

    /**
     * Returns a detached copy, so changes take effect only once setCustomTag writes the tag back
     * onto the stack.
     */
    public static CompoundTag getCustomTagCopy(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return customData.copyTag();
    }

    /**
     * Replaces the whole custom data component, so every key the tag lacks is dropped from the
     * item.
     */
    private static void setCustomTag(ItemStack stack, CompoundTag tag) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Scans every inventory slot index and damages only the first stabilizer found. It returns
     * true even when that damage breaks the item.
     */
    public static boolean findAndDamageStabilizer(ServerPlayer player, int amount) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty() && stack.is(EryndorrpCoreModItems.BLOOD_STABILIZER.get())) {
                // Applique les dégâts et gère la casse si besoin
                stack.hurtAndBreak(amount, player.serverLevel(), player, (item) -> {
                    player.onEquippedItemBroken(stack.getItem(), EquipmentSlot.MAINHAND);
                });
                return true; // Le médicament a encaissé le coup
            }
        }
        return false; // Pas de médicament trouvé
    }

    /**
     * Each of the six zones maps to exactly one counter key in incrementZoneCounter.
     */
    private enum HitZone {
        HEAD,
        TORSO,
        LEFT_ARM,
        RIGHT_ARM,
        LEFT_LEG,
        RIGHT_LEG
    }
}
