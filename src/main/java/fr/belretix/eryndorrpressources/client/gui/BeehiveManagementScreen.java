/*
 * Client-side screen that shows a beehive's colony and honey state and lets the player ask the
 * server for hive actions. It is built from a snapshot passed to the constructor (position, bee
 * list, capacities, honey level, flower flag) and never refreshes that data itself. init() builds
 * a two-tab header and three action buttons whose clicks each send a HiveActionPayload carrying
 * hivePos and an action constant to the server. The currentTab field is shared by the tab
 * callback, updateWidgetVisibility() and render(), which together decide which panel and which
 * buttons are drawn.
 */
package fr.belretix.eryndorrpressources.client.gui;

import fr.sunl1nx.eryndorrp.coreui.api.screen.EryndorScreen;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorButton;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorTabPanel;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpressources.beekeeping.BeeEntry;
import fr.belretix.eryndorrpressources.network.HiveActionPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

public class BeehiveManagementScreen extends EryndorScreen {

    private final BlockPos hivePos;
    private final List<BeeEntry> bees;
    /**
     * Must be positive: the colony capacity bar in renderTab0Rucher divides by it.
     */
    private final int maxBees;
    private final int honeyLevel;
    private final int maxHoney;
    private final boolean hasFlowersNearby;

    /**
     * 0 means the hive tab; any other value is treated as the bee list tab. init() does not reset
     * it, so the selection survives a re-init.
     */
    private int currentTab = 0;
    private EryndorTabPanel tabPanel;

    // Boutons d'actions
    private EryndorButton harvestCombButton;
    private EryndorButton harvestBottleButton;
    private EryndorButton breedButton;

    /**
     * The window size is also set here, so it holds before init() runs.
     */
    public BeehiveManagementScreen(BlockPos hivePos, List<BeeEntry> bees, int maxBees, int honeyLevel, int maxHoney, boolean hasFlowersNearby) {
        super(Component.literal("GESTION DU RUCHER"));
        this.hivePos = hivePos;
        this.bees = bees;
        this.maxBees = maxBees;
        this.honeyLevel = honeyLevel;
        this.maxHoney = maxHoney;
        this.hasFlowersNearby = hasFlowersNearby;

        this.windowWidth = 380;
        this.windowHeight = 250;
    }

    @Override
    protected void init() {
        // Recalculer dimensions
        this.windowWidth = 380;
        this.windowHeight = 250;
        super.init();

        int contentX = startX + 16;
        int contentY = startY + 30;
        int contentW = windowWidth - 32;

        // The callback receives the clicked tab index: 0 is RUCHER and 1 is ABEILLES, in the order
        // the tabs are added below.
        tabPanel = new EryndorTabPanel(contentX, contentY, contentW, 20, (tabIdx, unused) -> {
            currentTab = tabIdx;
            updateWidgetVisibility();
        });
        tabPanel.addTab(Component.literal("RUCHER"));
        // The count in this label is fixed when init() runs and does not follow later changes to
        // the list.
        tabPanel.addTab(Component.literal("ABEILLES (" + bees.size() + "/" + maxBees + ")"));
        addRenderableWidget(tabPanel);

        int tabContentY = contentY + 26;
        int rightX = contentX + 176;
        int rightW = 172;

        // Same offset as the EXTRACTION panel drawn in renderTab0Rucher, so the two harvest
        // buttons land inside that panel at +22 and +44.
        int actionY = tabContentY + 76;

        // Récolte de rayon
        harvestCombButton = new EryndorButton(rightX + 8, actionY + 22, rightW - 16, 20,
                Component.literal("Récolter Rayon"), btn -> {
                    PacketDistributor.sendToServer(new HiveActionPayload(hivePos, HiveActionPayload.ACTION_HARVEST_COMB));
                });
        // The enabled states come from the snapshot and are only recomputed when init() runs
        // again.
        harvestCombButton.active = honeyLevel >= 1;
        addRenderableWidget(harvestCombButton);

        // Récolte miel bouteille
        harvestBottleButton = new EryndorButton(rightX + 8, actionY + 44, rightW - 16, 20,
                Component.literal("Récolter Fiole"), btn -> {
                    PacketDistributor.sendToServer(new HiveActionPayload(hivePos, HiveActionPayload.ACTION_HARVEST_BOTTLE));
                });
        harvestBottleButton.active = honeyLevel >= 1;
        addRenderableWidget(harvestBottleButton);

        // Reproduction
        breedButton = new EryndorButton(contentX, tabContentY, contentW, 20,
                Component.literal("+ Reproduire la colonie (2 Fleurs)"), btn -> {
                    PacketDistributor.sendToServer(new HiveActionPayload(hivePos, HiveActionPayload.ACTION_BREED));
                });
        // Breeding needs at least two bees and a free slot. For example, 2 of 3 enables it, while
        // 3 of 3 or 1 of 3 disables it.
        breedButton.active = bees.size() >= 2 && bees.size() < maxBees;
        addRenderableWidget(breedButton);

        // Applies the visibility for the current tab on first open and after a re-init.
        updateWidgetVisibility();
    }

