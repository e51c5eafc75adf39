/*
 * Draws the knocked-out state of players on the client in two places: a floating badge above each
 * knocked-out player in the world, and a HUD panel for the local player when someone is there to
 * rescue, carry or finish. The name-tag handler hides the vanilla tag of a knocked-out player and
 * builds a badge from an icon, a title, a progress bar and the name, each drawn twice: once in a
 * see-through pass visible through walls and once in a normal depth-tested pass. The GUI handlers
 * pick one target by priority (carried player, forced revive target, then the nearest knocked-out
 * player within 3.8) and draw a panel whose layout depends on whether the local player is carrying
 * it, crouching over it for a finisher, or just near it. All state is read from
 * KnockoutClientManager, CarryClientManager and KnockoutInputHandler; the class keeps none of its
 * own beyond two texture locations.
 */
package fr.belretix.eryndorrpcore.client.knockout;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.belretix.eryndorrpcore.carry.client.CarryClientManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityAttachment;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.util.TriState;

import org.joml.Matrix4f;

/**
 * Registered on the client event bus only, so none of these static handlers run on a dedicated
 * server.
 */
@EventBusSubscriber(modid = "eryndorrp_core", value = Dist.CLIENT)
public class KnockoutWorldRenderer {

    /**
     * Badge icon while the player lies knocked out with no revive progress.
     */
    private static final ResourceLocation KO_ICON = ResourceLocation.fromNamespaceAndPath("eryndorrp_core",
            "textures/gui/knockout_icon.png");

    /**
     * Replaces KO_ICON as soon as revive progress is above zero.
     */
    private static final ResourceLocation REVIVE_ICON = ResourceLocation.fromNamespaceAndPath("eryndorrp_core",
            "textures/gui/knockout_revive_icon.png");

    /**
     * Highest priority makes this handler run before other listeners of the event. Non-players,
     * and players that KnockoutClientManager does not mark as knocked out, keep their normal name
     * tag.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderNameTag(RenderNameTagEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        if (!KnockoutClientManager.isPlayerKnockedOut(player.getId())) {
            return;
        }

        // The vanilla tag is hidden for every knocked-out player, even when the badge below is
        // skipped for the first-person self or for range.
        event.setCanRender(TriState.FALSE);

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        
        // Pas de badge sur soi-même en vue à la première personne
        if (player == mc.player && mc.options.getCameraType().isFirstPerson()) {
            return;
        }

        // Squared distance avoids a square root; 1600 is 40 squared, so the badge is dropped
        // beyond 40 blocks.
        double distSq = mc.player.distanceToSqr(player);
        if (distSq > 1600.0) {
            return;
        }

        renderFloatingBadge(event.getPoseStack(), event.getMultiBufferSource(), player);
    }

    /**
     * Builds the badge in the entity's local pose space, all centred on x 0: icon at y -24, title
     * at -10, bar from 1 to 5, name at 8. Push and pop leave the event's pose stack as it was.
     */
    @SuppressWarnings("deprecation")
    private static void renderFloatingBadge(PoseStack poseStack, MultiBufferSource buffer, Player player) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;

        KnockoutClientManager.ClientKnockoutEntry entry = KnockoutClientManager.getKnockoutEntry(player.getId());
        // Defaults used when a remote player has no entry: zero ticks gives 0s, an empty bar and
        // the most urgent colours.
        int ticksRemaining = 0;
        int maxTicks = 2400;
        float reviveProgress = 0.0F;

        // The local player is read from dedicated local fields; the per-id entry is used only for
        // other players.
        if (player == mc.player) {
            ticksRemaining = KnockoutClientManager.getLocalTicksRemaining();
            maxTicks = KnockoutClientManager.getLocalMaxTicks();
            reviveProgress = KnockoutClientManager.getLocalReviveProgress();
        } else if (entry != null) {
            ticksRemaining = entry.ticksRemaining;
            maxTicks = entry.maxTicks;
            reviveProgress = entry.reviveProgress;
        }

