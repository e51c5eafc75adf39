/*
 * Two-tab admin window for beacon naming and player-security toggles. Its action buttons do not
 * change server flags themselves: they send an AdminHubActionPayload, and the labels change only
 * when a fresh OpenAdminHubPayload reaches updateData. init builds the widgets for both tabs at
 * once and records them in per-tab lists, and updateVisibility shows only the current tab's set.
 * render draws the cards for the current tab from the same layout numbers as init, so positions in
 * both methods must change together.
 */
package fr.belretix.eryndorrpressources.client.gui;

import fr.sunl1nx.eryndorrp.coreui.api.screen.EryndorScreen;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorButton;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorTabPanel;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorTextBox;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpressources.network.AdminHubActionPayload;
import fr.belretix.eryndorrpressources.network.OpenAdminHubPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

public class BaliseManagementScreen extends EryndorScreen {

    /**
     * Used for every card icon; renderCardIcon draws it scaled from its 64x64 source.
     */
    private static final ResourceLocation ICON_BEACON = ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "textures/gui/icons/icon_beacon.png");

        /**
         * Latest server snapshot. It may be null, in which case the code falls back to defaults:
         * the name VILLE ROLEPLAY, all toggles off and one player online.
         */
        private OpenAdminHubPayload data;
        /**
         * Kept across init calls, so a rebuilt screen reopens on the same tab; 0 is the beacon tab
         * and 1 the security tab.
         */
        private int currentTab = 0;
        private EryndorTabPanel tabPanel;

        /**
         * Per-tab widget lists read by updateVisibility. Their widgets are also registered as
         * renderables, so tabs switch by hiding widgets rather than removing them.
         */
        private final List<AbstractWidget> tab0Widgets = new ArrayList<>();
        private final List<AbstractWidget> tab1Widgets = new ArrayList<>();

        /**
         * Held as fields so updateDynamicWidgets can relabel them after new data arrives; they
         * stay null until init first runs.
         */
        private EryndorTextBox nameBox;
        private EryndorButton inventoryLockButton;
        private EryndorButton editPermissionButton;
        private EryndorButton staffSpyButton;

        public BaliseManagementScreen(OpenAdminHubPayload initialData) {
            super(Component.literal("GESTION DES BALISES & SÉCURITÉ"));
            this.data = initialData;
            this.windowWidth = 440;
            this.windowHeight = 220;
        }

        /**
         * Replaces the snapshot and relabels the live widgets. It can be called before init,
         * because updateDynamicWidgets checks each widget for null.
         */
        public void updateData(OpenAdminHubPayload newData) {
            this.data = newData;
            updateDynamicWidgets();
        }

        private void updateDynamicWidgets() {
            if (data == null) return;

            if (inventoryLockButton != null) {
                boolean locked = data.isInventoryLocked();
                inventoryLockButton.setMessage(Component.literal(locked ? "VERROU SLOT 8 : ACTIVÉ (TOUS)" : "VERROU SLOT 8 : DÉSACTIVÉ"));
            }
            if (editPermissionButton != null) {
                boolean edit = data.isBaliseEditAllowed();
                editPermissionButton.setMessage(Component.literal(edit ? "ÉDITION BALISE : LIBRE" : "ÉDITION BALISE : VERROUILLÉE"));
            }
            if (staffSpyButton != null) {
                boolean spy = data.isStaffSpyActive();
                staffSpyButton.setMessage(Component.literal(spy ? "■ DÉSACTIVER LE STAFF SPY" : "▶ ACTIVER LE STAFF SPY"));
            }
            // The name box is refreshed only while it is not focused, so a server update does not
            // overwrite text being typed. A null name resets the box to VILLE ROLEPLAY.
            if (nameBox != null && !nameBox.isFocused()) {
                nameBox.setValue(data.baliseGlobalName() != null ? data.baliseGlobalName() : "VILLE ROLEPLAY");
            }
        }

    @Override
    protected void init() {
        // The size is set again before super.init, and every position below is an offset from
        // startX and startY.
        this.windowWidth = 440;
        this.windowHeight = 220;

        super.init();

        // Goes back to the hub and prefers the payload last cached by AdminHubClientHandler over
        // this screen's own data; if neither exists, the click does nothing. The button is not in
        // either tab list, so it shows on both tabs.
        addRenderableWidget(new EryndorButton(startX + windowWidth - 78, startY + 4, 50, 18, Component.literal("◀ HUB"), btn -> {
            if (fr.belretix.eryndorrpressources.client.AdminHubClientHandler.getLastPayload() != null) {
                Minecraft.getInstance().setScreen(new EryndorAdminHubScreen(fr.belretix.eryndorrpressources.client.AdminHubClientHandler.getLastPayload()));
            } else if (data != null) {
                Minecraft.getInstance().setScreen(new EryndorAdminHubScreen(data));
            }
        }));

            // Emptied first so that a repeated init does not leave earlier widgets in the
            // visibility loops.
            tab0Widgets.clear();
            tab1Widgets.clear();

            int contentX = startX + 16;
            int contentY = startY + 28;
            // With the 440-wide window this is 408, which fits two 200-wide cards plus the 8-pixel
            // gap that places cardRightX.
            int contentW = windowWidth - 32;

            // A tab click stores the new index and reapplies visibility at once; no widget is
            // rebuilt on a tab change.
            tabPanel = new EryndorTabPanel(contentX, contentY, contentW, 18, (idx, comp) ->
            {
                currentTab = idx;
                updateVisibility();
            });
            tabPanel.setTabWidth(200);
            tabPanel.addTab(Component.literal("CONFIGURATION BALISES"));
            tabPanel.addTab(Component.literal("SÉCURITÉ & ESPIONNAGE"));
            // Restores the remembered tab, so a re-init keeps the same tab selected.
            tabPanel.setSelectedTabIndex(currentTab);
            addRenderableWidget(tabPanel);

            // Content starts 22 pixels below contentY, leaving 4 pixels under the 18-high tab
            // strip; render uses the same offset.
            int tabContentY = contentY + 22;

            // ======================= SECTION GAUCHE (X: contentX) =======================
            // Largeur cartes = 200px
            int cardW = 200;
            int cardLeftX = contentX; // contentX = startX + 16
            int cardRightX = contentX + 208; // 16 + 200 + 8 = 224 offset

            // 1. Champ de texte pour le Nom de la Balise Globale
            String currentName = (data != null && data.baliseGlobalName() != null) ? data.baliseGlobalName() : "VILLE ROLEPLAY";
            // Rebuilt on each init with the snapshot's name, so any text that was typed but not
            // sent is replaced when the screen is rebuilt.
            nameBox = new EryndorTextBox(this.font, cardLeftX + 8, tabContentY + 50, cardW - 16, 20, Component.literal("Nom Balise"));
            nameBox.setMaxLength(48);
            nameBox.setValue(currentName);
            addTab0Widget(nameBox);

            addTab0Widget(new EryndorButton(cardLeftX + 8, tabContentY + 74, cardW - 16, 18, Component.literal("✔ APPLIQUER LE NOM"), btn ->
            {
                String val = nameBox.getValue();
                // Blank input is ignored and surrounding spaces are trimmed before sending, so "
                // ERYNDOR " is sent as "ERYNDOR" and "   " sends nothing.
                if (!val.trim().isEmpty()) {
                    sendAction(AdminHubActionPayload.ACTION_SET_BALISE_SERVER_NAME, 0.0, val.trim());
                }
            }));

            // Préréglages Rapides
            addTab0Widget(new EryndorButton(cardLeftX + 8, tabContentY + 96, 90, 18, Component.literal("VILLE RP"), btn ->
            {
                // Each preset fills the box and sends the name at once, without needing the apply
                // button.
                nameBox.setValue("VILLE ROLEPLAY");
                sendAction(AdminHubActionPayload.ACTION_SET_BALISE_SERVER_NAME, 0.0, "VILLE ROLEPLAY");
            }));
            addTab0Widget(new EryndorButton(cardLeftX + 102, tabContentY + 96, 90, 18, Component.literal("ERYNDOR"), btn ->
            {
                nameBox.setValue("ERYNDOR");
                sendAction(AdminHubActionPayload.ACTION_SET_BALISE_SERVER_NAME, 0.0, "ERYNDOR");
            }));

            // ======================= SECTION DROITE (X: cardRightX) =======================

            // Actions Unitaires
            addTab0Widget(new EryndorButton(cardRightX + 8, tabContentY + 50, cardW - 16, 20, Component.literal("✚ DONNER BALISE (SOI)"), btn ->
            {
                // Actions without parameters send value 0.0 and an empty extra string.
                sendAction(AdminHubActionPayload.ACTION_GIVE_BALISE_SELF, 0.0, "");
            }));

            addTab0Widget(new EryndorButton(cardRightX + 8, tabContentY + 74, cardW - 16, 20, Component.literal("⟳ SYNCHRONISER LES BALISES"), btn ->
            {
                sendAction(AdminHubActionPayload.ACTION_SYNC_ALL_BALISES, 0.0, "");
            }));

            // ======================= ONGLET 1 : SÉCURITÉ & ESPIONNAGE =======================
            boolean invLocked = (data != null) && data.isInventoryLocked();
            // Toggle labels reflect the snapshot at build time. A click only sends the toggle, and
            // the label changes when updateDynamicWidgets runs with the server's new state.
            this.inventoryLockButton = new EryndorButton(cardLeftX + 8, tabContentY + 60, cardW - 16, 20,
                    Component.literal(invLocked ? "VERROU SLOT 8 : ACTIVÉ (TOUS)" : "VERROU SLOT 8 : DÉSACTIVÉ"), btn ->
            {
                sendAction(AdminHubActionPayload.ACTION_TOGGLE_INVENTORY_LOCK_ALL, 0.0, "");
            });
            addTab1Widget(inventoryLockButton);

            boolean spy = (data != null) && data.isStaffSpyActive();
            this.staffSpyButton = new EryndorButton(cardRightX + 8, tabContentY + 50, cardW - 16, 20,
                    Component.literal(spy ? "■ DÉSACTIVER LE STAFF SPY" : "▶ ACTIVER LE STAFF SPY"), btn ->
            {
                sendAction(AdminHubActionPayload.ACTION_TOGGLE_STAFF_SPY, 0.0, "");
            });
            addTab1Widget(staffSpyButton);

            boolean editAllowed = (data != null) && data.isBaliseEditAllowed();
            this.editPermissionButton = new EryndorButton(cardRightX + 8, tabContentY + 74, cardW - 16, 20,
                    Component.literal(editAllowed ? "ÉDITION BALISE : LIBRE" : "ÉDITION BALISE : VERROUILLÉE"), btn ->
            {
                sendAction(AdminHubActionPayload.ACTION_TOGGLE_BALISE_EDIT_ALL, 0.0, "");
            });
            addTab1Widget(editPermissionButton);

            // Applied once every widget exists, so the widgets of the non-current tab start
            // hidden.
            updateVisibility();
    }

        private void addTab0Widget(AbstractWidget w) {
            tab0Widgets.add(w);
            this.addRenderableWidget(w);
        }

        private void addTab1Widget(AbstractWidget w) {
            tab1Widgets.add(w);
            this.addRenderableWidget(w);
        }

        /**
         * Only sets visible flags, and hidden widgets stay registered. Widgets added straight
         * through addRenderableWidget, such as the tab panel and the hub button, are in neither
         * list and stay shown.
         */
        private void updateVisibility() {
            for (AbstractWidget w : tab0Widgets) {
                w.visible = (currentTab == 0);
            }
            for (AbstractWidget w : tab1Widgets) {
                w.visible = (currentTab == 1);
            }
        }

        /**
         * Every server request from this screen goes through here, with value and extra carried
         * unchanged in the payload.
         */
        private void sendAction(int actionId, double value, String extra) {
            PacketDistributor.sendToServer(new AdminHubActionPayload(actionId, value, extra));
        }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While the name box has focus, keys go to it first so that typing does not trigger the
        // screen's own key handling. Key code 256 only drops focus and is consumed here instead of
        // reaching super.keyPressed. Keys the box does not handle fall through to super.
        if (nameBox != null && nameBox.isFocused()) {
            if (keyCode == 256) {
                nameBox.setFocused(false);
                return true;
            }
            if (nameBox.keyPressed(keyCode, scanCode, modifiers)) {
                return true;
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Draws the whole 64x64 texture scaled into a size-by-size square, 18 pixels for each card
     * here. Blending is turned on for transparent pixels and turned off afterwards so that later
     * draws are not blended.
     */
    private void renderCardIcon(GuiGraphics guiGraphics, ResourceLocation icon, int x, int y, int size) {
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
        guiGraphics.blit(icon, x, y, size, size, 0.0F, 0.0F, 64, 64, 64, 64);
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            // The background is drawn first, then the cards, then super.render, so whatever the
            // base screen draws lies over the cards.
            this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);

            int contentX = this.startX + 16;
            int contentY = this.startY + 28;
            int tabContentY = contentY + 22;

            // These mirror init's layout and must be kept in step with it. A 144-high card that
            // starts 50 below startY ends at 194, inside the 220-high window.
            int cardW = 200;
            int cardLeftX = contentX;
            int cardRightX = contentX + 208;
            int cardH = 144;

            if (currentTab == 0) {
                // Carte Gauche : CONFIGURATION DU SERVEUR & BALISE
                RenderUtils.drawFlatRect(guiGraphics, cardLeftX, tabContentY, cardW, cardH, 0xFF14161B, 0xFF232731);
                renderCardIcon(guiGraphics, ICON_BEACON, cardLeftX + 9, tabContentY + 6, 18);
                RenderUtils.drawLabel(guiGraphics, this.font, Component.literal("NOM DU SERVEUR / VILLE"), cardLeftX + 32, tabContentY + 8, 0xFF00FF66);

                // Nom actuel de la balise
                String displayName = (data != null && data.baliseGlobalName() != null) ? data.baliseGlobalName() : "VILLE ROLEPLAY";
                // Shows the snapshot's name, not the text box contents, so this label changes only
                // after new data arrives.
                RenderUtils.drawLabel(guiGraphics, this.font, Component.literal("Actuel : §e" + displayName), cardLeftX + 10, tabContentY + 28, 0xFFFFFFFF);
                RenderUtils.drawLabel(guiGraphics, this.font, Component.literal("§8Nom visible sur toutes les balises."), cardLeftX + 10, tabContentY + 39, 0xFF888888);

                RenderUtils.drawLabel(guiGraphics, this.font, Component.literal("§7Presets rapides ci-dessous :"), cardLeftX + 10, tabContentY + 120, 0xFFAAAAAA);

                // Carte Droite : ACTIONS DE LA BALISE
                RenderUtils.drawFlatRect(guiGraphics, cardRightX, tabContentY, cardW, cardH, 0xFF14161B, 0xFF232731);
                renderCardIcon(guiGraphics, ICON_BEACON, cardRightX + 9, tabContentY + 6, 18);
                RenderUtils.drawLabel(guiGraphics, this.font, Component.literal("ACTIONS & PROFILS"), cardRightX + 32, tabContentY + 8, 0xFF00FF66);

                // Falls back to 1 online when there is no snapshot.
                int onlineCount = (data != null) ? data.onlinePlayersCount() : 1;
                // Badges start at cardW - 74, which is 126 pixels into the 200-wide card.
                RenderUtils.drawBadge(guiGraphics, this.font, onlineCount + " EN LIGNE", cardRightX + cardW - 74, tabContentY + 7, 0xFF0E2816, 0xFF00FF66);

                RenderUtils.drawLabel(guiGraphics, this.font, Component.literal("Maintenance des identités RP"), cardRightX + 10, tabContentY + 28, 0xFFFFFFFF);
                RenderUtils.drawLabel(guiGraphics, this.font, Component.literal("§8Recharge les cartes et données NBT."), cardRightX + 10, tabContentY + 39, 0xFF888888);
                RenderUtils.drawLabel(guiGraphics, this.font, Component.literal("§7Distribution & synchro en un clic."), cardRightX + 10, tabContentY + 104, 0xFFAAAAAA);

            } else if (currentTab == 1) {
                // Carte Gauche : VERROUILLAGE INVENTAIRE
                RenderUtils.drawFlatRect(guiGraphics, cardLeftX, tabContentY, cardW, cardH, 0xFF14161B, 0xFF232731);
                renderCardIcon(guiGraphics, ICON_BEACON, cardLeftX + 9, tabContentY + 6, 18);
                RenderUtils.drawLabel(guiGraphics, this.font, Component.literal("VERROUILLAGE INVENTAIRE"), cardLeftX + 32, tabContentY + 8, 0xFF00FF66);

                boolean locked = (data != null) && data.isInventoryLocked();
                // The badge text and both of its colours switch with the lock state.
                RenderUtils.drawBadge(guiGraphics, this.font, locked ? "VERROUILLÉ" : "LIBRE", cardLeftX + cardW - 74, tabContentY + 7, locked ? 0xFF0E2816 : 0xFF2A1010, locked ? 0xFF00FF66 : 0xFFFF4444);

                RenderUtils.drawLabel(guiGraphics, this.font, Component.literal("Ancrage Balise (Slot 8 Hotbar)"), cardLeftX + 10, tabContentY + 28, 0xFFFFFFFF);
                RenderUtils.drawLabel(guiGraphics, this.font, Component.literal("§8Empêche de jeter ou perdre la balise."), cardLeftX + 10, tabContentY + 39, 0xFF888888);

                RenderUtils.drawLabel(guiGraphics, this.font, Component.literal(locked ? "§aProtection active sur tous les joueurs." : "§cBalise déplaçable librement."), cardLeftX + 10, tabContentY + 88, 0xFFAAAAAA);
                RenderUtils.drawLabel(guiGraphics, this.font, Component.literal("§8Surveillance automatique par BaliseSlotGuard."), cardLeftX + 10, tabContentY + 100, 0xFF888888);

                // Carte Droite : STAFF SPY & PERMISSIONS
                RenderUtils.drawFlatRect(guiGraphics, cardRightX, tabContentY, cardW, cardH, 0xFF14161B, 0xFF232731);
                renderCardIcon(guiGraphics, ICON_BEACON, cardRightX + 9, tabContentY + 6, 18);
                RenderUtils.drawLabel(guiGraphics, this.font, Component.literal("STAFF SPY & DROITS"), cardRightX + 32, tabContentY + 8, 0xFF00FF66);

                boolean spy = (data != null) && data.isStaffSpyActive();
                RenderUtils.drawBadge(guiGraphics, this.font, spy ? "SPY ACTIF" : "SPY OFF", cardRightX + cardW - 74, tabContentY + 7, spy ? 0xFF0E2816 : 0xFF1A1A1A, spy ? 0xFF00FF66 : 0xFFAAAAAA);

                RenderUtils.drawLabel(guiGraphics, this.font, Component.literal("Surveillance & Permissions RP"), cardRightX + 10, tabContentY + 28, 0xFFFFFFFF);
                RenderUtils.drawLabel(guiGraphics, this.font, Component.literal("§8Interception des messages et chuchotements."), cardRightX + 10, tabContentY + 39, 0xFF888888);

                RenderUtils.drawLabel(guiGraphics, this.font, Component.literal("§8Verrouille la modification de la carte."), cardRightX + 10, tabContentY + 104, 0xFF888888);
            }

            super.render(guiGraphics, mouseX, mouseY, partialTick);
        }
    }