    /**
     * The null checks let this run before the buttons are created.
     */
    private void updateWidgetVisibility() {
        boolean isTab0 = currentTab == 0;

        if (harvestCombButton != null) harvestCombButton.visible = isTab0;
        if (harvestBottleButton != null) harvestBottleButton.visible = isTab0;
        if (breedButton != null) breedButton.visible = !isTab0;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The base screen draws first; the tab content, the buttons and then the tab header are
        // painted over it in that order, so the buttons sit on top of the panels.
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        int contentX = startX + 16;
        int contentY = startY + 30;
        int tabContentY = contentY + 26;
        int contentW = windowWidth - 32;

        if (currentTab == 0) {
            renderTab0Rucher(guiGraphics, contentX, tabContentY);
            // Render dynamic buttons within Tab 0
            if (harvestCombButton != null && harvestCombButton.visible) {
                harvestCombButton.render(guiGraphics, mouseX, mouseY, partialTick);
            }
            if (harvestBottleButton != null && harvestBottleButton.visible) {
                harvestBottleButton.render(guiGraphics, mouseX, mouseY, partialTick);
            }
        } else {
            renderTab1Abeilles(guiGraphics, contentX, tabContentY, contentW);
            // Render dynamic button within Tab 1
            if (breedButton != null && breedButton.visible) {
                breedButton.render(guiGraphics, mouseX, mouseY, partialTick);
            }
        }

        if (tabPanel != null && tabPanel.visible) {
            tabPanel.render(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * The left column of width 166 starts at contentX and the right column of width 172 starts 176
     * further right, leaving a 10 pixel gap.
     */
    private void renderTab0Rucher(GuiGraphics guiGraphics, int contentX, int tabContentY) {
        int leftW = 166;
        int rightX = contentX + 176;
        int rightW = 172;

        // ── COLONNE GAUCHE : Abeilles + Fleurs ──

        // Panneau Colonie
        RenderUtils.drawFlatRect(guiGraphics, contentX, tabContentY, leftW, 80, -15460837, -14473423);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("COLONIE"), contentX + 10, tabContentY + 8, -16711834);
        guiGraphics.renderItem(new ItemStack(Items.HONEYCOMB), contentX + leftW - 24, tabContentY + 6);

        String beeText = "Abeilles : " + bees.size() + " / " + maxBees;
        RenderUtils.drawLabel(guiGraphics, font, Component.literal(beeText), contentX + 10, tabContentY + 26, -1);

        // Mini barre de capacité de la colonie
        int cellBarX = contentX + 10;
        int cellBarY = tabContentY + 40;
        int cellBarW = leftW - 20;
        // With leftW 166 the bar is 146 wide. For maxBees 3 each cell gets 48 pixels and is drawn
        // 46 wide, so a 2 pixel gap shows between cells. The cells at indexes below bees.size()
        // use the filled colors.
        int cellW = cellBarW / maxBees;
        for (int i = 0; i < maxBees; i++) {
            boolean active = i < bees.size();
            RenderUtils.drawFlatRect(guiGraphics, cellBarX + i * cellW, cellBarY, cellW - 2, 8, active ? -19712 : -15921647, active ? -10929 : -14473423);
        }

        RenderUtils.drawLabel(guiGraphics, font, Component.literal("Voir onglet 'Abeilles'"), contentX + 10, tabContentY + 56, -6446678);

        // Panneau Environnement
        int flowerY = tabContentY + 86;
        RenderUtils.drawFlatRect(guiGraphics, contentX, flowerY, leftW, 76, -15460837, -14473423);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("ENVIRONNEMENT"), contentX + 10, flowerY + 8, -16711834);
        guiGraphics.renderItem(new ItemStack(Items.POPPY), contentX + leftW - 24, flowerY + 6);

        // Texte Fleurs
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("Fleurs (10 blocs) :"), contentX + 10, flowerY + 26, -1);
        if (hasFlowersNearby) {
            RenderUtils.drawBadge(guiGraphics, font, "PRODUCTION ACTIVE", contentX + 10, flowerY + 42, -15849450, -16711834);
            RenderUtils.drawLabel(guiGraphics, font, Component.literal("Cycle : 11 min 37s / miel"), contentX + 10, flowerY + 58, -9407620);
        } else {
            RenderUtils.drawBadge(guiGraphics, font, "AUCUNE FLEUR", contentX + 10, flowerY + 42, -13824498, -52412);
            RenderUtils.drawLabel(guiGraphics, font, Component.literal("Plantez des fleurs proche"), contentX + 10, flowerY + 58, -9407620);
        }

        // ── COLONNE DROITE : Réserve de Miel + Actions ──

        // Panneau Réserve de Miel
        RenderUtils.drawFlatRect(guiGraphics, rightX, tabContentY, rightW, 70, -15460837, -14473423);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("RÉSERVE DE MIEL"), rightX + 10, tabContentY + 8, -16711834);
        guiGraphics.renderItem(new ItemStack(Items.HONEY_BOTTLE), rightX + rightW - 24, tabContentY + 6);

