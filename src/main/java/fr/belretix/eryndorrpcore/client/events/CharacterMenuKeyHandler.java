/*
 * Each client tick, if no screen is open and the character menu key was pressed, sends a request
 * packet asking the server to open the character menu.
 */
package fr.belretix.eryndorrpcore.client.events;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModKeyMappings;
import fr.belretix.eryndorrpcore.network.charactermenu.OpenCharacterMenuRequestMessage;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "eryndorrp_core", value = Dist.CLIENT)
public class CharacterMenuKeyHandler {
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // The screen check stops the request from firing while any GUI is open.
        if (mc.screen != null) return;

        // consumeClick takes one queued press per call, so several quick presses send several
        // requests over following ticks.
        if (EryndorrpCoreModKeyMappings.CHARACTER_MENU.consumeClick()) {
            PacketDistributor.sendToServer(new OpenCharacterMenuRequestMessage());
        }
    }
}
