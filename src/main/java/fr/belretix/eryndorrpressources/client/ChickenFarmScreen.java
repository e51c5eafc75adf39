/*
 * Draws the chicken farm container screen as a fixed 176 by 202 panel centred in the window, with
 * a breeding card, an egg-laying card and the player inventory. Each frame `render` lets the
 * parent screen call `renderBg`, which reads the incubation, feed, chicken-count and production
 * values from the menu and turns them into halos, gauges, chick icons and status lines. The empty
 * `renderLabels` override keeps the default title labels from drawing over the custom header.
 * After that, `renderCustomTooltips` shows a French help tooltip for whichever card area is under
 * the mouse. The drawing helpers `drawModernSlot`, `drawGlowingSlot` and `drawMiniBadge` are
 * shared by every card.
 */
package fr.belretix.eryndorrpressources.client;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpressources.block.entity.ChickenFarmBlockEntity;
import fr.belretix.eryndorrpressources.world.inventory.ChickenFarmMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.world.entity.player.Inventory;

public class ChickenFarmScreen extends AbstractContainerScreen<ChickenFarmMenu> {

    // Palette moderne (Slate / Émeraude / Ambre / Or)
    private static final int BG_DARK = 0xFF0D0E11;
    private static final int CARD_BG = 0xFF14161B;
    private static final int BORDER_COLOR = 0xFF232731;
    /**
     * Gold marks the header badge and rule, the breeding card underline, the "pen full" status and
     * the egg-laying progress fill.
     */
    private static final int ACCENT_GOLD = FastColor.ARGB32.color(255, 255, 204, 0);
    private static final int ACCENT_GREEN = 0xFF00FF66; // Vert émeraude
    private static final int ACCENT_CYAN = FastColor.ARGB32.color(255, 0, 204, 255);
    private static final int ACCENT_ORANGE = FastColor.ARGB32.color(255, 255, 150, 30);
    private static final int TEXT_WHITE = 0xFFFFFFFF;
    private static final int TEXT_MUTED = 0xFF70737C;
    private static final int SLOT_BG = FastColor.ARGB32.color(255, 18, 20, 26);
    private static final int SLOT_BORDER = FastColor.ARGB32.color(255, 36, 40, 52);

