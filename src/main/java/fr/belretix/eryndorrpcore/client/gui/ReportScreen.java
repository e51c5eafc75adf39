/*
 * Lets a player who is connected to a server write a bug report or a suggestion with a title and a
 * description, then sends it to the server and closes. init builds a tab panel, a title box, a
 * multi-line description box and two buttons inside a 360x245 window. The tab callback switches
 * currentType and refreshes the title hint. render draws field labels chosen by currentType, plus
 * an optional status line. On re-init, the typed text is copied from the previous widgets and the
 * selected tab is restored from currentType, so a resize loses nothing.
 */
package fr.belretix.eryndorrpcore.client.gui;

import fr.sunl1nx.eryndorrp.coreui.api.screen.EryndorScreen;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorButton;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorTabPanel;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorTextBox;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpcore.client.gui.widget.EryndorMultiLineEditBox;
import fr.belretix.eryndorrpcore.client.report.ReportClientSetup;
import fr.belretix.eryndorrpcore.network.report.SubmitReportMessage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class ReportScreen extends EryndorScreen {

    /**
     * The constant's name() is what goes into the network message, so renaming a constant changes
     * the string the server receives.
     */
    public enum ReportType { BUG, SUGGESTION }

    private ReportType currentType = ReportType.BUG;
    private EryndorTabPanel typeTabPanel;
    private EryndorTextBox titleBox;
    private EryndorMultiLineEditBox descriptionBox;
    private EryndorButton sendButton;
    private EryndorButton cancelButton;
    /**
     * When this is null, no status line is drawn; statusIsError picks red or green when one is.
     */
    private Component statusMessage = null;
    private boolean statusIsError = false;

    public ReportScreen() {
        super(Component.translatable("gui.eryndorrp_core.report.title"));
    }

    public static void open() {
        Minecraft.getInstance().setScreen(new ReportScreen());
    }

    @Override
    protected void init() {
        // Ne rien ouvrir si le client n'est pas connecté au serveur
        if (!ReportClientSetup.isConnectedToServer()) {
            // Closing here returns before any widget is built, so the widget fields can stay null;
            // the null checks in updatePlaceholders and submitReport rely on that.
            onClose();
            return;
        }
        this.windowWidth = 360;
        this.windowHeight = 245;
        super.init();
        attachInventorySideTabs();

        // The content area is inset 12px on each side (width 360 - 24 = 336) and 34px from the
        // top; render repeats these offsets so the labels line up with the widgets.
        int contentX = startX + 12;
        int contentY = startY + 34;
        int contentWidth = windowWidth - 24;

        // Tab BUG / PROPOSITION
        typeTabPanel = new EryndorTabPanel(contentX, contentY, contentWidth, 22, (idx, comp) -> {
            // Index 1 is the second tab added (suggestion); any other index falls back to BUG.
            currentType = (idx == 1) ? ReportType.SUGGESTION : ReportType.BUG;
            updatePlaceholders();
        });
        typeTabPanel.addTab(Component.translatable("gui.eryndorrp_core.report.tab_bug"));
        typeTabPanel.addTab(Component.translatable("gui.eryndorrp_core.report.tab_suggestion"));
        // Restores the tab from the kept currentType when init runs again.
        typeTabPanel.setSelectedTabIndex(currentType == ReportType.SUGGESTION ? 1 : 0);
        addRenderableWidget(typeTabPanel);

        // Titre (conserve la saisie précédente lors d'un ré-init)
        int titleY = contentY + 38;
        // The old box is read before the field is replaced, so text typed before a re-init
        // survives.
        String oldTitle = (titleBox != null) ? titleBox.getValue() : "";
        titleBox = new EryndorTextBox(font, contentX, titleY, contentWidth, 20,
                Component.translatable("gui.eryndorrp_core.report.placeholder_bug_title"));
        titleBox.setMaxLength(120);
        titleBox.setValue(oldTitle);
        addRenderableWidget(titleBox);

        // Description (multi-ligne)
        int descY = contentY + 76;
        String oldDesc = (descriptionBox != null) ? descriptionBox.getValue() : "";
        descriptionBox = new EryndorMultiLineEditBox(font, contentX, descY, contentWidth, 76,
                Component.translatable("gui.eryndorrp_core.report.placeholder_desc"));
        descriptionBox.setCharacterLimit(1500);
        descriptionBox.setValue(oldDesc);
        addRenderableWidget(descriptionBox);

        // Boutons
        int btnY = contentY + 172;
        // Two buttons share the width with a 10px gap: (336 - 10) / 2 = 163 each, and cancel
        // starts at contentX + 173.
        int btnW = (contentWidth - 10) / 2;

        sendButton = new EryndorButton(contentX, btnY, btnW, 22,
                Component.translatable("gui.eryndorrp_core.report.btn_send"), btn -> submitReport());
        addRenderableWidget(sendButton);

        cancelButton = new EryndorButton(contentX + btnW + 10, btnY, btnW, 22,
                Component.translatable("gui.eryndorrp_core.report.btn_cancel"), btn -> onClose());
        addRenderableWidget(cancelButton);

        setInitialFocus(titleBox);
        // The title box was created with the bug hint; this swaps it for the suggestion hint when
        // that tab is kept.
        updatePlaceholders();
    }

    private void updatePlaceholders() {
        if (titleBox != null) {
            Component hint = currentType == ReportType.BUG
                    ? Component.translatable("gui.eryndorrp_core.report.placeholder_bug_title")
                    : Component.translatable("gui.eryndorrp_core.report.placeholder_suggestion_title");
            titleBox.setHint(hint);
        }
    }

    private void submitReport() {
        // Both values are trimmed, so whitespace-only input counts as empty.
        String title = titleBox != null && titleBox.getValue() != null ? titleBox.getValue().trim() : "";
        String desc = descriptionBox != null && descriptionBox.getValue() != null ? descriptionBox.getValue().trim() : "";

        // On empty input the screen stays open with a red status and the fields untouched.
        if (title.isEmpty() || desc.isEmpty()) {
            statusMessage = Component.translatable("gui.eryndorrp_core.report.status_empty");
            statusIsError = true;
            return;
        }

        if (sendButton != null) sendButton.active = false;
        statusMessage = Component.translatable("gui.eryndorrp_core.report.status_sending");
        statusIsError = false;

        // Sends "BUG" or "SUGGESTION", the trimmed title and the trimmed description, then the
        // screen closes.
        PacketDistributor.sendToServer(new SubmitReportMessage(currentType.name(), title, desc));
        onClose(); // Fermeture immédiate après l'envoi
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The base screen is drawn first so the labels appear on top of it.
        super.render(g, mouseX, mouseY, partialTick);
        int contentX = startX + 12;
        int contentY = startY + 34;

        // Labels au-dessus des champs
        Component titleLabel = currentType == ReportType.BUG
                ? Component.translatable("gui.eryndorrp_core.report.field_title_bug")
                : Component.translatable("gui.eryndorrp_core.report.field_title_suggestion");
        // The label sits 10px above the title box (contentY + 38); the description label is
        // likewise 10px above its box at contentY + 76.
        RenderUtils.drawLabel(g, font, titleLabel, contentX + 2, contentY + 28, 0xFF70737C);

        Component descLabel = currentType == ReportType.BUG
                ? Component.translatable("gui.eryndorrp_core.report.field_desc_bug")
                : Component.translatable("gui.eryndorrp_core.report.field_desc_suggestion");
        RenderUtils.drawLabel(g, font, descLabel, contentX + 2, contentY + 66, 0xFF70737C);

        // Message de statut
        if (statusMessage != null) {
            int statusColor = statusIsError ? 0xFFFF4444 : 0xFF00FF66;
            // contentY + 158 falls between the description box bottom (76 + 76 = 152) and the
            // buttons at contentY + 172.
            RenderUtils.drawLabel(g, font, statusMessage, contentX + 2, contentY + 158, statusColor);
        }
    }
}
