/*
 * Draws a hot or cold icon on the HUD each frame, during the pre-render GUI event, from the
 * client-side temperature state. It draws nothing when the GUI is hidden, there is no player, the
 * local player is knocked out, the game mode cannot hurt the player, or the temperature is NONE.
 */
package fr.belretix.eryndorrpcore.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.belretix.eryndorrpcore.client.knockout.KnockoutClientManager;
import fr.belretix.eryndorrpcore.client.temperature.ClientTemperatureState;
import fr.belretix.eryndorrpcore.temperature.TemperatureType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "eryndorrp_core", value = Dist.CLIENT)
public class TemperatureOverlay {

    private static final ResourceLocation COLD_ICON =
            ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "textures/gui/temperature/cold_icon.png");
    private static final ResourceLocation HOT_ICON =
            ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "textures/gui/temperature/hot_icon.png");

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();

        if (mc.options.hideGui || mc.player == null) return;
        if (KnockoutClientManager.isLocalKnockedOut()) return;

        // Ne pas afficher si le joueur ne peut pas prendre de dégâts (créatif, spectateur)
        if (mc.gameMode != null && !mc.gameMode.canHurtPlayer()) return;

        TemperatureType temp = ClientTemperatureState.getTemperature();

        if (temp == TemperatureType.NONE) return;

        // Any value other than NONE and COLD gets the hot icon.
        ResourceLocation icon = (temp == TemperatureType.COLD) ? COLD_ICON : HOT_ICON;
        GuiGraphics guiGraphics = event.getGuiGraphics();

        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();
        int iconSize = 22;

        // The icon sits 98px right of screen centre: on a 480-wide scaled screen, x = 240 + 98 =
        // 338. With y 25px above the bottom, the 22px icon leaves a 3px margin.
        int x = (screenWidth / 2) + 98;
        int y = screenHeight - 25;

        // On active le blend pour la transparence du PNG
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The full 512x512 texture (u, v from 0, region 512x512) is scaled into a 22x22 square.
        guiGraphics.blit(icon, x, y, iconSize, iconSize, 0.0F, 0.0F, 512, 512, 512, 512);
    }
}
