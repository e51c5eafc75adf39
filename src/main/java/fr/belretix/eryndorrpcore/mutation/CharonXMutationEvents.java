package fr.belretix.eryndorrpcore.mutation;

import fr.belretix.eryndorrpcore.item.MutationUnlockItem;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Mutations isolées par profil :
 * le NBT des mutations est stocké dans un compound indexé par profileId :
 * "CharonXMutationDataByProfile" : {
 * "uuid-premier-profil" : { ... },
 * "uuid-second-profil" : { ... }
 * }
 * Ainsi chaque personnage garde ses mutations / niveaux indépendants.
 * Sans profil actif, "CharonXMutationData" est utilisé.
 */
@EventBusSubscriber(modid = "eryndorrp_core")
public class CharonXMutationEvents {

    /** Clé racine dans getPersistentData() (ancien format). */
    public static final String MUTATIONS_DATA_KEY = "CharonXMutationData";

    /** Clé des mutations par profil dans getPersistentData(). */
    public static final String MUTATIONS_BY_PROFILE_KEY = "CharonXMutationDataByProfile";

    public static final String ACTIVE_PROFILE_KEY = "eryndorrp:active_profile";

    // ─── Clonage (mort ou voyage dimensionnel) ───────────────────────────────────

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Copies both storage formats from the old entity to the new one, so mutations survive
        // death and dimension changes.
        Player original = event.getOriginal();
        Player clone = event.getEntity();
        // Only server-side players carry the persistent data read here; other entities are
        // ignored.
        if (!(original instanceof ServerPlayer originalSP) || !(clone instanceof ServerPlayer cloneSP))
            return;
        // The character profiles and the active profile id live in the same persistent data.
        fr.belretix.eryndorrpcore.profile.ProfileService.copyPersistentProfileData(originalSP, cloneSP);

        CompoundTag source = originalSP.getPersistentData();
        CompoundTag target = cloneSP.getPersistentData();

