/*
 * Client-side workbench screen with two tabs. The recipes tab lists recipes from
 * CraftClassicItemMessage.RECIPES, filtered by the allowed ids, a category and a search text, and
 * counts ingredients from the player's main inventory plus a local copy of the workbench storage.
 * Starting a craft plays a progress animation of about 60 ticks in tick(), and only then sends
 * CraftClassicItemMessage to the server. The storage tab draws the player inventory and the
 * storage side by side, and sends each slot click as ClickClassicWorkbenchSlotMessage. Public
 * setters replace the storage, cursor and inventory snapshots. init, render, mouseClicked and
 * mouseScrolled each recompute the same layout from the same constants, so any coordinate change
 * must be made in all of them.
 */
package fr.belretix.eryndorrpcore.client.gui;

import fr.sunl1nx.eryndorrp.coreui.api.screen.EryndorScreen;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorButton;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorTabPanel;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorTextBox;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpcore.network.classiccrafting.ClickClassicWorkbenchSlotMessage;
import fr.belretix.eryndorrpcore.network.classiccrafting.CraftClassicItemMessage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Crafting interface for the Classic Workbench, with a recipes tab and
 * a storage tab.
 */
public class ClassicWorkbenchScreen extends EryndorScreen {

    /**
     * Position of the workbench block, sent with every craft and slot-click packet so the server
     * can tell which workbench is meant.
     */
    private final BlockPos blockPos;

    // Data states
    private final List<Integer> allowedRecipes;
    /**
     * Filled by the constructor and setStorage. Besides being drawn, it is summed by
     * getInventoryCount, so its contents change which recipes appear craftable.
     */
    private final List<ItemStack> storage = new ArrayList<>(); // 72 slots
    /**
     * Used only to draw the storage tab's 6x6 grid. Indices past its size fall back to the live
     * player inventory while drawing.
     */
    private final List<ItemStack> playerInventory = new ArrayList<>(); // 36 slots
    /**
     * Stack held on the cursor. While it is non-empty, hover tooltips are suppressed, and onClose
     * sends a close notice to the server.
     */
    private ItemStack carriedStack = ItemStack.EMPTY;

    // Search and filters states
    private int tab = 0; // 0 = Recipes, 1 = Storage
    /**
     * Index of the category pill in drawing order. filterRecipes maps 1, 2 and 3 to substring
     * tests on the recipe's category key, and 0 applies no category test.
     */
    private int selectedCategory = 0; // 0 = All, 1 = Survival, 2 = Tools, 3 = Weapons
    /**
     * Must stay below filteredRecipes.size() whenever that list is non-empty, because render,
     * startCrafting and the quantity spinner all call filteredRecipes.get(selectedRecipeIndex).
     * filterRecipes resets it to 0 when it falls out of range.
     */
    private int selectedRecipeIndex = 0; // Index in filteredRecipes
    /**
     * Number of crafts requested, kept between 1 and 64 by the spinner. It is reset to 1 on a tab
     * switch, a category change or a new recipe selection.
     */
    private int craftQuantity = 1;

    // Widgets
    private EryndorTabPanel tabPanel;
    private EryndorTextBox searchBox;
    private EryndorButton craftButton;
    /**
     * Vertical pixel offset of the recipe grid. mouseScrolled clamps it to [0, maxRecipeScroll],
     * and filterRecipes resets it to 0.
     */
    private float recipeScroll = 0f; // Scroll of the left recipes grid

    // Crafting and animation states
    private final List<CraftClassicItemMessage.Recipe> filteredRecipes = new ArrayList<>();
    /**
     * While true, mouse clicks are refused, hover highlights are off, the search box is hidden and
     * tick() advances craftProgress.
     */
    private boolean isCrafting = false;
    private float craftProgress = 0f; // 0 to 100
    /**
     * craftingRecipeId and craftingQuantity are captured when crafting starts, so the packet sent
     * when it finishes carries those values.
     */
    private int craftingRecipeId = -1;
    private int craftingQuantity = 1;

    // Layout Params
    private static final int WIN_W = 420;
    private static final int WIN_H = 260;
    private static final int PAD   = 8;
    /**
     * Worked layout: contentW = 420 - 2*8 = 404 and contentH = 260 - 28 - 8 = 224. Each tab's
     * panels are therefore 224 - 24 = 200 high, and the recipe grid is 200 - 46 = 154 high.
     */
    private static final int HEADER_H = 28;

    /**
     * Leaves the recipe details card 404 - 190 - 6 = 208 pixels wide, and the grid inside this
     * panel 190 - 8 = 182 wide.
     */
    private static final int LEFT_PANEL_W = 190;
    /**
     * The storage tab's left panel is narrower than the recipes panel, so its right card is 404 -
     * 160 - 6 = 238 wide.
     */
    private static final int STORAGE_PANEL_W = 160;

    // Grid configuration (Left Recipes Grid)
    private static final int GRID_COLS = 4;
    /**
     * The row and column pitch is CELL_SIZE + CELL_GAP = 45. Four columns use 4*40 + 3*5 = 175 of
     * the 182-pixel grid width.
     */
    private static final int CELL_SIZE = 40;
    private static final int CELL_GAP = 5;

    /**
     * allowedRecipes is kept as the caller's list, not copied. A null initialStorage leaves the
     * storage empty.
     */
    public ClassicWorkbenchScreen(BlockPos pos, List<Integer> allowedRecipes, List<ItemStack> initialStorage) {
        super(Component.translatable("block.eryndorrp_core.classic_workbench"));
        this.blockPos = pos;
        this.allowedRecipes = allowedRecipes;
        if (initialStorage != null) {
            this.storage.addAll(initialStorage);
        }
    }

