/*
 * Admin screen that shows the server's global ore reserve, regeneration cooldowns and per-ore
 * depletion costs from an OpenGlobalResourcePayload, split across three tabs. Each button press is
 * sent to the server as a GlobalResourceActionPayload. init builds every widget, files each into
 * one of three per-tab lists, and updateVisibility shows or hides those lists based on currentTab.
 * render reads the current payload every frame to draw the selected tab's cards, then draws the
 * tab bar, the active tab's buttons and the remaining widgets. No value is changed locally: the
 * displayed numbers only move when a new payload arrives through updateData, which also relabels
 * the freeze button.
 */
package fr.belretix.eryndorrpressources.client.gui;

import fr.sunl1nx.eryndorrp.coreui.api.screen.EryndorScreen;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorButton;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorTabPanel;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpressources.client.AdminHubClientHandler;
import fr.belretix.eryndorrpressources.init.ModItems;
import fr.belretix.eryndorrpressources.network.GlobalResourceActionPayload;
import fr.belretix.eryndorrpressources.network.OpenAdminHubPayload;
import fr.belretix.eryndorrpressources.network.OpenGlobalResourcePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

public class GlobalResourceManagementScreen extends EryndorScreen {
    /**
     * Latest server snapshot. It may be null, in which case each render method falls back to fixed
     * defaults (reserve 100, multiplier cap 5.0, cooldowns 30 and 60 minutes).
     */
    private OpenGlobalResourcePayload data;
    /**
     * Survives re-runs of init, so a rebuilt layout reopens on the same tab through
     * setSelectedTabIndex.
     */
    private int currentTab = 0; // 0 = Vue d'ensemble, 1 = Cooldowns, 2 = Épuisement

    private EryndorTabPanel tabPanel;
    /**
     * Each list holds the buttons of one tab so updateVisibility and render can show or skip them
     * as a group. Every widget is also registered with the screen, so it sits both in one of these
     * lists and in renderables.
     */
    private final List<AbstractWidget> tab0Widgets = new ArrayList<>();
    private final List<AbstractWidget> tab1Widgets = new ArrayList<>();
    private final List<AbstractWidget> tab2Widgets = new ArrayList<>();

    /**
     * Kept in a field because it is the only button whose label depends on data. It is null until
     * init runs.
     */
    private EryndorButton freezeButton;

    public GlobalResourceManagementScreen(OpenGlobalResourcePayload initialData) {
        super(Component.literal("GESTION DES RESSOURCES GLOBALES"));
        this.data = initialData;
        this.windowWidth = 440;
        this.windowHeight = 220;
    }

    /**
     * Called with a fresh payload from the server. render picks up the new values on its next
     * frame by itself, so only the freeze label, which is fixed text on a button, has to be
     * refreshed here.
     */
    public void updateData(OpenGlobalResourcePayload newData) {
        this.data = newData;
        updateDynamicLabels();
    }

    private void updateDynamicLabels() {
        // Both guards matter: updateData can arrive before init has created the button, and a null
        // payload leaves the current label unchanged.
        if (freezeButton != null && data != null) {
            freezeButton.setMessage(Component.literal(data.isFrozen() ? "▶ DÉGELER MONDE" : "■ GELER LE MONDE"));
        }
    }

