/*
 * Shows a client-side identity card window with three tabs, where the player views or edits
 * roleplay identity and medical fields, inspects trauma and mutations, and exchanges radio
 * messages with online contacts. init() builds every widget once, at fixed offsets that mirror the
 * card rectangles the page renderers draw each frame, and setPage() toggles which widgets are
 * visible for the current tab and read-only mode. Edits, presentation, notification settings and
 * messages leave only as server packets. The contact list comes in through the static
 * updateContactList() and history lines through appendColoredMessage(). render() recomputes the
 * message line layout and scroll limits each frame, and the mouse handlers reuse those values for
 * hit-testing and scrollbar dragging.
 */
package fr.belretix.eryndorrpcore.client.gui;

import fr.sunl1nx.eryndorrp.coreui.api.screen.EryndorScreen;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorButton;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorTabPanel;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorTextBox;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpcore.idcard.IdCardData;
import fr.belretix.eryndorrpcore.item.MutationUnlockItem;
import fr.belretix.eryndorrpcore.mutation.CharonXMutation;
import fr.belretix.eryndorrpcore.network.idcard.PresentIdCardRequestMessage;
import fr.belretix.eryndorrpcore.network.idcard.ReceiveCommunicationListMessage;
import fr.belretix.eryndorrpcore.network.idcard.RequestCommunicationListMessage;
import fr.belretix.eryndorrpcore.network.idcard.SaveCommunicationSettingsMessage;
import fr.belretix.eryndorrpcore.network.idcard.SaveIdCardDataRequestMessage;
import fr.belretix.eryndorrpcore.network.idcard.SendCommunicationMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Layout numbers such as card offsets, widths and row heights are repeated literally in init(),
 * the page renderers and the mouse handlers. Changing one copy without the others misaligns
 * widgets, drawn labels and click areas.
 */
public class IdCardScreen extends EryndorScreen {

    /**
     * Card contents supplied by the caller: its fields seed the text boxes, fill the read-only
     * views and hold the trauma counts, and its per-contact message history is extended by
     * appendColoredMessage().
     */
    private final IdCardData data;
    /**
     * When true, the identity and medical text boxes stay hidden and the save button is never
     * shown. The page renderers then draw stored values as plain text, and saveData() refuses to
     * send.
     */
    private final boolean readOnly;
    /**
     * Sent with save and present requests to identify the hand; getActiveMutations() also reads
     * the item in this hand first.
     */
    private final boolean useOffHand;
    /**
     * Always non-blank after construction; drawn upper-cased as the subtitle under the tabs.
     */
    private final String globalDisplayName;

    private EryndorTabPanel tabPanel;
    /**
     * Decides which page render() draws and gates the communication-only mouse handling; it
     * changes only through setPage().
     */
    private CardPage currentPage = CardPage.ID;

    // ID Identity Fields
    private EryndorTextBox nameField;
    private EryndorTextBox sexField;
    private EryndorTextBox ageField;
    private EryndorTextBox heightField;
    private EryndorTextBox jobField;

    // Medical Fields
    private EryndorTextBox bloodTypeField;
    private EryndorTextBox medicalStatusField;
    /**
     * Cleared at the start of every render() and filled by the medical renderers while the mouse
     * is over a body part or a mutation line. A tooltip therefore lives for exactly one frame and
     * is drawn last, above everything else.
     */
    private List<Component> hoveredMedicalTooltip = null;

    // Communications Fields & Statics
    private static final int CONTACT_VISIBLE_ROWS = 6;
    private static final int CONTACT_ROW_HEIGHT = 20;
    private static final int COMMS_CARD_HEIGHT = 156;
    private static final int COMMS_VISIBLE_LINES = 9;
    private static final int COMMS_LINE_HEIGHT = 12;
    /**
     * Static, so a list stored through updateContactList() is seen by whichever instance is
     * rendering. The reference is swapped rather than copied, and the render and click code clamp
     * contactScroll every time because the list size can change between frames.
     */
    private static List<ReceiveCommunicationListMessage.Contact> onlineContacts = new ArrayList<>();
    /**
     * Profile id of the contact whose history is shown and who receives sent messages. It stays
     * null until a row is clicked, and while it is null nothing can be sent.
     */
    private UUID selectedContactId;
    /**
     * Index of the first visible contact row, kept between 0 and size - 6.
     */
    private int contactScroll = 0;
    private boolean isDraggingContactScrollbar = false;
    /**
     * Counts lines scrolled back from the newest one: 0 shows the latest 9 lines and
     * maxMessageScroll shows the oldest.
     */
    private int messageScroll = 0;
    /**
     * Both values are written by renderCommunicationPage() each frame and read by the click and
     * drag handlers, so scrollbar input uses the line count from the last drawn frame.
     */
    private int maxMessageScroll = 0;
    private int cachedTotalMessageLines = 0;
    private boolean isDraggingMessageScrollbar = false;
    private EryndorTextBox commsMessageField;
    private EryndorButton commsToggleButton;
    private EryndorButton commsSendButton;
    /**
     * Local copy of the notification setting. It flips immediately on click, so the toggle button
     * redraws without a round trip.
     */
    private boolean localCommsEnabled;

    private EryndorButton saveButton;
    private EryndorButton presentButton;

    /**
     * A null or blank display name falls back to the fixed text, so render() can upper-case it
     * without a null check.
     */
    public IdCardScreen(IdCardData data, boolean readOnly, boolean useOffHand, String globalDisplayName) {
        super(Component.literal("Balise"));
        this.data = data;
        this.readOnly = readOnly;
        this.useOffHand = useOffHand;
        this.globalDisplayName = globalDisplayName != null && !globalDisplayName.isBlank() ? globalDisplayName : "VILLE ROLEPLAY";
    }

    /**
     * Replaces the current client screen with a new card window.
     */
    public static void open(IdCardData data, boolean readOnly, boolean useOffHand, String globalDisplayName) {
        Minecraft.getInstance().setScreen(new IdCardScreen(data, readOnly, useOffHand, globalDisplayName));
    }

