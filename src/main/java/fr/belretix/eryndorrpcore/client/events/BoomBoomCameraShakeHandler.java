/*
 * Gives explosions a client-side feel through two shared static values. Trauma shakes the camera
 * and widens the field of view, and flashAlpha paints a warm full-screen flash. triggerShake adds
 * to both by the local player's distance from the blast, and each client tick decays them toward
 * zero. From their caps, trauma fades in about 19 ticks and the flash in about 14.
 */
package fr.belretix.eryndorrpcore.client.events;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.FastColor;
import net.minecraft.util.RandomSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "eryndorrp_core", value = Dist.CLIENT)
public class BoomBoomCameraShakeHandler {

    /**
     * Both values are shared by every handler below; trauma is capped at 1 and flashAlpha at 0.85.
     */
    private static float trauma = 0.0F;
    private static float flashAlpha = 0.0F;

    public static void triggerShake(double x, double y, double z, float intensity) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;

        double distSq = player.distanceToSqr(x, y, z);
        double maxDist = 24.0;
        // A blast more than 24 blocks away has no effect; comparing squared distances skips the
        // square root in that case.
        if (distSq > maxDist * maxDist) return;

        float distance = (float) Math.sqrt(distSq);
        // Falloff is linear: at 12 blocks it is 0.5, so intensity 1 adds 0.5 trauma and 0.35
        // flash.
        float falloff = Math.max(0.0F, 1.0F - (distance / (float) maxDist));

        trauma = Math.min(1.0F, trauma + intensity * falloff);
        flashAlpha = Math.min(0.85F, flashAlpha + 0.7F * falloff);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (trauma > 0.0F) {
            trauma = Math.max(0.0F, trauma - 0.055F);
        }
        if (flashAlpha > 0.0F) {
            flashAlpha = Math.max(0.0F, flashAlpha - 0.065F);
        }
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // Near-zero trauma or no level skips the shake; the level's random source supplies the
        // jitter.
        if (trauma <= 0.001F) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        RandomSource rng = mc.level.random;
        // Squaring trauma keeps small values gentle: trauma 0.5 gives a quarter of the full 4.5
        // degrees of pitch and yaw and 3.5 degrees of roll.
        float shake = trauma * trauma;
        float maxPitchYaw = 4.5F * shake;
        float maxRoll = 3.5F * shake;

        // Each angle gets its own offset, uniform in [-max, +max].
        event.setPitch(event.getPitch() + (rng.nextFloat() * 2.0F - 1.0F) * maxPitchYaw);
        event.setYaw(event.getYaw() + (rng.nextFloat() * 2.0F - 1.0F) * maxPitchYaw);
        event.setRoll(event.getRoll() + (rng.nextFloat() * 2.0F - 1.0F) * maxRoll);
    }

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        if (trauma > 0.001F) {
            // The field of view grows linearly with trauma, up to 8 degrees at full trauma.
            double kickPunch = trauma * 8.0;
            event.setFOV(event.getFOV() + kickPunch);
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (flashAlpha > 0.01F) {
            int width = event.getGuiGraphics().guiWidth();
            int height = event.getGuiGraphics().guiHeight();

            // The alpha is capped at 255 and paired with a warm off-white; flashAlpha 0.7 gives
            // alpha 178.
            int alphaInt = Math.min(255, (int) (flashAlpha * 255.0F));
            int color = FastColor.ARGB32.color(alphaInt, 255, 235, 190);

            event.getGuiGraphics().fill(0, 0, width, height, color);
        }
    }
}
