package fr.belretix.eryndorrpcore.client.gui;

import fr.sunl1nx.eryndorrp.coreui.api.screen.EryndorScreen;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorButton;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpcore.medical.MedicalProtocol;
import fr.belretix.eryndorrpcore.network.medical.ApplyMedicalTreatmentMessage;
import fr.belretix.eryndorrpcore.network.medical.OpenMedicalInspectionMessage;
import fr.belretix.eryndorrpcore.network.medical.PerformMedicalActionMessage;
import fr.belretix.eryndorrpcore.network.medical.StartMedicalActionMessage;
import fr.belretix.eryndorrpcore.network.medical.UpdateMedicalTreatmentResultMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.RandomSource;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Écran d'auscultation ouvert par le stéthoscope : état du patient, conséquences médicales et
 * protocole de soin en trois étapes.
 *
 * <p>Each step runs the same way: the step button announces the gesture (StartMedicalActionMessage,
 * a roleplay line for nearby players), a needle sweeps a gauge, and the medic stops it with AGIR.
 * The needle's distance to the centre gives the precision multiplier (0.1 to 2.5), sent to the
 * server (PerformMedicalActionMessage), which rolls the d50 base roll itself and answers with
 * UpdateMedicalTreatmentResultMessage. SOIN RAPIDE is the separate quick care
 * (ApplyMedicalTreatmentMessage), answered in chat.
 *
 * <p>Step order follows MedicalProtocol and the server: step 1 is action 0, step 2 is action 2 and
 * step 3 is action 1; the server stores the step reached after each roll of 15 or more.
 */
public class MedicalInspectionScreen extends EryndorScreen {

    /** Action id sent for each protocol step (0 to 2). */
    private static final int[] STEP_ACTIONS = { 0, 2, 1 };
    /** The server moves a step forward only on a roll of at least this value. */
    private static final int STEP_SUCCESS_ROLL = 15;
    private static final float NEEDLE_SPEED = 4.0f;
    private static final int CONSEQUENCE_ROW_HEIGHT = 22;
    private static final int VISIBLE_CONSEQUENCES = 3;
    private static final int JOURNAL_LINES = 3;

    // ── Palette ────────────────────────────────────────────────────────────────────────────────
    private static final int BG_DARK = 0xFF0D0E11;
    private static final int CARD_BG = 0xFF14161B;
    private static final int BORDER_COLOR = 0xFF232731;
    private static final int TEXT_WHITE = 0xFFFFFFFF;
    private static final int TEXT_MUTED = 0xFF70737C;
    private static final int ACCENT_GREEN = 0xFF00FF66;
    private static final int ACCENT_RED = 0xFFFF4455;
    private static final int ACCENT_AMBER = 0xFFFFAA00;

    private final OpenMedicalInspectionMessage data;
    private final MedicalProtocol protocol;
    private final RandomSource random = RandomSource.create();

    private int gauge;
    private int step;
    private boolean finished = false;
    /** Action sent to the server and not answered yet, or -1. */
    private int pendingAction = -1;
    /** Action whose needle is sweeping, or -1. */
    private int activeAction = -1;
    private float needlePos = 0.0f;
    private boolean needleForward = true;
    private int consequenceScroll = 0;
    private String journal;

    private final EryndorButton[] stepButtons = new EryndorButton[3];
    private EryndorButton actButton;
    private EryndorButton quickCareButton;
    private EryndorButton closeButton;

    public MedicalInspectionScreen(OpenMedicalInspectionMessage data) {
        super(Component.literal("Auscultation Médicale"));
        this.data = data;
        this.protocol = resolveProtocol(data);
        this.gauge = Math.max(0, Math.min(100, data.treatmentGauge()));
        // The stored step is 0 to 3; 3 means the last gesture was done without reaching 100 %,
        // so that gesture is offered again.
        this.step = Math.max(0, Math.min(2, data.treatmentStep()));
        this.journal = this.protocol.getInitialLog();
    }

    /** Ouvre l'écran d'auscultation reçu du serveur. */
    public static void open(OpenMedicalInspectionMessage message) {
        Minecraft.getInstance().setScreen(new MedicalInspectionScreen(message));
    }

