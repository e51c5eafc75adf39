/*
 * When the client fog state is enabled, replaces the fog distances and colour with the values it
 * holds; otherwise vanilla fog is left alone.
 */
package fr.belretix.eryndorrpcore.client.events;

import fr.belretix.eryndorrpcore.client.fog.ClientFogState;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "eryndorrp_core", value = Dist.CLIENT)
public final class PlayerFogRenderHandler {
    private PlayerFogRenderHandler() {
    }

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        if (!ClientFogState.isEnabled()) {
            return;
        }

        event.setNearPlaneDistance(ClientFogState.getStartDistance());
        event.setFarPlaneDistance(ClientFogState.getEndDistance());
        // Cancelling the event is what makes the new near and far distances take effect; without
        // it the changes are ignored.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onComputeFogColor(ViewportEvent.ComputeFogColor event) {
        if (!ClientFogState.isEnabled()) {
            return;
        }

        // These colours overwrite the computed ones outright rather than blending with them.
        event.setRed(ClientFogState.getRed());
        event.setGreen(ClientFogState.getGreen());
        event.setBlue(ClientFogState.getBlue());
    }
}
