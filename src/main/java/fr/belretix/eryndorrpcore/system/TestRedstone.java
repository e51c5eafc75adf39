/*
 * Subscribes to block neighbor-notify events with an empty handler, so each event passes through
 * with nothing changed.
 */
package fr.belretix.eryndorrpcore.system;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber(modid = "eryndorrp_core")
public class TestRedstone {

    @SubscribeEvent
    public static void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
        // Méthode vide
    }
}
