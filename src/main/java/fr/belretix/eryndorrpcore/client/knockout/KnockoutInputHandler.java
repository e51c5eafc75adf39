package fr.belretix.eryndorrpcore.client.knockout;

import com.mojang.blaze3d.platform.InputConstants;

import fr.belretix.eryndorrpcore.carry.client.CarryClientManager;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModKeyMappings;
import fr.belretix.eryndorrpcore.network.knockout.ReviveInteractMessage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * Handler d'entrées pour le système de Knock-Out.
 * Bloque les attaques, interactions, saut et sprint et ralentit le déplacement
 * pendant que le joueur est KO, et gère la réanimation par clic droit.
 */
@EventBusSubscriber(modid = "eryndorrp_core", value = Dist.CLIENT)
public class KnockoutInputHandler {

    // --- CIBLE DE RÉANIMATION EN COURS ---
    private static int activeReviveTargetId = -1;

    /**
     * -1 means no revive is in progress.
     */
    public static int getActiveReviveTargetId() {
        return activeReviveTargetId;
    }

    /**
     * Détermine si le bouton de give-up est enfoncé (hors menu).
     */
    public static boolean isGiveUpHeld() {
        Minecraft mc = Minecraft.getInstance();
        // Returns false with a screen open, so keys pressed in menus never count as giving up.
        if (mc.getWindow() == null || mc.screen != null) {
            return false;
        }

        // 1. Vérification standard Minecraft
        if (EryndorrpCoreModKeyMappings.GIVE_UP.isDown()) {
            return true;
        }

        // 2. Vérification native par GLFW/InputConstants
        InputConstants.Key boundKey = EryndorrpCoreModKeyMappings.GIVE_UP.getKey();
        if (boundKey != null && boundKey != InputConstants.UNKNOWN) {
            long windowHandle = mc.getWindow().getWindow();
            if (boundKey.getType() == InputConstants.Type.KEYSYM) {
                return InputConstants.isKeyDown(windowHandle, boundKey.getValue());
            } else if (boundKey.getType() == InputConstants.Type.MOUSE) {
                return GLFW.glfwGetMouseButton(windowHandle, boundKey.getValue()) == GLFW.GLFW_PRESS;
            }
        }

        return false;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;

        // Timers and finisher state are advanced before this tick's input is handled.
        KnockoutClientManager.tickClient();

        // Verrouillage local et réanimation
        if (KnockoutClientManager.isLocalKnockedOut()) {
            // Si une réanimation était en cours, l'annuler
            if (activeReviveTargetId != -1) {
                // Becoming KO cancels any revive this player was performing and tells the server
                // it stopped.
                PacketDistributor.sendToServer(new ReviveInteractMessage(activeReviveTargetId, false));
                activeReviveTargetId = -1;
            }
            
            // Déclencher l'appel au secours (uniquement hors menu)
            if (mc.screen == null && EryndorrpCoreModKeyMappings.CALL_FOR_HELP.consumeClick()) {
                KnockoutClientManager.triggerCallForHelp();
            }

            // Mettre à jour le bouton de give-up pendant le tick client
            KnockoutClientManager.updateGiveUpInput(isGiveUpHeld());

            // Consommer et annuler les clics d'attaque et d'utilisation
            while (mc.options.keyAttack.consumeClick()) {}
            mc.options.keyAttack.setDown(false);
            while (mc.options.keyUse.consumeClick()) {}
            mc.options.keyUse.setDown(false);

            // Désactiver saut, sprint, lâcher et échange de main
            while (mc.options.keyJump.consumeClick()) {}
            mc.options.keyJump.setDown(false);

            while (mc.options.keySprint.consumeClick()) {}
            mc.options.keySprint.setDown(false);

            while (mc.options.keyDrop.consumeClick()) {}
            mc.options.keyDrop.setDown(false);

            while (mc.options.keySwapOffhand.consumeClick()) {}
            mc.options.keySwapOffhand.setDown(false);

            // --- BLOCAGE DES ACTIONS DU MOD EPIC FIGHT ---
            fr.belretix.eryndorrpcore.compat.epicfight.EpicFightClientCompat.blockClientActions(mc);

            // --- LIMITATION DE LA VITESSE HORIZONTALE AU SOL ---
            if (!player.isPassenger() && player.onGround()) {
                Vec3 delta = player.getDeltaMovement();
                double horizSpeedSq = delta.x * delta.x + delta.z * delta.z;
                double maxCrawlingSpeed = 0.08D;
                if (horizSpeedSq > maxCrawlingSpeed * maxCrawlingSpeed) {
                    double scale = maxCrawlingSpeed / Math.sqrt(horizSpeedSq);
                    player.setDeltaMovement(delta.x * scale, delta.y, delta.z * scale);
                }
            }
        } else {
            // Pas KO local : vérifier si on essaie de réanimer un autre joueur
            boolean isRightClicking = mc.options.keyUse.isDown();
            CarryClientManager.ClientCarryPair carryPair = CarryClientManager.getCarrierPair(player);

            // Carrying a KO player takes precedence over aim-based revive and needs no
            // line-of-sight check.
            boolean isCarryingKO = carryPair != null && KnockoutClientManager.isPlayerKnockedOut(carryPair.carriedId());

            if (isCarryingKO) {
                // On porte un joueur KO : clic droit pour le réanimer
                int carriedId = carryPair.carriedId();
                if (isRightClicking) {
                    // A start message is sent only when the target changes, with a stop sent for
                    // the previous target first, so holding the button does not resend every tick.
                    if (activeReviveTargetId != carriedId) {
                        if (activeReviveTargetId != -1) {
                            PacketDistributor.sendToServer(new ReviveInteractMessage(activeReviveTargetId, false));
                        }
                        activeReviveTargetId = carriedId;
                        PacketDistributor.sendToServer(new ReviveInteractMessage(activeReviveTargetId, true));
                    }
                } else {
                    if (activeReviveTargetId != -1) {
                        PacketDistributor.sendToServer(new ReviveInteractMessage(activeReviveTargetId, false));
                        activeReviveTargetId = -1;
                    }
                }
            } else if (isRightClicking && !player.isShiftKeyDown()) {
                // Clic droit sans s'accroupir : réanimer le joueur KO visé
                Player currentTarget = null;

                // On vérifie d'abord si le joueur ciblé est toujours KO, à portée (4 blocs), regardé et visible
                if (activeReviveTargetId != -1 && mc.level != null) {
                    if (mc.level.getEntity(activeReviveTargetId) instanceof Player p) {
                        if (p.isAlive() && KnockoutClientManager.isPlayerKnockedOut(activeReviveTargetId) && player.distanceToSqr(p) <= 16.0) {
                            Vec3 eyePos = player.getEyePosition(1.0f);
                            Vec3 targetCenter = p.position().add(0, 0.3, 0);
                            Vec3 toTarget = targetCenter.subtract(eyePos);
                            Vec3 viewVec = player.getViewVector(1.0f).normalize();
                            
                            // A near-zero vector skips the angle test so it cannot normalise to
                            // NaN.
                            if (toTarget.lengthSqr() < 1.0E-4 || viewVec.dot(toTarget.normalize()) > 0.25) {
                                ClipContext blockClip = new ClipContext(eyePos, targetCenter, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player);
                                if (mc.level.clip(blockClip).getType() == HitResult.Type.MISS) {
                                    currentTarget = p;
                                }
                            }
                        }
                    }
                }

                // Si le joueur actuel n'est pas valide, on cherche une nouvelle cible (personne en KO avec le regard en portée)
                if (currentTarget == null) {
                    // The old target is stopped before searching. A new target must lie within 3.5
                    // blocks, closer than the 4-block keep range.
                    if (activeReviveTargetId != -1) {
                        PacketDistributor.sendToServer(new ReviveInteractMessage(activeReviveTargetId, false));
                        activeReviveTargetId = -1;
                    }
                    
                    // Chercher un joueur KO dans le viseur à 3.5 blocs
                    Player newTarget = KnockoutClientManager.findNearbyKnockedOutPlayer(player, 3.5);
                    if (newTarget != null) {
                        activeReviveTargetId = newTarget.getId();
                        PacketDistributor.sendToServer(new ReviveInteractMessage(activeReviveTargetId, true));
                    }
                }
            } else {
                // Annuler si clic droit relâché ou joueur accroupi
                if (activeReviveTargetId != -1) {
                    PacketDistributor.sendToServer(new ReviveInteractMessage(activeReviveTargetId, false));
                    activeReviveTargetId = -1;
                }
            }
        }
    }

