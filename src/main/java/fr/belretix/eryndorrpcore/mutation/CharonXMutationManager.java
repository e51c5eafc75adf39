/*
 * Keeps one player's mutation levels, saves and loads them as NBT, and turns them into passive
 * effects and attribute modifiers. The add, upgrade and load methods fill the level map.
 * applyMutationEffects reads that map to heal, strip status effects and refresh others.
 * applyMutationModifiers syncs attribute modifiers through updateModifier, which skips the work
 * when a per-player static cache shows the level has not changed; invalidatePlayerCache empties
 * those caches so the next pass rewrites every modifier. applyHemostasisMitigation is static and
 * scales incoming damage, with a per-player cooldown map.
 */
package fr.belretix.eryndorrpcore.mutation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.IntToDoubleFunction;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;

/**
 * Gestionnaire central des mutations appliquées à un joueur.
 * Chaque mutation possède un niveau (1..5).
 */
public class CharonXMutationManager {

    /**
     * Every key present holds a level from 1 to MAX_LEVEL: addMutation inserts 1, upgradeMutation
     * never goes past MAX_LEVEL, and loadFromNbt drops non-positive levels and clamps high ones.
     * An absent key is read as level 0.
     */
    private final Map<CharonXMutation, Integer> mutationLevels = new HashMap<>();

    public static final String MUTATIONS_NBT_KEY = "CharonXMutations";

    /**
     * Static and keyed by player, so it is shared by all manager instances; it records the level
     * last written as a modifier for each mutation. Weak keys let an entry disappear once its
     * player object is no longer referenced elsewhere.
     */
    private static final WeakHashMap<ServerPlayer, Map<CharonXMutation, Integer>> LAST_APPLIED =
            new WeakHashMap<>();

    // Cache séparé pour la ténacité : la Carapace Kératinisée pilote deux attributs
    private static final WeakHashMap<ServerPlayer, Map<CharonXMutation, Integer>> LAST_APPLIED_TOUGHNESS =
            new WeakHashMap<>();

