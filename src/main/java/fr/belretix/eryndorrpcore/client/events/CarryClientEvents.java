/*
 * Client side of carrying. Gives the carry seat entity a renderer that draws nothing and advances
 * the client carry manager once per tick. While the local player is carried, it overrides the
 * camera yaw and pitch with the player's own interpolated rotation.
 */
package fr.belretix.eryndorrpcore.client.events;

import fr.belretix.eryndorrpcore.carry.client.CarryClientManager;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModEntities;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "eryndorrp_core", value = Dist.CLIENT)
public class CarryClientEvents {

    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // NoopRenderer lets the seat entity exist without any visible model.
        event.registerEntityRenderer(EryndorrpCoreModEntities.CARRY_SEAT.get(), NoopRenderer::new);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        CarryClientManager.tickClient();
    }

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && CarryClientManager.isCarried(mc.player)) {
            // The partial tick is the fraction of the way between the previous tick and the
            // current one being rendered.
            float partialTick = (float) event.getPartialTick();

            // Interpolation des angles de la caméra entre le tick précédent et le tick courant
            float cameraYaw = Mth.rotLerp(partialTick, mc.player.yRotO, mc.player.getYRot());
            // rotLerp takes the shorter way around the wrap, so going from 350 to 10 degrees
            // passes through 0, not 180.
            float cameraPitch = Mth.rotLerp(partialTick, mc.player.xRotO, mc.player.getXRot());

            // These set absolute angles, replacing the computed camera angles rather than
            // offsetting them.
            event.setYaw(cameraYaw);
            event.setPitch(cameraPitch);
        }
    }
}
