/*
 * Client screen for a medicinal crafting table: the player picks a recipe from a filtered,
 * scrollable grid, sets a quantity, then plays a timed mini-game whose outcome is sent to the
 * server as a CraftMedicalItemMessage. A State field drives everything. SELECTING shows the search
 * box, category pills, grid and details card; PREPARING runs one of three mini-games chosen by
 * recipe id; SUCCESS and FAILURE show a result text and a back button. tick advances the game,
 * mouseClicked feeds it input and render draws it, all from the same shared fields, so they must
 * agree on state and on pixel positions. startPreparation is the only way into PREPARING, and
 * successCraft and failCraft are the only ways out.
 */
package fr.belretix.eryndorrpcore.client.gui;

import fr.sunl1nx.eryndorrp.coreui.api.screen.EryndorScreen;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorButton;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorTextBox;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpcore.network.medicalcrafting.CraftMedicalItemMessage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class MedicinalCraftingScreen extends EryndorScreen {

    /**
     * Included in every CraftMedicalItemMessage this screen sends.
     */
    private final BlockPos blockPos;
    /**
     * Recipe ids this screen may start. A recipe not listed is shown as not craftable, and
     * startPreparation refuses it even when the ingredients suffice.
     */
    private final List<Integer> allowedRecipes;
    private final boolean isPortable;

    private EryndorTextBox searchBox;
    /**
     * 0 = all, 1 = care, 2 = chemical, 3 = material. The index matches the pill order in the
     * selecting view and the checks in filterRecipes.
     */
    private int selectedCategory = 0;
    /**
     * Rebuilt in place by filterRecipes. render, mouseClicked and mouseScrolled all derive cell
     * positions from its order and size.
     */
    private final List<CraftMedicalItemMessage.Recipe> filteredRecipes = new ArrayList<>();

    /**
     * SELECTING is the browsing view and PREPARING runs the mini-game. SUCCESS and FAILURE are end
     * views, left only through the back button.
     */
    private enum State {
        SELECTING,
        PREPARING,
        SUCCESS,
        FAILURE
    }

    private State state = State.SELECTING;
    /**
     * Stored as an id, not a list index, so the selection survives refiltering while the recipe is
     * still listed.
     */
    private int selectedRecipeId = 0;
    /**
     * Multiplier for every ingredient requirement. The quantity buttons keep it between 1 and the
     * smaller of 64 and getMaxCraftableQuantity, and picking another recipe resets it to 1.
     */
    private int craftQuantity = 1;
    
    /**
     * Countdown in client ticks, set by startPreparation; reaching zero fails the craft. At 20
     * ticks per second, 200 ticks is 10 seconds.
     */
    private int gameTicks = 0;
    private final int maxGameTicks = 160;
    /**
     * Completion from 0 to 100, drawn as a bar. The thermal game accumulates it, while the needle
     * game recomputes it from successHits.
     */
    private float progress = 0f;
    /**
     * Degrees shown on the thermometer. Heating clicks add 10 up to 100, and each tick cools it
     * toward a floor of 15.
     */
    private float temperature = 20f;

    /**
     * Needle position from 0 to 100 along the track, bouncing between the ends. needleDirection
     * true means the value is increasing.
     */
    private float needlePos = 0f;
    private boolean needleDirection = true;
    /**
     * Clicks landed while the needle was inside the 42 to 58 window.
     */
    private int successHits = 0;
    private static final int REQUIRED_HITS = 4;

    /**
     * Stage 1 to 3, used only by the three-step recipe 14.
     */
    private int currentStep = 1;

    /**
     * Ticks the seal button has been held in step 3. Reaching 30 completes the craft, and each
     * released tick drains it by one.
     */
    private int sealHeldTicks = 0;
    private boolean isSealHolding = false;

    /**
     * Pixel offset of the recipe grid. mouseScrolled clamps it to 0 up to rows * 45 - gridH, and
     * each refilter resets it to 0.
     */
    private float recipeScroll = 0f;

    private EryndorButton startButton;
    private EryndorButton backButton;

    /**
     * Window and layout sizes in GUI pixels. render and mouseClicked each recompute the same
     * rectangles from these, so a change here affects drawing and hit-testing together.
     */
    private static final int WIN_W = 420;
    private static final int WIN_H = 260;
    private static final int PAD = 8;
    private static final int HEADER_H = 28;
    private static final int LEFT_PANEL_W = 190;
    private static final int GRID_COLS = 4;
    private static final int CELL_SIZE = 40;
    private static final int CELL_GAP = 5;

    public MedicinalCraftingScreen(BlockPos blockPos, List<Integer> allowedRecipes, boolean isPortable) {
        super(Component.translatable("block.eryndorrp_core.medicinal_crafting_table"));
        this.blockPos = blockPos;
        this.allowedRecipes = allowedRecipes;
        this.isPortable = isPortable;
    }

    /**
     * Replaces whatever screen is current on the client.
     */
    public static void open(BlockPos blockPos, List<Integer> allowedRecipes, boolean isPortable) {
        Minecraft.getInstance().setScreen(new MedicinalCraftingScreen(blockPos, allowedRecipes, isPortable));
    }

    /**
     * Linear search of the full recipe list by id. If no id matches it returns the first recipe,
     * so callers never get null as long as RECIPES is not empty.
     */
    private CraftMedicalItemMessage.Recipe getSelectedRecipe() {
        for (CraftMedicalItemMessage.Recipe recipe : CraftMedicalItemMessage.RECIPES) {
            if (recipe.id() == selectedRecipeId) return recipe;
        }
        return CraftMedicalItemMessage.RECIPES.get(0);
    }

    @Override
    protected void init() {
        // The window size is assigned before super.init(); the startX and startY values read below
        // are used only after that call.
        this.windowWidth = WIN_W;
        this.windowHeight = WIN_H;
        super.init();

        // contentH = 260 - 28 - 8 = 224, so the left panel spans 224 px below the header.
        int contentX = startX + PAD;
        int contentY = startY + HEADER_H;
        int contentW = windowWidth - PAD * 2;
        int contentH = windowHeight - HEADER_H - PAD;

        int panelL = contentX;
        int panelT = contentY;
        int panelW = LEFT_PANEL_W;

        searchBox = new EryndorTextBox(
                this.font,
                panelL + 4, panelT + 22, panelW - 8, 16,
                Component.translatable("gui.eryndorrp_core.classic_workbench.search")
        );
        searchBox.setMaxLength(24);
        // Each text change re-runs the filter with the new query, which also resets scrolling.
        searchBox.setResponder(this::filterRecipes);
        addRenderableWidget(searchBox);

        // The right card starts 6 px after the 190 px panel, so with contentW = 404 it is 208 px
        // wide. The start button fills it after 58 px reserved for the 46 px quantity box.
        int rightCardX = panelL + panelW + 6;
        int rightCardW = contentW - panelW - 6;
        int controlY = panelT + contentH - 26;

        int btnX = rightCardX + 58;
        int btnW = rightCardW - 64;

        startButton = new EryndorButton(
                btnX, controlY, btnW, 22,
                Component.translatable("gui.eryndorrp_core.medicinal_crafting.btn.start"),
                btn -> startPreparation()
        );
        addRenderableWidget(startButton);

        // Placed at a fixed spot below the result text. It only changes state; the next
        // startPreparation resets the mini-game fields.
        backButton = new EryndorButton(
                contentX + contentW / 2 - 60, contentY + 150, 120, 24,
                Component.literal("RETOUR"),
                btn -> {
                    state = State.SELECTING;
                    updateWidgetVisibility();
                    playClickSound();
                }
        );
        addRenderableWidget(backButton);

        // Fills the grid before the first render and hides the widgets that do not belong to the
        // starting state.
        filterRecipes("");
        updateWidgetVisibility();
    }

    /**
     * Returning false means opening this screen does not pause a singleplayer game.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Membership in category 1 is a fixed id list. Ids in none of the three lists appear only
     * under category 0.
     */
    private boolean isCareRecipe(int id) {
        return id == 0 || id == 1 || id == 2 || id == 3 || id == 8 || id == 14 || id == 15;
    }

    private boolean isChemicalRecipe(int id) {
        return id == 5 || id == 6 || id == 7 || id == 16 || id == 17 || id == 18;
    }

    private boolean isMaterialRecipe(int id) {
        return id == 10 || id == 11 || id == 13;
    }

    /**
     * Applies the category filter first, then a case-insensitive substring match of the query
     * against the output item's display name. An empty or blank query keeps every recipe in the
     * category. Example: the query " Ban " becomes "ban" and keeps any output whose name contains
     * it.
     */
    private void filterRecipes(String search) {
        filteredRecipes.clear();
        String q = search.toLowerCase().trim();
        for (CraftMedicalItemMessage.Recipe recipe : CraftMedicalItemMessage.RECIPES) {
            if (selectedCategory == 1 && !isCareRecipe(recipe.id())) continue;
            if (selectedCategory == 2 && !isChemicalRecipe(recipe.id())) continue;
            if (selectedCategory == 3 && !isMaterialRecipe(recipe.id())) continue;

            // The name comes from a fresh stack of the output item, so the match uses the
            // displayed, localized name.
            ItemStack stack = new ItemStack(recipe.output());
            String name = stack.getHoverName().getString().toLowerCase();
            if (!q.isEmpty() && !name.contains(q)) continue;
            
            filteredRecipes.add(recipe);
        }

        // Keeps the current selection if it is still listed, otherwise selects the first listed
        // recipe. With an empty list the old id stays, and the selecting view then skips the
        // details card.
        boolean foundSelected = false;
        for (CraftMedicalItemMessage.Recipe r : filteredRecipes) {
            if (r.id() == selectedRecipeId) {
                foundSelected = true;
                break;
            }
        }
        if (!foundSelected && !filteredRecipes.isEmpty()) {
            selectedRecipeId = filteredRecipes.get(0).id();
        }
        
        // Scroll goes back to the top because the old offset may lie beyond the new list's range.
        recipeScroll = 0f;
    }

    /**
     * The search box and start button exist only for browsing, the back button only for the two
     * end states. Every state change in this class is followed by a call here.
     */
    private void updateWidgetVisibility() {
        boolean onSelecting = (state == State.SELECTING);
        if (searchBox != null) {
            searchBox.setVisible(onSelecting);
            searchBox.setEditable(onSelecting);
        }
        if (startButton != null) {
            startButton.visible = onSelecting;
        }
        if (backButton != null) {
            backButton.visible = (state == State.SUCCESS || state == State.FAILURE);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Only PREPARING advances anything. The three branches below pick the game by recipe id,
        // using the same id groups as renderPreparingState, mouseClicked and getMethodName.
        if (state == State.PREPARING) {
            // The timer runs down first, so running out fails the craft even in a tick where
            // progress would have finished.
            gameTicks--;
            if (gameTicks <= 0) {
                failCraft();
                return;
            }
            CraftMedicalItemMessage.Recipe recipe = getSelectedRecipe();
            
            // Thermal game: each click adds 10 degrees and each tick removes 0.8. Progress grows
            // 0.8 per tick only inside 55 to 85, so a full bar needs 125 ticks in the zone out of
            // 200. Above 85, progress loses 0.4 per tick.
            if (recipe.id() == 0 || recipe.id() == 5 || recipe.id() == 8 || recipe.id() == 10 || recipe.id() == 11 || recipe.id() == 16 || recipe.id() == 17) {
                temperature = Math.max(15f, temperature - 0.8f);
                
                if (temperature >= 55f && temperature <= 85f) {
                    progress += 0.8f;
                } else if (temperature > 85f) {
                    progress = Math.max(0f, progress - 0.4f);
                    if (temperature >= 100f) {
                        failCraft();
                        return;
                    }
                }
                
                if (progress >= 100f) {
                    successCraft();
                }
            } 
            else if ((recipe.id() >= 1 && recipe.id() <= 3) || recipe.id() == 6 || recipe.id() == 7 || recipe.id() == 13 || recipe.id() == 15 || recipe.id() == 18) {
                // Needle speed: ids 1, 2 and 3 use their own id as the multiplier, 15 uses 2 and
                // the rest use 3. Example: id 2 gives 4.0 + 2 * 0.6 = 5.2 units per tick, so a
                // sweep from 0 to 100 takes about 20 ticks.
                float speedMultiplier = (recipe.id() == 15) ? 2.0f : (recipe.id() > 3 ? 3.0f : recipe.id());
                float speed = 4.0f + (speedMultiplier * 0.6f);
                
                // On reaching an end, the needle is clamped there and moves back the other way on
                // the next tick.
                if (needleDirection) {
                    needlePos += speed;
                    if (needlePos >= 100f) {
                        needlePos = 100f;
                        needleDirection = false;
                    }
                } else {
                    needlePos -= speed;
                    if (needlePos <= 0f) {
                        needlePos = 0f;
                        needleDirection = true;
                    }
                }

                // Progress is derived from hits rather than accumulated: 3 of 4 hits shows 75.
                progress = (successHits / (float) REQUIRED_HITS) * 100f;
                
                if (successHits >= REQUIRED_HITS) {
                    successCraft();
                }
            }
            else if (recipe.id() == 14) {
                // Step 1 works like the thermal game but cools 1.0 per tick and gains 1.2 per tick
                // in the zone. Reaching 50 therefore needs about 42 ticks in range, and progress
                // is pinned to exactly 50 on the step change.
                if (currentStep == 1) {
                    temperature = Math.max(15f, temperature - 1.0f);
                    if (temperature >= 55f && temperature <= 85f) {
                        progress += 1.2f;
                    }
                    if (progress >= 50f) {
                        // Entering step 2 resets the needle and the hit count, so hits from
                        // nowhere else carry into this stage.
                        currentStep = 2;
                        progress = 50f;
                        needlePos = 0f;
                        needleDirection = true;
                        successHits = 0;
                        playSuccessTickSound();
                    }
                } else if (currentStep == 2) {
                    // Fixed speed, with two hits needed. Each hit adds 12.5, taking progress from
                    // 50 to 75.
                    float speed = 5.5f;
                    if (needleDirection) {
                        needlePos += speed;
                        if (needlePos >= 100f) {
                            needlePos = 100f;
                            needleDirection = false;
                        }
                    } else {
                        needlePos -= speed;
                        if (needlePos <= 0f) {
                            needlePos = 0f;
                            needleDirection = true;
                        }
                    }
                    progress = 50f + ((successHits / 2f) * 25f);
                    if (successHits >= 2) {
                        currentStep = 3;
                        progress = 75f;
                        playSuccessTickSound();
                    }
                } else if (currentStep == 3) {
                    // Step 3 fills only while the seal button is held. 30 held ticks from empty
                    // finish the craft, each released tick gives one back, and progress maps 0 to
                    // 30 ticks onto 75 to 100.
                    if (isSealHolding) {
                        sealHeldTicks++;
                        progress = 75f + ((sealHeldTicks / 30f) * 25f);
                        if (sealHeldTicks >= 30) {
                            successCraft();
                        }
                    } else {
                        sealHeldTicks = Math.max(0, sealHeldTicks - 1);
                        progress = 75f + ((sealHeldTicks / 30f) * 25f);
                    }
                }
            }
        }
    }

    /**
     * Rechecks the same conditions that enable the start button, then resets every mini-game field
     * so nothing carries over from an earlier attempt. Recipe 14 gets 360 ticks (18 s) and all
     * others 200 (10 s).
     */
    private void startPreparation() {
        CraftMedicalItemMessage.Recipe recipe = getSelectedRecipe();
        if (hasAllIngredients(recipe, craftQuantity) && this.allowedRecipes.contains(recipe.id())) {
            state = State.PREPARING;
            progress = 0f;
            gameTicks = (recipe.id() == 14) ? 360 : 200;
            temperature = 20f;
            needlePos = 0f;
            needleDirection = true;
            successHits = 0;
            currentStep = 1;
            sealHeldTicks = 0;
            isSealHolding = false;
            updateWidgetVisibility();
            playClickSound();
        }
    }

    /**
     * Leaving PREPARING stops tick from driving the game, so one attempt sends one result message
     * from here. The message carries the selected id, the table position, the quantity chosen
     * before starting, and true as the outcome flag.
     */
    private void successCraft() {
        state = State.SUCCESS;
        playSuccessSound();
        PacketDistributor.sendToServer(new CraftMedicalItemMessage(selectedRecipeId, blockPos, craftQuantity, true));
        updateWidgetVisibility();
    }

    /**
     * Reached only from tick. It sends the same message as successCraft, with the flag false.
     */
    private void failCraft() {
        state = State.FAILURE;
        playFailSound();
        PacketDistributor.sendToServer(new CraftMedicalItemMessage(selectedRecipeId, blockPos, craftQuantity, false));
        updateWidgetVisibility();
    }

    /**
     * Draws the base screen first, then the panels for the current state, then the visible widgets
     * over those panels, and the tooltip last so it covers everything. Only the selecting view
     * reports a hovered stack.
     */
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        super.render(g, mouseX, mouseY, pt);

        int contentX = startX + PAD;
        int contentY = startY + HEADER_H;
        int contentW = windowWidth - PAD * 2;
        int contentH = windowHeight - HEADER_H - PAD;

        ItemStack hovered = ItemStack.EMPTY;

        if (state == State.SELECTING) {
            hovered = renderSelectingState(g, contentX, contentY, contentW, contentH, mouseX, mouseY);
        } else if (state == State.PREPARING) {
            renderPreparingState(g, contentX, contentY, contentW, contentH, mouseX, mouseY);
        } else if (state == State.SUCCESS) {
            renderSuccessState(g, contentX, contentY, contentW);
        } else if (state == State.FAILURE) {
            renderFailureState(g, contentX, contentY, contentW);
        }

        if (searchBox != null && searchBox.visible) {
            searchBox.render(g, mouseX, mouseY, pt);
        }
        if (startButton != null && startButton.visible) {
            startButton.render(g, mouseX, mouseY, pt);
        }
        if (backButton != null && backButton.visible) {
            backButton.render(g, mouseX, mouseY, pt);
        }

        if (!hovered.isEmpty()) {
            g.renderTooltip(this.font, hovered, mouseX, mouseY);
        }
    }

    /**
     * Returns the stack under the mouse, checking grid cells, the output slot and ingredient slots
     * in that order, so a later hit replaces an earlier one. It also sets startButton.active every
     * frame, which is how the button follows inventory changes.
     */
    private ItemStack renderSelectingState(GuiGraphics g, int contentX, int contentY, int contentW, int contentH, int mouseX, int mouseY) {
        ItemStack hovered = ItemStack.EMPTY;

        int panelL = contentX;
        int panelT = contentY;
        int panelW = LEFT_PANEL_W;
        int panelH = contentH;

        RenderUtils.drawFlatRect(g, panelL, panelT, panelW, panelH, -15460837, -14473423);

        String[] cats = { "TOUT", "SOINS", "CHIMIE", "MATÉRIEL" };
        int[] pillWidths = { 36, 40, 44, 54 };
        int pillX = panelL + 4;
        int pillY = panelT + 4;

        // Four pills are laid left to right with 2 px gaps: 36 + 40 + 44 + 54 + 6 = 180 px, within
        // the 182 px inner panel. mouseClicked repeats these widths for its hit test.
        for (int c = 0; c < 4; c++) {
            boolean isSel = (selectedCategory == c);
            int pw = pillWidths[c];
            boolean isHov = (mouseX >= pillX && mouseX <= pillX + pw && mouseY >= pillY && mouseY <= pillY + 15);
            int bg = isSel ? -15455462 : (isHov ? -14473423 : -15921647);
            int border = isSel ? -16711834 : -14473423;
            RenderUtils.drawFlatRect(g, pillX, pillY, pw, 15, bg, border);
            RenderUtils.drawCenteredText(g, this.font, Component.literal(cats[c]), pillX + pw / 2, pillY + 4, isSel ? -16711834 : (isHov ? -1 : -9407620));
            pillX += pw + 2;
        }

        int gridX = panelL + 4;
        int gridY = panelT + 42;
        int gridW = panelW - 8;
        int gridH = panelH - 46;

        // Example: 18 recipes make ceil(18 / 4) = 5 rows, or 5 * 45 = 225 px of content. With
        // gridH = 224 - 46 = 178, the maximum scroll is 47 px.
        int totalRows = (int) Math.ceil(filteredRecipes.size() / (double) GRID_COLS);
        float maxRecipeScroll = Math.max(0f, totalRows * (CELL_SIZE + CELL_GAP) - gridH);

        // The scissor clips cells that are partly scrolled out of the grid area.
        g.enableScissor(gridX, gridY, gridX + gridW, gridY + gridH);
        for (int i = 0; i < filteredRecipes.size(); i++) {
            CraftMedicalItemMessage.Recipe recipe = filteredRecipes.get(i);
            int row = i / GRID_COLS;
            int col = i % GRID_COLS;
            int x = gridX + col * (CELL_SIZE + CELL_GAP);
            int y = gridY + row * (CELL_SIZE + CELL_GAP) - (int) recipeScroll;

            // Cells that lie entirely outside the visible band are skipped.
            if (y + CELL_SIZE < gridY || y > gridY + gridH) continue;

            boolean isSelected = (recipe.id() == selectedRecipeId);
            // The extra grid-bounds test keeps a clipped, invisible part of a cell from counting
            // as hovered.
            boolean isHovered = mouseX >= x && mouseX <= x + CELL_SIZE && mouseY >= y && mouseY <= y + CELL_SIZE && mouseY >= gridY && mouseY <= gridY + gridH;

            int cellBg = isSelected ? -15455462 : (isHovered ? -14473423 : -15921647);
            int cellBorder = isSelected ? -16711834 : (isHovered ? -12564394 : -14473423);

            RenderUtils.drawFlatRect(g, x, y, CELL_SIZE, CELL_SIZE, cellBg, cellBorder);

            ItemStack outStack = new ItemStack(recipe.output());
            g.renderFakeItem(outStack, x + 12, y + 12);

            if (isHovered) {
                hovered = outStack;
            }
        }
        g.disableScissor();

        if (maxRecipeScroll > 0) {
            int trackX = panelL + panelW - 4;
            // The thumb size is the visible share of the content, with a minimum of 16 px: 178 *
            // 178 / 225 = 140 px in the 5-row example. Its top moves over the remaining 38 px in
            // proportion to recipeScroll.
            int thumbH = Math.max(16, gridH * gridH / (totalRows * (CELL_SIZE + CELL_GAP)));
            int thumbY = gridY + (int) ((gridH - thumbH) * (recipeScroll / maxRecipeScroll));
            g.fill(trackX, gridY, trackX + 2, gridY + gridH, -15921647);
            g.fill(trackX, thumbY, trackX + 2, thumbY + thumbH, -16711834);
        }

        int rightCardX = panelL + panelW + 6;
        int rightCardW = contentW - panelW - 6;
        RenderUtils.drawFlatRect(g, rightCardX, panelT, rightCardW, panelH, -15460837, -14473423);

        // When nothing matches the filter, only the empty right card is drawn.
        if (filteredRecipes.isEmpty()) {
            return hovered;
        }

        CraftMedicalItemMessage.Recipe recipe = getSelectedRecipe();
        ItemStack outStack = new ItemStack(recipe.output());

        int outSlotX = rightCardX + 8;
        int outSlotY = panelT + 8;
        RenderUtils.drawFlatRect(g, outSlotX, outSlotY, 32, 32, -15921647, -16711834);
        g.renderFakeItem(outStack, outSlotX + 8, outSlotY + 8);

        if (mouseX >= outSlotX && mouseX <= outSlotX + 32 && mouseY >= outSlotY && mouseY <= outSlotY + 32) {
            hovered = outStack;
        }

        String nameString = outStack.getHoverName().getString();
        if (craftQuantity > 1) {
            nameString = nameString + " (x" + craftQuantity + ")";
        }
        // Names wider than 158 px are cut to 152 px and get a two-dot ellipsis.
        if (this.font.width(nameString) > rightCardW - 50) {
            nameString = this.font.plainSubstrByWidth(nameString, rightCardW - 56) + "..";
        }

        RenderUtils.drawTitleBody(g, this.font, Component.literal(nameString), rightCardX + 46, panelT + 8, -1);
        RenderUtils.drawBadge(g, this.font, "SYNTHÈSE MÉDICALE", rightCardX + 46, panelT + 22, -15455462, -16711834);

        g.fill(rightCardX + 8, panelT + 44, rightCardX + rightCardW - 8, panelT + 45, -14473423);

        int ingStartY = panelT + 48;
        RenderUtils.drawLabel(g, this.font, Component.literal("COMPOSANTS REQUIS :"), rightCardX + 8, ingStartY, -9407620);

        int ingSlotSize = 26;
        int ingSpacing = 6;
        int ingRowY = ingStartY + 12;
        // The same test startPreparation uses: enough of every ingredient for the chosen quantity,
        // and the id present in allowedRecipes.
        boolean canCraft = hasAllIngredients(recipe, craftQuantity) && this.allowedRecipes.contains(recipe.id());

        for (int k = 0; k < recipe.inputs().size(); k++) {
            CraftMedicalItemMessage.Ingredient ing = recipe.inputs().get(k);
            // Ingredient slots are 26 px wide with 6 px gaps, in one row starting 8 px into the
            // card.
            int ix = rightCardX + 8 + k * (ingSlotSize + ingSpacing);
            int count = getInventoryCount(ing);
            // The required count scales with quantity. An ingredient needing 2 at quantity 3 shows
            // have/6 and switches to the shortfall colours below 6.
            int req = ing.count() * craftQuantity;
            boolean hasEnough = count >= req;
            
            int ingBg = hasEnough ? -15455462 : -13954028;
            int ingBorder = hasEnough ? -16711834 : -48043;
            
            RenderUtils.drawFlatRect(g, ix, ingRowY, ingSlotSize, ingSlotSize, ingBg, ingBorder);
            ItemStack ingStack = ing.getDisplayStack();
            g.renderFakeItem(ingStack, ix + 5, ingRowY + 5);
            
            String countBadge = count + "/" + req;
            int badgeCol = hasEnough ? -16711834 : -48043;
            RenderUtils.drawCenteredText(g, this.font, Component.literal(countBadge), ix + ingSlotSize / 2, ingRowY + ingSlotSize + 2, badgeCol);

            if (mouseX >= ix && mouseX <= ix + ingSlotSize && mouseY >= ingRowY && mouseY <= ingRowY + ingSlotSize) {
                hovered = ingStack;
            }
        }

        int infoY = panelT + 104;
        g.fill(rightCardX + 8, infoY, rightCardX + rightCardW - 8, infoY + 1, -14473423);

        RenderUtils.drawLabel(g, this.font, Component.literal("MÉTHODE :"), rightCardX + 8, infoY + 6, -9407620);
        String methodStr = getMethodName(recipe.id());
        RenderUtils.drawBadge(g, this.font, methodStr, rightCardX + 8, infoY + 18, -15921647, -16723201);

        String statusStr = canCraft ? "PRÊT POUR LA SYNTHÈSE" : "COMPOSANTS INSUFFISANTS";
        int statusCol = canCraft ? -16711834 : -48043;
        RenderUtils.drawBadge(g, this.font, statusStr, rightCardX + 8, infoY + 36, canCraft ? -15455462 : -13954028, statusCol);

        int controlY = panelT + panelH - 26;
        int qtyBoxX = rightCardX + 8;
        RenderUtils.drawFlatRect(g, qtyBoxX, controlY, 46, 22, -15921647, -14473423);
        boolean hoverMinus = mouseX >= qtyBoxX + 2 && mouseX <= qtyBoxX + 14 && mouseY >= controlY + 2 && mouseY <= controlY + 20;
        RenderUtils.drawCenteredText(g, this.font, Component.literal("-"), qtyBoxX + 8, controlY + 7, hoverMinus ? -16711834 : -9407620);
        RenderUtils.drawCenteredText(g, this.font, Component.literal(String.valueOf(craftQuantity)), qtyBoxX + 23, controlY + 7, -1);
        // The plus sign is drawn inactive when another step would exceed what the inventory
        // supports or 64. mouseClicked applies the same limit.
        int maxQty = getMaxCraftableQuantity(recipe);
        boolean canIncrease = craftQuantity < maxQty && craftQuantity < 64;
        boolean hoverPlus = mouseX >= qtyBoxX + 32 && mouseX <= qtyBoxX + 44 && mouseY >= controlY + 2 && mouseY <= controlY + 20;
        int plusColor = canIncrease ? (hoverPlus ? -16711834 : -9407620) : -12303292;
        RenderUtils.drawCenteredText(g, this.font, Component.literal("+"), qtyBoxX + 38, controlY + 7, plusColor);

        if (startButton != null) {
            startButton.active = canCraft;
        }

        return hovered;
    }

    private String getMethodName(int recipeId) {
        if (recipeId == 0 || recipeId == 5 || recipeId == 8 || recipeId == 10 || recipeId == 11 || recipeId == 16 || recipeId == 17) {
            return "STÉRILISATION THERMIQUE";
        } else if ((recipeId >= 1 && recipeId <= 3) || recipeId == 6 || recipeId == 7 || recipeId == 13 || recipeId == 15 || recipeId == 18) {
            return "EXTRACTION & INFUSION";
        } else if (recipeId == 14) {
            return "TROUSSE COMPLÈTE (3 ÉTAPES)";
        }
        return "SYNTHÈSE STANDARD";
    }

    private void renderPreparingState(GuiGraphics g, int contentX, int contentY, int contentW, int contentH, int mouseX, int mouseY) {
        // The left panel is 140 px here instead of 190, so the right card moves left and widens to
        // 258 px. mouseClicked recomputes these same positions for the PREPARING buttons.
        CraftMedicalItemMessage.Recipe recipe = getSelectedRecipe();
        
        int panelL = contentX;
        int panelT = contentY;
        int panelW = 140;
        int panelH = contentH;
        RenderUtils.drawFlatRect(g, panelL, panelT, panelW, panelH, -15460837, -14473423);
        
        RenderUtils.drawTitleBody(g, this.font, Component.literal("PROCESSUS"), panelL + 8, panelT + 6, -16711834);
        RenderUtils.drawLabel(g, this.font, Component.literal("SYNTHÈSE EN COURS :"), panelL + 8, panelT + 24, -9407620);
        String name = getShortRecipeName(recipe);
        RenderUtils.drawText(g, this.font, name, panelL + 8, panelT + 36, -1);

        RenderUtils.drawLabel(g, this.font, Component.literal("TEMPS RESTANT :"), panelL + 8, panelT + 58, -9407620);
        // Remaining time in seconds at 20 ticks per second: 200 ticks shows 10.0s. The badge
        // changes colour below 60 ticks (3 s).
        String timerStr = String.format("%.1fs", gameTicks / 20f);
        int timerColor = gameTicks < 60 ? -48043 : 0xFFFFAA00;
        RenderUtils.drawBadge(g, this.font, timerStr, panelL + 8, panelT + 70, -15921647, timerColor);

        int rightCardX = panelL + panelW + 6;
        int rightCardW = contentW - panelW - 6;
        RenderUtils.drawFlatRect(g, rightCardX, panelT, rightCardW, panelH, -15460837, -14473423);

        // Same thermal id group as in tick. The heat button here sits at thermY + 92 and is 130 by
        // 24 px, which mouseClicked matches.
        if (recipe.id() == 0 || recipe.id() == 5 || recipe.id() == 8 || recipe.id() == 10 || recipe.id() == 11 || recipe.id() == 16 || recipe.id() == 17) {
            RenderUtils.drawTitleBody(g, this.font, Component.literal("STÉRILISATION THERMIQUE"), rightCardX + 10, panelT + 8, -16711834);

            int thermX = rightCardX + 16;
            int thermY = panelT + 30;
            int thermW = 16;
            int thermH = 120;

            RenderUtils.drawFlatRect(g, thermX, thermY, thermW, thermH, -15921647, -14473423);
            
            // The 120 px thermometer uses 1.2 px per degree, so the 55 to 85 zone runs from 102 px
            // to 66 px above the bottom, that is thermY + 18 to thermY + 54.
            int safeTop = thermY + thermH - (int) (85f * (thermH / 100f));
            int safeBot = thermY + thermH - (int) (55f * (thermH / 100f));
            g.fill(thermX + 1, safeTop, thermX + thermW - 1, safeBot, 0x4000FF66);

            // Fill height uses the same scale: 20 degrees fills 24 px.
            int tempFillH = (int) (temperature * (thermH / 100f));
            int tempFillY = thermY + thermH - tempFillH;
            int fillCol = (temperature >= 55f && temperature <= 85f) ? -16711834 : (temperature > 85f ? -48043 : 0xFF00AAFF);
            g.fill(thermX + 2, tempFillY, thermX + thermW - 2, thermY + thermH - 1, fillCol);

            RenderUtils.drawLabel(g, this.font, Component.literal("TEMPÉRATURE :"), rightCardX + 44, thermY + 4, -9407620);
            RenderUtils.drawTitleBody(g, this.font, Component.literal(String.format("%.0f°C", temperature)), rightCardX + 44, thermY + 16, fillCol);

            RenderUtils.drawLabel(g, this.font, Component.literal("ZONE IDÉALE : 55°C - 85°C"), rightCardX + 44, thermY + 36, -16711834);
            RenderUtils.drawLabel(g, this.font, Component.literal("PROGRESSION : " + (int) progress + "%"), rightCardX + 44, thermY + 60, -9407620);

            int barW = rightCardW - 60;
            RenderUtils.drawFlatRect(g, rightCardX + 44, thermY + 74, barW, 8, -15921647, -14473423);
            // The fill is the inner width (2 px inset) times progress / 100.
            int pFill = (int) ((barW - 2) * (progress / 100f));
            if (pFill > 0) {
                g.fill(rightCardX + 45, thermY + 75, rightCardX + 45 + pFill, thermY + 81, -16711834);
            }

            int btnX = rightCardX + 44;
            int btnY = thermY + 92;
            boolean hoverHeat = mouseX >= btnX && mouseX <= btnX + 130 && mouseY >= btnY && mouseY <= btnY + 24;
            int heatBg = hoverHeat ? 0xFF5A1A1A : 0xFF3A1212;
            RenderUtils.drawFlatRect(g, btnX, btnY, 130, 24, heatBg, -48043);
            RenderUtils.drawCenteredText(g, this.font, Component.literal("CHAUFFER (+10°C)"), btnX + 65, btnY + 8, -1);
        }
        else if ((recipe.id() >= 1 && recipe.id() <= 3) || recipe.id() == 6 || recipe.id() == 7 || recipe.id() == 13 || recipe.id() == 15 || recipe.id() == 18) {
            String title = (recipe.id() == 15) ? "EXTRACTION & SYNTHÈSE" : "CALIBRATION D'INFUSION";
            RenderUtils.drawTitleBody(g, this.font, Component.literal(title), rightCardX + 10, panelT + 8, -16711834);

            int trackX = rightCardX + 16;
            int trackY = panelT + 36;
            int trackW = rightCardW - 32;

            RenderUtils.drawFlatRect(g, trackX, trackY, trackW, 16, -15921647, -14473423);
            
            // The highlighted window covers 42 % to 58 % of the track, the same range mouseClicked
            // accepts as a hit. Needle x uses trackW - 2 so the 2 px needle stays inside the track
            // at 100.
            int winX = trackX + (int)(trackW * 0.42f);
            int winW = (int)(trackW * 0.16f);
            g.fill(winX, trackY + 1, winX + winW, trackY + 15, 0x4000FF66);

            int needleX = trackX + (int)((trackW - 2) * (needlePos / 100f));
            g.fill(needleX, trackY - 2, needleX + 2, trackY + 18, 0xFFFF3344);

            String hitLabel = (recipe.id() == 15) ? "DOSAGES CONFORMES : " : "INJECTIONS RÉUSSIES : ";
            RenderUtils.drawLabel(g, this.font, Component.literal(hitLabel + successHits + " / " + REQUIRED_HITS), rightCardX + 16, panelT + 64, -9407620);

            for (int k = 0; k < REQUIRED_HITS; k++) {
                int bx = rightCardX + 16 + k * 24;
                int by = panelT + 78;
                // Boxes fill left to right, one per landed hit.
                boolean hit = k < successHits;
                int col = hit ? -16711834 : -14473423;
                RenderUtils.drawFlatRect(g, bx, by, 18, 18, hit ? -15455462 : -15921647, col);
                if (hit) {
                    RenderUtils.drawCenteredText(g, this.font, Component.literal("✔"), bx + 9, by + 5, -16711834);
                }
            }

            int btnX = rightCardX + 16;
            int btnY = panelT + 110;
            int btnW = rightCardW - 32;
            boolean hoverInject = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + 24;
            int injBg = hoverInject ? -15189214 : -15455462;
            RenderUtils.drawFlatRect(g, btnX, btnY, btnW, 24, injBg, -16711834);
            String btnText = (recipe.id() == 15) ? "EXTRAIRE / COMPRIMER" : "INJECTER";
            RenderUtils.drawCenteredText(g, this.font, Component.literal(btnText), btnX + btnW / 2, btnY + 8, -1);
        }
        else if (recipe.id() == 14) {
            String stepStr = "ÉTAPE " + currentStep + " / 3 : " + (currentStep == 1 ? "STÉRILISATION" : (currentStep == 2 ? "INFUSION" : "SCELLAGE SOUS VIDE"));
            RenderUtils.drawTitleBody(g, this.font, Component.literal(stepStr), rightCardX + 10, panelT + 8, 0xFFFFAA00);

            if (currentStep == 1) {
                int thermX = rightCardX + 16;
                int thermY = panelT + 30;
                RenderUtils.drawFlatRect(g, thermX, thermY, 14, 100, -15921647, -14473423);
                
                // This thermometer is 100 px tall, one pixel per degree.
                int tempFillH = (int) (temperature * 1f);
                g.fill(thermX + 1, thermY + 100 - tempFillH, thermX + 13, thermY + 99, -16711834);

                RenderUtils.drawText(g, this.font, String.format("%.0f°C", temperature), rightCardX + 38, thermY + 4, -1);

                int btnX = rightCardX + 38;
                int btnY = thermY + 40;
                boolean hoverHeat = mouseX >= btnX && mouseX <= btnX + 110 && mouseY >= btnY && mouseY <= btnY + 24;
                RenderUtils.drawFlatRect(g, btnX, btnY, 110, 24, hoverHeat ? 0xFF5A1A1A : 0xFF3A1212, -48043);
                RenderUtils.drawCenteredText(g, this.font, Component.literal("CHAUFFER (+10°C)"), btnX + 55, btnY + 8, -1);
            } 
            else if (currentStep == 2) {
                int trackX = rightCardX + 16;
                int trackY = panelT + 36;
                int trackW = rightCardW - 32;

                RenderUtils.drawFlatRect(g, trackX, trackY, trackW, 16, -15921647, -14473423);
                int winX = trackX + (int)(trackW * 0.42f);
                int winW = (int)(trackW * 0.16f);
                g.fill(winX, trackY + 1, winX + winW, trackY + 15, 0x4000FF66);

                int needleX = trackX + (int)((trackW - 2) * (needlePos / 100f));
                g.fill(needleX, trackY - 2, needleX + 2, trackY + 18, 0xFFFF3344);

                int btnX = rightCardX + 16;
                int btnY = panelT + 70;
                int btnW = rightCardW - 32;
                boolean hoverInject = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + 24;
                RenderUtils.drawFlatRect(g, btnX, btnY, btnW, 24, hoverInject ? -15189214 : -15455462, -16711834);
                RenderUtils.drawCenteredText(g, this.font, Component.literal("INJECTER"), btnX + btnW / 2, btnY + 8, -1);
            } 
            else if (currentStep == 3) {
                String seal = "MAINTENEZ LE BOUTON POUR SCELLER :";
                RenderUtils.drawLabel(g, this.font, Component.literal(seal), rightCardX + 16, panelT + 36, -9407620);

                int barX = rightCardX + 16;
                int barY = panelT + 52;
                int barW = rightCardW - 32;

                RenderUtils.drawFlatRect(g, barX, barY, barW, 10, -15921647, -14473423);
                // Fill grows with held ticks: 15 held ticks fill half the inner width.
                int sealFill = (int) ((barW - 2) * (sealHeldTicks / 30f));
                if (sealFill > 0) {
                    g.fill(barX + 1, barY + 1, barX + 1 + sealFill, barY + 9, -16711834);
                }

                int btnX = rightCardX + 16;
                int btnY = panelT + 80;
                int btnW = rightCardW - 32;
                boolean hoverHold = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + 26;
                // The button looks pressed while isSealHolding is set, which lasts until the left
                // mouse button is released.
                int sealBg = isSealHolding ? -15189214 : (hoverHold ? -14473423 : -15921647);
                RenderUtils.drawFlatRect(g, btnX, btnY, btnW, 26, sealBg, -16711834);
                String btnText = isSealHolding ? "SCELLAGE..." : "MAINTENIR POUR SCELLER";
                RenderUtils.drawCenteredText(g, this.font, Component.literal(btnText), btnX + btnW / 2, btnY + 9, -1);
            }
        }
    }

    private void renderSuccessState(GuiGraphics g, int contentX, int contentY, int contentW) {
        int centerX = contentX + contentW / 2;
        RenderUtils.drawCenteredText(g, this.font, Component.literal("SYNTHÈSE RÉUSSIE"), centerX, contentY + 60, -16711834);
        RenderUtils.drawCenteredText(g, this.font, Component.literal("L'article a été ajouté à votre inventaire."), centerX, contentY + 80, -9407620);
    }

    private void renderFailureState(GuiGraphics g, int contentX, int contentY, int contentW) {
        int centerX = contentX + contentW / 2;
        RenderUtils.drawCenteredText(g, this.font, Component.literal("ÉCHEC DE LA SYNTHÈSE"), centerX, contentY + 60, -48043);
        RenderUtils.drawCenteredText(g, this.font, Component.literal("Les composants ont été perdus."), centerX, contentY + 80, -9407620);
    }

    /**
     * Cuts the output name to 120 px without an ellipsis, fitting the 140 px left panel.
     */
    private String getShortRecipeName(CraftMedicalItemMessage.Recipe recipe) {
        ItemStack stack = new ItemStack(recipe.output());
        return this.font.plainSubstrByWidth(stack.getHoverName().getString(), 120);
    }

    /**
     * An empty input list counts as satisfied.
     */
    private boolean hasAllIngredients(CraftMedicalItemMessage.Recipe recipe, int quantity) {
        for (CraftMedicalItemMessage.Ingredient input : recipe.inputs()) {
            if (getInventoryCount(input) < input.count() * quantity) return false;
        }
        return true;
    }

    /**
     * Sums the stack sizes of every matching stack in the player's main inventory list. With no
     * client or player it reports 0, which fails every requirement.
     */
    private int getInventoryCount(CraftMedicalItemMessage.Ingredient ingredient) {
        if (minecraft == null || minecraft.player == null) return 0;
        Player player = minecraft.player;
        int count = 0;
        for (ItemStack stack : player.getInventory().items) {
            if (ingredient.matches(stack)) count += stack.getCount();
        }
        return count;
    }

    /**
     * Upper bound for craftQuantity: the smallest whole number of batches any input allows,
     * starting from 64. Example: 10 of an ingredient needed 3 at a time gives 3. An empty input
     * list leaves 64.
     */
    private int getMaxCraftableQuantity(CraftMedicalItemMessage.Recipe recipe) {
        int max = 64;
        for (CraftMedicalItemMessage.Ingredient input : recipe.inputs()) {
            int available = getInventoryCount(input);
            int canMake = available / input.count();
            if (canMake < max) max = canMake;
        }
        return max;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) {
            isSealHolding = false;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons go straight to the base class.
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button);

        int contentX = startX + PAD;
        int contentY = startY + HEADER_H;
        int contentW = windowWidth - PAD * 2;
        int contentH = windowHeight - HEADER_H - PAD;

        int panelL = contentX;
        int panelT = contentY;
        int panelW = LEFT_PANEL_W;

        if (state == State.SELECTING) {
            int[] pillWidths = { 36, 40, 44, 54 };
            int pillX = panelL + 4;
            for (int c = 0; c < 4; c++) {
                int pw = pillWidths[c];
                // The pill hit test mirrors render: the same widths, 2 px gaps, and a 15 px height
                // from panelT + 4 to panelT + 19. Changing category refilters with the current
                // search text.
                if (mouseX >= pillX && mouseX <= pillX + pw && mouseY >= panelT + 4 && mouseY <= panelT + 19) {
                    selectedCategory = c;
                    filterRecipes(searchBox != null ? searchBox.getValue() : "");
                    playClickSound();
                    return true;
                }
                pillX += pw + 2;
            }

            int gridX = panelL + 4;
            int gridY = panelT + 42;
            int gridW = panelW - 8;
            int gridH = contentH - 46;

            // Grid clicks count only inside the visible grid. They are then matched against
            // scrolled cell positions, laid out the same way render does.
            if (mouseX >= gridX && mouseX <= gridX + gridW && mouseY >= gridY && mouseY <= gridY + gridH) {
                for (int i = 0; i < filteredRecipes.size(); i++) {
                    int row = i / GRID_COLS;
                    int col = i % GRID_COLS;
                    int x = gridX + col * (CELL_SIZE + CELL_GAP);
                    int y = gridY + row * (CELL_SIZE + CELL_GAP) - (int) recipeScroll;

                    if (mouseX >= x && mouseX <= x + CELL_SIZE && mouseY >= y && mouseY <= y + CELL_SIZE) {
                        selectedRecipeId = filteredRecipes.get(i).id();
                        // Choosing a new recipe restarts the quantity at 1, since the old quantity
                        // may exceed what the new recipe allows.
                        craftQuantity = 1;
                        playClickSound();
                        return true;
                    }
                }
            }

            CraftMedicalItemMessage.Recipe recipe = getSelectedRecipe();
            int rightCardX = panelL + panelW + 6;
            int controlY = panelT + contentH - 26;
            int qtyBoxX = rightCardX + 8;

            // Minus never goes below 1, and the click is consumed even when nothing changes.
            if (mouseX >= qtyBoxX + 2 && mouseX <= qtyBoxX + 14 && mouseY >= controlY + 2 && mouseY <= controlY + 20) {
                if (craftQuantity > 1) {
                    craftQuantity--;
                    playClickSound();
                }
                return true;
            }

            // Plus is bounded by getMaxCraftableQuantity and 64, matching the inactive plus drawn
            // in renderSelectingState.
            int maxQty = getMaxCraftableQuantity(recipe);
            if (mouseX >= qtyBoxX + 32 && mouseX <= qtyBoxX + 44 && mouseY >= controlY + 2 && mouseY <= controlY + 20) {
                if (craftQuantity < maxQty && craftQuantity < 64) {
                    craftQuantity++;
                    playClickSound();
                }
                return true;
            }
        } 
        else if (state == State.PREPARING) {
            CraftMedicalItemMessage.Recipe recipe = getSelectedRecipe();
            // The preparing layout uses a narrower 140px left panel
            int rightCardX = panelL + 140 + 6;
            int rightCardW = contentW - 140 - 6;

            if (recipe.id() == 0 || recipe.id() == 5 || recipe.id() == 8 || recipe.id() == 10 || recipe.id() == 11 || recipe.id() == 16 || recipe.id() == 17) {
                int btnX = rightCardX + 44;
                // thermY is panelT + 30 in renderPreparingState, so this is the heat button's top
                // at thermY + 92. Heating is capped at 100.
                int btnY = panelT + 30 + 92;
                if (mouseX >= btnX && mouseX <= btnX + 130 && mouseY >= btnY && mouseY <= btnY + 24) {
                    temperature = Math.min(100f, temperature + 10f);
                    playClickSound();
                    return true;
                }
            } 
            else if ((recipe.id() >= 1 && recipe.id() <= 3) || recipe.id() == 6 || recipe.id() == 7 || recipe.id() == 13 || recipe.id() == 15 || recipe.id() == 18) {
                int btnX = rightCardX + 16;
                int btnY = panelT + 110;
                int btnW = rightCardW - 32;
                if (mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + 24) {
                    // A hit is a click with the needle at 42 to 58. A miss costs 20 ticks but
                    // never leaves fewer than 10, so a miss alone does not end the attempt.
                    if (needlePos >= 42f && needlePos <= 58f) {
                        successHits++;
                        playSuccessTickSound();
                    } else {
                        gameTicks = Math.max(10, gameTicks - 20);
                        playMistakeSound();
                    }
                    return true;
                }
            } 
            else if (recipe.id() == 14) {
                if (currentStep == 1) {
                    int btnX = rightCardX + 38;
                    int btnY = panelT + 30 + 40;
                    if (mouseX >= btnX && mouseX <= btnX + 110 && mouseY >= btnY && mouseY <= btnY + 24) {
                        temperature = Math.min(100f, temperature + 10f);
                        playClickSound();
                        return true;
                    }
                } else if (currentStep == 2) {
                    int btnX = rightCardX + 16;
                    int btnY = panelT + 70;
                    int btnW = rightCardW - 32;
                    if (mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + 24) {
                        if (needlePos >= 42f && needlePos <= 58f) {
                            successHits++;
                            playSuccessTickSound();
                        } else {
                            gameTicks = Math.max(10, gameTicks - 20);
                            playMistakeSound();
                        }
                        return true;
                    }
                } else if (currentStep == 3) {
                    // Pressing starts holding; mouseReleased ends it, and tick counts the held
                    // ticks in between.
                    int btnX = rightCardX + 16;
                    int btnY = panelT + 80;
                    int btnW = rightCardW - 32;
                    if (mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + 26) {
                        isSealHolding = true;
                        playClickSound();
                        return true;
                    }
                }
            }
        }

        // Clicks outside the custom areas fall through to the base class.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // In the browsing view, scrolling moves only the recipe grid, 16 px per wheel step; a
        // positive scrollY lowers the offset. The limit repeats render's formula, with gridH = 260
        // - 28 - 8 - 46 = 178.
        if (state == State.SELECTING) {
            int totalRows = (int) Math.ceil(filteredRecipes.size() / (double) GRID_COLS);
            int gridH = windowHeight - HEADER_H - PAD - 46;
            float maxRecipeScroll = Math.max(0f, totalRows * (CELL_SIZE + CELL_GAP) - gridH);
            recipeScroll = Math.max(0f, Math.min(maxRecipeScroll, recipeScroll - (float) scrollY * 16f));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * All feedback sounds are UI sounds played through the client sound manager; the float
     * argument is the pitch.
     */
    private void playClickSound() {
        Minecraft.getInstance().getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0f));
    }

    private void playSuccessSound() {
        Minecraft.getInstance().getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.PLAYER_LEVELUP, 0.8f));
    }

    private void playFailSound() {
        Minecraft.getInstance().getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.ANVIL_LAND, 0.6f));
    }

    private void playSuccessTickSound() {
        // The note block sound events are holders, so value() unwraps the SoundEvent.
        Minecraft.getInstance().getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.NOTE_BLOCK_CHIME.value(), 1.2f));
    }

    private void playMistakeSound() {
        Minecraft.getInstance().getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.NOTE_BLOCK_BASS.value(), 0.6f));
    }
}