    @Override
    protected void init() {
        // Set before super.init() so the window size is in place while the superclass runs. startX
        // and startY, read right after, position every widget below.
        this.windowWidth = 440;
        this.windowHeight = 220;
        super.init();

        // Bouton retour au Hub admin
        addRenderableWidget(new EryndorButton(
                startX + windowWidth - 78, startY + 4, 50, 18,
                Component.literal("◀ HUB"), btn -> {
                    // Prefers the last hub payload the client received. Otherwise it builds a
                    // fallback hub payload around the current resource data with fixed remaining
                    // arguments, so the back button always opens a hub screen.
                    if (AdminHubClientHandler.getLastPayload() != null) {
                        Minecraft.getInstance().setScreen(new EryndorAdminHubScreen(AdminHubClientHandler.getLastPayload()));
                    } else {
                        Minecraft.getInstance().setScreen(new EryndorAdminHubScreen(new OpenAdminHubPayload(data, false, 3, true, 120, true, 0, 1)));
                    }
                }
        ));

        // init can run more than once on the same instance, and these lists are fields. Without
        // clearing, they would keep widgets from the previous layout and updateVisibility would
        // keep toggling them.
        tab0Widgets.clear();
        tab1Widgets.clear();
        tab2Widgets.clear();

        int contentX = startX + 16;
        int contentY = startY + 28;
        int contentW = windowWidth - 32;

        // --- NAVIGATION DES ONGLETS ---
        tabPanel = new EryndorTabPanel(contentX, contentY, contentW, 18, (idx, comp) -> {
            // This callback is the only place currentTab changes. Visibility is reapplied
            // immediately so the other tabs' buttons are hidden at once.
            currentTab = idx;
            updateVisibility();
        });
        // Three tabs of 134 px take 402 px, which fits in contentW (440 - 32 = 408).
        tabPanel.setTabWidth(134);
        tabPanel.addTab(Component.literal("VUE D'ENSEMBLE"));
        tabPanel.addTab(Component.literal("COOLDOWNS"));
        tabPanel.addTab(Component.literal("ÉPUISEMENT"));
        tabPanel.setSelectedTabIndex(currentTab);
        addRenderableWidget(tabPanel);

        int tabContentY = contentY + 20;

        // --- ONGLET 0 : VUE D'ENSEMBLE ---
        int cardLeftX = contentX;
        // The right card starts 208 px in: a 200 px left card plus an 8 px gap. renderTab0 repeats
        // these offsets, so a change here must be mirrored there.
        int cardRightX = contentX + 208;
        int cardW = 200;

        // Contrôles de la Réserve (carte gauche)
        int btnY = tabContentY + 48;
        // These buttons sit at tabContentY + 48, inside the 76 px left card drawn by renderTab0
        // and below its percentage text at +33. Each sends a signed percentage change with
        // ACTION_ADD_RESERVE, while the last one sends ACTION_RESET_RESERVE with 100.0.
        addTab0(new EryndorButton(cardLeftX + 8, btnY, 34, 18, Component.literal("-10%"), btn -> sendAction(GlobalResourceActionPayload.ACTION_ADD_RESERVE, -10.0, "")));
        addTab0(new EryndorButton(cardLeftX + 44, btnY, 30, 18, Component.literal("-5%"), btn -> sendAction(GlobalResourceActionPayload.ACTION_ADD_RESERVE, -5.0, "")));
        addTab0(new EryndorButton(cardLeftX + 76, btnY, 30, 18, Component.literal("+5%"), btn -> sendAction(GlobalResourceActionPayload.ACTION_ADD_RESERVE, 5.0, "")));
        addTab0(new EryndorButton(cardLeftX + 108, btnY, 34, 18, Component.literal("+10%"), btn -> sendAction(GlobalResourceActionPayload.ACTION_ADD_RESERVE, 10.0, "")));
        addTab0(new EryndorButton(cardLeftX + 144, btnY, 48, 18, Component.literal("100%"), btn -> sendAction(GlobalResourceActionPayload.ACTION_RESET_RESERVE, 100.0, "")));

        // Contrôles d'Actions (carte droite)
        int actionCardY = tabContentY + 82;
        // The initial label follows the same rule as updateDynamicLabels, so the text is correct
        // before any update arrives. The action carries no value; the new frozen state only shows
        // once a payload comes back.
        this.freezeButton = new EryndorButton(cardRightX + 10, actionCardY + 17, cardW - 20, 18, Component.literal(data != null && data.isFrozen() ? "▶ DÉGELER MONDE" : "■ GELER LE MONDE"), btn -> sendAction(GlobalResourceActionPayload.ACTION_TOGGLE_FREEZE, 0.0, ""));
        addTab0(this.freezeButton);
        // These buttons line up with the lower right card that renderTab0 draws at tabContentY +
        // 82, its title at +5. The first button therefore starts 17 px down, and each next one 21
        // px lower.
        addTab0(new EryndorButton(cardRightX + 10, actionCardY + 38, cardW - 20, 18, Component.literal("+ RECHARGE (+1 HEURE)"), btn -> sendAction(GlobalResourceActionPayload.ACTION_TRIGGER_RECOVERY, 0.0, "")));
        addTab0(new EryndorButton(cardRightX + 10, actionCardY + 59, cardW - 20, 18, Component.literal("! RÉGÉNÉRER TOUT"), btn -> sendAction(GlobalResourceActionPayload.ACTION_REGEN_ALL, 0.0, "")));

        // --- ONGLET 1 : COOLDOWNS ---
        int row1Y = tabContentY + 15;
        // Button rows start 4 px above the matching label rows in renderTab1 (15 vs 19, 34 vs 38,
        // 53 vs 57), which centres the text against the 17 px high buttons.
        int row2Y = tabContentY + 34;
        int row3Y = tabContentY + 53;

        // Each row has a minus button at contentX + 276 (ending at 312) and a plus button at
        // contentX + 358. renderTab1 prints the current value in the gap between them, at contentX
        // + 318.
        addTab1(new EryndorButton(contentX + 276, row1Y, 36, 17, Component.literal("-5m"), btn -> sendAction(GlobalResourceActionPayload.ACTION_CHANGE_STD_CD, -5.0, "")));
        addTab1(new EryndorButton(contentX + 358, row1Y, 36, 17, Component.literal("+5m"), btn -> sendAction(GlobalResourceActionPayload.ACTION_CHANGE_STD_CD, 5.0, "")));

        addTab1(new EryndorButton(contentX + 276, row2Y, 36, 17, Component.literal("-5m"), btn -> sendAction(GlobalResourceActionPayload.ACTION_CHANGE_RED_CD, -5.0, "")));
        addTab1(new EryndorButton(contentX + 358, row2Y, 36, 17, Component.literal("+5m"), btn -> sendAction(GlobalResourceActionPayload.ACTION_CHANGE_RED_CD, 5.0, "")));

        addTab1(new EryndorButton(contentX + 276, row3Y, 36, 17, Component.literal("-0.5"), btn -> sendAction(GlobalResourceActionPayload.ACTION_CHANGE_MAX_MULT, -0.5, "")));
        addTab1(new EryndorButton(contentX + 358, row3Y, 36, 17, Component.literal("+0.5"), btn -> sendAction(GlobalResourceActionPayload.ACTION_CHANGE_MAX_MULT, 0.5, "")));

        // Recharge passive
        int recCardY = tabContentY + 82;
        // row4Y is recCardY + 17, while renderTab1's label row is recY + 21: the same 4 px lift as
        // the rows above.
        int row4Y = recCardY + 17;

        addTab1(new EryndorButton(contentX + 276, row4Y, 36, 17, Component.literal("-1%"), btn -> sendAction(GlobalResourceActionPayload.ACTION_CHANGE_RECOVERY, -1.0, "")));
        addTab1(new EryndorButton(contentX + 358, row4Y, 36, 17, Component.literal("+1%"), btn -> sendAction(GlobalResourceActionPayload.ACTION_CHANGE_RECOVERY, 1.0, "")));

        // --- ONGLET 2 : ÉPUISEMENT ---
        int depY = tabContentY + 17;
        // stepY must match step in renderTab2 so each button pair stays on its ore's row. The
        // extra string tells the server which ore's cost to change, and step sizes grow with the
        // default cost, from 0.05 for coal and iron to 0.25 for red cobalt.
        int stepY = 22;

        addTab2(new EryndorButton(contentX + 276, depY, 40, 17, Component.literal("-0.05"), btn -> sendAction(GlobalResourceActionPayload.ACTION_CHANGE_DEPLETION, -0.05, "coal")));
        addTab2(new EryndorButton(contentX + 354, depY, 40, 17, Component.literal("+0.05"), btn -> sendAction(GlobalResourceActionPayload.ACTION_CHANGE_DEPLETION, 0.05, "coal")));

        addTab2(new EryndorButton(contentX + 276, depY + stepY, 40, 17, Component.literal("-0.05"), btn -> sendAction(GlobalResourceActionPayload.ACTION_CHANGE_DEPLETION, -0.05, "iron")));
        addTab2(new EryndorButton(contentX + 354, depY + stepY, 40, 17, Component.literal("+0.05"), btn -> sendAction(GlobalResourceActionPayload.ACTION_CHANGE_DEPLETION, 0.05, "iron")));

        addTab2(new EryndorButton(contentX + 276, depY + stepY * 2, 40, 17, Component.literal("-0.10"), btn -> sendAction(GlobalResourceActionPayload.ACTION_CHANGE_DEPLETION, -0.10, "gold")));
        addTab2(new EryndorButton(contentX + 354, depY + stepY * 2, 40, 17, Component.literal("+0.10"), btn -> sendAction(GlobalResourceActionPayload.ACTION_CHANGE_DEPLETION, 0.10, "gold")));

        addTab2(new EryndorButton(contentX + 276, depY + stepY * 3, 40, 17, Component.literal("-0.10"), btn -> sendAction(GlobalResourceActionPayload.ACTION_CHANGE_DEPLETION, -0.10, "cobalt")));
        addTab2(new EryndorButton(contentX + 354, depY + stepY * 3, 40, 17, Component.literal("+0.10"), btn -> sendAction(GlobalResourceActionPayload.ACTION_CHANGE_DEPLETION, 0.10, "cobalt")));

        addTab2(new EryndorButton(contentX + 276, depY + stepY * 4, 40, 17, Component.literal("-0.25"), btn -> sendAction(GlobalResourceActionPayload.ACTION_CHANGE_DEPLETION, -0.25, "red_cobalt")));
        addTab2(new EryndorButton(contentX + 354, depY + stepY * 4, 40, 17, Component.literal("+0.25"), btn -> sendAction(GlobalResourceActionPayload.ACTION_CHANGE_DEPLETION, 0.25, "red_cobalt")));

        // Applied last so only the current tab's buttons start visible, including after a re-init.
        updateVisibility();
    }