    /**
     * Applies a treatment result to the open inspection screen. A result arriving after the screen
     * was closed is dropped: the server has already stored it and the next auscultation shows it.
     */
    public static void updateResult(UpdateMedicalTreatmentResultMessage message) {
        if (Minecraft.getInstance().screen instanceof MedicalInspectionScreen screen) {
            screen.applyResult(message);
        }
    }

    /**
     * Same choice as StartMedicalActionMessage.resolveProtocol on the server, from what the
     * stethoscope sent: the first consequence with a roll in 1..77 decides, else bleeding gives
     * the surgical protocol and anything else the protocol of roll 65.
     */
    private static MedicalProtocol resolveProtocol(OpenMedicalInspectionMessage data) {
        for (OpenMedicalInspectionMessage.ConsequenceInfo info : data.consequences()) {
            if (info.roll() > 0 && info.roll() <= 77) {
                return MedicalProtocol.fromRoll(info.roll(), data.isBleeding());
            }
        }
        return data.isBleeding() ? MedicalProtocol.SURGICAL_WOUND : MedicalProtocol.fromRoll(65, false);
    }

    @Override
    protected void init() {
        this.windowWidth = 380;
        this.windowHeight = 258;
        super.init();

        int contentX = this.startX + 12;
        int contentY = this.startY + 32;
        int contentWidth = this.windowWidth - 24;
        int cardY = contentY + 92;

        // Three equal step buttons with 6 px gaps inside the 6 px card margins: (356 - 12 - 12) / 3
        // = 110 px each.
        int stepW = (contentWidth - 24) / 3;
        String[] labels = { this.protocol.getButton1(), this.protocol.getButton2(), this.protocol.getButton3() };
        for (int i = 0; i < 3; i++) {
            final int stepIndex = i;
            this.stepButtons[i] = new EryndorButton(contentX + 6 + i * (stepW + 6), cardY + 46, stepW, 20,
                    Component.literal(labels[i]), btn -> startAction(STEP_ACTIONS[stepIndex]));
            this.addRenderableWidget(this.stepButtons[i]);
        }

        // AGIR takes the place of the last step button while the needle sweeps.
        this.actButton = new EryndorButton(contentX + 6 + 2 * (stepW + 6), cardY + 46, stepW, 20,
                Component.literal("AGIR"), btn -> performAction());
        this.addRenderableWidget(this.actButton);

        int bottomY = this.startY + this.windowHeight - 28;
        int btnW = (contentWidth - 10) / 2;
        this.quickCareButton = new EryndorButton(contentX, bottomY, btnW, 20,
                Component.literal("SOIN RAPIDE"), btn -> applyQuickCare());
        this.addRenderableWidget(this.quickCareButton);

        this.closeButton = new EryndorButton(contentX + btnW + 10, bottomY, btnW, 20,
                Component.literal("FERMER"), btn -> onClose());
        this.addRenderableWidget(this.closeButton);

        refreshButtons();
    }

    private void refreshButtons() {
        boolean sweeping = this.activeAction >= 0;
        for (int i = 0; i < 3; i++) {
            if (this.stepButtons[i] == null) continue;
            this.stepButtons[i].visible = !sweeping;
            // Only the current step can be started, and none while a result is awaited.
            this.stepButtons[i].active = !this.finished && this.pendingAction < 0 && i == this.step;
        }
        if (this.actButton != null) {
            this.actButton.visible = sweeping;
            this.actButton.active = sweeping;
        }
    }

    private void startAction(int actionType) {
        if (this.finished || this.pendingAction >= 0 || this.activeAction >= 0) {
            return;
        }
        // The server only broadcasts the start of the gesture; nothing changes until AGIR.
        PacketDistributor.sendToServer(new StartMedicalActionMessage(this.data.patientName(), actionType));
        this.activeAction = actionType;
        this.needlePos = 0.0f;
        this.needleForward = true;
        refreshButtons();
    }

