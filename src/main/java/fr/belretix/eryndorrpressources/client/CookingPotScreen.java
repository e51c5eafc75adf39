/*
 * Draws the cooking pot container screen and a recipe panel beside it. The main window holds a
 * fuel column with a gauge, two cooking groups (A on top, B below), each with three inputs, a
 * plate slot, a progress bar and an output, and the player inventory. The panel lists recipes from
 * CookingPotBlockEntity three at a time, and recipeScrollOffs (0 to 1) picks the first visible
 * recipe. Rendering, hovering and clicking each recompute the same row geometry (24 px below the
 * top, 46 px per row), so they must change together. Clicking a recipe's output icon sends a menu
 * button id to the server, and hovering a recipe draws a ghost of its needs over a cooking group.
 */
package fr.belretix.eryndorrpressources.client;

import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpressources.block.entity.CookingPotBlockEntity;
import fr.belretix.eryndorrpressources.world.inventory.CookingPotMenu;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FastColor;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;

public class CookingPotScreen extends AbstractContainerScreen<CookingPotMenu> {
    /**
     * Panel width used for placement, card width, the hover hit box and the scroller's x position,
     * so changing it moves all of them.
     */
    private static final int RECIPE_BOOK_WIDTH = 156;
    /**
     * Visible rows: at 46 px each, three rows span from 24 to 162 px below the panel top, which is
     * the 138 px the scroller covers.
     */
    private static final int RECIPES_PER_PAGE = 3;

    private static final int BG_DARK = 0xFF0D0E11;
    private static final int CARD_BG = 0xFF14161B;
    private static final int BORDER_COLOR = 0xFF232731;
    private static final int ACCENT_COLOR = 0xFF00FF66; // Neon Vert
    private static final int TEXT_WHITE = 0xFFFFFFFF;
    private static final int TEXT_MUTED = 0xFF70737C;
    private static final int SLOT_BG = FastColor.ARGB32.color(255, 18, 20, 26);
    private static final int SLOT_BORDER = FastColor.ARGB32.color(255, 36, 40, 52);

    /**
     * Fraction of the scroll range, kept in 0..1 by every writer; read by getStartIndexFromScroll
     * and by the knob drawing.
     */
    private float recipeScrollOffs;
    /**
     * True only between a press on the scroller and the next mouse release; while true, drags move
     * the scroll position.
     */
    private boolean recipeScrolling;

    public CookingPotScreen(CookingPotMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Window size must be set here, before init runs, since every position method derives
        // leftPos and topPos from these fields.
        this.imageWidth = 176;
        this.imageHeight = 202;
        this.inventoryLabelY = 104;
    }

    @Override
    protected void init() {
        super.init();
    }

    /**
     * Prefers the left of the window with an 8 px gap, then the right side, then x = 4. Example:
     * width 640 gives leftPos 232 and preferredLeft 68, which is used. Width 480 gives
     * preferredLeft -12, and the right side at 336 exceeds maxX 320, so it returns 4 and overlaps
     * the window.
     */
    private int getRecipePanelX() {
        int leftPos = (this.width - this.imageWidth) / 2;
        int preferredLeft = leftPos - RECIPE_BOOK_WIDTH - 8;
        int minX = 4;
        int maxX = Math.max(minX, this.width - RECIPE_BOOK_WIDTH - 4);
        if (preferredLeft >= minX) return Math.min(preferredLeft, maxX);
        int rightSide = leftPos + this.imageWidth + 8;
        if (rightSide <= maxX) return rightSide;
        return minX;
    }

    private int getRecipeCount() {
        return CookingPotBlockEntity.getRecipeCount();
    }

    /**
     * With 7 recipes this is 4; with 3 or fewer it is 0, which turns scrolling off.
     */
    private int getMaxStartIndex() {
        return Math.max(0, getRecipeCount() - RECIPES_PER_PAGE);
    }

