/*
 * Tints the vanilla player health hearts green while the local player has the sting effect, by
 * changing the shader color just before that GUI layer draws and restoring it just after.
 */
package fr.belretix.eryndorrpcore.client.events;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;

@EventBusSubscriber(modid = "eryndorrp_core", value = Dist.CLIENT)
public final class StingHeartTintHandler {
	private static final ResourceLocation PLAYER_HEALTH_LAYER = ResourceLocation.withDefaultNamespace("player_health");

	private StingHeartTintHandler() {
	}

	@SubscribeEvent
	public static void onLayerPre(RenderGuiLayerEvent.Pre event) {
		if (!isStingActive())
			return;

		if (isPlayerHealthLayer(event.getName())) {
			// Red and blue are scaled to 0.45 while green stays full, so the hearts draw with a
			// green tint.
			RenderSystem.setShaderColor(0.45f, 1.0f, 0.45f, 1.0f);
		}
	}

	@SubscribeEvent
	public static void onLayerPost(RenderGuiLayerEvent.Post event) {
		// The reset does not check the sting, so the color is restored even if the effect ended
		// between the layer's pre and post events.
		if (isPlayerHealthLayer(event.getName())) {
			RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
		}
	}

	private static boolean isPlayerHealthLayer(ResourceLocation layerName) {
		return PLAYER_HEALTH_LAYER.equals(layerName);
	}

	private static boolean isStingActive() {
		Minecraft minecraft = Minecraft.getInstance();
		return minecraft.player != null && minecraft.player.hasEffect(EryndorrpCoreModMobEffects.STING);
	}
}