    private void performAction() {
        if (this.activeAction < 0) {
            return;
        }
        // Precision is 1 with the needle on the centre (50) and 0 at either end; the multiplier
        // spans the server's accepted range 0.1..2.5, rounded to one decimal. Inside the green
        // zone (40..60) it reaches at least 2.0, the server's mastery bonus.
        float precision = 1.0f - Math.abs(this.needlePos - 50.0f) / 50.0f;
        float multiplier = Math.round((0.1f + 2.4f * precision) * 10.0f) / 10.0f;
        int baseRoll = 1 + this.random.nextInt(50);

        PacketDistributor.sendToServer(new PerformMedicalActionMessage(
                this.data.patientName(), this.activeAction, this.gauge, baseRoll, multiplier));
        this.pendingAction = this.activeAction;
        this.activeAction = -1;
        this.journal = String.format(Locale.ROOT, "§7Geste en cours... (précision x%.1f)", multiplier);
        refreshButtons();
    }

    private void applyResult(UpdateMedicalTreatmentResultMessage message) {
        int action = this.pendingAction;
        this.pendingAction = -1;
        this.gauge = Math.max(0, Math.min(100, message.newGauge()));

        if (message.isFinished()) {
            this.finished = true;
            this.gauge = 100;
            this.step = 3;
        } else if (action >= 0 && message.roll() >= STEP_SUCCESS_ROLL) {
            // Same step the server stores: action 0 leads to step 2, action 2 to step 3. After
            // action 1 without reaching 100 % the last step stays offered.
            if (action == 0) {
                this.step = 1;
            } else if (action == 2) {
                this.step = 2;
            }
        }

        this.journal = "§e" + message.actionName() + " §7: §f" + message.resultMessage();
        refreshButtons();
    }

    private void applyQuickCare() {
        // The server answers in chat and the patient's state changes, so the screen closes instead
        // of showing outdated figures.
        PacketDistributor.sendToServer(new ApplyMedicalTreatmentMessage(this.data.patientName()));
        onClose();
    }