    /**
     * Replaces whatever screen is currently open with a new workbench screen for the given block.
     */
    public static void open(BlockPos pos, List<Integer> allowedRecipes, List<ItemStack> storage) {
        Minecraft.getInstance().setScreen(new ClassicWorkbenchScreen(pos, allowedRecipes, storage));
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    // Replaces the displayed storage contents
    public void setStorage(List<ItemStack> newStorage) {
        // Adds the given stack references as they are, unlike setCarried and setPlayerInventory,
        // which copy each stack. A null list leaves the storage empty.
        storage.clear();
        if (newStorage != null) {
            storage.addAll(newStorage);
        }
    }

    /**
     * Copies the stack so later changes to the caller's object do not show here; null becomes
     * ItemStack.EMPTY.
     */
    public void setCarried(ItemStack carried) {
        this.carriedStack = carried != null ? carried.copy() : ItemStack.EMPTY;
    }

    /**
     * Null entries become ItemStack.EMPTY, so the storage-tab renderer can call isEmpty() on every
     * element without a null check.
     */
    public void setPlayerInventory(List<ItemStack> newInv) {
        playerInventory.clear();
        if (newInv != null) {
            for (ItemStack s : newInv) {
                playerInventory.add(s != null ? s.copy() : ItemStack.EMPTY);
            }
        }
    }

    @Override
    public void onClose() {
        // Only when something is on the cursor, a slot index of -1 is sent with the storage flag
        // false and click type 0. The local cursor is then cleared so render no longer draws it.
        if (carriedStack != null && !carriedStack.isEmpty()) {
            // Slot index -1 tells the server the screen closed while holding a stack
            PacketDistributor.sendToServer(new ClickClassicWorkbenchSlotMessage(blockPos, -1, false, 0));
            this.carriedStack = ItemStack.EMPTY;
        }
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        // The layout code below reads startX and startY after super.init(), together with these
        // dimensions.
        this.windowWidth = WIN_W;
        this.windowHeight = WIN_H;
        super.init();

        // Sync player main inventory (36 slots)
        Player player = Minecraft.getInstance().player;
        if (player != null) {
            playerInventory.clear();
            // Copies at most the first 36 slots, and fewer if the inventory is smaller. The copies
            // keep this snapshot independent of the live stacks.
            for (int i = 0; i < 36 && i < player.getInventory().getContainerSize(); i++) {
                playerInventory.add(player.getInventory().getItem(i).copy());
            }
            // Sync carried stack
            this.carriedStack = player.containerMenu.getCarried().copy();
        }

        // Same content rectangle as in render and mouseClicked: it starts PAD in from the window
        // edge and below the 28-pixel header.
        int contentX = startX + PAD;
        int contentY = startY + HEADER_H;
        int contentW = windowWidth - PAD * 2;
        int contentH = windowHeight - HEADER_H - PAD;

        // 1. Main Tab Panel (Recipes / Storage)
        tabPanel = new EryndorTabPanel(contentX, contentY, contentW, 20, (idx, comp) -> {
            // Tab-switch callback: idx 0 is recipes and 1 is storage, matching the order of addTab
            // below.
            tab = idx;
            // The quantity is reset so a value chosen for one recipe does not carry over after
            // switching tabs.
            craftQuantity = 1;
            updateWidgetVisibility();
            playClickSound();
        });
        tabPanel.addTab(Component.translatable("gui.eryndorrp_core.classic_workbench.tab.recipes"));
        tabPanel.addTab(Component.translatable("gui.eryndorrp_core.classic_workbench.tab.storage"));
        addRenderableWidget(tabPanel);

        // 2. Left Side Search Box (for Recipes)
        int panelL = contentX;
        // The panels start 24 pixels below the content top, under the 20-pixel tab strip plus a
        // 4-pixel gap.
        int panelT = contentY + 24;
        int panelW = LEFT_PANEL_W;
        int panelH = contentH - 24;

        // Placed at panelT + 22, below the category pills that span panelT + 4 to panelT + 19. It
        // is 182 wide, matching the recipe grid.
        searchBox = new EryndorTextBox(font, panelL + 4, panelT + 22, panelW - 8, 16, 
            Component.translatable("gui.eryndorrp_core.classic_workbench.search"));
        // Limits the search text to 24 characters.
        searchBox.setMaxLength(24);
        // Every text change rebuilds filteredRecipes and resets the grid scroll.
        searchBox.setResponder(this::filterRecipes);
        addRenderableWidget(searchBox);

        // 3. Right Side Craft Button
        int rightCardX = panelL + panelW + 6;
        int rightCardW = contentW - panelW - 6;
        int controlY = panelT + panelH - 26;

        // 58 = card padding 8 + quantity box width 46 + a 4-pixel gap, so the button sits right of
        // the spinner drawn in renderRecipesTab. Its width is 208 - 64 = 144.
        int craftBtnX = rightCardX + 58;
        int craftBtnW = rightCardW - 64;
        craftButton = new EryndorButton(craftBtnX, controlY, craftBtnW, 22, 
            Component.translatable("gui.eryndorrp_core.classic_workbench.btn.craft"), btn -> startCrafting());
        addRenderableWidget(craftButton);

        // Initialize recipes list
        filterRecipes("");
        // Runs after the widgets exist, so the search box and button get their visibility for the
        // starting tab.
        updateWidgetVisibility();
    }

    /**
     * Rebuilds filteredRecipes from scratch using allowedRecipes, selectedCategory and the search
     * text, in the order of CraftClassicItemMessage.RECIPES.
     */
    private void filterRecipes(String search) {
        filteredRecipes.clear();
        // Lower-cased and trimmed. An empty or all-space query lets every remaining recipe
        // through.
        String query = search.toLowerCase().trim();

        for (CraftClassicItemMessage.Recipe r : CraftClassicItemMessage.RECIPES) {
            // Must be in allowedRecipes
            if (!allowedRecipes.contains(r.id())) continue;

            // Category match on the recipe's category key
            if (selectedCategory == 1 && !r.categoryKey().contains("survival")) continue;
            // The categories are substring tests, so any category key containing "tools" anywhere
            // passes category 2.
            if (selectedCategory == 2 && !r.categoryKey().contains("tools")) continue;
            if (selectedCategory == 3 && !r.categoryKey().contains("weapons")) continue;

            // Search match
            ItemStack stack = new ItemStack(r.output());
            // Searches the output's displayed name in lower case, so a query of "pick" matches any
            // output whose hover name contains it.
            String name = stack.getHoverName().getString().toLowerCase();
            if (!query.isEmpty() && !name.contains(query)) continue;

            // A recipe is added only after passing the allowed-id, category and search checks.
            filteredRecipes.add(r);
        }

        // Safety check: Ensure selectedRecipeIndex is valid
        if (selectedRecipeIndex >= filteredRecipes.size()) {
            // Reset only when out of range. Otherwise the same position is kept, even if it now
            // points at a different recipe than before the filter.
            selectedRecipeIndex = 0;
        }
        // Back to the top, so a shorter list is never left scrolled past its end.
        this.recipeScroll = 0f;
    }

    /**
     * The search box hides during crafting. The craft button stays visible on the recipes tab so
     * it can show the "EN COURS..." label.
     */
    private void updateWidgetVisibility() {
        boolean onRecipes = (tab == 0 && !isCrafting);
        if (searchBox != null) {
            searchBox.setVisible(onRecipes);
            searchBox.setEditable(onRecipes);
        }
        if (craftButton != null) {
            craftButton.visible = (tab == 0);
        }
    }

    private void startCrafting() {
        // Ignored with no recipe listed or while a craft is already running.
        if (filteredRecipes.isEmpty() || isCrafting) return;
        CraftClassicItemMessage.Recipe recipe = filteredRecipes.get(selectedRecipeIndex);

        // Checked against the client-side counts from getInventoryCount. If anything is missing,
        // nothing happens and no sound plays.
        if (hasAllIngredients(recipe, craftQuantity)) {
            isCrafting = true;
            craftProgress = 0f;
            craftingRecipeId = recipe.id();
            // Captured here because craftQuantity can change later; the completion packet uses
            // this value.
            craftingQuantity = craftQuantity;
            updateWidgetVisibility();
            playClickSound();
        }
    }

    @Override
    public void tick() {
        // Runs once per client tick. Each tick adds 100/60, about 1.67, so the bar fills in about
        // 60 ticks, roughly three seconds at 20 ticks per second.
        super.tick();
        if (isCrafting) {
            // Animate crafting: reaches 100% after 60 ticks
            craftProgress += 100f / 60f;

            if (craftProgress >= 100f) {
                // Finished crafting!
                CraftClassicItemMessage.Recipe recipe = CraftClassicItemMessage.RECIPES.get(craftingRecipeId);
                // The request goes out only when the animation ends. This screen never removes
                // ingredients or adds the output itself.
                PacketDistributor.sendToServer(new CraftClassicItemMessage(craftingRecipeId, blockPos, craftingQuantity));
                // Clearing the flag and calling updateWidgetVisibility brings the search box back
                // and unlocks clicks.
                isCrafting = false;
                craftProgress = 0f;
                updateWidgetVisibility();
                // Plays as soon as the request is sent, without waiting for any server reply.
                playSuccessSound();
            }
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // The base screen draws first, and the tab contents are drawn over it.
        super.render(g, mouseX, mouseY, pt);

        int contentX = startX + PAD;
        int contentY = startY + HEADER_H;
        int contentW = windowWidth - PAD * 2;
        int contentH = windowHeight - HEADER_H - PAD;

        // Each tab renderer returns the stack under the mouse, or EMPTY, and it is used for the
        // tooltip below.
        ItemStack hoveredStack = ItemStack.EMPTY;

        if (tab == 0) {
            hoveredStack = renderRecipesTab(g, contentX, contentY, contentW, contentH, mouseX, mouseY);
        } else {
            hoveredStack = renderStorageTab(g, contentX, contentY, contentW, contentH, mouseX, mouseY);
        }

        // Render widgets manually
        if (tabPanel != null && tabPanel.visible) {
            // Drawn after the tab contents, so the tab strip, search box and craft button appear
            // on top of the panel backgrounds.
            tabPanel.render(g, mouseX, mouseY, pt);
        }
        if (searchBox != null && searchBox.visible) {
            searchBox.render(g, mouseX, mouseY, pt);
        }
        if (craftButton != null && craftButton.visible) {
            craftButton.render(g, mouseX, mouseY, pt);
        }

        // Render Carried Item under cursor
        Player player = Minecraft.getInstance().player;
        // Prefers the locally synced cursor stack, and falls back to the player's container menu
        // when it is empty.
        ItemStack carried = (this.carriedStack != null && !this.carriedStack.isEmpty()) 
            ? this.carriedStack 
            : (player != null ? player.containerMenu.getCarried() : ItemStack.EMPTY);

        if (!carried.isEmpty()) {
            // The 8-pixel offset centers the 16-pixel item icon on the mouse pointer.
            g.renderFakeItem(carried, mouseX - 8, mouseY - 8);
            g.renderItemDecorations(font, carried, mouseX - 8, mouseY - 8);
        }

        // Render Tooltip for hovered item
        if (carried.isEmpty() && !hoveredStack.isEmpty()) {
            // Tooltips show only when the cursor holds nothing, so they never cover a dragged
            // item.
            g.renderTooltip(font, hoveredStack, mouseX, mouseY);
        }
    }

    /**
     * Returns the hovered stack. As a side effect, it sets the craft button's active state and
     * label on every frame.
     */
    private ItemStack renderRecipesTab(GuiGraphics g, int contentX, int contentY, int contentW, int contentH, int mouseX, int mouseY) {
        ItemStack hovered = ItemStack.EMPTY;

        int panelL = contentX;
        int panelT = contentY + 24;
        int panelW = LEFT_PANEL_W;
        int panelH = contentH - 24;

        // 1. Left Recipes Panel Background
        RenderUtils.drawFlatRect(g, panelL, panelT, panelW, panelH, -15460837, -14473423);

        // Draw Categories Pills above Search Box
        String[] catLabels = {"TOUT", "SURVIE", "OUTILS", "ARMES"};
        // Widths plus three 3-pixel gaps total 173, which fits in the 182-pixel panel interior.
        // mouseClicked repeats these exact values for hit testing.
        int[] pillWidths = {38, 42, 42, 42};
        int pillX = panelL + 4;
        int pillY = panelT + 4;

        for (int c = 0; c < 4; c++) {
            boolean isSel = (selectedCategory == c);
            int pw = pillWidths[c];
            // Hover is suppressed while crafting. Bounds include both edges, and the pill is 15
            // pixels high.
            boolean isHov = !isCrafting && mouseX >= pillX && mouseX <= pillX + pw &&
                            mouseY >= pillY && mouseY <= pillY + 15;

            // Selection takes priority over hover for both the fill and the border.
            int bg = isSel ? -15455462 : (isHov ? -14473423 : -15921647);
            int border = isSel ? -16711834 : -14473423;

            RenderUtils.drawFlatRect(g, pillX, pillY, pw, 15, bg, border);
            RenderUtils.drawCenteredText(g, font, Component.literal(catLabels[c]), pillX + pw / 2, pillY + 4, 
                isSel ? -16711834 : -9407620);

            pillX += pw + 3;
        }

        // Draw Grid of Recipes
        int gridX = panelL + 4;
        // The grid starts at panelT + 42, below the pills (4 to 19) and the search box (22 to 38).
        int gridY = panelT + 42;
        int gridW = panelW - 8;
        int gridH = panelH - 46;

        // Example: 9 recipes make ceil(9/4) = 3 rows, or 135 pixels, which fits in 154, so
        // maxRecipeScroll is 0. 17 recipes make 5 rows, or 225 pixels, giving a maximum scroll of
        // 71.
        int totalRows = (int) Math.ceil(filteredRecipes.size() / (double) GRID_COLS);
        float maxRecipeScroll = Math.max(0f, totalRows * (CELL_SIZE + CELL_GAP) - gridH);

        // The scissor clips cells that are partly scrolled out of the grid rectangle. It is turned
        // off again after the loop.
        g.enableScissor(gridX, gridY, gridX + gridW, gridY + gridH);

        for (int i = 0; i < filteredRecipes.size(); i++) {
            CraftClassicItemMessage.Recipe recipe = filteredRecipes.get(i);

            int row = i / GRID_COLS;
            int col = i % GRID_COLS;
            int x = gridX + col * (CELL_SIZE + CELL_GAP);
            // Scrolling moves every cell up by the whole-pixel part of recipeScroll.
            int y = gridY + row * (CELL_SIZE + CELL_GAP) - (int) recipeScroll;

            // Cells that lie completely above or below the visible grid are skipped.
            if (y + CELL_SIZE < gridY || y > gridY + gridH) continue;

            boolean isSelected = (i == selectedRecipeIndex);
            // Also requires the mouse to be inside the grid rectangle, so the clipped part of a
            // cell at the edge does not highlight.
            boolean isHovered = !isCrafting && mouseX >= x && mouseX <= x + CELL_SIZE && 
                                mouseY >= y && mouseY <= y + CELL_SIZE && mouseY >= gridY && mouseY <= gridY + gridH;

            int cellBg = isSelected ? -15455462 : (isHovered ? -14473423 : -15921647);
            int cellBorder = isSelected ? -16711834 : (isHovered ? -12564394 : -14473423);

            RenderUtils.drawFlatRect(g, x, y, CELL_SIZE, CELL_SIZE, cellBg, cellBorder);

            // The cell shows one craft's output, including its count badge.
            ItemStack outStack = new ItemStack(recipe.output(), recipe.outputCount());
            // (40 - 16) / 2 = 12 centers the 16-pixel icon in the 40-pixel cell.
            g.renderFakeItem(outStack, x + (CELL_SIZE - 16) / 2, y + (CELL_SIZE - 16) / 2);
            g.renderItemDecorations(font, outStack, x + (CELL_SIZE - 16) / 2, y + (CELL_SIZE - 16) / 2);

            if (isHovered) {
                hovered = outStack;
            }
        }
        g.disableScissor();

        // Draw scrollbar for recipes grid
        if (maxRecipeScroll > 0) {
            int trackX = panelL + panelW - 4;
            // The thumb is proportional to the visible share. For 5 rows: 154*154/225 = 105 pixels
            // after integer division. It is never shorter than 16.
            int thumbHeight = Math.max(16, gridH * gridH / (totalRows * (CELL_SIZE + CELL_GAP)));
            // recipeScroll / maxRecipeScroll gives 0 at the top and 1 at the bottom, so the thumb
            // moves from gridY to gridY + gridH - thumbHeight.
            int thumbY = gridY + (int)((gridH - thumbHeight) * (recipeScroll / maxRecipeScroll));
            g.fill(trackX, gridY, trackX + 2, gridY + gridH, -15921647);
            g.fill(trackX, thumbY, trackX + 2, thumbY + thumbHeight, -16711834);
        }

        // 2. Right Preview & Details Panel
        int rightCardX = panelL + panelW + 6;
        int rightCardW = contentW - panelW - 6;

        RenderUtils.drawFlatRect(g, rightCardX, panelT, rightCardW, panelH, -15460837, -14473423);

        // Returning early avoids filteredRecipes.get on an empty list and leaves the craft button
        // inactive.
        if (filteredRecipes.isEmpty()) {
            RenderUtils.drawCenteredText(g, font, Component.literal("AUCUNE RECETTE"), 
                rightCardX + rightCardW / 2, panelT + 60, -9407620);
            if (craftButton != null) craftButton.active = false;
            return hovered;
        }

        CraftClassicItemMessage.Recipe selectedRecipe = filteredRecipes.get(selectedRecipeIndex);
        // The preview count scales with the quantity. For example, an output of 4 with quantity 3
        // shows 12.
        ItemStack outStack = new ItemStack(selectedRecipe.output(), selectedRecipe.outputCount() * craftQuantity);

        int cardPad = 8;

        // A. Crafting Status Header
        RenderUtils.drawLabel(g, font, Component.literal("PROCESSUS DE FABRICATION :"), rightCardX + cardPad, panelT + 6, -9407620);
        String statusText = isCrafting ? "EN COURS..." : "EN ATTENTE";
        int statusColor = isCrafting ? -16711834 : -7829368;
        RenderUtils.drawTitleBody(g, font, Component.literal(statusText), rightCardX + cardPad, panelT + 18, statusColor);

        // B. Animated Crafting Progress Bar
        int barX = rightCardX + cardPad;
        int barY = panelT + 34;
        int barW = rightCardW - cardPad * 2;

        // Bar background
        RenderUtils.drawFlatRect(g, barX, barY, barW, 6, -15921647, -14473423);

        if (isCrafting) {
            // The inner width is barW - 2 = 190 with a 208-pixel card, so 50% progress fills 95
            // pixels.
            int fillW = (int)((barW - 2) * (craftProgress / 100f));
            if (fillW > 0) {
                g.fill(barX + 1, barY + 1, barX + 1 + fillW, barY + 5, -16711834);
            }
        }

        // C. Crafted Product Slot
        int outSlotX = rightCardX + cardPad;
        int outSlotY = panelT + 46;
        RenderUtils.drawFlatRect(g, outSlotX, outSlotY, 32, 32, -15921647, -16711834);
        g.renderFakeItem(outStack, outSlotX + (32 - 16) / 2, outSlotY + (32 - 16) / 2);
        g.renderItemDecorations(font, outStack, outSlotX + (32 - 16) / 2, outSlotY + (32 - 16) / 2);

        if (mouseX >= outSlotX && mouseX <= outSlotX + 32 && mouseY >= outSlotY && mouseY <= outSlotY + 32) {
            hovered = outStack;
        }

        // Output Stack Name next to the slot
        String name = outStack.getHoverName().getString();
        // Names wider than rightCardW - 50 (158 pixels here) are cut to 152 pixels and get "..",
        // so they stay inside the card.
        if (font.width(name) > rightCardW - 50) {
            name = font.plainSubstrByWidth(name, rightCardW - 56) + "..";
        }
        RenderUtils.drawTitleBody(g, font, Component.literal(name), rightCardX + cardPad + 38, panelT + 46, -1);

        // D. Ingredients Requirements Slots
        int sepY = panelT + 84;
        g.fill(rightCardX + cardPad, sepY, rightCardX + rightCardW - cardPad, sepY + 1, -14473423);

        int ingStartY = sepY + 4;
        RenderUtils.drawLabel(g, font, Component.literal("COMPOSANTS REQUIS :"), rightCardX + cardPad, ingStartY, -9407620);

        int ingSlotSize = 26;
        int ingSpacing = 6;
        int ingRowY = ingStartY + 12;

        // Feeds the craft button's active state below and is false while a craft is running.
        boolean canCraft = hasAllIngredients(selectedRecipe, craftQuantity) && !isCrafting;

        for (int k = 0; k < selectedRecipe.inputs().size(); k++) {
            CraftClassicItemMessage.Ingredient ing = selectedRecipe.inputs().get(k);
            // Slots are laid out left to right at a 32-pixel pitch, in the recipe's input order.
            int ix = rightCardX + cardPad + k * (ingSlotSize + ingSpacing);

            int count = getInventoryCount(ing);
            int req = ing.count() * craftQuantity;
            // The required amount scales with the quantity. For example, 2 per craft times 3 needs
            // 6, and holding 5 shows a red "5/6" badge.
            boolean hasEnough = count >= req;

            // Slot Background
            int ingBg = hasEnough ? -15455462 : -13954028;
            int ingBorder = hasEnough ? -16711834 : -48043;

            RenderUtils.drawFlatRect(g, ix, ingRowY, ingSlotSize, ingSlotSize, ingBg, ingBorder);

            // Ingredient Icon
            ItemStack ingStack = ing.getDisplayStack();
            g.renderFakeItem(ingStack, ix + (ingSlotSize - 16) / 2, ingRowY + (ingSlotSize - 16) / 2);

            // Display counts below (e.g. 4/1)
            String countBadge = count + "/" + req;
            int badgeCol = hasEnough ? -16711834 : -48043;
            RenderUtils.drawCenteredText(g, font, Component.literal(countBadge), ix + ingSlotSize / 2, ingRowY + ingSlotSize + 2, badgeCol);

            // Hovering an ingredient replaces any earlier hovered stack, so its tooltip wins.
            if (mouseX >= ix && mouseX <= ix + ingSlotSize && mouseY >= ingRowY && mouseY <= ingRowY + ingSlotSize) {
                hovered = ingStack;
            }
        }

        // E. Quantity Control Box (- Qty +) and Craft Button
        int controlY = panelT + panelH - 26;

        // Quantity Spin Box
        int qtyBoxX = rightCardX + cardPad;
        // The 46-pixel box holds a minus zone at x+2..14, the count centered at x+23 and a plus
        // zone at x+32..44. mouseClicked tests the same zones.
        RenderUtils.drawFlatRect(g, qtyBoxX, controlY, 46, 22, -15921647, -14473423);

        // Minus Button [-]
        boolean hoverMinus = !isCrafting && mouseX >= qtyBoxX + 2 && mouseX <= qtyBoxX + 14 && 
                             mouseY >= controlY + 2 && mouseY <= controlY + 20;
        RenderUtils.drawCenteredText(g, font, Component.literal("-"), qtyBoxX + 8, controlY + 7, 
            hoverMinus ? -16711834 : -9407620);

        // Qty Text
        RenderUtils.drawCenteredText(g, font, Component.literal(String.valueOf(craftQuantity)), 
            qtyBoxX + 23, controlY + 7, -1);

        // Plus Button [+]
        int maxQty = getMaxCraftableQuantity(selectedRecipe);
        // Only picks the plus sign's color. mouseClicked applies the same limit when the plus zone
        // is clicked.
        boolean canIncrease = craftQuantity < maxQty && craftQuantity < 64 && !isCrafting;
        boolean hoverPlus = !isCrafting && mouseX >= qtyBoxX + 32 && mouseX <= qtyBoxX + 44 && 
                            mouseY >= controlY + 2 && mouseY <= controlY + 20;
        int plusColor = canIncrease ? (hoverPlus ? -16711834 : -9407620) : -12303292;
        RenderUtils.drawCenteredText(g, font, Component.literal("+"), qtyBoxX + 38, controlY + 7, plusColor);

        // Sync craft button active state and label
        if (craftButton != null) {
            // Recomputed every frame from current counts, so the button follows inventory and
            // storage changes without any extra event.
            craftButton.active = canCraft;
            // The label shows "EN COURS..." while a craft runs, "FABRIQUER" when it can be
            // crafted, and "MANQUANT" otherwise.
            craftButton.setMessage(isCrafting ? Component.literal("EN COURS...") : (canCraft ? Component.literal("FABRIQUER") : Component.literal("MANQUANT")));
        }

        return hovered;
    }

    /**
     * Draws the player inventory and the storage grid, and returns the hovered stack. The grid
     * formulas must match the storage branch of mouseClicked.
     */
    private ItemStack renderStorageTab(GuiGraphics g, int contentX, int contentY, int contentW, int contentH, int mouseX, int mouseY) {
        ItemStack hovered = ItemStack.EMPTY;

        int panelL = contentX;
        int panelT = contentY + 24;
        int panelW = STORAGE_PANEL_W;
        int panelH = contentH - 24;

        // 1. Left Panel: Player Inventory (6x6)
        RenderUtils.drawFlatRect(g, panelL, panelT, panelW, panelH, -15460837, -14473423);
        RenderUtils.drawTitleBody(g, font, Component.literal("INVENTAIRE JOUEUR"), panelL + 8, panelT + 6, -16711834);

        // Six 22-pixel columns starting 14 pixels in span 132 pixels, inside the 160-pixel panel.
        int pStartX = panelL + 14;
        int pStartY = panelT + 26;
        int slotSize = 22;

        Player player = Minecraft.getInstance().player;
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                // Row-major index from 0 to 35. For example, row 2, column 3 gives 15, the same id
                // mouseClicked sends for that cell.
                int slotId = row * 6 + col;
                int x = pStartX + col * slotSize;
                int y = pStartY + row * slotSize;

                boolean isHovered = mouseX >= x && mouseX <= x + slotSize && mouseY >= y && mouseY <= y + slotSize;
                int slotBg = isHovered ? -14473423 : -15921647;
                int slotBorder = isHovered ? -16711834 : -14473423;

                RenderUtils.drawFlatRect(g, x, y, slotSize - 2, slotSize - 2, slotBg, slotBorder);

                ItemStack stack = ItemStack.EMPTY;
                // Uses the snapshot first, and for indices beyond it falls back to the player's
                // live inventory when a player exists.
                if (slotId < playerInventory.size()) {
                    stack = playerInventory.get(slotId);
                } else if (player != null && slotId < player.getInventory().getContainerSize()) {
                    stack = player.getInventory().getItem(slotId);
                }

                if (!stack.isEmpty()) {
                    g.renderFakeItem(stack, x + 2, y + 2);
                    g.renderItemDecorations(font, stack, x + 2, y + 2);
                    // A tooltip target is set only when the cursor is empty.
                    if (isHovered && carriedStack.isEmpty()) {
                        hovered = stack;
                    }
                }
            }
        }

        // 2. Right Panel: Storage Internal (72 slots, 8x9 grid)
        int rightCardX = panelL + panelW + 6;
        int rightCardW = contentW - panelW - 6;

        RenderUtils.drawFlatRect(g, rightCardX, panelT, rightCardW, panelH, -15460837, -14473423);
        
        // Counts occupied slots, not items, so three stacks of 64 show as 3/72.
        int count = 0;
        for (ItemStack s : storage) {
            if (!s.isEmpty()) count++;
        }
        String countStr = "STOCKAGE ÉTABLI (" + count + "/72)";
        RenderUtils.drawTitleBody(g, font, Component.literal(countStr), rightCardX + 8, panelT + 6, -16711834);

        // Render Storage Grid 8x9 (72 slots)
        int sStartX = rightCardX + 10;
        int sStartY = panelT + 18;
        int sSlotSize = 22;

        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 9; col++) {
                int slotId = row * 9 + col;
                // With these constants every cell fits: the last column ends at rightCardX + 208
                // against a limit of rightCardX + 234, and the last row ends at panelT + 194
                // against panelT + 196.
                int x = sStartX + col * sSlotSize;
                int y = sStartY + row * sSlotSize;

                // Safety: skip if beyond panel bounds
                if (x + sSlotSize > rightCardX + rightCardW - 4 || y + sSlotSize > panelT + panelH - 4) continue;

                boolean isHovered = mouseX >= x && mouseX <= x + sSlotSize && mouseY >= y && mouseY <= y + sSlotSize;
                int slotBg = isHovered ? -14473423 : -15921647;
                int slotBorder = isHovered ? -16711834 : -14473423;

                RenderUtils.drawFlatRect(g, x, y, sSlotSize - 2, sSlotSize - 2, slotBg, slotBorder);

                // An index past the end of a shorter storage list draws an empty slot frame.
                if (slotId < storage.size()) {
                    ItemStack stack = storage.get(slotId);
                    if (!stack.isEmpty()) {
                        g.renderFakeItem(stack, x + 3, y + 3);
                        g.renderItemDecorations(font, stack, x + 3, y + 3);
                        if (isHovered && carriedStack.isEmpty()) {
                            hovered = stack;
                        }
                    }
                }
            }
        }

        return hovered;
    }

    /**
     * Sums matching stack counts across the player's main inventory and the local storage copy,
     * and returns 0 when there is no client player. It is called for each ingredient from render,
     * hasAllIngredients and getMaxCraftableQuantity.
     */
    private int getInventoryCount(CraftClassicItemMessage.Ingredient ingredient) {
        if (minecraft == null || minecraft.player == null) return 0;
        Player player = minecraft.player;

        int count = 0;
        // 1. Player Inventory items
        for (ItemStack stack : player.getInventory().items) {
            if (ingredient.matches(stack)) {
                count += stack.getCount();
            }
        }

        // 2. Workbench Storage items
        for (ItemStack stack : storage) {
            if (ingredient.matches(stack)) {
                count += stack.getCount();
            }
        }

        return count;
    }

    /**
     * Returns false at the first ingredient short of ing.count() * qty. A recipe with no inputs
     * always passes.
     */
    private boolean hasAllIngredients(CraftClassicItemMessage.Recipe recipe, int qty) {
        for (CraftClassicItemMessage.Ingredient ing : recipe.inputs()) {
            if (getInventoryCount(ing) < ing.count() * qty) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes the minimum over ingredients of the whole crafts each allows, capped at 64. For
     * example, needing 3 of one item with 10 held gives 3, and needing 2 of another with 5 held
     * gives 2, so the result is 2. Ingredients with a count of 0 are ignored.
     */
    private int getMaxCraftableQuantity(CraftClassicItemMessage.Recipe recipe) {
        int maxQty = 64;
        for (CraftClassicItemMessage.Ingredient ing : recipe.inputs()) {
            int count = getInventoryCount(ing);
            int req = ing.count();
            if (req > 0) {
                maxQty = Math.min(maxQty, count / req);
            }
        }
        // Never below 1, even when an ingredient is missing, so the spinner's limit stays at least
        // at its lowest value.
        return Math.max(1, maxQty);
    }

    // Mouse interactions
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left and right clicks are handled here; other buttons go straight to the base
        // screen.
        if (button != 0 && button != 1) {
            return super.mouseClicked(mouseX, mouseY, button);
        }

        // Prevent interactions while crafting
        if (isCrafting) return false;

        // This layout must mirror render exactly, or clicks would land on different slots than the
        // ones drawn.
        int contentX = startX + PAD;
        int contentY = startY + HEADER_H;
        int contentW = windowWidth - PAD * 2;
        int contentH = windowHeight - HEADER_H - PAD;

        int panelL = contentX;
        int panelT = contentY + 24;
        int panelW = LEFT_PANEL_W;
        int panelH = contentH - 24;

        if (tab == 0) {
            // Recipes Tab Clicks
            if (button != 0) return super.mouseClicked(mouseX, mouseY, button);

            // Handle category pills
            String[] catLabels = {"TOUT", "SURVIE", "OUTILS", "ARMES"};
            // These are copies of the pill data in renderRecipesTab and must be changed together
            // with it.
            int[] pillWidths = {38, 42, 42, 42};
            int pillX = panelL + 4;
            int pillY = panelT + 4;

            for (int c = 0; c < 4; c++) {
                int pw = pillWidths[c];
                if (mouseX >= pillX && mouseX <= pillX + pw && mouseY >= pillY && mouseY <= pillY + 15) {
                    // Picking a category resets the selection and quantity, then refilters using
                    // the current search text.
                    selectedCategory = c;
                    selectedRecipeIndex = 0;
                    craftQuantity = 1;
                    filterRecipes(searchBox != null ? searchBox.getValue() : "");
                    playClickSound();
                    return true;
                }
                pillX += pw + 3;
            }

            // Check grid recipes clicks
            int gridX = panelL + 4;
            int gridY = panelT + 42;
            int gridW = panelW - 8;
            int gridH = panelH - 46;

            // The outer bounds check drops clicks on cells that are scrolled out of the visible
            // grid.
            if (mouseX >= gridX && mouseX <= gridX + gridW && mouseY >= gridY && mouseY <= gridY + gridH) {
                for (int i = 0; i < filteredRecipes.size(); i++) {
                    int row = i / GRID_COLS;
                    int col = i % GRID_COLS;
                    int x = gridX + col * (CELL_SIZE + CELL_GAP);
                    int y = gridY + row * (CELL_SIZE + CELL_GAP) - (int) recipeScroll;

                    // Uses the same scrolled positions as rendering, so the clicked cell is the
                    // one drawn under the mouse.
                    if (mouseX >= x && mouseX <= x + CELL_SIZE && mouseY >= y && mouseY <= y + CELL_SIZE) {
                        selectedRecipeIndex = i;
                        craftQuantity = 1;
                        playClickSound();
                        return true;
                    }
                }
            }

            // Quantity spinner clicks
            if (!filteredRecipes.isEmpty()) {
                // Safe to index here because the list is non-empty and filterRecipes keeps the
                // index in range.
                CraftClassicItemMessage.Recipe recipe = filteredRecipes.get(selectedRecipeIndex);
                int rightCardX = panelL + panelW + 6;
                int controlY = panelT + panelH - 26;
                // Same position as in render: the card's left edge plus the card padding of 8.
                int qtyBoxX = rightCardX + 8;

                // Minus
                if (mouseX >= qtyBoxX + 2 && mouseX <= qtyBoxX + 14 && mouseY >= controlY + 2 && mouseY <= controlY + 20) {
                    // Stops at 1. The click is reported as handled even when nothing changes.
                    if (craftQuantity > 1) {
                        craftQuantity--;
                        playClickSound();
                    }
                    return true;
                }

                // Plus
                if (mouseX >= qtyBoxX + 32 && mouseX <= qtyBoxX + 44 && mouseY >= controlY + 2 && mouseY <= controlY + 20) {
                    // Uses the same limit as the plus sign's color in render: below the craftable
                    // maximum and below 64.
                    int maxCanCraft = getMaxCraftableQuantity(recipe);
                    if (craftQuantity < maxCanCraft && craftQuantity < 64) {
                        craftQuantity++;
                        playClickSound();
                    }
                    return true;
                }
            }
        } else if (tab == 1) {
            // Storage Tab Clicks

            // Click type sent to the server
            int clickType = 0; // 0 = Left click, 1 = Right click, 2 = Shift-click
            // Shift takes precedence, so a shift right-click is sent as 2.
            if (hasShiftDown()) {
                clickType = 2;
            } else if (button == 1) {
                clickType = 1;
            }

            // Left panel: Player Inventory (6x6 grid)
            int pStartX = panelL + 14;
            int pStartY = panelT + 26;
            int slotSize = 22;

            for (int row = 0; row < 6; row++) {
                for (int col = 0; col < 6; col++) {
                    // The grid index is sent with the storage flag false. A point on a shared edge
                    // is given to the earlier slot in loop order.
                    int slotId = row * 6 + col;
                    int x = pStartX + col * slotSize;
                    int y = pStartY + row * slotSize;

                    if (mouseX >= x && mouseX <= x + slotSize && mouseY >= y && mouseY <= y + slotSize) {
                        // Nothing changes locally. The shown stacks change only when the setters
                        // receive new contents.
                        PacketDistributor.sendToServer(new ClickClassicWorkbenchSlotMessage(blockPos, slotId, false, clickType));
                        playClickSound();
                        return true;
                    }
                }
            }

            // Right panel: Storage Grid (8x9 grid)
            int rightCardX = panelL + STORAGE_PANEL_W + 6;
            // Uses STORAGE_PANEL_W because this tab's left panel is narrower than panelW
            // (LEFT_PANEL_W) computed above.
            int sStartX = rightCardX + 10;
            int sStartY = panelT + 18;
            int sSlotSize = 22;

            for (int row = 0; row < 8; row++) {
                for (int col = 0; col < 9; col++) {
                    // Row-major storage index from 0 to 71, sent with the storage flag true.
                    int slotId = row * 9 + col;
                    int x = sStartX + col * sSlotSize;
                    int y = sStartY + row * sSlotSize;

                    if (mouseX >= x && mouseX <= x + sSlotSize && mouseY >= y && mouseY <= y + sSlotSize) {
                        PacketDistributor.sendToServer(new ClickClassicWorkbenchSlotMessage(blockPos, slotId, true, clickType));
                        playClickSound();
                        return true;
                    }
                }
            }
        }

        // Clicks that hit no handled zone fall through to the base screen, including clicks on the
        // widgets.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // On the recipes tab, the wheel scrolls the grid wherever the mouse is in the window.
        if (tab == 0) {
            int totalRows = (int) Math.ceil(filteredRecipes.size() / (double) GRID_COLS);
            int contentH = windowHeight - HEADER_H - PAD;
            // Same grid height as render: 224 - 24 - 46 = 154.
            int gridH = contentH - 24 - 46;
            float maxRecipeScroll = Math.max(0f, totalRows * (CELL_SIZE + CELL_GAP) - gridH);

            // Each wheel notch moves 16 pixels, and a positive scrollY scrolls toward the top. The
            // result is clamped, so scrolling with no overflow leaves it at 0.
            recipeScroll = Math.max(0f, Math.min(maxRecipeScroll, recipeScroll - (float) scrollY * 16f));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    // Sounds
    private void playClickSound() {
        // Plays the standard UI button click at normal pitch.
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
    }

    private void playSuccessSound() {
        // Plays the level-up sound at pitch 0.8 when a craft request is sent.
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.PLAYER_LEVELUP, 0.8f));
    }
}
