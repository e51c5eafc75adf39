/*
 * Shows a client-side screen for a workbench block at a given position, with a recipe tab, a
 * storage tab and a water tank gauge in the header. It keeps a local copy of the server's tank
 * level, crafting progress, storage and carried stack, and the sync setters (updateState,
 * setStorage, setCarried, setPlayerInventory) overwrite that copy. On the recipe tab the player
 * picks a recipe and a batch count. The craft request goes to the server either at once or after a
 * calibration mini-game drawn as a modal, which runs through tick, render and mouseClicked while
 * inMiniGame is set. While the server reports a running craft, the recipe tab becomes a progress
 * monitor with a cancel button. Clicks are hit-tested against the same coordinates the render
 * methods draw, so layout numbers must change in both places together.
 */
package fr.belretix.eryndorrpcore.client.gui;

import fr.sunl1nx.eryndorrp.coreui.api.screen.EryndorScreen;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorButton;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorTabPanel;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorTextBox;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpcore.client.gui.minigame.ConveyorMiniGame;
import fr.belretix.eryndorrpcore.client.gui.minigame.OscillatingGaugeMiniGame;
import fr.belretix.eryndorrpcore.network.scientistcrafting.ClickScientistWorkbenchSlotMessage;
import fr.belretix.eryndorrpcore.network.scientistcrafting.CraftScientistItemMessage;
import fr.belretix.eryndorrpressources.init.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Extends EryndorScreen, whose startX, startY, windowWidth and windowHeight fields position
 * everything this class draws and hit-tests.
 */
public class ScientistWorkbenchScreen extends EryndorScreen {

    /**
     * Put into every message this screen sends to the server, and returned by getBlockPos.
     */
    private final BlockPos blockPos;
    /**
     * Recipe ids this workbench may list. An empty list, which is also what a null constructor
     * argument becomes, means every entry of RECIPES is listed.
     */
    private final java.util.List<Integer> allowedRecipes;

    // Client-side cache states
    private final java.util.List<ItemStack> storage = new ArrayList<>();
    /**
     * Copies of the player's first 36 inventory slots for the storage tab grid. Slots past this
     * list's size fall back to the live inventory when drawn.
     */
    private final java.util.List<ItemStack> playerInventory = new ArrayList<>();
    /**
     * Cursor stack as last reported. It is drawn under the mouse and suppresses item tooltips, and
     * while it is not empty onClose sends a slot message with slot -1.
     */
    private ItemStack carriedStack = ItemStack.EMPTY;
    /**
     * Tank level in mB, compared with each recipe's water cost times the batch count before a
     * craft may start.
     */
    private int waterAmount = 0;
    /**
     * Tank capacity in mB, used as the divisor for the gauge fill. The constructor falls back to
     * 64000 when it is given zero or less.
     */
    private int maxWater = 64000;
    /**
     * True while the server reports a craft in progress. It swaps the recipe list for the progress
     * monitor and the craft button for the cancel button.
     */
    private boolean isServerCrafting = false;
    /**
     * The monitor uses this as a position in RECIPES, and an out-of-range value simply draws no
     * item.
     */
    private int serverRecipeId = -1;
    private int serverTotalBatches = 0;
    private int serverCompletedBatches = 0;
    /**
     * Ticks into the current batch. The value comes from the server and tick() also advances it
     * between syncs, capped at 200, which the monitor treats as one full batch.
     */
    private int serverBatchProgressTicks = 0;

    // Navigation tab state (0 = Recipes, 1 = Storage)
    private int tab = 0;
    private EryndorTabPanel tabPanel;

    // Recipe sub-widgets & state
    private EryndorTextBox searchBox;
    private EryndorButton craftButton;
    private EryndorButton refillButton;
    private EryndorButton cancelButton;
    /**
     * This is a position in availableRecipes, not a recipe id, so after the list is filtered it
     * can point at a different recipe. It resets to 0 only when it falls out of range.
     */
    private int selectedRecipeIndex = 0;
    /**
     * Batch count for the selected recipe. It stays at least 1 and is normally clamped to
     * getMaxPossibleBatches.
     */
    private int batchQuantity = 1;
    /**
     * Pixel offset of the recipe list, kept by mouseScrolled between 0 and the amount by which the
     * cards overflow the visible list.
     */
    private float recipeScroll = 0;
    /**
     * Recipes that pass both the allowed-id filter and the search filter. loadAvailableRecipes and
     * filterRecipes rebuild it in RECIPES order.
     */
    private final java.util.List<CraftScientistItemMessage.Recipe> availableRecipes = new ArrayList<>();

    // Minigame state
    private boolean inMiniGame = false;
    /**
     * Captured when the modal opens, so finishMiniGame sends the recipe and count chosen at that
     * moment even if the selection changes later.
     */
    private int miniGameRecipeId = -1;
    private int miniGameBatches = 1;
    /**
     * Stage 1 or 2. Conveyor completions and the custom glass and paper paths move it to 2.
     */
    private int miniGameStage = 1;
    /**
     * Fill of the glass stage-1 progress bar, from 0 to 1. It is reset to 0 on each stage change.
     */
    private float miniGameProgress = 0.0f;
    /**
     * Set once the craft request has been sent, and it stops tick() from advancing the mini-game.
     */
    private boolean miniGameCompleted = false;
    /**
     * Ticks since the modal opened. It drives the sine wave of the glass blowing pressure.
     */
    private int miniGameTickCounter = 0;

    /**
     * At most one of these two is set, because initStageForRecipe clears both before it builds
     * one. When both are null, the custom glass or paper stage-1 code runs instead.
     */
    private ConveyorMiniGame activeConveyorGame = null;
    private OscillatingGaugeMiniGame activeGaugeGame = null;

    // Glass minigame sub-state (when using glass-specific rendering)
    private float glassTemp = 1000.0f; // °C
    /**
     * Recomputed every tick in glass stage 2. A blow counts only while it is between 50 and 80.
     */
    private float glassBlowPressure = 0.0f; // 0 to 100
    private int glassBlowPulses = 0; // target: 3 pulses

    // Paper minigame sub-state
    private int paperRhythmTicks = 0; // 0 to 40
    /**
     * Paper stage 1 moves to stage 2 on the fourth strike made in rhythm.
     */
    private int paperStrikes = 0; // target: 4 strikes

    // Beet Sugar minigame sub-state
    private float paperDrainPressure = 50.0f;
    private float beetConveyorX = 0.0f; // 0 to 100
    private int beetSlices = 0; // target: 4

    private float sugarBoilTemp = 50.0f; // 0 to 100 gauge marker (40°C to 100°C)

    // Leather Backpack minigame sub-state
    private float leatherCutterX = 0.0f; // moving across leather belt
    private int leatherCuts = 0; // target: 4

    private float stitchTension = 50.0f; // gauge needle marker
    private float arrowShaftAlignX = 0.0f; // 0 to 100 moving cursor for stage 1
    private int arrowShaftStrikes = 0; // target: 4
    private boolean arrowShaftClickedThisPass = false; // prevent multiple clicks in a single cursor sweep

    private float arrowFletchBalance = 0.0f; // 0 to 100 gauge needle marker (good 42.0f to 68.0f)
    private float arrowFletchDir = 1.0f; // oscillation direction
    private int arrowFletchSuccessCount = 0; // target: 3
    private boolean arrowFletchClickedThisPass = false;

    // Window layout
    private static final int WIN_W = 430;
    private static final int WIN_H = 265;
    private static final int PAD = 8;
    /**
     * With these sizes the content area is 414 × 229 px: width 430 - 2 × 8 and height 265 - 28 -
     * 8.
     */
    private static final int HEADER_H = 28;

    // Left panel width for tabs
    private static final int LEFT_PANEL_W = 165;
    /**
     * The storage tab's left card is narrower than the recipe list, so its right card is 414 - 160
     * - 6 = 248 px wide.
     */
    private static final int STORAGE_PANEL_W = 160;

    // Calibration Modal layout
    private static final int MODAL_W = 360;
    /**
     * The modal is centred in the window, 35 px right of startX ((430 - 360) / 2) and 27 px below
     * startY ((265 - 210) / 2). render and mouseClicked both compute this position.
     */
    private static final int MODAL_H = 210;

    /**
     * Builds the screen from the server's opening state. A null storage leaves the cache empty,
     * and the recipe list is built here and again in init.
     */
    public ScientistWorkbenchScreen(BlockPos pos, java.util.List<Integer> allowedRecipes, java.util.List<ItemStack> initialStorage, int waterAmount, int maxWater, boolean isCrafting, int recipeId, int totalBatches, int completedBatches, int batchProgressTicks) {
        super(Component.translatable("block.eryndorrp_core.scientist_workbench"));
        this.blockPos = pos;
        this.allowedRecipes = allowedRecipes != null ? allowedRecipes : List.of();

        if (initialStorage != null) {
            this.storage.addAll(initialStorage);
        }
        this.waterAmount = waterAmount;
        // A non-positive capacity would make the gauge divide by zero or go negative, so 64000 is
        // used instead.
        this.maxWater = maxWater > 0 ? maxWater : 64000;

        this.isServerCrafting = isCrafting;
        this.serverRecipeId = recipeId;
        this.serverTotalBatches = totalBatches;
        this.serverCompletedBatches = completedBatches;
        this.serverBatchProgressTicks = batchProgressTicks;

        loadAvailableRecipes();
    }

    /**
     * Starts with an empty tank of 64000 mB capacity and no running craft until updateState
     * replaces these values.
     */
    public ScientistWorkbenchScreen(BlockPos pos, java.util.List<Integer> allowedRecipes, java.util.List<ItemStack> initialStorage) {
        this(pos, allowedRecipes, initialStorage, 0, 64000, false, -1, 0, 0, 0);
    }

    /**
     * Replaces the current client screen with a new one that has no tank or craft data yet.
     */
    public static void open(BlockPos pos, java.util.List<Integer> allowedRecipes, java.util.List<ItemStack> storage) {
        Minecraft.getInstance().setScreen(new ScientistWorkbenchScreen(pos, allowedRecipes, storage));
    }