    @Override
    public void tick() {
        super.tick();
        if (this.activeAction < 0) {
            return;
        }
        // The needle bounces between 0 and 100; one sweep takes 25 ticks.
        if (this.needleForward) {
            this.needlePos += NEEDLE_SPEED;
            if (this.needlePos >= 100.0f) {
                this.needlePos = 100.0f;
                this.needleForward = false;
            }
        } else {
            this.needlePos -= NEEDLE_SPEED;
            if (this.needlePos <= 0.0f) {
                this.needlePos = 0.0f;
                this.needleForward = true;
            }
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int listX = this.startX + 12 + 176;
        int listY = this.startY + 32;
        if (mouseX >= listX && mouseX <= listX + 180 && mouseY >= listY && mouseY <= listY + 86) {
            int maxScroll = Math.max(0, this.data.consequences().size() - VISIBLE_CONSEQUENCES);
            if (scrollY < 0 && this.consequenceScroll < maxScroll) this.consequenceScroll++;
            else if (scrollY > 0 && this.consequenceScroll > 0) this.consequenceScroll--;
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);

        int contentX = this.startX + 12;
        int contentY = this.startY + 32;
        int contentWidth = this.windowWidth - 24;

        renderPatientCard(g, contentX, contentY);
        List<FormattedCharSequence> tooltip = renderConsequenceCard(g, contentX + 176, contentY, mouseX, mouseY);
        renderTreatmentCard(g, contentX, contentY + 92, contentWidth);

        // Widgets are drawn again after the cards so they stay on top.
        for (EryndorButton button : this.stepButtons) {
            if (button != null && button.visible) button.render(g, mouseX, mouseY, partialTick);
        }
        if (this.actButton != null && this.actButton.visible) this.actButton.render(g, mouseX, mouseY, partialTick);
        if (this.quickCareButton != null && this.quickCareButton.visible) this.quickCareButton.render(g, mouseX, mouseY, partialTick);
        if (this.closeButton != null && this.closeButton.visible) this.closeButton.render(g, mouseX, mouseY, partialTick);

        if (tooltip != null) {
            g.renderTooltip(this.font, tooltip, mouseX, mouseY);
        }
    }

    private void renderPatientCard(GuiGraphics g, int x, int y) {
        int w = 170;
        RenderUtils.drawFlatRect(g, x, y, w, 86, CARD_BG, BORDER_COLOR);

        RenderUtils.drawLabel(g, this.font, Component.literal("PATIENT :"), x + 6, y + 6, TEXT_MUTED);
        String name = this.data.patientName();
        if (this.font.width(name) > w - 12) name = this.font.plainSubstrByWidth(name, w - 20) + "..";
        RenderUtils.drawText(g, this.font, name, x + 6, y + 16, ACCENT_GREEN);

        String health = String.format(Locale.ROOT, "SANTÉ : %.1f / %.1f", this.data.health(), this.data.maxHealth());
        RenderUtils.drawLabel(g, this.font, Component.literal(health), x + 6, y + 32, TEXT_WHITE);

        boolean bleeding = this.data.isBleeding();
        RenderUtils.drawLabel(g, this.font, Component.literal("HÉMORRAGIE : " + (bleeding ? "OUI" : "NON")),
                x + 6, y + 44, bleeding ? ACCENT_RED : ACCENT_GREEN);

        // Blood level bar (0..100 %); red below a third, amber below two thirds.
        double blood = Math.max(0.0, Math.min(100.0, this.data.bloodLevel()));
        RenderUtils.drawLabel(g, this.font, Component.literal("SANG : " + Math.round(blood) + "%"), x + 6, y + 58, TEXT_MUTED);
        int barX = x + 6;
        int barY = y + 70;
        int barW = w - 12;
        RenderUtils.drawFlatRect(g, barX, barY, barW, 8, BG_DARK, BORDER_COLOR);
        int fill = (int) ((barW - 2) * (blood / 100.0));
        if (fill > 0) {
            int color = blood < 33.0 ? ACCENT_RED : blood < 66.0 ? ACCENT_AMBER : ACCENT_GREEN;
            g.fill(barX + 1, barY + 1, barX + 1 + fill, barY + 7, color);
        }
    }

    /**
     * Draws the consequence list and returns the tooltip lines of the hovered row (description
     * and roleplay effects), or null.
     */
    private List<FormattedCharSequence> renderConsequenceCard(GuiGraphics g, int x, int y, int mouseX, int mouseY) {
        int w = 180;
        List<OpenMedicalInspectionMessage.ConsequenceInfo> consequences = this.data.consequences();
        RenderUtils.drawFlatRect(g, x, y, w, 86, CARD_BG, BORDER_COLOR);
        RenderUtils.drawLabel(g, this.font, Component.literal("CONSÉQUENCES (" + consequences.size() + ") :"), x + 6, y + 6, TEXT_MUTED);

        if (consequences.isEmpty()) {
            RenderUtils.drawCenteredText(g, this.font, Component.literal("AUCUNE DÉTECTÉE"), x + w / 2, y + 44, TEXT_MUTED);
            return null;
        }

        // Clamped each frame so the offset can never point past the list.
        int maxScroll = Math.max(0, consequences.size() - VISIBLE_CONSEQUENCES);
        this.consequenceScroll = Math.max(0, Math.min(this.consequenceScroll, maxScroll));

        List<FormattedCharSequence> tooltip = null;
        for (int i = 0; i < VISIBLE_CONSEQUENCES; i++) {
            int index = i + this.consequenceScroll;
            if (index >= consequences.size()) break;
            OpenMedicalInspectionMessage.ConsequenceInfo info = consequences.get(index);
            int rowX = x + 4;
            int rowY = y + 17 + i * CONSEQUENCE_ROW_HEIGHT;
            int rowW = w - 8;
            RenderUtils.drawFlatRect(g, rowX, rowY, rowW, CONSEQUENCE_ROW_HEIGHT - 2, i % 2 == 0 ? CARD_BG : 0xFF101217, BORDER_COLOR);

            String title = info.title().isEmpty() ? "Conséquence" : info.title();
            if (this.font.width(title) > rowW - 8) title = this.font.plainSubstrByWidth(title, rowW - 16) + "..";
            RenderUtils.drawText(g, this.font, title, rowX + 4, rowY + 1, TEXT_WHITE);
            String details = (info.category().isEmpty() ? "" : info.category() + " · ") + "jet " + info.roll();
            if (this.font.width(details) > rowW - 8) details = this.font.plainSubstrByWidth(details, rowW - 16) + "..";
            RenderUtils.drawText(g, this.font, details, rowX + 4, rowY + 10, TEXT_MUTED);

            if (mouseX >= rowX && mouseX < rowX + rowW && mouseY >= rowY && mouseY < rowY + CONSEQUENCE_ROW_HEIGHT - 2) {
                tooltip = new ArrayList<>();
                tooltip.add(Component.literal("§e" + title).getVisualOrderText());
                if (!info.description().isEmpty()) {
                    tooltip.addAll(this.font.split(Component.literal("§7" + info.description()), 220));
                }
                if (!info.rpEffects().isEmpty()) {
                    tooltip.addAll(this.font.split(Component.literal("§6Effets RP : §f" + info.rpEffects()), 220));
                }
            }
        }

        if (maxScroll > 0) {
            RenderUtils.drawText(g, this.font, (this.consequenceScroll + 1) + "-" + Math.min(consequences.size(), this.consequenceScroll + VISIBLE_CONSEQUENCES) + "/" + consequences.size(),
                    x + w - 40, y + 6, TEXT_MUTED);
        }
        return tooltip;
    }

    private void renderTreatmentCard(GuiGraphics g, int x, int y, int w) {
        RenderUtils.drawFlatRect(g, x, y, w, 100, CARD_BG, BORDER_COLOR);

        RenderUtils.drawLabel(g, this.font, Component.literal("PROTOCOLE : " + this.protocol.getDisplayName()), x + 6, y + 6, ACCENT_AMBER);
        RenderUtils.drawText(g, this.font, Component.literal(this.protocol.getStepText(this.step)), x + 6, y + 18, TEXT_WHITE);

        // Treatment gauge (0..100 %), full at the end of the protocol.
        int barX = x + 6;
        int barY = y + 30;
        int barW = w - 12;
        RenderUtils.drawFlatRect(g, barX, barY, barW, 12, BG_DARK, BORDER_COLOR);
        int fill = (int) ((barW - 2) * (this.gauge / 100.0f));
        if (fill > 0) {
            g.fill(barX + 1, barY + 1, barX + 1 + fill, barY + 11, this.finished ? ACCENT_GREEN : 0xFF00D2FF);
        }
        RenderUtils.drawCenteredText(g, this.font, Component.literal("SOIN : " + this.gauge + "%"), barX + barW / 2, barY + 2, TEXT_WHITE);

        if (this.activeAction >= 0) {
            // The needle track fills the room left of AGIR, which sits where the last step button
            // is; the green zone is 40..60.
            int stepW = (w - 24) / 3;
            int trackX = x + 6;
            int trackY = y + 49;
            int trackW = 2 * stepW + 6;
            RenderUtils.drawFlatRect(g, trackX, trackY, trackW, 14, BG_DARK, BORDER_COLOR);
            int zoneX = trackX + (int) (trackW * 0.4f);
            int zoneW = (int) (trackW * 0.2f);
            g.fill(zoneX, trackY + 1, zoneX + zoneW, trackY + 13, 0x4000FF66);
            int needleX = trackX + (int) ((trackW - 2) * (this.needlePos / 100.0f));
            g.fill(needleX, trackY - 2, needleX + 2, trackY + 16, 0xFFFF3344);
        }

        // Journal: the last result (or the protocol's opening note), wrapped to the card width.
        List<FormattedCharSequence> lines = this.font.split(Component.literal(this.journal), w - 12);
        for (int i = 0; i < lines.size() && i < JOURNAL_LINES; i++) {
            g.drawString(this.font, lines.get(i), x + 6, y + 70 + i * 10, TEXT_MUTED, false);
        }
    }
}
