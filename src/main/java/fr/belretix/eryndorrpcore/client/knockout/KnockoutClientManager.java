package fr.belretix.eryndorrpcore.client.knockout;

import fr.belretix.eryndorrpcore.carry.client.CarryClientManager;
import fr.belretix.eryndorrpcore.config.RPKnockoutConfig;
import fr.belretix.eryndorrpcore.network.knockout.CallForHelpRequestMessage;
import fr.belretix.eryndorrpcore.network.knockout.GiveUpRequestMessage;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Manager client-side de l'état de Knock-Out.
 * Reçoit les paquets de synchronisation serveur et gère les timers locaux,
 * le give-up, l'appel au secours, le finisher et le suivi des autres joueurs KO.
 */
public class KnockoutClientManager {

    // --- STATE LOCAL ---
    private static boolean localKnockedOut = false;
    /**
     * Local KO state is overwritten by every server sync; between syncs localTicksRemaining is
     * only counted down here for display.
     */
    private static int localTicksRemaining = 0;
    private static int localMaxTicks = 0;
    private static int localReviverEntityId = -1;
    private static float localReviveProgress = 0.0f;

    // --- GIVE UP STATE (CLIENT) ---
    private static int giveUpHoldTicks = 0;
    /**
     * Ensures one GiveUpRequestMessage per hold; it is cleared only on release or when leaving KO.
     */
    private static boolean giveUpSent = false;
    /**
     * Starts at 0, so the first KO tick drops it to -1 and the first heartbeat plays at once.
     */
    private static int heartbeatTickCooldown = 0;

    // --- CALL FOR HELP STATE (CLIENT) ---
    private static int callForHelpCooldownTicks = 0;
    
    // --- FINISHER STATE (CLIENT) ---
    private static int finisherCrouchTicks = 0;
    /**
     * -1 means there is no finisher target; any change of target restarts finisherCrouchTicks.
     */
    private static int finisherTargetId = -1;

    /**
     * Enregistre un joueur KO suivi (pour tous les joueurs à portée, pas seulement le local).
     */
    public static class ClientKnockoutEntry {
        public final int entityId;
        public int ticksRemaining;
        public int maxTicks;
        public int reviverEntityId;
        public float reviveProgress;

        public ClientKnockoutEntry(int entityId, int ticksRemaining, int maxTicks, int reviverEntityId, float reviveProgress) {
            this.entityId = entityId;
            this.ticksRemaining = ticksRemaining;
            this.maxTicks = maxTicks;
            this.reviverEntityId = reviverEntityId;
            this.reviveProgress = reviveProgress;
        }

        /** Ratio de temps restant entre 0.0 (mort) et 1.0 (tout frais). */
        public float getRemainingRatio() {
            // A zero or negative maxTicks counts as fully elapsed, which also avoids dividing by
            // zero. Example: 300 of 600 ticks gives 0.5.
            if (maxTicks <= 0) return 0f;
            return Math.max(0f, Math.min(1f, (float) ticksRemaining / maxTicks));
        }
    }

    public static boolean isLocalKnockedOut() { return localKnockedOut; }
    public static int getLocalTicksRemaining() { return localTicksRemaining; }
    public static int getLocalMaxTicks() { return localMaxTicks; }
    public static float getLocalReviveProgress() { return localReviveProgress; }
    public static int getGiveUpHoldTicks() { return giveUpHoldTicks; }

    /** Retourne les ticks requis pour abandonner carrément (configurable via RPKnockoutConfig, minimum 10 ticks / 0.5s). */
    public static double getRequiredGiveUpTicks() {
        // Defaults to 2 s when the config value is absent or reading it throws. Example: 2 s gives
        // 40 ticks, while 0.25 s gives 5, which is raised to the 10-tick floor.
        double requiredSeconds = 2.0D;
        try {
            if (RPKnockoutConfig.GIVE_UP_HOLD_SECONDS != null) {
                requiredSeconds = RPKnockoutConfig.GIVE_UP_HOLD_SECONDS.get();
            }
        } catch (Exception ignored) {}
        return Math.max(10.0D, requiredSeconds * 20.0D);
    }

    /** Progression vers le give-up ultime, entre 0.0 et 1.0. */
    public static float getGiveUpProgress() {
        double requiredTicks = getRequiredGiveUpTicks();
        // Example: 20 held ticks out of 40 required gives 0.5. This is capped at 1.0 because
        // holding stays clamped at the required value.
        return Math.min(1.0f, (float) (giveUpHoldTicks / requiredTicks));
    }

    // --- CALL FOR HELP HELPERS ---
    public static int getCallForHelpCooldownTicks() { return callForHelpCooldownTicks; }
    public static boolean isCallForHelpReady() { return callForHelpCooldownTicks <= 0; }
    public static float getCallForHelpCooldownSeconds() { return callForHelpCooldownTicks / 20.0f; }