        // Ticks become whole seconds at 20 per second, truncated: 1219 ticks gives 60s, so green
        // needs at least 1220. The ratio is clamped to 0..1 and is 0 when maxTicks is zero or
        // negative, which avoids dividing by zero.
        int secondsRemaining = Math.max(0, ticksRemaining / 20);
        float remainingRatio = maxTicks > 0 ? Math.max(0.0F, Math.min(1.0F, (float) ticksRemaining / (float) maxTicks)) : 0.0F;
        // Any positive revive progress switches the whole badge to the revive look: other icon,
        // title, background and bar colours.
        boolean beingRevived = reviveProgress > 0.0F;

        poseStack.pushPose();

        // Anchors the badge above the name-tag attachment point when the entity has one, otherwise
        // above the top of its bounding box with a larger margin.
        Vec3 nameTagVec = player.getAttachments().getNullable(EntityAttachment.NAME_TAG, 0, player.getYRot());
        float heightOffset = nameTagVec != null ? (float) nameTagVec.y + 0.35F : player.getBbHeight() + 0.45F;

        poseStack.translate(0.0D, heightOffset, 0.0D);
        // The camera orientation turns the badge to face the viewer; the negative Y scale keeps
        // text upright so larger y goes down, matching the offsets below. At 0.016 per unit, the
        // 64-unit bar is about one block wide.
        poseStack.mulPose(mc.getEntityRenderDispatcher().cameraOrientation());
        float scale = 0.016F;
        poseStack.scale(scale, -scale, scale);

        Matrix4f matrix = poseStack.last().pose();
        // Packed light handed to every vertex and glyph so the badge keeps the same brightness
        // whatever the world lighting.
        int fullBrightLight = 15728880;

        ResourceLocation iconTexture = beingRevived ? REVIVE_ICON : KO_ICON;
        float iconSize = 12.0F;
        // A 12-unit icon centred on x 0 spans -6 to 6.
        float iconX = -iconSize / 2.0F;
        float iconY = -24.0F;
        drawTexturedIcon(poseStack, buffer, fullBrightLight, iconTexture, iconX, iconY, iconSize);

        String title;
        if (beingRevived) {
            // The percentage truncates, so progress 0.999 shows 99%.
            title = "§2✚ §a§lRÉANIMATION : §f" + (int) (reviveProgress * 100.0F) + "%";
        } else {
            String timeColor;
            // Colour steps at 60, 30 and 15 seconds with strict comparisons: exactly 60 is already
            // yellow, exactly 30 orange, and 15 or less bold red.
            if (secondsRemaining > 60) {
                timeColor = "§a";
            } else if (secondsRemaining > 30) {
                timeColor = "§e";
            } else if (secondsRemaining > 15) {
                timeColor = "§6";
            } else {
                timeColor = "§c§l";
            }
            title = "§4✚ §c§lBLESSÉ §8| " + timeColor + secondsRemaining + "s";
        }

        float titleWidth = font.width(title);
        float titleX = -titleWidth / 2.0F;
        float titleY = -10.0F;

        // The title is drawn twice at the same spot: the see-through pass with a translucent
        // tinted background stays visible behind walls, and the normal pass puts depth-tested
        // white text over it when in direct view.
        int titleBgSeeThrough = beingRevived ? 0x8800260E : 0x88260808;
        font.drawInBatch(title, titleX, titleY, 0xFFFFFFFF, false, matrix, buffer, Font.DisplayMode.SEE_THROUGH,
                titleBgSeeThrough, fullBrightLight);
        font.drawInBatch(title, titleX, titleY, 0xFFFFFFFF, false, matrix, buffer, Font.DisplayMode.NORMAL, 0,
                fullBrightLight);

        float barWidth = 64.0F;
        float barHeight = 4.0F;
        float barX = -barWidth / 2.0F;
        float barY = 1.0F;