    public net.minecraft.core.BlockPos getBlockPos() {
        return this.blockPos;
    }

    /**
     * Copies the tank and craft fields from a sync message, then refreshes widget visibility. A
     * craft that starts or stops on the server therefore swaps the craft and cancel buttons at
     * once. Storage is not changed here.
     */
    public void updateState(fr.belretix.eryndorrpcore.network.scientistcrafting.SyncScientistWorkbenchStateMessage msg) {
        this.waterAmount = msg.waterAmount();
        this.maxWater = msg.maxWater();
        this.isServerCrafting = msg.isCrafting();
        this.serverRecipeId = msg.recipeId();
        this.serverTotalBatches = msg.totalBatches();
        this.serverCompletedBatches = msg.completedBatches();
        this.serverBatchProgressTicks = msg.batchProgressTicks();

        // Without this the craft and cancel buttons would keep the visibility they had before the
        // craft state changed.
        updateWidgetVisibility();
    }

    /**
     * Clears and refills the same list object, so a null argument leaves storage empty.
     */
    public void setStorage(java.util.List<ItemStack> newStorage) {
        this.storage.clear();
        if (newStorage != null) {
            this.storage.addAll(newStorage);
        }
    }

    /**
     * Keeps a copy, so later changes to the caller's stack do not appear here. Null becomes EMPTY.
     */
    public void setCarried(ItemStack carried) {
        this.carriedStack = carried != null ? carried.copy() : ItemStack.EMPTY;
    }

    /**
     * Copies each stack and turns null entries into EMPTY, so the storage grid can draw every
     * cached slot without null checks.
     */
    public void setPlayerInventory(java.util.List<ItemStack> newInv) {
        this.playerInventory.clear();
        if (newInv != null) {
            for (ItemStack s : newInv) {
                playerInventory.add(s != null ? s.copy() : ItemStack.EMPTY);
            }
        }
    }