    // --- FINISHER GETTERS ---
    public static int getFinisherCrouchTicks() { return finisherCrouchTicks; }
    public static int getFinisherTargetId() { return finisherTargetId; }
    
    public static float getFinisherProgress() {
        double requiredSeconds = RPKnockoutConfig.FINISHER_SNEAK_SECONDS.get();
        // Floor of 20 ticks (1 s). Example: 1.5 s gives 30 ticks, so 15 crouched ticks give 0.5.
        double requiredTicks = Math.max(20.0, requiredSeconds * 20.0);
        return Math.min(1.0f, (float) (finisherCrouchTicks / requiredTicks));
    }

    public static boolean isFinisherReady() {
        return getFinisherProgress() >= 1.0f;
    }

    public static float getFinisherRemainingSeconds() {
        double requiredSeconds = RPKnockoutConfig.FINISHER_SNEAK_SECONDS.get();
        double requiredTicks = Math.max(20.0, requiredSeconds * 20.0);
        // Uses the same formula as getFinisherProgress so the two stay consistent. Example: 30
        // required minus 12 crouched gives 18 ticks, which is 0.9 s.
        int remTicks = Math.max(0, (int) Math.round(requiredTicks - finisherCrouchTicks));
        return remTicks / 20.0f;
    }

    /** Map des joueurs KO suivis (Entity ID -> données KO). */
    private static final Map<Integer, ClientKnockoutEntry> TRACKED_KNOCKOUTS = new ConcurrentHashMap<>();

    /** Retourne true si le joueur spécifié est actuellement KO. */
    public static boolean isPlayerKnockedOut(int entityId) {
        Minecraft mc = Minecraft.getInstance();
        // The local player is answered from the local fields, not from the map, even though
        // handleSync also stores it there.
        if (mc.player != null && mc.player.getId() == entityId) {
            return localKnockedOut;
        }
        return TRACKED_KNOCKOUTS.containsKey(entityId);
    }

