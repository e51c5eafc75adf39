/*
 * Builds an admin screen with two tabs: one for coma tolerance and global healing, one for the
 * knockout system and the downed timer. No button changes local state. Each click sends an
 * `AdminHubActionPayload` to the server. The screen only reflects the server through the
 * `OpenAdminHubPayload` it was given, either at construction or later through `updateData`. `init`
 * builds every widget into one of two per-tab lists plus a few shared widgets, and
 * `updateVisibility` shows only the current tab's list. `render` draws the current tab's cards,
 * then that tab's widgets, then every other renderable.
 */
package fr.belretix.eryndorrpressources.client.gui;

import fr.sunl1nx.eryndorrp.coreui.api.screen.EryndorScreen;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorButton;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorTabPanel;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpressources.client.AdminHubClientHandler;
import fr.belretix.eryndorrpressources.network.AdminHubActionPayload;
import fr.belretix.eryndorrpressources.network.OpenAdminHubPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

public class TraumaManagementScreen extends EryndorScreen {

    private static final ResourceLocation ICON_TRAUMA = ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "textures/gui/icons/icon_trauma.png");
    private static final ResourceLocation ICON_MEDICAL = ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "textures/gui/icons/icon_medical.png");
    private static final ResourceLocation ICON_KNOCKOUT = ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "textures/gui/icons/icon_knockout.png");
    private static final ResourceLocation ICON_TIMER = ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "textures/gui/icons/icon_timer.png");
    private static final ResourceLocation BTN_HEAL_ALL = ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "textures/gui/icons/btn_heal_all.png");
    private static final ResourceLocation BTN_REVIVE_ALL = ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "textures/gui/icons/btn_revive_all.png");
    private static final ResourceLocation BTN_HEAL_SELF = ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "textures/gui/icons/btn_heal_self.png");
    private static final ResourceLocation BTN_BLEED = ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "textures/gui/icons/btn_bleed.png");

    /**
     * Last server snapshot, which may be null. Every read in this class falls back to a default:
     * tolerance 3, timer 120, downed 0, online 1, both toggles off.
     */
    private OpenAdminHubPayload data;
    /**
     * Not reset in `init`, so the chosen tab survives a rebuild; `init` pushes it back into the
     * tab panel with `setSelectedTabIndex`.
     */
    private int currentTab = 0; // 0 = Tolérance & Soins, 1 = Knockout & Toggles
    private EryndorTabPanel tabPanel;

    /**
     * Widgets owned by one tab. Each is also registered through `addRenderableWidget`, and
     * `render` skips list members in its generic loop so they are drawn only once.
     */
    private final java.util.List<net.minecraft.client.gui.components.AbstractWidget> tab0Widgets = new java.util.ArrayList<>();
    private final java.util.List<net.minecraft.client.gui.components.AbstractWidget> tab1Widgets = new java.util.ArrayList<>();

    /**
     * Kept as fields so `updateDynamicButtons` can relabel them; they stay null until `init` has
     * run.
     */
    private EryndorIconButton koToggleButton;
    private EryndorIconButton bleedToggleButton;

    public TraumaManagementScreen(OpenAdminHubPayload initialData) {
        super(Component.literal("GESTION DU COMA, TRAUMAS & KO"));
        this.data = initialData;
        this.windowWidth = 440;
        this.windowHeight = 220;
    }

    /**
     * Labels drawn in `render` read `data` every frame and update by themselves. Only the two
     * toggle buttons carry text fixed at construction, so they must be relabelled here.
     */
    public void updateData(OpenAdminHubPayload newData) {
        this.data = newData;
        updateDynamicButtons();
    }

    private void updateDynamicButtons() {
        // Both checks are needed: data can arrive before `init` has created the buttons, and
        // `data` itself may be null.
        if (koToggleButton != null && data != null) {
            koToggleButton.setMessage(Component.literal(data.isKnockoutEnabled() ? "DÉSACTIVER LE SYSTÈME KO" : "ACTIVER LE SYSTÈME KO"));
        }
        if (bleedToggleButton != null && data != null) {
            bleedToggleButton.setMessage(Component.literal(data.bleedingAcceleratesTimer() ? "HÉMORRAGIE ACCÉLÈRE : OUI" : "HÉMORRAGIE ACCÉLÈRE : NON"));
        }
    }

    @Override
    protected void init() {
        // Reassigned before `super.init` so the sizes are in place for it; `startX` and `startY`
        // are only read after that call.
        this.windowWidth = 440;
        this.windowHeight = 220;
        super.init();

        // Bouton retour vers le hub
        addRenderableWidget(new EryndorButton(startX + windowWidth - 78, startY + 4, 50, 18, Component.literal("◀ HUB"),
                button -> {
                    // Prefers the payload held by `AdminHubClientHandler` over this screen's own
                    // snapshot, then falls back to `data`; when both are null the click does
                    // nothing.
                    if (AdminHubClientHandler.getLastPayload() != null) {
                        Minecraft.getInstance().setScreen(new EryndorAdminHubScreen(AdminHubClientHandler.getLastPayload()));
                    } else if (data != null) {
                        Minecraft.getInstance().setScreen(new EryndorAdminHubScreen(data));
                    }
                }));

        // Emptied on every rebuild so the lists hold only the widgets created in this pass and not
        // stale ones from an earlier `init`.
        this.tab0Widgets.clear();
        this.tab1Widgets.clear();

        int contentX = startX + 16;
        int contentY = startY + 28;
        int contentW = windowWidth - 32;

        // Panel d'onglets
        this.tabPanel = new EryndorTabPanel(contentX, contentY, contentW, 18, (idx, comp) -> {
            // The tab callback only records the index and flips visibility; `render` reads
            // `currentTab` to pick which cards and widgets to draw.
            currentTab = idx;
            updateVisibility();
        });
        this.tabPanel.setTabWidth(200);
        this.tabPanel.addTab(Component.literal("TOLÉRANCE & SOINS"));
        this.tabPanel.addTab(Component.literal("SYSTÈME KO & AGONIE"));
        this.tabPanel.setSelectedTabIndex(currentTab);
        addRenderableWidget(this.tabPanel);

        // Layout worked through: with `windowWidth` 440, `contentW` is 408, which holds two
        // 200-wide cards with an 8-pixel gap (left card at `contentX`, right at `contentX` + 208).
        // Card content starts 22 pixels below the 18-high tab bar's top.
        int tabContentY = contentY + 22;
        int cardW = 200;
        int cardLeftX = contentX;
        int cardRightX = contentX + 208;

        // ================= ONGLET 0 : TOLÉRANCE & SOINS =================
        // Card gauche: TRAUMATISMES
        addTab0Widget(new EryndorButton(cardLeftX + 8, tabContentY + 98, 42, 18, Component.literal("-1"), button -> changeTolerance(-1)));
        // The ±1 and ±5 buttons go through `changeTolerance` and are clamped. The two preset
        // buttons below call `setTolerance` directly with 3 and 1, which already lie inside the
        // 1–20 range.
        addTab0Widget(new EryndorButton(cardLeftX + 54, tabContentY + 98, 42, 18, Component.literal("+1"), button -> changeTolerance(1)));
        addTab0Widget(new EryndorButton(cardLeftX + 102, tabContentY + 98, 42, 18, Component.literal("-5"), button -> changeTolerance(-5)));
        addTab0Widget(new EryndorButton(cardLeftX + 148, tabContentY + 98, 44, 18, Component.literal("+5"), button -> changeTolerance(5)));

        addTab0Widget(new EryndorButton(cardLeftX + 8, tabContentY + 120, 90, 18, Component.literal("DÉFAUT (3)"), button -> setTolerance(3)));
        addTab0Widget(new EryndorButton(cardLeftX + 102, tabContentY + 120, 90, 18, Component.literal("HARDCORE (1)"), button -> setTolerance(1)));

        // Card droite: SOINS GLOBAUX
        addTab0Widget(new EryndorIconButton(cardRightX + 8, tabContentY + 52, cardW - 16, 20, BTN_HEAL_ALL, Component.literal("GUÉRIR TOUS LES JOUEURS"), button -> sendAction(AdminHubActionPayload.ACTION_HEAL_ALL_TRAUMA, 0, "")));
        addTab0Widget(new EryndorIconButton(cardRightX + 8, tabContentY + 76, cardW - 16, 20, BTN_REVIVE_ALL, Component.literal("RÉANIMER TOUT LE MONDE"), button -> sendAction(AdminHubActionPayload.ACTION_REVIVE_ALL, 0, "")));
        addTab0Widget(new EryndorIconButton(cardRightX + 8, tabContentY + 100, cardW - 16, 20, BTN_HEAL_SELF, Component.literal("SOIGNER MON TRAUMA"), button -> sendAction(AdminHubActionPayload.ACTION_HEAL_SELF_TRAUMA, 0, "")));

        // ================= ONGLET 1 : SYSTÈME KO & AGONIE =================
        boolean ko = data != null && data.isKnockoutEnabled();
        koToggleButton = new EryndorIconButton(cardLeftX + 8, tabContentY + 62, cardW - 16, 20, ICON_KNOCKOUT,
                Component.literal(ko ? "DÉSACTIVER LE SYSTÈME KO" : "ACTIVER LE SYSTÈME KO"),
                button -> sendAction(AdminHubActionPayload.ACTION_TOGGLE_KNOCKOUT, 0, ""));
        addTab1Widget(koToggleButton);

        boolean bleed = data != null && data.bleedingAcceleratesTimer();
        bleedToggleButton = new EryndorIconButton(cardLeftX + 8, tabContentY + 88, cardW - 16, 20, BTN_BLEED,
                Component.literal(bleed ? "HÉMORRAGIE ACCÉLÈRE : OUI" : "HÉMORRAGIE ACCÉLÈRE : NON"),
                button -> sendAction(AdminHubActionPayload.ACTION_TOGGLE_BLEEDING_ACCEL, 0, ""));
        addTab1Widget(bleedToggleButton);

        // Paramètres de timer (Card droite)
        addTab1Widget(new EryndorButton(cardRightX + 8, tabContentY + 72, 42, 18, Component.literal("-15s"), button -> changeTimer(-15)));
        addTab1Widget(new EryndorButton(cardRightX + 54, tabContentY + 72, 42, 18, Component.literal("+15s"), button -> changeTimer(15)));
        addTab1Widget(new EryndorButton(cardRightX + 102, tabContentY + 72, 42, 18, Component.literal("-60s"), button -> changeTimer(-60)));
        addTab1Widget(new EryndorButton(cardRightX + 148, tabContentY + 72, 44, 18, Component.literal("+60s"), button -> changeTimer(60)));

        addTab1Widget(new EryndorButton(cardRightX + 8, tabContentY + 94, 90, 18, Component.literal("60s (1 min)"), button -> setTimer(60)));
        addTab1Widget(new EryndorButton(cardRightX + 102, tabContentY + 94, 90, 18, Component.literal("120s (Défaut)"), button -> setTimer(120)));
        addTab1Widget(new EryndorButton(cardRightX + 8, tabContentY + 116, cardW - 16, 18, Component.literal("300s (5 min - Prolongé)"), button -> setTimer(300)));

        // Called last so that after a rebuild only the selected tab's widgets are visible and
        // clickable.
        updateVisibility();
    }

    /**
     * Starts from the last known server value, or 3 without data, and clamps to 1–20. For example,
     * 18 + 5 = 23 becomes 20, and 3 − 5 = −2 becomes 1.
     */
    private void changeTolerance(int delta) {
        int current = data != null ? data.traumaMultiplier() : 3;
        int next = Math.max(1, Math.min(20, current + delta));
        setTolerance(next);
    }

    private void setTolerance(int value) {
        sendAction(AdminHubActionPayload.ACTION_SET_COMA_TOLERANCE, value, "");
    }

    /**
     * Starts from the last known timer, or 120 without data, and clamps to 10–3600 seconds. For
     * example, 120 − 60 = 60 stays, 30 − 60 = −30 becomes 10, and 3590 + 60 becomes 3600.
     */
    private void changeTimer(int deltaSeconds) {
        int current = data != null ? data.downedTimerSeconds() : 120;
        int next = Math.max(10, Math.min(3600, current + deltaSeconds));
        setTimer(next);
    }

    private void setTimer(int seconds) {
        sendAction(AdminHubActionPayload.ACTION_SET_DOWNED_TIMER, seconds, "");
    }

    /**
     * Registers the widget with the screen for input and rendering, and records it under its tab
     * so visibility and the manual draw loop can find it.
     */
    private void addTab0Widget(net.minecraft.client.gui.components.AbstractWidget w) {
        tab0Widgets.add(w);
        addRenderableWidget(w);
    }

    private void addTab1Widget(net.minecraft.client.gui.components.AbstractWidget w) {
        tab1Widgets.add(w);
        addRenderableWidget(w);
    }

    /**
     * Setting `visible` to false also stops an `AbstractWidget` from taking clicks, so the hidden
     * tab's buttons cannot fire.
     */
    private void updateVisibility() {
        for (net.minecraft.client.gui.components.AbstractWidget w : tab0Widgets) {
            w.visible = (currentTab == 0);
        }
        for (net.minecraft.client.gui.components.AbstractWidget w : tab1Widgets) {
            w.visible = (currentTab == 1);
        }
    }

    /**
     * Every action on this screen goes through here. The numeric argument travels as a double, so
     * integer tolerances and seconds widen without loss.
     */
    private void sendAction(int actionId, double value, String extra) {
        PacketDistributor.sendToServer(new AdminHubActionPayload(actionId, value, extra));
    }

    private void renderCardIcon(GuiGraphics guiGraphics, ResourceLocation icon, int x, int y, int size) {
        // Blending is enabled so the icon's transparent pixels show the card behind it, and
        // disabled afterwards so later draws are unaffected.
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
        // Draws the whole 64×64 texture, scaled down to `size`×`size` (18 pixels for every card
        // icon).
        guiGraphics.blit(icon, x, y, size, size, 0.0F, 0.0F, 64, 64, 64, 64);
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);

        int contentX = startX + 16;
        int contentY = startY + 28;
        int tabContentY = contentY + 22;
        int cardW = 200;
        // 144 pixels tall, so the lowest widget row (preset 300 s at `tabContentY` + 116, 18 high,
        // ending at +134) still fits inside the card.
        int cardH = 144;
        int cardLeftX = contentX;
        int cardRightX = contentX + 208;

        if (currentTab == 0) {
            // ================= ONGLET TOLÉRANCE & SOINS =================
            // CARTE 1 : TRAUMATISMES
            RenderUtils.drawFlatRect(guiGraphics, cardLeftX, tabContentY, cardW, cardH, -15460837, -14473423);
            renderCardIcon(guiGraphics, ICON_TRAUMA, cardLeftX + 8, tabContentY + 6, 18);
            RenderUtils.drawLabel(guiGraphics, font, Component.literal("TOLÉRANCE COMA"), cardLeftX + 30, tabContentY + 8, -16711834);

            // Read every frame, so the badge and the capacity line follow `updateData` without any
            // rebuild.
            int tol = data != null ? data.traumaMultiplier() : 3;
            RenderUtils.drawBadge(guiGraphics, font, "VALEUR : " + tol, cardLeftX + cardW - 74, tabContentY + 7, -15458264, -16718337);

            RenderUtils.drawLabel(guiGraphics, font, Component.literal("Capacité = MaxHealth x " + tol), cardLeftX + 8, tabContentY + 29, -1);
            RenderUtils.drawLabel(guiGraphics, font, Component.literal("§8Seuil max de dégâts absorbés"), cardLeftX + 8, tabContentY + 41, -7829368);
            RenderUtils.drawLabel(guiGraphics, font, Component.literal("§8avant d'entrer en agonie/coma."), cardLeftX + 8, tabContentY + 51, -7829368);
            RenderUtils.drawLabel(guiGraphics, font, Component.literal("§7Ajuster le seuil (1 à 20) :"), cardLeftX + 8, tabContentY + 84, -9407620);

            // CARTE 2 : SOINS GLOBAUX
            RenderUtils.drawFlatRect(guiGraphics, cardRightX, tabContentY, cardW, cardH, -15460837, -14473423);
            renderCardIcon(guiGraphics, ICON_MEDICAL, cardRightX + 8, tabContentY + 6, 18);
            RenderUtils.drawLabel(guiGraphics, font, Component.literal("SOINS GLOBAUX"), cardRightX + 30, tabContentY + 8, -16711834);

            int downed = data != null ? data.downedPlayersCount() : 0;
            // With a positive count the badge reads, for example, "! 2 AU SOL", inset 74 pixels
            // from the card's right edge. With zero it shows the shorter "STABLE" inset 54, so
            // both end near the same edge.
            if (downed > 0) {
                RenderUtils.drawBadge(guiGraphics, font, "! " + downed + " AU SOL", cardRightX + cardW - 74, tabContentY + 7, -13431796, -56781);
            } else {
                RenderUtils.drawBadge(guiGraphics, font, "STABLE", cardRightX + cardW - 54, tabContentY + 7, -15849450, -16711834);
            }

            RenderUtils.drawLabel(guiGraphics, font, Component.literal("Réinitialise les traumatismes"), cardRightX + 8, tabContentY + 28, -1);
            RenderUtils.drawLabel(guiGraphics, font, Component.literal("§8(tête, torse, bras, jambes) & PV."), cardRightX + 8, tabContentY + 39, -7829368);
            RenderUtils.drawLabel(guiGraphics, font, Component.literal("§8Arrête aussi les saignements actifs."), cardRightX + 8, tabContentY + 128, -10066330);

        } else {
            // ================= ONGLET KNOCKOUT & AGONIE =================
            // CARTE 1 : SYSTÈME KO
            RenderUtils.drawFlatRect(guiGraphics, cardLeftX, tabContentY, cardW, cardH, -15460837, -14473423);
            renderCardIcon(guiGraphics, ICON_KNOCKOUT, cardLeftX + 8, tabContentY + 6, 18);
            RenderUtils.drawLabel(guiGraphics, font, Component.literal("SYSTÈME DE KO"), cardLeftX + 30, tabContentY + 8, -16711834);

            boolean koActive = data != null && data.isKnockoutEnabled();
            // The badge text and its inset change together: "ACTIVÉ" at 54 pixels, the longer
            // "DÉSACTIVÉ" at 68.
            if (koActive) {
                RenderUtils.drawBadge(guiGraphics, font, "ACTIVÉ", cardLeftX + cardW - 54, tabContentY + 7, -15849450, -16711834);
            } else {
                RenderUtils.drawBadge(guiGraphics, font, "DÉSACTIVÉ", cardLeftX + cardW - 68, tabContentY + 7, -13431796, -56781);
            }

            RenderUtils.drawLabel(guiGraphics, font, Component.literal("État d'agonie au sol à 0 PV"), cardLeftX + 8, tabContentY + 28, -1);
            RenderUtils.drawLabel(guiGraphics, font, Component.literal("§8Permet les secours RCP & civière."), cardLeftX + 8, tabContentY + 39, -7829368);
            RenderUtils.drawLabel(guiGraphics, font, Component.literal("§8Si désactivé, la mort est immédiate."), cardLeftX + 8, tabContentY + 49, -7829368);
            RenderUtils.drawLabel(guiGraphics, font, Component.literal("§8Accélération : timer s'écoule x2"), cardLeftX + 8, tabContentY + 115, -10066330);
            RenderUtils.drawLabel(guiGraphics, font, Component.literal("§8plus vite en cas d'hémorragie active."), cardLeftX + 8, tabContentY + 126, -10066330);

            // CARTE 2 : DURÉE AGONIE
            RenderUtils.drawFlatRect(guiGraphics, cardRightX, tabContentY, cardW, cardH, -15460837, -14473423);
            renderCardIcon(guiGraphics, ICON_TIMER, cardRightX + 8, tabContentY + 6, 18);
            RenderUtils.drawLabel(guiGraphics, font, Component.literal("DURÉE AGONIE"), cardRightX + 30, tabContentY + 8, -16711834);

            int timerSec = data != null ? data.downedTimerSeconds() : 120;
            // The badge shows whole minutes and adds leftover seconds only when there are some.
            // For example, 120 gives "120s (2m)", 75 gives "75s (1m15s)", and 45 gives "45s
            // (0m45s)".
            RenderUtils.drawBadge(guiGraphics, font, timerSec + "s (" + (timerSec / 60) + "m" + (timerSec % 60 > 0 ? (timerSec % 60) + "s" : "") + ")", cardRightX + cardW - 74, tabContentY + 7, -14147570, -10496);

            RenderUtils.drawLabel(guiGraphics, font, Component.literal("Temps avant décès définitif :"), cardRightX + 8, tabContentY + 28, -1);

            int online = data != null ? data.onlinePlayersCount() : 1;
            int downed = data != null ? data.downedPlayersCount() : 0;
            // Uses § formatting codes inside the text: a nonzero downed count is drawn with `§c`
            // and zero with `§a`. The online count defaults to 1 when there is no snapshot.
            RenderUtils.drawLabel(guiGraphics, font, Component.literal("En ligne : §f" + online + " §7| Au sol : " + (downed > 0 ? "§c" + downed : "§a0")), cardRightX + 8, tabContentY + 40, -1);

            RenderUtils.drawLabel(guiGraphics, font, Component.literal("§7Ajuster le temps imparti :"), cardRightX + 8, tabContentY + 58, -9407620);
        }

        // ================= RENDU MANUEL PAR ONGLET =================
        java.util.List<net.minecraft.client.gui.components.AbstractWidget> activeWidgets = (currentTab == 0) ? tab0Widgets : tab1Widgets;
        for (net.minecraft.client.gui.components.AbstractWidget w : activeWidgets) {
            if (w.visible) {
                w.render(guiGraphics, mouseX, mouseY, partialTick);
            }
        }

        // Rendu manuel des onglets et boutons communs du système
        for (net.minecraft.client.gui.components.Renderable r : this.renderables) {
            if (!tab0Widgets.contains(r) && !tab1Widgets.contains(r)) {
                r.render(guiGraphics, mouseX, mouseY, partialTick);
            }
        }
    }
}