    /**
     * Registers the widget with the screen and records it in the tab-0 list, so visibility and
     * drawing can be handled per tab.
     */
    private void addTab0(AbstractWidget w) {
        tab0Widgets.add(w);
        addRenderableWidget(w);
    }

    private void addTab1(AbstractWidget w) {
        tab1Widgets.add(w);
        addRenderableWidget(w);
    }

    private void addTab2(AbstractWidget w) {
        tab2Widgets.add(w);
        addRenderableWidget(w);
    }

    private void updateVisibility() {
        boolean t0 = (currentTab == 0);
        boolean t1 = (currentTab == 1);
        boolean t2 = (currentTab == 2);

        // Every widget is assigned, not only the newly shown ones, so switching tabs always hides
        // the others. A currentTab outside 0 to 2 would hide all three lists.
        for (AbstractWidget w : tab0Widgets) w.visible = t0;
        for (AbstractWidget w : tab1Widgets) w.visible = t1;
        for (AbstractWidget w : tab2Widgets) w.visible = t2;
    }

    /**
     * Nothing here changes data, so the screen only reflects the action once the server sends back
     * a payload through updateData.
     */
    private void sendAction(int actionId, double value, String extra) {
        PacketDistributor.sendToServer(new GlobalResourceActionPayload(actionId, value, extra));
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Draw order is background first, then the tab's static cards, then the tab bar and
        // buttons on top, so buttons are not covered by the card rectangles.
        this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);