    /** Retourne l'entrée KO du joueur spécifié, ou null s'il n'est pas KO. */
    public static ClientKnockoutEntry getKnockoutEntry(int entityId) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.getId() == entityId && localKnockedOut) {
            // Builds a fresh snapshot each call, so edits to the returned entry never reach the
            // local fields.
            return new ClientKnockoutEntry(entityId, localTicksRemaining, localMaxTicks, localReviverEntityId, localReviveProgress);
        }
        return TRACKED_KNOCKOUTS.get(entityId);
    }

    /** Retourne tous les joueurs KO suivis. */
    public static Collection<ClientKnockoutEntry> getAllTrackedEntries() {
        // This is a live view of the concurrent map; tickClient mutates these entries in place
        // every tick.
        return TRACKED_KNOCKOUTS.values();
    }

    /** Trouve le joueur KO le plus proche dans le viseur du rescueur. */
    public static Player findNearbyKnockedOutPlayer(Player rescuer, double maxDistance) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || rescuer == null) return null;

        // 1. Prioriser le résultat de visée de Minecraft
        if (mc.hitResult instanceof net.minecraft.world.phys.EntityHitResult ehr) {
            if (ehr.getEntity() instanceof Player targetPlayer) {
                if (isPlayerKnockedOut(targetPlayer.getId())) {
                    // Squared distances are compared to avoid a square root; maxDistance is
                    // squared to match.
                    if (rescuer.distanceToSqr(targetPlayer) <= maxDistance * maxDistance) {
                        return targetPlayer;
                    }
                }
            }
        }

        // 2. Entité sous le viseur
        if (mc.crosshairPickEntity instanceof Player targetPlayer) {
            if (isPlayerKnockedOut(targetPlayer.getId())) {
                if (rescuer.distanceToSqr(targetPlayer) <= maxDistance * maxDistance) {
                    return targetPlayer;
                }
            }
        }

        // 3. Rayon de regard jusqu'à maxDistance, arrêté par le premier bloc touché
        Vec3 eyePos = rescuer.getEyePosition(1.0f);
        Vec3 viewVec = rescuer.getViewVector(1.0f).normalize();
        Vec3 reachVec = eyePos.add(viewVec.scale(maxDistance));

        ClipContext blockClip = new ClipContext(eyePos, reachVec, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, rescuer);
        BlockHitResult blockHit = mc.level.clip(blockClip);
        
        double maxDistSq = maxDistance * maxDistance;
        // A block hit shortens the usable reach, so a KO player behind a wall is not picked.
        if (blockHit.getType() != HitResult.Type.MISS) {
            maxDistSq = eyePos.distanceToSqr(blockHit.getLocation());
        }

        Player bestTarget = null;
        // The nearest intersection along the ray wins; it starts at the block distance so only
        // targets in front of the block qualify.
        double closestHitDistSq = maxDistSq;

        for (Player other : mc.level.players()) {
            if (other == rescuer || !isPlayerKnockedOut(other.getId())) continue;

            double distSq = rescuer.distanceToSqr(other);
            // This is also bounded by centre-to-centre distance, not just by the ray hit.
            if (distSq > maxDistance * maxDistance) continue;

            // Hitbox gonflée pour faciliter la visée d'un joueur au sol
            AABB targetBox = other.getBoundingBox().inflate(0.35, 0.4, 0.35);
            Optional<Vec3> clipResult = targetBox.clip(eyePos, reachVec);
            if (clipResult.isPresent()) {
                double hitDistSq = eyePos.distanceToSqr(clipResult.get());
                if (hitDistSq < closestHitDistSq) {
                    closestHitDistSq = hitDistSq;
                    bestTarget = other;
                }
            }
        }

        return bestTarget;
    }

    /** Appelé quand le serveur envoie un paquet de sync de statut KO. */
    public static void handleSync(int playerId, boolean isKnockedOut, int ticksRemaining, int maxTicks, int reviverEntityId, float reviveProgress) {
        Minecraft mc = Minecraft.getInstance();
        
        // Sync locale
        if (mc.player != null && mc.player.getId() == playerId) {
            // Each sync replaces all local values, which corrects any drift from the local
            // countdown.
            localKnockedOut = isKnockedOut;
            localTicksRemaining = ticksRemaining;
            localMaxTicks = maxTicks;
            localReviverEntityId = reviverEntityId;
            localReviveProgress = reviveProgress;
            
            if (!isKnockedOut) {
                // Réinitialiser le give-up client quand on sort du KO
                giveUpHoldTicks = 0;
                giveUpSent = false;
                // Leaving KO also clears the call-for-help cooldown, so a new KO can call for help
                // immediately.
                callForHelpCooldownTicks = 0;
            }
        }
        
        // Sync globale (suivi des autres joueurs)
        if (isKnockedOut) {
            // The entry is replaced, not merged. The local player's own id is stored here as well.
            TRACKED_KNOCKOUTS.put(playerId, new ClientKnockoutEntry(playerId, ticksRemaining, maxTicks, reviverEntityId, reviveProgress));
        } else {
            TRACKED_KNOCKOUTS.remove(playerId);
        }
    }

    /**
     * Tick appelé chaque tick client depuis KnockoutInputHandler.
     * Décompte les timers, maintient la pose SWIMMING, joue le battement de cœur,
     * suit le finisher et émet les particules de sang.
     */
    public static void tickClient() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;

        // Décrémentation callForHelpCooldownTicks
        if (callForHelpCooldownTicks > 0) {
            // The cooldown keeps counting down whether or not the player is KO.
            callForHelpCooldownTicks--;
        }

        // Uniquement si on est KO en local
        if (localKnockedOut) {
            // Décrémenter le timer local (client-side visuel uniquement)
            if (localTicksRemaining > 0) {
                localTicksRemaining--;
            }
            
            // Maintenir la pose SWIMMING
            if (!player.isPassenger() && player.getPose() != Pose.SWIMMING) {
                // The pose is reapplied every tick in case something else changes it. It is
                // skipped while the player is a passenger, such as while being carried.
                player.setPose(Pose.SWIMMING);
            }

            // Battement de cœur WARDEN_HEARTBEAT calibré sur le temps de KO restant
            heartbeatTickCooldown--;
            if (heartbeatTickCooldown <= 0) {
                // A zero maxTicks counts as a full ratio. Examples: ratio 1.0 gives an interval of
                // 40 and pitch 0.8; 0.5 gives 27 and 1.0; 0 gives 15 and 1.2.
                float remainingRatio = localMaxTicks > 0 ? (float) localTicksRemaining / (float) localMaxTicks : 1.0f;
                // Intervalle de 40 ticks au début du KO, jusqu'à 15 ticks quand le temps est écoulé
                int interval = Math.max(15, (int) (15.0f + remainingRatio * 25.0f));
                heartbeatTickCooldown = interval;
                
                // Hauteur qui monte à mesure que le temps restant diminue
                float pitch = 0.8f + (1.0f - remainingRatio) * 0.4f;
                
                player.level().playLocalSound(
                    player.getX(), player.getY(), player.getZ(),
                    SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS,
                    0.7f, // Volume modéré sans excès
                    pitch,
                    false
                );
            }
        } else {
            // Tracker le sneak maintenu pour achever un joueur au sol (Finisher)
            if (player.isShiftKeyDown()) {
                // Scanner les joueurs tombés à portée du personnage
                Player target = findNearbyKnockedOutPlayer(player, 3.2);
                
                // Vérifier si ce n'est pas déjà nous qui le portons
                CarryClientManager.ClientCarryPair carryPair = CarryClientManager.getCarrierPair(player);
                // A KO player this player is already carrying cannot be the finisher target.
                boolean isCarryingTarget = carryPair != null && target != null && carryPair.carriedId() == target.getId();
                
                if (target != null && !isCarryingTarget) {
                    // Switching to another target restarts the count from zero so progress never
                    // carries over.
                    if (finisherTargetId != target.getId()) {
                        finisherTargetId = target.getId();
                        finisherCrouchTicks = 0;
                    }
                    finisherCrouchTicks++;
                } else {
                    finisherCrouchTicks = 0;
                    finisherTargetId = -1;
                }
            } else {
                finisherCrouchTicks = 0;
                finisherTargetId = -1;
            }
        }

        // Émettre du sang localement pour notre propre avatar client s'il est KO
        if (localKnockedOut && player.tickCount % 6 == 0 && player.level() != null) {
            // Dark red dust of size 1 is emitted every 6 ticks, scattered by ±0.225 blocks around
            // the feet.
            DustParticleOptions bloodDust = new DustParticleOptions(new Vector3f(0.75f, 0.0f, 0.0f), 1.0f);
            player.level().addParticle(
                bloodDust,
                player.getX() + (Math.random() - 0.5) * 0.45,
                player.getY() + 0.05,
                player.getZ() + (Math.random() - 0.5) * 0.45,
                0.0, 0.0, 0.0
            );
        }

        // Décrémenter les timers des joueurs suivis côté client
        for (ClientKnockoutEntry entry : TRACKED_KNOCKOUTS.values()) {
            // Tracked timers are purely visual and clamp at 0. The next sync resets them.
            if (entry.ticksRemaining > 0) {
                entry.ticksRemaining--;
            }

            // Émettre des particules de sang pour les joueurs KO suivis
            if (player.level() != null && player.tickCount % 6 == 0) {
                Entity targetEntity = player.level().getEntity(entry.entityId);
                if (targetEntity != null) {
                    DustParticleOptions bloodDust = new DustParticleOptions(new Vector3f(0.75f, 0.0f, 0.0f), 1.0f);
                    player.level().addParticle(
                        bloodDust,
                        targetEntity.getX() + (Math.random() - 0.5) * 0.45,
                        targetEntity.getY() + 0.05,
                        targetEntity.getZ() + (Math.random() - 0.5) * 0.45,
                        0.0, 0.0, 0.0
                    );
                }
            }
        }
    }

    /**
     * Appelé chaque tick client depuis KnockoutInputHandler pour gérer la touche de give-up.
     * Accumule les ticks quand maintenue, décroît quand relâchée.
     */
    public static void updateGiveUpInput(boolean isHolding) {
        // Outside KO, hold progress and the sent flag are cleared every tick.
        if (!localKnockedOut) {
            giveUpHoldTicks = 0;
            giveUpSent = false;
            return;
        }

        if (isHolding) {
            giveUpHoldTicks++;
            double requiredTicks = getRequiredGiveUpTicks();
            // Clamping keeps progress at exactly 1.0 and stops the counter from growing while the
            // key is held.
            if (giveUpHoldTicks >= requiredTicks) {
                giveUpHoldTicks = (int) requiredTicks;
                if (!giveUpSent) {
                    giveUpSent = true;
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.player != null) {
                        mc.player.level().playLocalSound(
                            mc.player.getX(), mc.player.getY(), mc.player.getZ(),
                            SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS,
                            0.9f, 0.7f, false
                        );
                    }
                    
                    // Envoyer le paquet de confirmation du give-up au serveur
                    PacketDistributor.sendToServer(new GiveUpRequestMessage());
                }
            }
        } else {
            // Décroissance rapide quand relâché
            giveUpSent = false;
            if (giveUpHoldTicks > 0) {
                // Example: a full 40-tick hold decays to 0 in 20 ticks, which is 1 s.
                giveUpHoldTicks = Math.max(0, giveUpHoldTicks - 2); // -2 ticks/tick ~ 1 seconde pour descendre de 40
            }
        }
    }

    /** Déclenche un appel au secours. */
    public static void triggerCallForHelp() {
        // The cooldown starts locally before any server reply, so repeated presses within 6 s send
        // nothing.
        if (localKnockedOut && callForHelpCooldownTicks <= 0) {
            // Démarrer le cooldown local immédiat (120 ticks = 6s)
            callForHelpCooldownTicks = 120;
            // Envoyer la demande de diffusion de l'appel au secours au serveur
            PacketDistributor.sendToServer(new CallForHelpRequestMessage());
        }
    }
}
