/*
 * Draws a blood overlay on the GUI once the player's trauma reaches 70 percent. On each frame it
 * finds the first balise stack in the main inventory, then in the offhand, that has no owner or is
 * owned by the player. It sums six body-part hit counts from that stack's custom data and turns
 * them into a percent of a stored or health-derived capacity. It then blits a texture whose
 * opacity grows with that percent.
 */
package fr.belretix.eryndorrpcore.client.events;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "eryndorrp_core", value = Dist.CLIENT)
public final class TraumaScreenOverlayHandler {
	/**
	 * Custom data keys on the balise; a missing key reads as 0.
	 */
	private static final String KEY_HEAD = "HeadTraumaHits";
	private static final String KEY_TORSO = "TorsoTraumaHits";
	private static final String KEY_LEFT_ARM = "LeftArmTraumaHits";
	private static final String KEY_RIGHT_ARM = "RightArmTraumaHits";
	private static final String KEY_LEFT_LEG = "LeftLegTraumaHits";
	private static final String KEY_RIGHT_LEG = "RightLegTraumaHits";
	private static final String KEY_TRAUMA_CAPACITY = "TraumaCapacity";
	private static final int OVERLAY_START_PERCENT = 70;
	private static final ResourceLocation TRAUMA_OVERLAY_TEXTURE = ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "textures/gui/trauma/trauma_overlay.png");
	private static final int TRAUMA_OVERLAY_WIDTH = 640;
	private static final int TRAUMA_OVERLAY_HEIGHT = 480;

	private TraumaScreenOverlayHandler() {
	}

	@SubscribeEvent
	public static void onRenderGui(RenderGuiEvent.Post event) {
		Minecraft minecraft = Minecraft.getInstance();
		LocalPlayer player = minecraft.player;
		if (player == null)
			return;

		// An empty stack means no balise belongs to the player, so nothing is drawn.
		ItemStack balise = findOwnedBalise(player);
		if (balise.isEmpty())
			return;

		int traumaPercent = globalTraumaPercent(balise, player.getMaxHealth());
		if (traumaPercent < OVERLAY_START_PERCENT)
			return;

		renderBloodDrops(event.getGuiGraphics(), minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight(), traumaPercent, player.tickCount);
	}

	private static ItemStack findOwnedBalise(LocalPlayer player) {
		// Main inventory slots are searched in order, so the first matching balise wins over later
		// ones and over the offhand.
		for (int i = 0; i < player.getInventory().items.size(); i++) {
			ItemStack stack = player.getInventory().items.get(i);
			if (!stack.is(EryndorrpCoreModItems.BALISE.get()))
				continue;

			CompoundTag tag = getCustomTagCopy(stack);
			// A balise with no stored owner counts as the player's own.
			if (!tag.hasUUID("OwnerUUID") || tag.getUUID("OwnerUUID").equals(player.getUUID())) {
				return stack;
			}
		}

		ItemStack offhand = player.getInventory().offhand.get(0);
		if (offhand.is(EryndorrpCoreModItems.BALISE.get())) {
			CompoundTag tag = getCustomTagCopy(offhand);
			if (!tag.hasUUID("OwnerUUID") || tag.getUUID("OwnerUUID").equals(player.getUUID())) {
				return offhand;
			}
		}

		return ItemStack.EMPTY;
	}

	private static int globalTraumaPercent(ItemStack balise, float maxHealth) {
		CompoundTag tag = getCustomTagCopy(balise);
		int traumaTotal = Math.max(0, tag.getInt(KEY_HEAD))
				+ Math.max(0, tag.getInt(KEY_TORSO))
				+ Math.max(0, tag.getInt(KEY_LEFT_ARM))
				+ Math.max(0, tag.getInt(KEY_RIGHT_ARM))
				+ Math.max(0, tag.getInt(KEY_LEFT_LEG))
				+ Math.max(0, tag.getInt(KEY_RIGHT_LEG));

		// A missing capacity reads as 0 and is raised to 1, which then triggers the fallback.
		int traumaCapacity = Math.max(1, tag.getInt(KEY_TRAUMA_CAPACITY));
		if (traumaCapacity <= 1) {
			// The fallback capacity is three times max health. Example: 20 health gives 60, and
			// hits totaling 45 give 45 * 100 / 60 = 75 percent.
			traumaCapacity = Math.max(1, Math.round(maxHealth * 3.0f));
		}

		// Integer division floors the percent, and the result is capped at 100; each count was
		// already clamped to at least 0 above.
		return Math.min(100, (traumaTotal * 100) / traumaCapacity);
	}

	private static void renderBloodDrops(GuiGraphics guiGraphics, int width, int height, int traumaPercent, int tickCount) {
		// Intensity runs from 0 at 70 percent to 1 at 100 percent, so alpha goes from 0.18 to
		// 0.80; 85 percent gives an intensity of 0.5 and an alpha of 0.49.
		float intensity = (traumaPercent - OVERLAY_START_PERCENT) / 30.0f;
		float overlayAlpha = 0.18f + intensity * 0.62f;

		RenderSystem.enableBlend();
		RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, overlayAlpha);
		// Stretches the full 640 by 480 texture over the whole scaled screen.
		guiGraphics.blit(TRAUMA_OVERLAY_TEXTURE, 0, 0, width, height, 0.0f, 0.0f, TRAUMA_OVERLAY_WIDTH, TRAUMA_OVERLAY_HEIGHT, TRAUMA_OVERLAY_WIDTH, TRAUMA_OVERLAY_HEIGHT);
		// Restoring the color and disabling blend keeps later GUI drawing unaffected.
		RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
		RenderSystem.disableBlend();
	}

	/**
	 * Returns a copy, so reading never changes the stack; a stack without custom data gives an
	 * empty tag.
	 */
	private static CompoundTag getCustomTagCopy(ItemStack stack) {
		CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
		return customData.copyTag();
	}
}
