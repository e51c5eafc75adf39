/*
 * A client-side container screen for the Boom-Boom recharge menu. It draws a fixed 176×202 main
 * panel with a weapon slot, three reagent slots, ammo and kinetic-charge bars, and the player
 * inventory. Beside it sits a 156 px "protocol" panel that shows whether the player's inventory
 * holds each reagent. The screen keeps no game state of its own: every tick and frame it re-reads
 * the menu (weapon, recharge readiness, weapon inventory slot) and BoomBoomEnchantmentHandler.
 * Player input becomes a BoomBoomRechargeActionMessage sent to the server: 0 from the ARMER
 * button, 1 from a click on the protocol panel, 2 from the toggle button. Every method recomputes
 * the centred origin itself, so the pixel offsets in init, render and renderBg must stay in step.
 */
package fr.belretix.eryndorrpcore.client.gui.boomboom;

import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorButton;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpcore.enchantment.BoomBoomEnchantmentHandler;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.menu.BoomBoomRechargeMenu;
import fr.belretix.eryndorrpcore.network.boomboom.BoomBoomRechargeActionMessage;
import fr.belretix.eryndorrpressources.init.ModItems;

import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Écran d'interaction client dédié à l'Atelier de Recharge Explosive "Boom-Boom".
 *
 * Layout visuel :
 *  ┌────────────────────────────┐  PROTOCOLE (156 px , toujours visible,
 *  │ ATELIER BOOM-BOOM          │  positionné à gauche OU à droite selon
 *  │  ┌──────┐ ┌────────────┐  │  l'espace écran disponible)
 *  │  │ARME  │ │ Réactifs   │  │  Panel principal (176 px fixe)
 *  │  │slot  │ │ ⓪①②       │  │
 *  │  │      │ │ Munitions  │  │
 *  │  └──────┘ └────────────┘  │
 *  │  Inventaire joueur (3×9)  │
 *  │  Barre rapide (1×9)        │
 *  └────────────────────────────┘
 */
public class BoomBoomRechargeScreen extends AbstractContainerScreen<BoomBoomRechargeMenu> {

    /**
     * Logo for the header band. It is drawn as the 16×16 top-left region of a texture declared as
     * 20×20.
     */
    private static final ResourceLocation LOGO_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "textures/gui/boomboom/boomboom_logo.png");

    /**
     * Placeholder art blitted into empty reagent slots and protocol cards. GHOST_CHARCOAL is
     * declared but never drawn in this class.
     */
    private static final ResourceLocation GHOST_GLASS =
            ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "textures/gui/boomboom/glass_ghost.png");
    private static final ResourceLocation GHOST_CHARCOAL =
            ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "textures/gui/boomboom/charcoal_ghost.png");
    private static final ResourceLocation GHOST_WATER =
            ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "textures/gui/boomboom/water_ghost.png");
    private static final ResourceLocation CROSSHAIR =
            ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "textures/gui/boomboom/weapon_crosshair.png");

    // ── Palette ────────────────────────────────────────────────────────────────────────────────
    private static final int BG_DARK = 0xFF0D0E11;
    private static final int CARD_BG = 0xFF14161B;
    private static final int BORDER_COLOR = 0xFF232731;
    private static final int ACCENT_COLOR = FastColor.ARGB32.color(0xFF, 0xFF, 0x55, 0x22);
    private static final int ACCENT_GREEN = 0xFF00FF66;
    private static final int ACCENT_AMBER = FastColor.ARGB32.color(0xFF, 0xFF, 0xAA, 0x00);
    private static final int TEXT_WHITE = 0xFFFFFFFF;
    private static final int TEXT_MUTED = 0xFF70737C;
    private static final int SLOT_BG = FastColor.ARGB32.color(0xFF, 0x12, 0x14, 0x1A);
    private static final int SLOT_BORDER = FastColor.ARGB32.color(0xFF, 0x24, 0x28, 0x34);
    /**
     * Width of the side protocol panel, shared by the placement, drawing and click-hit code so all
     * three agree on its bounds.
     */
    private static final int PROTOCOL_WIDTH = 156;

    /**
     * Kept as fields so containerTick can refresh their active state and label after init has
     * created them.
     */
    private EryndorButton chargeButton;
    private EryndorButton toggleButton;

    /**
     * The size is set here, before init runs, because the base class centres the GUI from
     * imageWidth and imageHeight. inventoryLabelY matters little, since renderLabels is emptied
     * and the "INVENTAIRE" label is drawn by renderBg.
     */
    public BoomBoomRechargeScreen(BoomBoomRechargeMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = 202;
        this.inventoryLabelY = 104;
    }

    @Override
    protected void init() {
        super.init();
        // Same centring formula as the base class's leftPos and topPos. For example, a width of
        // 480 gives (480 - 176) / 2 = 152.
        int left = (this.width - this.imageWidth) / 2;
        int top = (this.height - this.imageHeight) / 2;


        // ── Réactifs (Slots 0,1,2 compactés sans labels) ──
        // Slot 0 (Verre) à x=48
        // Slot 1 (Red Cobalt) à x=70
        // Slot 2 (Eau) à x=92

        chargeButton = new EryndorButton(left + 114, top + 35, 54, 18,
                Component.literal("ARMER !"),
                button -> PacketDistributor.sendToServer(new BoomBoomRechargeActionMessage(0)));
        // Widgets must be registered through addRenderableWidget to be drawn and clickable. They
        // are re-created on every init, including after a window resize.
        this.addRenderableWidget(chargeButton);

        // Toggle On/Off de l'effet BOOM-BOOM cliquable
        toggleButton = new EryndorButton(left + 44, top + 83, 122, 14,
                Component.literal("BOOM-BOOM : [ACTIVÉ]"),
                button -> PacketDistributor.sendToServer(new BoomBoomRechargeActionMessage(2)));
        this.addRenderableWidget(toggleButton);
    }

    /**
     * Runs once per client tick, so button state follows the menu without waiting for a packet on
     * the screen side.
     */
    @Override
    public void containerTick() {
        super.containerTick();
        // The buttons are null until init has run, so the guards skip the update if a tick arrives
        // first.
        if (chargeButton != null) {
            chargeButton.active = this.menu.canRecharge();
        }
        if (toggleButton != null) {
            ItemStack weapon = this.menu.getWeapon();
            // With no weapon present the label reads ACTIVÉ, matching the "ON" badge and protocol
            // text, which use the same empty-weapon default.
            boolean enabled = weapon.isEmpty() || BoomBoomEnchantmentHandler.isEnabled(weapon);
            toggleButton.setMessage(Component.literal(enabled ? "BOOM-BOOM : [ACTIVÉ]" : "BOOM-BOOM : [DÉSACTIVÉ]"));
        }
    }

    /**
     * Places the protocol panel to the left of the main panel when it fits, otherwise to the
     * right, otherwise against the left edge. Example at width 600: leftPos 212, so preferredLeft
     * = 212 - 156 - 8 = 48, and that is returned.
     */
    private int getProtocolPanelX() {
        int leftPos = (this.width - this.imageWidth) / 2;
        // An 8 px gap separates the panel from the main panel.
        int preferredLeft = leftPos - PROTOCOL_WIDTH - 8;
        int minX = 4;
        // maxX is the rightmost start that still leaves a 4 px margin. The max() keeps it from
        // dropping below minX on very narrow screens.
        int maxX = Math.max(minX, this.width - PROTOCOL_WIDTH - 4);

        // The min() keeps the left-hand placement from pushing the panel past the right margin.
        if (preferredLeft >= minX) {
            return Math.min(preferredLeft, maxX);
        }

        // Fallback example at width 480: leftPos 152 gives preferredLeft -12, which is too small.
        // rightSide = 152 + 176 + 8 = 336 is greater than maxX = 480 - 156 - 4 = 320, so execution
        // reaches the final return.
        int rightSide = leftPos + this.imageWidth + 8;
        if (rightSide <= maxX) {
            return rightSide;
        }

        // Last resort: the left screen edge, even if the panel then overlaps the main panel.
        return minX;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Order matters: super.render draws the background, then slots and widgets; then the
        // vanilla slot tooltip, then the manual tooltips below so they draw on top.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // Draws the vanilla tooltip for the slot under the cursor, if any.
        this.renderTooltip(guiGraphics, mouseX, mouseY);

        int left = (this.width - this.imageWidth) / 2;
        int top = (this.height - this.imageHeight) / 2;

        // Tooltips manuels pour les slots
        ItemStack weapon = this.menu.getWeapon();
        // Hover box for the weapon drawn at left+11, top+44. The inclusive bounds make it 17 px
        // wide. The hoveredSlot check avoids stacking this tooltip on a real slot's vanilla one.
        if (!weapon.isEmpty() && this.hoveredSlot == null && mouseX >= left + 11 && mouseX <= left + 27 && mouseY >= top + 44 && mouseY <= top + 60) {
            guiGraphics.renderTooltip(this.font, weapon, mouseX, mouseY);
        }

        // Tooltips pour les réactifs
        if (this.hoveredSlot == null) {
            // Each branch covers one reagent square at x = 48, 70 and 92. The hint appears only
            // while that slot is empty; once filled, the vanilla item tooltip takes over.
            if (mouseX >= left + 48 && mouseX <= left + 64 && mouseY >= top + 36 && mouseY <= top + 52) {
                if (!this.menu.getSlot(BoomBoomRechargeMenu.GLASS_SLOT).hasItem()) {
                    guiGraphics.renderTooltip(this.font, Component.literal("§eÉclat de Verre §7(ou Vitre / Améthyste)"), mouseX, mouseY);
                }
            } else if (mouseX >= left + 70 && mouseX <= left + 86 && mouseY >= top + 36 && mouseY <= top + 52) {
                if (!this.menu.getSlot(BoomBoomRechargeMenu.CATALYST_SLOT).hasItem()) {
                    guiGraphics.renderTooltip(this.font, Component.literal("§eLingot de Red Cobalt §7(Catalyseur)"), mouseX, mouseY);
                }
            } else if (mouseX >= left + 92 && mouseX <= left + 108 && mouseY >= top + 36 && mouseY <= top + 52) {
                if (!this.menu.getSlot(BoomBoomRechargeMenu.WATER_SLOT).hasItem()) {
                    guiGraphics.renderTooltip(this.font, Component.literal("§eFiole d'Eau §7(Rend fiole vide)"), mouseX, mouseY);
                }
            }
        }

    }

    /**
     * Left empty so the base class does not draw its default title and inventory labels over the
     * custom header band.
     */
    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Rendu géré manuellement dans renderBg pour respecter le bandeau supérieur.
    }

    /**
     * Draws the protocol panel and then the main panel, so where the two overlap the main panel is
     * drawn over the protocol panel.
     */
    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int leftPos = (this.width - this.imageWidth) / 2;
        int topPos = (this.height - this.imageHeight) / 2;

        // ── PANNEAU PROTOCOLE (toujours visible) ──────────────────
        int protocolX = getProtocolPanelX();
        renderProtocolPanel(guiGraphics, protocolX, topPos);

        // ── PANNEAU PRINCIPAL ───────────────────────────────────────────────

        // Fond principal (bord + fond)
        RenderUtils.drawFlatRect(guiGraphics, leftPos, topPos, this.imageWidth, this.imageHeight, BG_DARK, BORDER_COLOR);

        // Bandeau supérieur
        RenderUtils.drawFlatRect(guiGraphics, leftPos, topPos, this.imageWidth, 20, CARD_BG, BORDER_COLOR);
        // Blits the 16×16 logo at (5, 2) inside the 20 px header band.
        guiGraphics.blit(LOGO_TEXTURE, leftPos + 5, topPos + 2, 0, 0, 16, 16, 20, 20);
        guiGraphics.drawString(this.font,
                Component.literal("ATELIER BOOM-BOOM").withStyle(ChatFormatting.BOLD),
                leftPos + 24, topPos + 6, TEXT_WHITE, false);

        // Badge "CORE" à droite
        drawMiniBadge(guiGraphics, "CORE", leftPos + this.imageWidth - 6, topPos + 4, CARD_BG, ACCENT_COLOR);

        // ── Card GAUCHE : slot arme + status (compactée) ─────────────────
        // left+4→36 est valide (card réactifs à left+38)
        RenderUtils.drawFlatRect(guiGraphics, leftPos + 4, topPos + 24, 32, 76, CARD_BG, BORDER_COLOR);
        guiGraphics.drawString(this.font,
                Component.literal("ARME").withStyle(ChatFormatting.BOLD),
                leftPos + 8, topPos + 29, TEXT_MUTED, false);

        // Slot arme dans le card gauche  →  x = leftPos + 11
        drawModernSlot(guiGraphics, leftPos + 11, topPos + 44);
        // The weapon is painted by hand from the menu rather than through a slot, which is why
        // render adds its own tooltip box for it.
        ItemStack weapon = this.menu.getWeapon();
        if (!weapon.isEmpty()) {
            guiGraphics.renderItem(weapon, leftPos + 11, topPos + 44);
            guiGraphics.renderItemDecorations(this.font, weapon, leftPos + 11, topPos + 44);
        } else {
            // Mire affichée quand aucune arme n'est présente
            guiGraphics.blit(CROSSHAIR, leftPos + 11, topPos + 44, 0, 0, 16, 16, 16, 16);
        }


        // ── Badges de status compacts sous le slot arme ──────────────────
        int ammo = weapon.isEmpty() ? 0 : BoomBoomEnchantmentHandler.getAmmo(weapon);
        int kinetic = weapon.isEmpty() ? 0 : BoomBoomEnchantmentHandler.getKineticCharge(weapon);
        // Integer division turns the ammo percentage into whole shots of 25 each. For example, 60
        // gives 2 and the badge reads "2/4"; 24 gives 0.
        int ammoShots = ammo / 25;
        drawMiniBadge(guiGraphics, ammoShots > 0 ? (ammoShots + "/4") : "0/4", leftPos + 33, topPos + 64,
                CARD_BG, ammoShots > 0 ? ACCENT_AMBER : ACCENT_COLOR);
        // An empty weapon counts as enabled, the same default used by containerTick and the
        // protocol panel.
        boolean enabled = weapon.isEmpty() || BoomBoomEnchantmentHandler.isEnabled(weapon);
        drawMiniBadge(guiGraphics, enabled ? "ON" : "OFF", leftPos + 33, topPos + 78,
                CARD_BG, enabled ? ACCENT_GREEN : 0xFFFF4444);

        // ── Card DROITE : Réactifs + Charges groupées ───────────────────────
        // Card réactifs (38→172 = 134px large), barres remplissent le card
        RenderUtils.drawFlatRect(guiGraphics, leftPos + 38, topPos + 24, 134, 76, CARD_BG, BORDER_COLOR);
        guiGraphics.drawString(this.font,
                Component.literal("RÉACTIFS & CHARGES").withStyle(ChatFormatting.BOLD),
                leftPos + 44, topPos + 26, TEXT_MUTED, false);

        // Slot réactif 0 (Éclat de Verre) — x = left+48
        drawModernSlot(guiGraphics, leftPos + 48, topPos + 36);
        // Ghost art shows only while the slot is empty, so a real item is never drawn over it.
        if (!this.menu.getSlot(BoomBoomRechargeMenu.GLASS_SLOT).hasItem()) {
            guiGraphics.blit(GHOST_GLASS, leftPos + 48, topPos + 36, 0, 0, 16, 16, 16, 16);
        }
        // Slot réactif 1 (Lingot Red Cobalt)
        drawModernSlot(guiGraphics, leftPos + 70, topPos + 36);
        if (!this.menu.getSlot(BoomBoomRechargeMenu.CATALYST_SLOT).hasItem()) {
            // The catalyst placeholder is the real ingot icon rendered as an item, not a texture
            // blit.
            guiGraphics.renderItem(new ItemStack(ModItems.RED_COBALT_INGOT.get()), leftPos + 70, topPos + 36);
        }

        // Slot réactif 2 (Fiole d'Eau)
        drawModernSlot(guiGraphics, leftPos + 92, topPos + 36);
        if (!this.menu.getSlot(BoomBoomRechargeMenu.WATER_SLOT).hasItem()) {
            guiGraphics.blit(GHOST_WATER, leftPos + 92, topPos + 36, 0, 0, 16, 16, 16, 16);
        }

        // Barre de munitions — alignée sur slot 0 (x = left+44 = left+48-4)
        int barX = leftPos + 44;
        int bar1Y = topPos + 58;
        int barW = 122;
        int barH = 10;
        RenderUtils.drawFlatRect(guiGraphics, barX, bar1Y, barW, barH, BG_DARK, BORDER_COLOR);
        int barInnerW = barW - 2;
        // Clamping keeps the fill and percentage text within 0–100 even if the handler returns
        // values outside that range.
        int clampedAmmo = Math.min(100, Math.max(0, ammo));
        // Fill width is proportional to the percentage. For example, 60 gives round(0.6 × 120) =
        // 72 px.
        int fillAmmoW = Math.min(barInnerW, Math.max(0, Math.round((clampedAmmo / 100.0f) * barInnerW)));
        if (fillAmmoW > 0) {
            // Colour uses the raw ammo value: green at 100 or more, amber above 0. The red branch
            // cannot show, because fill is only drawn when the clamped width is positive.
            int ammoCol = ammo >= 100 ? ACCENT_GREEN : ammo > 0 ? ACCENT_AMBER : ACCENT_COLOR;
            guiGraphics.fill(barX + 1, bar1Y + 1, barX + 1 + fillAmmoW, bar1Y + barH - 1, ammoCol);
        }
        // Marqueurs séparateurs (4 coups × 25%)
        for (int q = 1; q < 4; q++) {
            // Quarter markers mark each 25 % shot. With barInnerW 120 they fall at barX+31, +61
            // and +91.
            int sx = barX + 1 + (int)(q * (barInnerW / 4.0f));
            guiGraphics.fill(sx, bar1Y + 1, sx + 1, bar1Y + barH - 1, 0x66000000);
        }
        String ammoStr = "MUNITION : " + ammoShots + "/4 (" + clampedAmmo + "%)";
        int ammoStrW = this.font.width(ammoStr);
        guiGraphics.drawString(this.font, ammoStr, barX + (barW - ammoStrW) / 2, bar1Y + 1, TEXT_WHITE, true);

        // Barre de frappe physique (Kinetic Charge) — sous la barre de munitions
        int bar2Y = topPos + 71;
        RenderUtils.drawFlatRect(guiGraphics, barX, bar2Y, barW, barH, BG_DARK, BORDER_COLOR);
        // Kinetic charge is counted in strikes out of 8. For example, 5 gives round(5/8 × 120) =
        // 75 px of fill.
        int clampedKin = Math.min(8, Math.max(0, kinetic));
        int fillKinW = Math.min(barInnerW, Math.max(0, Math.round((clampedKin / 8.0f) * barInnerW)));
        if (fillKinW > 0) {
            // Green when full at 8, amber from 4 to 7, blue from 1 to 3.
            int kinCol = clampedKin >= 8 ? ACCENT_GREEN : clampedKin >= 4 ? ACCENT_AMBER : 0xFF3399FF;
            guiGraphics.fill(barX + 1, bar2Y + 1, barX + 1 + fillKinW, bar2Y + barH - 1, kinCol);
        }
        // Marqueurs séparateurs (8 frappes = 1 recharge complète)
        for (int s = 1; s < 8; s++) {
            // Eight segments of 15 px each. Even markers are darker than odd ones so the halves
            // and quarters stand out.
            int sx = barX + 1 + (int)(s * (barInnerW / 8.0f));
            // Only the alpha byte differs between the two marker colours; both are translucent
            // black.
            int tickAlpha = (s % 2 == 0) ? 0x66000000 : 0x33000000;
            guiGraphics.fill(sx, bar2Y + 1, sx + 1, bar2Y + barH - 1, tickAlpha);
        }
        // Texte centré sur toute la longueur de la barre
        int kineticPct = weapon.isEmpty() ? 0 : BoomBoomEnchantmentHandler.getKineticPercent(weapon);
        // The percentage shown comes from getKineticPercent, separately from clampedKin. At 8
        // strikes it is replaced by the ready text.
        String kinStr = clampedKin >= 8
                ? "FRAPPE : 8/8 (PRÊT !)"
                : "FRAPPE : " + clampedKin + "/8 (" + kineticPct + "%)";
        int kinStrW = this.font.width(kinStr);
        guiGraphics.drawString(this.font, kinStr, barX + (barW - kinStrW) / 2, bar2Y + 1, TEXT_WHITE, true);

        // ── INVENTAIRE JOUEUR ─────────────────────────────────────────
        guiGraphics.drawString(this.font,
                Component.literal("INVENTAIRE").withStyle(ChatFormatting.BOLD),
                leftPos + 8, topPos + 104, TEXT_MUTED, false);

        // Card behind the 3×9 grid and hotbar. The 18 px spacing matches a slot plus its 1 px
        // border on each side.
        RenderUtils.drawFlatRect(guiGraphics, leftPos + 4, topPos + 114, 168, 82, CARD_BG, BORDER_COLOR);

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawModernSlot(guiGraphics, leftPos + 8 + col * 18, topPos + 118 + row * 18);
            }
        }
        // ── BARRE RAPIDE (hotbar avec surlignage slot arme) ─────────────
        int weaponSlotIdx = this.menu.getWeaponInventorySlot();
        // Hotbar backgrounds sit at y+176, 4 px below the last main-inventory row, which ends at
        // y+172.
        for (int col = 0; col < 9; col++) {
            int slotX = leftPos + 8 + col * 18;
            int slotY = topPos + 176;
            drawModernSlot(guiGraphics, slotX, slotY);
            // Surlignage doré si ce slot contient l'arme en cours
            if (col == weaponSlotIdx) {
                // Four 1 px amber strips frame the hotbar column equal to getWeaponInventorySlot.
                // An index outside 0 to 8 highlights no slot.
                guiGraphics.fill(slotX - 1, slotY - 1, slotX + 17, slotY, ACCENT_AMBER);   // bord haut
                guiGraphics.fill(slotX - 1, slotY + 16, slotX + 17, slotY + 17, ACCENT_AMBER); // bord bas
                guiGraphics.fill(slotX - 1, slotY - 1, slotX, slotY + 17, ACCENT_AMBER);    // bord gauche
                guiGraphics.fill(slotX + 16, slotY - 1, slotX + 17, slotY + 17, ACCENT_AMBER);// bord droit
            }
        }
    }

    // ── Panneau Protocole ─────────────────────────────────────────────────


    private void renderProtocolPanel(GuiGraphics guiGraphics, int x, int y) {
        int panelW = PROTOCOL_WIDTH;
        // Same height as the main panel and aligned to the same top, so both panels line up.
        int panelH = this.imageHeight;

        // Fond protocole (bord+Fond)
        RenderUtils.drawFlatRect(guiGraphics, x, y, panelW, panelH, BG_DARK, BORDER_COLOR);

        // Titre protocole
        RenderUtils.drawFlatRect(guiGraphics, x, y, panelW, 20, CARD_BG, BORDER_COLOR);
        guiGraphics.drawString(this.font,
                Component.literal("PROTOCOLE").withStyle(ChatFormatting.BOLD),
                x + 8, y + 6, TEXT_WHITE, false);
        drawMiniBadge(guiGraphics, "AUTO", x + panelW - 8, y + 5, CARD_BG, ACCENT_GREEN);

        // Vérification des items dans l'inventaire
        boolean hasGlass = hasPlayerItem(BoomBoomRechargeMenu::isGlassShard);
        // This flag uses the isCatalyst predicate while the card below shows Red Cobalt, so the
        // green state follows that predicate.
        boolean hasCatalyst = hasPlayerItem(BoomBoomRechargeMenu::isCatalyst);
        boolean hasWater = hasPlayerItem(BoomBoomRechargeMenu::isWaterBottle);

        // Cards are 38 px tall and start 42 px apart (24, 66, 108), then a 34 px info card at 150.
        // Each card's border turns green when the matching reagent is in the player's inventory.
        int c1Y = y + 24;
        RenderUtils.drawFlatRect(guiGraphics, x + 4, c1Y, panelW - 8, 38, CARD_BG, hasGlass ? ACCENT_GREEN : BORDER_COLOR);
        // Because the item passed in is not null, drawItemGhost renders the real shard icon rather
        // than the ghost texture.
        drawItemGhost(guiGraphics, x + 8, c1Y + 11, EryndorrpCoreModItems.GLASS_SHARD.get(), GHOST_GLASS);
        guiGraphics.drawString(this.font, Component.literal("Éclat de Verre").withStyle(ChatFormatting.BOLD), x + 30, c1Y + 5, hasGlass ? ACCENT_GREEN : TEXT_WHITE, false);
        guiGraphics.drawString(this.font, "Amorce de déflagration", x + 30, c1Y + 16, TEXT_MUTED, false);
        guiGraphics.drawString(this.font, hasGlass ? "§a[OK] Disponible (x1)" : "§c[-] Requis (x1)", x + 30, c1Y + 26, TEXT_MUTED, false);

        // Item 2: Lingot de Red Cobalt (à la place du charbon)
        int c2Y = y + 66;
        RenderUtils.drawFlatRect(guiGraphics, x + 4, c2Y, panelW - 8, 38, CARD_BG, hasCatalyst ? ACCENT_GREEN : BORDER_COLOR);
        drawModernSlot(guiGraphics, x + 8, c2Y + 11);
        // This card draws its slot and ingot directly instead of calling drawItemGhost.
        guiGraphics.renderItem(new ItemStack(ModItems.RED_COBALT_INGOT.get()), x + 8, c2Y + 11);
        guiGraphics.drawString(this.font, Component.literal("Red Cobalt").withStyle(ChatFormatting.BOLD), x + 30, c2Y + 5, hasCatalyst ? ACCENT_GREEN : TEXT_WHITE, false);
        guiGraphics.drawString(this.font, "Catalyseur thermique", x + 30, c2Y + 16, TEXT_MUTED, false);
        guiGraphics.drawString(this.font, hasCatalyst ? "§a[OK] Disponible (x1)" : "§c[-] Requis (x1)", x + 30, c2Y + 26, TEXT_MUTED, false);

        // Item 3: Fiole d'Eau (rend la fiole)
        int c3Y = y + 108;
        RenderUtils.drawFlatRect(guiGraphics, x + 4, c3Y, panelW - 8, 38, CARD_BG, hasWater ? ACCENT_GREEN : BORDER_COLOR);
        // Builds a water-potion stack each frame for display only. It is never empty, so the ghost
        // texture is not used.
        ItemStack waterPotion = PotionContents.createItemStack(Items.POTION, Potions.WATER);
        drawItemGhostStack(guiGraphics, x + 8, c3Y + 11, waterPotion, GHOST_WATER);
        guiGraphics.drawString(this.font, Component.literal("Fiole d'Eau").withStyle(ChatFormatting.BOLD), x + 30, c3Y + 5, hasWater ? ACCENT_GREEN : TEXT_WHITE, false);
        guiGraphics.drawString(this.font, "Hydro-stabilisateur", x + 30, c3Y + 16, TEXT_MUTED, false);
        guiGraphics.drawString(this.font, hasWater ? "§a[OK] Disponible (rend fiole)" : "§c[-] Requis (rend fiole)", x + 30, c3Y + 26, TEXT_MUTED, false);

        // Info activation BOOM-BOOM
        int c4Y = y + 150;
        RenderUtils.drawFlatRect(guiGraphics, x + 4, c4Y, panelW - 8, 34, CARD_BG, BORDER_COLOR);
        guiGraphics.drawString(this.font,
                Component.literal("IMPACT EXPLOSIF").withStyle(ChatFormatting.BOLD),
                x + 8, c4Y + 5, ACCENT_AMBER, false);
        // Reads the weapon twice from the menu; an empty weapon reports ACTIVÉ, as elsewhere on
        // this screen.
        boolean isEffetActif = this.menu.getWeapon().isEmpty() || BoomBoomEnchantmentHandler.isEnabled(this.menu.getWeapon());
        guiGraphics.drawString(this.font, isEffetActif ? "§a[ON] État : ACTIVÉ (8 coups)" : "§c[OFF] État : DÉSACTIVÉ (pause)", x + 8, c4Y + 16, TEXT_MUTED, false);
        guiGraphics.drawString(this.font, "Détonation : -1/4 munition", x + 8, c4Y + 24, TEXT_MUTED, false);

        // Instruction en bas du panneau
        guiGraphics.drawString(this.font, "Clic sur [AUTO] pour charger", x + 6, y + panelH - 12, TEXT_MUTED, false);
    }

    /** Vérifie si le joueur possède au moins un item correspondant au prédicat. */
    private boolean hasPlayerItem(Predicate<ItemStack> predicate) {
        // Returns false when the client or player is not available, so every card then shows its
        // "Requis" state.
        if (this.minecraft == null || this.minecraft.player == null) return false;
        // Slots 0-35 : hotbar + inventaire principal (exclut armor 36-39 et offhand 40)
        for (int i = 0; i < 36; i++) {
            ItemStack stack = this.minecraft.player.getInventory().getItem(i);
            // Stops at the first non-empty stack the predicate accepts, since one match is enough
            // for the x1 display.
            if (!stack.isEmpty() && predicate.test(stack)) return true;
        }
        return false;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clic sur le panneau Protocole → envoie l'action 1 au serveur

        int protocolX = getProtocolPanelX();
        // Hit-testing reuses getProtocolPanelX so it follows the same left, right or fallback
        // placement as the drawing.
        int topPos = (this.height - this.imageHeight) / 2;
        // Inclusive bounds on every side, and any mouse button counts.
        if (mouseX >= protocolX && mouseX <= protocolX + PROTOCOL_WIDTH
                && mouseY >= topPos && mouseY <= topPos + this.imageHeight) {
            // The click is consumed here, so nothing under the panel area receives it, including
            // slots or buttons in any overlap with the main panel.
            PacketDistributor.sendToServer(new BoomBoomRechargeActionMessage(1));
            return true;
        }

        // Clicks outside the panel go to normal slot and widget handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    // ── Utilitaires de rendu ───────────────────────────────────────────────

    private static void drawModernSlot(GuiGraphics guiGraphics, int x, int y) {
        // An 18×18 border, then a 16×16 interior at (x, y), the same origin renderItem uses, so
        // items sit exactly inside.
        guiGraphics.fill(x - 1, y - 1, x + 17, y + 17, SLOT_BORDER);
        guiGraphics.fill(x, y, x + 16, y + 16, SLOT_BG);
    }

    /**
     * Draws a slot and then either the item's real icon or, only when item is null, the ghost
     * texture.
     */
    private void drawItemGhost(GuiGraphics guiGraphics, int x, int y, Item item, ResourceLocation ghostTexture) {
        drawModernSlot(guiGraphics, x, y);
        if (item != null) {
            guiGraphics.renderItem(new ItemStack(item), x, y);
        } else {
            guiGraphics.blit(ghostTexture, x, y, 0, 0, 16, 16, 16, 16);
        }
    }

    /**
     * Same as drawItemGhost, but it falls back to the ghost texture when the stack is empty rather
     * than when the item is null.
     */
    private void drawItemGhostStack(GuiGraphics guiGraphics, int x, int y, ItemStack stack, ResourceLocation ghostTexture) {
        drawModernSlot(guiGraphics, x, y);
        if (!stack.isEmpty()) {
            guiGraphics.renderItem(stack, x, y);
        } else {
            guiGraphics.blit(ghostTexture, x, y, 0, 0, 16, 16, 16, 16);
        }
    }

    /**
     * Draws a badge anchored by its right edge, so it grows leftward with the text. Example: text
     * 20 px wide gives badgeW 20 + 8 = 28 and startX = rightX - 28.
     */
    private void drawMiniBadge(GuiGraphics guiGraphics, String text, int rightX, int topY, int bgColor, int textColor) {
        int textW = this.font.width(text);
        int padH = 4; // horizontal padding (left + right)
        int padV = 2; // vertical padding (top)
        int badgeW = textW + padH * 2;
        int badgeH = 11;
        int startX = rightX - badgeW;
        // The text colour doubles as the border colour, tying the badge outline to its label.
        RenderUtils.drawFlatRect(guiGraphics, startX, topY, badgeW, badgeH, bgColor, textColor);
        guiGraphics.drawString(this.font, text, startX + padH, topY + padV, textColor, false);
    }
}
