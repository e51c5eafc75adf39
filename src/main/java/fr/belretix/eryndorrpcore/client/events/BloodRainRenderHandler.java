/*
 * While the client-side blood rain state is on, pushes the fog colour toward a deep red that
 * pulses slowly with game time.
 */
package fr.belretix.eryndorrpcore.client.events;

import fr.belretix.eryndorrpcore.client.weather.ClientBloodRainState;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "eryndorrp_core", value = Dist.CLIENT)
public final class BloodRainRenderHandler {
    private BloodRainRenderHandler() {
    }

    @SubscribeEvent
    public static void onComputeFogColor(ViewportEvent.ComputeFogColor event) {
        if (!ClientBloodRainState.isEnabled()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // With no level the time stays 0, which gives a fixed pulse of 0.025.
        long gameTime = minecraft.level != null ? minecraft.level.getGameTime() : 0L;
        // The pulse ranges from 0 to 0.05 over 36π ticks, about 113.
        float pulse = (float) ((Math.sin(gameTime / 18.0) * 0.5D + 0.5D) * 0.05D);

        // Red is raised to at least 0.86 to 0.91. Green and blue are capped between 0.06 and about
        // 0.0425, never below 0.02. Using max and min keeps any vanilla colour that is already
        // redder.
        event.setRed(Math.max(event.getRed(), 0.86F + pulse));
        event.setGreen(Math.min(event.getGreen(), Math.max(0.02F, 0.06F - pulse * 0.35F)));
        event.setBlue(Math.min(event.getBlue(), Math.max(0.02F, 0.06F - pulse * 0.35F)));
    }
}
