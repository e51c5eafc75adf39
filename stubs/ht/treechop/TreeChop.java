// Stand-in for the TreeChop mod's entry class (plain version). As TreeChop does in the game, breaking a
// log as a player chops the tree instead: the break is cancelled and ChopUtil.chop fells the tree, firing
// ChopEvent.BeforeFellEvent first so other mods can stop it.
package ht.treechop;

import ht.treechop.common.chop.ChopUtil;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

@Mod(TreeChop.MOD_ID)
public class TreeChop {
    public static final String MOD_ID = "treechop";

    public TreeChop(IEventBus modEventBus, ModContainer container) {
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, BlockEvent.BreakEvent.class, TreeChop::onBreak);
    }

    private static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!ChopUtil.isLog(event.getState())) return;
        event.setCanceled(true);
        ChopUtil.chop(player, level, event.getPos(), event.getState(), player.getMainHandItem(), null);
    }
}