    /**
     * Current modifier ids. Each attribute holds at most one modifier per id, so reusing the same
     * id lets a new value replace the old one.
     */
    private static final ResourceLocation HEART_MOD_ID =
            ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "mutation_heart_reinforced");
    private static final ResourceLocation SPEED_MOD_ID =
            ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "mutation_amplified_reflexes");
    private static final ResourceLocation JUMP_MOD_ID =
            ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "mutation_bone_lightness");
    private static final ResourceLocation ARMOR_MOD_ID =
            ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "mutation_keratin_carapace");
    private static final ResourceLocation KNOCKBACK_RES_MOD_ID =
            ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "mutation_insulated_nerves");
    private static final ResourceLocation TOUGHNESS_MOD_ID =
            ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "mutation_keratin_toughness");

    /**
     * Ids under the older namespace; updateModifier removes these before adding the current id, so
     * modifiers stored under them in older saves do not stack with the new ones.
     */
    private static final ResourceLocation LEGACY_HEART_MOD_ID =
            ResourceLocation.fromNamespaceAndPath("eryndorrp_charon_x", "mutation_heart_reinforced");
    private static final ResourceLocation LEGACY_SPEED_MOD_ID =
            ResourceLocation.fromNamespaceAndPath("eryndorrp_charon_x", "mutation_amplified_reflexes");
    private static final ResourceLocation LEGACY_JUMP_MOD_ID =
            ResourceLocation.fromNamespaceAndPath("eryndorrp_charon_x", "mutation_bone_lightness");
    private static final ResourceLocation LEGACY_ARMOR_MOD_ID =
            ResourceLocation.fromNamespaceAndPath("eryndorrp_charon_x", "mutation_keratin_carapace");
    private static final ResourceLocation LEGACY_KNOCKBACK_RES_MOD_ID =
            ResourceLocation.fromNamespaceAndPath("eryndorrp_charon_x", "mutation_insulated_nerves");
    private static final ResourceLocation LEGACY_TOUGHNESS_MOD_ID =
            ResourceLocation.fromNamespaceAndPath("eryndorrp_charon_x", "mutation_keratin_toughness");

    // ========= NIVEAUX / APPRENTISSAGE =========

    public void addMutation(CharonXMutation mutation) {
        // Learning a mutation the player already has leaves its level unchanged; use
        // upgradeMutation to raise it.
        if (!mutationLevels.containsKey(mutation)) {
            mutationLevels.put(mutation, 1);
        }
    }

    public void upgradeMutation(CharonXMutation mutation) {
        int current = mutationLevels.getOrDefault(mutation, 0);
        // Only an owned mutation below the cap goes up by one; an unknown mutation (level 0) is
        // not created here.
        if (current > 0 && current < CharonXMutation.MAX_LEVEL) {
            mutationLevels.put(mutation, current + 1);
        }
    }

    public void removeMutation(CharonXMutation mutation) {
        mutationLevels.remove(mutation);
    }

    public boolean hasMutation(CharonXMutation mutation) {
        return mutationLevels.getOrDefault(mutation, 0) > 0;
    }

    public int getMutationLevel(CharonXMutation mutation) {
        return mutationLevels.getOrDefault(mutation, 0);
    }

    public Set<CharonXMutation> getMutations() {
        // Returns a new set, so changing it does not alter the stored levels.
        return new HashSet<>(mutationLevels.keySet());
    }

    public void clearMutations() {
        mutationLevels.clear();
    }

    // ========= NBT =========

    public void saveToNbt(CompoundTag tag) {
        ListTag mutationsList = new ListTag();

        for (Map.Entry<CharonXMutation, Integer> entry : mutationLevels.entrySet()) {
            CompoundTag mutationTag = new CompoundTag();
            mutationTag.putString("MutationId", entry.getKey().getId());
            mutationTag.putInt("MutationLevel", entry.getValue());
            mutationsList.add(mutationTag);
        }

        // Writes the whole map under one key and replaces any list already stored there. Entry
        // order follows HashMap iteration and is not fixed.
        tag.put(MUTATIONS_NBT_KEY, mutationsList);
    }

    public void loadFromNbt(CompoundTag tag) {
        // Cleared first, so a tag without the key leaves the player with no mutations rather than
        // with stale ones.
        mutationLevels.clear();

        // Reads only when the key holds the expected list type, and takes its elements as compound
        // entries.
        if (tag.contains(MUTATIONS_NBT_KEY, 9)) {
            ListTag mutationsList =
                    tag.getList(MUTATIONS_NBT_KEY, 10);

            for (int i = 0; i < mutationsList.size(); i++) {
                CompoundTag mutationTag = mutationsList.getCompound(i);
                String mutationId = mutationTag.getString("MutationId");

                // Entries with no level field load at level 1.
                int level = mutationTag.contains("MutationLevel")
                        ? mutationTag.getInt("MutationLevel")
                        : 1; // compat vieux saves

                CharonXMutation mutation = CharonXMutation.fromId(mutationId);
                // Ids that fromId does not resolve and levels of zero or less are skipped; a saved
                // level of 9 is stored as MAX_LEVEL.
                if (mutation != null && level > 0) {
                    mutationLevels.put(mutation, Math.min(level, CharonXMutation.MAX_LEVEL));
                }
            }
        }
    }

    // =====================================================================
    //  EFFETS PASSIFS
    // =====================================================================

    public void applyMutationEffects(ServerPlayer player) {

        //region Regeneration Cellulaire, palier 1 à 5
        int regenLevel = getMutationLevel(CharonXMutation.REGENERATION_CELLULAIRE);
        if (regenLevel > 0) {
            // A higher level heals more often, e.g. level 2 heals every 60 ticks and level 5 every
            // 20.
            int interval = switch (regenLevel) {
                case 1 -> 80;
                case 2 -> 60;
                case 3 -> 40;
                case 4 -> 30;
                default -> 20; // 5
            };
            float amount = (regenLevel >= 4) ? 2.0f : 1.0f; // 1 coeur (2 hp) niveau 4+
            // Heals only on ticks that are a multiple of the interval, so the rate depends on this
            // method running on those ticks. Level 4 at a 30-tick interval gives 2 HP every 30
            // ticks.
            if (player.tickCount % interval == 0 && player.getHealth() < player.getMaxHealth()) {
                player.heal(amount);
            }
        }
        //endregion

        //region Métabolisme Optimisé
        int metabLevel = getMutationLevel(CharonXMutation.METABOLISME_OPTIMISE);
        if (metabLevel > 0) {
            // Compense l'exhaustion en négatif pour se nourrir moins souvent.
            if (player.tickCount % 20 == 0) {
                // The negative exhaustion offsets hunger drain, e.g. level 3 subtracts 0.12 every
                // 20 ticks.
                player.getFoodData().addExhaustion(-0.04f * metabLevel);
            }
        }
        //endregion

        //region Immunité Toxique
        // N1 : poison
        // N2 : + wither
        // N3 : + nausée (confusion)
        // N4 : + cécité (blindness)
        // N5 : retire tous les effets non bénéfiques
        int toxLevel = getMutationLevel(CharonXMutation.IMMUNITE_TOXIQUE);
        if (toxLevel >= 1 && player.hasEffect(MobEffects.POISON)) {
            player.removeEffect(MobEffects.POISON);
        }
        if (toxLevel >= 2 && player.hasEffect(MobEffects.WITHER)) {
            player.removeEffect(MobEffects.WITHER);
        }
        if (toxLevel >= 3 && player.hasEffect(MobEffects.CONFUSION)) {
            player.removeEffect(MobEffects.CONFUSION);
        }
        if (toxLevel >= 4 && player.hasEffect(MobEffects.BLINDNESS)) {
            player.removeEffect(MobEffects.BLINDNESS);
        }
        if (toxLevel >= 5) {
            // On retire toutes les mauvaises influences
            List<Holder<MobEffect>> toRemove = player.getActiveEffects().stream()
                    .filter(inst -> !inst.getEffect().value().isBeneficial())
                    .map(MobEffectInstance::getEffect)
                    .collect(Collectors.toList());
            // Effects are gathered into a list first and removed afterwards, so the active-effect
            // collection is not changed while the stream is still reading it.
            toRemove.forEach(player::removeEffect);
        }
        //endregion

        //region Résistance Thermique (N2+ : soin régénératif quand on est en feu)
        int thermiqueLevel = getMutationLevel(CharonXMutation.RESISTANCE_THERMIQUE);
        // Any level puts out the fire on every call.
        if (thermiqueLevel > 0 && player.isOnFire()) {
            player.clearFire();
            // N2+ : petite régénération quand on brûle
            if (thermiqueLevel >= 2 && player.tickCount % 20 == 0 && player.getHealth() < player.getMaxHealth()) {
                // The heal grows with level above 1, e.g. level 3 restores 1.0 HP each 20 ticks
                // while burning.
                player.heal(0.5f * (thermiqueLevel - 1));
            }
        }
        //endregion

        //region Vision Adaptée (N1 : vis nocturne, N2 : respiration aquatique, N3 : détection auras (Glowing) 8+4×(L-3) blocs)
        int visionLevel = getMutationLevel(CharonXMutation.VISION_ADAPTEE);
        if (visionLevel >= 1) {
            MobEffectInstance nv = player.getEffect(MobEffects.NIGHT_VISION);
            // Refreshes only when less than 400 ticks remain, topping back up to 800, so the
            // effect never runs out but is not re-added on every call.
            if (nv == null || nv.getDuration() < 400) {
                player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 800, 0, false, false, false));
            }
        }
        if (visionLevel >= 2) {
            MobEffectInstance wb = player.getEffect(MobEffects.WATER_BREATHING);
            if (wb == null || wb.getDuration() < 400) {
                player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 800, 0, false, false, false));
            }
        }
        if (visionLevel >= 3) {
            // Détection auras : applique Glowing aux mobs hostiles dans le rayon
            if (player.tickCount % 20 == 0) { // toutes les secondes
                // The box is grown by range blocks in every direction: 8 at level 3, 12 at level 4
                // and 16 at level 5. The 40-tick glow outlasts the 20-tick rescan, so a mob that
                // stays in range keeps glowing without a gap.
                int range = 8 + (visionLevel - 3) * 4;
                player.level().getEntitiesOfClass(Monster.class,
                        player.getBoundingBox().inflate(range),
                        e -> true
                ).forEach(mob -> mob.addEffect(new MobEffectInstance(
                        MobEffects.GLOWING, 40, 0, false, false)));
            }
        }
        //endregion

        //region Résonance Vestibulaire (N1 : nettoie Slowness, N2 : nettoie Mining Fatigue)
        // (Réduction dégâts explosion gérée dans CharonXMutationModifiers#onPlayerDamage)
        int vestibularLevel = getMutationLevel(CharonXMutation.RESONANCE_VESTIBULAIRE);
        if (vestibularLevel >= 1 && player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)) {
            player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        }
        if (vestibularLevel >= 2 && player.hasEffect(MobEffects.DIG_SLOWDOWN)) {
            player.removeEffect(MobEffects.DIG_SLOWDOWN);
        }
        //endregion

        //region Glandes Adrenales, Seuil : 20% + 5% × (L-1) ; seuil max 40% au palier 5
        int adrenalLevel = getMutationLevel(CharonXMutation.GLANDES_ADRENALES);
        if (adrenalLevel > 0) {
            // Level 1 gives 0.20 and level 5 gives 0.40. With 20 max health, level 3 triggers at 6
            // HP or less. The min cap only matters for levels above 5.
            float threshold = 0.2f + (adrenalLevel - 1) * 0.05f;
            threshold = Math.min(threshold, 0.4f);

            if (player.getHealth() <= player.getMaxHealth() * threshold) {
                // N1 : Vitesse 1
                MobEffectInstance speed = player.getEffect(MobEffects.MOVEMENT_SPEED);
                // Re-added when under 20 ticks remain; each 40-tick effect ends soon after health
                // rises back above the threshold.
                if (speed == null || speed.getDuration() < 20) {
                    // N5 : Speed 2
                    int amp = (adrenalLevel >= 5) ? 1 : 0;
                    player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 40, amp, false, false, false));
                }
                // N3+ : Resistance (réduction de dégâts ~20%)
                if (adrenalLevel >= 3) {
                    MobEffectInstance resist = player.getEffect(MobEffects.DAMAGE_RESISTANCE);
                    if (resist == null || resist.getDuration() < 20) {
                        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 40, 0, false, false, false));
                    }
                }
                // N4+ : Strength (force)
                if (adrenalLevel >= 4) {
                    MobEffectInstance strength = player.getEffect(MobEffects.DAMAGE_BOOST);
                    if (strength == null || strength.getDuration() < 20) {
                        int amp = (adrenalLevel >= 5) ? 1 : 0;
                        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 40, amp, false, false, false));
                    }
                }
            }
        }
        //endregion
    }

    // =====================================================================
    //  MODIFIERS D'ATTRIBUTS (seuls cœur, vitesse, saut, armure, knockback sont des
    //  attributs ; les réductions de dégâts sont gérées par LivingDamageEvent.Pre
    //  dans CharonXMutationModifiers)
    // =====================================================================

    public void applyMutationModifiers(ServerPlayer player) {
        // computeIfAbsent hands back an empty map for a new or invalidated player, so every
        // modifier is written on the first pass.
        Map<CharonXMutation, Integer> last =
                LAST_APPLIED.computeIfAbsent(player, k -> new HashMap<>());
        Map<CharonXMutation, Integer> lastToughness =
                LAST_APPLIED_TOUGHNESS.computeIfAbsent(player, k -> new HashMap<>());

        // Cœur renforcé : +1 cœur par niveau
        updateModifier(player, last, CharonXMutation.COEUR_RENFORCE,
                Attributes.MAX_HEALTH, HEART_MOD_ID, LEGACY_HEART_MOD_ID, level -> level * 2.0);

        // Réflexes amplifiés : +0.02 de vitesse par niveau
        updateModifier(player, last, CharonXMutation.REFLEXES_AMPLIFIES,
                Attributes.MOVEMENT_SPEED, SPEED_MOD_ID, LEGACY_SPEED_MOD_ID,
                level -> level * 0.02);

        // Légèreté Osseuse : +0.06 de force de saut par niveau
        updateModifier(player, last, CharonXMutation.LEGERETE_OSSEUSE,
                Attributes.JUMP_STRENGTH, JUMP_MOD_ID, LEGACY_JUMP_MOD_ID,
                level -> level * 0.06);

        // Carapace Kératinisée : +0.4 armure + 0.6 ténacité par niveau
        updateModifier(player, last, CharonXMutation.CARAPACE_KERATINISEE,
                Attributes.ARMOR, ARMOR_MOD_ID, LEGACY_ARMOR_MOD_ID,
                level -> level * 0.4);
        // Armor and toughness are both keyed by CARAPACE_KERATINISEE. With one shared cache, the
        // armor call would record the level first and the toughness call would then return early
        // without adding its modifier.
        updateModifier(player, lastToughness, CharonXMutation.CARAPACE_KERATINISEE,
                Attributes.ARMOR_TOUGHNESS, TOUGHNESS_MOD_ID, LEGACY_TOUGHNESS_MOD_ID,
                level -> level * 0.6);

        // Nerfs Isolés : +10% résistance au knockback par niveau
        updateModifier(player, last, CharonXMutation.NERFS_ISOLES,
                Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_RES_MOD_ID, LEGACY_KNOCKBACK_RES_MOD_ID,
                level -> level * 0.10);
    }

    /**
     * Invalide les caches de ce joueur (paliers de modificateurs déjà appliqués et
     * dernier proc d'Hémostase), afin que la prochaine passe de
     * {@link #applyMutationModifiers} réapplique les modificateurs d'attributs.
     */
    public static void invalidatePlayerCache(ServerPlayer player) {
        // Dropping the entries makes the next applyMutationModifiers treat every level as changed.
        // Clearing the hemostasis entry also lets the next hit trigger its reduction at once.
        LAST_APPLIED.remove(player);
        LAST_APPLIED_TOUGHNESS.remove(player);
        LAST_HEMOSTASE_PROC_TICK.remove(player);
    }

    /**
     * Hémostase Rapide : proc + cooldown 8/7/6/5/4s (niveaux 1→5).
     * Si le cooldown est écoulé, applique une atténuation du dégât N1=15 %, N2=20 %,
     * N3=25 %, N4=30 %, N5=35 % et enregistre le tick. Retourne le dégât final.
     *
     * Côté joueur uniquement (appelé depuis {@link CharonXMutationModifiers#onPlayerDamage}).
     */
    public static float applyHemostasisMitigation(
            net.minecraft.server.level.ServerPlayer player,
            int mutationLevel, float incomingDamage
    ) {
        // No level or no damage returns the input unchanged and does not start the cooldown.
        if (mutationLevel <= 0 || incomingDamage <= 0f) return incomingDamage;
        int cooldownTicks = switch (mutationLevel) {
            case 1 -> 160; // 8s
            case 2 -> 140; // 7s
            case 3 -> 120; // 6s
            case 4 -> 100; // 5s
            default -> 80; // 4s (niveau max 5)
        };
        Integer lastProc = LAST_HEMOSTASE_PROC_TICK.get(player);
        // Example at level 2: a proc at tick 1000 blocks a hit at tick 1100, since 100 is under
        // 140, but allows one at tick 1140.
        if (lastProc != null && (player.tickCount - lastProc) < cooldownTicks) {
            return incomingDamage;
        }
        float reduction = switch (mutationLevel) {
            case 1 -> 0.15f;
            case 2 -> 0.20f;
            case 3 -> 0.25f;
            case 4 -> 0.30f;
            default -> 0.35f; // 5
        };
        LAST_HEMOSTASE_PROC_TICK.put(player, player.tickCount);
        // The current tick is stored before returning, so the cooldown starts from this hit; at
        // level 2, 10 damage becomes 8.
        return incomingDamage * (1.0f - reduction);
    }

    /**
     * Static and read by applyHemostasisMitigation; it holds the tick of each player's last
     * reduction.
     */
    private static final java.util.WeakHashMap<net.minecraft.server.level.ServerPlayer, Integer>
            LAST_HEMOSTASE_PROC_TICK = new java.util.WeakHashMap<>();

    private void updateModifier(
            ServerPlayer player,
            Map<CharonXMutation, Integer> lastLevels,
            CharonXMutation mutation,
            Holder<Attribute> attribute,
            ResourceLocation currentId,
            ResourceLocation legacyId,
            IntToDoubleFunction valueFunc
    ) {
        int level = getMutationLevel(mutation);
        // The default of -1 never equals a real level, so the first call runs even at level 0.
        // That run clears any leftover modifier and records 0.
        if (level == lastLevels.getOrDefault(mutation, -1)) return;

        AttributeInstance inst = player.getAttribute(attribute);
        // With no attribute instance, nothing is recorded in lastLevels, so the next call tries
        // again.
        if (inst == null) return;

        // Both ids are removed before adding: this drops the older-namespace modifier and lets the
        // new value take the current id's place instead of stacking.
        inst.removeModifier(legacyId);
        inst.removeModifier(currentId);

        // At level 0 no modifier is added, so losing a mutation takes its bonus away. Example:
        // COEUR_RENFORCE at level 3 adds 6.0 max health as a flat addition.
        if (level > 0) {
            inst.addPermanentModifier(new AttributeModifier(
                    currentId,
                    valueFunc.applyAsDouble(level),
                    AttributeModifier.Operation.ADD_VALUE
            ));
        }
        // Recorded only after the attribute is updated, so a later call with the same level
        // returns early without touching the attribute.
        lastLevels.put(mutation, level);
    }
}
