/*
 * Two-tab screen for the card reader at blockPos. The first tab lists the passage log, and the
 * second tab lists authorised cards from the parallel cardNames and cardLevels lists. playerLevel
 * gates access: below 1 the cards tab cannot be entered, and at 2 or more the player can create
 * cards, remove a card, or click its level badge. Each of these actions sends a message to the
 * server and closes the screen, so the lists here are never changed locally. tab and showAddForm
 * drive which form widgets are visible, and updateAddFormWidgets must be called after either of
 * them changes.
 */
package fr.belretix.eryndorrpcore.client.gui;

import fr.sunl1nx.eryndorrp.coreui.api.screen.EryndorScreen;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorButton;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorTabPanel;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorTextBox;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpcore.network.cardreader.CardReaderActionMessage;
import fr.belretix.eryndorrpcore.network.cardreader.CardReaderCreateCardMessage;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class CardReaderScreen extends EryndorScreen {

    /**
     * Row height shared by both tabs. Click hit-testing depends on it as well as drawing.
     */
    private static final int ROW_H       = 16;
    private static final int LOG_ROWS    = 9;
    private static final int CARD_ROWS   = 7;

    /**
     * Sent with every server message so the server knows which reader the action targets.
     */
    private final BlockPos  blockPos;
    private final List<String>  logs;
    /**
     * Index i of cardNames matches index i of cardLevels. Rendering assumes cardLevels is at least
     * as long as cardNames.
     */
    private final List<String>  cardNames;
    private final List<Integer> cardLevels;
    private final int           playerLevel;

    /**
     * 0 is the history tab and 1 is the cards tab. It can only become 1 when playerLevel is at
     * least 1.
     */
    private int tab        = 0;
    private int logScroll  = 0;
    private int cardScroll = 0;

    private EryndorTabPanel  tabPanel;
    private boolean          showAddForm = false;
    private EryndorTextBox   nameBox;
    /**
     * Level sent with a new card. It stays 0 until a level button is pressed.
     */
    private int              selectedNewCardLevel = 0;

    private EryndorButton openAddFormButton;
    private EryndorButton confirmAddButton;
    private EryndorButton cancelAddButton;
    private EryndorButton lvl0Button;
    private EryndorButton lvl1Button;
    private EryndorButton lvl2Button;

    public CardReaderScreen(BlockPos pos, List<String> logs, List<String> cardNames,
                            List<Integer> cardLevels, int playerLevel) {
        super(Component.literal("Lecteur de Carte"));
        this.blockPos     = pos;
        this.logs         = logs;
        this.cardNames    = cardNames;
        this.cardLevels   = cardLevels;
        this.playerLevel  = playerLevel;
    }

    public static void open(BlockPos pos, List<String> logs, List<String> cardNames,
                            List<Integer> cardLevels, int playerLevel) {
        Minecraft.getInstance().setScreen(
            new CardReaderScreen(pos, logs, cardNames, cardLevels, playerLevel));
    }

    @Override
    protected void init() {
        windowWidth  = 360;
        windowHeight = 240;
        super.init();

        int contentX     = startX + 12;
        int contentY     = startY + 32;
        int contentWidth = windowWidth - 24;

        // ── Tab panel (2 onglets) ──
        tabPanel = new EryndorTabPanel(contentX, contentY, contentWidth, 22,
                (idx, comp) -> {
                    // Returning early leaves tab unchanged, so a level-0 player keeps seeing the
                    // history.
                    if (idx == 1 && playerLevel < 1) return; // niv0 ne peut pas aller dans l'onglet cartes
                    tab            = idx;
                    showAddForm    = false;
                    updateAddFormWidgets();
                });
        tabPanel.addTab(Component.literal("HISTORIQUE"));
        // For players allowed in, the tab title carries the card count.
        String cardTabTitle = playerLevel >= 1 ? "CARTES (" + cardNames.size() + ")" : "CARTES (VERROUILLÉ)";
        tabPanel.addTab(Component.literal(cardTabTitle));
        addRenderableWidget(tabPanel);

        // ── Add card form widgets (hidden par défaut) ──
        int formY = contentY + 26 + CARD_ROWS * ROW_H + 16 + 6;
        // Shares formY with the name box and the CRÉER/ANNULER buttons. updateAddFormWidgets shows
        // either this button or that group, never both, so they do not overlap on screen.
        openAddFormButton = new EryndorButton(contentX + 4, formY, contentWidth - 8, 20,
                Component.literal("+ NOUVELLE CARTE D'ACCÈS"), btn -> {
                    showAddForm = true;
                    updateAddFormWidgets();
                });
        addRenderableWidget(openAddFormButton);

        nameBox = new EryndorTextBox(font, contentX + 4, formY, contentWidth - 110, 18,
                Component.literal("Nom de la carte"));
        nameBox.setMaxLength(48);
        addRenderableWidget(nameBox);

        // The level buttons only record the choice. It is sent when CRÉER is pressed.
        lvl0Button = new EryndorButton(contentX + 4, formY + 22, 40, 16, Component.literal("NIV 0"), btn -> selectLevel(0));
        lvl1Button = new EryndorButton(contentX + 48, formY + 22, 40, 16, Component.literal("NIV 1"), btn -> selectLevel(1));
        lvl2Button = new EryndorButton(contentX + 92, formY + 22, 40, 16, Component.literal("NIV 2"), btn -> selectLevel(2));
        addRenderableWidget(lvl0Button);
        addRenderableWidget(lvl1Button);
        addRenderableWidget(lvl2Button);

        confirmAddButton = new EryndorButton(contentX + contentWidth - 100, formY, 48, 18,
                Component.literal("CRÉER"), btn -> submitCreateCard());
        cancelAddButton  = new EryndorButton(contentX + contentWidth - 48, formY, 44, 18,
                Component.literal("ANNULER"), btn -> { showAddForm = false; updateAddFormWidgets(); });
        addRenderableWidget(confirmAddButton);
        addRenderableWidget(cancelAddButton);

        // Since tab starts at 0, this first call hides every form widget.
        updateAddFormWidgets();
    }

    private void selectLevel(int lvl) {
        selectedNewCardLevel = lvl;
    }

    /**
     * The null guards let this run safely even if it is called before init has created every
     * widget.
     */
    private void updateAddFormWidgets() {
        boolean inCardsTab = tab == 1 && playerLevel >= 1;
        // Adding needs both the cards tab and level 2, so a level-1 player on the cards tab sees
        // no form widgets at all.
        boolean canAdd     = inCardsTab && playerLevel >= 2;

        if (openAddFormButton != null) openAddFormButton.visible = canAdd && !showAddForm;
        if (nameBox != null)           nameBox.setVisible(canAdd && showAddForm);
        if (confirmAddButton != null)  confirmAddButton.visible = canAdd && showAddForm;
        if (cancelAddButton != null)   cancelAddButton.visible  = canAdd && showAddForm;
        // One null check covers all three level buttons because they are created together.
        if (lvl0Button != null) {
            lvl0Button.visible = canAdd && showAddForm;
            lvl1Button.visible = canAdd && showAddForm;
            lvl2Button.visible = canAdd && showAddForm;
        }
    }

    private void submitCreateCard() {
        // An empty or whitespace-only name is replaced by a default label, so a card is always
        // sent with a name.
        String name = nameBox.getValue().trim();
        if (name.isBlank()) name = "Carte sans nom";
        PacketDistributor.sendToServer(
                new CardReaderCreateCardMessage(blockPos, name, selectedNewCardLevel));
        // The screen closes right after sending and does not wait for any reply.
        onClose();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        super.render(g, mouseX, mouseY, pt);

        int contentX     = startX + 12;
        int contentY     = startY + 32;
        int contentWidth = windowWidth - 24;

        // Any tab other than 0 renders the cards view, which is only reachable with playerLevel 1
        // or more.
        if (tab == 0) {
            renderLogsTab(g, contentX, contentY, contentWidth, mouseX, mouseY);
        } else {
            renderCardsTab(g, contentX, contentY, contentWidth, mouseX, mouseY);
        }

        // The widgets are drawn explicitly after the tab content so they appear above the panels.
        // Hidden ones are skipped.
        if (tabPanel != null && tabPanel.visible) tabPanel.render(g, mouseX, mouseY, pt);
        if (openAddFormButton != null && openAddFormButton.visible) openAddFormButton.render(g, mouseX, mouseY, pt);
        if (nameBox != null && nameBox.visible) nameBox.render(g, mouseX, mouseY, pt);
        if (confirmAddButton != null && confirmAddButton.visible) confirmAddButton.render(g, mouseX, mouseY, pt);
        if (cancelAddButton != null && cancelAddButton.visible) cancelAddButton.render(g, mouseX, mouseY, pt);
        if (lvl0Button != null && lvl0Button.visible) lvl0Button.render(g, mouseX, mouseY, pt);
        if (lvl1Button != null && lvl1Button.visible) lvl1Button.render(g, mouseX, mouseY, pt);
        if (lvl2Button != null && lvl2Button.visible) lvl2Button.render(g, mouseX, mouseY, pt);
    }

    private void renderLogsTab(GuiGraphics g, int contentX, int contentY, int contentWidth,
                                int mouseX, int mouseY) {
        int panelL = contentX + 2, panelT = contentY + 26, panelW = contentWidth - 4;
        // 9 rows of 16 plus 16 for the title strip gives 160.
        int panelH = LOG_ROWS * ROW_H + 16;

        RenderUtils.drawFlatRect(g, panelL, panelT, panelW, panelH,
                0xFF14161B, 0xFF232731);
        RenderUtils.drawTitleBody(g, font, Component.literal("JOURNAL DES PASSAGES"),
                panelL + 8, panelT + 6, 0xFF00FF66);

        // Rows start 20 below the panel top, under the title.
        int rowsTop = panelT + 20;
        if (logs.isEmpty()) {
            RenderUtils.drawCenteredText(g, font, Component.literal("AUCUN PASSAGE ENREGISTRÉ"),
                    panelL + panelW / 2, rowsTop + 50, 0xFF70737C);
        } else {
            for (int i = 0; i < LOG_ROWS; i++) {
                int idx = i + logScroll;
                if (idx >= logs.size()) break;

                int rowY  = rowsTop + i * ROW_H;
                int rowBg = i % 2 == 0 ? 0xFF14161B : 0xFF101217;
                RenderUtils.drawFlatRect(g, panelL + 4, rowY, panelW - 8, ROW_H - 2,
                        rowBg, 0xFF232731);

                String line = logs.get(idx);
                // The cut width is 8 less than the limit so the appended dots still fit.
                if (font.width(line) > panelW - 16) line = font.plainSubstrByWidth(line, panelW - 24) + "..";
                RenderUtils.drawText(g, font, line, panelL + 8, rowY + 3, 0xFFFFFFFF);
            }

            int maxScroll = Math.max(0, logs.size() - LOG_ROWS);
            if (maxScroll > 0) {
                int trackX = panelL + panelW - 5;
                int trackH = LOG_ROWS * ROW_H;
                g.fill(trackX, rowsTop, trackX + 3, rowsTop + trackH, 0xFF0D0E11);
                // With trackH 144 and 20 logs the thumb is 144*9/20 = 64 and maxScroll is 11. At
                // logScroll 11 the thumb reaches 144-64 = 80 below rowsTop, the bottom of the
                // track.
                int thumbH = Math.max(12, trackH * LOG_ROWS / logs.size());
                int thumbY = rowsTop + (int)((double) logScroll / maxScroll * (trackH - thumbH));
                g.fill(trackX, thumbY, trackX + 3, thumbY + thumbH, 0xFF00FF66);
            }
        }

        // Footer info
        String countStr = logs.size() + " passage" + (logs.size() != 1 ? "s" : "");
        // The footer is anchored to the window bottom, not the panel, so it stays in the same
        // place in both tabs.
        RenderUtils.drawLabel(g, font, Component.literal(countStr),
                panelL + 6, startY + windowHeight - 16, 0xFF70737C);
    }

    private void renderCardsTab(GuiGraphics g, int contentX, int contentY, int contentWidth,
                                 int mouseX, int mouseY) {
        int panelL = contentX + 2, panelT = contentY + 26, panelW = contentWidth - 4;
        // 7 rows of 16 plus 16 gives 128. This height has to match the formY offset used in init.
        int panelH = CARD_ROWS * ROW_H + 16;

        RenderUtils.drawFlatRect(g, panelL, panelT, panelW, panelH,
                0xFF14161B, 0xFF232731);
        RenderUtils.drawTitleBody(g, font,
                Component.literal("CARTES AUTORISÉES (" + cardNames.size() + "/20)"),
                panelL + 8, panelT + 6, 0xFF00FF66);

        int rowsTop = panelT + 20;

        // The empty message is hidden while the add form is open.
        if (cardNames.isEmpty() && !showAddForm) {
            RenderUtils.drawCenteredText(g, font, Component.literal("AUCUNE CARTE ENREGISTRÉE"),
                    panelL + panelW / 2, rowsTop + 36, 0xFF70737C);
        } else {
            for (int i = 0; i < CARD_ROWS; i++) {
                int idx = i + cardScroll;
                if (idx >= cardNames.size()) break;

                int rowY  = rowsTop + i * ROW_H;
                int rowBg = i % 2 == 0 ? 0xFF14161B : 0xFF101217;

                RenderUtils.drawFlatRect(g, panelL + 4, rowY, panelW - 8, ROW_H - 2,
                        rowBg, 0xFF232731);

                // Fails if cardLevels is shorter than cardNames at this index.
                int cardLvl  = cardLevels.get(idx);
                String lvlStr = "NIV " + cardLvl;
                // Levels 2 and 1 each have their own badge colours, and any other value uses the
                // level-0 colours.
                int lvlBg    = cardLvl == 2 ? 0xFF2B2214 : cardLvl == 1 ? 0xFF14242B : 0xFF142B1A;
                int lvlCol   = cardLvl == 2 ? 0xFFFFAA00 : cardLvl == 1 ? 0xFF00D2FF : 0xFF00FF66;
                RenderUtils.drawBadge(g, font, lvlStr, panelL + 6, rowY + 2, lvlBg, lvlCol);

                int nameX = panelL + 52;
                String name = cardNames.get(idx);
                // Names are limited to panelW-80 so they stay clear of the remove button.
                // Over-long names are cut 10 shorter and given "..".
                int maxNW   = panelW - 80;
                if (font.width(name) > maxNW) name = font.plainSubstrByWidth(name, maxNW - 10) + "..";
                RenderUtils.drawText(g, font, name, nameX, rowY + 3, 0xFFFFFFFF);

                // Remove button (X) on the right — niv2 only
                if (playerLevel >= 2) {
                    // This 16x12 box uses the same bounds mouseClicked checks (panelL+panelW-24 to
                    // -8, rowY+2 to rowY+14), so the drawing and the hit area line up.
                    int rmX = panelL + panelW - 24, rmY = rowY + 2;
                    boolean hRm = mouseX >= rmX && mouseX <= rmX + 16 && mouseY >= rmY && mouseY <= rmY + 12;
                    RenderUtils.drawFlatRect(g, rmX, rmY, 16, 12,
                            hRm ? 0xFF4A181C : 0xFF2A1215,
                            hRm ? 0xFFFF3344 : 0xFF661E24);
                    RenderUtils.drawCenteredText(g, font, Component.literal("✕"), rmX + 8, rmY + 2,
                            hRm ? 0xFFFFFFFF : 0xFFFF4455);
                }
            }

            int maxScroll = Math.max(0, cardNames.size() - CARD_ROWS);
            if (maxScroll > 0) {
                int trackX = panelL + panelW - 5;
                int trackH = CARD_ROWS * ROW_H;
                g.fill(trackX, rowsTop, trackX + 3, rowsTop + trackH, 0xFF0D0E11);
                int thumbH = Math.max(12, trackH * CARD_ROWS / cardNames.size());
                int thumbY = rowsTop + (int)((double) cardScroll / maxScroll * (trackH - thumbH));
                g.fill(trackX, thumbY, trackX + 3, thumbY + thumbH, 0xFF00FF66);
            }
        }

        // Add form background (si ouvert)
        if (showAddForm && playerLevel >= 2) {
            // The background is 46 tall starting at formY. It covers the 18-tall name and button
            // row and the level buttons 22 below it (22+16 = 38).
            int addCardY = panelT + panelH + 6;
            RenderUtils.drawFlatRect(g, panelL, addCardY, panelW, 46,
                    0xFF14161B, 0xFF232731);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int contentX     = startX + 12;
        int contentY     = startY + 32;
        int contentWidth = windowWidth - 24;
        // These coordinates repeat the layout used in render and renderCardsTab, so hit areas stay
        // aligned only if both are changed together.
        int panelL       = contentX + 2, panelT = contentY + 26, panelW = contentWidth - 4;
        int rowsTop      = panelT + 20;

        // Row clicks are handled only on the cards tab, for players allowed there, and while the
        // add form is closed.
        if (tab == 1 && playerLevel >= 1 && !showAddForm) {
            for (int i = 0; i < CARD_ROWS; i++) {
                int idx = i + cardScroll;
                if (idx >= cardNames.size()) break;
                int rowY = rowsTop + i * ROW_H;

                // Level badge (left side)
                if (playerLevel >= 2 && mouseX >= panelL + 6 && mouseX <= panelL + 46
                        && mouseY >= rowY + 2 && mouseY <= rowY + 14) {
                    PacketDistributor.sendToServer(
                            new CardReaderActionMessage(blockPos, 2, idx));
                    // The screen closes so nothing acts on the now-stale local lists.
                    onClose();
                    return true;
                }

                // Remove button (right side)
                if (playerLevel >= 2 && mouseX >= panelL + panelW - 24 && mouseX <= panelL + panelW - 8
                        && mouseY >= rowY + 2 && mouseY <= rowY + 14) {
                    // The remove box sends action code 1 with the same index.
                    PacketDistributor.sendToServer(
                            new CardReaderActionMessage(blockPos, 1, idx));
                    onClose();
                    return true;
                }
            }
        }

        // Clicks outside the rows fall through to the widgets, including the tabs and form
        // buttons.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (tab == 0) {
            int maxScroll = Math.max(0, logs.size() - LOG_ROWS);
            // Scrolling up (positive scrollY) lowers the offset, and the result is clamped to
            // 0..maxScroll. The cast truncates fractions: logScroll 3 with scrollY -0.5 gives 3.5
            // and then 3, so small trackpad steps may not move the list at all.
            logScroll = (int) Math.max(0, Math.min(maxScroll, logScroll - scrollY));
            return true;
        } else if (playerLevel >= 1) {
            int maxScroll = Math.max(0, cardNames.size() - CARD_ROWS);
            // Same clamping and truncation as the log tab, but with the card-row limit of 7.
            cardScroll = (int) Math.max(0, Math.min(maxScroll, cardScroll - scrollY));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
}