    private int getStartIndexFromScroll() {
        int maxStart = getMaxStartIndex();
        if (maxStart <= 0) return 0;
        // Rounds the fraction onto whole starting rows: offset 0.6 with maxStart 4 gives
        // round(2.4) = 2, showing recipes 2, 3 and 4.
        return Math.min(maxStart, Math.max(0, Math.round(this.recipeScrollOffs * maxStart)));
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Order matters: background, then recipe panel, then the container and its items, then the
        // ghost overlay above the real slot items, and tooltips last so they sit on top.
        this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        int recipePanelX = getRecipePanelX();
        int topPos = (this.height - this.imageHeight) / 2;

        renderRecipeBook(guiGraphics, recipePanelX, topPos, mouseX, mouseY);

        super.render(guiGraphics, mouseX, mouseY, partialTick);

        int hoveredRecipe = getHoveredRecipeIndex(mouseX, mouseY);
        if (hoveredRecipe >= 0) {
            // Ghost runs after super.render so its tinted icons cover whatever the slots already
            // show.
            renderRecipeGhostInCookingPot(guiGraphics, hoveredRecipe);
        }

        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int x, int y) {
        int leftPos = (this.width - this.imageWidth) / 2;
        int topPos = (this.height - this.imageHeight) / 2;

        // Cadre premium style Rôliste moderne
        RenderUtils.drawFlatRect(guiGraphics, leftPos, topPos, this.imageWidth, this.imageHeight, BG_DARK, BORDER_COLOR);
        RenderUtils.drawFlatRect(guiGraphics, leftPos, topPos, this.imageWidth, 20, CARD_BG, BORDER_COLOR);
        guiGraphics.drawString(this.font, Component.literal("MARMITE DE CUISSON").withStyle(ChatFormatting.BOLD), leftPos + 8, topPos + 6, TEXT_WHITE, false);
        drawMiniBadge(guiGraphics, "CUISINE", leftPos + this.imageWidth - 8, topPos + 5, CARD_BG, ACCENT_COLOR);

        // Colonne Fuel
        RenderUtils.drawFlatRect(guiGraphics, leftPos + 4, topPos + 24, 30, 76, CARD_BG, BORDER_COLOR);
        drawModernSlot(guiGraphics, leftPos + 11, topPos + 46); // Fuel slot
        int gaugeTop = topPos + 68;
        int gaugeHeight = 18;
        RenderUtils.drawFlatRect(guiGraphics, leftPos + 11, gaugeTop, 16, gaugeHeight, BG_DARK, BORDER_COLOR);
        
        // Jauge de combustible, remplie du bas vers le haut
        int fuelFill = this.menu.getFuelFill();
        if (fuelFill > 0) {
            // Scales fuelFill against 14 onto the 16 inner pixels: 7 gives (7/14) * 16 = 8 px. The
            // cap keeps values above 14 inside the gauge.
            int fillPx = Math.min(gaugeHeight - 2, (int) ((fuelFill / 14.0F) * (gaugeHeight - 2)));
            int orangeGradient = FastColor.ARGB32.color(255, 255, 128, 0);
            // The fill's bottom edge is fixed at the gauge's inner bottom and its top rises with
            // fillPx, so the bar grows upward.
            guiGraphics.fill(leftPos + 12, gaugeTop + gaugeHeight - 1 - fillPx,
                    leftPos + 26, gaugeTop + gaugeHeight - 1, orangeGradient);
        }

        // Grille de travail stylisée Pot A
        RenderUtils.drawFlatRect(guiGraphics, leftPos + 36, topPos + 24, 134, 36, CARD_BG, BORDER_COLOR);
        
        drawModernSlot(guiGraphics, leftPos + 40, topPos + 26); // A1
        drawModernSlot(guiGraphics, leftPos + 58, topPos + 26); // A2
        drawModernSlot(guiGraphics, leftPos + 76, topPos + 26); // A3
        guiGraphics.drawString(this.font, "+", leftPos + 93, topPos + 30, TEXT_MUTED, false);
        drawModernSlot(guiGraphics, leftPos + 100, topPos + 26); // A Plate
        
        drawModernSlot(guiGraphics, leftPos + 150, topPos + 26); // A Output

        // Barre de progression Pot A
        int pXa = leftPos + 120;
        int pYa = topPos + 30;
        RenderUtils.drawFlatRect(guiGraphics, pXa, pYa, 26, 8, BG_DARK, BORDER_COLOR);
        int pA = this.menu.getCookProgressPixelsA();
        if (pA > 0) {
            // Scales progress by 4/3 into the 24 px inner bar: 9 gives 12 px and 18 fills it.
            // Min(24, ...) clips anything larger.
            int pWidth = (int)(pA * 1.3333334F);
            guiGraphics.fill(pXa + 1, pYa + 1, pXa + 1 + Math.min(24, pWidth), pYa + 7, ACCENT_COLOR);
        }

        // Grille de travail stylisée Pot B
        RenderUtils.drawFlatRect(guiGraphics, leftPos + 36, topPos + 64, 134, 36, CARD_BG, BORDER_COLOR);
        
        drawModernSlot(guiGraphics, leftPos + 40, topPos + 66); // B1
        drawModernSlot(guiGraphics, leftPos + 58, topPos + 66); // B2
        drawModernSlot(guiGraphics, leftPos + 76, topPos + 66); // B3
        guiGraphics.drawString(this.font, "+", leftPos + 93, topPos + 70, TEXT_MUTED, false);
        drawModernSlot(guiGraphics, leftPos + 100, topPos + 66); // B Plate
        
        drawModernSlot(guiGraphics, leftPos + 150, topPos + 66); // B Output

        // Barre de progression Pot B
        int pXb = leftPos + 120;
        int pYb = topPos + 70;
        RenderUtils.drawFlatRect(guiGraphics, pXb, pYb, 26, 8, BG_DARK, BORDER_COLOR);
        int pB = this.menu.getCookProgressPixelsB();
        if (pB > 0) {
            int pWidth = (int)(pB * 1.3333334F);
            guiGraphics.fill(pXb + 1, pYb + 1, pXb + 1 + Math.min(24, pWidth), pYb + 7, ACCENT_COLOR);
        }

        // Inventaire joueur
        guiGraphics.drawString(this.font, Component.literal("INVENTAIRE").withStyle(ChatFormatting.BOLD), leftPos + 8, topPos + 104, TEXT_MUTED, false);
        RenderUtils.drawFlatRect(guiGraphics, leftPos + 4, topPos + 114, 168, 82, CARD_BG, BORDER_COLOR);
        // Three rows of nine main inventory slots at 18 px spacing, then a separate hotbar row at
        // y + 176.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawModernSlot(guiGraphics, leftPos + 8 + col * 18, topPos + 118 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            drawModernSlot(guiGraphics, leftPos + 8 + col * 18, topPos + 176);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Le titre et l'étiquette d'inventaire sont gérés de manière stylisée dans renderBg
    }

