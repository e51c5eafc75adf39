/*
 * Holds at most one pending woodcutting minigame per player, keyed by UUID, and applies its
 * outcome. The TreeChop listener stores a session with putSession and cancels the fell.
 * handleMinigameResult later removes that session, fells the tree and rewards or penalises the
 * player. BYPASS_PLAYERS marks the player while that felling runs, so the listener lets TreeChop's
 * own fell event through instead of starting another minigame.
 */
package fr.belretix.eryndorrpressources.woodcutting;

import fr.belretix.eryndorrpressources.EryndorRPRessources;

import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;

public class WoodcuttingServerHandler {
    /**
     * timestamp is in epoch milliseconds; the listener replaces sessions older than 12 seconds,
     * and handleMinigameResult ignores sessions older than 15 seconds.
     */
    public record WoodcuttingSession(ServerPlayer player, int gameMode, BlockPos pos, BlockState state, Set<BlockPos> logPositions, ItemStack logItem, int logCount, long timestamp) {}
    
    private static final Map<UUID, WoodcuttingSession> ACTIVE_SESSIONS = new ConcurrentHashMap<>();
    private static final Set<UUID> BYPASS_PLAYERS = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private static final Random RANDOM = new Random();

    public static void init(IEventBus modEventBus) {
        // TreeChopCompat isolates all direct API imports.
        // It is only executed if the mod is present, keeping standalone server loading working.
        if (ModList.get().isLoaded("treechop")) {
            TreeChopCompat.register();
            EryndorRPRessources.LOGGER.info("[EryndorRP-Ressources] TreeChop detected. Woodcutting minigame enabled.");
        } else {
            EryndorRPRessources.LOGGER.info("[EryndorRP-Ressources] TreeChop not detected. Woodcutting minigame integration disabled.");
        }
    }

    public static boolean isTreeChopLoaded() {
        return ModList.get().isLoaded("treechop");
    }

    /**
     * Set.remove returns true only if the UUID was present, so each bypass entry lets exactly one
     * fell event through.
     */
    public static boolean consumeBypass(UUID uuid) {
        return BYPASS_PLAYERS.remove(uuid);
    }

    public static WoodcuttingSession getSession(UUID uuid) {
        return ACTIVE_SESSIONS.get(uuid);
    }

    public static void removeSession(UUID uuid) {
        ACTIVE_SESSIONS.remove(uuid);
    }

    public static void putSession(UUID uuid, WoodcuttingSession session) {
        ACTIVE_SESSIONS.put(uuid, session);
    }

    /**
     * Chooses a random minigame type (0 to 2).
     */
    public static int getRandomGameMode() {
        // nextInt(3) gives 0, 1 or 2.
        return RANDOM.nextInt(3);
    }

    /**
     * Fells the tree after the minigame, then grants a bonus on a critical
     * success or damages the held tool on failure.
     */
    public static void handleMinigameResult(ServerPlayer player, boolean success, boolean criticalSuccess) {
        UUID uuid = player.getUUID();
        // Removing the session before any check makes each session usable once; a repeated or
        // unrequested result finds null and does nothing.
        WoodcuttingSession session = ACTIVE_SESSIONS.remove(uuid);
        if (session == null) return;

        // Prevent abuse if session is too old
        if (System.currentTimeMillis() - session.timestamp() > 15000) return;

        ServerLevel serverLevel = player.serverLevel();

        // Allow the natural felling through TreeChop or vanilla
        BYPASS_PLAYERS.add(uuid);

        // The finally clears the bypass even if felling throws or never fires the event, so a
        // later natural chop still gets its minigame.
        try {
            boolean choppedViaTreeChop = false;
            if (isTreeChopLoaded()) {
                choppedViaTreeChop = TreeChopCompat.chopTree(player, serverLevel, session.pos(), session.state());
            }

            if (!choppedViaTreeChop) {
                // Manual tree fallback
                if (session.logPositions() != null) {
                    // Breaks each recorded log with drops, as the player. An empty set, which the
                    // listener stores when TreeChop gave no tree data, breaks nothing.
                    for (BlockPos p : session.logPositions()) {
                        serverLevel.destroyBlock(p, true, player);
                    }
                }
            }
        } finally {
            // Clear bypass in case it wasn't consumed
            BYPASS_PLAYERS.remove(uuid);
        }

        // Feedback & Rewards
        if (success) {
            serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.WOOD_BREAK, SoundSource.PLAYERS, 1.0f, 0.8f);
            serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 0.25f, 1.7f);
            
            if (criticalSuccess) {
                // The bonus is a quarter of the log count, rounded, with a floor of one: 10 logs
                // give round(2.5)=3, 4 logs give 1, and 1 log gives round(0.25)=0, raised to 1.
                int bonusLogs = Math.max(1, Math.round(session.logCount() * 0.25f));
                ItemStack bonusItem = session.logItem().copyWithCount(bonusLogs);
                
                // Spawned at the centre of the chopped block, with the normal pickup delay.
                ItemEntity drop = new ItemEntity(serverLevel, 
                    session.pos().getX() + 0.5, 
                    session.pos().getY() + 0.5, 
                    session.pos().getZ() + 0.5, 
                    bonusItem);
                drop.setDefaultPickUpDelay();
                serverLevel.addFreshEntity(drop);
                
                serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6f, 1.3f);
                serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ANVIL_USE, SoundSource.PLAYERS, 0.5f, 1.6f);
                
                player.displayClientMessage(Component.literal("§aAbattage parfait réussi (+25% de bois) !"), true);
            } else {
                player.displayClientMessage(Component.literal("§aArbre abattu avec succès."), true);
            }
        } else {
            // Failed: damage axe
            player.getMainHandItem().hurtAndBreak(5, player, EquipmentSlot.MAINHAND);
            
            // The tree was already felled above, so the cost of failure is the 5 damage dealt to
            // the main-hand item just before this sound.
            serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 0.6f, 0.9f);
            
            player.displayClientMessage(Component.literal("§cEntaille ratée ! L'arbre s'est effondré avec des pertes."), true);
        }
    }
}
