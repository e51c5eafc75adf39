/*
 * Draws a blood-volume bar above the hotbar on every GUI render pass, before the rest of the GUI.
 * It reads litre and centilitre counts from the custom tag of the balise that HeadTraumaTracker
 * finds for the local player, and falls back to a full 7 L when no item or key is found. Nothing
 * is drawn while the GUI is hidden, while the local player is knocked out, or in a game mode where
 * the player cannot be hurt.
 */
package fr.belretix.eryndorrpcore.client.gui;

import fr.belretix.eryndorrpcore.client.knockout.KnockoutClientManager;
import fr.belretix.eryndorrpcore.idcard.HeadTraumaTracker;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "eryndorrp_core", value = Dist.CLIENT)
public class BloodBarOverlay {

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || mc.player == null) return;

        if (KnockoutClientManager.isLocalKnockedOut()) return;
        if (mc.gameMode != null && !mc.gameMode.canHurtPlayer()) return;

        GuiGraphics graphics = event.getGuiGraphics();
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();

        int barWidth = 81;
        int barHeight = 9;
        int x = (screenWidth / 2) - 91;
        // The bar sits 49 scaled units above the bottom edge. It moves up another 10 when the
        // player has armour, which keeps it clear of the armour row.
        int y = screenHeight - 49;
        
        if (mc.player.getArmorValue() > 0) {
            y -= 10;
        }

        // These defaults give (7-1)*100+100 = 700 centilitres, which is exactly a full bar.
        int liters = 7;
        int cl = 100;
        
        ItemStack balise = HeadTraumaTracker.findOwnedBalise(mc.player);
        if (!balise.isEmpty()) {
            CompoundTag tag = HeadTraumaTracker.getCustomTagCopy(balise);
            if (tag.contains("BloodLiters")) liters = tag.getInt("BloodLiters");
            if (tag.contains("BloodCentiliters")) cl = tag.getInt("BloodCentiliters");
        }

        graphics.pose().pushPose();
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);

        graphics.fill(x, y, x + barWidth, y + barHeight, 0x88000000);
        // liters counts the litre currently being drained and cl counts what is left of it. For
        // example, 5 L with 40 cl gives 4*100+40 = 440 cl, which is 4.40 L.
        int totalCl = Math.max(0, ((liters - 1) * 100) + cl);
        // Zero litres forces an empty bar whatever the centilitre value is.
        if (liters == 0) totalCl = 0;
        // Scales against 700 cl over the 79-unit inner width. For 440 cl that is 440/700*79 =
        // 49.6, truncated to 49.
        int currentBarWidth = Math.max(0, (int)((totalCl / 700.0F) * (barWidth - 2)));
        if (currentBarWidth > 0) {
            graphics.fill(x + 1, y + 1, x + 1 + currentBarWidth, y + barHeight - 1, 0xFF8B0000);
        }

        double totalLiters = liters;
        // With cl at 100 the displayed value stays at the whole litre count. For example, 7 L with
        // 100 cl shows 7.00 instead of 6 + 1.00.
        if (cl < 100 && liters > 0) {
            totalLiters = (liters - 1) + (cl / 100.0);
        } else if (liters == 0) {
            totalLiters = 0.0;
        }

        // Locale.US keeps the decimal separator a dot whatever the client locale is.
        String text = String.format(java.util.Locale.US, "%.2f L", totalLiters);
        graphics.drawString(mc.font, text, x + (barWidth / 2) - (mc.font.width(text) / 2), y + 1, 0xFFFFFF, false);

        graphics.pose().popPose();
    }
}
