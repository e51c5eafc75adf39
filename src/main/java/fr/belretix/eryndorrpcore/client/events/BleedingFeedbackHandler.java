/*
 * After the HUD is drawn each frame, tints the whole screen red with a pulsing alpha while the
 * local player counts as bleeding. Bleeding means either the BLEEDING effect or an owned balise
 * whose custom data has IsBleedingBlood set.
 */
package fr.belretix.eryndorrpcore.client.events;

import fr.belretix.eryndorrpcore.idcard.HeadTraumaTracker;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "eryndorrp_core", value = Dist.CLIENT)
public final class BleedingFeedbackHandler {
    private BleedingFeedbackHandler() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // Returns before any drawing when there is no player or no bleeding.
        if (player == null || !isLosingBlood(player)) {
            return;
        }

        int width = minecraft.getWindow().getGuiScaledWidth();
        int height = minecraft.getWindow().getGuiScaledHeight();
        // The opacity swings between 0.12 and 0.20 over 16π ticks, about 50; at 0.20 the alpha is
        // 51.
        float pulse = 0.16F + 0.04F * ((float) Math.sin(player.tickCount / 8.0));
        int alpha = (int) (pulse * 255.0F);
        // Packs the alpha into the top byte over pure red, in ARGB order.
        int redFilterColor = (alpha << 24) | 0xFF0000;

        event.getGuiGraphics().fill(0, 0, width, height, redFilterColor);
    }

    private static boolean isLosingBlood(Player player) {
        // The effect is checked first, so the item is looked up only when the effect is absent.
        if (player.hasEffect(EryndorrpCoreModMobEffects.BLEEDING)) {
            return true;
        }

        ItemStack balise = HeadTraumaTracker.findOwnedBalise(player);
        if (!balise.isEmpty()) {
            CompoundTag tag = HeadTraumaTracker.getCustomTagCopy(balise);
            // A missing key reads as false.
            return tag.getBoolean("IsBleedingBlood");
        }
        return false;
    }
}