        // Copie le compound racine (ancien format, compatibilité)
        if (source.contains(MUTATIONS_DATA_KEY, Tag.TAG_COMPOUND)) {
            // A copy is stored so the clone does not share the same compound instance as the
            // discarded original.
            target.put(MUTATIONS_DATA_KEY, source.getCompound(MUTATIONS_DATA_KEY).copy());
        }
        // Copie le compound par profil (nouveau format)
        if (source.contains(MUTATIONS_BY_PROFILE_KEY, Tag.TAG_COMPOUND)) {
            target.put(MUTATIONS_BY_PROFILE_KEY, source.getCompound(MUTATIONS_BY_PROFILE_KEY).copy());
        }
    }

    // ─── Connexion ────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Creating the manager here also initialises the player's NBT block for the active profile
        // when it is missing.
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        CharonXMutationManager manager = getMutationManager(player);
        MutationUnlockItem.syncBaliseMutationDisplay(player, manager);
        // Les attributs sont appliqués dans onPlayerTick.
    }

    // ─── Tick : application régulière des attributs ──────────────────────────────

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs on every server tick for every player, and rebuilds the manager from NBT each time.
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        CharonXMutationManager manager = getMutationManager(player);
        manager.applyMutationEffects(player);
        manager.applyMutationModifiers(player);
    }

    // ─── Changement de profil ─────────────────────────────────────────────────────

    /**
     * À appeler après un changement de profil.
     * Vide le cache du joueur puis applique immédiatement les modifiers/effets
     * du nouveau profil.
     */
    public static void onProfileSwitched(ServerPlayer player) {
        // Invalide le cache du joueur
        CharonXMutationManager.invalidatePlayerCache(player);
        // Récupère le manager du NOUVEAU profil et applique immédiatement
        CharonXMutationManager manager = getMutationManager(player);
        // Applied immediately so the new profile's bonuses take effect without waiting for the
        // next tick.
        manager.applyMutationModifiers(player);
        manager.applyMutationEffects(player);
        // Supprime NIGHT_VISION / WATER_BREATHING si le joueur n'a pas la mutation
        if (!manager.hasMutation(CharonXMutation.VISION_ADAPTEE)) {
            // Clears effects that may linger from the previous profile when the new one lacks this
            // mutation.
            player.removeEffect(MobEffects.NIGHT_VISION);
            player.removeEffect(MobEffects.WATER_BREATHING);
        }
        // Rafraîchit l'affichage de la balise de mutation
        MutationUnlockItem.syncBaliseMutationDisplay(player, manager);
    }

    // ─── Accesseur principal ─────────────────────────────────────────────────────

    /**
     * Retourne le CharonXMutationManager chargé depuis le NBT du bon
     * profil.
     *
     * Format NBT :
     * getPersistentData() → "CharonXMutationDataByProfile" → { uuidStr → {
     * mutations } }
     *
     * Si aucun profil actif : utilise "CharonXMutationData" (ancien format).
     */
    public static CharonXMutationManager getMutationManager(Player player) {
        // Stays empty for non-server players, so they get a manager with no mutations and nothing
        // is written.
        CompoundTag mutationData = new CompoundTag(); // fallback vide

        if (player instanceof ServerPlayer sp) {
            CompoundTag persistent = sp.getPersistentData();
            UUID activeProfileId = getActiveProfileId(persistent);

            if (activeProfileId != null) {
                // ── Nouveau format : un bloc de mutations par profil ──
                CompoundTag byProfile = getOrCreateByProfileTag(persistent);
                String profileKey = activeProfileId.toString();

                // On the first access for a profile, that profile receives a copy of the legacy
                // block, if one exists, so older data carries over. The legacy block is then
                // removed, so only the first profile opened imports it.
                if (!byProfile.contains(profileKey, Tag.TAG_COMPOUND)) {
                    // Première ouverture du profil : importe l'ancien format si présent
                    if (persistent.contains(MUTATIONS_DATA_KEY, Tag.TAG_COMPOUND)) {
                        // A copy is used so later edits to one profile do not change the legacy
                        // block or any other profile.
                        byProfile.put(profileKey, persistent.getCompound(MUTATIONS_DATA_KEY).copy());
                        persistent.remove(MUTATIONS_DATA_KEY);
                    } else {
                        byProfile.put(profileKey, new CompoundTag()); // vide = pas de mutations
                    }
                    // Reading a missing compound may not attach it to its parent, so the block is
                    // written back explicitly to make sure it persists.
                    persistent.put(MUTATIONS_BY_PROFILE_KEY, byProfile);
                }
                // The manager loads from the stored compound but does not write back to it;
                // changes persist only through saveMutationManager.
                mutationData = byProfile.getCompound(profileKey);
            } else {
                // ── Ancien format (compat) : pas de profil actif ──
                if (!persistent.contains(MUTATIONS_DATA_KEY, Tag.TAG_COMPOUND)) {
                    persistent.put(MUTATIONS_DATA_KEY, new CompoundTag());
                }
                mutationData = persistent.getCompound(MUTATIONS_DATA_KEY);
            }
        }

        CharonXMutationManager manager = new CharonXMutationManager();
        manager.loadFromNbt(mutationData);
        return manager;
    }

    /**
     * Sauvegarde les mutations dans le bloc du profil actif.
     */
    public static void saveMutationManager(ServerPlayer player, CharonXMutationManager manager) {
        // The save always replaces the whole block for the profile, so any keys the manager does
        // not write are dropped.
        CompoundTag mutationData = new CompoundTag();
        manager.saveToNbt(mutationData);

        CompoundTag persistent = player.getPersistentData();
        UUID activeProfileId = getActiveProfileId(persistent);

        if (activeProfileId != null) {
            // Nouveau format : sauvegarde dans le bloc du profil actif
            CompoundTag byProfile = getOrCreateByProfileTag(persistent);
            byProfile.put(activeProfileId.toString(), mutationData);
            persistent.put(MUTATIONS_BY_PROFILE_KEY, byProfile);
        } else {
            // Fallback ancien format
            persistent.put(MUTATIONS_DATA_KEY, mutationData);
        }
    }

    // ─── Helpers privés ──────────────────────────────────────────────────────────

    private static UUID getActiveProfileId(CompoundTag persistent) {
        // Returns null when no active profile UUID is stored, which selects the legacy key
        // throughout this class.
        if (persistent.hasUUID(ACTIVE_PROFILE_KEY)) {
            return persistent.getUUID(ACTIVE_PROFILE_KEY);
        }
        return null;
    }

    /**
     * Creates and attaches an empty map when the key is missing or holds another tag type,
     * replacing any value of the wrong type.
     */
    private static CompoundTag getOrCreateByProfileTag(CompoundTag persistent) {
        if (!persistent.contains(MUTATIONS_BY_PROFILE_KEY, Tag.TAG_COMPOUND)) {
            persistent.put(MUTATIONS_BY_PROFILE_KEY, new CompoundTag());
        }
        return persistent.getCompound(MUTATIONS_BY_PROFILE_KEY);
    }
}