        float ratio;
        int borderColor;
        int trackColor;
        int fillColor;

        // The bar shows revive progress while reviving, else the remaining-time fraction, whose
        // fill colour shifts as the ratio drops past 0.5 and past 0.25.
        if (beingRevived) {
            ratio = reviveProgress;
            borderColor = 0xFF006622;
            trackColor = 0xCC041408;
            fillColor = 0xFF33EE55;
        } else {
            ratio = remainingRatio;
            borderColor = 0xFF661111;
            trackColor = 0xCC14080A;
            if (remainingRatio > 0.5F) {
                fillColor = 0xFFCC2222;
            } else if (remainingRatio > 0.25F) {
                fillColor = 0xFFEE4422;
            } else {
                fillColor = 0xFFFF1111;
            }
        }

        drawProgressBar(buffer, matrix, barX, barY, barWidth, barHeight, ratio, borderColor, trackColor, fillColor,
                fullBrightLight);

        // Uses the scoreboard name, whereas the HUD panel shows the display name.
        String nameStr = "§7" + player.getScoreboardName();
        float nameWidth = font.width(nameStr);
        float nameX = -nameWidth / 2.0F;
        float nameY = 8.0F;

        // Same two-pass scheme as the title, with a neutral background and grey text in the normal
        // pass.
        font.drawInBatch(nameStr, nameX, nameY, 0xFFFFFFFF, false, matrix, buffer, Font.DisplayMode.SEE_THROUGH,
                0x88000000, fullBrightLight);
        font.drawInBatch(nameStr, nameX, nameY, 0xFFAAAAAA, false, matrix, buffer, Font.DisplayMode.NORMAL, 0,
                fullBrightLight);