    @Override
    public void onClose() {
        if (carriedStack != null && !carriedStack.isEmpty()) {
            // Slot -1 is sent only while something is carried. The local copy is then cleared
            // before the base close runs.
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(new fr.belretix.eryndorrpcore.network.scientistcrafting.ClickScientistWorkbenchSlotMessage(blockPos, -1, false, 0));
            carriedStack = ItemStack.EMPTY;
        }
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Keeps RECIPES order and drops ids outside allowedRecipes, unless that list is empty.
     * filterRecipes applies the same rule plus the search text.
     */
    private void loadAvailableRecipes() {
        availableRecipes.clear();
        for (CraftScientistItemMessage.Recipe r : CraftScientistItemMessage.RECIPES) {
            if (!allowedRecipes.isEmpty() && !allowedRecipes.contains(r.id())) {
                continue;
            }
            availableRecipes.add(r);
        }
    }

    @Override
    protected void init() {
        // The window size is assigned before super.init(), and startX and startY are read only
        // after it returns.
        this.windowWidth = WIN_W;
        this.windowHeight = WIN_H;
        super.init();

        int contentX = startX + PAD;
        int contentY = startY + HEADER_H;
        int contentW = windowWidth - PAD * 2;
        int contentH = windowHeight - HEADER_H - PAD;

        loadAvailableRecipes();

        // Update client-local copy inventories
        Player player = Minecraft.getInstance().player;
        // Refreshes the caches from the live player each time init runs: up to the first 36 slots,
        // or fewer if the inventory is smaller, plus the cursor stack, each as a copy.
        if (player != null) {
            playerInventory.clear();
            for (int i = 0; i < 36 && i < player.getInventory().getContainerSize(); i++) {
                playerInventory.add(player.getInventory().getItem(i).copy());
            }
            carriedStack = player.containerMenu.getCarried().copy();
        }

        // 1. Tab Panel (Header)
        tabPanel = new EryndorTabPanel(contentX, contentY, 180, 20, (idx, comp) -> {
            tab = idx;
            inMiniGame = false;
            updateWidgetVisibility();
            playClickSound();
        });
        tabPanel.addTab(Component.translatable("gui.eryndorrp_core.scientist_workbench.tab.recipes"));
        tabPanel.addTab(Component.translatable("gui.eryndorrp_core.scientist_workbench.tab.storage"));
        addRenderableWidget(tabPanel);

        // 2. Left panel widgets (Recipes list panel)
        int panelL = contentX;
        int panelT = contentY + 24;
        int panelW = LEFT_PANEL_W;
        int panelH = contentH - 24;

        searchBox = new EryndorTextBox(font, panelL + 4, panelT + 4, panelW - 8, 16, Component.translatable("gui.eryndorrp_core.scientist_workbench.search"));
        searchBox.setMaxLength(24);
        // Each edit refilters the list at once. Input is capped at 24 characters.
        searchBox.setResponder(this::filterRecipes);
        addRenderableWidget(searchBox);

        // 3. Header refill button placement (top right of tank)
        int waterRefillX = contentX + contentW - 55;
        refillButton = new EryndorButton(waterRefillX, contentY + 1, 55, 18, Component.translatable("gui.eryndorrp_core.scientist_workbench.btn_refill_water"), btn -> {
            // Holding Shift sends fillAll = true, which matches the hover tooltip. The tank level
            // shown only changes when a sync message arrives through updateState.
            boolean fillAll = hasShiftDown();
            PacketDistributor.sendToServer(new fr.belretix.eryndorrpcore.network.scientistcrafting.RefillScientistWaterMessage(blockPos, fillAll));
            playClickSound();
        });
        addRenderableWidget(refillButton);

        // 4. Right card right panel (Manufacturing setup / status)
        // Right card widgets are dynamically positioned and rendered
        int rightCardX = panelL + panelW + 6;
        int rightCardW = contentW - panelW - 6;
        int controlY = panelT + panelH - 26;

        // The craft and cancel buttons share one rectangle. updateWidgetVisibility shows the craft
        // button when idle and the cancel button while the server crafts.
        craftButton = new EryndorButton(rightCardX + 8, controlY, rightCardW - 16, 22, Component.translatable("gui.eryndorrp_core.scientist_workbench.btn.craft"), btn -> openCalibrationMiniGame());
        addRenderableWidget(craftButton);

        cancelButton = new EryndorButton(rightCardX + 8, controlY, rightCardW - 16, 22, Component.translatable("gui.eryndorrp_core.scientist_workbench.btn_cancel"), btn -> {
            PacketDistributor.sendToServer(new fr.belretix.eryndorrpcore.network.scientistcrafting.CancelScientistCraftMessage(blockPos));
            playClickSound();
        });
        addRenderableWidget(cancelButton);

        // Runs after every widget exists, so the rebuilt list, the reset scroll and the clamped
        // batch count are in place before the first frame.
        filterRecipes("");
        updateWidgetVisibility();
    }

    private void filterRecipes(String query) {
        availableRecipes.clear();
        // Matching is a case-insensitive substring test on the output's display name. For example,
        // " Pap " becomes "pap" and matches any name containing "paper", and an empty or blank
        // query keeps every allowed recipe.
        String q = query.toLowerCase().trim();
        for (CraftScientistItemMessage.Recipe r : CraftScientistItemMessage.RECIPES) {
            if (!allowedRecipes.isEmpty() && !allowedRecipes.contains(r.id())) {
                continue;
            }
            // A one-item stack is built only to read the item's display name.
            ItemStack out = new ItemStack(r.output());
            String name = out.getHoverName().getString().toLowerCase();
            if (!q.isEmpty() && !name.contains(q)) {
                continue;
            }
            availableRecipes.add(r);
        }
        // The list is shown from the top again so the matching cards are in view.
        recipeScroll = 0;
        // The index is kept as a position and only reset when it no longer fits the shorter list.
        if (selectedRecipeIndex >= availableRecipes.size()) {
            selectedRecipeIndex = 0;
        }
        // The selected recipe may have changed, so the batch count is checked against its stock
        // again.
        clampBatchQuantity();
    }

    /**
     * Clamps batchQuantity based on currently available inventory/storage materials and water tank level.
     */
    private void clampBatchQuantity() {
        // With nothing selectable, the count falls back to 1.
        if (availableRecipes.isEmpty() || selectedRecipeIndex >= availableRecipes.size()) {
            batchQuantity = 1;
            return;
        }
        CraftScientistItemMessage.Recipe recipe = availableRecipes.get(selectedRecipeIndex);
        int max = getMaxPossibleBatches(recipe);
        batchQuantity = Math.max(1, Math.min(Math.max(1, max), batchQuantity));
    }

    private void updateWidgetVisibility() {
        // Recipe widgets show only on the recipe tab outside a mini-game, and they are split
        // further by whether the server is crafting. The refill button hides only during a
        // mini-game.
        boolean isRecipesTab = (tab == 0) && !inMiniGame;

        if (searchBox != null) {
            searchBox.setVisible(isRecipesTab && !isServerCrafting);
            searchBox.setEditable(isRecipesTab && !isServerCrafting);
        }
        if (craftButton != null) {
            craftButton.visible = isRecipesTab && !isServerCrafting;
        }
        if (cancelButton != null) {
            cancelButton.visible = isRecipesTab && isServerCrafting;
        }
        if (refillButton != null) {
            refillButton.visible = !inMiniGame;
        }
    }

    private boolean hasCalibrationMiniGame(int recipeId) {
        // Recipes that go through a calibration mini-game before crafting.
        return recipeId >= 0 && recipeId <= 3 || recipeId == 8 || recipeId == 9 || recipeId == 10;
    }

    private void openCalibrationMiniGame() {
        // Does nothing with an empty list or while the server crafts. It also does nothing when
        // the stock check fails for the chosen count, a case in which renderRecipesTab has already
        // disabled the button.
        if (availableRecipes.isEmpty() || isServerCrafting) return;
        CraftScientistItemMessage.Recipe recipe = availableRecipes.get(selectedRecipeIndex);
        if (!canStartCraft(recipe, batchQuantity)) return;

        // Recipes without a calibration step send the start request at once, and the screen does
        // not wait for a reply.
        if (!hasCalibrationMiniGame(recipe.id())) {
            PacketDistributor.sendToServer(new fr.belretix.eryndorrpcore.network.scientistcrafting.StartScientistBatchCraftMessage(blockPos, recipe.id(), batchQuantity));
            playSuccessSound();
            return;
        }

        inMiniGame = true;
        miniGameRecipeId = recipe.id();
        miniGameBatches = batchQuantity;
        miniGameStage = 1;
        miniGameProgress = 0.0f;
        miniGameCompleted = false;
        miniGameTickCounter = 0;
        // Glass starts at 950 °C, below the 1150–1250 °C band, so it must be heated first. The
        // custom paper counters are also reset, so a replay starts from zero.
        glassTemp = 950.0f;
        glassBlowPressure = 0.0f;
        glassBlowPulses = 0;
        paperRhythmTicks = 0;
        paperStrikes = 0;

        // Set up the first stage of the recipe's mini-game
        initStageForRecipe(miniGameRecipeId, miniGameStage);

        updateWidgetVisibility();
        playClickSound();
    }

    /**
     * Builds the component for one stage. Recipe 0 and stage 1 of recipe 1 get none here; the
     * custom glass and paper code in tick, render and mouseClicked handles them. Conveyor
     * completions re-enter this method with stage 2, and gauge completions call finishMiniGame.
     */
    private void initStageForRecipe(int recipeId, int stage) {
        // Clearing both first guarantees that a stage change never leaves the previous stage's
        // component running.
        activeConveyorGame = null;
        activeGaugeGame = null;

        if (recipeId == 1) {
            // Paper
            if (stage == 2) {
                // Only stage 2 of paper uses a component. The custom rhythm game's fourth strike
                // calls this method with stage 2.
                activeGaugeGame = new OscillatingGaugeMiniGame(
                        Component.translatable("gui.eryndorrp_core.scientist_workbench.minigame.paper.stage2"),
                        Component.literal("Maintenez la pression d'essorage stable !"),
                        ItemStack.EMPTY, ItemStack.EMPTY,
                        Component.translatable("gui.eryndorrp_core.scientist_workbench.minigame.paper.press_btn"),
                        40.0f, 60.0f, 3, 2.2f, 0xFF3888C7,
                        null,
                        this::playClickSound, this::playClickSound,
                        this::finishMiniGame
                );
            }
        } else if (recipeId == 2) {
            // Sugar (Beet)
            if (stage == 1) {
                activeConveyorGame = new ConveyorMiniGame(
                        Component.translatable("gui.eryndorrp_core.scientist_workbench.minigame.sugar.stage1"),
                        steps -> Component.literal("Tranchez au repère de découpe ! (" + steps + "/4)"),
                        new ItemStack(Items.BEETROOT), ItemStack.EMPTY, false,
                        Component.translatable("gui.eryndorrp_core.scientist_workbench.minigame.sugar.cut_btn"),
                        4, 2.0f, 0.3f,
                        this::playClickSound, this::playClickSound, () -> {
                    // The stage fields are updated before the stage-2 gauge is built, so the next
                    // tick already runs the gauge.
                    miniGameStage = 2;
                    miniGameProgress = 0.0f;
                    playSuccessSound();
                    initStageForRecipe(2, 2);
                }
                );
            } else if (stage == 2) {
                // With the label formatter in this call, gauge value 41.67 shows 65 °C and 66.67
                // shows 80 °C (40 + pct / 100 × 60), which is the range named in the instruction
                // text.
                activeGaugeGame = new OscillatingGaugeMiniGame(
                        Component.translatable("gui.eryndorrp_core.scientist_workbench.minigame.sugar.stage2"),
                        Component.literal("Régulez la vanne pour maintenir l'ébullition (65°C - 80°C) !"),
                        ItemStack.EMPTY, ItemStack.EMPTY,
                        Component.translatable("gui.eryndorrp_core.scientist_workbench.minigame.sugar.valve_btn"),
                        41.67f, 66.67f, 3, 2.2f, 0xFF00FF66,
                        pct -> Component.literal((int) (40.0f + (pct / 100.0f) * 60.0f) + " °C"),
                        this::playClickSound, this::playClickSound,
                        this::finishMiniGame
                );
            }
        } else if (recipeId == 3 || recipeId == 9) {
            // Leather items
            if (stage == 1) {
                // Ids 3 and 9 share both stages. The completion passes recipeId through, so each
                // recipe keeps its own id for stage 2.
                activeConveyorGame = new ConveyorMiniGame(
                        Component.translatable("gui.eryndorrp_core.scientist_workbench.minigame.backpack.stage1"),
                        steps -> Component.literal("Tranchez au repère de découpe ! (" + steps + "/4)"),
                        new ItemStack(Items.LEATHER), ItemStack.EMPTY, false,
                        Component.translatable("gui.eryndorrp_core.scientist_workbench.minigame.backpack.cut_btn"),
                        4, 2.2f, 0.3f,
                        this::playClickSound, this::playClickSound, () -> {
                    miniGameStage = 2;
                    miniGameProgress = 0.0f;
                    playSuccessSound();
                    initStageForRecipe(recipeId, 2);
                }
                );
            } else if (stage == 2) {
                activeGaugeGame = new OscillatingGaugeMiniGame(
                        Component.translatable("gui.eryndorrp_core.scientist_workbench.minigame.backpack.stage2"),
                        Component.literal("Stabilisez la tension des coutures et des rivets !"),
                        ItemStack.EMPTY, ItemStack.EMPTY,
                        Component.translatable("gui.eryndorrp_core.scientist_workbench.minigame.backpack.sew_btn"),
                        45.0f, 65.0f, 3, 2.2f, 0xFF00FF66,
                        null,
                        this::playClickSound, this::playClickSound,
                        this::finishMiniGame
                );
            }
        } else if (recipeId == 8) {
            if (stage == 1) {
                // Unlike the literal-text stages, the arrow and clay stages read their
                // instructions from translation keys. The step count is passed as an argument and
                // then flattened to a plain string.
                activeConveyorGame = new ConveyorMiniGame(
                        Component.translatable("gui.eryndorrp_core.scientist_workbench.minigame.arrow.stage1"),
                        steps -> Component.literal(Component.translatable("gui.eryndorrp_core.scientist_workbench.minigame.arrow.stage1_desc", steps).getString()),
                        new ItemStack(Items.IRON_INGOT), new ItemStack(Items.STICK), true,
                        Component.translatable("gui.eryndorrp_core.scientist_workbench.minigame.arrow.strike_btn"),
                        4, 2.0f, 0.6f,
                        this::playClickSound, this::playClickSound, () -> {
                    miniGameStage = 2;
                    miniGameProgress = 0.0f;
                    playSuccessSound();
                    initStageForRecipe(8, 2);
                }
                );
            } else if (stage == 2) {
                activeGaugeGame = new OscillatingGaugeMiniGame(
                        Component.translatable("gui.eryndorrp_core.scientist_workbench.minigame.arrow.stage2"),
                        Component.literal(Component.translatable("gui.eryndorrp_core.scientist_workbench.minigame.arrow.stage2_desc").getString()),
                        new ItemStack(Items.FEATHER), new ItemStack(Items.ARROW),
                        Component.translatable("gui.eryndorrp_core.scientist_workbench.minigame.arrow.fletch_btn"),
                        42.0f, 68.0f, 3, 2.2f, 0xFF00FF66,
                        null,
                        this::playClickSound, this::playClickSound,
                        this::finishMiniGame
                );
            }
        } else if (recipeId == 10) {
            if (stage == 1) {
                activeConveyorGame = new ConveyorMiniGame(
                        Component.translatable("gui.eryndorrp_core.scientist_workbench.minigame.clay.stage1"),
                        steps -> Component.literal(Component.translatable("gui.eryndorrp_core.scientist_workbench.minigame.clay.stage1_desc", steps).getString()),
                        new ItemStack(ModItems.ORGANIC_MATTER.get()), new ItemStack(Items.WATER_BUCKET), true,
                        Component.translatable("gui.eryndorrp_core.scientist_workbench.minigame.clay.mix_btn"),
                        4, 2.0f, 0.3f,
                        this::playClickSound, this::playClickSound, () -> {
                    miniGameStage = 2;
                    miniGameProgress = 0.0f;
                    playSuccessSound();
                    initStageForRecipe(10, 2);
                }
                );
            } else if (stage == 2) {
                activeGaugeGame = new OscillatingGaugeMiniGame(
                        Component.translatable("gui.eryndorrp_core.scientist_workbench.minigame.clay.stage2"),
                        Component.literal(Component.translatable("gui.eryndorrp_core.scientist_workbench.minigame.clay.stage2_desc").getString()),
                        new ItemStack(ModItems.ORGANIC_MATTER.get()), new ItemStack(Items.CLAY),
                        Component.translatable("gui.eryndorrp_core.scientist_workbench.minigame.clay.press_btn"),
                        42.0f, 66.0f, 3, 2.2f, 0xFF00FF66,
                        null,
                        this::playClickSound, this::playClickSound,
                        this::finishMiniGame
                );
            }
        }
    }

    @Override
    public void tick() {
        // Runs once per client tick, after the base screen's own tick.
        super.tick();

        // Server progress simulation on client for smooth progress rendering
        if (isServerCrafting && serverBatchProgressTicks < 200) {
            serverBatchProgressTicks++;
        }

        // Nothing advances once the request has been sent or the modal has been closed.
        if (inMiniGame && !miniGameCompleted) {
            miniGameTickCounter++;

            // Tick the active mini-game component
            if (activeConveyorGame != null) {
                // Only one path advances per tick, in the same priority order that render and
                // mouseClicked use: conveyor, gauge, then custom glass or paper.
                activeConveyorGame.tick(MODAL_W);
            } else if (activeGaugeGame != null) {
                activeGaugeGame.tick();
            } else if (miniGameRecipeId == 0) {
                // Custom glass physics
                if (miniGameStage == 1) {
                    // Cools 1.2 °C per tick down to a floor of 800 °C. Each heat click in
                    // mouseClicked adds 45 °C, up to 1400 °C.
                    glassTemp = Math.max(800.0f, glassTemp - 1.2f);
                    // Progress grows only inside the band. At 0.016 per tick it needs 63 in-band
                    // ticks (62.5 rounded up) to reach 1.0; ticks outside the band pause progress
                    // without losing it.
                    if (glassTemp >= 1150.0f && glassTemp <= 1250.0f) {
                        miniGameProgress += 0.016f;
                        if (miniGameProgress >= 1.0f) {
                            miniGameStage = 2;
                            miniGameProgress = 0.0f;
                            playSuccessSound();
                        }
                    }
                } else if (miniGameStage == 2) {
                    // Pressure follows (sin(t × 0.15) + 1) × 50, a 0 to 100 wave that repeats
                    // about every 42 ticks (2π / 0.15). For example, at t = 0 it is 50.
                    glassBlowPressure = (float) ((Math.sin(miniGameTickCounter * 0.15f) + 1.0) * 50.0);
                }
            } else if (miniGameRecipeId == 1) {
                // Custom paper physics
                if (miniGameStage == 1) {
                    // Cycles through 0 to 39 and wraps, giving the 40-tick rhythm whose hit window
                    // mouseClicked tests.
                    paperRhythmTicks = (paperRhythmTicks + 1) % 40;
                }
            }
        }
    }

    /**
     * Sends the start request with the recipe and batch count captured when the modal opened;
     * stock is not checked again here. It then closes the modal and drops both components.
     */
    private void finishMiniGame() {
        miniGameCompleted = true;
        playSuccessSound();
        PacketDistributor.sendToServer(new fr.belretix.eryndorrpcore.network.scientistcrafting.StartScientistBatchCraftMessage(blockPos, miniGameRecipeId, miniGameBatches));
        inMiniGame = false;
        activeConveyorGame = null;
        activeGaugeGame = null;
        updateWidgetVisibility();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // The base screen draws first, and the panels, widgets, modal and cursor item below are
        // painted over it.
        super.render(g, mouseX, mouseY, pt);

        // Same content area as init: 414 × 229 px, starting 8 px right of startX and 28 px below
        // startY.
        int contentX = startX + PAD;
        int contentY = startY + HEADER_H;
        int contentW = windowWidth - PAD * 2;
        int contentH = windowHeight - HEADER_H - PAD;

        // 1. Draw Water Tank Gauge on the right of the header
        renderWaterTankGauge(g, contentX, contentY, contentW, mouseX, mouseY);

        // 2. Render main panels and collect dynamic hovered items tooltip
        ItemStack hoveredStack = ItemStack.EMPTY;
        // The modal covers the tabs, so no tab content is drawn and no tooltip item is collected.
        if (inMiniGame) {
            // Background of active tabs dimmed in modal mode
            hoveredStack = ItemStack.EMPTY;
        } else if (tab == 0) {
            if (isServerCrafting) {
                renderManufacturingMonitor(g, contentX, contentY, contentW, contentH, mouseX, mouseY);
            } else {
                hoveredStack = renderRecipesTab(g, contentX, contentY, contentW, contentH, mouseX, mouseY);
            }
        } else {
            hoveredStack = renderStorageTab(g, contentX, contentY, contentW, contentH, mouseX, mouseY);
        }

        // 3. Render EryndorScreen default widgets
        if (!inMiniGame) {
            // Widgets are drawn after the panels so they sit on top of them. During a mini-game
            // they are skipped and the modal covers their area.
            if (tabPanel != null && tabPanel.visible) {
                tabPanel.render(g, mouseX, mouseY, pt);
            }
            if (searchBox != null && searchBox.visible) {
                searchBox.render(g, mouseX, mouseY, pt);
            }
            if (craftButton != null && craftButton.visible) {
                craftButton.render(g, mouseX, mouseY, pt);
            }
            if (cancelButton != null && cancelButton.visible) {
                cancelButton.render(g, mouseX, mouseY, pt);
            }
            if (refillButton != null && refillButton.visible) {
                refillButton.render(g, mouseX, mouseY, pt);
            }
        }

        // 4. Render Calibration Modal Overlay
        if (inMiniGame) {
            renderCalibrationModal(g, mouseX, mouseY);
        }

        // 5. Render carried item on cursor ("Sticky Item")
        if (!inMiniGame) {
            Player player = Minecraft.getInstance().player;
            // Prefers the synced carried copy and falls back to the live menu's cursor stack when
            // that copy is empty.
            ItemStack carried = (carriedStack != null && !carriedStack.isEmpty()) ? carriedStack : (player != null ? player.containerMenu.getCarried() : ItemStack.EMPTY);
            if (!carried.isEmpty()) {
                g.renderFakeItem(carried, mouseX - 8, mouseY - 8);
                g.renderItemDecorations(font, carried, mouseX - 8, mouseY - 8);
            }

            // Tooltip rendering
            if (carried.isEmpty() && !hoveredStack.isEmpty()) {
                g.renderTooltip(font, hoveredStack, mouseX, mouseY);
            } else if (carried.isEmpty()) {
                // Render tooltip for water tank or buttons
                int tankX = contentX + 190;
                int tankY = contentY + 2;
                int tankW = contentW - 190 - 62;
                int tankH = 16;
                int refillX = contentX + contentW - 55;

                if (mouseX >= tankX && mouseX <= tankX + tankW && mouseY >= tankY && mouseY <= tankY + tankH) {
                    // Buckets use integer division, so 2500 mB shows as 2.
                    g.renderTooltip(font, Component.literal("Réservoir d'eau : " + waterAmount + " / " + maxWater + " mB (" + (waterAmount / 1000) + " / " + (maxWater / 1000) + " seaux)"), mouseX, mouseY);
                } else if (refillButton != null && refillButton.visible && mouseX >= refillX && mouseX <= refillX + 55 && mouseY >= contentY + 1 && mouseY <= contentY + 19) {
                    g.renderComponentTooltip(font, List.of(
                            Component.literal("§bClic§r : Remplir 1 seau/fiole"),
                            Component.literal("§eShift-clic§r : Tout remplir")
                    ), mouseX, mouseY);
                }
            }
        }
    }

    /**
     * The tank runs from 190 px into the content area to 62 px before its end, which leaves room
     * for the 55 px refill button. With a 414 px content width it is 162 px wide.
     */
    private void renderWaterTankGauge(GuiGraphics g, int contentX, int contentY, int contentW, int mouseX, int mouseY) {
        int tankX = contentX + 190;
        int tankY = contentY + 2;
        int tankW = contentW - 190 - 62;
        int tankH = 16;

        RenderUtils.drawFlatRect(g, tankX, tankY, tankW, tankH, 0xFF0D0E11, 0xFF232731);

        // The ratio is clamped to 0..1, so an over-full tank never draws past the frame. For
        // example, 16000 / 64000 fills 40 of the 160 inner pixels.
        float fillRatio = Math.max(0, Math.min(1, (float) waterAmount / (float) maxWater));
        int fillW = (int) ((tankW - 2) * fillRatio);
        if (fillW > 0) {
            g.fill(tankX + 1, tankY + 1, tankX + 1 + fillW, tankY + tankH - 1, 0xFF1D5A8A);
            // The second fill repaints the top two rows of the same width as a highlight strip.
            g.fill(tankX + 1, tankY + 1, tankX + 1 + fillW, tankY + 3, 0xFF3888C7);
        }

        String waterText = "Eau : " + waterAmount + " / " + maxWater + " mB";
        RenderUtils.drawCenteredText(g, font, Component.literal(waterText), tankX + tankW / 2, tankY + 4, 0xFFE0F0FF);
    }

    /**
     * Draws the list and the setup card and returns the stack under the mouse for the tooltip, or
     * EMPTY. It also sets the craft button's active state and label on every frame.
     */
    private ItemStack renderRecipesTab(GuiGraphics g, int contentX, int contentY, int contentW, int contentH, int mouseX, int mouseY) {
        ItemStack hovered = ItemStack.EMPTY;

        // Left panel: Recipes List
        int panelL = contentX;
        int panelT = contentY + 24;
        int panelW = LEFT_PANEL_W;
        int panelH = contentH - 24;

        RenderUtils.drawFlatRect(g, panelL, panelT, panelW, panelH, 0xFF14161B, 0xFF232731);

        int listX = panelL + 4;
        int listY = panelT + 24;
        int listW = panelW - 8;
        int listH = panelH - 28;

        // Cards sit on a 38 px pitch (34 + 4) shifted by recipeScroll. The scissor trims cards
        // that are partly visible, and cards that are fully outside are skipped.
        g.enableScissor(listX, listY, listX + listW, listY + listH);
        int cardH = 34;
        int cardGap = 4;
        for (int i = 0; i < availableRecipes.size(); i++) {
            CraftScientistItemMessage.Recipe recipe = availableRecipes.get(i);
            int y = listY + i * (cardH + cardGap) - (int) recipeScroll;
            if (y + cardH < listY || y > listY + listH) continue; // clipping

            boolean isSelected = (i == selectedRecipeIndex);
            // The extra list-bounds test stops a part of a card hidden by the scissor from being
            // highlighted or hovered.
            boolean isHovered = mouseX >= listX && mouseX <= listX + listW && mouseY >= y && mouseY <= y + cardH && mouseY >= listY && mouseY <= listY + listH;

            int bg = isSelected ? 0xFF142B1A : (isHovered ? 0xFF232731 : 0xFF0D0E11);
            int border = isSelected ? 0xFF00FF66 : (isHovered ? 0xFF404856 : 0xFF232731);
            RenderUtils.drawFlatRect(g, listX, y, listW, cardH, bg, border);

            // Item
            ItemStack out = new ItemStack(recipe.output(), recipe.outputCount());
            g.renderFakeItem(out, listX + 4, y + (cardH - 16) / 2);
            g.renderItemDecorations(font, out, listX + 4, y + (cardH - 16) / 2);

            // Name
            String name = out.getHoverName().getString();
            // Names wider than listW - 32 are cut to listW - 38 and given "..", so the suffix fits
            // in the width that was freed.
            if (font.width(name) > listW - 32) {
                name = font.plainSubstrByWidth(name, listW - 38) + "..";
            }
            RenderUtils.drawTitleBody(g, font, Component.literal(name), listX + 26, y + 6, isSelected ? 0xFF00FF66 : 0xFFFFFFFF);

            String waterReq = recipe.waterCost() > 0 ? (recipe.waterCost() + " mB Eau") : "Sans eau";
            RenderUtils.drawLabel(g, font, Component.literal(waterReq), listX + 26, y + 18, recipe.waterCost() > 0 ? 0xFF3888C7 : 0xFF70737C);

            if (isHovered) hovered = out;
        }
        g.disableScissor();

        // Right Card: Crafting setup
        int rightCardX = panelL + panelW + 6;
        int rightCardW = contentW - panelW - 6;
        RenderUtils.drawFlatRect(g, rightCardX, panelT, rightCardW, panelH, 0xFF14161B, 0xFF232731);

        // With nothing to show, the button is disabled and the method returns before indexing an
        // empty list.
        if (availableRecipes.isEmpty()) {
            RenderUtils.drawCenteredText(g, font, Component.literal("AUCUNE RECETTE"), rightCardX + rightCardW / 2, panelT + 60, 0xFF70737C);
            if (craftButton != null) craftButton.active = false;
            return hovered;
        }

        CraftScientistItemMessage.Recipe selected = availableRecipes.get(selectedRecipeIndex);
        // The preview count is the per-batch output times the batches; for example, 4 per batch at
        // 5 batches shows 20.
        ItemStack outStack = new ItemStack(selected.output(), selected.outputCount() * batchQuantity);

        // Title
        RenderUtils.drawLabel(g, font, Component.literal("SYNTHÈSE INDUSTRIELLE :"), rightCardX + 8, panelT + 6, 0xFF70737C);

        // Output preview slot
        int outSlotX = rightCardX + 8;
        int outSlotY = panelT + 20;
        RenderUtils.drawFlatRect(g, outSlotX, outSlotY, 32, 32, 0xFF0D0E11, 0xFF00FF66);
        g.renderFakeItem(outStack, outSlotX + 8, outSlotY + 8);
        g.renderItemDecorations(font, outStack, outSlotX + 8, outSlotY + 8);

        if (mouseX >= outSlotX && mouseX <= outSlotX + 32 && mouseY >= outSlotY && mouseY <= outSlotY + 32) {
            hovered = outStack;
        }

        String outName = outStack.getHoverName().getString() + " (x" + (selected.outputCount() * batchQuantity) + ")";
        RenderUtils.drawTitleBody(g, font, Component.literal(outName), rightCardX + 46, panelT + 22, 0xFFFFFFFF);
        String lotDesc = batchQuantity + " lot(s) de fabrication";
        RenderUtils.drawLabel(g, font, Component.literal(lotDesc), rightCardX + 46, panelT + 34, 0xFF70737C);

        // Separator
        g.fill(rightCardX + 8, panelT + 58, rightCardX + rightCardW - 8, panelT + 59, 0xFF232731);

        // Inputs requirements header
        int ingStartY = panelT + 64;
        RenderUtils.drawLabel(g, font, Component.literal("MATIÈRES PREMIÈRES & EAU :"), rightCardX + 8, ingStartY, 0xFF70737C);

        int ingSlotSize = 26;
        int ingSpacing = 6;
        int ingRowY = ingStartY + 14;
        // k is kept outside the loop so the water slot lands right after the last ingredient. With
        // two ingredients it sits 2 × 32 = 64 px in.
        int k = 0;
        for (; k < selected.inputs().size(); k++) {
            CraftScientistItemMessage.Ingredient ing = selected.inputs().get(k);
            int ix = rightCardX + 8 + k * (ingSlotSize + ingSpacing);

            // The owned count covers both the player's inventory and the workbench storage. The
            // required count is the per-batch count times the batches.
            int count = getInventoryAndStorageCount(ing);
            int req = ing.count() * batchQuantity;
            boolean hasEnough = count >= req;

            int ingBg = hasEnough ? 0xFF142B1A : 0xFF2B1414;
            int ingBorder = hasEnough ? 0xFF00FF66 : 0xFFFF4455;
            RenderUtils.drawFlatRect(g, ix, ingRowY, ingSlotSize, ingSlotSize, ingBg, ingBorder);

            ItemStack ingStack = ing.getDisplayStack();
            g.renderFakeItem(ingStack, ix + 5, ingRowY + 5);

            // Quantity needed/owned
            String countBadge = count + "/" + req;
            int badgeCol = hasEnough ? 0xFF00FF66 : 0xFFFF4455;
            RenderUtils.drawCenteredText(g, font, Component.literal(countBadge), ix + ingSlotSize / 2, ingRowY + ingSlotSize + 2, badgeCol);

            if (mouseX >= ix && mouseX <= ix + ingSlotSize && mouseY >= ingRowY && mouseY <= ingRowY + ingSlotSize) {
                hovered = ingStack;
            }
        }

        // Water cost sub-item slot
        if (selected.waterCost() > 0) {
            int ix = rightCardX + 8 + k * (ingSlotSize + ingSpacing);
            int totalWaterReq = selected.waterCost() * batchQuantity;
            boolean hasEnoughWater = waterAmount >= totalWaterReq;

            int wBg = hasEnoughWater ? 0xFF102538 : 0xFF2B1414;
            int wBorder = hasEnoughWater ? 0xFF3888C7 : 0xFFFF4455;
            RenderUtils.drawFlatRect(g, ix, ingRowY, ingSlotSize, ingSlotSize, wBg, wBorder);

            ItemStack waterBucket = new ItemStack(Items.WATER_BUCKET);
            g.renderFakeItem(waterBucket, ix + 5, ingRowY + 5);

            // Both numbers are whole buckets by integer division (1500 mB shows as 1), while the
            // colour comes from the exact mB comparison above.
            String waterBadge = (waterAmount / 1000) + "/" + (totalWaterReq / 1000) + "B";
            RenderUtils.drawCenteredText(g, font, Component.literal(waterBadge), ix + ingSlotSize / 2, ingRowY + ingSlotSize + 2, hasEnoughWater ? 0xFF3888C7 : 0xFFFF4455);

            if (mouseX >= ix && mouseX <= ix + ingSlotSize && mouseY >= ingRowY && mouseY <= ingRowY + ingSlotSize) {
                hovered = waterBucket;
            }
        }

        // 5. Batch Selector Control (above Craft button)
        int batchControlY = panelT + panelH - 56;
        RenderUtils.drawLabel(g, font, Component.literal("QUANTITÉ DE LOTS :"), rightCardX + 8, batchControlY, 0xFF70737C);

        // Presets are drawn left to right on a 32 px pitch, and the 34 px MAX button follows them.
        // mouseClicked repeats this layout.
        int[] multipliers = {1, 5, 10, 32};
        int btnW = 28;
        int btnH = 16;
        int btnX = rightCardX + 8;
        int maxBatches = getMaxPossibleBatches(selected);

        for (int mult : multipliers) {
            // A preset lights up only when the count equals it exactly, so a clamped count such as
            // 3 lights none of them.
            boolean active = batchQuantity == mult;
            boolean hover = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= batchControlY + 10 && mouseY <= batchControlY + 10 + btnH;
            int bg = active ? 0xFF142B1A : (hover ? 0xFF232731 : 0xFF0D0E11);
            int bCol = active ? 0xFF00FF66 : 0xFF232731;
            RenderUtils.drawFlatRect(g, btnX, batchControlY + 10, btnW, btnH, bg, bCol);
            RenderUtils.drawCenteredText(g, font, Component.literal(mult + "x"), btnX + btnW / 2, batchControlY + 14, active ? 0xFF00FF66 : 0xFFFFFFFF);
            btnX += btnW + 4;
        }

        // MAX button
        boolean maxActive = batchQuantity == maxBatches && maxBatches > 1;
        boolean maxHover = mouseX >= btnX && mouseX <= btnX + 34 && mouseY >= batchControlY + 10 && mouseY <= batchControlY + 10 + btnH;
        RenderUtils.drawFlatRect(g, btnX, batchControlY + 10, 34, btnH, maxActive ? 0xFF142B1A : (maxHover ? 0xFF232731 : 0xFF0D0E11), maxActive ? 0xFF00FF66 : 0xFF232731);
        RenderUtils.drawCenteredText(g, font, Component.literal("MAX"), btnX + 17, batchControlY + 14, maxActive ? 0xFF00FF66 : 0xFFFFFFFF);

        // Enable or disable Craft Button
        boolean canCraft = canStartCraft(selected, batchQuantity);
        if (craftButton != null) {
            craftButton.active = canCraft;
            craftButton.setMessage(canCraft ? Component.translatable("gui.eryndorrp_core.scientist_workbench.btn.craft") : Component.translatable("gui.eryndorrp_core.scientist_workbench.btn.missing"));
        }

        return hovered;
    }

    /**
     * Shown instead of the recipe tab while the server crafts. It reads only the synced craft
     * fields and the locally advanced tick count.
     */
    private void renderManufacturingMonitor(GuiGraphics g, int contentX, int contentY, int contentW, int contentH, int mouseX, int mouseY) {
        int panelL = contentX;
        int panelT = contentY + 24;
        int panelW = contentW;
        int panelH = contentH - 24;
        RenderUtils.drawFlatRect(g, panelL, panelT, panelW, panelH, 0xFF14161B, 0xFF232731);

        RenderUtils.drawCenteredText(g, font, Component.translatable("gui.eryndorrp_core.scientist_workbench.manufacturing_active"), panelL + panelW / 2, panelT + 14, 0xFF00FF66);

        CraftScientistItemMessage.Recipe recipe = null;
        // The recipe is looked up by its position in RECIPES, and an out-of-range value leaves
        // recipe null so no item is drawn.
        if (serverRecipeId >= 0 && serverRecipeId < CraftScientistItemMessage.RECIPES.size()) {
            recipe = CraftScientistItemMessage.RECIPES.get(serverRecipeId);
        }

        if (recipe != null) {
            ItemStack out = new ItemStack(recipe.output(), recipe.outputCount());
            g.renderFakeItem(out, panelL + panelW / 2 - 8, panelT + 34);
            g.renderItemDecorations(font, out, panelL + panelW / 2 - 8, panelT + 34);
            String name = out.getHoverName().getString();
            RenderUtils.drawCenteredText(g, font, Component.literal(name), panelL + panelW / 2, panelT + 56, 0xFFFFFFFF);
        }

        String batchStatus = "Lot " + serverCompletedBatches + " / " + serverTotalBatches + " terminé(s)";
        RenderUtils.drawCenteredText(g, font, Component.literal(batchStatus), panelL + panelW / 2, panelT + 72, 0xFFFFFFFF);

        // Big Progress Bar
        int barW = 240;
        int barH = 12;
        int barX = panelL + (panelW - barW) / 2;
        int barY = panelT + 88;
        RenderUtils.drawFlatRect(g, barX, barY, barW, barH, 0xFF0D0E11, 0xFF232731);

        // One batch is 200 ticks. For example, 100 ticks gives 0.5, a 119 px fill of the 238 px
        // inner bar, and "50%".
        float progressRatio = Math.max(0, Math.min(1, (float) serverBatchProgressTicks / 200.0f));
        int fillW = (int) ((barW - 2) * progressRatio);
        if (fillW > 0) {
            g.fill(barX + 1, barY + 1, barX + 1 + fillW, barY + barH - 1, 0xFF00FF66);
        }

        int percent = (int) (progressRatio * 100);
        RenderUtils.drawCenteredText(g, font, Component.literal(percent + "%"), barX + barW / 2, barY + 2, 0xFFFFFFFF);

        // ETA countdown
        int remainingBatches = Math.max(0, serverTotalBatches - serverCompletedBatches);
        // The estimate counts 10 s per batch (200 ticks at 20 per second) and treats the current
        // batch as remaining, minus the seconds already spent in it. For example, 3 remaining
        // batches at 100 ticks gives 30 - 5 = 25 s.
        int remainingSeconds = remainingBatches * 10 - (serverBatchProgressTicks / 20);
        remainingSeconds = Math.max(0, remainingSeconds);
        // Minutes appear only from 60 s up; for example, 125 s gives "2m 5s".
        String timeStr = "Temps restant estimé : " + (remainingSeconds / 60 > 0 ? (remainingSeconds / 60) + "m " : "") + (remainingSeconds % 60) + "s";
        RenderUtils.drawCenteredText(g, font, Component.literal(timeStr), panelL + panelW / 2, panelT + 108, 0xFF888888);

        RenderUtils.drawCenteredText(g, font, Component.translatable("gui.eryndorrp_core.scientist_workbench.autonomous_desc"), panelL + panelW / 2, panelT + 128, 0xFF70737C);
        RenderUtils.drawCenteredText(g, font, Component.literal("Les objets fabriqués sont stockés dans l'onglet 'Stockage'."), panelL + panelW / 2, panelT + 140, 0xFF70737C);
    }

    /**
     * Moves the pose 300 units forward in depth and dims the whole screen before drawing the card,
     * so the modal covers everything drawn earlier. popPose restores the transform.
     */
    private void renderCalibrationModal(GuiGraphics g, int mouseX, int mouseY) {
        g.pose().pushPose();
        g.pose().translate(0, 0, 300);
        g.fill(0, 0, width, height, 0xD00A0D14);

        int modalW = MODAL_W;
        int modalH = MODAL_H;
        int modalX = startX + (WIN_W - modalW) / 2;
        int modalY = startY + (WIN_H - modalH) / 2;

        RenderUtils.drawFlatRect(g, modalX, modalY, modalW, modalH, 0xFF14161B, 0xFF00FF66);

        // The titles follow the same ids as hasCalibrationMiniGame, and any other id gets the
        // generic title.
        String title = switch (miniGameRecipeId) {
            case 0 -> "ÉTALONNAGE : VERRERIE & SOUFFLAGE";
            case 1 -> "ÉTALONNAGE : DÉFIBRAGE & PAPETERIE";
            case 2 -> "ÉTALONNAGE : EXTRACTION & CRISTALLISATION";
            case 3, 9 -> "ÉTALONNAGE : MAROQUINERIE & COUTURE";
            case 8 -> "ÉTALONNAGE : BALISTIQUE & CONFECTION DE FLÈCHES";
            case 10 -> "ÉTALONNAGE : DÉCANTATION & MODELAGE D'ARGILE";
            default -> "ÉTALONNAGE DU PROCÉDÉ";
        };
        RenderUtils.drawCenteredText(g, font, Component.literal(title), modalX + modalW / 2, modalY + 10, 0xFF00FF66);

        // Render the active mini-game inside the modal
        if (activeConveyorGame != null) {
            activeConveyorGame.render(g, font, modalX, modalY, modalW, modalH, mouseX, mouseY);
        } else if (activeGaugeGame != null) {
            activeGaugeGame.render(g, font, modalX, modalY, modalW, modalH, mouseX, mouseY);
        } else if (miniGameRecipeId == 0) {
            renderGlassMiniGame(g, modalX, modalY, modalW, modalH, mouseX, mouseY);
        } else if (miniGameRecipeId == 1) {
            if (miniGameStage == 1) {
                renderPaperStage1(g, modalX, modalY, modalW, modalH, mouseX, mouseY);
            }
        }

        // Cancel button
        int cancelBtnW = 80;
        int cancelBtnH = 18;
        int cancelBtnX = modalX + (modalW - cancelBtnW) / 2;
        int cancelBtnY = modalY + modalH - 24;
        boolean hover = mouseX >= cancelBtnX && mouseX <= cancelBtnX + cancelBtnW && mouseY >= cancelBtnY && mouseY <= cancelBtnY + cancelBtnH;
        RenderUtils.drawFlatRect(g, cancelBtnX, cancelBtnY, cancelBtnW, cancelBtnH, hover ? 0xFF351212 : 0xFF0D0E11, 0xFFFF4455);
        RenderUtils.drawCenteredText(g, font, Component.translatable("gui.eryndorrp_core.scientist_workbench.minigame.btn_cancel"), cancelBtnX + cancelBtnW / 2, cancelBtnY + 5, 0xFFFF4455);

        g.pose().popPose();
    }

    /**
     * Stage 1 shows a temperature bar spanning 800–1400 °C, and stage 2 shows the blowing pressure
     * bar. The button rectangles here must match those tested in mouseClicked.
     */
    private void renderGlassMiniGame(GuiGraphics g, int mx, int my, int mw, int mh, int mouseX, int mouseY) {
        if (miniGameStage == 1) {
            RenderUtils.drawCenteredText(g, font, Component.literal("Étape 1 : Fusion thermique au four (1150°C - 1250°C)"), mx + mw / 2, my + 26, 0xFFFFFFFF);
            RenderUtils.drawCenteredText(g, font, Component.literal("Maintenez la température dans la zone verte !"), mx + mw / 2, my + 38, 0xFF70737C);

            int barX = mx + 40;
            int barY = my + 56;
            int barW = mw - 80;
            int barH = 18;
            RenderUtils.drawFlatRect(g, barX, barY, barW, barH, 0xFF0D0E11, 0xFF232731);

            // The bar spans 600 °C starting at 800 °C, so the band runs from 350/600 ≈ 58% to
            // 450/600 = 75% of the bar.
            float targetStartRatio = (1150.0f - 800.0f) / 600.0f;
            float targetEndRatio = (1250.0f - 800.0f) / 600.0f;
            int zStart = barX + (int) (barW * targetStartRatio);
            int zEnd = barX + (int) (barW * targetEndRatio);
            g.fill(zStart, barY + 1, zEnd, barY + barH - 1, 0x5538FF77);

            // Clamped so a temperature outside 800–1400 keeps the needle on the bar; for example,
            // 950 °C sits at 25%.
            float curRatio = Math.max(0, Math.min(1, (glassTemp - 800.0f) / 600.0f));
            int needleX = barX + (int) (barW * curRatio);
            g.fill(needleX - 2, barY - 2, needleX + 2, barY + barH + 2, 0xFFFF4455);

            String tempStr = (int) glassTemp + " °C";
            RenderUtils.drawCenteredText(g, font, Component.literal(tempStr), mx + mw / 2, barY + 22, 0xFF00FF66);

            int progBarY = barY + 36;
            RenderUtils.drawFlatRect(g, barX, progBarY, barW, 8, 0xFF0D0E11, 0xFF232731);
            int fillW = (int) ((barW - 2) * miniGameProgress);
            if (fillW > 0) {
                g.fill(barX + 1, progBarY + 1, barX + 1 + fillW, progBarY + 7, 0xFF00FF66);
            }

            int btnW = 120;
            int btnH = 20;
            int btnX = mx + (mw - btnW) / 2;
            // mouseClicked places this button at modalY + 56 + 36 + 14, the same sum as progBarY +
            // 14 here.
            int btnY = progBarY + 14;
            boolean hov = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
            RenderUtils.drawFlatRect(g, btnX, btnY, btnW, btnH, hov ? 0xFF232731 : 0xFF0D0E11, 0xFF00FF66);
            RenderUtils.drawCenteredText(g, font, Component.translatable("gui.eryndorrp_core.scientist_workbench.minigame.vials.heat_btn"), btnX + btnW / 2, btnY + 6, 0xFF00FF66);
        } else {
            RenderUtils.drawCenteredText(g, font, Component.literal("Étape 2 : Moulage & Soufflage à la canne"), mx + mw / 2, my + 26, 0xFFFFFFFF);
            RenderUtils.drawCenteredText(g, font, Component.literal("Insufflez l'air quand l'indicateur est au centre ! (" + glassBlowPulses + "/3)"), mx + mw / 2, my + 38, 0xFF70737C);

            int barX = mx + 40;
            int barY = my + 60;
            int barW = mw - 80;
            int barH = 18;
            RenderUtils.drawFlatRect(g, barX, barY, barW, barH, 0xFF0D0E11, 0xFF232731);

            // The green zone covers 55–75% of the bar width, and the cursor sits at pressure / 100
            // of the width.
            int zStart = barX + (int) (barW * 0.55f);
            int zEnd = barX + (int) (barW * 0.75f);
            g.fill(zStart, barY + 1, zEnd, barY + barH - 1, 0x5538FF77);

            int cursorX = barX + (int) (barW * (glassBlowPressure / 100.0f));
            g.fill(cursorX - 2, barY - 2, cursorX + 2, barY + barH + 2, 0xFFFFDD33);

            int btnW = 120;
            int btnH = 22;
            int btnX = mx + (mw - btnW) / 2;
            // mouseClicked places this button at modalY + 60 + 36, matching barY + 36.
            int btnY = barY + 36;
            boolean hov = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
            RenderUtils.drawFlatRect(g, btnX, btnY, btnW, btnH, hov ? 0xFF232731 : 0xFF0D0E11, 0xFF00FF66);
            RenderUtils.drawCenteredText(g, font, Component.translatable("gui.eryndorrp_core.scientist_workbench.minigame.vials.blow_btn"), btnX + btnW / 2, btnY + 7, 0xFF00FF66);
        }
    }

    /**
     * Draws paper stage 1: a fixed 56 px square and a ring whose size follows paperRhythmTicks.
     */
    private void renderPaperStage1(GuiGraphics g, int mx, int my, int mw, int mh, int mouseX, int mouseY) {
        RenderUtils.drawCenteredText(g, font, Component.literal("Étape 1 : Pilonnage rythmé des fibres de bois"), mx + mw / 2, my + 26, 0xFFFFFFFF);
        RenderUtils.drawCenteredText(g, font, Component.literal("Cliquez au bon rythme pour défibrer ! (" + paperStrikes + "/4)"), mx + mw / 2, my + 38, 0xFF70737C);

        int centerX = mx + mw / 2;
        int centerY = my + 78;
        int radius = 28;
        RenderUtils.drawFlatRect(g, centerX - radius, centerY - radius, radius * 2, radius * 2, 0xFF0D0E11, 0xFF00FF66);

        // Pulsing rhythm ring
        float pulseScale = paperRhythmTicks / 40.0f;
        // The ring's half-size is 28 × (2 - ticks / 40): 56 px at tick 0 down to just over 28 px
        // at tick 39, then it jumps back when the counter wraps.
        int curR = (int) (radius * (2.0f - pulseScale));
        if (curR > 0) {
            // The ring is four 1 px edges rather than a filled rectangle, so the square behind it
            // stays visible.
            g.fill(centerX - curR, centerY - curR, centerX + curR, centerY - curR + 1, 0x8838FF77);
            g.fill(centerX - curR, centerY + curR - 1, centerX + curR, centerY + curR, 0x8838FF77);
            g.fill(centerX - curR, centerY - curR, centerX - curR + 1, centerY + curR, 0x8838FF77);
            g.fill(centerX + curR - 1, centerY - curR, centerX + curR, centerY + curR, 0x8838FF77);
        }

        int btnW = 120;
        int btnH = 20;
        int btnX = mx + (mw - btnW) / 2;
        // mouseClicked recomputes this rectangle from modalY + 78 + 28 + 12.
        int btnY = centerY + radius + 12;
        boolean hov = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
        RenderUtils.drawFlatRect(g, btnX, btnY, btnW, btnH, hov ? 0xFF232731 : 0xFF0D0E11, 0xFF00FF66);
        RenderUtils.drawCenteredText(g, font, Component.translatable("gui.eryndorrp_core.scientist_workbench.minigame.paper.strike_btn"), btnX + btnW / 2, btnY + 6, 0xFF00FF66);
    }

    /**
     * The left grid shows the 36 player slots and the right grid the 72 storage slots. It returns
     * the hovered stack only when nothing is carried.
     */
    private ItemStack renderStorageTab(GuiGraphics g, int contentX, int contentY, int contentW, int contentH, int mouseX, int mouseY) {
        ItemStack hovered = ItemStack.EMPTY;

        int panelT = contentY + 24;
        int panelL = contentX;
        int panelW = STORAGE_PANEL_W;
        int panelH = contentH - 24;
        RenderUtils.drawFlatRect(g, panelL, panelT, panelW, panelH, 0xFF14161B, 0xFF232731);
        RenderUtils.drawTitleBody(g, font, Component.literal("INVENTAIRE JOUEUR"), panelL + 8, panelT + 6, 0xFF00FF66);

        // Render player inventory slots grid (6 rows x 6 cols)
        int pStartX = panelL + 14;
        int pStartY = panelT + 26;
        int slotSize = 22;
        Player player = Minecraft.getInstance().player;

        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                // Row-major order: slot = row × 6 + col, so row 2, column 3 is slot 15.
                int slotId = row * 6 + col;
                int x = pStartX + col * slotSize;
                int y = pStartY + row * slotSize;

                boolean isHovered = mouseX >= x && mouseX <= x + slotSize && mouseY >= y && mouseY <= y + slotSize;
                int slotBg = isHovered ? 0xFF232731 : 0xFF0D0E11;
                int slotBorder = isHovered ? 0xFF00FF66 : 0xFF232731;
                RenderUtils.drawFlatRect(g, x, y, slotSize - 2, slotSize - 2, slotBg, slotBorder);

                ItemStack stack = ItemStack.EMPTY;
                // The cache wins, and the live inventory is used only for slots the cache does not
                // reach.
                if (slotId < playerInventory.size()) {
                    stack = playerInventory.get(slotId);
                } else if (player != null && slotId < player.getInventory().getContainerSize()) {
                    stack = player.getInventory().getItem(slotId);
                }

                if (!stack.isEmpty()) {
                    g.renderFakeItem(stack, x + 2, y + 2);
                    g.renderItemDecorations(font, stack, x + 2, y + 2);
                    if (isHovered && carriedStack.isEmpty()) {
                        hovered = stack;
                    }
                }
            }
        }

