// Stand-in for TreeChop's ChopUtil (plain version): finds the logs joined to the chopped block, fires
// ChopEvent.BeforeFellEvent on the game bus and, unless it is cancelled, breaks those logs with drops.
package ht.treechop.common.chop;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

import ht.treechop.api.ChopEvent;
import ht.treechop.api.FellData;
import ht.treechop.api.TreeData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;

public final class ChopUtil {
    /** Largest tree the search follows, as a guard against whole forests of joined logs. */
    public static final int MAX_TREE_BLOCKS = 320;

    private ChopUtil() {}

    public static boolean isLog(BlockState state) {
        if (state == null || state.isAir()) return false;
        try {
            if (state.is(BlockTags.LOGS)) return true;
        } catch (RuntimeException ignored) {
        }
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (key == null) return false;
        String path = key.getPath();
        return path.endsWith("_log") || path.endsWith("_wood") || path.endsWith("_stem") || path.endsWith("_hyphae");
    }

    /** Logs touching the start block (faces, edges and corners), the start block included. */
    public static TreeData findTree(ServerLevel level, BlockPos start) {
        Set<BlockPos> logs = new LinkedHashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        BlockPos origin = start.immutable();
        logs.add(origin);
        queue.add(origin);
        while (!queue.isEmpty() && logs.size() < MAX_TREE_BLOCKS) {
            BlockPos p = queue.poll();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) continue;
                        BlockPos n = p.offset(dx, dy, dz);
                        if (logs.contains(n) || !isLog(level.getBlockState(n))) continue;
                        logs.add(n);
                        queue.add(n);
                        if (logs.size() >= MAX_TREE_BLOCKS) break;
                    }
                }
            }
        }
        return new TreeData(logs);
    }

    /**
     * Chops the block at pos: fires BeforeFellEvent for the tree it belongs to and fells the tree when
     * no listener cancels. Returns true when the tree was felled.
     */
    public static boolean chop(ServerPlayer player, ServerLevel level, BlockPos pos, BlockState state, ItemStack tool, Object trigger) {
        TreeData tree = findTree(level, pos);
        FellData fellData = new FellData(tree, false);
        ChopEvent.BeforeFellEvent event = new ChopEvent.BeforeFellEvent(level, player, pos, state, fellData);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return false;
        for (BlockPos log : tree.getLogBlocksOrEmpty()) {
            level.destroyBlock(log, true, player);
        }
        return true;
    }
}