        int contentX = startX + 16;
        int contentY = startY + 28;
        int tabContentY = contentY + 20;
        int contentW = windowWidth - 32;

        // Any value other than 0 or 1 draws the depletion tab.
        if (currentTab == 0) {
            renderTab0(guiGraphics, contentX, tabContentY);
        } else if (currentTab == 1) {
            renderTab1(guiGraphics, contentX, tabContentY, contentW);
        } else {
            renderTab2(guiGraphics, contentX, tabContentY, contentW);
        }

        // Onglets
        if (tabPanel != null && tabPanel.visible) {
            tabPanel.render(guiGraphics, mouseX, mouseY, partialTick);
        }

        // Boutons actifs
        List<AbstractWidget> activeWidgets = (currentTab == 0) ? tab0Widgets : (currentTab == 1) ? tab1Widgets : tab2Widgets;
        for (AbstractWidget w : activeWidgets) {
            if (w.visible) {
                w.render(guiGraphics, mouseX, mouseY, partialTick);
            }
        }

        // Autres widgets (bouton retour)
        for (Renderable r : this.renderables) {
            // Everything already drawn above is excluded so it is not drawn twice; what remains
            // here is chiefly the back-to-hub button. contains scans each list, and this runs for
            // every renderable on every frame.
            if (r != tabPanel && !tab0Widgets.contains(r) && !tab1Widgets.contains(r) && !tab2Widgets.contains(r)) {
                r.render(guiGraphics, mouseX, mouseY, partialTick);
            }
        }
    }

    private void renderTab0(GuiGraphics guiGraphics, int contentX, int tabContentY) {
        // === Carte Gauche : Réserve Géologique ===
        int cardLeftX = contentX;
        int cardRightX = contentX + 208;
        int cardW = 200;

        RenderUtils.drawFlatRect(guiGraphics, cardLeftX, tabContentY, cardW, 76, -15460837, -14473423);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("RÉSERVE GÉOLOGIQUE"), cardLeftX + 10, tabContentY + 6, -16711834);

        // Jauge de pourcentage unie de 10px
        int gaugeX = cardLeftX + 10;
        int gaugeY = tabContentY + 19;
        int gaugeW = cardW - 20;
        RenderUtils.drawFlatRect(guiGraphics, gaugeX, gaugeY, gaugeW, 10, -15921647, -14473423);

        double reserve = data != null ? data.globalReserve() : 100.0;
        // The reserve is clamped to 0–100 before dividing, so out-of-range values still give a
        // ratio between 0 and 1.
        float ratio = (float)(Math.max(0, Math.min(100, reserve)) / 100.0);
        // fillW is at least 2, so the inner bar width fillW - 2 is never negative. For example,
        // gaugeW is 180, so a reserve of 50 gives fillW 90 and an 88 px bar, and a reserve of 0
        // gives fillW 2 and an empty bar.
        int fillW = Math.max(2, (int)(gaugeW * ratio));

        // Four colour bands with thresholds 60, 40 and 20, coarser than the six status names from
        // getStatusString. The unclamped reserve is used, so a value above 100 still takes the top
        // band.
        int barColor = reserve >= 60 ? -16711834 : (reserve >= 40 ? -10496 : (reserve >= 20 ? -30720 : -52412));
        RenderUtils.drawFlatRect(guiGraphics, gaugeX + 1, gaugeY + 1, fillW - 2, 8, barColor, barColor);

        // Locale.US keeps a dot as the decimal separator whatever the client's locale. For
        // example, 72.4 gives "72.4%  •  §2Stable".
        String reserveStr = String.format(Locale.US, "%.1f%%  •  %s", reserve, getStatusString(reserve));
        RenderUtils.drawLabel(guiGraphics, font, Component.literal(reserveStr), cardLeftX + 10, tabContentY + 33, -1);

        // === Carte Droite : Régénération & Monde ===
        RenderUtils.drawFlatRect(guiGraphics, cardRightX, tabContentY, cardW, 76, -15460837, -14473423);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("RÉGÉNÉRATION & MONDE"), cardRightX + 10, tabContentY + 6, -16711834);

        // Computed here on the client from the reserve by calculateMultiplier.
        double mult = calculateMultiplier(reserve);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal(String.format(Locale.US, "Facteur : §bx%.2f §7(Max: x%.1f)", mult, data != null ? data.maxMultiplier() : 5.0)), cardRightX + 10, tabContentY + 18, -1);

        // Base minutes become milliseconds in long arithmetic, are scaled by the multiplier, then
        // cast to int. For example, 30 minutes at x1.5 gives 1,800,000 × 1.5 = 2,700,000 ms, shown
        // as "45m 00s". A result above Integer.MAX_VALUE (about 596 hours) saturates to that value
        // on the cast.
        int stdDelayMs = (int)(((data != null ? data.standardBaseDelayMinutes() : 30) * 60L * 1000L) * mult);
        int redDelayMs = (int)(((data != null ? data.redCobaltBaseDelayMinutes() : 60) * 60L * 1000L) * mult);

        RenderUtils.drawLabel(guiGraphics, font, Component.literal("• Standard : §e" + formatMillis(stdDelayMs)), cardRightX + 10, tabContentY + 30, -5592406);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("• Cobalt R. : §c" + formatMillis(redDelayMs)), cardRightX + 10, tabContentY + 42, -5592406);

        boolean frozen = data != null && data.isFrozen();
        // A frozen world shows one badge; anything else, including null data, shows the active
        // badge.
        if (frozen) {
            RenderUtils.drawBadge(guiGraphics, font, "MONDE GELÉ", cardRightX + 10, tabContentY + 56, -15849421, -16718337);
        } else {
            RenderUtils.drawBadge(guiGraphics, font, "MONDE ACTIF", cardRightX + 10, tabContentY + 56, -15849450, -16711834);
        }

        // === Carte Gauche: Statistiques d'extractions ===
        int statY = tabContentY + 82;
        RenderUtils.drawFlatRect(guiGraphics, cardLeftX, statY, cardW, 82, -15460837, -14473423);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("EXTRACTIONS SERVEUR"), cardLeftX + 10, statY + 5, -16711834);

        int tot = data != null ? data.totalMined() : 0;
        int empty = data != null ? data.activeDepleted() : 0;
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("Filons vides : §e" + empty + " §7| Total : §d" + tot), cardLeftX + 10, statY + 16, -1);

        int itemY = statY + 29;
        // Ore stats are laid out in two columns 94 px apart and rows 16 px apart, with red cobalt
        // alone on the third row. Counts fall back to 0 when data is null.
        renderOreStat(guiGraphics, new ItemStack(Items.COAL), "Charbon", data != null ? data.minedCoal() : 0, cardLeftX + 10, itemY);
        renderOreStat(guiGraphics, new ItemStack(Items.RAW_IRON), "Fer", data != null ? data.minedIron() : 0, cardLeftX + 104, itemY);
        renderOreStat(guiGraphics, new ItemStack(Items.RAW_GOLD), "Or", data != null ? data.minedGold() : 0, cardLeftX + 10, itemY + 16);
        renderOreStat(guiGraphics, new ItemStack(ModItems.RAW_COBALT.get()), "Cobalt", data != null ? data.minedCobalt() : 0, cardLeftX + 104, itemY + 16);
        renderOreStat(guiGraphics, new ItemStack(ModItems.RAW_RED_COBALT.get()), "Cobalt Rouge", data != null ? data.minedRedCobalt() : 0, cardLeftX + 10, itemY + 32);

        // === Carte Droite : Contrôles rapides ===
        RenderUtils.drawFlatRect(guiGraphics, cardRightX, statY, cardW, 82, -15460837, -14473423);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("CONTRÔLES RAPIDES"), cardRightX + 10, statY + 5, -16711834);
    }

    private void renderOreStat(GuiGraphics guiGraphics, ItemStack stack, String name, int count, int x, int y) {
        // The 16 px item icon sits 2 px above the text row, and the label starts 18 px to its
        // right, so icon and text line up.
        guiGraphics.renderItem(stack, x, y - 2);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal(name + ": §f" + count), x + 18, y + 2, -5592406);
    }

    private void renderTab1(GuiGraphics guiGraphics, int contentX, int tabContentY, int contentW) {
        RenderUtils.drawFlatRect(guiGraphics, contentX, tabContentY, contentW, 78, -15460837, -14473423);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("CONFIGURATION DES COOLDOWNS DE BASE"), contentX + 12, tabContentY + 5, -16711834);

        int row1Y = tabContentY + 19;
        int row2Y = tabContentY + 38;
        int row3Y = tabContentY + 57;

        // Same fallbacks as renderTab0, so both tabs show identical values when data is null.
        int stdCd = data != null ? data.standardBaseDelayMinutes() : 30;
        int redCd = data != null ? data.redCobaltBaseDelayMinutes() : 60;
        double maxM = data != null ? data.maxMultiplier() : 5.0;

        RenderUtils.drawLabel(guiGraphics, font, Component.literal("• Cooldown Standard (Fer, Charbon, Or, Cobalt) :"), contentX + 12, row1Y, -1);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("§e" + stdCd + " min"), contentX + 318, row1Y, -1);

        RenderUtils.drawLabel(guiGraphics, font, Component.literal("• Cooldown Cobalt Rouge (Filon rare) :"), contentX + 12, row2Y, -1);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("§c" + redCd + " min"), contentX + 318, row2Y, -1);

        RenderUtils.drawLabel(guiGraphics, font, Component.literal("• Multiplicateur Plafond (à 0% de réserve) :"), contentX + 12, row3Y, -1);
        // The value column at contentX + 318 sits in the gap between the minus and plus buttons
        // created in init.
        RenderUtils.drawLabel(guiGraphics, font, Component.literal(String.format(Locale.US, "§bx%.1f", maxM)), contentX + 318, row3Y, -1);

        // Régénération passive
        int recY = tabContentY + 82;
        RenderUtils.drawFlatRect(guiGraphics, contentX, recY, contentW, 82, -15460837, -14473423);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("RECHARGE PASSIVE NATURELLE DU SOUS-SOL"), contentX + 12, recY + 5, -16711834);

        double recRate = data != null ? data.recoveryPerHour() : 5.0;
        int row4Y = recY + 21;
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("• Vitesse de régénération naturelle :"), contentX + 12, row4Y, -1);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal(String.format(Locale.US, "§a+%.1f%% / h", recRate)), contentX + 318, row4Y, -1);

        RenderUtils.drawLabel(guiGraphics, font, Component.literal("§8La terre reconstitue naturellement sa réserve géologique avec le temps."), contentX + 12, recY + 41, -7829368);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("§8Le calcul s'adapte en temps réel (même quand le serveur est éteint la nuit)."), contentX + 12, recY + 54, -7829368);
    }

    private void renderTab2(GuiGraphics guiGraphics, int contentX, int tabContentY, int contentW) {
        RenderUtils.drawFlatRect(guiGraphics, contentX, tabContentY, contentW, 164, -15460837, -14473423);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("COÛTS D'ÉPUISEMENT DE LA RÉSERVE PAR EXTRACTION"), contentX + 12, tabContentY + 5, -16711834);

        // This local shadows the screen's startY field. It holds the first row's y and pairs with
        // depY in init.
        int startY = tabContentY + 17;
        int step = 22;

        // Fallback costs when data is null are 0.25, 0.50, 1.00, 2.00 and 3.50.
        renderOreCostRow(guiGraphics, new ItemStack(Items.COAL), "Charbon", data != null ? data.depletionCoal() : 0.25, contentX + 12, startY);
        renderOreCostRow(guiGraphics, new ItemStack(Items.RAW_IRON), "Fer", data != null ? data.depletionIron() : 0.50, contentX + 12, startY + step);
        renderOreCostRow(guiGraphics, new ItemStack(Items.RAW_GOLD), "Or / Pierre Noire", data != null ? data.depletionGold() : 1.00, contentX + 12, startY + step * 2);
        renderOreCostRow(guiGraphics, new ItemStack(ModItems.RAW_COBALT.get()), "Cobalt", data != null ? data.depletionCobalt() : 2.00, contentX + 12, startY + step * 3);
        renderOreCostRow(guiGraphics, new ItemStack(ModItems.RAW_RED_COBALT.get()), "Cobalt Rouge", data != null ? data.depletionRedCobalt() : 3.50, contentX + 12, startY + step * 4);

        RenderUtils.drawLabel(guiGraphics, font, Component.literal("§8Chaque extraction réussie déduit ce montant sur les 100% de la réserve."), contentX + 12, tabContentY + 138, -7829368);
    }

    private void renderOreCostRow(GuiGraphics guiGraphics, ItemStack stack, String name, double cost, int x, int y) {
        guiGraphics.renderItem(stack, x, y - 2);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal(name), x + 22, y + 2, -1);
        // Printed with a leading minus to show a reserve deduction; for example, cost 0.5 gives
        // "-0.50%".
        RenderUtils.drawLabel(guiGraphics, font, Component.literal(String.format(Locale.US, "§e-%.2f%%", cost)), x + 204, y + 2, -1);
    }

    /**
     * Returns 1.0 at full reserve and maxM at empty reserve, rising along (exhaustion/100)^1.5, so
     * early losses raise it little and late ones much. For example, with maxM 5 and reserve 75,
     * exhaustion 25 gives 0.25^1.5 = 0.125 and 1 + 4 × 0.125 = 1.5. Exhaustion is clamped, so a
     * reserve above 100 gives 1.0 and one below 0 gives maxM.
     */
    private double calculateMultiplier(double reserve) {
        double maxM = data != null ? data.maxMultiplier() : 5.0;
        double exhaustion = Math.max(0, Math.min(100, 100.0 - reserve));
        double factor = Math.pow(exhaustion / 100.0, 1.5);
        return 1.0 + (maxM - 1.0) * factor;
    }

    /**
     * Thresholds are checked from highest down, so a reserve lands in the first band it reaches.
     * For example, 15 fails 80, 60, 40 and 20, then returns the 10 band. Each string starts with a
     * section-sign formatting code that colours the text.
     */
    private String getStatusString(double reserve) {
        if (reserve >= 80) return "§aAbondante";
        if (reserve >= 60) return "§2Stable";
        if (reserve >= 40) return "§eExploitée";
        if (reserve >= 20) return "§6Sous tension";
        if (reserve >= 10) return "§cRaréfaction";
        return "§4Pénurie sévère";
    }

    /**
     * Truncates to whole seconds, then splits them into hours, minutes and seconds, omitting hours
     * when zero. For example, 2,700,000 ms gives "45m 00s" and 5,400,000 ms gives "01h 30m 00s".
     * No locale is given, so the default locale formats the digits.
     */
    private static String formatMillis(long ms) {
        long sec = ms / 1000L;
        long h = sec / 3600L;
        long m = (sec % 3600L) / 60L;
        long s = sec % 60L;
        if (h > 0L) {
            return String.format("%02dh %02dm %02ds", h, m, s);
        }
        return String.format("%02dm %02ds", m, s);
    }
}