        String honeyText = "Niveau : " + honeyLevel + " / " + maxHoney;
        RenderUtils.drawLabel(guiGraphics, font, Component.literal(honeyText), rightX + 10, tabContentY + 26, -1);

        int gaugeX = rightX + 10;
        int gaugeY = tabContentY + 40;
        int gaugeW = rightW - 20;
        RenderUtils.drawFlatRect(guiGraphics, gaugeX, gaugeY, gaugeW, 10, -15921647, -14473423);
        if (honeyLevel > 0) {
            // The gauge is 152 wide. For honey 2 of 5 the ratio is 0.4, so fill is 60 and the
            // inner bar is drawn 58 wide at gaugeX + 1. The floor of 2 keeps fill - 2 from going
            // negative.
            float ratio = (float) honeyLevel / maxHoney;
            int fill = Math.max(2, (int) (gaugeW * ratio));
            RenderUtils.drawFlatRect(guiGraphics, gaugeX + 1, gaugeY + 1, fill - 2, 8, -19712, -10929);
        }

        // This uses the same threshold as the harvest buttons' active flags, so the message and
        // the button state agree.
        if (honeyLevel >= 1) {
            RenderUtils.drawLabel(guiGraphics, font, Component.literal("Prêt pour la récolte !"), rightX + 10, tabContentY + 54, -16711834);
        } else {
            RenderUtils.drawLabel(guiGraphics, font, Component.literal("Ruche vide (0/5)..."), rightX + 10, tabContentY + 54, -9407620);
        }