    // Chemins des textures
    private static final ResourceLocation TEX_HEADER_CHICKEN = ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "textures/gui/chicken_farm/header_chicken.png");
    /**
     * One of these two 8x8 textures is picked per chick icon: active for indices below the chicken
     * count, inactive for the rest.
     */
    private static final ResourceLocation TEX_CHICK_ACTIVE = ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "textures/gui/chicken_farm/chick_active.png");
    private static final ResourceLocation TEX_CHICK_INACTIVE = ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "textures/gui/chicken_farm/chick_inactive.png");

    // Textures des icônes et des fantômes de slots
    private static final ResourceLocation TEX_ICON_WARMTH = ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "textures/gui/chicken_farm/icon_warmth.png");
    private static final ResourceLocation TEX_ICON_FEED = ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "textures/gui/chicken_farm/icon_feed.png");
    private static final ResourceLocation TEX_ICON_GOLDEN_EGG = ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "textures/gui/chicken_farm/icon_golden_egg.png");
    /**
     * Ghost textures are drawn only while the matching slot is empty, as a hint of what belongs
     * there.
     */
    private static final ResourceLocation TEX_GHOST_EGG = ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "textures/gui/chicken_farm/slot_ghost_egg.png");
    private static final ResourceLocation TEX_GHOST_GRAIN = ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "textures/gui/chicken_farm/slot_ghost_grain.png");
    private static final ResourceLocation TEX_GHOST_NEST = ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "textures/gui/chicken_farm/slot_ghost_nest.png");

    /**
     * The panel size set here is what both `renderBg` and `renderCustomTooltips` centre on, so
     * every offset below is relative to a 176 by 202 area.
     */
    public ChickenFarmScreen(ChickenFarmMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 176;
        this.imageHeight = 202;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Order matters: super.render draws the background, the panel and slots, then come the
        // vanilla item tooltip and the custom area tooltips on top.
        super.render(graphics, mouseX, mouseY, partialTicks);
        // Draws the vanilla tooltip of the hovered item; `renderCustomTooltips` then skips its own
        // areas whenever that slot holds an item, so the two never overlap.
        this.renderTooltip(graphics, mouseX, mouseY);

        // Tooltips personnalisés modernes
        renderCustomTooltips(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Integer centring of the panel; `renderCustomTooltips` repeats the same formula so hover
        // areas line up with what is drawn here.
        int left = (this.width - this.imageWidth) / 2;
        int top = (this.height - this.imageHeight) / 2;

        // Fond principal
        RenderUtils.drawFlatRect(graphics, left, top, this.imageWidth, this.imageHeight, BG_DARK, BORDER_COLOR);

        // Bandeau
        RenderUtils.drawFlatRect(graphics, left, top, this.imageWidth, 20, CARD_BG, BORDER_COLOR);
        RenderSystem.enableBlend();
        // Blits the whole 16x16 texture at 1:1 (region 16x16 out of a 16x16 sheet); blending is
        // enabled around it so transparent pixels show the header behind.
        graphics.blit(TEX_HEADER_CHICKEN, left + 6, top + 2, 0, 0, 16, 16, 16, 16);
        RenderSystem.disableBlend();
        graphics.drawString(this.font, Component.literal("POULAILLER").withStyle(ChatFormatting.BOLD), left + 26, top + 6, TEXT_WHITE, false);

        // Badge FERME aligné à droite du bandeau
        drawMiniBadge(graphics, "FERME", left + this.imageWidth - 8, top + 5, CARD_BG, ACCENT_GOLD);

        // Liseré doré horizontal sous l'en-tête
        graphics.fill(left + 4, top + 20, left + this.imageWidth - 4, top + 21, FastColor.ARGB32.color(140, 255, 204, 0));

        // --- CARTE 1 (GAUCHE) : INCUBATION ---
        int incCardX = left + 4;
        int incCardY = top + 23;
        int incCardW = 82;
        int incCardH = 76;
        RenderUtils.drawFlatRect(graphics, incCardX, incCardY, incCardW, incCardH, CARD_BG, BORDER_COLOR);
        graphics.drawString(this.font, Component.literal("ÉLEVAGE").withStyle(ChatFormatting.BOLD), incCardX + 5, incCardY + 3, TEXT_WHITE, false);
        graphics.fill(incCardX + 5, incCardY + 12, incCardX + 48, incCardY + 13, ACCENT_GOLD);

        // Menu values are read once per frame and reused by the halos, gauges and status lines
        // below, so all of them reflect the same snapshot.
        int incubate = this.menu.getIncubateProgress();
        int incubateMax = this.menu.getIncubateTotal();
        int feed = this.menu.getFeedLevel();
        int feedMax = this.menu.getFeedMax();
        int count = this.menu.getChickensCount();

        // Slots avec halo dynamique (Couveuse & Grains)
        if (incubate > 0) {
            drawGlowingSlot(graphics, left + 20, top + 38, FastColor.ARGB32.color(120, 255, 140, 0));
        } else {
            drawModernSlot(graphics, left + 20, top + 38);
        }

        // A red halo on the grain slot only when there are chickens with no feed, the same case
        // that later shows "Nourrir grains".
        if (count > 0 && feed == 0) {
            drawGlowingSlot(graphics, left + 56, top + 38, FastColor.ARGB32.color(100, 255, 60, 60));
        } else {
            drawModernSlot(graphics, left + 56, top + 38);
        }

        // Fantômes de fond pour les slots vides
        RenderSystem.enableBlend();
        // Slot 0 is the egg slot framed at (20, 38) and slot 1 the grain slot at (56, 38); the
        // ghost is drawn before the items, so a held item covers nothing here.
        if (this.menu.getSlot(0).getItem().isEmpty()) {
            graphics.blit(TEX_GHOST_EGG, left + 20, top + 38, 0, 0, 16, 16, 16, 16);
        }
        if (this.menu.getSlot(1).getItem().isEmpty()) {
            graphics.blit(TEX_GHOST_GRAIN, left + 56, top + 38, 0, 0, 16, 16, 16, 16);
        }
        RenderSystem.disableBlend();

        // Jauge de chaleur (Incubation) avec texture graphique
        RenderSystem.enableBlend();
        graphics.blit(TEX_ICON_WARMTH, left + 9, top + 55, 0, 0, 8, 8, 8, 8);
        RenderSystem.disableBlend();
        int incBarX = left + 19;
        int incBarY = top + 57;
        int incBarW = 18;
        RenderUtils.drawFlatRect(graphics, incBarX, incBarY, incBarW, 4, BG_DARK, BORDER_COLOR);
        if (incubate > 0) {
            // The fill is scaled to the 16-pixel interior and clamped. For example, 50 of 200
            // gives 16 × 0.25 = 4 pixels, and progress above the total still stops at 16.
            int fill = Math.min(incBarW - 2, (int) ((incBarW - 2) * ((float) incubate / incubateMax)));
            graphics.fill(incBarX + 1, incBarY + 1, incBarX + 1 + fill, incBarY + 3, ACCENT_ORANGE);
            // The white one-pixel tip sits on the last filled column and is added only once the
            // fill is wider than 2 pixels.
            if (fill > 2) {
                graphics.fill(incBarX + fill, incBarY + 1, incBarX + 1 + fill, incBarY + 3, 0xFFFFFFFF);
            }
        }

        // Jauge de faim (Grains) avec texture graphique
        RenderSystem.enableBlend();
        graphics.blit(TEX_ICON_FEED, left + 45, top + 55, 0, 0, 8, 8, 8, 8);
        RenderSystem.disableBlend();
        int feedBarX = left + 55;
        int feedBarY = top + 57;
        int feedBarW = 18;
        RenderUtils.drawFlatRect(graphics, feedBarX, feedBarY, feedBarW, 4, BG_DARK, BORDER_COLOR);
        if (feed > 0) {
            // Same scaling as the heat gauge. For example, a feed level of 3 out of 8 gives (int)
            // (16 × 0.375) = 6 pixels of green.
            int fill = Math.min(feedBarW - 2, (int) ((feedBarW - 2) * ((float) feed / feedMax)));
            graphics.fill(feedBarX + 1, feedBarY + 1, feedBarX + 1 + fill, feedBarY + 3, ACCENT_GREEN);
            if (fill > 2) {
                graphics.fill(feedBarX + fill, feedBarY + 1, feedBarX + 1 + fill, feedBarY + 3, 0xFFFFFFFF);
            }
        }

        // Statistique animale de la ferme
        int sXadj = incCardX + 3;
        int sYadj = incCardY + 41;
        int sWadj = incCardW - 6;
        int sHadj = 32;
        RenderUtils.drawFlatRect(graphics, sXadj, sYadj, sWadj, sHadj, BG_DARK, BORDER_COLOR);

        graphics.drawString(this.font, Component.literal("Poules : ").withStyle(ChatFormatting.GRAY).append(Component.literal(count + " / 8").withStyle(count > 0 ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY)), sXadj + 4, sYadj + 3, TEXT_WHITE, false);

        // Dessin en Pixel Art des petits poussins (actifs / inactifs)
        RenderSystem.enableBlend();
        // One chick is drawn per `MAX_CHICKENS`, 9 pixels apart, so the row width grows with that
        // constant inside the 76-pixel stats box.
        for (int i = 0; i < ChickenFarmBlockEntity.MAX_CHICKENS; i++) {
            int px = sXadj + 3 + (i * 9);
            int py = sYadj + 12;
            ResourceLocation tex = (i < count) ? TEX_CHICK_ACTIVE : TEX_CHICK_INACTIVE;
            graphics.blit(tex, px, py, 0, 0, 8, 8, 8, 8);
        }
        RenderSystem.disableBlend();

        // Statut rapide de la couveuse
        String status;
        int stCol = TEXT_MUTED;
        // The branches are checked in priority order, so a full pen hides incubation progress, and
        // incubation hides the hunger warning.
        if (count >= ChickenFarmBlockEntity.MAX_CHICKENS) {
            status = "Enclos plein";
            stCol = ACCENT_GOLD;
        } else if (incubate > 0) {
            // The percentage truncates, so 199 out of 200 shows 99% rather than 100%.
            int pct = (int) (100.0f * ((float) incubate / incubateMax));
            status = "Couve : " + pct + "%";
            stCol = ACCENT_ORANGE;
        } else if (feed == 0 && count > 0) {
            status = "Nourrir grains";
            stCol = FastColor.ARGB32.color(255, 255, 100, 100);
        } else {
            status = "Prêt à couver";
        }
        graphics.drawString(this.font, status, sXadj + 4, sYadj + 22, stCol, false);

        // --- CARTE 2 (DROITE) : RÉCOLTE DU NID ---
        int prodCardX = left + 90;
        int prodCardY = top + 23;
        int prodCardW = 82;
        int prodCardH = 76;
        RenderUtils.drawFlatRect(graphics, prodCardX, prodCardY, prodCardW, prodCardH, CARD_BG, BORDER_COLOR);
        graphics.drawString(this.font, Component.literal("NID DE PONTE").withStyle(ChatFormatting.BOLD), prodCardX + 5, prodCardY + 3, TEXT_WHITE, false);
        graphics.fill(prodCardX + 5, prodCardY + 12, prodCardX + 68, prodCardY + 13, ACCENT_CYAN);

        // Slots du nid de ponte (2 x 2)
        drawModernSlot(graphics, left + 113, top + 37);
        drawModernSlot(graphics, left + 133, top + 37);
        drawModernSlot(graphics, left + 113, top + 57);
        drawModernSlot(graphics, left + 133, top + 57);

        // Fantômes de fond pour les slots du nid s'ils sont vides
        RenderSystem.enableBlend();
        // Slots 2 to 5 go left to right, then top to bottom, matching the four nest frames above.
        if (this.menu.getSlot(2).getItem().isEmpty())
            graphics.blit(TEX_GHOST_NEST, left + 113, top + 37, 0, 0, 16, 16, 16, 16);
        if (this.menu.getSlot(3).getItem().isEmpty())
            graphics.blit(TEX_GHOST_NEST, left + 133, top + 37, 0, 0, 16, 16, 16, 16);
        if (this.menu.getSlot(4).getItem().isEmpty())
            graphics.blit(TEX_GHOST_NEST, left + 113, top + 57, 0, 0, 16, 16, 16, 16);
        if (this.menu.getSlot(5).getItem().isEmpty())
            graphics.blit(TEX_GHOST_NEST, left + 133, top + 57, 0, 0, 16, 16, 16, 16);
        RenderSystem.disableBlend();

        // Barre de progression de la ponte avec texture graphique
        RenderSystem.enableBlend();
        graphics.blit(TEX_ICON_GOLDEN_EGG, prodCardX + 5, prodCardY + 54, 0, 0, 8, 8, 8, 8);
        RenderSystem.disableBlend();

        int prodBarX = prodCardX + 16;
        int prodBarY = prodCardY + 56;
        // The bar is 60 pixels wide with a 58-pixel interior, and it is 5 pixels tall against the
        // 4 of the breeding gauges.
        int prodBarW = prodCardW - 22;
        RenderUtils.drawFlatRect(graphics, prodBarX, prodBarY, prodBarW, 5, BG_DARK, BORDER_COLOR);

        int progProd = this.menu.getProduceProgress();
        int maxProd = this.menu.getProduceTotal();
        // Production fill is shown only when chickens, feed and progress are all positive, so
        // stale progress with no feed leaves the bar empty.
        if (count > 0 && feed > 0 && progProd > 0) {
            // For example, progress 30 out of 120 gives (int) (58 × 0.25) = 14 pixels of gold.
            int fill = Math.min(prodBarW - 2, (int) ((prodBarW - 2) * ((float) progProd / maxProd)));
            graphics.fill(prodBarX + 1, prodBarY + 1, prodBarX + 1 + fill, prodBarY + 4, ACCENT_GOLD);
            if (fill > 2) {
                graphics.fill(prodBarX + fill, prodBarY + 1, prodBarX + 1 + fill, prodBarY + 4, 0xFFFFFFFF);
            }
        }

        String prodStatus;
        int prodCol = TEXT_MUTED;
        // Missing chickens is reported before missing feed; otherwise the percentage is shown even
        // at 0, as "Ponte : 0%".
        if (count == 0) {
            prodStatus = "Sans poule";
        } else if (feed == 0) {
            prodStatus = "Sans grains";
            prodCol = FastColor.ARGB32.color(255, 255, 100, 100);
        } else {
            int pct = (int) (100.0f * ((float) progProd / maxProd));
            prodStatus = "Ponte : " + pct + "%";
            prodCol = ACCENT_CYAN;
        }
        graphics.drawString(this.font, prodStatus, prodBarX, prodBarY + 7, prodCol, false);

        // --- INVENTAIRE ---
        graphics.drawString(this.font, Component.literal("INVENTAIRE").withStyle(ChatFormatting.BOLD), left + 8, top + 103, TEXT_MUTED, false);
        graphics.fill(left + 68, top + 107, left + 172, top + 108, BORDER_COLOR);

        // The inventory card is 168 by 83, from y 113 to 196, which holds the three storage rows
        // plus the hotbar.
        RenderUtils.drawFlatRect(graphics, left + 4, top + 113, 168, 83, CARD_BG, BORDER_COLOR);

        // These frames are decoration only, since the container screen draws items where the
        // menu's slots are placed. Row r starts at y 116 + 18r, so the third row begins at y 152.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawModernSlot(graphics, left + 8 + col * 18, top + 116 + row * 18);
            }
        }

        // A 1-pixel separator at y 171 falls between the last storage row (ending at y 169 with
        // its border) and the hotbar at y 174.
        graphics.fill(left + 8, top + 171, left + 168, top + 172, 0xFF1C1F28);
        for (int col = 0; col < 9; col++) {
            drawModernSlot(graphics, left + 8 + col * 18, top + 174);
        }
    }

    /**
     * Left empty so the default title and inventory labels are not drawn; all text is placed by
     * `renderBg` instead.
     */
    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Labels déjà gérés dans renderBg
    }

    private void renderCustomTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        // Item tooltips take precedence: any hovered non-empty slot suppresses the custom area
        // tooltips, while hovered empty slots still get them.
        if (this.hoveredSlot != null && this.hoveredSlot.hasItem()) return;

        int left = (this.width - this.imageWidth) / 2;
        int top = (this.height - this.imageHeight) / 2;

        int incCardX = left + 4;
        int incCardY = top + 23;

        // The top-left area uses a strict `<` on its right edge, so column `incCardX` + 41 belongs
        // to the feed area below; the first matching area returns, so only one tooltip shows.
        if (mouseX >= incCardX && mouseX < incCardX + 41 && mouseY >= incCardY && mouseY <= incCardY + 40) {
            List<Component> tooltip = new ArrayList<>();
            tooltip.add(Component.literal("Couveuse d'œufs").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            tooltip.add(Component.literal("Déposez un œuf de poule ici.").withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.literal("Il éclora pour agrandir votre cheptel.").withStyle(ChatFormatting.GRAY));
            if (this.menu.getIncubateProgress() > 0) {
                int pct = (int) (100.0f * ((float) this.menu.getIncubateProgress() / this.menu.getIncubateTotal()));
                tooltip.add(Component.literal("Chaleur d'éclosion : " + pct + "%").withStyle(ChatFormatting.YELLOW));
            }
            graphics.renderComponentTooltip(this.font, tooltip, mouseX, mouseY);
            return;
        }

        // Its y range stops at `incCardY` + 40, where the chicken-count area below begins at 41.
        if (mouseX >= incCardX + 41 && mouseX <= incCardX + 82 && mouseY >= incCardY && mouseY <= incCardY + 40) {
            List<Component> tooltip = new ArrayList<>();
            tooltip.add(Component.literal("Mangeoire à grains").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
            tooltip.add(Component.literal("Nourrissez vos poules avec des graines.").withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.literal("(Graines de blé, betterave, melon, citrouille)").withStyle(ChatFormatting.DARK_GRAY));
            // The feed percentage and raw level are shown unconditionally, even at zero feed.
            int pct = (int) (100.0f * ((float) this.menu.getFeedLevel() / this.menu.getFeedMax()));
            tooltip.add(Component.literal("Niveau de grains : " + pct + "% (" + this.menu.getFeedLevel() + " / " + this.menu.getFeedMax() + ")").withStyle(ChatFormatting.AQUA));
            graphics.renderComponentTooltip(this.font, tooltip, mouseX, mouseY);
            return;
        }

        // This lower part of the breeding card covers the stats box drawn at `incCardY` + 41
        // through the card's bottom at `incCardY` + 76.
        if (mouseX >= incCardX && mouseX <= incCardX + 82 && mouseY > incCardY + 40 && mouseY <= incCardY + 76) {
            List<Component> tooltip = new ArrayList<>();
            tooltip.add(Component.literal("Basse-cour").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD));
            tooltip.add(Component.literal("Poules actuelles : " + this.menu.getChickensCount() + " / 8").withStyle(ChatFormatting.GREEN));
            tooltip.add(Component.literal("Chaque poule accélère la ponte des œufs.").withStyle(ChatFormatting.GRAY));
            graphics.renderComponentTooltip(this.font, tooltip, mouseX, mouseY);
            return;
        }

        int prodCardX = left + 90;
        int prodCardY = top + 23;

        // One area covers the whole egg-laying card, slots and bar included, using the same bounds
        // as its drawn rectangle.
        if (mouseX >= prodCardX && mouseX <= prodCardX + 82 && mouseY >= prodCardY && mouseY <= prodCardY + 76) {
            List<Component> tooltip = new ArrayList<>();
            tooltip.add(Component.literal("Nid de ponte & Récolte").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
            tooltip.add(Component.literal("Les poules nourries y pondent des œufs.").withStyle(ChatFormatting.GRAY));
            // The check order differs from the card's status line: fed chickens come first, then
            // no chickens, and otherwise hungry chickens.
            if (this.menu.getChickensCount() > 0 && this.menu.getFeedLevel() > 0) {
                int pct = (int) (100.0f * ((float) this.menu.getProduceProgress() / this.menu.getProduceTotal()));
                tooltip.add(Component.literal("Prochaine ponte : " + pct + "%").withStyle(ChatFormatting.YELLOW));
            } else if (this.menu.getChickensCount() == 0) {
                tooltip.add(Component.literal("Aucune poule présente ! Couvez des œufs.").withStyle(ChatFormatting.RED));
            } else {
                tooltip.add(Component.literal("Les poules ont faim ! Ajoutez des graines.").withStyle(ChatFormatting.RED));
            }
            graphics.renderComponentTooltip(this.font, tooltip, mouseX, mouseY);
            return;
        }
    }

    /**
     * Draws an 18x18 border, then a 16x16 interior with dark top and left edges and lighter bottom
     * and right edges, giving an inset look around the slot at (x, y).
     */
    private static void drawModernSlot(GuiGraphics graphics, int x, int y) {
        graphics.fill(x - 1, y - 1, x + 17, y + 17, SLOT_BORDER);
        graphics.fill(x, y, x + 16, y + 16, SLOT_BG);
        graphics.fill(x, y, x + 16, y + 1, 0xFF0A0C10);
        graphics.fill(x, y, x + 1, y + 16, 0xFF0A0C10);
        graphics.fill(x + 1, y + 15, x + 16, y + 16, 0xFF1C1F28);
        graphics.fill(x + 15, y + 1, x + 16, y + 16, 0xFF1C1F28);
    }

    /**
     * The halo is a 20x20 fill one pixel wider than the slot border on each side, and the normal
     * slot drawn over it leaves only that ring visible.
     */
    private static void drawGlowingSlot(GuiGraphics graphics, int x, int y, int glowColor) {
        graphics.fill(x - 2, y - 2, x + 18, y + 18, glowColor);
        drawModernSlot(graphics, x, y);
    }

    /**
     * The badge width is the text width plus 4 pixels of padding per side, measured back from
     * `rightX`. For example, a text 30 pixels wide gives a 38-pixel badge starting at `rightX` -
     * 38, with the text at 2 pixels from the top of an 11-pixel height.
     */
    private void drawMiniBadge(GuiGraphics graphics, String text, int rightX, int topY, int bg, int color) {
        int w = this.font.width(text);
        int ph = 4;
        int pv = 2;
        int bw = w + ph * 2;
        int bh = 11;
        int bx = rightX - bw;
        RenderUtils.drawFlatRect(graphics, bx, topY, bw, bh, bg, color);
        graphics.drawString(this.font, text, bx + ph, topY + pv, color, false);
    }
}