    /**
     * Each widget is created once and stays registered; page switches only change visibility, so
     * text typed on one tab survives switching to another.
     */
    @Override
    protected void init() {
        // The window size is assigned before super.init(), and startX and startY are read only
        // after that call, so every offset below is relative to the positioned window.
        this.windowWidth = 420;
        this.windowHeight = 260;
        super.init();

        int contentX = startX + 12;
        int contentY = startY + 32;
        int contentWidth = windowWidth - 24;

        // 1. Onglets
        tabPanel = new EryndorTabPanel(contentX, contentY, contentWidth, 22, (idx, comp) -> {
            CardPage[] pages = CardPage.values();
            if (idx >= 0 && idx < pages.length) {
                setPage(pages[idx]);
            }
        });
        tabPanel.addTab(Component.literal("IDENTITÉ"));
        tabPanel.addTab(Component.literal("MÉDICAL"));
        tabPanel.addTab(Component.literal("COMMUNICATIONS"));
        addRenderableWidget(tabPanel);

        // 2. Zone droite (champs d'identité)
        int col1X = contentX + 160;
        int colWidth = contentWidth - 170;
        int formStartY = contentY + 28;

        nameField = new EryndorTextBox(font, col1X, formStartY, colWidth, 18, Component.literal("Nom RP"));
        nameField.setMaxLength(64);
        nameField.setValue(data.roleplayName() != null ? data.roleplayName() : "");
        addRenderableWidget(nameField);

        sexField = new EryndorTextBox(font, col1X, formStartY + 24, colWidth, 18, Component.literal("Sexe"));
        sexField.setMaxLength(32);
        sexField.setValue(data.sex() != null ? data.sex() : "");
        addRenderableWidget(sexField);

        ageField = new EryndorTextBox(font, col1X, formStartY + 48, colWidth, 18, Component.literal("Âge / Naissance"));
        ageField.setMaxLength(32);
        ageField.setValue(data.birthDateOrAge() != null ? data.birthDateOrAge() : "");
        addRenderableWidget(ageField);

        heightField = new EryndorTextBox(font, col1X, formStartY + 72, colWidth, 18, Component.literal("Taille"));
        heightField.setMaxLength(32);
        heightField.setValue(data.height() != null ? data.height() : "");
        addRenderableWidget(heightField);

        jobField = new EryndorTextBox(font, col1X, formStartY + 96, colWidth, 18, Component.literal("Métier / Faction"));
        jobField.setMaxLength(64);
        jobField.setValue(data.job() != null ? data.job() : "");
        addRenderableWidget(jobField);

        // 3. Widgets Médical
        int medRightX = contentX + 158;
        int medRightW = contentWidth - 166;
        int medFormY = contentY + 36;

        bloodTypeField = new EryndorTextBox(font, medRightX + 8, medFormY + 16, 120, 18, Component.literal("Groupe"));
        bloodTypeField.setMaxLength(16);
        bloodTypeField.setValue(data.bloodType() != null ? data.bloodType() : "");
        addRenderableWidget(bloodTypeField);

        medicalStatusField = new EryndorTextBox(font, medRightX + 8, medFormY + 44, medRightW - 16, 18, Component.literal("Statut médical"));
        medicalStatusField.setMaxLength(128);
        medicalStatusField.setValue(data.medicalStatus() != null ? data.medicalStatus() : "");
        addRenderableWidget(medicalStatusField);

        // 4. Widgets Communications
        localCommsEnabled = data.communicationEnabled();
        int commsBottomY = startY + windowHeight - 34;
        commsMessageField = new EryndorTextBox(font, contentX + 130, commsBottomY, contentWidth - 210, 20, Component.literal("Message radio..."));
        commsMessageField.setMaxLength(128);
        addRenderableWidget(commsMessageField);

        commsSendButton = new EryndorButton(contentX + contentWidth - 74, commsBottomY, 74, 20, Component.literal("TRANSMETTRE"), btn -> sendCommsMessage());
        addRenderableWidget(commsSendButton);

        // Uses the same right-card geometry as renderCommunicationPage (a 120 px list plus a 6 px
        // gap, width contentWidth - 134). The toggle is pinned 6 px inside the history card's
        // right edge and 5 px below its top.
        int commsRightCardX = contentX + 130;
        int commsRightCardW = contentWidth - 120 - 14;
        int commsBtnW = 116;
        int commsBtnH = 18;
        int commsBtnX = commsRightCardX + commsRightCardW - commsBtnW - 6;
        int commsBtnY = contentY + 36 + 5;

        commsToggleButton = new EryndorButton(commsBtnX, commsBtnY, commsBtnW, commsBtnH, Component.literal(localCommsEnabled ? "NOTIFS : ACTIVES" : "NOTIFS : MUTÉ"), btn -> toggleCommunication()) {
            @Override
            public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
                int bx = getX();
                int by = getY();
                int bw = getWidth();
                int bh = getHeight();
                boolean hovered = isHovered();
                boolean active = IdCardScreen.this.localCommsEnabled;

                int bg = active ? (hovered ? 0xFF183822 : 0xFF122417) : (hovered ? 0xFF381818 : 0xFF241212);
                int border = active ? (hovered ? 0xFF00FF66 : 0xFF2A663A) : (hovered ? 0xFFFF4455 : 0xFF662A2A);
                RenderUtils.drawFlatRect(g, bx, by, bw, bh, bg, border);

                int iconX = bx + 6;
                int iconY = by + bh / 2 - 4;
                int iconSize = 8;
                int glowCol = active ? 0x4000FF66 : 0x40FF4455;
                int mainCol = active ? 0xFF00FF66 : 0xFFFF4455;
                int centerCol = active ? 0xFFE0FFEE : 0xFFFFD0D5;
                g.fill(iconX - 1, iconY - 1, iconX + iconSize + 1, iconY + iconSize + 1, glowCol);
                g.fill(iconX, iconY, iconX + iconSize, iconY + iconSize, mainCol);
                g.fill(iconX + 2, iconY + 2, iconX + 4, iconY + 4, centerCol);

                Component label = Component.literal(active ? "NOTIFS : ACTIVES" : "NOTIFS : MUTÉ");
                int textCol = active ? (hovered ? 0xFFFFFFFF : 0xFF55FF88) : (hovered ? 0xFFFFFFFF : 0xFFFF7788);
                RenderUtils.drawText(g, IdCardScreen.this.font, label, iconX + iconSize + 5, by + 5, textCol);
            }
        };
        addRenderableWidget(commsToggleButton);

        // 5. Widgets Validation/Présentation
        int leftCardX = contentX + 4;
        int topY = contentY + 36;
        int cardW = 140;
        int cardH = 156;
        int rightCardX = leftCardX + cardW + 8;
        int rightCardW = contentWidth - cardW - 16;
        int presentBtnW = 76;
        int presentBtnH = 20;
        int presentBtnX = rightCardX + rightCardW - presentBtnW - 6;
        int presentBtnY = topY + cardH - presentBtnH - 6;

        // Presenting sends only the hand flag and closes at once. Text in the boxes is not sent
        // with it.
        presentButton = new EryndorButton(presentBtnX, presentBtnY, presentBtnW, presentBtnH, Component.literal("PRÉSENTER"), btn -> {
            PacketDistributor.sendToServer(new PresentIdCardRequestMessage(useOffHand));
            onClose();
        });
        addRenderableWidget(presentButton);

        int bottomY = startY + windowHeight - 28;
        saveButton = new EryndorButton(contentX + contentWidth - 80, bottomY, 76, 20, Component.literal("SAUVER"), btn -> saveData());
        addRenderableWidget(saveButton);

