/*
 * Runs the server side of carrying one player on another's back. A sneaking, empty-handed
 * main-hand click on a player carries the target at once if they are incapacitated. Otherwise it
 * stores a timed request, which the target answers with clickable /carry accept or /carry deny
 * commands. Active sessions sit in two maps, one keyed by carrier UUID and one by carried UUID;
 * startCarrying fills both together and stopCarrying clears both before it undoes the mount, the
 * speed modifier and the client sync. The per-player tick advances sessions, ends them on sneak,
 * death, deep water or a lost mount, and counts pending requests down. Logout also ends sessions
 * and drops requests.
 */
package fr.belretix.eryndorrpcore.carry;

import fr.belretix.eryndorrpcore.EryndorrpCoreMod;
import fr.belretix.eryndorrpcore.compat.emotecraft.EmotecraftCompat;
import fr.belretix.eryndorrpcore.config.RPCarryConfig;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects;
import fr.belretix.eryndorrpcore.knockout.KnockoutManager;
import fr.belretix.eryndorrpcore.network.carry.SyncCarryStateMessage;
import fr.belretix.eryndorrpcore.profile.ProfileService;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.vehicle.DismountHelper;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

@EventBusSubscriber
public class CarryServerHandler {
    /**
     * Fixed id of the carry speed modifier, so startCarrying can replace it and stopCarrying can
     * remove it without keeping a reference to the modifier.
     */
    private static final ResourceLocation CARRY_SLOWNESS_ID = ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "carry_slowness");

    // Stocke la session de portage indexée par l'UUID du porteur
    private static final Map<UUID, CarryState.CarrySession> SESSIONS_BY_CARRIER = new ConcurrentHashMap<>();
    // Stocke la session de portage indexée par l'UUID du porté
    private static final Map<UUID, CarryState.CarrySession> SESSIONS_BY_CARRIED = new ConcurrentHashMap<>();
    
    // Stocke les demandes de portage en attente indexées par l'UUID de la cible
    private static final Map<UUID, CarryState.PendingCarryRequest> PENDING_REQUESTS = new ConcurrentHashMap<>();

    /**
     * Only a server-side, main-hand, sneaking, empty-handed click within 3 blocks (squared
     * distance 9) goes on to a carry or a request.
     */
    @SubscribeEvent
    public static void onPlayerInteract(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide()) return;
        // The interaction event fires once per hand, so keeping only MAIN_HAND stops one click
        // from sending two requests.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        if (event.getTarget() instanceof ServerPlayer targetPlayer && event.getEntity() instanceof ServerPlayer carrier) {
            if (!carrier.isShiftKeyDown()) return;

            if (!carrier.getMainHandItem().isEmpty()) return;

            // Distance de portée (3 cases)
            if (carrier.distanceToSqr(targetPlayer) > 9.0) return;

            // Vérifier si le porteur a déjà quelqu'un ou est déjà porté
            if (isCarrier(carrier.getUUID()) || isCarried(carrier.getUUID()) || carrier.isPassenger() || !carrier.getPassengers().isEmpty()) {
                carrier.displayClientMessage(Component.literal("§cVous ne pouvez pas porter en ce moment."), true);
                // Cancelling blocks the vanilla interaction even though the carry is refused.
                event.setCanceled(true);
                return;
            }

            // Vérifier si la cible est déjà portée ou porte quelqu'un
            if (isCarrier(targetPlayer.getUUID()) || isCarried(targetPlayer.getUUID()) || targetPlayer.isPassenger() || !targetPlayer.getPassengers().isEmpty()) {
                carrier.displayClientMessage(Component.literal("§cCette personne ne peut pas être portée en ce moment."), true);
                event.setCanceled(true);
                return;
            }

            // From here the click is used up in both branches, so no vanilla entity interaction
            // follows.
            event.setCanceled(true);

            // Vérifier si la cible est paralysée, assommée ou épuisée
            boolean isIncapacitated = isIncapacitated(targetPlayer);

            if (isIncapacitated) {
                // Portage direct sans demande pour les personnes incapables de répondre
                startCarrying(carrier, targetPlayer, CarryType.SAC_DE_PATATE);
                carrier.displayClientMessage(Component.literal("§c[Secours] §eVous hissez §6" + ProfileService.getRoleplayName(targetPlayer) + " §een sac de patates sur votre dos."), true);
                targetPlayer.displayClientMessage(Component.literal("§c[Secours] §6" + ProfileService.getRoleplayName(carrier) + " §evous a hissé sur son dos."), true);
            } else {
                // Envoyer une requête de portage à la cible
                sendCarryRequest(carrier, targetPlayer, CarryType.SAC_DE_PATATE);
            }
        }
    }

    /**
     * Targets counted as unable to answer are carried without a request: knocked out, under either
     * mod effect, or at 6 health or less, e.g. 6.0 counts while 6.5 does not.
     */
    private static boolean isIncapacitated(ServerPlayer player) {
        if (KnockoutManager.isKnockedOut(player)) return true;
        if (player.hasEffect(EryndorrpCoreModMobEffects.FORCED_REST_DEBUFF)) return true;
        if (player.hasEffect(EryndorrpCoreModMobEffects.PARALYSIS)) return true;
        // Si la cible a moins ou égal à 6 PV, on considère qu'elle est proche d'un état critique/paralysé
        return player.getHealth() <= 6.0f;
    }

    /**
     * The request is keyed by target, so a newer request from anyone replaces the target's earlier
     * one; its 300 ticks last about 15 seconds at 20 ticks per second.
     */
    private static void sendCarryRequest(ServerPlayer carrier, ServerPlayer target, CarryType type) {
        String carrierRpName = ProfileService.getRoleplayName(carrier);
        // The scoreboard name goes into the click commands and is checked back by
        // acceptCarryRequest, while the roleplay name is only shown as text.
        String carrierScoreboardName = carrier.getScoreboardName();

        // Enregistrer la demande
        CarryState.PendingCarryRequest request = new CarryState.PendingCarryRequest(
            carrier.getUUID(), target.getUUID(), carrierScoreboardName, type, 300);
        PENDING_REQUESTS.put(target.getUUID(), request);

        // Construire la notification interactive avec boutons cliquables
        MutableComponent acceptBtn = Component.literal(" [✔ ACCEPTER] ")
                .withStyle(s -> s.withColor(ChatFormatting.GREEN)
                        .withBold(true)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/carry accept " + carrierScoreboardName))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Cliquer pour accepter d'être porté(e)"))));

        MutableComponent denyBtn = Component.literal(" [✖ REFUSER] ")
                .withStyle(s -> s.withColor(ChatFormatting.RED)
                        .withBold(true)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/carry deny " + carrierScoreboardName))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Cliquer pour refuser d'être porté(e)"))));

        MutableComponent message = Component.literal("§6" + carrierRpName + " §esouhaite vous porter sur son dos en sac de patates.")
                .append(acceptBtn)
                .append(denyBtn);

        // The offer goes to chat so the buttons can be clicked, while the carrier's confirmation
        // goes to the action bar (overlay flag true).
        target.sendSystemMessage(message);
        carrier.displayClientMessage(Component.literal("§eDemande de portée envoyée à §6" + ProfileService.getRoleplayName(target) + "§e..."), true);
    }

    /**
     * A given carrier name must match the stored scoreboard name ignoring case, while a null or
     * empty name accepts whatever request is pending. The request is removed before the carrier
     * checks, so any failure after that point still uses it up.
     */
    public static void acceptCarryRequest(ServerPlayer target, String carrierScoreboardName) {
        CarryState.PendingCarryRequest request = PENDING_REQUESTS.get(target.getUUID());
        if (request != null && !request.isExpired()) {
            // Si un carrier scoreboard name est spécifié dans la commande, on vérifie que ça correspond
            if (carrierScoreboardName != null && !carrierScoreboardName.isEmpty() && !carrierScoreboardName.equalsIgnoreCase(request.getCarrierName())) {
                target.displayClientMessage(Component.literal("§cCette demande ne provient pas de ce joueur."), true);
                return;
            }
            PENDING_REQUESTS.remove(target.getUUID());
            
            ServerPlayer carrier = target.server.getPlayerList().getPlayer(request.getCarrierUUID());
            // Accepting allows up to 4 blocks (squared 16), wider than the 3-block reach needed to
            // send the request; an offline carrier gives null here.
            if (carrier != null && carrier.isAlive() && !(carrier.distanceToSqr(target) > 16.0)) {
                // S'assurer qu'aucun des deux n'est maintenant engagé
                if (isCarrier(carrier.getUUID()) || isCarried(carrier.getUUID()) || carrier.isPassenger() || !carrier.getPassengers().isEmpty()
                        || isCarrier(target.getUUID()) || isCarried(target.getUUID()) || target.isPassenger() || !target.getPassengers().isEmpty()) {
                    target.displayClientMessage(Component.literal("§cAction impossible actuellement."), true);
                    return;
                }
                startCarrying(carrier, target, request.getCarryType());
            } else {
                target.displayClientMessage(Component.literal("§cLe porteur n'est plus à proximité."), true);
            }
        } else {
            target.displayClientMessage(Component.literal("§cAucune demande de portée en attente."), true);
        }
    }

    /**
     * Removing first makes a second deny do nothing; the name argument is not compared, so any
     * pending request for the target is refused.
     */
    public static void denyCarryRequest(ServerPlayer target, String carrierScoreboardName) {
        CarryState.PendingCarryRequest request = PENDING_REQUESTS.remove(target.getUUID());
        if (request != null) {
            target.displayClientMessage(Component.literal("§eVous avez refusé la demande de portée."), true);
            ServerPlayer carrier = target.server.getPlayerList().getPlayer(request.getCarrierUUID());
            if (carrier != null) {
                carrier.displayClientMessage(Component.literal("§c" + ProfileService.getRoleplayName(target) + " a refusé votre demande de portée."), true);
            }
        }
    }

    /**
     * Either party can end the carry; a carried player ends it through the carrier UUID, because
     * stopCarrying is keyed by carrier.
     */
    public static void dropOrDismount(ServerPlayer player) {
        if (isCarrier(player.getUUID())) {
            stopCarrying(player.getUUID());
        } else if (isCarried(player.getUUID())) {
            CarryState.CarrySession session = SESSIONS_BY_CARRIED.get(player.getUUID());
            if (session != null) {
                stopCarrying(session.getCarrierUUID());
            }
        }
    }

    /**
     * Mounts the target, records the session, slows the carrier and syncs clients. Callers check
     * first that neither player is already in a carry or mount, because each map holds one session
     * per UUID and a second put would overwrite it.
     */
    public static void startCarrying(ServerPlayer carrier, ServerPlayer target, CarryType carryType) {
        // Faire monter la cible sur le porteur
        target.startRiding(carrier, true);

        // Envoyer la liste des passagers au porteur et aux joueurs proches
        ClientboundSetPassengersPacket packetPassengers = new ClientboundSetPassengersPacket(carrier);
        // The passengers packet goes to the carrier and to every other player in the level within
        // 128 blocks (squared 16384), so those clients show the rider mounted.
        carrier.connection.send(packetPassengers);
        if (carrier.level() instanceof ServerLevel serverLevel) {
            for (ServerPlayer p : serverLevel.players()) {
                if (p != carrier && p.distanceToSqr(carrier) < 16384.0) {
                    p.connection.send(packetPassengers);
                }
            }
        }

        // Enregistrer la session
        CarryState.CarrySession session = new CarryState.CarrySession(carrier.getUUID(), target.getUUID(), carryType);
        // Both maps hold the same session object, so the tick count advanced in the carrier's tick
        // is the one read in the carried player's tick.
        SESSIONS_BY_CARRIER.put(carrier.getUUID(), session);
        SESSIONS_BY_CARRIED.put(target.getUUID(), session);

        // Modifier la vitesse de déplacement du porteur
        AttributeInstance speedAttr = carrier.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speedAttr != null) {
            // Supprimer l'éventuel ancien bonus d'encombrement pour s'assurer de repartir de la vitesse de base
            speedAttr.removeModifier(CARRY_SLOWNESS_ID);
            double slowness = RPCarryConfig.getCarrySlowness();
            // Slowness is a fraction, and ADD_MULTIPLIED_BASE adds base times amount, so 0.3 turns
            // a base speed of 0.1 into 0.1 + 0.1 × -0.3 = 0.07; zero or a negative value adds no
            // modifier.
            if (slowness > 0.0) {
                // On applique un modificateur multiplicatif pour ralentir le joueur selon le pourcentage configuré
                speedAttr.addTransientModifier(new AttributeModifier(
                        CARRY_SLOWNESS_ID,
                        -slowness,
                        AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
            // The percent is the rounded fraction, e.g. 0.3 logs as 30%.
            EryndorrpCoreMod.LOGGER.info("[Carry] Applied movement speed modifier of -{} ({}%) to carrier {}", 
                    slowness, (int) Math.round(slowness * 100), carrier.getScoreboardName());
        }

        // Synchroniser l'état de portage avec les clients
        SyncCarryStateMessage packet = new SyncCarryStateMessage(carrier.getId(), target.getId(), carryType.getId(), true);
        // Sent around both players, since the players tracking the carrier and the target may
        // differ.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(carrier, packet);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(target, packet);

        // Déclencher l'émote de portage sur Emotecraft si présente
        EmotecraftCompat.playCarryEmote(carrier, target);

        carrier.swing(InteractionHand.MAIN_HAND, true);
        carrier.level().playSound(null, carrier.getX(), carrier.getY(), carrier.getZ(),
                SoundEvents.ARMOR_EQUIP_GENERIC.value(), SoundSource.PLAYERS, 0.8f, 1.2f);
    }

    /**
     * Both map entries are removed first, so a repeat call, such as one from the carried player's
     * tick in the same server tick, returns early. Each party is handled only if found online, so
     * a session whose partner has left still cleans up the part that remains.
     */
    public static void stopCarrying(UUID carrierUUID) {
        CarryState.CarrySession session = SESSIONS_BY_CARRIER.remove(carrierUUID);
        if (session == null) return;
        SESSIONS_BY_CARRIED.remove(session.getCarriedUUID());

        ServerPlayer carrier = null;
        ServerPlayer carried = null;

        // Scans online players for both UUIDs; either one stays null if that player is gone.
        for (ServerPlayer player : ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayers()) {
            if (player.getUUID().equals(session.getCarrierUUID())) {
                carrier = player;
            } else if (player.getUUID().equals(session.getCarriedUUID())) {
                carried = player;
            }
        }

        if (carrier != null) {
            // Ejecter le passager côté serveur
            carrier.ejectPassengers();

            // Envoyer le paquet pour mettre à jour la liste des passagers de tous les clients concernés
            ClientboundSetPassengersPacket packetDismount = new ClientboundSetPassengersPacket(carrier);
            carrier.connection.send(packetDismount);
            if (carrier.level() instanceof ServerLevel serverLevel) {
                for (ServerPlayer p : serverLevel.players()) {
                    if (p != carrier && p.distanceToSqr(carrier) < 16384.0) {
                        p.connection.send(packetDismount);
                    }
                }
            }

            // Supprimer le modificateur de vitesse
            AttributeInstance speedAttr = carrier.getAttribute(Attributes.MOVEMENT_SPEED);
            // Removing by id undoes the slowdown whatever amount was configured.
            if (speedAttr != null) {
                speedAttr.removeModifier(CARRY_SLOWNESS_ID);
            }

            EryndorrpCoreMod.LOGGER.info("[Carry] Carrier {} stopped carrying, removed slowness modifier.", carrier.getScoreboardName());
        }

        if (carried != null) {
            // Arrêter l'animation d'Emotecraft sur le joueur porté
            EmotecraftCompat.stopCarryEmote(carried);

            // S'assurer qu'il n'est plus ridé
            if (carried.getVehicle() != null) {
                // ejectPassengers only runs when the carrier is online, so the rider is also
                // dismounted from its own side here.
                carried.stopRiding();
            }

            // Le déposer à un emplacement sûr près du porteur, sinon à la position du porteur
            if (carrier != null) {
                // The drop point is searched around the carrier's block; with no carrier online,
                // the carried player stays where they are.
                Vec3 safePos = DismountHelper.findSafeDismountLocation(EntityType.PLAYER, carrier.level(), carrier.blockPosition(), false);
                if (safePos != null) {
                    carried.teleportTo(safePos.x, safePos.y, safePos.z);
                } else {
                    carried.teleportTo(carrier.getX(), carrier.getY(), carrier.getZ());
                }
            }
        }

        // Envoyer le paquet de fin d'animation (CarryType NONE)
        int carrierId = (carrier != null) ? carrier.getId() : -1;
        // -1 is sent for a party that was not found online.
        int carriedId = (carried != null) ? carried.getId() : -1;
        SyncCarryStateMessage packet = new SyncCarryStateMessage(carrierId, carriedId, CarryType.NONE.getId(), false);
        // The end message goes to every player in the carrier's level, or in the carried player's
        // level when the carrier is gone; with neither online, nothing is sent.
        if (carrier != null && carrier.level() instanceof ServerLevel serverLevel) {
            for (ServerPlayer p : serverLevel.players()) {
                PacketDistributor.sendToPlayer(p, packet);
            }
        } else if (carried != null && carried.level() instanceof ServerLevel serverLevel) {
            for (ServerPlayer p : serverLevel.players()) {
                PacketDistributor.sendToPlayer(p, packet);
            }
        }
    }

    /**
     * Cancels suffocation for any player riding another player, whether or not a session here
     * tracks them.
     */
    @SubscribeEvent
    public static void onIncomingDamage(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        // Bloquer les dégâts par étouffement (IN_WALL) si la cible est portée par un joueur
        if (event.getSource().is(net.minecraft.world.damagesource.DamageTypes.IN_WALL)) {
            if (event.getEntity() instanceof net.minecraft.world.entity.player.Player player) {
                if (player.isPassenger() && player.getVehicle() instanceof net.minecraft.world.entity.player.Player) {
                    event.setCanceled(true);
                }
            }
        }
    }

    /**
     * Each tick runs carrier checks, then carried checks, then the request countdown; a return
     * after stopCarrying skips the rest for that player in that tick, including their own request
     * countdown.
     */
    @SubscribeEvent
    public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) return;
        if (event.getEntity() instanceof ServerPlayer player) {
            UUID playerUUID = player.getUUID();

            // 1. Logique de mise à jour du porteur
            if (isCarrier(playerUUID)) {
                CarryState.CarrySession session = SESSIONS_BY_CARRIER.get(playerUUID);
                if (session != null) {
                    // ticksElapsed starts at 0, so the lost-mount checks below only apply once
                    // more than 10 ticks have passed.
                    session.incrementTick();
                    // Mémoriser que la touche Shift a été relâchée depuis le début du portage
                    if (!player.isShiftKeyDown()) {
                        // The carrier is sneaking when the carry starts, so a sneak drops the
                        // target only after the key has been released once; otherwise the first
                        // tick would end the carry.
                        session.setHasReleasedSneak(true);
                    }
                }

                // Rupture si le joueur appuie à nouveau sur Shift
                if (player.isShiftKeyDown() && session != null && session.hasReleasedSneak()) {
                    stopCarrying(playerUUID);
                    return;
                }

                // Rupture si le porteur meurt, tombe dans l'eau, ou que la cible n'est plus sur son dos
                if (!player.isAlive() || (player.isInWater() && player.getFluidHeight(net.minecraft.tags.FluidTags.WATER) > 0.8) ||
                        (session != null && session.getTicksElapsed() > 10 && player.getPassengers().isEmpty())) {
                    // Water ends the carry only when its height at the carrier passes 0.8, so
                    // shallow water does not.
                    stopCarrying(playerUUID);
                    return;
                }

                // Empêcher de sprinter
                if (RPCarryConfig.shouldPreventSprint() && player.isSprinting()) {
                    // Sprint is cleared on every tick rather than once, so a new sprint is stopped
                    // on the next tick.
                    player.setSprinting(false);
                }
            }

            // 2. Logique de mise à jour du porté
            if (isCarried(playerUUID)) {
                CarryState.CarrySession session = SESSIONS_BY_CARRIED.get(playerUUID);
                
                // Se libérer si le porté appuie sur Shift (et n'est pas K.O.)
                boolean isKO = KnockoutManager.isKnockedOut(player);
                // A knocked-out rider cannot free themselves by sneaking, but leaving the vehicle
                // after the 10-tick grace, or dying, still ends the carry; with a null session
                // nothing happens and the tick goes on.
                if ((!isKO && player.isShiftKeyDown()) || 
                    (session != null && session.getTicksElapsed() > 10 && player.getVehicle() == null) ||
                    !player.isAlive()) {
                    if (session != null) {
                        stopCarrying(session.getCarrierUUID());
                        return;
                    }
                }
            }

            // 3. Expiration des demandes de portage
            CarryState.PendingCarryRequest request = PENDING_REQUESTS.get(playerUUID);
            // Requests are keyed by target, so each one counts down only in its target's tick.
            // When it expires, the carrier gets a message if still online and the target is not
            // told.
            if (request != null) {
                request.decrementTick();
                if (request.isExpired()) {
                    PENDING_REQUESTS.remove(playerUUID);
                    ServerPlayer carrier = player.server.getPlayerList().getPlayer(request.getCarrierUUID());
                    if (carrier != null) {
                        carrier.displayClientMessage(Component.literal("§cLa demande de portée a expiré."), true);
                    }
                }
            }
        }
    }

    /**
     * Logout ends any session the player is in, from either side, and drops a request aimed at
     * them; requests they sent as carrier stay until they expire or are answered.
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID uuid = event.getEntity().getUUID();
        if (isCarrier(uuid)) {
            stopCarrying(uuid);
        } else if (isCarried(uuid)) {
            CarryState.CarrySession session = SESSIONS_BY_CARRIED.get(uuid);
            if (session != null) {
                stopCarrying(session.getCarrierUUID());
            }
        }
        PENDING_REQUESTS.remove(uuid);
    }

    /**
     * True from startCarrying until stopCarrying removes the carrier entry.
     */
    public static boolean isCarrier(UUID uuid) {
        return SESSIONS_BY_CARRIER.containsKey(uuid);
    }

    public static boolean isCarried(UUID uuid) {
        return SESSIONS_BY_CARRIED.containsKey(uuid);
    }
}