    /**
     * Pendant l'état KO : coupe le saut et l'accroupissement, annule attaques et interactions,
     * et réduit les impulsions de déplacement.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMovementInputUpdate(MovementInputUpdateEvent event) {
        if (KnockoutClientManager.isLocalKnockedOut()) {
            Minecraft mc = Minecraft.getInstance();
            // S'assurer que les actions d'Epic Fight sont bloquées
            fr.belretix.eryndorrpcore.compat.epicfight.EpicFightClientCompat.blockClientActions(mc);
            
            // Intercepter et annuler les clics souris d'attaque et d'interaction
            while (mc.options.keyAttack.consumeClick()) {}
            mc.options.keyAttack.setDown(false);
            while (mc.options.keyUse.consumeClick()) {}
            mc.options.keyUse.setDown(false);

            // Clearing jump and crouch here also stops crouch-based actions while KO.
            event.getInput().jumping = false;
            event.getInput().shiftKeyDown = false;
            // --- RAMPER : IMPULSIONS RÉDUITES À 28% ---
            event.getInput().forwardImpulse *= 0.28f;
            event.getInput().leftImpulse *= 0.28f;
        }
    }

    /**
     * Annule les clics de souris hors menu pendant le KO.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMouseButtonPre(InputEvent.MouseButton.Pre event) {
        if (KnockoutClientManager.isLocalKnockedOut()) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.screen == null) {
                // Mouse buttons are cancelled only with no screen open, so menus stay usable while
                // KO.
                event.setCanceled(true);
            }
        }
    }

    /**
     * Annule les interactions (attaque, utilisation, sélection) et le geste de la main pendant le KO.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onInteractionKeyMappingTriggered(InputEvent.InteractionKeyMappingTriggered event) {
        if (KnockoutClientManager.isLocalKnockedOut()) {
            // Turning off the swing also stops the arm animation from playing for cancelled
            // actions.
            event.setSwingHand(false);
            event.setCanceled(true);
        }
    }

    /**
     * Annule les actions clavier pendant le KO, hors menu.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onKeyInput(InputEvent.Key event) {
        if (KnockoutClientManager.isLocalKnockedOut()) {
            Minecraft mc = Minecraft.getInstance();
            // Key actions are blocked only with no screen open, so typing in menus still works.
            if (mc.screen == null) {
                fr.belretix.eryndorrpcore.compat.epicfight.EpicFightClientCompat.blockClientActions(mc);
                // Intercepter les clics clavier directement
                while (mc.options.keyAttack.consumeClick()) {}
                mc.options.keyAttack.setDown(false);
                while (mc.options.keyUse.consumeClick()) {}
                mc.options.keyUse.setDown(false);
                while (mc.options.keyJump.consumeClick()) {}
                mc.options.keyJump.setDown(false);
                while (mc.options.keySprint.consumeClick()) {}
                mc.options.keySprint.setDown(false);
                while (mc.options.keyDrop.consumeClick()) {}
                mc.options.keyDrop.setDown(false);
                while (mc.options.keySwapOffhand.consumeClick()) {}
                mc.options.keySwapOffhand.setDown(false);
            }
        }
    }


}
