/*
 * Draws the client-side knockout screen and suppresses normal HUD elements while the local player
 * is knocked out, with all state read from KnockoutClientManager. Two handlers cancel the selected
 * vanilla GUI layers and the first-person hands. A third runs after the GUI is drawn and calls
 * renderKnockedOutScreen, which draws the vignette, the status card, an optional revive banner and
 * the two keybind pills in that order. A shared pulse value, derived from the player's tick count,
 * animates colours across all of these pieces.
 */
package fr.belretix.eryndorrpcore.client.knockout;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.belretix.eryndorrpcore.idcard.HeadTraumaTracker;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModKeyMappings;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Registered on the client side only, so none of these handlers run on a dedicated server.
 */
@EventBusSubscriber(modid = "eryndorrp_core", value = Dist.CLIENT)
public class KnockoutOverlayRenderer {

    /**
     * Reuses the vanilla vignette texture from the minecraft namespace and tints it, instead of
     * shipping a texture of its own.
     */
    private static final ResourceLocation VIGNETTE_LOCATION =
            ResourceLocation.withDefaultNamespace("textures/misc/vignette.png");

    /**
     * Hide vanilla HUD layers entirely when the local player is KO'd.
     */
    @SubscribeEvent
    public static void onRenderGuiLayer(RenderGuiLayerEvent.Pre event) {
        // Only runs while knocked out, so normal play keeps every layer.
        if (!KnockoutClientManager.isLocalKnockedOut()) return;

        ResourceLocation name = event.getName();
        // Only these named layers are hidden; any other layer, such as chat or boss bars, still
        // renders during a knockout.
        if (name.equals(VanillaGuiLayers.CROSSHAIR)
                || name.equals(VanillaGuiLayers.HOTBAR)
                || name.equals(VanillaGuiLayers.PLAYER_HEALTH)
                || name.equals(VanillaGuiLayers.ARMOR_LEVEL)
                || name.equals(VanillaGuiLayers.FOOD_LEVEL)
                || name.equals(VanillaGuiLayers.AIR_LEVEL)
                || name.equals(VanillaGuiLayers.EXPERIENCE_BAR)
                || name.equals(VanillaGuiLayers.EXPERIENCE_LEVEL)
                || name.equals(VanillaGuiLayers.SELECTED_ITEM_NAME)) {
            // Cancelling the Pre event skips drawing this single layer.
            event.setCanceled(true);
        }
    }

