package fr.belretix.eryndorrpressources.woodcutting;

import fr.belretix.eryndorrpressources.network.WoodcuttingStartPayload;

import ht.treechop.api.ChopEvent;
import ht.treechop.api.FellData;
import ht.treechop.api.TreeData;
import ht.treechop.common.chop.ChopUtil;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Class containing all direct references to TreeChop classes.
 * This class is ONLY safe to load if TreeChop is present in the runtime classpath.
 * We never access it if !ModList.get().isLoaded("treechop").
 */
public class TreeChopCompat {

    /**
     * Call only when TreeChop is loaded, because the listener refers to TreeChop types.
     */
    public static void register() {
        NeoForge.EVENT_BUS.register(TreeChopListener.class);
    }

    public static class TreeChopListener {
        @SubscribeEvent
        public static void onBeforeFell(ChopEvent.BeforeFellEvent event) {
            if (event.getLevel().isClientSide()) return;
            
            if (!(event.getPlayer() instanceof ServerPlayer sp)) return;
            
            UUID uuid = sp.getUUID();

            // Check if it's our own re-execution bypassing the listener
            if (WoodcuttingServerHandler.consumeBypass(uuid)) {
                return; // Let TreeChop break the tree normally
            }

            // Check for active sessions to avoid overlapping minigames
            WoodcuttingServerHandler.WoodcuttingSession existing = WoodcuttingServerHandler.getSession(uuid);
            if (existing != null) {
                // If session is older than 12 seconds, clear it and allow a new one
                if (System.currentTimeMillis() - existing.timestamp() > 12000) {
                    WoodcuttingServerHandler.removeSession(uuid);
                } else {
                    event.setCanceled(true); // Active minigame exists, block natural chop
                    return;
                }
            }

            // Cancel the tree felling and trigger our minigame
            BlockPos pos = event.getChoppedBlockPos();
            BlockState state = event.getChoppedBlockState();

            FellData fellData = event.getFellData();
            TreeData treeData = fellData != null ? fellData.getTree() : null;
            Set<BlockPos> logPositions = treeData != null ? treeData.getLogBlocksOrEmpty() : Set.of();
            // When TreeChop gives no logs, 4 is used. That yields easy difficulty and a critical
            // bonus of 1, and the fallback fell then breaks nothing.
            int logCount = logPositions.isEmpty() ? 4 : logPositions.size(); // Fallback if not detected yet

            // Determine log item drop
            Block log = state.getBlock();
            ItemStack logItem = new ItemStack(log.asItem());
            // A block with no item form gives an empty stack, so an oak log is dropped instead.
            if (logItem.isEmpty()) {
                logItem = new ItemStack(Items.OAK_LOG);
            }

            // Difficulty scaling based on log count
            int difficulty = 1; // 1 = easy
            // The bands are 1 to 8 logs easy, 9 to 20 medium, and 21 or more hard.
            if (logCount > 8) difficulty = 2; // 2 = medium
            if (logCount > 20) difficulty = 3; // 3 = hard

            int gameType = WoodcuttingServerHandler.getRandomGameMode();

            // Store active session
            WoodcuttingServerHandler.putSession(uuid, new WoodcuttingServerHandler.WoodcuttingSession(
                sp, gameType, pos, state, logPositions, logItem, logCount, System.currentTimeMillis()
            ));

            // Cancel TreeChop
            event.setCanceled(true);

            // Trigger miniGame on client
            PacketDistributor.sendToPlayer(sp, new WoodcuttingStartPayload(
                gameType, logItem, logCount, difficulty, pos
            ));
        }
    }

    /**
     * Any Throwable, including linkage errors, returns false, so the caller breaks the logs
     * itself. The tool used is whatever is in the main hand when the result arrives.
     */
    public static boolean chopTree(ServerPlayer player, ServerLevel level, BlockPos pos, BlockState state) {
        try {
            return ChopUtil.chop(player, level, pos, state, player.getMainHandItem(), null);
        } catch (Throwable e) {
            return false;
        }
    }
}