        // Right card: Laboratory storage grid (8 rows x 9 cols)
        int rightCardX = panelL + panelW + 6;
        int rightCardW = contentW - panelW - 6;
        RenderUtils.drawFlatRect(g, rightCardX, panelT, rightCardW, panelH, 0xFF14161B, 0xFF232731);

        // Counts non-empty stacks, not items, against the 72 cells of the 8 × 9 grid.
        int count = 0;
        for (ItemStack s : storage) {
            if (!s.isEmpty()) count++;
        }
        String countStr = "STOCKAGE LABORATOIRE (" + count + "/72)";
        RenderUtils.drawTitleBody(g, font, Component.literal(countStr), rightCardX + 8, panelT + 6, 0xFF00FF66);

        int sStartX = rightCardX + 10;
        int sStartY = panelT + 24;
        int sSlotSize = 22;

        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 9; col++) {
                // Row-major over nine columns, so row 1, column 0 is slot 9.
                int slotId = row * 9 + col;
                int x = sStartX + col * sSlotSize;
                int y = sStartY + row * sSlotSize;

                // Slots that would cross the card's bottom or right edge are not drawn. With the
                // current sizes the card is 248 × 205 px, so all 9 columns and all 8 rows fit.
                if (x + sSlotSize <= rightCardX + rightCardW - 4 && y + sSlotSize <= panelT + panelH - 4) {
                    boolean isHovered = mouseX >= x && mouseX <= x + sSlotSize && mouseY >= y && mouseY <= y + sSlotSize;
                    int slotBg = isHovered ? 0xFF232731 : 0xFF0D0E11;
                    int slotBorder = isHovered ? 0xFF00FF66 : 0xFF232731;
                    RenderUtils.drawFlatRect(g, x, y, sSlotSize - 2, sSlotSize - 2, slotBg, slotBorder);

                    // Cells past the end of the cache are drawn empty.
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
        }

        return hovered;
    }

    /**
     * Sums matching stacks in the live player's main item list and in the storage cache. With no
     * player it returns 0, so every ingredient then looks missing.
     */
    private int getInventoryAndStorageCount(CraftScientistItemMessage.Ingredient ingredient) {
        if (minecraft == null || minecraft.player == null) return 0;
        Player player = minecraft.player;
        int count = 0;

        for (ItemStack stack : player.getInventory().items) {
            if (ingredient.matches(stack)) {
                count += stack.getCount();
            }
        }
        for (ItemStack stack : storage) {
            if (ingredient.matches(stack)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * True only when every ingredient and the tank cover the given batch count. Zero or negative
     * counts are refused.
     */
    private boolean canStartCraft(CraftScientistItemMessage.Recipe recipe, int batches) {
        if (batches <= 0) return false;
        for (CraftScientistItemMessage.Ingredient ing : recipe.inputs()) {
            if (getInventoryAndStorageCount(ing) < ing.count() * batches) return false;
        }
        if (recipe.waterCost() > 0 && waterAmount < recipe.waterCost() * batches) return false;
        return true;
    }

    /**
     * Takes the smallest of 64, each ingredient's stock divided by its per-batch need, and the
     * tank divided by the per-batch water. For example, 7 items needing 2 give 3 and 2500 mB
     * needing 1000 give 2, so the result is 2. Ingredients needing 0 are skipped, and the floor of
     * 1 means an empty stock still returns 1.
     */
    private int getMaxPossibleBatches(CraftScientistItemMessage.Recipe recipe) {
        int max = 64;
        for (CraftScientistItemMessage.Ingredient ing : recipe.inputs()) {
            int count = getInventoryAndStorageCount(ing);
            int req = ing.count();
            if (req <= 0) continue;
            max = Math.min(max, count / req);
        }
        if (recipe.waterCost() > 0) {
            max = Math.min(max, waterAmount / recipe.waterCost());
        }
        return Math.max(1, max);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left and right buttons are handled here; any other button goes straight to the base
        // screen.
        if (button != 0 && button != 1) return super.mouseClicked(mouseX, mouseY, button);

        // While the modal is open every left or right click is consumed, so nothing behind the
        // modal reacts.
        if (inMiniGame) {
            // Right clicks do nothing inside the modal.
            if (button != 0) return true;

            int modalW = MODAL_W;
            int modalH = MODAL_H;
            int modalX = startX + (WIN_W - modalW) / 2;
            int modalY = startY + (WIN_H - modalH) / 2;

            // Check cancel
            int cancelBtnW = 80;
            int cancelBtnH = 18;
            int cancelBtnX = modalX + (modalW - cancelBtnW) / 2;
            int cancelBtnY = modalY + modalH - 24;
            // Cancelling only closes the modal and sends no message.
            if (mouseX >= cancelBtnX && mouseX <= cancelBtnX + cancelBtnW && mouseY >= cancelBtnY && mouseY <= cancelBtnY + cancelBtnH) {
                inMiniGame = false;
                activeConveyorGame = null;
                activeGaugeGame = null;
                updateWidgetVisibility();
                playClickSound();
                return true;
            }

            if (activeConveyorGame != null) {
                // A component returns true when it used the click. Otherwise the click still ends
                // at the final return true of this branch.
                if (activeConveyorGame.handleClick(mouseX, mouseY, modalX, modalY, modalW, modalH)) {
                    return true;
                }
            } else if (activeGaugeGame != null) {
                if (activeGaugeGame.handleClick(mouseX, mouseY, modalX, modalY, modalW, modalH)) {
                    return true;
                }
            } else if (miniGameRecipeId == 0) {
                if (miniGameStage == 1) {
                    int btnW = 120;
                    int btnH = 20;
                    int btnX = modalX + (modalW - btnW) / 2;
                    int btnY = modalY + 56 + 36 + 14;
                    if (mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
                        // Each click adds 45 °C, up to 1400 °C. At 1.2 °C lost per tick, one click
                        // offsets about 37 ticks of cooling.
                        glassTemp = Math.min(1400.0f, glassTemp + 45.0f);
                        playClickSound();
                        return true;
                    }
                } else if (miniGameStage == 2) {
                    int btnW = 120;
                    int btnH = 22;
                    int btnX = modalX + (modalW - btnW) / 2;
                    int btnY = modalY + 60 + 36;
                    if (mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
                        // A blow counts only inside the 50–80 pressure window. A miss plays the
                        // same click sound and changes nothing, and the third success sends the
                        // craft request.
                        if (glassBlowPressure >= 50.0f && glassBlowPressure <= 80.0f) {
                            glassBlowPulses++;
                            playClickSound();
                            if (glassBlowPulses >= 3) {
                                finishMiniGame();
                            }
                        } else {
                            playClickSound();
                        }
                        return true;
                    }
                }
            } else if (miniGameRecipeId == 1 && miniGameStage == 1) {
                int centerY = modalY + 78;
                int radius = 28;
                int btnW = 120;
                int btnH = 20;
                int btnX = modalX + (modalW - btnW) / 2;
                int btnY = centerY + radius + 12;
                if (mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
                    // The hit window wraps around the 40-tick cycle: ticks 32–39 and 0–8, which is
                    // 17 of 40 ticks. The fourth hit switches to the stage-2 gauge.
                    if (paperRhythmTicks >= 32 || paperRhythmTicks <= 8) {
                        paperStrikes++;
                        playClickSound();
                        if (paperStrikes >= 4) {
                            miniGameStage = 2;
                            miniGameProgress = 0.0f;
                            playSuccessSound();
                            initStageForRecipe(1, 2);
                        }
                    } else {
                        playClickSound(); // Missed rhythm
                    }
                    return true;
                }
            }
            return true;
        }

        int contentX = startX + PAD;
        int contentY = startY + HEADER_H;
        int contentW = windowWidth - PAD * 2;
        int contentH = windowHeight - HEADER_H - PAD;

        int panelL = contentX;
        int panelT = contentY + 24;
        int panelW = LEFT_PANEL_W;
        int panelH = contentH - 24;

        // Recipe-tab clicks. These hit tests repeat the layout of renderRecipesTab.
        if (tab == 0 && !isServerCrafting) {
            // Right clicks on the recipe tab go to the base screen.
            if (button != 0) return super.mouseClicked(mouseX, mouseY, button);

            // 1. Click recipe in Left Panel
            int listX = panelL + 4;
            int listY = panelT + 24;
            int listW = panelW - 8;
            int listH = panelH - 28;
            int cardH = 34;
            int cardGap = 4;

            // The list bounds are checked first, so cards scrolled outside the visible area cannot
            // be selected.
            if (mouseX >= listX && mouseX <= listX + listW && mouseY >= listY && mouseY <= listY + listH) {
                for (int i = 0; i < availableRecipes.size(); i++) {
                    int y = listY + i * (cardH + cardGap) - (int) recipeScroll;
                    // A click in the 4 px gap between cards matches no card and falls through to
                    // the batch buttons.
                    if (mouseY >= y && mouseY <= y + cardH) {
                        selectedRecipeIndex = i;
                        clampBatchQuantity();
                        playClickSound();
                        return true;
                    }
                }
            }

            // 2. Click Batch quantity buttons in right card
            if (!availableRecipes.isEmpty()) {
                CraftScientistItemMessage.Recipe recipe = availableRecipes.get(selectedRecipeIndex);
                int rightCardX = panelL + panelW + 6;
                int batchControlY = panelT + panelH - 56;
                int btnW = 28;
                int btnH = 16;
                int btnX = rightCardX + 8;
                int maxBatches = getMaxPossibleBatches(recipe);
                int[] multipliers = {1, 5, 10, 32};

                for (int mult : multipliers) {
                    if (mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= batchControlY + 10 && mouseY <= batchControlY + 10 + btnH) {
                        // The preset is then clamped to stock, so clicking 32x with stock for 7
                        // batches sets 7.
                        batchQuantity = mult;
                        clampBatchQuantity();
                        playClickSound();
                        return true;
                    }
                    btnX += btnW + 4;
                }

                // MAX button
                if (mouseX >= btnX && mouseX <= btnX + 34 && mouseY >= batchControlY + 10 && mouseY <= batchControlY + 10 + btnH) {
                    // Set directly, because getMaxPossibleBatches already returns a value between
                    // 1 and 64 that the stock covers.
                    batchQuantity = maxBatches;
                    playClickSound();
                    return true;
                }
            }
        } else if (tab == 1) {
            // Storage Tab - Inventory slots
            int clickType = hasShiftDown() ? 2 : (button == 1 ? 1 : 0);

            // Check player inventory slot click
            int pStartX = panelL + 14;
            int pStartY = panelT + 26;
            int slotSize = 22;
            for (int row = 0; row < 6; row++) {
                for (int col = 0; col < 6; col++) {
                    int slotId = row * 6 + col;
                    int x = pStartX + col * slotSize;
                    int y = pStartY + row * slotSize;
                    if (mouseX >= x && mouseX <= x + slotSize && mouseY >= y && mouseY <= y + slotSize) {
                        // Only a message is sent. The screen changes when the sync setters deliver
                        // new storage, inventory or cursor data.
                        PacketDistributor.sendToServer(new ClickScientistWorkbenchSlotMessage(blockPos, slotId, false, clickType));
                        playClickSound();
                        return true;
                    }
                }
            }

            // Check laboratory storage slot click
            int rightCardX = panelL + STORAGE_PANEL_W + 6;
            int sStartX = rightCardX + 10;
            int sStartY = panelT + 24;
            int sSlotSize = 22;
            for (int row = 0; row < 8; row++) {
                for (int col = 0; col < 9; col++) {
                    int slotId = row * 9 + col;
                    int x = sStartX + col * sSlotSize;
                    int y = sStartY + row * sSlotSize;
                    if (mouseX >= x && mouseX <= x + sSlotSize && mouseY >= y && mouseY <= y + sSlotSize) {
                        PacketDistributor.sendToServer(new ClickScientistWorkbenchSlotMessage(blockPos, slotId, true, clickType));
                        playClickSound();
                        return true;
                    }
                }
            }
        }

        // Clicks that hit nothing above reach the base screen and its widgets, such as the search
        // box and the buttons.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The wheel scrolls the list anywhere in the window, but only on the idle recipe tab
        // outside a mini-game.
        if (tab == 0 && !inMiniGame && !isServerCrafting) {
            int cardH = 34;
            int cardGap = 4;
            int totalH = availableRecipes.size() * (cardH + cardGap);
            int contentH = windowHeight - HEADER_H - PAD;
            // Matches renderRecipesTab's panelH - 28: 229 - 24 - 28 = 177 px. For example, 10
            // recipes take 380 px, so the maximum scroll is 203 px, and each wheel notch moves 16
            // px.
            int listH = contentH - 24 - 28;
            float maxScroll = Math.max(0, totalH - listH);
            recipeScroll = Math.max(0, Math.min(maxScroll, recipeScroll - (float) scrollY * 16));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Plays the standard UI click through the sound manager. It is also used for misses, so hits
     * and misses sound alike.
     */
    private void playClickSound() {
        Minecraft.getInstance().getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
    }

    /**
     * Plays the level-up sound at pitch 0.8 as a UI sound. It marks stage changes and craft
     * requests that have been sent.
     */
    private void playSuccessSound() {
        Minecraft.getInstance().getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(SoundEvents.PLAYER_LEVELUP, 0.8f));
    }
}
