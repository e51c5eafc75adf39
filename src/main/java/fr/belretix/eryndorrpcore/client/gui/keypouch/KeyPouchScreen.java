package fr.belretix.eryndorrpcore.client.gui.keypouch;

import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorButton;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpcore.menu.KeyPouchMenu;
import fr.belretix.eryndorrpcore.network.keypouch.KeyPouchActionMessage;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Écran de la sacoche à clés : les 54 emplacements de la sacoche (6 × 9), l'inventaire du joueur
 * et, à droite du panneau, les actions rapides envoyées au serveur (0 trier, 1 tout déposer,
 * 2 tout retirer).
 *
 * The slot positions come from KeyPouchMenu: pouch rows from y 18, main inventory from y 139 and
 * hotbar at y 197, the layout of a large vanilla chest.
 */
public class KeyPouchScreen extends AbstractContainerScreen<KeyPouchMenu> {

    // ── Palette ────────────────────────────────────────────────────────────────────────────────
    private static final int BG_DARK = 0xFF0D0E11;
    private static final int CARD_BG = 0xFF14161B;
    private static final int BORDER_COLOR = 0xFF232731;
    private static final int TEXT_WHITE = 0xFFFFFFFF;
    private static final int TEXT_MUTED = 0xFF70737C;
    private static final int SLOT_BG = 0xFF12141A;
    private static final int SLOT_BORDER = 0xFF242834;

    /**
     * The panel is sized to the three buttons. They start at top + 24 and are 20 px tall, 24 px
     * apart, so the last one ends at top + 92, inside the 96 px height.
     */
    private static final int ACTION_PANEL_WIDTH = 92;
    private static final int ACTION_PANEL_HEIGHT = 96;

    public KeyPouchScreen(KeyPouchMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        // 6 pouch rows: 114 + 6 × 18 = 222, so the player inventory label sits at 222 - 94 = 128.
        this.imageHeight = 222;
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void init() {
        super.init();

        // The action column sits 4 px right of the main panel, below its own 20 px header.
        int panelX = this.leftPos + this.imageWidth + 4;
        int buttonX = panelX + 6;
        // 92 - 12 = 80 px wide, which leaves the same 6 px margin on both sides as buttonX =
        // panelX + 6.
        int buttonW = ACTION_PANEL_WIDTH - 12;
        // The first button starts 8 px below the 16 px "ACTIONS" band drawn in renderBg.
        int buttonY = this.topPos + 24;

        this.addRenderableWidget(new EryndorButton(buttonX, buttonY, buttonW, 20,
                Component.literal("TRIER"), button -> sendAction(0)));
        this.addRenderableWidget(new EryndorButton(buttonX, buttonY + 24, buttonW, 20,
                Component.literal("TOUT DÉPOSER"), button -> sendAction(1)));
        this.addRenderableWidget(new EryndorButton(buttonX, buttonY + 48, buttonW, 20,
                Component.literal("TOUT RETIRER"), button -> sendAction(2)));
    }

    /**
     * The server applies the action to the pouch menu the player has open; the slots then show
     * the new contents.
     */
    private void sendAction(int actionType) {
        PacketDistributor.sendToServer(new KeyPouchActionMessage(actionType));
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // This is drawn after super.render so the hovered item's tooltip appears above the slots
        // and the action buttons.
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    /**
     * Labels are drawn relative to the panel (the pose is already translated to leftPos, topPos).
     */
    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(this.font, this.title.copy().withStyle(ChatFormatting.BOLD),
                this.titleLabelX, this.titleLabelY, TEXT_WHITE, false);
        guiGraphics.drawString(this.font, Component.literal("INVENTAIRE").withStyle(ChatFormatting.BOLD),
                this.inventoryLabelX, this.inventoryLabelY, TEXT_MUTED, false);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int left = this.leftPos;
        int top = this.topPos;

        // ── PANNEAU PRINCIPAL ───────────────────────────────────────────────
        RenderUtils.drawFlatRect(guiGraphics, left, top, this.imageWidth, this.imageHeight, BG_DARK, BORDER_COLOR);
        // Bandeau du titre, au-dessus de la première rangée de la sacoche (y 18).
        RenderUtils.drawFlatRect(guiGraphics, left, top, this.imageWidth, 16, CARD_BG, BORDER_COLOR);

        // Sacoche : 6 rangées de 9 clés.
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 9; col++) {
                // Each slot is stepped 18 px and drawn with a 1 px border from x - 1 to x + 17, so
                // neighbouring borders just touch. These x and y values must match the slot
                // positions in KeyPouchMenu, or items will be drawn off their frames.
                drawModernSlot(guiGraphics, left + 8 + col * 18, top + 18 + row * 18);
            }
        }

        // Inventaire principal (3 × 9) puis barre rapide.
        RenderUtils.drawFlatRect(guiGraphics, left + 4, top + 135, 168, 82, CARD_BG, BORDER_COLOR);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawModernSlot(guiGraphics, left + 8 + col * 18, top + 139 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            drawModernSlot(guiGraphics, left + 8 + col * 18, top + 197);
        }

        // ── PANNEAU ACTIONS ─────────────────────────────────────────────────
        int panelX = left + this.imageWidth + 4;
        // This panelX must stay equal to the one computed in init, or the buttons will not sit on
        // this panel.
        RenderUtils.drawFlatRect(guiGraphics, panelX, top, ACTION_PANEL_WIDTH, ACTION_PANEL_HEIGHT, BG_DARK, BORDER_COLOR);
        RenderUtils.drawFlatRect(guiGraphics, panelX, top, ACTION_PANEL_WIDTH, 16, CARD_BG, BORDER_COLOR);
        guiGraphics.drawString(this.font, Component.literal("ACTIONS").withStyle(ChatFormatting.BOLD),
                panelX + 6, top + 4, TEXT_WHITE, false);
    }

    private static void drawModernSlot(GuiGraphics guiGraphics, int x, int y) {
        // A 1 px border drawn as an 18×18 fill, with the 16×16 background painted over it.
        guiGraphics.fill(x - 1, y - 1, x + 17, y + 17, SLOT_BORDER);
        guiGraphics.fill(x, y, x + 16, y + 16, SLOT_BG);
    }
}