        // Panneau actions (les boutons eux-mêmes seront rendus dans render())
        int actionY = tabContentY + 76;
        RenderUtils.drawFlatRect(guiGraphics, rightX, actionY, rightW, 86, -15460837, -14473423);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("EXTRACTION"), rightX + 10, actionY + 6, -16711834);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("1 niveau requis / récolte"), rightX + 10, actionY + 68, -6446678);
    }

    private void renderTab1Abeilles(GuiGraphics guiGraphics, int contentX, int tabContentY, int contentW) {
        // Leaves room for the breed button drawn above the list.
        int listY = tabContentY + 26;

        if (bees.isEmpty()) {
            RenderUtils.drawFlatRect(guiGraphics, contentX, listY, contentW, 120, -15460837, -14473423);
            RenderUtils.drawLabel(guiGraphics, font, Component.literal("Aucune abeille dans la ruche."), contentX + 20, listY + 30, -26368);
            RenderUtils.drawLabel(guiGraphics, font, Component.literal("Utilisez un œuf d'apparition sur la ruche pour en introduire !"), contentX + 20, listY + 48, -6446678);
            return;
        }

        // Grille de 2 abeilles par ligne
        int colW = (contentW - 6) / 2;
        int rowH = 34;

        for (int i = 0; i < bees.size(); i++) {
            BeeEntry b = bees.get(i);
            int col = i % 2;
            int row = i / 2;
            int bx = contentX + col * (colW + 6);
            int by = listY + row * (rowH + 4);

            // Panneau fond
            RenderUtils.drawFlatRect(guiGraphics, bx, by, colW, rowH, -15460837, -14473423);

            // Icône Rayon de miel (Bee)
            guiGraphics.renderItem(new ItemStack(Items.HONEYCOMB), bx + 4, by + 4);

            // Rôle et Titre
            int roleColor = -19712; // Ouvrière par défaut
            if (b.isBaby()) {
                roleColor = -16711834;
            } else if (b.role().contains("Vénérable")) {
                roleColor = -43691; // Rouge clair
            } else if (b.role().contains("Reine")) {
                roleColor = -10496; // Doré
            }
            RenderUtils.drawLabel(guiGraphics, font, Component.literal(b.role()), bx + 24, by + 4, roleColor);

            // Âge et durée
            String ageStr = formatDuration(b.ageMinutes()) + " / " + formatDuration(b.maxAgeMinutes());
            RenderUtils.drawLabel(guiGraphics, font, Component.literal(ageStr), bx + 24, by + 14, -6446678);

            // Mini barre de vie restante
            int barX = bx + 24;
            int barY = by + 24;
            int barW = colW - 32;
            RenderUtils.drawFlatRect(guiGraphics, barX, barY, barW, 4, -15921647, -14473423);
            // Remaining life is clamped at 0, so a bee past its maximum age shows an empty bar.
            // For age 30 of 120, the ratio is 0.75 and the bar is 139 wide, so fill is 104.
            float lifeRatio = Math.max(0f, 1f - ((float) b.ageMinutes() / (float) b.maxAgeMinutes()));
            int fill = (int) (barW * lifeRatio);
            if (fill > 0) {
                // Above half life the bar is green, above a fifth it uses the honey color, and
                // otherwise the warning color. The ratio 0.75 from the example takes the first
                // color.
                int barCol = lifeRatio > 0.5f ? -16711834 : (lifeRatio > 0.2f ? -19712 : -52412);
                RenderUtils.drawFlatRect(guiGraphics, barX, barY, fill, 4, barCol, barCol);
            }
        }
    }

    /**
     * Picks the two largest units and drops the smaller ones. For example, 45 gives "45m", 90
     * gives "1h 30m", 120 gives "2h", and 1500 gives "1j 1h", dropping the leftover minutes once a
     * full day is reached.
     */
    private static String formatDuration(int minutes) {
        if (minutes < 60) return minutes + "m";
        int hours = minutes / 60;
        if (hours < 24) {
            int remM = minutes % 60;
            return remM > 0 ? hours + "h " + remM + "m" : hours + "h";
        }
        int days = hours / 24;
        int remH = hours % 24;
        return remH > 0 ? days + "j " + remH + "h" : days + "j";
    }
}