    /**
     * Hide first-person hands when KO'd.
     */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        // Checked every frame, so the hands reappear as soon as the manager reports the player is
        // no longer knocked out.
        if (KnockoutClientManager.isLocalKnockedOut()) {
            event.setCanceled(true);
        }
    }

    /**
     * Render the KO / agony overlay on top of the GUI.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderGui(RenderGuiEvent.Post event) {
        // LOWEST priority makes this run after other Post listeners, so the overlay is drawn over
        // their output.
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // There is no local player before a world is joined, so there is nothing to draw.
        if (player == null) return;

        if (KnockoutClientManager.isLocalKnockedOut()) {
            GuiGraphics graphics = event.getGuiGraphics();
            int screenW = mc.getWindow().getGuiScaledWidth();
            int screenH = mc.getWindow().getGuiScaledHeight();
            Font font = mc.font;

            // The player's tick count drives the pulse animation, so the animation pauses whenever
            // ticks stop.
            renderKnockedOutScreen(graphics, font, screenW, screenH, player.tickCount);
        }
    }

    private static void renderKnockedOutScreen(GuiGraphics graphics, Font font, int width, int height, int tickCount) {
        graphics.pose().pushPose();
        // The z offset of 500 lifts the overlay above GUI elements drawn at lower depth; it is
        // undone by the popPose at the end.
        graphics.pose().translate(0, 0, 500); // Render above everything else inside our GUI

        int ticksRem = KnockoutClientManager.getLocalTicksRemaining();
        int maxTicks = KnockoutClientManager.getLocalMaxTicks();
        // Remaining fraction of the knockout timer, for example 600 of 1200 ticks gives 0.5; a max
        // of 0 yields 0 instead of dividing by zero.
        float progress = maxTicks > 0 ? (float) ticksRem / (float) maxTicks : 0f;
        // Integer division at 20 ticks per second truncates, so 59 ticks shows 2s; the max keeps a
        // negative count from showing.
        int secondsRemaining = Math.max(0, ticksRem / 20);

        // Pulsing factor in [0, 1] used for animated colors
        float pulse = (Mth.sin(tickCount * 0.18f) + 1.0f) * 0.5f;

        // ── 1. Blood Vignette Screen Overlay ────────────────────────────────────
        renderVignette(graphics, width, height, progress, pulse);

        // ── 2. Agony Status Card (Top Dashboard) ─────────────────────────────────
        renderAgonyCard(graphics, font, width, secondsRemaining, progress, pulse);

        // ── 3. Revive Progress Banner (only while a revive is in progress) ───────
        float reviveProg = KnockoutClientManager.getLocalReviveProgress();
        // The banner is skipped unless a revive has made progress.
        if (reviveProg > 0) {
            renderRevivalBanner(graphics, font, width, reviveProg, pulse);
        }

        // ── 4. Action Prompt Banners (keybinds) ──────────────────────────────────
        renderBottomActions(graphics, font, width, height);

        // ── Flush and restore pose ───────────────────────────────────────────────
        graphics.flush();
        // Must balance the pushPose above, or the translation would leak into later GUI rendering.
        graphics.pose().popPose();
    }

    /**
     * Alpha rises as the timer runs out and with the pulse: progress 0.5 and pulse 1 give 0.35 +
     * 0.20 + 0.15 = 0.70, and the worst case of progress 0 with pulse 1 reaches exactly the 0.90
     * cap.
     */
    private static void renderVignette(GuiGraphics graphics, int width, int height, float progress, float pulse) {
        // Base low opacity pulsing vignette
        float baseAlpha = 0.35f + (1.0f - progress) * 0.40f + pulse * 0.15f;
        baseAlpha = Mth.clamp(baseAlpha, 0.0f, 0.90f);

        // Depth testing and depth writes are turned off so the full-screen quads are not hidden by
        // earlier depth, and blending is enabled so the tint alpha takes effect.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Pass 1: Blood red tint overlay all around screen edges
        graphics.setColor(0.85f, 0.05f, 0.05f, baseAlpha);
        // Stretches the whole texture over the scaled screen by passing the screen size as both
        // the drawn size and the texture size.
        graphics.blit(VIGNETTE_LOCATION, 0, 0, -90, 0.0f, 0.0f, width, height, width, height);

        // Pass 2: Black vignette that closes in from edges when close to bleeding out (progress < 0.35)
        if (progress < 0.35f) {
            // Grows linearly from 0 at progress 0.35 to 0.65 at progress 0; for example, progress
            // 0.175 gives 0.325.
            float blackAlpha = ((0.35f - progress) / 0.35f) * 0.65f;
            graphics.setColor(0.00f, 0.00f, 0.00f, blackAlpha);
            graphics.blit(VIGNETTE_LOCATION, 0, 0, -89, 0.0f, 0.0f, width, height, width, height);
        }

        // Resets the colour and depth state so the text and fills drawn afterwards are not tinted
        // or depth-culled.
        graphics.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    private static void renderAgonyCard(GuiGraphics graphics, Font font, int width, int secondsRemaining, float progress, float pulse) {
        int cardW = 250;
        int cardH = 38;
        // Centres the 250-wide card; on a screen narrower than 250, cardX goes negative and the
        // card is clipped.
        int cardX = (width - cardW) / 2;
        int cardY = 16;

        // Dynamic border pulse color: critical red glow
        int borderColor = progress > 0.25f ? 0x88CC1111 : (pulse > 0.5f ? 0xFFFF2222 : 0x88880000);
        // The border is steady until progress falls to 0.25, then flashes between two colours with
        // the pulse.
        graphics.fill(cardX - 1, cardY - 1, cardX + cardW + 1, cardY + cardH + 1, borderColor);

        // Dark semi-translucent background
        graphics.fill(cardX, cardY, cardX + cardW, cardY + cardH, 0xEE0D0B10);

        // Label & Time Left
        String agonyTitle = (pulse > 0.6f ? "§4§l✚" : "§c§l✚") + " §c§lÉTAT CRITIQUE §8| §4AGONIE";
        graphics.drawString(font, Component.literal(agonyTitle), cardX + 10, cardY + 6, 0xFFFFFF);

        // Green above 60 seconds and yellow above 30; at 30 or less, it alternates between two
        // bold reds with the pulse.
        String timeStr = (secondsRemaining > 60 ? "§a" : (secondsRemaining > 30 ? "§e" : (pulse > 0.5f ? "§c§l" : "§4§l"))) + secondsRemaining + "s";
        int timeW = font.width(timeStr);
        // Right-aligns the time by subtracting its measured width from the card's inner right
        // edge.
        graphics.drawString(font, Component.literal(timeStr), cardX + cardW - 10 - timeW, cardY + 6, 0xFFFFFF);

        // Vital Signs Progress bar
        int barX = cardX + 10;
        int barY = cardY + 18;
        int barW = cardW - 20;
        int barH = 7;

        graphics.fill(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, 0xFF2A0D10);
        graphics.fill(barX, barY, barX + barW, barY + barH, 0xFF14080A);

        // With the 230-wide bar and progress 0.5, this fills 115 pixels; truncation means a tiny
        // remaining fraction draws nothing.
        int fillW = (int) (barW * progress);
        if (fillW > 0) {
            int fillColor = progress > 0.5f ? 0xFFCC2222 : (progress > 0.25f ? 0xFFEE4422 : 0xFFFF1111);
            graphics.fill(barX, barY, barX + fillW, barY + barH, fillColor);
            // Horizontal blood gloss
            graphics.fill(barX, barY, barX + fillW, barY + 1, 0x66FFFFFF);
        }

        // Progress bar segments slices
        for (int i = 1; i <= 3; i++) {
            // Three dividers at each quarter of the bar, at offsets 57, 115 and 172 for barW 230.
            int sliceX = barX + (barW * i / 4);
            graphics.fill(sliceX, barY, sliceX + 1, barY + barH, 0x55000000);
        }

        // Sub-text indicators
        boolean bleeding = false;
        // Bleeding is taken from the mob effect first; only if that is absent does the code check
        // the IsBleedingBlood flag on the item returned by HeadTraumaTracker.findOwnedBalise.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            bleeding = mc.player.hasEffect(EryndorrpCoreModMobEffects.BLEEDING);
            if (!bleeding) {
                ItemStack balise = HeadTraumaTracker.findOwnedBalise(mc.player);
                if (!balise.isEmpty()) {
                    CompoundTag nbt = HeadTraumaTracker.getCustomTagCopy(balise);
                    bleeding = nbt.getBoolean("IsBleedingBlood");
                }
            }
        }

        // The label shown depends only on the bleeding flag; this method does not apply any timer
        // change itself.
        String subText = bleeding ? "§c⚠ Hémorragie active §8(Temps ×2)" : "§7Signes vitaux faibles...";
        graphics.drawString(font, Component.literal(subText), cardX + 10, cardY + 27, 0xAAAAAA);

        // The percentage is truncated, so 0.999 shows 99%.
        String keepAlive = "§8" + (int) (progress * 100.0f) + "%";
        int keepAliveW = font.width(keepAlive);
        graphics.drawString(font, Component.literal(keepAlive), cardX + cardW - 10 - keepAliveW, cardY + 27, 0x888888);
    }

    private static void renderRevivalBanner(GuiGraphics graphics, Font font, int width, float revProg, float pulse) {
        int bannerW = 250;
        int bannerH = 28;
        int bannerX = (width - bannerW) / 2;
        // Placed at y 58, just under the card, which ends at 16 + 38 = 54 plus its 1-pixel border.
        int bannerY = 58;

        // Pulsing green outline
        int glow = pulse > 0.5f ? 0xFF33FF77 : 0xFF00AA44;
        graphics.fill(bannerX - 1, bannerY - 1, bannerX + bannerW + 1, bannerY + bannerH + 1, glow);
        graphics.fill(bannerX, bannerY, bannerX + bannerW, bannerY + bannerH, 0xEE09180E);

        // Like the other percentages, this is truncated, for example 0.456 shows 45%.
        String revText = "§a§l✚ SECOURS EN COURS... §f" + (int) (revProg * 100) + "%";
        graphics.drawCenteredString(font, Component.literal(revText), width / 2, bannerY + 4, 0xFFFFFF);

        int barX = bannerX + 10;
        int barY = bannerY + 16;
        int barW = bannerW - 20;
        int barH = 5;

        graphics.fill(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, 0xFF0A2B14);
        graphics.fill(barX, barY, barX + barW, barY + barH, 0xFF041408);

        // Bar fill follows revProg directly, so a value above 1 would draw past the bar.
        int pW = (int) (barW * revProg);
        if (pW > 0) {
            graphics.fill(barX, barY, barX + pW, barY + barH, 0xFF33EE55);
            graphics.fill(barX, barY, barX + pW, barY + 1, 0x88FFFFFF);
        }
    }

    /**
     * The two 135-wide pills plus a 10-pixel gap make the 280 total used to centre them, 46 pixels
     * above the bottom edge.
     */
    private static void renderBottomActions(GuiGraphics graphics, Font font, int width, int height) {
        int totalW = 280;
        int pillW = 135;
        int pillH = 32;
        int bottomY = height - 46;

        int p1X = (width - totalW) / 2;
        int p2X = p1X + pillW + 10;

        // Retrieve key names dynamically from KeyMapping
        String keyHelpName = EryndorrpCoreModKeyMappings.CALL_FOR_HELP.getTranslatedKeyMessage().getString().toUpperCase();
        // Labels come from the current key bindings, so a rebind changes them; they are
        // upper-cased for the keycap.
        String keyGUName = EryndorrpCoreModKeyMappings.GIVE_UP.getTranslatedKeyMessage().getString().toUpperCase();

        boolean helpReady = KnockoutClientManager.isCallForHelpReady();
        float helpCD = KnockoutClientManager.getCallForHelpCooldownSeconds();

        // Pill 1: Call for Help status
        int p1Border = helpReady ? 0x55FFFFFF : 0x33888888;
        graphics.fill(p1X - 1, bottomY - 1, p1X + pillW + 1, bottomY + pillH + 1, p1Border);
        graphics.fill(p1X, bottomY, p1X + pillW, bottomY + pillH, 0xDD111218);

        // Keycap label box
        int keyBoxW = Math.max(16, font.width(keyHelpName) + 6);
        graphics.fill(p1X + 6, bottomY + 5, p1X + 6 + keyBoxW, bottomY + 18, 0xFF2A2C38);
        graphics.drawCenteredString(font, Component.literal("§f§l" + keyHelpName), p1X + 6 + keyBoxW / 2, bottomY + 7, 0xFFFFFF);

        // The title starts 4 pixels after the keycap's right edge.
        graphics.drawString(font, Component.literal("§e§lAPPEL À L'AIDE"), p1X + 10 + keyBoxW, bottomY + 6, 0xFFFFFF);
        
        // Status / Cooldown
        if (helpReady) {
            graphics.drawString(font, Component.literal("§a• Prêt (Émettre un cri)"), p1X + 6, bottomY + 20, 0x88FFAA);
        } else {
            graphics.drawString(font, Component.literal(String.format("§7Recharge (%.1fs)", helpCD)), p1X + 6, bottomY + 20, 0x888888);
            
            // Small cooldown visual line
            float cdPct = helpCD / 6.0f;
            // Assumes a 6-second cooldown: 3 seconds left gives cdPct 0.5, so the line covers half
            // the pill, 67 pixels, and grows as the cooldown runs down.
            graphics.fill(p1X, bottomY + pillH - 2, p1X + (int)(pillW * (1.0f - cdPct)), bottomY + pillH, 0xFFEEAA22);
        }

        // Pill 2: Give Up (Progress bar indicator)
        float guProg = KnockoutClientManager.getGiveUpProgress();
        // The border turns solid red as soon as the give-up key has any hold progress.
        int p2Border = guProg > 0 ? 0xFFFF3333 : (0x44AA2222);
        graphics.fill(p2X - 1, bottomY - 1, p2X + pillW + 1, bottomY + pillH + 1, p2Border);
        graphics.fill(p2X, bottomY, p2X + pillW, bottomY + pillH, 0xDD18090B);

        int keyGUBoxW = Math.max(16, font.width(keyGUName) + 6);
        graphics.fill(p2X + 6, bottomY + 5, p2X + 6 + keyGUBoxW, bottomY + 18, 0xFF44181B);
        graphics.drawCenteredString(font, Component.literal("§c§l" + keyGUName), p2X + 6 + keyGUBoxW / 2, bottomY + 7, 0xFFFFAA);

        graphics.drawString(font, Component.literal("§c§lSUCCOMBER"), p2X + 10 + keyGUBoxW, bottomY + 6, 0xFFFFFF);

        // A full hold switches to a fixed label and a full-width bar, a partial hold shows the
        // percentage with a proportional bar, and no hold shows the instruction.
        if (guProg >= 1.0f) {
            graphics.drawString(font, Component.literal("§c§lAbandon en cours..."), p2X + 6, bottomY + 20, 0xFFAAAA);
            graphics.fill(p2X, bottomY + pillH - 3, p2X + pillW, bottomY + pillH, 0xFFFF2222);
        } else if (guProg > 0) {
            String txtHeld = "§cAbandon... (" + (int)(guProg * 100) + "%)";
            graphics.drawString(font, Component.literal(txtHeld), p2X + 6, bottomY + 20, 0xFF8888);
            graphics.fill(p2X, bottomY + pillH - 3, p2X + (int)(pillW * guProg), bottomY + pillH, 0xFFFF2222);
        } else {
            graphics.drawString(font, Component.literal("§7Maintenir pour mourir"), p2X + 6, bottomY + 20, 0x777777);
        }
    }
}