        // Called last so every widget exists when visibility is applied; setPage() still
        // null-checks each widget in case the tab callback fires earlier.
        setPage(CardPage.ID);
    }

    /**
     * Identity and medical inputs need their own page and editable mode, and the communication
     * widgets need the comms page. The present button shows on the identity and medical pages, and
     * the save button also needs editable mode.
     */
    private void setPage(CardPage page) {
        this.currentPage = page;
        this.isDraggingContactScrollbar = false;
        boolean isId = page == CardPage.ID;
        boolean isMed = page == CardPage.MEDICAL;
        boolean isComms = page == CardPage.COMMUNICATION;

        boolean idInputsVisible = isId && !readOnly;
        if (nameField != null) nameField.setVisible(idInputsVisible);
        if (sexField != null) sexField.setVisible(idInputsVisible);
        if (ageField != null) ageField.setVisible(idInputsVisible);
        if (heightField != null) heightField.setVisible(idInputsVisible);
        if (jobField != null) jobField.setVisible(idInputsVisible);

        boolean medInputsVisible = isMed && !readOnly;
        if (bloodTypeField != null) bloodTypeField.setVisible(medInputsVisible);
        if (medicalStatusField != null) medicalStatusField.setVisible(medInputsVisible);

        if (commsMessageField != null) commsMessageField.setVisible(isComms);
        if (commsSendButton != null) commsSendButton.visible = isComms;
        if (commsToggleButton != null) commsToggleButton.visible = isComms;

        if (presentButton != null) presentButton.visible = isId || isMed;
        if (saveButton != null) saveButton.visible = !readOnly && (isId || isMed);

        // A fresh contact list is requested every time the comms tab is entered, including a
        // re-selection. The list shown is whatever updateContactList() last stored.
        if (isComms) {
            PacketDistributor.sendToServer(new RequestCommunicationListMessage());
        }
    }

    /**
     * Updates the flag and label first, then sends the new value to the server; each click sends
     * one packet.
     */
    private void toggleCommunication() {
        localCommsEnabled = !localCommsEnabled;
        commsToggleButton.setMessage(Component.literal(localCommsEnabled ? "NOTIFS : ACTIVES" : "NOTIFS : MUTÉ"));
        PacketDistributor.sendToServer(new SaveCommunicationSettingsMessage(localCommsEnabled));
    }

    /**
     * Does nothing without a selected contact or with empty text. The line is only sent and not
     * added to local history here; the field is cleared and the view jumps back to the newest
     * line.
     */
    private void sendCommsMessage() {
        if (selectedContactId == null || commsMessageField == null || commsMessageField.getValue().isEmpty()) return;
        PacketDistributor.sendToServer(new SendCommunicationMessage(selectedContactId, commsMessageField.getValue()));
        commsMessageField.setValue("");
        this.messageScroll = 0;
    }

    /**
     * Ignored when the card has no history map. Each contact keeps at most 30 entries, so a 31st
     * entry removes the oldest. If the message belongs to the open conversation, the view snaps
     * back to the newest line.
     */
    public void appendColoredMessage(UUID targetId, String message) {
        if (data.messageHistory() != null) {
            List<String> list = data.messageHistory().computeIfAbsent(targetId, k -> new ArrayList<>());
            list.add(message);
            if (list.size() > 30) list.remove(0);
            if (targetId.equals(selectedContactId)) this.messageScroll = 0;
        }
    }

    /**
     * Replaces the shared static list used by every card screen; the next frame clamps the scroll
     * position to the new size.
     */
    public static void updateContactList(List<ReceiveCommunicationListMessage.Contact> contacts) {
        onlineContacts = contacts;
    }

    /**
     * Aborts in read-only mode or before init() has built all seven text boxes. Otherwise it sends
     * every identity and medical value together with the hand flag and closes the window.
     */
    private void saveData() {
        if (readOnly || nameField == null || sexField == null || ageField == null || heightField == null || jobField == null || medicalStatusField == null || bloodTypeField == null) {
            return;
        }
        PacketDistributor.sendToServer(new SaveIdCardDataRequestMessage(
                useOffHand,
                nameField.getValue(),
                sexField.getValue(),
                ageField.getValue(),
                heightField.getValue(),
                jobField.getValue(),
                bloodTypeField.getValue(),
                medicalStatusField.getValue()
        ));
        onClose();
    }

    /**
     * Frame order matters. The tooltip is reset, the base screen is drawn, then the header and the
     * current page. The visible widgets are drawn again so they sit on top of the cards drawn
     * here, and any tooltip is drawn last, above all of it.
     */
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        renderBackground(g, mouseX, mouseY, pt);
        this.hoveredMedicalTooltip = null;
        super.render(g, mouseX, mouseY, pt);

        int contentX = startX + 12;
        int contentY = startY + 32;
        int contentWidth = windowWidth - 24;

        String cardSubtitle = globalDisplayName.toUpperCase();
        RenderUtils.drawLabel(g, font, Component.literal(cardSubtitle), contentX + 4, contentY + 24, 0xFF70737C);

        String modeBadge = readOnly ? "LECTURE SEULE" : "ÉDITION";
        int badgeBg = readOnly ? 0xFF14161B : 0xFF142B1A;
        int badgeCol = readOnly ? 0xFF70737C : 0xFF00FF66;
        RenderUtils.drawBadge(g, font, modeBadge, contentX + contentWidth - 85, contentY + 22, badgeBg, badgeCol);

        if (currentPage == CardPage.ID) {
            renderIdPage(g, contentX, contentY, contentWidth, mouseX, mouseY);
        } else if (currentPage == CardPage.MEDICAL) {
            renderMedicalPage(g, contentX, contentY, contentWidth, mouseX, mouseY);
        } else if (currentPage == CardPage.COMMUNICATION) {
            renderCommunicationPage(g, contentX, contentY, contentWidth, mouseX, mouseY);
        }

        // Shows only the first 8 characters of the card's UUID, upper-cased, so cardUuid() must be
        // non-null.
        String cardIdStr = "ID BALISE: " + data.cardUuid().toString().substring(0, 8).toUpperCase();
        RenderUtils.drawLabel(g, font, Component.literal(cardIdStr), contentX + 4, startY + windowHeight - 20, 0xFF70737C);

        // Each visibility check mirrors what setPage() set, so hidden widgets from other tabs are
        // not drawn over the current page.
        if (tabPanel != null && tabPanel.visible) tabPanel.render(g, mouseX, mouseY, pt);
        if (nameField != null && nameField.visible) nameField.render(g, mouseX, mouseY, pt);
        if (sexField != null && sexField.visible) sexField.render(g, mouseX, mouseY, pt);
        if (ageField != null && ageField.visible) ageField.render(g, mouseX, mouseY, pt);
        if (heightField != null && heightField.visible) heightField.render(g, mouseX, mouseY, pt);
        if (jobField != null && jobField.visible) jobField.render(g, mouseX, mouseY, pt);
        if (bloodTypeField != null && bloodTypeField.visible) bloodTypeField.render(g, mouseX, mouseY, pt);
        if (medicalStatusField != null && medicalStatusField.visible) medicalStatusField.render(g, mouseX, mouseY, pt);
        if (commsMessageField != null && commsMessageField.visible) commsMessageField.render(g, mouseX, mouseY, pt);
        if (commsSendButton != null && commsSendButton.visible) commsSendButton.render(g, mouseX, mouseY, pt);
        if (commsToggleButton != null && commsToggleButton.visible) commsToggleButton.render(g, mouseX, mouseY, pt);
        if (presentButton != null && presentButton.visible) presentButton.render(g, mouseX, mouseY, pt);
        if (saveButton != null && saveButton.visible) saveButton.render(g, mouseX, mouseY, pt);

        if (hoveredMedicalTooltip != null && !hoveredMedicalTooltip.isEmpty()) {
            g.renderComponentTooltip(this.font, hoveredMedicalTooltip, mouseX, mouseY);
        }
    }

    /**
     * The left card shows the live client player model. The right card shows either plain values,
     * with "-" for nulls, in read-only mode, or only the labels beside the editable boxes.
     */
    private void renderIdPage(GuiGraphics g, int contentX, int contentY, int contentWidth, int mouseX, int mouseY) {
        int leftCardX = contentX + 4;
        int topY = contentY + 36;
        int cardW = 140;
        int cardH = 156;
        RenderUtils.drawFlatRect(g, leftCardX, topY, cardW, cardH, 0xFF14161B, 0xFF232731);

        Player player = Minecraft.getInstance().player;
        if (player != null) {
            // Any exception from drawing the player model is swallowed, so a failing entity render
            // does not abort the rest of the frame.
            try {
                InventoryScreen.renderEntityInInventoryFollowsMouse(
                        g,
                        leftCardX + 4,
                        topY + 4,
                        leftCardX + cardW - 4,
                        topY + cardH - 4,
                        40,
                        0.0625F,
                        mouseX, mouseY,
                        player
                );
            } catch (Exception ignored) {
            }
        }

        int rightCardX = leftCardX + cardW + 8;
        int rightCardW = contentWidth - cardW - 16;
        RenderUtils.drawFlatRect(g, rightCardX, topY, rightCardW, cardH, 0xFF14161B, 0xFF232731);

        int formY = topY + 8;
        int labelX = rightCardX + 8;

        // Read-only rows are 28 px apart, with the value 10 px below its label. The job value uses
        // the badge accent colour instead of white.
        if (readOnly) {
            RenderUtils.drawLabel(g, font, Component.literal("NOM :"), labelX, formY, 0xFF70737C);
            RenderUtils.drawText(g, font, data.roleplayName() != null ? data.roleplayName() : "-", labelX, formY + 10, 0xFFFFFFFF);

            RenderUtils.drawLabel(g, font, Component.literal("SEXE :"), labelX, formY + 28, 0xFF70737C);
            RenderUtils.drawText(g, font, data.sex() != null ? data.sex() : "-", labelX, formY + 38, 0xFFFFFFFF);

            RenderUtils.drawLabel(g, font, Component.literal("ÂGE :"), labelX, formY + 56, 0xFF70737C);
            RenderUtils.drawText(g, font, data.birthDateOrAge() != null ? data.birthDateOrAge() : "-", labelX, formY + 66, 0xFFFFFFFF);

            RenderUtils.drawLabel(g, font, Component.literal("TAILLE :"), labelX, formY + 84, 0xFF70737C);
            RenderUtils.drawText(g, font, data.height() != null ? data.height() : "-", labelX, formY + 94, 0xFFFFFFFF);

            RenderUtils.drawLabel(g, font, Component.literal("MÉTIER :"), labelX, formY + 112, 0xFF70737C);
            RenderUtils.drawText(g, font, data.job() != null ? data.job() : "-", labelX, formY + 122, 0xFF00FF66);
        } else {
            RenderUtils.drawLabel(g, font, Component.literal("NOM :"), labelX, formY + 4, 0xFF70737C);
            RenderUtils.drawLabel(g, font, Component.literal("SEXE :"), labelX, formY + 28, 0xFF70737C);
            RenderUtils.drawLabel(g, font, Component.literal("ÂGE :"), labelX, formY + 52, 0xFF70737C);
            RenderUtils.drawLabel(g, font, Component.literal("TAILLE :"), labelX, formY + 76, 0xFF70737C);
            RenderUtils.drawLabel(g, font, Component.literal("MÉTIER :"), labelX, formY + 100, 0xFF70737C);
        }
    }

    /**
     * The left side is the trauma diagram. The right side is the medical record (blood group and
     * status), above a separator and a mutation list of at most four lines.
     */
    protected void renderMedicalPage(GuiGraphics g, int contentX, int contentY, int contentWidth, int mouseX, int mouseY) {
        int leftCardX = contentX + 4;
        int topY = contentY + 36;
        int cardW = 150;
        int cardH = 156;
        renderMedicalDiagram(g, leftCardX, topY, mouseX, mouseY);

        int rightCardX = leftCardX + cardW + 8;
        int rightCardW = contentWidth - cardW - 16;
        RenderUtils.drawFlatRect(g, rightCardX, topY, rightCardW, cardH, 0xFF14161B, 0xFF232731);
        RenderUtils.drawTitleBody(g, font, Component.literal("DOSSIER MÉDICAL"), rightCardX + 8, topY + 6, 0xFF00FF66);

        int formY = topY + 20;
        int labelX = rightCardX + 8;
        if (readOnly) {
            RenderUtils.drawLabel(g, font, Component.literal("GROUPE SANGUIN :"), labelX, formY, 0xFF70737C);
            // Blank or null values get fallback text, so the badge and the status line are never
            // empty.
            String bType = (data.bloodType() != null && !data.bloodType().isBlank()) ? data.bloodType() : "INCONNU";
            RenderUtils.drawBadge(g, font, bType, labelX + 110, formY - 2, 0xFF2B1414, 0xFFFF4455);

            RenderUtils.drawLabel(g, font, Component.literal("DIAGNOSTIC / STATUT :"), labelX, formY + 22, 0xFF70737C);
            String stat = (data.medicalStatus() != null && !data.medicalStatus().isBlank()) ? data.medicalStatus() : "Aucune pathologie signalée.";
            // With the 420 px window rightCardW is 230. A status wider than 214 px is cut to 206
            // px and given "..", which leaves room for the suffix.
            if (font.width(stat) > rightCardW - 16) stat = font.plainSubstrByWidth(stat, rightCardW - 24) + "..";
            RenderUtils.drawText(g, font, stat, labelX, formY + 34, 0xFFFFFFFF);
        } else {
            RenderUtils.drawLabel(g, font, Component.literal("GROUPE SANGUIN :"), labelX, formY - 4, 0xFF70737C);
            RenderUtils.drawLabel(g, font, Component.literal("STATUT MÉDICAL :"), labelX, formY + 24, 0xFF70737C);
        }

        int separatorY = topY + 74;
        int rightInnerX = rightCardX + 8;
        g.fill(rightInnerX, separatorY, rightCardX + rightCardW - 8, separatorY + 1, 0xFF232731);

        ResourceLocation bodyFont = RenderUtils.FONT_BODY;
        ResourceLocation labelFont = RenderUtils.FONT_LABEL;
        ResourceLocation titleFont = RenderUtils.FONT_TITLE_BODY;

        int sectionY = separatorY + 6;
        RenderUtils.drawLabel(g, font, Component.literal("MUTATIONS :"), rightInnerX, sectionY, 0xFF70737C);

        List<CharonXMutation> mutations = getActiveMutations();
        if (mutations.isEmpty()) {
            String badgeText = "AUCUNE";
            // The badge width is measured in the label font plus 10 px of padding, so the badge
            // can be right-aligned 8 px inside the card.
            int badgeWidth = font.width(Component.literal(badgeText).withStyle(s -> s.withFont(labelFont))) + 10;
            int badgeX = rightCardX + rightCardW - 8 - badgeWidth;
            RenderUtils.drawBadge(g, font, badgeText, badgeX, sectionY - 2, 0xFF1C1E26, 0xFF70737C);

            int listStartY = sectionY + 16;
            Component emptyText = Component.literal("Aucune mutation active.")
                    .withStyle(s -> s.withFont(bodyFont).withColor(0xFF70737C));
            RenderUtils.drawText(g, font, emptyText, rightInnerX, listStartY, 0xFF70737C);
        } else {
            String badgeText = mutations.size() + (mutations.size() > 1 ? " ACTIVES" : " ACTIVE");
            int badgeWidth = font.width(Component.literal(badgeText).withStyle(s -> s.withFont(labelFont))) + 10;
            int badgeX = rightCardX + rightCardW - 8 - badgeWidth;
            RenderUtils.drawBadge(g, font, badgeText, badgeX, sectionY - 2, 0xFF172826, 0xFF00FF66);

            int listStartY = sectionY + 16;
            int lineHeight = 12;
            // At most four lines fit. When there are more mutations, only three are listed and the
            // fourth line becomes a counter: for example, 6 mutations give displayCount 3 and "+ 3
            // autre(s)...".
            int maxVisible = 4;
            int count = Math.min(maxVisible, mutations.size());
            boolean hasMore = mutations.size() > maxVisible;
            int displayCount = hasMore ? maxVisible - 1 : count;

            for (int i = 0; i < displayCount; i++) {
                CharonXMutation mutation = mutations.get(i);
                int lineY = listStartY + i * lineHeight;

                // The hover area spans the card's inner width and one 12 px line, shifted up 2 px
                // to match the highlight fill drawn below.
                boolean hovered = mouseX >= rightInnerX - 2 && mouseX <= rightCardX + rightCardW - 8 &&
                        mouseY >= lineY - 2 && mouseY < lineY + lineHeight - 2;

                if (hovered) {
                    g.fill(rightInnerX - 2, lineY - 2, rightCardX + rightCardW - 8, lineY + lineHeight - 2, 0x40FFFFFF);
                    List<Component> tooltip = new ArrayList<>();
                    // A rarity without a colour falls back to 0xFFFFFF. The tooltip lists the
                    // symbol and name, the rarity, and the level 1 description when it is not
                    // empty.
                    int colorVal = mutation.getRarity().getColor().getColor() != null ? mutation.getRarity().getColor().getColor() : 0xFFFFFF;
                    tooltip.add(Component.literal(mutation.getRarity().getSymbol() + " " + mutation.getDisplayName()).withStyle(s -> s.withFont(titleFont).withColor(colorVal)));
                    tooltip.add(Component.literal("Rareté : " + mutation.getRarity().getDisplayName()).withStyle(s -> s.withFont(labelFont).withColor(0xFF70737C)));
                    if (!mutation.getLevelDescription(1).isEmpty()) {
                        tooltip.add(Component.literal(mutation.getLevelDescription(1)).withStyle(s -> s.withFont(bodyFont).withColor(0xFFFFFFFF)));
                    }
                    this.hoveredMedicalTooltip = tooltip;
                }

                int rarityColor = mutation.getRarity().getColor().getColor() != null ? mutation.getRarity().getColor().getColor() : 0xFFFFFF;

                MutableComponent lineComp = Component.empty()
                        .append(Component.literal(mutation.getRarity().getSymbol() + " ").withStyle(s -> s.withFont(bodyFont).withColor(rarityColor)))
                        .append(Component.literal(mutation.getDisplayName()).withStyle(s -> s.withFont(bodyFont).withColor(0xFFFFFFFF)));

                RenderUtils.drawText(g, font, lineComp, rightInnerX, lineY, 0xFFFFFFFF);
            }

            if (hasMore) {
                int lineY = listStartY + (maxVisible - 1) * lineHeight;
                int remaining = mutations.size() - displayCount;
                Component moreComp = Component.literal("+ " + remaining + " autre(s)...")
                        .withStyle(s -> s.withFont(bodyFont).withColor(0xFF70737C).withItalic(true));
                RenderUtils.drawText(g, font, moreComp, rightInnerX + 4, lineY, 0xFF70737C);
            }
        }
    }

    /**
     * Prefers the ids stored on the card data and skips any id for which fromId() returns null.
     * The held item is read only when that list is null or empty.
     */
    private List<CharonXMutation> getActiveMutations() {
        List<CharonXMutation> list = new ArrayList<>();
        if (data.mutations() != null && !data.mutations().isEmpty()) {
            for (String id : data.mutations()) {
                CharonXMutation m = CharonXMutation.fromId(id);
                if (m != null) list.add(m);
            }
            return list;
        }

        // Uses the stack in the chosen hand if it is a balise item, otherwise the first balise in
        // the main inventory, then in the offhand slot list. The labelled block lets the offhand
        // loop stop at its first match.
        Player clientPlayer = Minecraft.getInstance().player;
        if (clientPlayer != null) {
            ItemStack shownCard = useOffHand ? clientPlayer.getOffhandItem() : clientPlayer.getMainHandItem();
            if (shownCard.isEmpty() || !MutationUnlockItem.isBaliseItem(shownCard)) {
                for (ItemStack s : clientPlayer.getInventory().items) {
                    if (MutationUnlockItem.isBaliseItem(s)) {
                        shownCard = s;
                        break;
                    }
                }
                search:
                {
                    if (shownCard.isEmpty() || !MutationUnlockItem.isBaliseItem(shownCard)) {
                        for (ItemStack s : clientPlayer.getInventory().offhand) {
                            if (MutationUnlockItem.isBaliseItem(s)) {
                                shownCard = s;
                                break search;
                            }
                        }
                    }
                }
            }
            // Mutation ids are read from the string list under "CharonXMutationsDisplay" in a copy
            // of the stack's custom data. A stack without that list adds nothing, and with no
            // client player the result is empty.
            if (!shownCard.isEmpty()) {
                CustomData cd = shownCard.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
                CompoundTag tag = cd.copyTag();
                if (tag.contains("CharonXMutationsDisplay", Tag.TAG_LIST)) {
                    ListTag nbtList = tag.getList("CharonXMutationsDisplay", Tag.TAG_STRING);
                    for (int i = 0; i < nbtList.size(); i++) {
                        CharonXMutation m = CharonXMutation.fromId(nbtList.getString(i));
                        if (m != null) list.add(m);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Draws the trauma card: a global index badge, the player model, a small marker on each body
     * part with at least one hit, and a highlight plus tooltip for the part under the mouse.
     */
    protected void renderMedicalDiagram(GuiGraphics g, int leftCardX, int topY, int mouseX, int mouseY) {
        int cardW = 150;
        int cardH = 156;
        RenderUtils.drawFlatRect(g, leftCardX, topY, cardW, cardH, 0xFF14161B, 0xFF232731);
        RenderUtils.drawTitleBody(g, font, Component.literal("RAPPORT DE TRAUMA"), leftCardX + 8, topY + 6, 0xFF00FF66);

        int traumaPct = globalTraumaPercent();
        // An index above 50 and an index above 20 choose the two warning colours; 20 or less uses
        // the third.
        int traumaColor = traumaPct > 50 ? 0xFFFF4455 : (traumaPct > 20 ? 0xFFFFAA00 : 0xFF00FF66);
        RenderUtils.drawBadge(g, font, "INDEX : " + globalTraumaPercentText(), leftCardX + 8, topY + 20, 0xFF142B1A, traumaColor);

        int mannequinX1 = leftCardX + 4;
        int mannequinY1 = topY + 32;
        int mannequinX2 = leftCardX + cardW - 4;
        int mannequinY2 = topY + cardH - 4;
        int scale = 38;

        Player player = Minecraft.getInstance().player;
        if (player != null) {
            try {
                InventoryScreen.renderEntityInInventoryFollowsMouse(
                        g,
                        mannequinX1,
                        mannequinY1,
                        mannequinX2,
                        mannequinY2,
                        scale,
                        0.0625F,
                        mouseX,
                        mouseY,
                        player
                );
            } catch (Exception ignored) {
            }
        }

        int headHits = data.headTraumaHits();
        int torsoHits = data.torsoTraumaHits();
        int rArmHits = data.rightArmTraumaHits();
        int lArmHits = data.leftArmTraumaHits();
        int rLegHits = data.rightLegTraumaHits();
        int lLegHits = data.leftLegTraumaHits();

        // Body boxes are fixed offsets around the centre of the model area, in model pixels scaled
        // by unit = 38 / 16 = 2.375. For example, the head box is round(9 * 2.375) = 21 px wide
        // and round(8 * 2.375) = 19 px tall, with its top edge about 39 px above centreY.
        float centerX = (mannequinX1 + mannequinX2) / 2.0f;
        float centerY = (mannequinY1 + mannequinY2) / 2.0f;
        float unit = scale / 16.0f;

        int hX = Math.round(centerX - 4.5f * unit);
        int hY = Math.round(centerY - 16.6f * unit);
        int hW = Math.round(9.0f * unit);
        int hH = Math.round(8.0f * unit);

        int tX = Math.round(centerX - 4.0f * unit);
        int tY = Math.round(centerY - 8.6f * unit);
        int tW = Math.round(8.0f * unit);
        int tH = Math.round(12.0f * unit);

        int raX = Math.round(centerX - 8.5f * unit);
        int raY = Math.round(centerY - 8.6f * unit);
        int raW = Math.round(4.5f * unit);
        int raH = Math.round(12.0f * unit);

        int laX = Math.round(centerX + 4.0f * unit);
        int laY = Math.round(centerY - 8.6f * unit);
        int laW = Math.round(4.5f * unit);
        int laH = Math.round(12.0f * unit);

        int rlX = Math.round(centerX - 4.0f * unit);
        int rlY = Math.round(centerY + 3.4f * unit);
        int rlW = Math.round(4.0f * unit);
        int rlH = Math.round(12.0f * unit);

        int llX = Math.round(centerX);
        int llY = Math.round(centerY + 3.4f * unit);
        int llW = Math.round(4.0f * unit);
        int llH = Math.round(12.0f * unit);

        // Each marker is a 4 x 4 square at a fixed offset inside its part's box. It appears for
        // any positive count, whatever the severity.
        if (headHits > 0) g.fill(hX + hW - 4, hY + 2, hX + hW, hY + 6, 0xFFFF4455);
        if (torsoHits > 0) g.fill(tX + tW / 2 - 2, tY + 8, tX + tW / 2 + 2, tY + 12, 0xFFFF4455);
        if (rArmHits > 0) g.fill(raX + 2, raY + 6, raX + 6, raY + 10, 0xFFFF4455);
        if (lArmHits > 0) g.fill(laX + laW - 6, laY + 6, laX + laW - 2, laY + 10, 0xFFFF4455);
        if (rLegHits > 0) g.fill(rlX + 2, rlY + 12, rlX + 6, rlY + 16, 0xFFFF4455);
        if (lLegHits > 0) g.fill(llX + llW - 6, llY + 12, llX + llW - 2, llY + 16, 0xFFFF4455);

        // Parts are tested in the order head, torso, right arm, left arm, right leg, left leg.
        // Bounds are inclusive and only the first match is used, so on a shared edge the earlier
        // part wins. Severity labels change at 3 hits for the head, arms and legs, and at 4 hits
        // for the torso.
        if (mouseX >= hX && mouseX <= hX + hW && mouseY >= hY && mouseY <= hY + hH) {
            g.fill(hX, hY, hX + hW, hY + hH, headHits > 0 ? 0x45FF4455 : 0x3000FF66);
            this.hoveredMedicalTooltip = List.of(
                    Component.literal("TÊTE").withStyle(ChatFormatting.GOLD),
                    Component.literal("Traumatismes : ").append(Component.literal(headHits + " coups").withStyle(ChatFormatting.WHITE)),
                    Component.literal("État : ").append(Component.literal(headHits == 0 ? "Sain" : (headHits < 3 ? "Contusion crânienne" : "Traumatisme sévère")).withStyle(headHits == 0 ? ChatFormatting.GREEN : (headHits < 3 ? ChatFormatting.YELLOW : ChatFormatting.RED)))
            );
        } else if (mouseX >= tX && mouseX <= tX + tW && mouseY >= tY && mouseY <= tY + tH) {
            g.fill(tX, tY, tX + tW, tY + tH, torsoHits > 0 ? 0x45FF4455 : 0x3000FF66);
            this.hoveredMedicalTooltip = List.of(
                    Component.literal("TORSE").withStyle(ChatFormatting.GOLD),
                    Component.literal("Traumatismes : ").append(Component.literal(torsoHits + " coups").withStyle(ChatFormatting.WHITE)),
                    Component.literal("État : ").append(Component.literal(torsoHits == 0 ? "Sain" : (torsoHits < 4 ? "Contusion thoracique" : "Hémorragie / Fracture")).withStyle(torsoHits == 0 ? ChatFormatting.GREEN : (torsoHits < 4 ? ChatFormatting.YELLOW : ChatFormatting.RED)))
            );
        } else if (mouseX >= raX && mouseX <= raX + raW && mouseY >= raY && mouseY <= raY + raH) {
            g.fill(raX, raY, raX + raW, raY + raH, rArmHits > 0 ? 0x45FF4455 : 0x3000FF66);
            this.hoveredMedicalTooltip = List.of(
                    Component.literal("BRAS DROIT").withStyle(ChatFormatting.GOLD),
                    Component.literal("Traumatismes : ").append(Component.literal(rArmHits + " coups").withStyle(ChatFormatting.WHITE)),
                    Component.literal("État : ").append(Component.literal(rArmHits == 0 ? "Sain" : (rArmHits < 3 ? "Lésion musculaire" : "Fracture / Entorse")).withStyle(rArmHits == 0 ? ChatFormatting.GREEN : (rArmHits < 3 ? ChatFormatting.YELLOW : ChatFormatting.RED)))
            );
        } else if (mouseX >= laX && mouseX <= laX + laW && mouseY >= laY && mouseY <= laY + laH) {
            g.fill(laX, laY, laX + laW, laY + laH, lArmHits > 0 ? 0x45FF4455 : 0x3000FF66);
            this.hoveredMedicalTooltip = List.of(
                    Component.literal("BRAS GAUCHE").withStyle(ChatFormatting.GOLD),
                    Component.literal("Traumatismes : ").append(Component.literal(lArmHits + " coups").withStyle(ChatFormatting.WHITE)),
                    Component.literal("État : ").append(Component.literal(lArmHits == 0 ? "Sain" : (lArmHits < 3 ? "Lésion musculaire" : "Fracture / Entorse")).withStyle(lArmHits == 0 ? ChatFormatting.GREEN : (lArmHits < 3 ? ChatFormatting.YELLOW : ChatFormatting.RED)))
            );
        } else if (mouseX >= rlX && mouseX <= rlX + rlW && mouseY >= rlY && mouseY <= rlY + rlH) {
            g.fill(rlX, rlY, rlX + rlW, rlY + rlH, rLegHits > 0 ? 0x45FF4455 : 0x3000FF66);
            this.hoveredMedicalTooltip = List.of(
                    Component.literal("JAMBE DROITE").withStyle(ChatFormatting.GOLD),
                    Component.literal("Traumatismes : ").append(Component.literal(rLegHits + " coups").withStyle(ChatFormatting.WHITE)),
                    Component.literal("État : ").append(Component.literal(rLegHits == 0 ? "Sain" : (rLegHits < 3 ? "Contusion" : "Fracture de la jambe")).withStyle(rLegHits == 0 ? ChatFormatting.GREEN : (rLegHits < 3 ? ChatFormatting.YELLOW : ChatFormatting.RED)))
            );
        } else if (mouseX >= llX && mouseX <= llX + llW && mouseY >= llY && mouseY <= llY + llH) {
            g.fill(llX, llY, llX + llW, llY + llH, lLegHits > 0 ? 0x45FF4455 : 0x3000FF66);
            this.hoveredMedicalTooltip = List.of(
                    Component.literal("JAMBE GAUCHE").withStyle(ChatFormatting.GOLD),
                    Component.literal("Traumatismes : ").append(Component.literal(lLegHits + " coups").withStyle(ChatFormatting.WHITE)),
                    Component.literal("État : ").append(Component.literal(lLegHits == 0 ? "Sain" : (lLegHits < 3 ? "Contusion" : "Fracture de la jambe")).withStyle(lLegHits == 0 ? ChatFormatting.GREEN : (lLegHits < 3 ? ChatFormatting.YELLOW : ChatFormatting.RED)))
            );
        }
    }

    /**
     * The left card lists contacts with a scrollbar. The right card shows the selected contact's
     * history, wrapped to the card width and scrolled up from the bottom.
     */
    private void renderCommunicationPage(GuiGraphics g, int contentX, int contentY, int contentWidth, int mouseX, int mouseY) {
        int leftCardX = contentX + 4;
        int topY = contentY + 36;
        int contactListW = 120;
        int cardH = COMMS_CARD_HEIGHT;

        RenderUtils.drawFlatRect(g, leftCardX, topY, contactListW, cardH, 0xFF14161B, 0xFF232731);
        RenderUtils.drawTitleBody(g, font, Component.literal("CANAUX RADIO"), leftCardX + 8, topY + 6, 0xFF00FF66);

        int contactY = topY + 22;
        if (!onlineContacts.isEmpty()) {
            // With 10 contacts, maxScroll is 4 and the track is 118 px. The thumb is max(12, 118 *
            // 6 / 10) = 70 px and travels over the remaining 48 px as contactScroll goes from 0 to
            // 4.
            int maxScroll = Math.max(0, onlineContacts.size() - CONTACT_VISIBLE_ROWS);
            this.contactScroll = Math.max(0, Math.min(maxScroll, this.contactScroll));
            // Rows lose 6 px of width when a scrollbar is shown, so they do not overlap the track.
            int rowW = maxScroll > 0 ? contactListW - 14 : contactListW - 8;

            for (int i = 0; i < CONTACT_VISIBLE_ROWS; i++) {
                int contactIndex = i + this.contactScroll;
                if (contactIndex >= onlineContacts.size()) break;
                ReceiveCommunicationListMessage.Contact contact = onlineContacts.get(contactIndex);

                int cy = contactY + i * CONTACT_ROW_HEIGHT;
                boolean isSelected = contact.profileId().equals(selectedContactId);
                boolean isHover = mouseX >= leftCardX + 4 && mouseX <= leftCardX + 4 + rowW && mouseY >= cy && mouseY <= cy + 18;

                int rowBg = isSelected ? 0xFF142B1A : (isHover ? 0xFF232731 : 0xFF0D0E11);
                int rowBorder = isSelected ? 0xFF00FF66 : 0xFF232731;
                RenderUtils.drawFlatRect(g, leftCardX + 4, cy, rowW, 18, rowBg, rowBorder);

                String contactName = contact.roleplayName();
                int maxNameW = rowW - 8;
                // Names wider than the row are cut 8 px short of the limit before ".." is
                // appended.
                if (font.width(contactName) > maxNameW) {
                    contactName = font.plainSubstrByWidth(contactName, maxNameW - 8) + "..";
                }
                RenderUtils.drawText(g, font, contactName, leftCardX + 8, cy + 5, isSelected ? 0xFF00FF66 : 0xFFFFFFFF);
            }

            if (maxScroll > 0) {
                int trackX = leftCardX + contactListW - 6;
                int trackH = CONTACT_VISIBLE_ROWS * CONTACT_ROW_HEIGHT - 2;
                g.fill(trackX, contactY, trackX + 3, contactY + trackH, 0xFF0D0E11);
                int thumbH = Math.max(12, trackH * CONTACT_VISIBLE_ROWS / onlineContacts.size());
                int thumbY = contactY + (int) ((double) this.contactScroll / maxScroll * (trackH - thumbH));
                g.fill(trackX, thumbY, trackX + 3, thumbY + thumbH, 0xFF00FF66);
            }
        } else {
            RenderUtils.drawCenteredText(g, font, Component.literal("AUCUN CONTACT"), leftCardX + contactListW / 2, topY + 60, 0xFF70737C);
        }

        int rightCardX = leftCardX + contactListW + 6;
        int rightCardW = contentWidth - contactListW - 14;
        int boxH = cardH - 26;
        RenderUtils.drawFlatRect(g, rightCardX, topY, rightCardW, boxH, 0xFF14161B, 0xFF232731);
        RenderUtils.drawTitleBody(g, font, Component.literal("HISTORIQUE RADIO"), rightCardX + 8, topY + 6, 0xFF00FF66);

        // Both scroll values are reset when no history is shown, so the click and drag handlers
        // ignore the message scrollbar.
        if (selectedContactId == null) {
            this.maxMessageScroll = 0;
            this.cachedTotalMessageLines = 0;
            RenderUtils.drawCenteredText(g, font, Component.literal("SÉLECTIONNEZ UN CONTACT"), rightCardX + rightCardW / 2, topY + 50, 0xFF70737C);
        } else {
            List<String> messages = data.messageHistory() != null ? data.messageHistory().get(selectedContactId) : null;
            if (messages == null || messages.isEmpty()) {
                this.maxMessageScroll = 0;
                this.cachedTotalMessageLines = 0;
                RenderUtils.drawCenteredText(g, font, Component.literal("AUCUN MESSAGE ENREGISTRÉ"), rightCardX + rightCardW / 2, topY + 50, 0xFF70737C);
            } else {
                int maxTextWidth = rightCardW - 18; // Largeur du texte avec une sécurité de marge

                // Pré-calcul des lignes découpées dans une seule liste plate
                List<FormattedCharSequence> allLines = new ArrayList<>();
                // All messages are wrapped into one flat list each frame, so a long message counts
                // as several lines for scrolling. The 30-entry cap in appendColoredMessage()
                // limits messages, not lines.
                for (String msg : messages) {
                    Component comp = Component.literal(msg).withStyle(s -> s.withFont(RenderUtils.FONT_BODY));
                    allLines.addAll(font.split(comp, maxTextWidth));
                }

                int totalLines = allLines.size();
                this.cachedTotalMessageLines = totalLines;
                int visibleLines = COMMS_VISIBLE_LINES;
                this.maxMessageScroll = Math.max(0, totalLines - visibleLines);
                this.messageScroll = Math.max(0, Math.min(this.maxMessageScroll, this.messageScroll));

                // Application du scissor pour ne pas déborder de la carte radio
                g.enableScissor(rightCardX + 2, topY + 24, rightCardX + rightCardW - 2, topY + boxH - 1);

                int startIdx = Math.max(0, totalLines - visibleLines - this.messageScroll);
                int count = Math.min(visibleLines, totalLines - startIdx);

                for (int i = 0; i < count; i++) {
                    FormattedCharSequence line = allLines.get(startIdx + i);
                    g.drawString(font, line, rightCardX + 8, topY + 24 + i * COMMS_LINE_HEIGHT, 0xFFFFFFFF, false);
                }

                // Disabled right after the text loop, so the scrollbar and everything drawn later
                // in the frame are not clipped to the history area.
                g.disableScissor();

                if (this.maxMessageScroll > 0) {
                    int trackX = rightCardX + rightCardW - 6;
                    int trackY = topY + 24;
                    int trackH = boxH - 28;
                    g.fill(trackX, trackY, trackX + 3, trackY + trackH, 0xFF0D0E11);
                    int thumbH = Math.max(12, trackH * visibleLines / totalLines);
                    // The thumb position is inverted: messageScroll 0 (newest) puts the thumb at
                    // the bottom of the track, and maxMessageScroll puts it at the top.
                    int thumbY = trackY + (int) ((double) (maxMessageScroll - messageScroll) / maxMessageScroll * (trackH - thumbH));
                    g.fill(trackX, thumbY, trackX + 3, thumbY + thumbH, 0xFF00FF66);
                }
            }
        }
    }

    private String globalTraumaPercentText() {
        return globalTraumaPercent() + "%";
    }

    /**
     * Sums the hit counts with negatives treated as 0, divides by a capacity of at least 1 using
     * integer division, and caps the result at 100. For example, 6 hits with capacity 20 give 30,
     * and a capacity of 0 counts as 1.
     */
    private int globalTraumaPercent() {
        int totalHits = Math.max(0, data.headTraumaHits()) +
                Math.max(0, data.torsoTraumaHits()) +
                Math.max(0, data.leftArmTraumaHits()) +
                Math.max(0, data.rightArmTraumaHits()) +
                Math.max(0, data.leftLegTraumaHits()) +
                Math.max(0, data.rightLegTraumaHits());
        int capacity = Math.max(1, data.traumaCapacity());
        return Math.min(100, totalHits * 100 / capacity);
    }

    /**
     * Left clicks on the comms page are tested in this order: contact rows, contact scrollbar,
     * message scrollbar. The first hit consumes the click, and anything else falls through to the
     * default handling.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && currentPage == CardPage.COMMUNICATION) {
            int contentX = startX + 12;
            int contentY = startY + 32;
            int leftCardX = contentX + 4;
            int topY = contentY + 36;
            int contactListW = 120;
            int contactY = topY + 22;
            // This geometry repeats renderCommunicationPage. The scroll is clamped again in case
            // the list changed since the last frame.
            int maxScroll = Math.max(0, onlineContacts.size() - CONTACT_VISIBLE_ROWS);
            this.contactScroll = Math.max(0, Math.min(maxScroll, this.contactScroll));
            int rowW = maxScroll > 0 ? contactListW - 14 : contactListW - 8;

            for (int i = 0; i < CONTACT_VISIBLE_ROWS; i++) {
                int contactIndex = i + this.contactScroll;
                if (contactIndex >= onlineContacts.size()) break;
                ReceiveCommunicationListMessage.Contact contact = onlineContacts.get(contactIndex);
                int cy = contactY + i * CONTACT_ROW_HEIGHT;
                // Selecting a contact resets its history view to the newest line and plays the UI
                // click sound.
                if (mouseX >= leftCardX + 4 && mouseX <= leftCardX + 4 + rowW && mouseY >= cy && mouseY <= cy + 18) {
                    selectedContactId = contact.profileId();
                    this.messageScroll = 0;
                    playClickSound();
                    return true;
                }
            }

            if (maxScroll > 0) {
                int trackX = leftCardX + contactListW - 6;
                int trackH = CONTACT_VISIBLE_ROWS * CONTACT_ROW_HEIGHT - 2;
                // The hit area is the 3 px track widened by 2 px on each side. A click moves the
                // thumb so its centre lands on the cursor, and the min/max around ratio *
                // maxScroll keeps the result in range.
                if (mouseX >= trackX - 2 && mouseX <= trackX + 5 && mouseY >= contactY && mouseY <= contactY + trackH) {
                    this.isDraggingContactScrollbar = true;
                    int thumbH = Math.max(12, trackH * CONTACT_VISIBLE_ROWS / onlineContacts.size());
                    double ratio = (mouseY - contactY - thumbH / 2.0) / Math.max(1, trackH - thumbH);
                    this.contactScroll = (int) Math.round(Math.max(0, Math.min(maxScroll, ratio * maxScroll)));
                    return true;
                }
            }

            if (this.maxMessageScroll > 0) {
                int rightCardX = leftCardX + contactListW + 6;
                int rightCardW = (windowWidth - 24) - contactListW - 14;
                int trackX = rightCardX + rightCardW - 6;
                int trackY = topY + 24;
                // trackH is 102 here, matching the drawn track. With 27 lines the thumb is max(12,
                // 102 * 9 / 27) = 34 and ratio = (mouseY - trackY - 17) / 68. Because the scroll
                // is inverted, a click near the top gives ratio 0 and shows the oldest lines.
                int trackH = COMMS_LINE_HEIGHT * COMMS_VISIBLE_LINES - 6;
                if (mouseX >= trackX - 2 && mouseX <= trackX + 5 && mouseY >= trackY && mouseY <= trackY + trackH) {
                    this.isDraggingMessageScrollbar = true;
                    int thumbH = Math.max(12, trackH * COMMS_VISIBLE_LINES / Math.max(1, cachedTotalMessageLines));
                    double ratio = (mouseY - trackY - thumbH / 2.0) / Math.max(1, trackH - thumbH);
                    ratio = Math.max(0.0, Math.min(1.0, ratio));
                    this.messageScroll = (int) Math.round((1.0 - ratio) * this.maxMessageScroll);
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Any left-button release ends both drags, whatever page is shown.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) {
            this.isDraggingContactScrollbar = false;
            this.isDraggingMessageScrollbar = false;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * During an active drag the scroll follows the cursor with the same formulas as
     * mouseClicked(). If the scroll range has shrunk to zero, the drag falls through to the
     * default handling.
     */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && currentPage == CardPage.COMMUNICATION) {
            if (this.isDraggingContactScrollbar) {
                int maxScroll = Math.max(0, onlineContacts.size() - CONTACT_VISIBLE_ROWS);
                if (maxScroll <= 0) return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
                int contentY = startY + 32;
                int topY = contentY + 36;
                int contactY = topY + 22;
                int trackH = CONTACT_VISIBLE_ROWS * CONTACT_ROW_HEIGHT - 2;
                int thumbH = Math.max(12, trackH * CONTACT_VISIBLE_ROWS / onlineContacts.size());
                double ratio = (mouseY - contactY - thumbH / 2.0) / Math.max(1, trackH - thumbH);
                this.contactScroll = (int) Math.round(Math.max(0, Math.min(maxScroll, ratio * maxScroll)));
                return true;
            } else if (this.isDraggingMessageScrollbar) {
                if (this.maxMessageScroll <= 0) return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
                int contentY = startY + 32;
                int topY = contentY + 36;
                int trackY = topY + 24;
                int trackH = COMMS_LINE_HEIGHT * COMMS_VISIBLE_LINES - 6;
                // cachedTotalMessageLines comes from the last frame, and Math.max(1, ...) guards
                // the division when it is 0.
                int thumbH = Math.max(12, trackH * COMMS_VISIBLE_LINES / Math.max(1, cachedTotalMessageLines));
                double ratio = (mouseY - trackY - thumbH / 2.0) / Math.max(1, trackH - thumbH);
                ratio = Math.max(0.0, Math.min(1.0, ratio));
                this.messageScroll = (int) Math.round((1.0 - ratio) * this.maxMessageScroll);
                return true;
            }
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (currentPage == CardPage.COMMUNICATION) {
            int contentX = startX + 12;
            int leftCardX = contentX + 4;
            int contactListW = 120;
            int rightCardX = leftCardX + contactListW + 6;
            int contentWidth = windowWidth - 24;
            int rightCardW = contentWidth - contactListW - 14;
            int contentY = startY + 32;
            int topY = contentY + 36;

            // Over the history card the wheel moves back in time, because positive scrollY raises
            // messageScroll. Anywhere else on the page it scrolls the contact list, where positive
            // scrollY lowers contactScroll. Fractional wheel steps are truncated by the int cast.
            if (mouseX >= rightCardX && mouseX <= rightCardX + rightCardW && mouseY >= topY && mouseY <= topY + COMMS_CARD_HEIGHT - 26) {
                if (this.maxMessageScroll > 0) {
                    this.messageScroll = (int) Math.max(0.0, Math.min(this.maxMessageScroll, this.messageScroll + scrollY));
                    return true;
                }
            } else {
                int maxScroll = Math.max(0, onlineContacts.size() - CONTACT_VISIBLE_ROWS);
                if (maxScroll > 0) {
                    this.contactScroll = (int) Math.max(0.0, Math.min(maxScroll, this.contactScroll - scrollY));
                    return true;
                }
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Plays the standard UI click at pitch 1.0; it is only used when a contact row is selected.
     */
    private void playClickSound() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    /**
     * The constant order must match the order of the tabs added in init(), because the tab
     * callback indexes values().
     */
    public enum CardPage {
        ID, MEDICAL, COMMUNICATION
    }
}