    /**
     * Draws an 18x18 border square with a 16x16 fill inset by one pixel, matching the item render
     * area at (x, y).
     */
    private static void drawModernSlot(GuiGraphics guiGraphics, int x, int y) {
        guiGraphics.fill(x - 1, y - 1, x + 17, y + 17, SLOT_BORDER);
        guiGraphics.fill(x, y, x + 16, y + 16, SLOT_BG);
    }

    private void renderRecipeBook(GuiGraphics guiGraphics, int x, int y, int mouseX, int mouseY) {
        int panelWidth = RECIPE_BOOK_WIDTH;
        int panelHeight = this.imageHeight;
        RenderUtils.drawFlatRect(guiGraphics, x, y, panelWidth, panelHeight, BG_DARK, BORDER_COLOR);
        RenderUtils.drawFlatRect(guiGraphics, x, y, panelWidth, 20, CARD_BG, BORDER_COLOR);
        guiGraphics.drawString(this.font, Component.literal("RECETTES").withStyle(ChatFormatting.BOLD), x + 8, y + 6, TEXT_WHITE, false);
        drawMiniBadge(guiGraphics, "AUTO", x + panelWidth - 8, y + 5, CARD_BG, ACCENT_COLOR);

        int start = getStartIndexFromScroll();
        // End is clamped so a final page with fewer than three recipes draws only the existing
        // ones.
        int end = Math.min(start + RECIPES_PER_PAGE, getRecipeCount());
        int hoveredRecipe = getHoveredRecipeIndex(mouseX, mouseY);
        int localRow = 0;
        for (int i = start; i < end; i++) {
            CookingPotBlockEntity.RecipeDefinition entry = CookingPotBlockEntity.getRecipeByIndex(i);
            // Row stride of 46 px is a 42 px card plus a 4 px gap, the same stride used by the
            // hover and click hit tests.
            int rowY = y + 24 + localRow * 46;
            // Hovered card gets a lighter fill and an accent border and title, using the same
            // index as the ghost overlay.
            int cardBg = i == hoveredRecipe ? 0xFF1A202C : CARD_BG;
            int cardBorder = i == hoveredRecipe ? ACCENT_COLOR : BORDER_COLOR;
            RenderUtils.drawFlatRect(guiGraphics, x + 4, rowY, panelWidth - 16, 42, cardBg, cardBorder);

            int titleColor = i == hoveredRecipe ? ACCENT_COLOR : TEXT_WHITE;
            guiGraphics.drawString(this.font, entry.displayName(), x + 8, rowY + 3, titleColor, false);

            // Output shown first at x + 8, which is the only clickable spot (see
            // tryClickRecipeResult), then the three inputs and, if the recipe needs one, the
            // container.
            drawItemSlot(guiGraphics, x + 8, rowY + 16, entry.outputItem(), entry.outputCount());
            guiGraphics.drawString(this.font, "<", x + 26, rowY + 20, TEXT_MUTED, false);
            drawItemSlot(guiGraphics, x + 33, rowY + 16, entry.input1(), entry.count1());
            drawItemSlot(guiGraphics, x + 51, rowY + 16, entry.input2(), entry.count2());
            drawItemSlot(guiGraphics, x + 69, rowY + 16, entry.input3(), entry.count3());
            if (entry.containerCount() > 0) {
                guiGraphics.drawString(this.font, "+", x + 87, rowY + 20, TEXT_MUTED, false);
                drawItemSlot(guiGraphics, x + 94, rowY + 16, entry.containerItem(), entry.containerCount());
            }
            localRow++;
        }

        // Track at the panel's right edge; its 138 px height and x offset are repeated in
        // isOverScroller and updateScrollOffsFromMouse.
        renderRecipeScroller(guiGraphics, x + panelWidth - 8, y + 24, 138);
        guiGraphics.drawString(this.font, "Shift+Clic: Remplir Max", x + 8, y + panelHeight - 14, TEXT_MUTED, false);
    }

