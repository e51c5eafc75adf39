package fr.belretix.eryndorrpcore.knockout;

import fr.belretix.eryndorrpcore.compat.epicfight.EpicFightCompat;
import fr.belretix.eryndorrpcore.config.RPKnockoutConfig;
import fr.belretix.eryndorrpcore.idcard.HeadTraumaTracker;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects;
import fr.belretix.eryndorrpcore.network.knockout.SyncKnockoutStateMessage;
import fr.belretix.eryndorrpcore.profile.ProfileService;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * RP Knockout — état « à terre ».
 *
 * Au lieu de mourir directement, le joueur est mis à terre en pose SWIMMING
 * avec 1 PV et un timer de survie (accéléré en cas de saignement).
 *
 * Pendant cet état :
 *   - La pose SWIMMING est ré-imposée chaque tick.
 *   - La vitesse horizontale au sol est limitée (ramper).
 *   - Les coups reçus réduisent le timer de survie.
 *   - Un autre joueur peut le réanimer à mains nues, ou l'achever (coup de grâce).
 */
@EventBusSubscriber(modid = "eryndorrp_core")
public class KnockoutManager {

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            tickPlayer(player);
            tickFinisher(player);
        }
    }

    /**
     * Lethal damage downs the player at 1 HP instead. A downed player's death and the kill command pass, as does
     * the hit whose timer penalty has just killed him (his last damage is then that kill).
     */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && !isKnockedOut(player) && !event.getSource().is(DamageTypes.GENERIC_KILL)
                && (player.getLastDamageSource() == null || !player.getLastDamageSource().is(DamageTypes.GENERIC_KILL))) {
            enterKnockout(player);
            event.setCanceled(isKnockedOut(player));
        }
    }

    /** Damage to a downed player shortens the survival timer instead of the health; the final kill passes. */
    @SubscribeEvent
    public static void onDownedPlayerDamaged(LivingDamageEvent.Pre event) {
        if (event.getEntity() instanceof ServerPlayer player && isKnockedOut(player)
                && !event.getSource().is(DamageTypes.GENERIC_KILL)) {
            float damage = (float) (event.getNewDamage() * RPKnockoutConfig.DOWNED_DAMAGE_MULTIPLIER.get());
            event.setNewDamage(0.0f);
            damageDownedPlayer(player, damage);
        }
    }

    @SubscribeEvent
    public static void onMobTargetDowned(LivingChangeTargetEvent event) {
        if (RPKnockoutConfig.MOBS_IGNORE_DOWNED.get() && event.getNewAboutToBeSetTarget() instanceof Player target && isKnockedOut(target)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onAttackDownedPlayer(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer attacker && event.getTarget() instanceof ServerPlayer target
                && isKnockedOut(target) && tryExecuteFinisher(attacker, target)) {
            event.setCanceled(true);
        }
    }

    public static class KnockoutData {
        public final UUID playerUUID;
        public int entityId;
        public int ticksRemaining; // Timer de survie en ticks
        public int maxTicks;

        public UUID reviverUUID; // UUID du joueur qui réanime
        public int reviveTicks;
        public int maxReviveTicks;

        public int callForHelpCooldown; // Délai de réutilisation du Signal Ultime (effet Glowing)
        public int moanSoundCooldown; // Délai du bruitage de douleur continue au sol (cadence)

        public KnockoutData(UUID playerUUID, int entityId, int maxTicks) {
            this.playerUUID = playerUUID;
            this.entityId = entityId;
            this.ticksRemaining = maxTicks;
            this.maxTicks = maxTicks;
            this.reviverUUID = null;
            this.reviveTicks = 0;
            this.maxReviveTicks = 0;
            this.callForHelpCooldown = 0;
            this.moanSoundCooldown = 40;
        }

        public float getReviveProgress() {
            if (maxReviveTicks <= 0)
                return 0.0f;
            return Math.min(1.0f, (float) reviveTicks / (float) maxReviveTicks);
        }
    }

    public static class FinisherData {
        public final UUID attackerUUID;
        public final UUID targetUUID;
        public int ticksCrouched;
        public int requiredTicks;

        public FinisherData(UUID attackerUUID, UUID targetUUID, int requiredTicks) {
            this.attackerUUID = attackerUUID;
            this.targetUUID = targetUUID;
            this.ticksCrouched = 0;
            this.requiredTicks = requiredTicks;
        }

        public boolean isReady() {
            return ticksCrouched >= requiredTicks;
        }

        public float getProgress() {
            return requiredTicks > 0 ? Math.min(1.0f, (float) ticksCrouched / (float) requiredTicks) : 0f;
        }
    }

    // Côté Serveur : Joueurs à terre
    private static final Map<UUID, KnockoutData> ACTIVE_KNOCKOUTS = new ConcurrentHashMap<>();
    // Côté Serveur : Réanimateur → joueur en cours de réanimation
    private static final Map<UUID, UUID> REVIVERS_TO_TARGETS = new ConcurrentHashMap<>();
    // Côté Serveur : Coups de grâce en préparation (attaquant → données)
    private static final Map<UUID, FinisherData> ACTIVE_FINISHERS = new ConcurrentHashMap<>();

    // ──── API Publique ────────────────────────────────────────────────────────

    public static boolean isKnockedOut(Player player) {
        if (player == null)
            return false;
        return ACTIVE_KNOCKOUTS.containsKey(player.getUUID());
    }

    public static boolean isKnockedOut(UUID playerUUID) {
        if (playerUUID == null)
            return false;
        return ACTIVE_KNOCKOUTS.containsKey(playerUUID);
    }

    public static KnockoutData getKnockoutData(UUID playerUUID) {
        return ACTIVE_KNOCKOUTS.get(playerUUID);
    }

    public static Map<UUID, KnockoutData> getActiveKnockouts() {
        return ACTIVE_KNOCKOUTS;
    }

    public static void enterKnockout(ServerPlayer player) {
        if (!RPKnockoutConfig.ENABLE_KNOCKOUT.get()) {
            return;
        }

        // Ne pas déclencher pour les joueurs en mode créatif ou spectateur
        if (player.isCreative() || player.isSpectator()) {
            return;
        }

        if (isKnockedOut(player)) {
            return;
        }

        // Si le joueur réanimait quelqu'un, on coupe cette réanimation
        stopReviving(player);

        // Initialiser le timer de survie (minimum 200 ticks)
        int durationSeconds = RPKnockoutConfig.DOWNED_TIMER_SECONDS.get();
        // The timer has a floor of 200 ticks (10 s). For example, a configured 5 s gives 200
        // ticks, and 60 s gives 1200 ticks.
        int maxTicks = Math.max(200, durationSeconds * 20);

        KnockoutData data = new KnockoutData(player.getUUID(), player.getId(), maxTicks);
        ACTIVE_KNOCKOUTS.put(player.getUUID(), data);

        player.setHealth(1.0f);
        player.clearFire();
        // A short invulnerability window stops the hit that triggered the knockdown, or a
        // simultaneous one, from immediately eating into the timer.
        player.invulnerableTime = 15;
        if (!player.isPassenger()) {
            player.setPose(Pose.SWIMMING);
        }

        syncToTracking(player, data, true);

        // Son de chute + particules de sang initiales
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_HURT, SoundSource.PLAYERS, 0.9f, 0.6f);
        spawnBloodParticles(player, 8);
        EpicFightCompat.onEnterKnockout(player);
    }

    public static void exitKnockout(ServerPlayer player, boolean wasRevived) {
        // Any revive this player was performing is cut first. The entry for this player as a
        // target is then removed, along with the reviver link pointing at them, so no stale entry
        // remains in REVIVERS_TO_TARGETS.
        stopReviving(player);
        KnockoutData data = ACTIVE_KNOCKOUTS.remove(player.getUUID());
        if (data == null)
            return;

        if (data.reviverUUID != null) {
            // The two-argument remove only deletes the reviver's entry if it still points at this
            // player. A reviver who has since switched to another target keeps that link.
            REVIVERS_TO_TARGETS.remove(data.reviverUUID, player.getUUID());
        }

        if (player.isPassenger()) {
            player.stopRiding();
        }
        player.setPose(Pose.STANDING);

        if (wasRevived) {
            // Restauration après réanimation (au moins 6 PV et 8 de faim)
            float reviveHealth = 6.0f;
            try {
                if (RPKnockoutConfig.BAREHAND_REVIVE_HEALTH != null) {
                    reviveHealth = (float) ((double) RPKnockoutConfig.BAREHAND_REVIVE_HEALTH.get());
                }
            } catch (Exception e) {
            }
            // Health is only ever raised here, never lowered: the result is the highest of current
            // health, 6, and the configured value. If the config is missing or unreadable, 6 is
            // used.
            player.setHealth(Math.max(player.getHealth(), Math.max(6.0f, reviveHealth)));

            int reviveFood = 8;
            try {
                if (RPKnockoutConfig.BAREHAND_REVIVE_FOOD != null) {
                    reviveFood = RPKnockoutConfig.BAREHAND_REVIVE_FOOD.get();
                }
            } catch (Exception e) {
            }
            // Hunger follows the same rule: it is raised to at least 8 and to at least the config
            // value, never lowered. Saturation is reset to 0.
            player.getFoodData().setFoodLevel(Math.max(player.getFoodData().getFoodLevel(), Math.max(8, reviveFood)));
            player.getFoodData().setSaturation(0.0f);
            if (player.connection != null) {
                // The health and food packet is sent explicitly so the client HUD shows the
                // restored values right away.
                player.connection.send(new net.minecraft.network.protocol.game.ClientboundSetHealthPacket(
                        player.getHealth(),
                        player.getFoodData().getFoodLevel(),
                        player.getFoodData().getSaturationLevel()));
            }
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PLAYER_BREATH, SoundSource.PLAYERS, 1.0f, 0.9f);
        }

        // A reviverId of -1 with zeroed timers tells the client the player is no longer downed. It
        // goes to every tracking client as well as the player.
        SyncKnockoutStateMessage msg = new SyncKnockoutStateMessage(player.getId(), false, 0, 0, -1, 0.0f);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, msg);
    }

    // ──── Boucle exécutée chaque tick serveur ───────────────────────

    public static void tickPlayer(ServerPlayer player) {
        // Only players present in ACTIVE_KNOCKOUTS are affected. The order below matters: exit
        // checks first, then the timer, revive progress, the kill at zero, and finally the
        // periodic sync.
        KnockoutData data = ACTIVE_KNOCKOUTS.get(player.getUUID());
        if (data == null)
            return;

        // Mort pendant l'état à terre
        if (!player.isAlive()) {
            exitKnockout(player, false);
            return;
        }

        // Soigné au-delà de 2 PV sans réanimation en cours : sortie de l'état à terre
        if (player.getHealth() > 2.0f && data.reviverUUID == null) {
            exitKnockout(player, true);
            return;
        }

        // Ré-impose la pose SWIMMING chaque tick
        if (!player.isPassenger() && player.getPose() != Pose.SWIMMING) {
            player.setPose(Pose.SWIMMING);
        }

        // Limite la vitesse horizontale au sol pour un déplacement en rampant
        if (!player.isPassenger() && player.onGround()) {
            net.minecraft.world.phys.Vec3 delta = player.getDeltaMovement();
            double horizSpeedSq = delta.x * delta.x + delta.z * delta.z;
            double maxCrawlingSpeed = 0.08;
            if (horizSpeedSq > maxCrawlingSpeed * maxCrawlingSpeed) {
                double scale = maxCrawlingSpeed / Math.sqrt(horizSpeedSq);
                player.setDeltaMovement(delta.x * scale, delta.y, delta.z * scale);
                // Marking the player as hurt forces the new velocity to be sent to their client.
                // Without it, the client would keep moving at its own speed.
                player.hurtMarked = true;
            }
        }

        // Délégation à EpicFight
        EpicFightCompat.tickKnockedOutPlayer(player);

        // 1. Gestion de l'état de saignement (accélération du timer)
        boolean isBleeding = player.hasEffect(EryndorrpCoreModMobEffects.BLEEDING);
        // If the effect is absent, the bleeding flag stored on the owned balise item also counts
        // as bleeding.
        if (!isBleeding) {
            ItemStack balise = HeadTraumaTracker.findOwnedBalise(player);
            if (!balise.isEmpty()) {
                CompoundTag tag = HeadTraumaTracker.getCustomTagCopy(balise);
                isBleeding = tag.getBoolean("IsBleedingBlood");
            }
        }

        int rate = 1;
        if (isBleeding && RPKnockoutConfig.BLEEDING_ACCELERATES_TIMER.get()) {
            rate = 2; // Le timer défile deux fois plus vite en cas d'hémorragie
        }

        // The timer only counts down. Bleeding makes it drop by 2 per tick, so a 60 s timer (1200
        // ticks) lasts 30 s.
        data.ticksRemaining -= rate;

        // 2. Refroidissement du Signal ultime (Bouton Appel à l'aide)
        if (data.callForHelpCooldown > 0) {
            data.callForHelpCooldown--;
        }

        // 3. Gestion des gémissements de douleur à terre
        if (data.moanSoundCooldown > 0) {
            data.moanSoundCooldown--;
        }

        if (data.moanSoundCooldown <= 0) {
            // The next moan is scheduled 80 to 139 ticks later. The first one comes 40 ticks after
            // knockdown, as set in the constructor.
            data.moanSoundCooldown = 80 + player.getRandom().nextInt(60); // 4 à 7 secondes
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PLAYER_HURT, SoundSource.PLAYERS, 0.35f, 0.65f);

            // Particules de sang discrètes lors des râles sur le sol
            spawnBloodParticles(player, 2);
        }

        // 4. Validation et progression de la réanimation à mains nues
        if (data.reviverUUID != null) {
            ServerPlayer reviver = player.server.getPlayerList().getPlayer(data.reviverUUID);
            // When the reviver is null, this compares the player's vehicle with null, so an
            // unmounted target yields true. The reviver null check in the condition below still
            // rejects the case.
            boolean isCarryingTarget = player.getVehicle() == reviver;

            // Vérification de l'exclusivité (empêcher qu'un secouriste en réanime deux à la
            // fois)
            UUID activeTarget = REVIVERS_TO_TARGETS.get(data.reviverUUID);

            // Revive progress requires four things at once: the reviver is online, alive and not
            // downed, the reverse map still points at this player, and the reviver is carrying the
            // target or is within 4 blocks (distance squared 16). Failing any of these cancels the
            // revive and resets its progress to zero.
            if (reviver != null && reviver.isAlive() && !isKnockedOut(reviver)
                    && player.getUUID().equals(activeTarget)
                    && (isCarryingTarget || !(reviver.distanceToSqr(player) > 16.0))) {

                data.reviveTicks++;

                // A progress sync every 5 ticks keeps the client progress bar smooth. The full
                // state is still sent every 20 ticks further down.
                if (data.reviveTicks % 5 == 0) {
                    syncToTracking(player, data, true);
                }

                // Succès complet de la réanimation à terre
                if (data.reviveTicks >= data.maxReviveTicks) {
                    completeBarehandRevive(player, reviver, data);
                    return;
                }
            } else {
                // Interruption de la réanimation due à une distance trop grande ou déconnexion
                cancelRevive(data);
                syncToTracking(player, data, true);
            }
        }

        // Décès irrévocable si le timer atteint zéro
        if (data.ticksRemaining <= 0) {
            player.hurt(player.damageSources().genericKill(), 1000.0f);
            exitKnockout(player, false);
            return;
        }

        // Synchronisation régulière (toutes les secondes pour mettre à jour le HUD du
        // client)
        if (player.tickCount % 20 == 0) {
            syncToTracking(player, data, true);
        }
    }

    // ──── Dégâts reçus à terre ───────────────

    public static void damageDownedPlayer(ServerPlayer player, float effectiveDamage) {
        if (effectiveDamage <= 0.0f)
            return;

        KnockoutData data = ACTIVE_KNOCKOUTS.get(player.getUUID());
        if (data == null)
            return;

        // Chaque point de dégât retire 1.0 seconde (20 ticks) au timer de survie
        // Un coup d'épée (6 dmg) retire donc 6 secondes à terre.
        int penaltyTicks = Math.max(10, Math.round(effectiveDamage * 20.0f));
        data.ticksRemaining -= penaltyTicks;

        // Feedback visuel d'impact de mêlée à terre
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_HURT, SoundSource.PLAYERS, 0.6f, 0.7f);
        spawnBloodParticles(player, 4);

        syncToTracking(player, data, true);

        // Achevé par les coups reçus à terre
        if (data.ticksRemaining <= 0) {
            player.hurt(player.damageSources().genericKill(), 1000.0f);
            exitKnockout(player, false);
        }
    }

    // ──── Coup de grâce (Execution PvP à terre) ────────────────────────

    public static void tickFinisher(ServerPlayer attacker) {
        if (!RPKnockoutConfig.ALLOW_PVP_FINISHER.get())
            return;

        if (isKnockedOut(attacker)) {
            ACTIVE_FINISHERS.remove(attacker.getUUID());
            return;
        }

        // Releasing crouch discards the progress. A message is shown only if a preparation
        // actually existed.
        if (!attacker.isShiftKeyDown()) {
            FinisherData prev = ACTIVE_FINISHERS.remove(attacker.getUUID());
            if (prev != null) {
                attacker.displayClientMessage(Component.literal("§7Préparation du coup de grâce interrompue."), true);
            }
            return;
        }

        ServerPlayer target = null;
        // The range is 3.2 blocks, stored squared (3.2² = 10.24). Each accepted candidate lowers
        // this bound, so the loop keeps the nearest downed player in front of the attacker.
        double nearestSq = 10.24; // Portée d'exécution max : 3.2 blocs
        for (ServerPlayer p : attacker.serverLevel().players()) {
            if (p != attacker && isKnockedOut(p)) {
                double dSq = attacker.distanceToSqr(p);
                if (dSq <= nearestSq) {
                    // Ciblage de regard (le bourreau doit regarder le corps à terre)
                    net.minecraft.world.phys.Vec3 look = attacker.getViewVector(1.0f).normalize();
                    net.minecraft.world.phys.Vec3 toTarget = p.position().subtract(attacker.position()).normalize();
                    // A dot product above 0.25 means the target lies within about 75° of the look
                    // direction. Only position is compared, not eye height.
                    if (look.dot(toTarget) > 0.25) {
                        nearestSq = dSq;
                        target = p;
                    }
                }
            }
        }

        if (target == null) {
            ACTIVE_FINISHERS.remove(attacker.getUUID());
            return;
        }

        FinisherData fd = ACTIVE_FINISHERS.get(attacker.getUUID());
        int reqTicks = (int) Math.round(RPKnockoutConfig.FINISHER_SNEAK_SECONDS.get() * 20.0);

        // Switching to another target restarts the count from zero. The required tick count is
        // read from config only when the entry is created.
        if (fd == null || !fd.targetUUID.equals(target.getUUID())) {
            fd = new FinisherData(attacker.getUUID(), target.getUUID(), reqTicks);
            ACTIVE_FINISHERS.put(attacker.getUUID(), fd);
        }

        fd.ticksCrouched++;
    }

    public static boolean tryExecuteFinisher(ServerPlayer attacker, ServerPlayer target) {
        if (!RPKnockoutConfig.ALLOW_PVP_FINISHER.get())
            return false;

        FinisherData fd = ACTIVE_FINISHERS.get(attacker.getUUID());
        // The execution only succeeds if crouch time has accumulated on this exact target. This
        // function only reads the progress; tickFinisher is what advances it.
        if (fd != null && fd.targetUUID.equals(target.getUUID()) && fd.isReady()) {
            // Mort instantanée du joueur à terre
            target.hurt(target.damageSources().genericKill(), 1000.0f);
            exitKnockout(target, false);
            ACTIVE_FINISHERS.remove(attacker.getUUID());

            // Feedback sonore et visuel de l'exécution
            attacker.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 1.2f, 0.6f);
            attacker.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, SoundSource.PLAYERS, 0.8f, 0.5f);
            spawnBloodParticles(target, 30);

            attacker.displayClientMessage(Component.literal("§4§l☠ Coup de grâce exécuté !"), true);
            return true;
        } else if (fd != null && fd.targetUUID.equals(target.getUUID())) {
            // The remaining time is shown with a floor of 0.1 s, so a value near zero never
            // displays as 0.0.
            float remSec = Math.max(0.1f, (fd.requiredTicks - fd.ticksCrouched) / 20.0f);
            attacker.displayClientMessage(
                    Component.literal("§cRestez accroupi encore §f" + String.format("%.1f", remSec)
                            + "s §cpour préparer le coup de grâce."),
                    true);
            return false;
        } else {
            attacker.displayClientMessage(Component.literal(
                    "§cAccroupissez-vous plusieurs secondes auprès du blessé pour préparer le coup de grâce."), true);
            return false;
        }
    }

    // ──── Abandon (le joueur à terre renonce) ────────────────────

    public static void handleGiveUp(ServerPlayer player) {
        if (!RPKnockoutConfig.ALLOW_GIVE_UP.get())
            return;
        if (!isKnockedOut(player))
            return;

        // Le joueur choisit d'abandonner : mort immédiate
        player.hurt(player.damageSources().genericKill(), 1000.0f);
        // If the damage was absorbed or cancelled, kill() still guarantees death before the state
        // is cleared.
        if (player.isAlive())
            player.kill();
        exitKnockout(player, false);
    }

    // ──── Appel au secours (Signal Ultime à terre) ────────────────────────

    public static void handleCallForHelp(ServerPlayer player) {
        KnockoutData data = ACTIVE_KNOCKOUTS.get(player.getUUID());
        if (data == null)
            return;

        // Verrou de rafraîchissement (évite les spams)
        if (data.callForHelpCooldown > 0) {
            return;
        }

        // Imposer un cooldown de 6 secondes (120 ticks)
        data.callForHelpCooldown = 120;

        // Son d'alerte de détresse
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_HURT, SoundSource.PLAYERS, 1.0f, 0.75f);

        // Application d'un effet Lueur (Glowing) de 3 secondes pour être repéré
        player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                MobEffects.GLOWING, 60, 0, false, false));

        spawnBloodParticles(player, 6);
    }

    // ──── Réanimation à mains nues ────────────────────

    public static void startReviving(ServerPlayer reviver, int targetPlayerId) {
        if (reviver == null || isKnockedOut(reviver))
            return;

        Entity entity = reviver.level().getEntity(targetPlayerId);
        if (!(entity instanceof ServerPlayer))
            return;

        ServerPlayer targetPlayer = (ServerPlayer) entity;

        // Impossible de se réanimer soi-même
        if (targetPlayer == reviver)
            return;

        KnockoutData data = ACTIVE_KNOCKOUTS.get(targetPlayer.getUUID());
        if (data == null)
            return;

        boolean isCarryingTarget = targetPlayer.getVehicle() == reviver;

        // Vérification de proximité (portée max de 4 blocs, sauf si en transport)
        if (!isCarryingTarget && reviver.distanceToSqr(targetPlayer) > 16.0)
            return;

        // Vérification d'exclusivité (Un corps ne peut être réanimé que par une seule personne en même temps)
        if (data.reviverUUID != null && !data.reviverUUID.equals(reviver.getUUID())) {
            ServerPlayer currentReviver = reviver.server.getPlayerList().getPlayer(data.reviverUUID);
            if (currentReviver != null && currentReviver.isAlive() && !isKnockedOut(currentReviver)
                    && (targetPlayer.getVehicle() == currentReviver || currentReviver.distanceToSqr(targetPlayer) <= 16.0)) {
                reviver.displayClientMessage(Component.literal("§eQuelqu'un est déjà en train de secourir ce blessé."), true);
                return;
            }
            // Le réanimateur précédent est trop loin, déconnecté, mort ou à terre : on transfère la charge
            cancelRevive(data);
        }

        // Si je réanime déjà la bonne cible, on ne change rien
        UUID currentTargetUUID = REVIVERS_TO_TARGETS.get(reviver.getUUID());
        // Repeating a request for the same target is a no-op, so progress is not reset.
        if (currentTargetUUID != null && currentTargetUUID.equals(targetPlayer.getUUID()) && reviver.getUUID().equals(data.reviverUUID)) {
            return;
        }

        // Si j'avais une autre piste de secours, je l'abandonne
        if (currentTargetUUID != null && !currentTargetUUID.equals(targetPlayer.getUUID())) {
            KnockoutData prevData = ACTIVE_KNOCKOUTS.get(currentTargetUUID);
            if (prevData != null && reviver.getUUID().equals(prevData.reviverUUID)) {
                cancelRevive(prevData);
                ServerPlayer prevPlayer = reviver.server.getPlayerList().getPlayer(currentTargetUUID);
                if (prevPlayer != null) {
                    syncToTracking(prevPlayer, prevData, true);
                }
            }
        }

        // Nettoyage de sécurité pour s'assurer qu'aucun résidu d'un autre patient ne traîne avec moi
        for (KnockoutData kd : ACTIVE_KNOCKOUTS.values()) {
            if (reviver.getUUID().equals(kd.reviverUUID) && !kd.playerUUID.equals(targetPlayer.getUUID())) {
                cancelRevive(kd);
                ServerPlayer ghostPlayer = reviver.server.getPlayerList().getPlayer(kd.playerUUID);
                if (ghostPlayer != null) {
                    syncToTracking(ghostPlayer, kd, true);
                }
            }
        }

        // Durée de réanimation en ticks, selon la configuration
        int maxTicks = (int) Math.round(RPKnockoutConfig.BAREHAND_REVIVE_TIME_SECONDS.get() * 20.0);

        data.reviverUUID = reviver.getUUID();
        data.reviveTicks = 0;
        data.maxReviveTicks = maxTicks;
        REVIVERS_TO_TARGETS.put(reviver.getUUID(), targetPlayer.getUUID());

        syncToTracking(targetPlayer, data, true);
    }

    public static void stopReviving(ServerPlayer reviver) {
        if (reviver == null) return;

        // 1. Enlever le réanimateur de la liste de suivi primaire
        UUID targetUUID = REVIVERS_TO_TARGETS.remove(reviver.getUUID());
        if (targetUUID != null) {
            KnockoutData data = ACTIVE_KNOCKOUTS.get(targetUUID);
            if (data != null && reviver.getUUID().equals(data.reviverUUID)) {
                cancelRevive(data);
                ServerPlayer targetPlayer = reviver.server.getPlayerList().getPlayer(targetUUID);
                if (targetPlayer != null) {
                    syncToTracking(targetPlayer, data, true);
                }
            }
        }

        // 2. Chercher et nettoyer s'il reste "accroché" à d'autres données par erreur
        for (KnockoutData kd : ACTIVE_KNOCKOUTS.values()) {
            if (reviver.getUUID().equals(kd.reviverUUID)) {
                cancelRevive(kd);
                ServerPlayer leftoverPlayer = reviver.server.getPlayerList().getPlayer(kd.playerUUID);
                if (leftoverPlayer != null) {
                    syncToTracking(leftoverPlayer, kd, true);
                }
            }
        }
    }

    /**
     * This resets the revive on the target. The map entry is removed only if it still links this
     * reviver to this target.
     */
    private static void cancelRevive(KnockoutData data) {
        if (data.reviverUUID != null) {
            REVIVERS_TO_TARGETS.remove(data.reviverUUID, data.playerUUID);
        }
        data.reviverUUID = null;
        data.reviveTicks = 0;
        data.maxReviveTicks = 0;
    }

    private static void completeBarehandRevive(ServerPlayer target, ServerPlayer reviver, KnockoutData data) {
        REVIVERS_TO_TARGETS.remove(reviver.getUUID(), target.getUUID());
        // The reviver is cleared before calling exitKnockout, so stopReviving and the reverse map
        // cleanup there find nothing left to undo.
        data.reviverUUID = null;

        // Coût en faim du sauveteur
        int hungerCost = RPKnockoutConfig.BAREHAND_HUNGER_COST.get();
        // The hunger cost never takes food below 0, and it is skipped entirely when the reviver is
        // already at 0.
        if (hungerCost > 0 && reviver.getFoodData().getFoodLevel() > 0) {
            reviver.getFoodData().setFoodLevel(Math.max(0, reviver.getFoodData().getFoodLevel() - hungerCost));
        }
        exitKnockout(target, true);
    }

    // ──── Réanimation immédiate ────────────────────

    public static void reviveImmediate(ServerPlayer target, ServerPlayer reviver, float healAmount) {
        if (!isKnockedOut(target))
            return;
        // exitKnockout already raises health to its floor. healAmount only applies if it is higher
        // than the result.
        exitKnockout(target, true);

        // Porte la vie au montant demandé s'il est supérieur à la vie actuelle
        if (healAmount > target.getHealth()) {
            target.setHealth(healAmount);
            if (target.connection != null) {
                target.connection.send(new net.minecraft.network.protocol.game.ClientboundSetHealthPacket(
                        target.getHealth(),
                        target.getFoodData().getFoodLevel(),
                        target.getFoodData().getSaturationLevel()));
            }
        }
    }

    public static void reviveAndCure(ServerPlayer target, ServerPlayer reviver) {
        if (!isKnockedOut(target))
            return;

        // 1. Réanimation immédiate avec restauration totale des points de vie maximum
        reviveImmediate(target, reviver, target.getMaxHealth());

        // 2. Arrêt complet du saignement (Medical RP)
        clearBleeding(target);
    }

    /**
     * The effect and the balise flag are both cleared, because tickPlayer treats either one as
     * bleeding. The profile is synced only when the flag actually changed.
     */
    public static void clearBleeding(ServerPlayer player) {
        if (player == null)
            return;
        player.removeEffect(EryndorrpCoreModMobEffects.BLEEDING);
        try {
            ItemStack balise = HeadTraumaTracker.findOwnedBalise(player);
            if (!balise.isEmpty()) {
                CompoundTag tag = HeadTraumaTracker.getCustomTagCopy(balise);
                if (tag.getBoolean("IsBleedingBlood")) {
                    tag.putBoolean("IsBleedingBlood", false);
                    net.minecraft.world.item.component.CustomData customData = net.minecraft.world.item.component.CustomData
                            .of(tag);
                    balise.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, customData);
                    ProfileService.syncActiveProfileMedicalData(player, tag);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The reviver is sent as an entity id. It falls back to -1 when there is no reviver or the
     * reviver is offline.
     */
    public static void syncToTracking(ServerPlayer player, KnockoutData data, boolean isKnockedOut) {
        int reviverId = -1;
        if (data.reviverUUID != null) {
            ServerPlayer reviver = player.server.getPlayerList().getPlayer(data.reviverUUID);
            if (reviver != null) {
                reviverId = reviver.getId();
            }
        }
        SyncKnockoutStateMessage msg = new SyncKnockoutStateMessage(
                player.getId(),
                isKnockedOut,
                data.ticksRemaining,
                data.maxTicks,
                reviverId,
                data.getReviveProgress());
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, msg);
    }

    private static void spawnBloodParticles(ServerPlayer player, int count) {
        if (player.serverLevel() != null) {
            org.joml.Vector3f bloodColor = new org.joml.Vector3f(0.8f, 0.0f, 0.0f);
            net.minecraft.core.particles.DustParticleOptions bloodDust = new net.minecraft.core.particles.DustParticleOptions(
                    bloodColor, 1.0f);
            player.serverLevel().sendParticles(
                    bloodDust,
                    player.getX(), player.getY() + 0.2, player.getZ(),
                    count, 0.25, 0.05, 0.25, 0.02);
        }
    }
}