        poseStack.popPose();
    }

    /**
     * Draws the same bar twice, first into the see-through background buffer with alpha capped at
     * 120, then into the depth-tested one capped at 240, so the copy seen through walls is
     * fainter.
     */
    private static void drawProgressBar(MultiBufferSource buffer, Matrix4f matrix, float x, float y, float width,
            float height, float ratio, int borderColor, int trackColor, int fillColor, int light) {
        // Rendu en vue bloquée à travers les blocs/murs (seethrough)
        VertexConsumer seeThrough = buffer.getBuffer(RenderType.textBackgroundSeeThrough());
        drawBarQuads(seeThrough, matrix, x, y, width, height, ratio, borderColor, trackColor, fillColor, light, 120);

        // Rendu normal de profondeur (opaque)
        VertexConsumer normal = buffer.getBuffer(RenderType.textBackground());
        drawBarQuads(normal, matrix, x, y, width, height, ratio, borderColor, trackColor, fillColor, light, 240);
    }

    /**
     * Quads are layered back to front in one buffer: frame one unit larger on each side, then
     * track, then fill. A ratio outside 0..1 is clamped, and a zero fill is skipped so no
     * zero-width quad is emitted.
     */
    private static void drawBarQuads(VertexConsumer builder, Matrix4f matrix, float x, float y, float width,
            float height, float ratio, int borderColor, int trackColor, int fillColor, int light, int baseAlpha) {
        // Cadre externe (1 pixel plus large)
        drawFilledQuad(builder, matrix, x - 1.0F, y - 1.0F, x + width + 1.0F, y + height + 1.0F,
                applyAlpha(borderColor, baseAlpha), light);

        // Piste de fond
        drawFilledQuad(builder, matrix, x, y, x + width, y + height, applyAlpha(trackColor, baseAlpha), light);

        // Remplissage de la jauge
        float filledW = width * Math.max(0.0F, Math.min(1.0F, ratio));
        if (filledW > 0.0F) {
            // The fill cap is 15 above the frame's, giving 135 and 255 in the two passes; min
            // keeps it within one byte.
            drawFilledQuad(builder, matrix, x, y, x + filledW, y + height,
                    applyAlpha(fillColor, Math.min(255, baseAlpha + 15)), light);
        }
    }

    /**
     * Emits one flat quad at z 0 as four vertices in the order (x1,y1), (x1,y2), (x2,y2), (x2,y1);
     * the ARGB int is split into channels for setColor.
     */
    private static void drawFilledQuad(VertexConsumer builder, Matrix4f matrix, float x1, float y1, float x2, float y2,
            int argb, int light) {
        int a = (argb >> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;

        builder.addVertex(matrix, x1, y1, 0.0F).setColor(r, g, b, a).setLight(light);
        builder.addVertex(matrix, x1, y2, 0.0F).setColor(r, g, b, a).setLight(light);
        builder.addVertex(matrix, x2, y2, 0.0F).setColor(r, g, b, a).setLight(light);
        builder.addVertex(matrix, x2, y1, 0.0F).setColor(r, g, b, a).setLight(light);
    }

    /**
     * Lowers alpha to maxAlpha but never raises it, and RGB passes through. E.g. 0xCC041408 with
     * maxAlpha 120: 204 becomes 120 (0x78), giving 0x78041408.
     */
    private static int applyAlpha(int argb, int maxAlpha) {
        int originalA = (argb >> 24) & 0xFF;
        int finalA = Math.min(originalA, maxAlpha);
        return (finalA << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * Draws the whole texture on a size-by-size quad with UVs 0..1, first through walls at alpha
     * 140 with textSeeThrough, then fully opaque with text; both use the same pose matrix and
     * light.
     */
    private static void drawTexturedIcon(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            ResourceLocation texture, float x, float y, float size) {
        Matrix4f matrix = poseStack.last().pose();

        // Passe translucide (Rayons X) / Seethrough
        VertexConsumer seeThrough = buffer.getBuffer(RenderType.textSeeThrough(texture));
        seeThrough.addVertex(matrix, x, y, 0.0F).setColor(255, 255, 255, 140).setUv(0, 0).setLight(packedLight);
        seeThrough.addVertex(matrix, x, y + size, 0.0F).setColor(255, 255, 255, 140).setUv(0, 1).setLight(packedLight);
        seeThrough.addVertex(matrix, x + size, y + size, 0.0F).setColor(255, 255, 255, 140).setUv(1, 1)
                .setLight(packedLight);
        seeThrough.addVertex(matrix, x + size, y, 0.0F).setColor(255, 255, 255, 140).setUv(1, 0).setLight(packedLight);

        // Passe opaque normale (vue directe)
        VertexConsumer normal = buffer.getBuffer(RenderType.text(texture));
        normal.addVertex(matrix, x, y, 0.0F).setColor(255, 255, 255, 255).setUv(0, 0).setLight(packedLight);
        normal.addVertex(matrix, x, y + size, 0.0F).setColor(255, 255, 255, 255).setUv(0, 1).setLight(packedLight);
        normal.addVertex(matrix, x + size, y + size, 0.0F).setColor(255, 255, 255, 255).setUv(1, 1).setLight(packedLight);
        normal.addVertex(matrix, x + size, y, 0.0F).setColor(255, 255, 255, 255).setUv(1, 0).setLight(packedLight);
    }

    /**
     * Rend le reticule si le joueur local possède une cible à secourir ou une cible
     * co-portée.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderGui(RenderGuiEvent.Post event) {
        // Lowest priority makes this handler run after other listeners of the event, so the panel
        // lands over their output.
        Minecraft mc = Minecraft.getInstance();
        // Si un écran est ouvert, le rendu passe par onScreenRender (écrans de chat uniquement)
        if (mc.screen != null) {
            return;
        }
        renderTargetBadgeIfValid(event.getGuiGraphics(), mc.font);
    }

    /**
     * Rend le reticule par-dessus les écrans de chat, après l'affichage de l'écran.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Together with the check in onRenderGui, each frame goes through exactly one handler: no
        // screen goes there, any screen comes here.
        if (mc.screen == null) {
            return;
        }

        // On ne déclenche le reticule dans l'écran que s'il s'agit d'un écran de chat
        if (event.getScreen() instanceof ChatScreen || event.getScreen().getClass().getSimpleName().toLowerCase().contains("chat")) {
            // Reached for ChatScreen and its subclasses, and also for any screen whose simple
            // class name contains chat in any letter case.
            renderTargetBadgeIfValid(event.getGuiGraphics(), mc.font);
        }
    }

    /**
     * Méthode unifiée : vérifie l'état du joueur local et dessine le reticule si applicable.
     */
    private static void renderTargetBadgeIfValid(GuiGraphics graphics, Font font) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            return;
        }

        // Blocage si le joueur local lui-même est KO
        if (KnockoutClientManager.isLocalKnockedOut()) {
            return;
        }

        // Priorité 1 : Cible co-transportée sur les épaules
        Player target = null;
        // The carried player counts only while still knocked out and present in the client level;
        // otherwise the later priorities are tried.
        CarryClientManager.ClientCarryPair carryPair = CarryClientManager.getCarrierPair(player);
        if (carryPair != null && KnockoutClientManager.isPlayerKnockedOut(carryPair.carriedId()) && mc.level != null) {
            if (mc.level.getEntity(carryPair.carriedId()) instanceof Player carriedPlayer) {
                target = carriedPlayer;
            }
        }

        // Priorité 2 : Cible de soin forcée (via KnockoutInputHandler)
        if (target == null) {
            // -1 means no forced target; the id must resolve to a living player who is still
            // knocked out, or the automatic scan is used instead.
            int activeId = KnockoutInputHandler.getActiveReviveTargetId();
            if (activeId != -1 && mc.level != null) {
                if (mc.level.getEntity(activeId) instanceof Player activeTarget && activeTarget.isAlive() && KnockoutClientManager.isPlayerKnockedOut(activeId)) {
                    target = activeTarget;
                }
            }

            // Priorité 3 : Scan automatique du rayon le plus proche
            if (target == null) {
                // Radius 3.8 is handed to KnockoutClientManager; a null result means no panel this
                // frame.
                target = KnockoutClientManager.findNearbyKnockedOutPlayer(player, 3.8);
            }
        }

        if (target != null) {
            renderRescuerTargetBadge(graphics, font, target);
        }
    }

    /**
     * Chooses one of three layouts in a fixed 240 by 52 box: carrying the target wins over
     * finishing, finishing needs a crouch over the finisher target, and any other case gets the
     * plain observation panel. Each layout draws a border as a rectangle one unit larger, then the
     * box over it.
     */
    private static void renderRescuerTargetBadge(GuiGraphics graphics, Font font, Player targetPlayer) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            return;
        }

        graphics.pose().pushPose();
        graphics.pose().translate(0.0f, 0.0f, 500.0f); // Passage au-dessus de tous les éléments UI standards

        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();

        // Récupérer infos cible
        var entry = KnockoutClientManager.getKnockoutEntry(targetPlayer.getId());
        // A missing entry shows 0s and no revive bar instead of skipping the panel.
        int secondsRemaining = entry != null ? Math.max(0, entry.ticksRemaining / 20) : 0;
        float reviveProgress = entry != null ? entry.reviveProgress : 0.0f;

        // Nom propre de la cible
        String targetName = targetPlayer.getDisplayName().getString();

        // Déterminer l'état du rescueur
        CarryClientManager.ClientCarryPair carryPair = CarryClientManager.getCarrierPair(player);
        // Carrying is matched against this target's id, so crouching while carrying it gives the
        // carry layout, never the finisher one.
        boolean isCarryingTarget = carryPair != null && carryPair.carriedId() == targetPlayer.getId();
        boolean isCrouching = player.isShiftKeyDown();
        boolean isFinishing = !isCarryingTarget && isCrouching && KnockoutClientManager.getFinisherTargetId() == targetPlayer.getId();
        float finisherProgress = KnockoutClientManager.getFinisherProgress();
        // Finisher progress and readiness are read in every state but used only in the finishing
        // layout.
        boolean finisherReady = KnockoutClientManager.isFinisherReady();

        int boxWidth = 240;
        int boxHeight = 52;
        // Integer centring: a 427-wide scaled screen gives boxX 93; boxY sits 28 units below the
        // vertical middle.
        int boxX = (screenWidth - boxWidth) / 2;
        int boxY = screenHeight / 2 + 28; // Légèrement sous le centre de l'écran

        if (isCarryingTarget) {
            // Rescueur porte un blessé sur ses épaules
            graphics.fill(boxX - 1, boxY - 1, boxX + boxWidth + 1, boxY + boxHeight + 1, 0xFF2266AA);
            graphics.fill(boxX, boxY, boxX + boxWidth, boxY + boxHeight, 0xFF0A1626);

            String statusTitle = "§9§l✚ TRANSPORT : §f" + targetName + " §7(" + secondsRemaining + "s)";
            graphics.drawCenteredString(font, Component.literal(statusTitle), screenWidth / 2, boxY + 5, 0xFFFFFF);

            // Barre de secours interne (si en train de le ranimer en portant !)
            if (reviveProgress > 0.0f) {
                int pBarWidth = boxWidth - 20;
                int pBarX = boxX + 10;
                int pBarY = boxY + 18;

                graphics.fill(pBarX - 1, pBarY - 1, pBarX + pBarWidth + 1, pBarY + 7, 0xFF0A2B14);
                graphics.fill(pBarX, pBarY, pBarX + pBarWidth, pBarY + 6, 0xFF041408);
                // The fill is the 220-unit width times progress, truncated: 0.5 gives 110 units.
                graphics.fill(pBarX, pBarY, pBarX + (int) (pBarWidth * reviveProgress), pBarY + 6, 0xFF33EE55);

                String revInfo = "§aRéanimation sur votre dos (" + (int)(reviveProgress * 100.0f) + "%)";
                graphics.drawCenteredString(font, Component.literal(revInfo), screenWidth / 2, boxY + 28, 0xAAFFAA);

                String hint = "§eMaintenez [Clic Droit] pour soigner en marchant";
                graphics.drawCenteredString(font, Component.literal(hint), screenWidth / 2, boxY + 39, 0xFFFF88);
            } else {
                String revHint = "§a• [Maintenir Clic Droit] §fRéanimer en marchant";
                graphics.drawString(font, Component.literal(revHint), boxX + 10, boxY + 20, 0xFFFFFF);
                String dropHint = "§6• [Touche Accroupi / Shift] §7Déposer à terre";
                graphics.drawString(font, Component.literal(dropHint), boxX + 10, boxY + 34, 0xCCCCCC);
            }

        } else if (isFinishing) {
            // Mode Execution (maintien accroupi positionné au-dessus d'une cible)
            int borderColor = finisherReady ? 0xFFFF2222 : 0xFF991515;
            graphics.fill(boxX - 1, boxY - 1, boxX + boxWidth + 1, boxY + boxHeight + 1, borderColor);
            graphics.fill(boxX, boxY, boxX + boxWidth, boxY + boxHeight, 0xFF14080A);

            // The ready state draws a full bar whatever finisherProgress holds; the preparing
            // state fills by it.
            if (finisherReady) {
                String title = "§4§l☠ COUP DE GRÂCE PRÊT ! ☠";
                graphics.drawCenteredString(font, Component.literal(title), screenWidth / 2, boxY + 5, 0xFF7777);

                // Barre d'attente pleine
                int pBarWidth = boxWidth - 20;
                int pBarX = boxX + 10;
                int pBarY = boxY + 17;

                graphics.fill(pBarX - 1, pBarY - 1, pBarX + pBarWidth + 1, pBarY + 13, 0xFF880000);
                graphics.fill(pBarX, pBarY, pBarX + pBarWidth, pBarY + 12, 0xFFFF2222);

                String hint = "§c[Clic Gauche] §7pour achever la cible";
                graphics.drawCenteredString(font, Component.literal(hint), screenWidth / 2, boxY + 34, 0xFFDDDD);
            } else {
                String title = "§c§lPréparation du coup de grâce...";
                graphics.drawCenteredString(font, Component.literal(title), screenWidth / 2, boxY + 5, 0xFFCCCC);

                // Barre de progression qui se remplit
                int pBarWidth = boxWidth - 20;
                int pBarX = boxX + 10;
                int pBarY = boxY + 17;

                graphics.fill(pBarX - 1, pBarY - 1, pBarX + pBarWidth + 1, pBarY + 13, 0xFF22080A);
                // No separate track is drawn here: the dark border rectangle covers the whole bar
                // area, so the unfilled part shows that colour.
                graphics.fill(pBarX, pBarY, pBarX + (int) (pBarWidth * finisherProgress), pBarY + 12, 0xFFDD2222);

                String hint = "§7Restez accroupi (" + (int)(finisherProgress * 100.0f) + "%)";
                graphics.drawCenteredString(font, Component.literal(hint), screenWidth / 2, boxY + 34, 0x888888);
            }
        } else {
            // Simple observation de cible (focalisation du badge HUD)
            int borderColor = 0xFF882222;
            graphics.fill(boxX - 1, boxY - 1, boxX + boxWidth + 1, boxY + boxHeight + 1, borderColor);
            graphics.fill(boxX, boxY, boxX + boxWidth, boxY + boxHeight, 0xFF160A0A);

            String statusTitle = "§c§l✚ CITOYEN BLESSÉ : §f" + targetName + " §7(" + secondsRemaining + "s)";
            graphics.drawCenteredString(font, Component.literal(statusTitle), screenWidth / 2, boxY + 5, 0xFFFFFF);

            // Same bar as the carry layout; without progress, the hints list the revive and carry
            // inputs instead.
            if (reviveProgress > 0.0f) {
                // Réanimation de la cible en cours
                int pBarWidth = boxWidth - 20;
                int pBarX = boxX + 10;
                int pBarY = boxY + 18;

                graphics.fill(pBarX - 1, pBarY - 1, pBarX + pBarWidth + 1, pBarY + 7, 0xFF0A2B14);
                graphics.fill(pBarX, pBarY, pBarX + pBarWidth, pBarY + 6, 0xFF041408);
                graphics.fill(pBarX, pBarY, pBarX + (int) (pBarWidth * reviveProgress), pBarY + 6, 0xFF33EE55);

                String revInfo = "§aRéanimation en cours (" + (int)(reviveProgress * 100.0f) + "%)";
                graphics.drawCenteredString(font, Component.literal(revInfo), screenWidth / 2, boxY + 28, 0xAAFFAA);

                String hint = "§eMaintenez [Clic Droit] pour soigner";
                graphics.drawCenteredString(font, Component.literal(hint), screenWidth / 2, boxY + 39, 0xFFFF88);
            } else {
                String revHint = "§a• [Maintenir Clic Droit] §fPremiers secours (Réanimer)";
                graphics.drawString(font, Component.literal(revHint), boxX + 10, boxY + 20, 0xFFFFFF);

                String carryHint = "§e• [Shift + Clic Droit] §7Porter le corps sur l'épaule";
                graphics.drawString(font, Component.literal(carryHint), boxX + 10, boxY + 34, 0xCCCCCC);
            }
        }

        // Pops the z offset pushed at the start so later GUI drawing keeps its own depth.
        graphics.pose().popPose();
    }
}