    private void renderRecipeScroller(GuiGraphics guiGraphics, int x, int y, int height) {
        RenderUtils.drawFlatRect(guiGraphics, x, y, 4, height, CARD_BG, BORDER_COLOR);
        int knobHeight = 20;
        // Knob travels height - 20 = 118 px: an offset of 0.5 places it 59 px down.
        int knobY = y + (int) ((height - knobHeight) * this.recipeScrollOffs);
        guiGraphics.fill(x, knobY, x + 4, knobY + knobHeight, ACCENT_COLOR);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int recipePanelX = getRecipePanelX();
        int topPos = (this.height - this.imageHeight) / 2;
        // Recipe clicks take priority, then the scroller; anything else falls through to normal
        // slot handling.
        if (tryClickRecipeResult(mouseX, mouseY, recipePanelX, topPos)) return true;
        if (isOverScroller(mouseX, mouseY, recipePanelX, topPos)) {
            this.recipeScrolling = true;
            // Clicking the track jumps the knob to the cursor at once, before any drag.
            updateScrollOffsFromMouse(mouseY, topPos);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.recipeScrolling) {
            int topPos = (this.height - this.imageHeight) / 2;
            updateScrollOffsFromMouse(mouseY, topPos);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Cleared on any button's release so a drag never sticks.
        this.recipeScrolling = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (getMaxStartIndex() > 0) {
            // Each wheel notch moves one recipe: the step is 1 / maxStart. With maxStart 4 one
            // notch up lowers the offset by 0.25, and round(0.25 * 4) shifts the start by one.
            // Scrolling up decreases the offset.
            this.recipeScrollOffs = (float) Math.max(0.0D, Math.min(1.0D, this.recipeScrollOffs - (scrollY / getMaxStartIndex())));
            return true;
        }
        // When every recipe fits on one page, the wheel is left to the default handling.
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Hit-tests only the 16x16 output icon of each visible row. It returns true on a hit even when
     * no game mode is present, so the click is still consumed.
     */
    private boolean tryClickRecipeResult(double mouseX, double mouseY, int panelX, int topPos) {
        int start = getStartIndexFromScroll();
        int end = Math.min(start + RECIPES_PER_PAGE, getRecipeCount());
        int localRow = 0;
        for (int recipeIndex = start; recipeIndex < end; recipeIndex++) {
            int rowY = topPos + 24 + localRow * 46;
            int resultX = panelX + 8;
            int resultY = rowY + 16;
            if (mouseX >= resultX && mouseX < resultX + 16 && mouseY >= resultY && mouseY < resultY + 16) {
                if (this.minecraft != null && this.minecraft.gameMode != null) {
                    // Shift décale l'identifiant de 1000 pour demander un remplissage max
                    int buttonId = Screen.hasShiftDown() ? (recipeIndex + CookingPotMenu.BUTTON_SHIFT_OFFSET) : recipeIndex;
                    this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, buttonId);
                }
                return true;
            }
            localRow++;
        }
        return false;
    }

    private int getHoveredRecipeIndex(int mouseX, int mouseY) {
        int panelX = getRecipePanelX();
        int topPos = (this.height - this.imageHeight) / 2;
        int start = getStartIndexFromScroll();
        int end = Math.min(start + RECIPES_PER_PAGE, getRecipeCount());
        int localRow = 0;
        for (int recipeIndex = start; recipeIndex < end; recipeIndex++) {
            int rowY = topPos + 24 + localRow * 46;
            // Hover box spans panelX + 4 to panelX + 144, the same 140 px width as the drawn card,
            // and the card's 42 px height.
            if (mouseX >= panelX + 4 && mouseX < panelX + RECIPE_BOOK_WIDTH - 12 && mouseY >= rowY && mouseY < rowY + 42) {
                return recipeIndex;
            }
            localRow++;
        }
        return -1;
    }

    private boolean isGroupEmptyOrCompatible(int s1, int s2, int s3, int sP, CookingPotBlockEntity.RecipeDefinition recipe) {
        // Plate slot counts as compatible when the recipe needs no container.
        boolean pCompatible = recipe.containerCount() == 0 || slotCompatibleOrEmpty(sP, recipe.containerItem());
        return slotCompatibleOrEmpty(s1, recipe.input1()) && slotCompatibleOrEmpty(s2, recipe.input2()) && slotCompatibleOrEmpty(s3, recipe.input3()) && pCompatible;
    }

    /**
     * A slot is compatible if empty or holding the expected item. An expected POTION means a water
     * bottle as judged by isWaterBottle, not just any potion.
     */
    private boolean slotCompatibleOrEmpty(int slotIndex, Item expected) {
        ItemStack stack = this.menu.getSlot(slotIndex).getItem();
        if (stack.isEmpty()) return true;
        if (expected == Items.POTION) return CookingPotBlockEntity.isWaterBottle(stack);
        return stack.is(expected);
    }

    private void renderRecipeGhostInCookingPot(GuiGraphics guiGraphics, int recipeIndex) {
        CookingPotBlockEntity.RecipeDefinition recipe = CookingPotBlockEntity.getRecipeByIndex(recipeIndex);
        int leftPos = (this.width - this.imageWidth) / 2;
        int topPos = (this.height - this.imageHeight) / 2;

        // Détection de la grille ciblée
        int s1 = 1, s2 = 2, s3 = 3, sP = 4;
        int drawY = topPos + 26;
        
        // Group A is preferred. B is chosen only when A holds an incompatible item and B does not.
        // If both are blocked the ghost stays on A, where the blocking slot fails
        // slotHasOrReserve.
        if (!isGroupEmptyOrCompatible(s1, s2, s3, sP, recipe)) {
            if (isGroupEmptyOrCompatible(6, 7, 8, 9, recipe)) {
                s1 = 6; s2 = 7; s3 = 8; sP = 9;
                drawY = topPos + 66;
            }
        }

        // One shared pool for all four checks: when two inputs need the same item, the later check
        // sees only what the earlier ones left.
        Map<Item, Integer> inventoryCounts = buildInventoryCounts();
        boolean slot1Ok = slotHasOrReserve(s1, recipe.input1(), recipe.count1(), inventoryCounts);
        boolean slot2Ok = slotHasOrReserve(s2, recipe.input2(), recipe.count2(), inventoryCounts);
        boolean slot3Ok = slotHasOrReserve(s3, recipe.input3(), recipe.count3(), inventoryCounts);
        boolean plateOk = recipe.containerCount() == 0 || slotHasOrReserve(sP, recipe.containerItem(), recipe.containerCount(), inventoryCounts);

        renderGhostSlotRequirement(guiGraphics, leftPos + 40, drawY, recipe.input1(), recipe.count1(), slot1Ok);
        renderGhostSlotRequirement(guiGraphics, leftPos + 58, drawY, recipe.input2(), recipe.count2(), slot2Ok);
        renderGhostSlotRequirement(guiGraphics, leftPos + 76, drawY, recipe.input3(), recipe.count3(), slot3Ok);
        if (recipe.containerCount() > 0) {
            renderGhostSlotRequirement(guiGraphics, leftPos + 100, drawY, recipe.containerItem(), recipe.containerCount(), plateOk);
        }
    }

    private Map<Item, Integer> buildInventoryCounts() {
        Map<Item, Integer> counts = new HashMap<>();
        if (this.minecraft == null || this.minecraft.player == null) return counts;
        // Indices 0 to 35 are the player's main inventory and hotbar. Water bottles are keyed as
        // POTION so they line up with recipe entries that expect POTION.
        for (int i = 0; i < 36; i++) {
            ItemStack stack = this.minecraft.player.getInventory().getItem(i);
            if (stack.isEmpty()) continue;
            Item key = stack.getItem();
            if (CookingPotBlockEntity.isWaterBottle(stack)) key = Items.POTION;
            counts.merge(key, stack.getCount(), Integer::sum);
        }
        return counts;
    }

    /**
     * Occupied matching slot: only the shortfall is taken from the pool. Example: 2 in slot, 5
     * required, 4 available; needed is 3, the pool drops to 1, and the result is true. An empty
     * slot needs the full count from the pool, and a slot holding another item fails without
     * touching the pool.
     */
    private boolean slotHasOrReserve(int slotIndex, Item expected, int requiredCount, Map<Item, Integer> inventoryCounts) {
        ItemStack inSlot = this.menu.getSlot(slotIndex).getItem();
        boolean isMatch = !inSlot.isEmpty() && (expected == Items.POTION ? CookingPotBlockEntity.isWaterBottle(inSlot) : inSlot.is(expected));
        if (isMatch) {
            if (inSlot.getCount() >= requiredCount) return true;
            int needed = requiredCount - inSlot.getCount();
            int available = inventoryCounts.getOrDefault(expected, 0);
            if (available >= needed) {
                inventoryCounts.put(expected, available - needed);
                return true;
            }
            return false;
        }
        if (!inSlot.isEmpty()) return false;
        int available = inventoryCounts.getOrDefault(expected, 0);
        if (available < requiredCount) return false;
        inventoryCounts.put(expected, available - requiredCount);
        return true;
    }

    private void renderGhostSlotRequirement(GuiGraphics guiGraphics, int x, int y, Item item, int count, boolean ok) {
        drawItemSlot(guiGraphics, x, y, item, count);
        if (!ok) {
            // Strong red tint (alpha 140) for an unmet need and a faint green one (alpha 60) for a
            // met one, both drawn over the item icon.
            int redOverlay = FastColor.ARGB32.color(140, 220, 45, 45);
            guiGraphics.fill(x, y, x + 16, y + 16, redOverlay);
        } else {
            int greenOverlay = FastColor.ARGB32.color(60, 0, 255, 102);
            guiGraphics.fill(x, y, x + 16, y + 16, greenOverlay);
        }
    }

    private boolean isOverScroller(double mouseX, double mouseY, int panelX, int topPos) {
        int x = panelX + RECIPE_BOOK_WIDTH - 8;
        int y = topPos + 24;
        int height = 138;
        return mouseX >= x && mouseX < x + 4 && mouseY >= y && mouseY < y + height;
    }

    private void updateScrollOffsFromMouse(double mouseY, int topPos) {
        int y = topPos + 24;
        int height = 138;
        int knobHeight = 20;
        // Centres the knob on the cursor: mouseY at y + 10 gives 0 and y + 128 gives 1, and values
        // beyond are clamped.
        double raw = (mouseY - y - (knobHeight / 2.0D)) / (height - knobHeight);
        this.recipeScrollOffs = (float) Math.max(0.0D, Math.min(1.0D, raw));
    }

    private void drawMiniBadge(GuiGraphics guiGraphics, String text, int rightX, int topY, int bgColor, int textColor) {
        int textW = this.font.width(text);
        int padH = 4;
        int padV = 2;
        // Badge is right-aligned at rightX, with width equal to the text width plus 4 px padding
        // on each side; its border reuses the text color.
        int badgeW = textW + (padH * 2);
        int badgeH = 11;
        int startX = rightX - badgeW;
        RenderUtils.drawFlatRect(guiGraphics, startX, topY, badgeW, badgeH, bgColor, textColor);
        guiGraphics.drawString(this.font, text, startX + padH, topY + padV, textColor, false);
    }

    private void drawItemSlot(GuiGraphics guiGraphics, int x, int y, Item item, int count) {
        drawModernSlot(guiGraphics, x, y);
        // Null or air still leaves the empty slot frame drawn.
        if (item == null || item == Items.AIR) return;
        // POTION entries are shown as a water bottle built with PotionContents, while other items
        // use the requested count.
        ItemStack stack = item == Items.POTION ? PotionContents.createItemStack(Items.POTION, Potions.WATER) : new ItemStack(item, count);
        guiGraphics.renderItem(stack, x, y);
        // Count text and other decorations are drawn only when the count is above one.
        if (count > 1) guiGraphics.renderItemDecorations(this.font, stack, x, y);
    }
}
