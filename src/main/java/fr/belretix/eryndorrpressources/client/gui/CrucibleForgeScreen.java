/*
 * Client-side screen for a crucible forge or electrical forge block. It lets the player pick a
 * forge recipe and checks heat, charges and inventory stock for the chosen quantity. It then runs
 * a timed three-step minigame and sends the outcome to the server as a CraftForgedItemMessage. A
 * small state machine (SELECTING, PREPARING, SUCCESS, FAILURE) decides which widgets init builds
 * and which panel render draws; every state change clears the widgets and calls init again. tick
 * drives the minigame physics and keeps the selection buttons in step, while mouseClicked and
 * mouseReleased feed clicks into the shared minigame fields. Heat, charged flag and charges are
 * re-read from the block at the stored position whenever possible, with the constructor values as
 * fallback.
 */
package fr.belretix.eryndorrpressources.client.gui;

import fr.sunl1nx.eryndorrp.coreui.api.screen.EryndorScreen;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorButton;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorProgressBarWidget;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorScrollPanel;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorTextBox;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpressources.block.CrucibleForgeBlock;
import fr.belretix.eryndorrpressources.block.entity.CrucibleBlockEntity;
import fr.belretix.eryndorrpressources.network.CraftForgedItemMessage;
import fr.belretix.eryndorrpressources.recipe.ForgeRecipe;
import fr.belretix.eryndorrpressources.recipe.ForgeRecipeManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * CrucibleForgeScreen — Interface du Creuset / Forge électrique.
 */
public class CrucibleForgeScreen extends EryndorScreen {

    // ─── Identité bloc ───────────────────────────────────────────────────────
    private final BlockPos blockPos;
    /**
     * Never null after construction; an empty string or one of the generic names checked in
     * isBlockBound means the screen is not tied to one category.
     */
    private final String blockCategory;
    /**
     * heat, charged and charges start from the constructor arguments and act as a cache: the
     * getters below overwrite them from the live block entity or block state whenever the client
     * level has them loaded.
     */
    private int heat         = 0;
    private boolean charged  = false;
    private int charges      = 0; // autonomie actuelle

    /**
     * Reads the charge count from the CrucibleBlockEntity at blockPos and caches it. When the
     * level is missing or holds another block entity, it returns the last cached value: the
     * constructor argument, or the value lowered locally by successCraft or failCraft.
     */
    public int getCharges() {
        if (blockPos != null && Minecraft.getInstance().level != null) {
            if (Minecraft.getInstance().level.getBlockEntity(blockPos) instanceof CrucibleBlockEntity cbe) {
                this.charges = cbe.getCharges();
            }
        }
        return this.charges;
    }

    /**
     * A forge counts as charged only when the block's CHARGED property is true and at least one
     * charge remains. Example: CHARGED true with 0 charges returns false, which hides charged-only
     * recipes and drops the charged cost rules everywhere else.
     */
    public boolean isCharged() {
        if (blockPos != null && Minecraft.getInstance().level != null) {
            BlockState state = Minecraft.getInstance().level.getBlockState(blockPos);
            if (state.hasProperty(CrucibleForgeBlock.CHARGED)) {
                this.charged = state.getValue(CrucibleForgeBlock.CHARGED);
            }
        }
        // getCharges also refreshes the cached charge count, so one isCharged call keeps both
        // cached fields current.
        return this.charged && getCharges() > 0;
    }

    /**
     * Same caching pattern as getCharges, reading the heat percentage from the block entity; the
     * header badges and the gauges treat it as 0 to 100.
     */
    public int getCurrentHeat() {
        if (blockPos != null && Minecraft.getInstance().level != null) {
            if (Minecraft.getInstance().level.getBlockEntity(blockPos) instanceof CrucibleBlockEntity cbe) {
                this.heat = cbe.getHeat();
            }
        }
        return this.heat;
    }

    // Returns true when the block at this position is the Electrical Forge
    private boolean isElectrical() {
        // Uses the screen's own minecraft field, so it returns false until the screen has been
        // attached; code that runs earlier must use isElectricalAt instead.
        return minecraft != null && minecraft.level != null
                && minecraft.level.getBlockState(blockPos)
                        .is(fr.belretix.eryndorrpressources.init.ModBlocks.ELECTRICAL_FORGE.get());
    }

    /** Static helper usable in constructors (before super() completes). */
    private static boolean isElectricalAt(BlockPos pos) {
        // Goes through the global client instance because the instance field is not usable while
        // the constructor is still building the super() arguments; it picks the translated title.
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null
                && mc.level.getBlockState(pos)
                        .is(fr.belretix.eryndorrpressources.init.ModBlocks.ELECTRICAL_FORGE.get());
    }

    // ─── Machine à états ──────────────────────────────────────────────────────
    private enum State { SELECTING, PREPARING, SUCCESS, FAILURE }
    /**
     * SUCCESS and FAILURE share one result layout; its RETOUR button sends the screen back to
     * SELECTING and keeps the selected recipe and quantity.
     */
    private State state = State.SELECTING;

    // ─── Sélection ───────────────────────────────────────────────────────────
    private int selectedRecipeId = -1;
    /**
     * With selectedRecipeId at -1 meaning nothing is selected, craftQuantity stays between 1 and
     * the lower of maxCraftable and 5 through the +/- buttons and the clamp in tick; selecting a
     * recipe resets it to 1.
     */
    private int craftQuantity    = 1;
    /**
     * Index into allTabs(); activeTab resets it to 0 when the tab list shrinks below it.
     */
    private int selectedTabIndex = 0;

    /**
     * Recreated on each init from the current tab list and selectedTabIndex.
     */
    private MultiRowTabPanel multiRowTabPanel;

    /**
     * Reset to LIST_WIDTH on every init; it sets the width of the tab panel, the search box and
     * the recipe list, and where the detail panel starts.
     */
    private int currentListWidth = LIST_WIDTH;

    private EryndorTextBox     searchBox;
    private EryndorScrollPanel recipeScrollPanel;
    private EryndorButton      startButton;
    private EryndorButton      plusButton;
    private EryndorButton      minusButton;

    /**
     * Mirrors the contents of recipeScrollPanel; refreshRecipeList empties both before rebuilding
     * so the two never drift apart.
     */
    private List<RecipeSlotWidget> slotWidgets = new ArrayList<>();

    // ─── Préparation / minijeu ───────────────────────────────────────────────
    private int gameTicks         = 0;
    /**
     * Time budget in client ticks for a thermal forge; startPreparation gives the electrical forge
     * 900 instead. renderMinigame divides by 20 to show seconds, so these read as 30 s and 45 s.
     */
    private final int maxGameTicks = 600;
    /**
     * Progress of the current step, 0 to 100; advance resets it on each step change.
     */
    private float progress        = 0f;

    /**
     * Minigame temperature in degrees as shown to the player; step 1 clamps it to 100 to 26000,
     * the same scale the heat gauge uses.
     */
    private float temperature          = 200f;

    /**
     * Needle position on the 0 to 100 bar of steps 2 and 3; needleDir true means sweep moves it
     * upward.
     */
    private float needlePos            = 0f;
    private boolean needleDir          = true;

    /**
     * Hits and misses are counted per step and zeroed by advance.
     */
    private int successHits            = 0;
    private int mistakes               = 0;
    /**
     * Number of centred hits the forging strike step needs before it moves to grinding.
     */
    private static final int HITS_NEEDED   = 4;


    /**
     * Step of the minigame, 1 to 3; render, tick and click handling all branch on it together with
     * the recipe's minigame type.
     */
    private int currentStep            = 1;
    /**
     * Set by a left press on a hold-type button and cleared on any left release and by advance;
     * the pouring and grinding steps only move while it is true.
     */
    private boolean holdActive         = false;

    /**
     * Power level 0 to 100, changed in steps of 10 by the VOLT buttons; only the electrical
     * forge's step-1 temperature formulas read it.
     */
    private float voltage              = 0f;

    // ─── Widgets minijeu ─────────────────────────────────────────────────────
    private EryndorProgressBarWidget minigameProgressWidget;
    /**
     * Neither progress widget is registered with addRenderableWidget; renderMinigame positions and
     * draws both by hand each frame, and updateStepWidgets replaces the second one with a new
     * label on each step change.
     */
    private EryndorProgressBarWidget minigameTempWidget;

    // ─── Layout constantes ───────────────────────────────────────────────────
    private static final int TAB_FIXED_WIDTH   = 68;
    private static final int TABS_PER_ROW      = 4;
    /**
     * 68 x 4 = 272, so exactly four tabs fill one row of the list column; the window is then 272 +
     * 24 + 210 + 12 = 518 wide.
     */
    private static final int LIST_WIDTH        = (TAB_FIXED_WIDTH * TABS_PER_ROW);
    private static final int RIGHT_PANEL_W     = 210;
    /**
     * Height for a single tab row; init adds 26 pixels for each further row.
     */
    private static final int BASE_WIN_HEIGHT   = 280;

    // ═════════════════════════════════════════════════════════════════════════
    // CONSTRUCTION
    // ═════════════════════════════════════════════════════════════════════════

    public CrucibleForgeScreen(BlockPos pos) {
        // Each shorter constructor fills the missing arguments with an empty category, zero heat
        // and an uncharged forge.
        this(pos, "", 0, false, 0);
    }

    public CrucibleForgeScreen(BlockPos pos, String blockCategory) {
        this(pos, blockCategory, 0, false, 0);
    }

    public CrucibleForgeScreen(BlockPos pos, String blockCategory, int initialHeat) {
        this(pos, blockCategory, initialHeat, false, 0);
    }

    public CrucibleForgeScreen(BlockPos pos, String blockCategory, int initialHeat, boolean charged) {
        // Passing only the charged flag assumes a full forge: charges become MAX_CHARGES when
        // charged, else 0.
        this(pos, blockCategory, initialHeat, charged, charged ? CrucibleBlockEntity.MAX_CHARGES : 0);
    }

    public CrucibleForgeScreen(BlockPos pos, String blockCategory, int initialHeat, boolean charged, int charges) {
        // The title has to be chosen inside the super() call, before any field exists, hence the
        // static isElectricalAt check on the position.
        super(isElectricalAt(pos) ? Component.translatable("block.eryndorrp_ressources.electrical_forge") : Component.translatable("block.eryndorrp_ressources.crucible_forge"));
        this.blockPos       = pos;
        // Normalising null to an empty string lets isBlockBound and isRecipeAllowed call string
        // methods without extra null checks.
        this.blockCategory  = blockCategory != null ? blockCategory : "";
        this.heat           = initialHeat;
        this.charged        = charged;
        this.charges        = charges;
    }

    /**
     * Factory helper — opens this Screen for the block at the given position.
     */
    public static void open(BlockPos pos) {
        // The open overloads mirror the constructors and replace whatever screen is current with a
        // new instance.
        open(pos, "", 0, false, 0);
    }

    public static void open(BlockPos pos, String blockCategory) {
        open(pos, blockCategory, 0, false, 0);
    }

    public static void open(BlockPos pos, String blockCategory, int heat) {
        open(pos, blockCategory, heat, false, 0);
    }

    public static void open(BlockPos pos, String blockCategory, int heat, boolean charged) {
        open(pos, blockCategory, heat, charged, charged ? CrucibleBlockEntity.MAX_CHARGES : 0);
    }

    public static void open(BlockPos pos, String blockCategory, int heat, boolean charged, int charges) {
        Minecraft.getInstance().setScreen(new CrucibleForgeScreen(pos, blockCategory, heat, charged, charges));
    }


    // ═════════════════════════════════════════════════════════════════════════
    // INIT
    // ═════════════════════════════════════════════════════════════════════════

    private int tabRowCount() {
        // Rows of tabs: ceil(tab count / 4), at least one. Example: "TOUT" plus four categories
        // gives five tabs, ceil(1.25) = 2 rows.
        return java.lang.Math.max(1, (int) java.lang.Math.ceil((double) allTabs().size() / TABS_PER_ROW));
    }

    @Override
    protected void init() {
        // Window size is fixed before super.init(), and startX/startY are read only after it, so
        // layout code below always sees the final frame.
        windowWidth  = LIST_WIDTH + 24 + RIGHT_PANEL_W + 12;
        int extraRows = java.lang.Math.max(0, tabRowCount() - 1); // 1 row -> 0, 2 -> 1, etc.
        // Example: two tab rows give one extra row, so the height is 280 + 26 = 306.
        windowHeight = BASE_WIN_HEIGHT + (extraRows * 26);
        currentListWidth = LIST_WIDTH;
        super.init();

        // Content origin: 12 pixels in from the left edge and 34 below the top to leave room for
        // the title bar and its badges; cw is the width between the side margins.
        int cx = startX + 12;
        int cy = startY + 34;
        int cw = windowWidth - 24;

        // Only the widgets of the current state are created; render draws the matching panel by
        // the same state test.
        if (state == State.SELECTING) {
            initSelectingUI(cx, cy, cw);
        } else if (state == State.PREPARING) {
            initPreparingUI(cx, cy, cw);
        } else {
            initResultUI(cx, cy, cw);
        }
    }

    // ─── SELECTING ───────────────────────────────────────────────────────────

    private void initSelectingUI(int cx, int cy, int cw) {
        // tabRowCount recomputes the same tab list, so the panel height here matches the window
        // height chosen in init.
        List<String> tabs    = allTabs();
        int numRows          = tabRowCount();
        int tabPanelTotalHeight = numRows * 26;

        // Picking a tab clears the recipe selection and rebuilds the grid.
        multiRowTabPanel = new MultiRowTabPanel(
            cx, cy, currentListWidth, 24, TAB_FIXED_WIDTH, tabs, selectedTabIndex,
            idx -> { selectedTabIndex = idx; selectedRecipeId = -1; refreshRecipeList(); }
        );
        addRenderableWidget(multiRowTabPanel);

        // Search box sits 4 pixels under the last tab row.
        int belowTabs = cy + tabPanelTotalHeight + 4;

        searchBox = new EryndorTextBox(font, cx, belowTabs, currentListWidth, 20, Component.empty());
        searchBox.setHint(Component.literal("Rechercher..."));
        // The grid is rebuilt on each keystroke; while the query is non-empty it overrides the tab
        // filter (see visibleRecipes).
        searchBox.setResponder(s -> refreshRecipeList());
        addRenderableWidget(searchBox);

        int scrollY = belowTabs + 24;
        // The list stretches down to 12 pixels above the window's bottom edge.
        int scrollH = (startY + windowHeight - scrollY - 12);
        recipeScrollPanel = new EryndorScrollPanel(cx, scrollY, currentListWidth, scrollH);
        addRenderableWidget(recipeScrollPanel);

        // Must run after recipeScrollPanel is created, because refreshRecipeList adds slots to it
        // directly.
        refreshRecipeList();

        int rightPanelX = cx + currentListWidth + 12;
        int rightPanelW = cw - currentListWidth - 12;
        // Bottom row of the detail panel: 22-pixel buttons with a 12-pixel bottom margin;
        // renderDetailPanel uses the same value for the quantity digit and the cost lines.
        int btnY        = startY + windowHeight - 12 - 22;

        // Quantity never drops below 1.
        minusButton = new EryndorButton(rightPanelX, btnY, 22, 22, Component.literal("-"), btn -> {
            if (craftQuantity > 1) { craftQuantity--; sfxClick(); }
        });
        // Raises the quantity only while it stays under both maxCraftable and the hard cap of 5;
        // without a selected recipe nothing happens.
        plusButton = new EryndorButton(rightPanelX + 46, btnY, 22, 22, Component.literal("+"), btn -> {
            ForgeRecipe r = getSelectedRecipe();
            if (r != null) {
                int maxQ = maxCraftable(r);
                if (craftQuantity < maxQ && craftQuantity < 5) { craftQuantity++; sfxClick(); }
            }
        });

        // Spans the remaining width after the minus button, the 24-pixel quantity gap and the plus
        // button. The click re-checks canCraft, because tick only refreshes the active flag once
        // per tick. Minigame type 3 skips the minigame and reports success at once; every other
        // type starts the preparation state.
        startButton = new EryndorButton(rightPanelX + 74, btnY, rightPanelW - 74, 22, Component.literal("START"), btn -> {
            ForgeRecipe r = getSelectedRecipe();
            if (r != null && canCraft(r, craftQuantity)) {
                if (r.getMiniGameType() == 3) {
                    successCraft();
                } else {
                    startPreparation();
                }
            }
        });

        addRenderableWidget(minusButton);
        addRenderableWidget(plusButton);
        addRenderableWidget(startButton);
    }

    // ─── PREPARING ───────────────────────────────────────────────────────────

    private void initPreparingUI(int cx, int cy, int cw) {
        // Only the main progress bar and the step bar are created here; neither is registered, and
        // renderMinigame draws and positions them. Without a recipe the step bar defaults to the
        // forging labels (type 1).
        int halfW = cw / 2 - 6;
        int rw    = halfW - 24;

        minigameProgressWidget = new EryndorProgressBarWidget(cx + 12, cy + 84, rw, 16, "Progression", 0.0);
        minigameProgressWidget.setProgressColor(0xFF00FF66);

        ForgeRecipe r = getSelectedRecipe();
        int mg = r != null ? r.getMiniGameType() : 1;
        updateStepWidgets(mg, currentStep);
    }

    /**
     * Recomputes the preparing layout itself because advance and startPreparation call it outside
     * init. Label choice example: type 1, step 2 gives "Impacts"; any type other than 0, 1 or 2
     * gets "Progression" for every step.
     */
    private void updateStepWidgets(int mg, int step) {
        int cx    = startX + 12;
        int cy    = startY + 34;
        int cw    = windowWidth - 24;
        int halfW = cw / 2 - 6;
        int rx    = cx + halfW + 12;
        int rw    = halfW - 24;

        String label;
        if (mg == 0) label = step == 1 ? "Température" : (step == 2 ? "Coulage" : "Refroidissement");
        else if (mg == 1) label = step == 1 ? "Température" : (step == 2 ? "Impacts" : "Meulage");
        else if (mg == 2) label = step == 1 ? "Température" : (step == 2 ? "Stabilité" : "Trempe");
        else label = "Progression";

        minigameTempWidget = new EryndorProgressBarWidget(rx + 12, cy + 42, rw, 16, label, 0.0);
    }

    // ─── RESULT ──────────────────────────────────────────────────────────────

    private void initResultUI(int cx, int cy, int cw) {
        // The result view has just this centred button; it returns to selection by resetting the
        // state and rebuilding the widgets.
        addRenderableWidget(new EryndorButton(
            startX + windowWidth / 2 - 50, startY + windowHeight / 2 + 30, 100, 24,
            Component.literal("RETOUR"),
            btn -> { state = State.SELECTING; sfxClick(); clearWidgets(); init(); }
        ));
    }

    // ═════════════════════════════════════════════════════════════════════════
    // LISTE DES RECETTES
    // ═════════════════════════════════════════════════════════════════════════

    private void refreshRecipeList() {
        // Lays the visible recipes out four per row in 42-pixel slots with 6 pixels of spacing, so
        // each cell takes 48 pixels. Example: index 5 gives column 1, row 1, placed 48 pixels
        // right and 48 down from the panel origin. The local startX hides the screen field of the
        // same name inside this method.
        recipeScrollPanel.clearWidgets();
        slotWidgets.clear();
        List<ForgeRecipe> visible = visibleRecipes();
        int cols = 4;
        int slotSize = 42;
        int spacing = 6;
        int startX = recipeScrollPanel.getX();
        int currentY = recipeScrollPanel.getY();
        for (int i = 0; i < visible.size(); i++) {
            ForgeRecipe r = visible.get(i);
            int col = i % cols;
            int row = i / cols;
            int x = startX + col * (slotSize + spacing);
            int y = currentY + row * (slotSize + spacing);
            RecipeSlotWidget slot = new RecipeSlotWidget(x, y, slotSize, slotSize, r, this);
            recipeScrollPanel.addWidget(slot);
            slotWidgets.add(slot);
        }
    }

    /**
     * Called by RecipeSlotWidget when a slot is clicked; the quantity goes back to 1 so a limit
     * from the previous recipe cannot carry over.
     */
    public void setSelectedRecipeId(int id) { 
        this.selectedRecipeId = id; 
        this.craftQuantity    = 1; // Réinitialiser la quantité
        sfxClick(); 
    }

    // ═════════════════════════════════════════════════════════════════════════
    // TICK
    // ═════════════════════════════════════════════════════════════════════════

    @Override
    public void tick() {
        super.tick();
        // In selection mode the tick only refreshes the button state; it reads the live heat and
        // charge values so the buttons follow changes made elsewhere in the world.
        if (state == State.SELECTING) {
            ForgeRecipe r = getSelectedRecipe();
            int curHeat = getCurrentHeat();
            boolean isCharged = isCharged();
            
            // Safety clamp: craftQuantity never exceeds the craftable maximum if resources dropped
            int maxQ = r != null ? maxCraftable(r) : 0;
            // The clamp applies only while at least one craft is possible; when maxQ falls to 0
            // the quantity stays as it is, and canCraft keeps START inactive.
            if (maxQ > 0 && craftQuantity > maxQ) {
                craftQuantity = maxQ;
            }

            // Heat cost preview
            int heatNeeded = r != null ? CrucibleBlockEntity.getTotalHeatCost(r, craftQuantity, isCharged) : 0;
            // Ingredient check alone, with the charged cost adjustment; canCraft below adds the
            // charge and heat checks.
            boolean hasIngs = r != null && hasIngredients(r, craftQuantity);
            boolean canCraft = r != null && canCraft(r, craftQuantity);
            
            // START is enabled only when canCraft passes for the current quantity.
            startButton.active = canCraft;
            
            // Label priority follows canCraft: missing charge for charged-only recipes, too few
            // charges (2 per craft for charged-only, 1 per craft on a charged forge), empty
            // crucible, then too little heat. Example: charged-only recipe, quantity 2 and 3
            // charges needs 4, so the label reads "SANS CHARGE". When only ingredients are missing
            // the label stays "COMMENCER" and just the active flag shows the difference.
            if (r == null) {
                startButton.setMessage(Component.literal("SÉLECTIONNEZ"));
            } else if (r.isChargedOnly() && !isCharged) {
                startButton.setMessage(Component.literal("NON CHARGÉE"));
            } else if (r.isChargedOnly() && getCharges() < craftQuantity * 2) {
                startButton.setMessage(Component.literal("SANS CHARGE"));
            } else if (isCharged && getCharges() < craftQuantity) {
                startButton.setMessage(Component.literal("SANS CHARGE"));
            } else if (!isElectrical() && curHeat <= 0) {
                startButton.setMessage(Component.literal("CREUSET VIDE"));
            } else if (!isElectrical() && curHeat < heatNeeded) {
                startButton.setMessage(Component.literal("SANS CHALEUR"));
            } else if (!hasIngs) {
                startButton.setMessage(Component.literal("COMMENCER"));
            } else {
                startButton.setMessage(Component.literal("COMMENCER"));
            }

            // Quantité limitée au maximum craftable et à 5
            plusButton.active  = r != null && craftQuantity < maxQ && craftQuantity < 5;
            // Plus and minus use the same bounds as their click handlers, so they grey out exactly
            // when a click would do nothing.
            minusButton.active = r != null && craftQuantity > 1;
        } else if (state == State.PREPARING) {
            // The countdown runs before any step logic; reaching zero fails the craft, and the
            // return skips the rest because failCraft has already rebuilt the screen.
            if (--gameTicks <= 0) { failCraft(); return; }

            ForgeRecipe r = getSelectedRecipe();
            // A selection that no longer resolves to a recipe fails the run instead of ticking
            // with no data.
            if (r == null) { failCraft(); return; }

            int mg = r.getMiniGameType();
            float tgt = r.getTargetTemperature();

            // Type 3 never reaches this point because START crafts it directly; any other
            // unhandled type only lets the timer run down.
            if (mg == 0) tickCasting(tgt);
            else if (mg == 1) tickForging(tgt);
            else if (mg == 2) tickQuenching(tgt);

            // Progress is 0 to 100 but the widget takes a 0 to 1 fraction, hence the division and
            // clamp.
            if (minigameProgressWidget != null)
                minigameProgressWidget.setProgress(Mth.clamp(progress / 100.0, 0.0, 1.0));

            if (minigameTempWidget != null) {
                // In step 1 the bar shows temperature on the 0 to 26000 gauge scale, with its
                // colour switching when the value leaves the target plus or minus 100 window.
                if (currentStep == 1) {
                    minigameTempWidget.setProgress(Mth.clamp(temperature / 26000.0, 0.0, 1.0));
                    boolean tempOk = inRange(temperature, tgt, 100f);
                    minigameTempWidget.setProgressColor(tempOk ? 0xFF00FF66 : 0xFFFF5555);
                } else if (mg == 1 && currentStep == 2) {
                    // Strike step: the bar fills by hits, each of the four hits adding a quarter.
                    minigameTempWidget.setProgress(Mth.clamp((double) successHits / HITS_NEEDED, 0.0, 1.0));
                    minigameTempWidget.setProgressColor(0xFF00A2FF);
                } else if (mg == 1 && currentStep == 3) {
                    minigameTempWidget.setProgress(Mth.clamp(progress / 100.0, 0.0, 1.0));
                    minigameTempWidget.setProgressColor(0xFF00FF66);
                } else if (mg == 0 && currentStep == 2) {
                    minigameTempWidget.setProgress(Mth.clamp(progress / 100.0, 0.0, 1.0));
                    minigameTempWidget.setProgressColor(0xFF00FF66);
                } else if (mg == 0 && currentStep == 3) {
                    // Casting cool-down is scaled to 1000 because the pour step sets the
                    // temperature to 1000 on completion; at 150 or below the colour switches.
                    minigameTempWidget.setProgress(Mth.clamp(temperature / 1000.0, 0.0, 1.0));
                    minigameTempWidget.setProgressColor(temperature <= 150 ? 0xFF00FF66 : 0xFF55DDFF);
                } else if (mg == 2 && currentStep == 2) {
                    minigameTempWidget.setProgress(Mth.clamp(progress / 100.0, 0.0, 1.0));
                    minigameTempWidget.setProgressColor(0xFF00FF66);
                } else if (mg == 2 && currentStep == 3) {
                    // Quench dip step: scaled to 600, the cap of the heat button in that step, and
                    // coloured by the same 250 plus or minus 70 window (180 to 320) that
                    // mouseClicked checks for a valid dip.
                    minigameTempWidget.setProgress(Mth.clamp(temperature / 600.0, 0.0, 1.0));
                    boolean tempOk = inRange(temperature, 250f, 70f);
                    minigameTempWidget.setProgressColor(tempOk ? 0xFF00FF66 : 0xFFFF5555);
                }
            }
        }
    }

    // ═════════════════════════════════════════════════════════════════════════
    // RENDER PRINCIPAL
    // ═════════════════════════════════════════════════════════════════════════

    @Override
    public void render(net.minecraft.client.gui.GuiGraphics g, int mx, int my, float pt) {
        // The base screen is drawn first so the badges and panels below are painted on top of it.
        super.render(g, mx, my, pt);

        int curHeat = getCurrentHeat();

        // Header badges
        int headerBadgeRight = startX + windowWidth - 26;
        // Header badges are packed right to left from 26 pixels inside the right edge; the
        // category badge, when shown, pushes the heat badge left by its width plus 6.
        if (isBlockBound()) {
            String badgeText = "BLOC : " + blockCategory.toUpperCase();
            int badgeW = font.width(badgeText) + 12;
            RenderUtils.drawBadge(g, font, badgeText, headerBadgeRight - badgeW,
                startY + 7, 0xFF14241A, 0xFF00FF66);
            headerBadgeRight -= (badgeW + 6);
        }

        if (!isElectrical()) {
            String heatBadge = "CHALEUR : " + curHeat + "%";
            int hBadgeW = font.width(heatBadge) + 12;
            // Badge colour has three bands: above 50, from 1 to 50, and 0 or less.
            int hCol    = curHeat > 50 ? 0xFF00FF66
                            : (curHeat > 0 ? 0xFFFFAA00 : 0xFFFF5555);
            int hBg     = curHeat > 0 ? 0xFF14241A : 0xFF2B1616;
            RenderUtils.drawBadge(g, font, heatBadge, headerBadgeRight - hBadgeW,
                startY + 7, hBg, hCol);
        }

        if (state == State.SELECTING) {
            renderDetailPanel(g, mx, my);
        } else if (state == State.PREPARING) {
            renderMinigame(g, mx, my, pt);
        } else {
            renderResultState(g);
        }
    }

    // ─── PANNEAU DÉTAIL ──────────────────────────────────────────────────────

    private void renderDetailPanel(net.minecraft.client.gui.GuiGraphics g, int mx, int my) {
        // rightW works out to 518 - (24 + 272 + 12) = 210, which equals RIGHT_PANEL_W.
        int rightX = startX + 12 + currentListWidth + 12;
        int cy = startY + 34;
        int rightW = windowWidth - (24 + currentListWidth + 12);

        // Vertical separator line between list and detail panel
        RenderUtils.drawCustomBorder(g, rightX - 6, cy, 1, windowHeight - 34 - 24, 0xFF232731);

        // ── Crucible / Forge heat gauge at the top of the panel ──
        int curHeat = getCurrentHeat();
        int dY = cy;
        
        // The thermal forge's gauge takes heat as a value out of 100; the electrical forge always
        // shows a full gauge and a fixed 240V line.
        if (!isElectrical()) {
            RenderUtils.drawLabel(g, font, Component.literal("CHALEUR DU CREUSET :"), rightX, dY, 0xFF70737C);
            String heatStr = curHeat + "%" + (curHeat <= 0 ? " (VIDE)" : (curHeat >= 100 ? " (PLEIN)" : ""));
            int heatCol = curHeat > 25 ? 0xFFFFAA00 : (curHeat > 0 ? 0xFFFF8800 : 0xFFFF5555);
            RenderUtils.drawText(g, font, heatStr, rightX + rightW - font.width(heatStr), dY, heatCol);
            dY += 10;
            renderHeatGauge(g, rightX, dY, rightW, 6, curHeat, 100, 100, false);
            dY += 10;
        } else {
            RenderUtils.drawLabel(g, font, Component.literal("ALIMENTATION ÉLECTRIQUE :"), rightX, dY, 0xFF70737C);
            String voltStr = "240V (ACTIF)";
            RenderUtils.drawText(g, font, voltStr, rightX + rightW - font.width(voltStr), dY, 0xFF00FF66);
            dY += 10;
            renderHeatGauge(g, rightX, dY, rightW, 6, 100, 100, 100, false);
            dY += 10;
        }

        RenderUtils.drawCustomBorder(g, rightX, dY, rightW, 1, 0xFF232731);
        dY += 5;

        ForgeRecipe r = getSelectedRecipe();
        if (r == null) {
            // Centres the placeholder text between the top of the detail area and the button row.
            int emptyCenterY = dY + ((startY + windowHeight - 12 - 22) - dY) / 2;
            RenderUtils.drawCenteredText(g, font, Component.literal("Sélectionnez une recette"),
                rightX + rightW / 2, emptyCenterY - 10, 0xFF70737C);
            if (!isElectrical()) {
                String subNote = curHeat <= 0 ? "[!] Creuset éteint" : "[O] Creuset prêt pour la fonte";
                int subCol = curHeat <= 0 ? 0xFFFF5555 : 0xFF00FF66;
                RenderUtils.drawCenteredText(g, font, Component.literal(subNote),
                    rightX + rightW / 2, emptyCenterY + 6, subCol);
            }
            return;
        }

        // Recipe Header
        ItemStack outStack = r.getOutputStack(r.getOutputCount());
        // The 1.5 scale turns the 16-pixel item icon into 24 pixels, which fits the 32-pixel frame
        // with a 4-pixel inset; push and pop keep the scale from leaking into later drawing.
        RenderUtils.drawFlatRect(g, rightX, dY, 32, 32, 0xFF14161B, 0xFF00FF66);
        g.pose().pushPose();
        g.pose().translate(rightX + 4, dY + 4, 0);
        g.pose().scale(1.5f, 1.5f, 1.5f);
        g.renderFakeItem(outStack, 0, 0);
        g.pose().popPose();

        // The name is cut to the width left of the 38-pixel icon column.
        String name = font.plainSubstrByWidth(outStack.getHoverName().getString(), rightW - 38);
        RenderUtils.drawText(g, font, Component.literal(name), rightX + 38, dY + 1, 0xFFFFFFFF);

        if (isCharged()) {
            // Both this badge and the ingredient label switch on isCharged, which needs the
            // CHARGED property and at least one charge left.
            RenderUtils.drawBadge(g, font, "FORGE CHARGÉE (" + getCharges() + "/16)", rightX + 38, dY + 17, 0xFF351212, 0xFFFF5555);
        } else {
            RenderUtils.drawBadge(g, font, isElectrical() ? "SYNTHÈSE ÉLECTRIQUE" : "FORGE THERMIQUE", 
                    rightX + 38, dY + 17, 0xFF162B1D, 0xFF00FF66);
        }
        dY += 36;

        RenderUtils.drawCustomBorder(g, rightX, dY, rightW, 1, 0xFF232731);
        dY += 5;

        // Ingredients
        RenderUtils.drawLabel(g, font, Component.literal(isCharged() ? "COMPOSANTS REQUIS (-35%) :" : "COMPOSANTS REQUIS :"), rightX, dY, 0xFF70737C);
        dY += 10;
        int ingX = rightX;
        // Each ingredient takes a 30-pixel column. need is the charged-adjusted unit cost times
        // the quantity. Example: adjusted unit 4 and quantity 3 need 12, so a stock of 10 shows
        // "10/12" in the failure colour.
        for (ForgeRecipe.ForgeIngredient ing : r.getInputs()) {
            ItemStack ingStack = bestIngStack(ing.getItemId());
            int have           = stockOf(ing.getItemId());
            int adjustedUnit   = ForgeRecipe.getAdjustedCost(ing.getCount(), isCharged());
            int need           = adjustedUnit * craftQuantity;
            boolean ok         = have >= need;

            RenderUtils.drawFlatRect(g, ingX, dY, 24, 24, 0xFF14161B, ok ? 0xFF00FF66 : 0xFFFF5555);
            g.renderFakeItem(ingStack, ingX + 4, dY + 4);

            String qtyStr = have + "/" + need;
            RenderUtils.drawText(g, font, qtyStr, ingX, dY + 26, ok ? 0xFF00FF66 : 0xFFFF5555);
            ingX += 30;
        }
        dY += 36;

        RenderUtils.drawCustomBorder(g, rightX, dY, rightW, 1, 0xFF232731);
        dY += 5;

        RenderUtils.drawLabel(g, font, Component.literal("MÉTHODE :"), rightX, dY, 0xFF70737C);
        dY += 10;
        
        String methName = r.getMiniGameType() == 0 ? "COULAGE THERMIQUE"
                : r.getMiniGameType() == 1 ? "FORGEAGE MÉCANIQUE" : "TREMPE CHIMIQUE";
        RenderUtils.drawBadge(g, font, methName, rightX, dY, 0xFF0A1A2A, 0xFF00A2FF);

        // Badge d'état aligné à droite sur 75px
        int badgeW = 75;
        // Right-aligns a 75-pixel badge slot but never lets it start before the method badge ends
        // plus 6 pixels.
        int badgeX = java.lang.Math.max(rightX + font.width(methName) + 6, rightX + rightW - badgeW);
        int heatNeeded = CrucibleBlockEntity.getTotalHeatCost(r, craftQuantity, isCharged());
        // Same order of checks as the START label in tick; the final "INSUFFISANT" case is what
        // remains once charges and heat are fine, meaning the ingredients are short.
        if (canCraft(r, craftQuantity)) {
            RenderUtils.drawBadge(g, font, "PRÊT", badgeX, dY, 0xFF162B1D, 0xFF00FF66);
        } else if (r.isChargedOnly() && !isCharged()) {
            RenderUtils.drawBadge(g, font, "NON CHARGÉE", badgeX, dY, 0xFF2B1616, 0xFFFF5555);
        } else if (r.isChargedOnly() && getCharges() < craftQuantity * 2) {
            RenderUtils.drawBadge(g, font, "SANS CHARGE", badgeX, dY, 0xFF2B1616,
                    0xFFFF5555);
        } else if (isCharged() && getCharges() < craftQuantity) {
            RenderUtils.drawBadge(g, font, "SANS CHARGE", badgeX, dY, 0xFF2B1616,
                    0xFFFF5555);
        } else if (!isElectrical() && curHeat <= 0) {
            RenderUtils.drawBadge(g, font, "CREUSET VIDE", badgeX, dY, 0xFF2B1616, 0xFFFF5555);
        } else if (!isElectrical() && curHeat < heatNeeded) {
            RenderUtils.drawBadge(g, font, "MANQUE CHALEUR", badgeX, dY, 0xFF2B1616, 0xFFFF5555);
        } else {
            RenderUtils.drawBadge(g, font, "INSUFFISANT", badgeX, dY, 0xFF2B1616, 0xFFFF5555);
        }

        int btnY = startY + windowHeight - 12 - 22;
        int costY = btnY - 13;
        int tempY = btnY - 26;
        int borderY = btnY - 30;

        RenderUtils.drawCustomBorder(g, rightX, borderY, rightW, 1, 0xFF232731);
        
        RenderUtils.drawLabel(g, font, Component.literal(isElectrical() ? "TENSION :" : "TEMPÉRATURE :"), rightX, tempY, 0xFF70737C);
        String tempVal = isElectrical() ? "240V" : (r.getTargetTemperature() + "°C");
        RenderUtils.drawText(g, font, tempVal, rightX + rightW - font.width(tempVal), tempY, 0xFFFFAA00); // Orange color

        RenderUtils.drawLabel(g, font, Component.literal("COÛT :"), rightX, costY, 0xFF70737C);
        if (isElectrical()) {
            String eleStr = "240V";
            RenderUtils.drawText(g, font, eleStr, rightX + rightW - font.width(eleStr), costY, 0xFF00FF66);
        } else {
            int heatCost = CrucibleBlockEntity.getTotalHeatCost(r,
                    craftQuantity, isCharged());
            String heatPart = "-" + heatCost + "%";
            if (isCharged()) {
                // Charge cost uses the same rule as canCraft and the local deduction in
                // successCraft: 2 per craft for charged-only recipes, otherwise 1.
                int chargeCost = (r.isChargedOnly() ? 2 : 1) * craftQuantity;
                String chargePart = "-" + chargeCost + " ch.";
                String sep = " • ";
                // The three coloured pieces are measured first so the whole line can be
                // right-aligned as one unit.
                int totalCostW = font.width(heatPart) + font.width(sep) + font.width(chargePart);
                int startCostX = rightX + rightW - totalCostW;
                RenderUtils.drawText(g, font, heatPart, startCostX, costY, 0xFFFF8800);
                startCostX += font.width(heatPart);
                RenderUtils.drawText(g, font, sep, startCostX, costY, 0xFF70737C);
                startCostX += font.width(sep);
                RenderUtils.drawText(g, font, chargePart, startCostX, costY, 0xFFFF5555);
            } else {
                RenderUtils.drawText(g, font, heatPart + " chaleur", rightX + rightW - font.width(heatPart + " chaleur"), costY, 0xFFFF8800);
            }
        }

        String qStr = String.valueOf(craftQuantity);
        // The quantity digit is centred in the 24-pixel gap between the minus button (22 wide at
        // rightX) and the plus button at rightX + 46; the vertical offset assumes 8-pixel text in
        // the 22-pixel row.
        int qtyX    = rightX + 22 + (24 - font.width(qStr)) / 2;
        int qtyY    = btnY + (22 - 8) / 2;
        RenderUtils.drawText(g, font, qStr, qtyX, qtyY, 0xFFFFFFFF);
    }

    // ─── MINIJEU ─────────────────────────────────────────────────────────────

    private void renderMinigame(net.minecraft.client.gui.GuiGraphics g, int mx, int my, float pt) {
        // Splits the content into two equal halves with a 12-pixel gutter. With the 518 window: cw
        // 494, halfW 241, rw 217 usable inside each half after its 12-pixel padding on both sides.
        int cx    = startX + 12;
        int cy    = startY + 34;
        int cw    = windowWidth - 24;
        int halfW = cw / 2 - 6;
        int rx    = cx + halfW + 12;
        int rw    = halfW - 24;

        // LEFT side is the log panel
        RenderUtils.drawFlatRect(g, cx, cy, halfW, windowHeight - 46, 0xFF14161B, 0xFF232731);
        RenderUtils.drawTitleBody(g, font, Component.literal("PROCESS LOG"), cx + 12, cy + 10, 0xFF00FF66);
        ForgeRecipe r = getSelectedRecipe();
        if (r != null) {
            ItemStack outStack = r.getOutputStack(r.getOutputCount());
            g.renderFakeItem(outStack, cx + 12, cy + 30);
            RenderUtils.drawText(g, font, font.plainSubstrByWidth(outStack.getHoverName().getString(), halfW - 50), cx + 36, cy + 34, 0xFFFFFFFF);
            
            RenderUtils.drawLabel(g, font, Component.literal("Étape " + currentStep + " / 3 : " + stepLabel(r.getMiniGameType(), currentStep)), cx + 12, cy + 54, 0xFF70737C);
            
            // Ticks to whole seconds at 20 per second; at 10 s or less the colour switches.
            int secsLeft = java.lang.Math.max(0, gameTicks / 20);
            RenderUtils.drawLabel(g, font, Component.literal("Temps : " + secsLeft + "s"), cx + 12, cy + 68, secsLeft <= 10 ? 0xFFFF5555 : 0xFF70737C);
        }

        // The widget is not registered, so it is moved to its slot and rendered by hand each
        // frame.
        if (minigameProgressWidget != null) {
            minigameProgressWidget.setX(cx + 12);
            minigameProgressWidget.setY(cy + 84);
            minigameProgressWidget.setWidth(rw);
            minigameProgressWidget.render(g, mx, my, pt);
        }
        
        if (r != null) {
            float tgt = r.getTargetTemperature();
            int heatY = cy + 106;
            
            // Separator line
            RenderUtils.drawCustomBorder(g, cx + 12, heatY, rw, 1, 0xFF232731);
            heatY += 6;
            
            RenderUtils.drawLabel(g, font, Component.literal("JAUGE DE CHALEUR :"), cx + 12, heatY, 0xFF70737C);
            String curTempStr = ((int)temperature) + "°C";
            // Three cases around the target: inside plus or minus 100, below it, or above it; the
            // badge further down uses the same split.
            int statusColor = inRange(temperature, tgt, 100f) ? 0xFF00FF66
                    : (temperature < tgt - 100f ? 0xFF00A2FF : 0xFFFF5555);
            RenderUtils.drawText(g, font, curTempStr, cx + 12 + rw - font.width(curTempStr), heatY, statusColor);
            
            heatY += 12;
            // On the 26000 scale the plus or minus 100 band is narrow. Example: target 1500 on a
            // 215-pixel inner bar covers columns 11 to 13.
            renderHeatGauge(g, cx + 12, heatY, rw, 12, temperature, tgt, 26000f, true);
            heatY += 16;
            
            RenderUtils.drawLabel(g, font, Component.literal("Cible : " + (int) tgt + "°C (±100)"), cx + 12, heatY + 2, 0xFF70737C);
            
            String statusBadgeText;
            int statusBadgeBg;
            int statusBadgeFg;
            if (inRange(temperature, tgt, 100f)) {
                statusBadgeText = "OPTIMALE";
                statusBadgeBg = 0xFF162B1D;
                statusBadgeFg = 0xFF00FF66;
            } else if (temperature < tgt - 100f) {
                statusBadgeText = "TROP FROID";
                statusBadgeBg = 0xFF102030;
                statusBadgeFg = 0xFF00A2FF;
            } else {
                statusBadgeText = "SURCHAUFFE";
                statusBadgeBg = 0xFF301010;
                statusBadgeFg = 0xFFFF5555;
            }
            int badgeW = font.width(statusBadgeText) + 12;
            RenderUtils.drawBadge(g, font, statusBadgeText, cx + 12 + rw - badgeW, heatY, statusBadgeBg, statusBadgeFg);
        }

        // RIGHT side is controls panel
        RenderUtils.drawFlatRect(g, rx, cy, halfW, windowHeight - 46, 0xFF14161B, 0xFF232731);
        // Fallback values used when the recipe has gone: forging controls and an 800-degree
        // target.
        int mg  = r != null ? r.getMiniGameType() : 1;
        float tgt = r != null ? r.getTargetTemperature() : 800f;
        RenderUtils.drawTitleBody(g, font, Component.literal(stepLabel(mg, currentStep)), rx + 12, cy + 10, 0xFF00FF66);

        // The "/ 3" matches the three misses that fail the strike and dip steps.
        if (mistakes > 0) {
            RenderUtils.drawBadge(g, font, "ERREURS : " + mistakes + " / 3", rx + 12 + rw - 82, cy + 8, 0xFF331111, 0xFFFF5555);
        }

        RenderUtils.drawLabel(g, font, Component.literal(stepInstruction(mg, currentStep)), rx + 12, cy + 28, 0xFF70737C);

        if (minigameTempWidget != null) {
            minigameTempWidget.setX(rx + 12);
            minigameTempWidget.setY(cy + 42);
            minigameTempWidget.setWidth(rw);
            minigameTempWidget.render(g, mx, my, pt);
        }

        int ny = cy + 68;
        RenderUtils.drawFlatRect(g, rx + 12, ny, rw, 14, 0xFF0D0E11, 0xFF232731);

        // The strip's zones are drawn as fractions of rw: step 1 shows the target window on the
        // 26000 scale, and the later steps show the needle's safe or danger areas for each
        // minigame type.
        if (currentStep == 1) {
            // Target window bounds clamped to the strip so very low or very high targets still
            // draw inside it.
            int tMin = java.lang.Math.max(0, (int) ((tgt - 100f) / 26000f * rw));
            int tMax = java.lang.Math.min(rw, (int) ((tgt + 100f) / 26000f * rw));
            g.fill(rx + 12 + tMin, ny + 1, rx + 12 + tMax, ny + 13, 0x4055FF55);
            int tempX = rx + 12 + (int)(Mth.clamp(temperature / 26000f, 0f, 1.0f) * rw);
            g.fill(tempX - 1, ny - 2, tempX + 2, ny + 16, 0xFFFF5555);
        } else if (mg == 1 && currentStep == 2) {
            int tMin = (int) (0.40f * rw);
            int tMax = (int) (0.60f * rw);
            g.fill(rx + 12 + tMin, ny + 1, rx + 12 + tMax, ny + 13, 0x5555FF55);
            int needleX = rx + 12 + (int)((needlePos / 100f) * rw);
            g.fill(needleX - 1, ny - 2, needleX + 2, ny + 16, 0xFFFFAA00);
        } else if (mg == 1 && currentStep == 3) {
            int dMin = (int) (0.80f * rw);
            g.fill(rx + 12 + dMin, ny + 1, rx + 12 + rw, ny + 13, 0x66FF2222);
            int needleX = rx + 12 + (int)((needlePos / 100f) * rw);
            g.fill(needleX - 1, ny - 2, needleX + 2, ny + 16, needlePos >= 80.0f ? 0xFFFF3333 : 0xFFFFAA00);
        } else if (mg == 0 && currentStep == 2) {
            int tMin = (int) (0.45f * rw);
            int tMax = (int) (0.75f * rw);
            g.fill(rx + 12 + tMin, ny + 1, rx + 12 + tMax, ny + 13, 0x5555FF55);
            int needleX = rx + 12 + (int)((needlePos / 100f) * rw);
            g.fill(needleX - 1, ny - 2, needleX + 2, ny + 16, 0xFFFFAA00);
        } else if (mg == 0 && currentStep == 3) {
            int dMin = (int) (0.80f * rw);
            g.fill(rx + 12 + dMin, ny + 1, rx + 12 + rw, ny + 13, 0x66FF2222);
            int needleX = rx + 12 + (int)((needlePos / 100f) * rw);
            g.fill(needleX - 1, ny - 2, needleX + 2, ny + 16, 0xFFFFAA00);
        } else if (mg == 2 && currentStep == 2) {
            int d1 = (int) (0.15f * rw);
            int d2 = (int) (0.85f * rw);
            g.fill(rx + 12, ny + 1, rx + 12 + d1, ny + 13, 0x66FF2222);
            g.fill(rx + 12 + d2, ny + 1, rx + 12 + rw, ny + 13, 0x66FF2222);
            g.fill(rx + 12 + d1, ny + 1, rx + 12 + d2, ny + 13, 0x4055FF55);
            int needleX = rx + 12 + (int)((needlePos / 100f) * rw);
            g.fill(needleX - 1, ny - 2, needleX + 2, ny + 16, 0xFFFFAA00);
        } else if (mg == 2 && currentStep == 3) {
            int tMin = (int) (0.40f * rw);
            int tMax = (int) (0.60f * rw);
            g.fill(rx + 12 + tMin, ny + 1, rx + 12 + tMax, ny + 13, 0x5555FF55);
            int needleX = rx + 12 + (int)((needlePos / 100f) * rw);
            g.fill(needleX - 1, ny - 2, needleX + 2, ny + 16, 0xFFFFAA00);
        }

        // This y position must equal the btnY that mouseClicked computes, since the click hit
        // boxes are worked out separately from the drawing.
        int btnY2 = cy + windowHeight - 80;
        renderGameButtons(g, rx + 12, btnY2, rw, mx, my, mg);
    }

    private void renderResultState(net.minecraft.client.gui.GuiGraphics g) {
        // One method draws both outcomes; only the title text and its colour depend on success.
        boolean ok  = state == State.SUCCESS;
        int cx = startX + windowWidth / 2, cy = startY + windowHeight / 2;
        ForgeRecipe r = getSelectedRecipe();
        if (r != null) {
            ItemStack outStack = r.getOutputStack(r.getOutputCount());
            g.pose().pushPose();
            g.pose().translate(cx - 16, cy - 40, 0);
            g.pose().scale(2.0f, 2.0f, 2.0f);
            g.renderFakeItem(outStack, 0, 0);
            g.pose().popPose();
        }
        RenderUtils.drawTitleLarge(g, font,
            Component.literal(ok ? "SYNTHÈSE RÉUSSIE" : "ÉCHEC DE LA SYNTHÈSE"),
            cx - 80, cy + 5,
            ok ? 0xFF00FF66 : 0xFFFF5555);
    }

    // ─── BOUTONS MINIJEU ─────────────────────────────────────────────────────

    private void renderGameButtons(net.minecraft.client.gui.GuiGraphics g, int rx, int by, int rw, int mx, int my, int mg) {
        // Button layout per step and type has to mirror the hit boxes in mouseClicked: pairs split
        // the width in two halves with a 2-pixel gap, single buttons take the full width.
        if (currentStep == 1) {
            if (isElectrical()) {
                String l = "VOLT - (" + (int) voltage + "V)";
                btnPair(g, rx, by, rw, mx, my, l, "VOLT +");
            } else if (mg == 0) {
                btnPair(g, rx, by, rw, mx, my, "CHAUFFER", "VENTILER");
            } else {
                // Thermal forging and quenching share one full-width bellows button in step 1;
                // only casting gets the heat/vent pair.
                btnDark(g, rx, by, rw, 22, hit(mx, my, rx, by, rw, 22), true);
                RenderUtils.drawCenteredText(g, font, Component.literal("SOUFFLET"), rx + rw / 2, by + 7, 0xFFFFFFFF);
            }
        } else if (currentStep == 2) {
            if (mg == 0) {
                btnDark(g, rx, by, rw, 22, hit(mx, my, rx, by, rw, 22), true);
                RenderUtils.drawCenteredText(g, font, Component.literal(holdActive ? "COULAGE EN COURS..." : "MAINTENIR POUR COULER"), rx + rw / 2, by + 7, holdActive ? 0xFF00FF66 : 0xFFFFFFFF);
            } else if (mg == 1) {
                btnDark(g, rx, by, rw, 22, hit(mx, my, rx, by, rw, 22), true);
                RenderUtils.drawCenteredText(g, font, Component.literal("FRAPPER"), rx + rw / 2, by + 7, 0xFFFFFFFF);
            } else {
                btnPair(g, rx, by, rw, mx, my, "AGITER GAUCHE", "AGITER DROITE");
            }
        } else {
            if (mg == 0) {
                btnDark(g, rx, by, rw, 22, hit(mx, my, rx, by, rw, 22), true);
                RenderUtils.drawCenteredText(g, font, Component.literal("REFROIDIR"), rx + rw / 2, by + 7, 0xFFFFFFFF);
            } else if (mg == 1) {
                btnDark(g, rx, by, rw, 22, hit(mx, my, rx, by, rw, 22), true);
                RenderUtils.drawCenteredText(g, font, Component.literal(holdActive ? "MEULAGE EN COURS..." : "MAINTENIR POUR MEULER"), rx + rw / 2, by + 7, holdActive ? 0xFF00FF66 : 0xFFFFFFFF);
            } else {
                // The electrical forge only changes the label of the heat button; the click effect
                // is the same.
                String hl = isElectrical() ? "INDUCTION" : "CHAUFFER";
                btnPair(g, rx, by, rw, mx, my, hl, "TREMPER");
            }
        }
    }

    /**
     * Hover state picks the brighter fill and border; the disabled branch draws a plain inactive
     * frame.
     */
    private void btnDark(net.minecraft.client.gui.GuiGraphics g, int x, int y, int w, int h, boolean hovered, boolean enabled) {
        if (!enabled) {
            RenderUtils.drawFlatRect(g, x, y, w, h, 0xFF0D0E11, 0xFF232731);
            return;
        }
        int bg     = hovered ? 0xFF162B1D : 0xFF14161B;
        int border = hovered ? 0xFF00FF66 : 0xFF232731;
        RenderUtils.drawFlatRect(g, x, y, w, h, bg, border);
    }

    private void btnPair(net.minecraft.client.gui.GuiGraphics g, int rx, int by, int rw, int mx, int my, String l, String r) {
        // Example with rw 217: each half is 107 pixels, the second starting 109 pixels in;
        // mouseClicked uses the same formula.
        int half = (rw - 2) / 2;
        btnDark(g, rx,            by, half, 22, hit(mx, my, rx,            by, half, 22), true);
        RenderUtils.drawCenteredText(g, font, Component.literal(l), rx + half / 2, by + 7, 0xFFFFFFFF);
        btnDark(g, rx + half + 2, by, half, 22, hit(mx, my, rx + half + 2, by, half, 22), true);
        RenderUtils.drawCenteredText(g, font, Component.literal(r), rx + half + 2 + half / 2, by + 7, 0xFFFFFFFF);
    }

    /**
     * Left and top edges are inside, right and bottom edges are outside, so side-by-side buttons
     * never both match one point.
     */
    private static boolean hit(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    // ─── JAUGE DE CHALEUR ────────────────────────────────────────────────────

    private void renderHeatGauge(net.minecraft.client.gui.GuiGraphics g, int x, int y, int width, int height, float currentTemp, float targetTemp, float maxTemp, boolean showTargetMarker) {
        // A one-pixel frame around an inner fill area; a bar too thin for any inner pixels draws
        // only the frame.
        RenderUtils.drawFlatRect(g, x, y, width, height, 0xFF0D0E11, 0xFF232731);
        int innerX = x + 1;
        int innerY = y + 1;
        int innerW = width - 2;
        int innerH = height - 2;
        if (innerW <= 0 || innerH <= 0) return;

        // Shades the target plus or minus 100 band scaled to maxTemp and draws brighter edges on
        // it, but only when the band is at least one pixel wide.
        if (showTargetMarker && targetTemp > 0) {
            int tMinX = innerX + Math.max(0, (int)((targetTemp - 100f) / maxTemp * innerW));
            int tMaxX = innerX + Math.min(innerW, (int)((targetTemp + 100f) / maxTemp * innerW));
            if (tMaxX > tMinX) {
                g.fill(tMinX, innerY, tMaxX, innerY + innerH, 0x3500FF66);
                g.fill(tMinX, innerY, tMinX + 1, innerY + innerH, 0x6600FF66);
                g.fill(tMaxX - 1, innerY, tMaxX, innerY + innerH, 0x6600FF66);
            }
        }

        // Fills one column at a time. Each column's colour depends on its position across the full
        // inner width, not on how far the fill has got, so the gradient stays put as the bar
        // grows. Segments: 0 to 35%, 35 to 70%, 70 to 90%, 90 to 100%. Example: column 100 of 215
        // gives frac 0.465, second segment, sub about 0.33.
        float ratio = Mth.clamp(currentTemp / maxTemp, 0.0f, 1.0f);
        int fillW = (int)(ratio * innerW);
        for (int i = 0; i < fillW; i++) {
            float frac = (float) i / innerW;
            int col;
            if (frac < 0.35f) {
                float sub = frac / 0.35f;
                col = lerpColor(0xFF881800, 0xFFFF5500, sub);
            } else if (frac < 0.70f) {
                float sub = (frac - 0.35f) / 0.35f;
                col = lerpColor(0xFFFF5500, 0xFFFFAA00, sub);
            } else if (frac < 0.90f) {
                float sub = (frac - 0.70f) / 0.20f;
                col = lerpColor(0xFFFFAA00, 0xFFFFEE33, sub);
            } else {
                float sub = (frac - 0.90f) / 0.10f;
                col = lerpColor(0xFFFFEE33, 0xFFFFFFFF, sub);
            }
            g.fill(innerX + i, innerY, innerX + i + 1, innerY + innerH, col);
        }
        // Marks the leading edge of the fill with a one-pixel line.
        if (fillW > 0 && fillW <= innerW) {
            g.fill(innerX + fillW - 1, innerY, innerX + fillW, innerY + innerH, 0xFFFFFFFF);
        }
        if (showTargetMarker && targetTemp > 0) {
            // The target marker is clamped to the last inner column and stands one pixel taller
            // than the frame on each side so it stays visible over the fill.
            int tgtX = innerX + (int) Mth.clamp(targetTemp / maxTemp * innerW, 0, innerW - 1);
            g.fill(tgtX, y - 1, tgtX + 1, y + height + 1, 0xFF00FF66);
        }
        // Small ticks at 25, 50 and 75 percent of the inner width.
        for (int tick = 1; tick <= 3; tick++) {
            int tickX = innerX + (int)((tick / 4.0f) * innerW);
            g.fill(tickX, innerY + innerH - 2, tickX + 1, innerY + innerH, 0x40FFFFFF);
        }
    }

    /**
     * Interpolates each ARGB channel separately and truncates toward zero. Example: a channel
     * going from 0x00 to 0xFF at t = 0.5 gives 127.
     */
    private static int lerpColor(int c1, int c2, float t) {
        t = Mth.clamp(t, 0.0f, 1.0f);
        int a1 = (c1 >> 24) & 0xFF, r1 = (c1 >> 16) & 0xFF, g1 = (c1 >> 8) & 0xFF, b1 = c1 & 0xFF;
        int a2 = (c2 >> 24) & 0xFF, r2 = (c2 >> 16) & 0xFF, g2 = (c2 >> 8) & 0xFF, b2 = c2 & 0xFF;
        int a = (int)(a1 + (a2 - a1) * t);
        int r = (int)(r1 + (r2 - r1) * t);
        int g = (int)(g1 + (g2 - g1) * t);
        int b = (int)(b1 + (b2 - b1) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    // ═════════════════════════════════════════════════════════════════════════
    // LOGIQUE MINIJEU
    // ═════════════════════════════════════════════════════════════════════════

    private void startPreparation() {
        // Resets every minigame field before the state switch takes effect, and sets the thermal
        // or electrical time budget. The UI is then rebuilt through init, which recreates the step
        // widgets for step 1.
        state         = State.PREPARING;
        progress      = 0f;
        gameTicks     = isElectrical() ? 900 : maxGameTicks;
        temperature   = 200f;
        needlePos     = 0f;
        needleDir     = true;
        successHits   = 0;
        mistakes      = 0;
        currentStep   = 1;
        holdActive    = false;
        voltage       = 0f;
        ForgeRecipe r = getSelectedRecipe();
        if (r != null) updateStepWidgets(r.getMiniGameType(), currentStep);
        sfxClick();
        clearWidgets();
        init();
    }

    /** Envoie au serveur le craft réussi et affiche l'écran de succès. */
    private void successCraft() {
        // The server gets the recipe id, quantity, block position and a success flag. Charges are
        // lowered locally at the same rate as the cost display so the result view shows the new
        // count until getCharges reads the block entity again; the value never drops below 0.
        state = State.SUCCESS;
        sfxSuccess();
        ForgeRecipe r = getSelectedRecipe();
        if (r != null) {
            PacketDistributor.sendToServer(
                new CraftForgedItemMessage(r.getId(), craftQuantity,
                    this.blockPos, true));
            if (isCharged()) {
                int cost = (r.isChargedOnly() ? 2 : 1) * craftQuantity;
                this.charges = java.lang.Math.max(0, this.charges - cost);
            }
        }
        clearWidgets();
        init();
    }

    /** Envoie au serveur le craft échoué et affiche l'écran d'échec. */
    private void failCraft() {
        // Mirrors successCraft with a false flag: the failure is still reported to the server, and
        // on a charged forge the local charge count drops by the same amount.
        state = State.FAILURE;
        sfxFail();
        ForgeRecipe r = getSelectedRecipe();
        if (r != null) {
            PacketDistributor.sendToServer(
                new CraftForgedItemMessage(r.getId(), craftQuantity,
                    this.blockPos, false));
            if (isCharged()) {
                int cost = (r.isChargedOnly() ? 2 : 1) * craftQuantity;
                this.charges = java.lang.Math.max(0, this.charges - cost);
            }
        }
        clearWidgets();
        init();
    }

    // ─── LOGIQUE MINIJEU ─────────────────────────────────────────────────────

    private void tickCasting(float tgt) {
        // Electrical casting heat: gain 6 x voltage/100, loss 1 + T/400, plus noise of plus or
        // minus 0.5. At 100 V the gain 6 balances the loss at T = 2000. Thermal casting drifts up
        // 0.8 a tick with plus or minus 3 of noise, and the player steers it with the heat and
        // vent buttons.
        if (currentStep == 1) {
            if (isElectrical()) {
                temperature = Mth.clamp(temperature
                    + (voltage / 100.0f) * 6.0f - (1.0f + temperature / 400f) + rnd(1.0f), 100f, 26000f);
            } else {
                temperature = Mth.clamp(temperature + rnd(6.0f) + 0.8f, 100f, 26000f);
            }
            // +1 per tick inside the window and -1.5 outside, so step 1 needs at least 100 ticks
            // (5 s) in range.
            if (inRange(temperature, tgt, 100f)) {
                progress = Math.min(100f, progress + 1f);
            } else {
                progress = java.lang.Math.max(0f, progress - 1.5f);
            }
            if (progress >= 100f) advance(2, 0f, true);
        } else if (currentStep == 2) {
            // Holding raises the needle 4.5 a tick and releasing lowers it 2.5. Only the 45 to 75
            // zone adds progress (1.2 a tick, so at least 84 ticks in the zone), and elsewhere
            // progress slowly drains.
            needlePos = holdActive ? Math.min(100f, needlePos + 4.5f)
                                    : java.lang.Math.max(0f, needlePos - 2.5f);
            if (needlePos >= 45f && needlePos <= 75f)
                progress = Math.min(100f, progress + 1.2f);
            else
                progress = java.lang.Math.max(0f, progress - 0.5f);
            // After the pour the temperature jumps to 1000 to start the cool-down step.
            if (progress >= 100f) { advance(3, 0f, true); temperature = 1000f; }
        } else {
            // Passive cooling of 2 a tick with the needle easing back 1.2 a tick; the run succeeds
            // once the temperature reaches 100 or less. From 1000 that takes 450 ticks without
            // clicks, longer than the whole thermal budget.
            temperature = java.lang.Math.max(0f, temperature - 2.0f);
            needlePos   = java.lang.Math.max(0f, needlePos - 1.2f);
            if (temperature <= 100f) successCraft();
        }
    }

    private void tickForging(float tgt) {
        if (currentStep == 1) {
            // Electrical forging: gain 7 x voltage/100, loss 2 + T/500, so at 100 V the
            // temperature settles near T = 2500. Thermal forging cools 2.5 a tick down to 100, and
            // only the bellows click raises it.
            if (isElectrical()) {
                temperature = Mth.clamp(temperature
                    + (voltage / 100.0f) * 7.0f - (2.0f + temperature / 500f) + rnd(0.6f), 100f, 26000f);
            } else {
                temperature = java.lang.Math.max(100f, temperature - 2.5f);
            }
            // Inside the window adds 1 a tick; above target + 150 takes 1.5 a tick. Between those
            // and anywhere below the window progress holds still. Above target + 250 each tick
            // also counts a mistake, so 40 such ticks (2 s) fail the craft.
            if (inRange(temperature, tgt, 100f))     progress = Math.min(100f, progress + 1f);
            else if (temperature > tgt + 150f) {
                progress = java.lang.Math.max(0f, progress - 1.5f);
                if (temperature > tgt + 250f) { mistakes++; if (mistakes >= 40) { failCraft(); return; } }
            }
            if (progress >= 100f) advance(2, 0f, true);
        } else if (currentStep == 2) {
            // The needle sweeps at 4.5 a tick and turns at the ends; progress is derived from the
            // hit count, which mouseClicked updates when a strike lands between 40 and 60.
            sweep(4.5f);
            progress = (successHits / (float) HITS_NEEDED) * 100f;
            if (successHits >= HITS_NEEDED) advance(3, 0f, true);
        } else {
            // Holding adds 0.9 progress and 1.8 needle a tick, and a needle reaching 100 fails.
            // From zero, a full grind needs 112 held ticks while the needle would fail after 56,
            // so the player has to release to let it fall back at 3 a tick.
            if (holdActive) {
                progress  = Math.min(100f, progress + 0.9f);
                needlePos = Math.min(100f, needlePos + 1.8f);
                if (needlePos >= 100f) { failCraft(); return; }
            } else {
                needlePos = java.lang.Math.max(0f, needlePos - 3.0f);
            }
            if (progress >= 100f) successCraft();
        }
    }

    private void tickQuenching(float tgt) {
        if (currentStep == 1) {
            // Electrical quenching: gain 8 x voltage/100, loss 2.5 + T/500, settling near 2750 at
            // 100 V. Thermal quenching cools 3 a tick down to 100 and is raised by the bellows
            // button.
            if (isElectrical()) {
                temperature = Mth.clamp(temperature
                    + (voltage / 100.0f) * 8.0f - (2.5f + temperature / 500f) + rnd(0.6f), 100f, 26000f);
            } else {
                temperature = java.lang.Math.max(100f, temperature - 3.0f);
            }
            // +1.2 a tick in range and -1.0 outside, so at least 84 ticks in range.
            if (inRange(temperature, tgt, 100f)) progress = Math.min(100f, progress + 1.2f);
            else progress = java.lang.Math.max(0f, progress - 1.0f);
            // The needle is not reset to 0 here; it is placed at 50 so the stirring step starts in
            // the middle.
            if (progress >= 100f) { advance(2, 0f, false); needlePos = 50f; }
        } else if (currentStep == 2) {
            // The needle takes a random step of up to plus or minus 4 a tick, and touching 10 or
            // below or 90 or above fails. Progress rises 0.8 a tick regardless, so surviving 125
            // ticks finishes the step; the stir buttons push the needle 15 either way.
            needlePos = Mth.clamp(needlePos + rnd(8.0f), 0f, 100f);
            if (needlePos <= 10f || needlePos >= 90f) { failCraft(); return; }
            progress = Math.min(100f, progress + 0.8f);
            // The dip step starts at 250, inside the 180 to 320 window the dip click accepts.
            if (progress >= 100f) { advance(3, 0f, true); temperature = 250f; }
        } else {
            // Cools 0.6 a tick to a floor of 100 while the needle sweeps; two valid dips, which
            // need both the temperature window and a needle between 40 and 60, complete the craft.
            temperature = java.lang.Math.max(100f, temperature - 0.6f);
            sweep(4.5f);
            progress = (successHits / (float) 2) * 100f;
            if (successHits >= 2) successCraft();
        }
    }

    /**
     * Moves to a new step and clears its per-step counters and the hold flag. The needle is reset
     * only when asked, so a step can place it itself. The step bar is rebuilt for the new label.
     */
    private void advance(int step, float p, boolean resetNeedle) {
        currentStep = step;
        progress    = p;
        if (resetNeedle) { needlePos = 0f; needleDir = true; }
        holdActive  = false;
        mistakes    = 0;
        successHits = 0;
        ForgeRecipe r = getSelectedRecipe();
        if (r != null) updateStepWidgets(r.getMiniGameType(), currentStep);
        sfxTick();
    }

    /**
     * Bounces the needle between 0 and 100: it is clamped at each end and the direction flips
     * there.
     */
    private void sweep(float spd) {
        if (needleDir) { needlePos += spd; if (needlePos >= 100f) { needlePos = 100f; needleDir = false; } }
        else           { needlePos -= spd; if (needlePos <= 0f)   { needlePos = 0f;   needleDir = true;  } }
    }

    /**
     * Uniform noise in [-r/2, r/2); for example rnd(6) gives values from -3 up to just under 3.
     */
    private float rnd(float r) { return (float)((Math.random() * r) - (r / 2f)); }
    /**
     * Inclusive band check: v lies within m of c on either side.
     */
    private boolean inRange(float v, float c, float m) { return v >= c - m && v <= c + m; }

    // ═════════════════════════════════════════════════════════════════════════
    // HELPERS
    // ═════════════════════════════════════════════════════════════════════════

    private boolean isBlockBound() {
        // A block is bound when its category is non-blank and is not one of the catch-all names,
        // compared without regard to case.
        return blockCategory != null
            && !blockCategory.trim().isEmpty()
            && !blockCategory.equalsIgnoreCase("General")
            && !blockCategory.equalsIgnoreCase("Standard")
            && !blockCategory.equalsIgnoreCase("TOUT")
            && !blockCategory.equalsIgnoreCase("ALL");
    }

    /**
     * Order matters: charged-only recipes are dropped first, then a recipe tagged for this exact
     * block position is always allowed, then the generic or bound category rules apply.
     */
    private boolean isRecipeAllowed(ForgeRecipe r) {
        // Recettes réservées à la forge chargée
        if (r.isChargedOnly() && !isCharged()) return false;

        // A missing or blank recipe category is treated as "General".
        String rCat = r.getCategory() != null ? r.getCategory().trim() : "General";
        if (rCat.isEmpty()) rCat = "General";

        // Recettes exclusives à ce bloc précis (catégorie liée à sa position)
        if (blockPos != null) {
            // Position-specific recipes use the category Forge_x_y_z built from this block's
            // coordinates, compared without regard to case.
            String forgeCat = "Forge_" + blockPos.getX() + "_" + blockPos.getY() + "_" + blockPos.getZ();
            if (rCat.equalsIgnoreCase(forgeCat)) return true;
        }

        // Generic crucible or electrical forge blocks hide every position-specific recipe,
        // whatever coordinates it names.
        if (!isBlockBound()) {
            // Bloc Creuset OU Forge Électrique générique :
            // Masque implicitement toutes les recettes spécifiques demandées (catégories "Forge_...")
            return !rCat.toLowerCase().startsWith("forge_");
        }

        // Filtre les catégories qui correspondent à la recette (gère aussi les sous-chemins comme "Pickaxe / T1")
        String bCat = blockCategory.trim().toLowerCase();
        String rCatLower = rCat.toLowerCase();
        // Example: block category "Pickaxe" matches the recipe categories "pickaxe", "Pickaxe/T1"
        // and "Pickaxe / T1", the last both through the " /" prefix and through mainCat.
        return rCatLower.equals(bCat) 
                || rCatLower.startsWith(bCat + "/") 
                || rCatLower.startsWith(bCat + " /") 
                || mainCat(r).equalsIgnoreCase(bCat);
    }

    /**
     * Main category: the text before the first '/', trimmed; "Pickaxe / T1" gives "Pickaxe", and a
     * category with no slash is returned trimmed.
     */
    private String mainCat(ForgeRecipe r) {
        String c = r.getCategory();
        int i = c.indexOf('/');
        return (i != -1 ? c.substring(0, i) : c).trim();
    }

    /**
     * "TOUT" always comes first, followed by each distinct main category of the allowed recipes in
     * recipe order; the duplicate check is case-sensitive. It is recomputed on every call, so the
     * tab count follows the live charged state.
     */
    private List<String> allTabs() {
        List<String> list = new ArrayList<>();
        list.add("TOUT");
        for (ForgeRecipe r : ForgeRecipeManager.getRecipesForForge(isElectrical())) {
            if (!isRecipeAllowed(r)) continue;
            String c = mainCat(r);
            if (!list.contains(c)) list.add(c);
        }
        return list;
    }

    /**
     * Resets an index that is now out of range to the first tab, the "TOUT" entry.
     */
    private String activeTab() {
        List<String> t = allTabs();
        if (t.isEmpty()) return null;
        if (selectedTabIndex >= t.size()) selectedTabIndex = 0;
        return t.get(selectedTabIndex);
    }

    /**
     * A non-empty search bypasses the tab filter and matches the lowercased output name across
     * every recipe allowed for this forge type.
     */
    private List<ForgeRecipe> visibleRecipes() {
        List<ForgeRecipe> all = ForgeRecipeManager.getRecipesForForge(isElectrical());
        String search = searchBox != null ? searchBox.getValue().trim().toLowerCase() : "";
        String tab    = activeTab();
        List<ForgeRecipe> out = new ArrayList<>();
        for (ForgeRecipe r : all) {
            if (!isRecipeAllowed(r)) continue;
            if (!search.isEmpty()) {
                String name = r.getOutputStack(1).getHoverName().getString().toLowerCase();
                if (name.contains(search)) out.add(r);
                continue;
            }
            if (tab == null || tab.equals("TOUT") || mainCat(r).equalsIgnoreCase(tab))
                out.add(r);
        }
        return out;
    }

    /**
     * Looks the id up in the full recipe list, not only this forge type's list; -1 or an unknown
     * id gives null, which every caller treats as no selection.
     */
    public ForgeRecipe getSelectedRecipe() {
        if (selectedRecipeId < 0) return null;
        for (ForgeRecipe r : ForgeRecipeManager.getRecipes())
            if (r.getId() == selectedRecipeId) return r;
        return null;
    }

    /**
     * An id that cannot be parsed falls back to air instead of throwing, so icon and stock lookups
     * keep going.
     */
    private net.minecraft.world.item.Item itemOf(String id) {
        try {
            return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        } catch (Exception e) { return net.minecraft.world.item.Items.AIR; }
    }

    /**
     * Adds up matching stacks across every slot of the player's inventory, comparing only the item
     * type; with no player the stock is 0.
     */
    private int stockOf(String itemId) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return 0;
        Item target = itemOf(itemId);
        int n = 0;
        for (int i = 0; i < mc.player.getInventory().getContainerSize(); i++) {
            ItemStack s = mc.player.getInventory().getItem(i);
            if (s.getItem() == target) n += s.getCount();
        }
        return n;
    }

    /**
     * Icon source for an ingredient: a matching stack with a custom name wins, then the first
     * matching stack, then a fresh stack of the item, or an empty stack for air.
     */
    private ItemStack bestIngStack(String itemId) {
        Minecraft mc   = Minecraft.getInstance();
        Item target    = itemOf(itemId);
        if (mc.player != null) {
            ItemStack fallback = ItemStack.EMPTY;
            for (int i = 0; i < mc.player.getInventory().getContainerSize(); i++) {
                ItemStack s = mc.player.getInventory().getItem(i);
                if (s.getItem() == target && !s.isEmpty()) {
                    if (fallback.isEmpty()) fallback = s;
                    if (s.has(DataComponents.CUSTOM_NAME)) return s;
                }
            }
            if (!fallback.isEmpty()) return fallback;
        }
        return target == net.minecraft.world.item.Items.AIR ? ItemStack.EMPTY : new ItemStack(target);
    }

    /**
     * Each ingredient's adjusted unit cost times the quantity must be covered by the stock; a
     * quantity of zero or less is rejected outright.
     */
    private boolean hasIngredients(ForgeRecipe r, int qty) {
        if (r == null || qty <= 0) return false;
        boolean ch = isCharged();
        for (ForgeRecipe.ForgeIngredient ing : r.getInputs()) {
            int adjusted = ForgeRecipe.getAdjustedCost(ing.getCount(), ch);
            if (stockOf(ing.getItemId()) < adjusted * qty) return false;
        }
        return true;
    }

    /**
     * Checks run in the same order as the START label: charges (2 per craft for charged-only, 1
     * per craft on a charged forge), then crucible heat for thermal forges, then ingredients.
     * Example: charged-only recipe, quantity 3, 5 charges needs 6, so it fails.
     */
    private boolean canCraft(ForgeRecipe r, int qty) {
        if (r == null || qty <= 0) return false;
        // Vérifications de charges
        if (r.isChargedOnly()) {
            if (!isCharged() || getCharges() < qty * 2)
                return false;
        } else if (isCharged()) {
            if (getCharges() < qty)
                return false;
        }
        // Vérification chaleur creuset (bloquant)
        if (!isElectrical()) {
            int neededHeat = CrucibleBlockEntity.getTotalHeatCost(r, qty, isCharged());
            if (getCurrentHeat() < neededHeat) return false;
        }
        return hasIngredients(r, qty);
    }

    /**
     * Takes the smallest of the limits from each ingredient, heat per craft and charges. Example:
     * 10 in stock at adjusted cost 3 allows 3, and heat 50 at 20 per craft allows 2, giving 2.
     * When no limit applies at all it returns 0, which keeps the plus button disabled.
     */
    private int maxCraftable(ForgeRecipe r) {
        if (r == null) return 0;
        int max = Integer.MAX_VALUE;
        boolean ch = isCharged();
        for (ForgeRecipe.ForgeIngredient ing : r.getInputs()) {
            int adjusted = ForgeRecipe.getAdjustedCost(ing.getCount(), ch);
            if (adjusted > 0) max = Math.min(max, stockOf(ing.getItemId()) / adjusted);
        }
        // Limite par chaleur creuset
        if (!isElectrical()) {
            int heatCost = CrucibleBlockEntity.getHeatCost(r, ch);
            if (heatCost > 0) max = Math.min(max, getCurrentHeat() / heatCost);
        }
        // Limite par charges de la forge chargée
        if (ch) {
            int curCharges = getCharges();
            if (r.isChargedOnly()) {
                max = Math.min(max, curCharges / 2);
            } else {
                max = Math.min(max, curCharges);
            }
        }
        return max == Integer.MAX_VALUE ? 0 : max;
    }

    /**
     * UI sounds ignore position; the second forUI argument is the pitch.
     */
    private void sfxClick() {
        Minecraft.getInstance().getSoundManager()
            .play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                .forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1f));
    }

    private void sfxSuccess() {
        Minecraft.getInstance().getSoundManager()
            .play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                .forUI(net.minecraft.sounds.SoundEvents.PLAYER_LEVELUP, 0.8f));
    }

    private void sfxFail() {
        Minecraft.getInstance().getSoundManager()
            .play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                .forUI(net.minecraft.sounds.SoundEvents.ANVIL_LAND, 0.6f));
    }

    /**
     * Played on each step change and on every valid hit.
     */
    private void sfxTick() {
        Minecraft.getInstance().getSoundManager()
            .play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                .forUI(net.minecraft.sounds.SoundEvents.NOTE_BLOCK_CHIME.value(), 1.2f));
    }

    /**
     * Played on a missed strike or dip.
     */
    private void sfxBad() {
        Minecraft.getInstance().getSoundManager()
            .play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                .forUI(net.minecraft.sounds.SoundEvents.NOTE_BLOCK_BASS.value(), 0.6f));
    }

    /**
     * Text under the step title; step 1 reports either the optimal reading or the target and
     * current temperature. Any type other than 0 or 1 gets the quenching texts, and its last step
     * reports the 180 to 320 window in the same terms as the dip check.
     */
    private String stepInstruction(int mg, int step) {
        ForgeRecipe r = getSelectedRecipe();
        float tgt = r != null ? r.getTargetTemperature() : 800f;
        if (mg == 0) {
            if (step == 1) return inRange(temperature, tgt, 100f) ? "Température optimale (" + (int)temperature + "°C)" : "Chauffer vers " + (int)tgt + "°C (Actuel: " + (int)temperature + "°C)";
            if (step == 2) return "Maintenir dans la zone verte";
            return "Refroidir (< 100°C) sans surpresser";
        } else if (mg == 1) {
            if (step == 1) return inRange(temperature, tgt, 100f) ? "Température optimale (" + (int)temperature + "°C)" : "Souffler vers " + (int)tgt + "°C (Actuel: " + (int)temperature + "°C)";
            if (step == 2) return "Frapper lorsque le curseur est au centre (" + successHits + "/" + HITS_NEEDED + ")";
            return "Maintenir pour meuler sans surchauffer";
        } else {
            if (step == 1) return inRange(temperature, tgt, 100f) ? "Température optimale (" + (int)temperature + "°C)" : "Chauffer vers " + (int)tgt + "°C (Actuel: " + (int)temperature + "°C)";
            if (step == 2) return "Agiter pour équilibrer dans la zone sûre";
            boolean tempOk = inRange(temperature, 250f, 70f);
            return tempOk ? "Température OK (" + (int)temperature + "°C) - Tremper au centre (" + successHits + "/2)" : "Chauffer à ~250°C (Actuel: " + (int)temperature + "°C) puis tremper";
        }
    }

    /**
     * Upper-case titles shown in the log and above the controls; types other than 0 and 1 use the
     * quenching names.
     */
    private String stepLabel(int mg, int step) {
        if (mg == 0) return step == 1 ? "CHAUFFE" : (step == 2 ? "COULAGE" : "REFROIDISSEMENT");
        if (mg == 1) return step == 1 ? "CHAUFFE" : (step == 2 ? "FRAPPE" : "MEULAGE");
        return step == 1 ? "CHAUFFE" : (step == 2 ? "AGITATION" : "TREMPE");
    }

    @Override
    public boolean mouseReleased(double mx, double my, int btn) {
        // Any left release ends a hold, wherever the cursor is, so dragging off the button still
        // stops pouring or grinding.
        if (btn == 0 && state == State.PREPARING) holdActive = false;
        return super.mouseReleased(mx, my, btn);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // Recomputes the same geometry as renderMinigame and renderGameButtons so the hit boxes
        // match what is drawn; with the 518 window rw is 217 and each half button 107. Consumed
        // clicks return true, and everything else falls through to super so registered widgets
        // still receive clicks.
        if (btn == 0 && state == State.PREPARING) {
            int cx    = startX + 12, cy = startY + 34;
            int cw    = windowWidth - 24, halfW = cw / 2 - 6;
            int rx    = cx + halfW + 12;
            int rw    = halfW - 24;
            int rxx   = rx + 12;
            int btnY  = cy + windowHeight - 80;
            int half  = (rw - 2) / 2;
            ForgeRecipe recipe = getSelectedRecipe();
            if (recipe != null) {
                int mg = recipe.getMiniGameType();
                if (currentStep == 1) {
                    // In step 1 the electrical forge always gets the voltage pair, whatever the
                    // minigame type; voltage moves by 10 and stays within 0 to 100.
                    if (isElectrical()) {
                        if (hit(mx, my, rxx, btnY, half, 22)) {
                            voltage = java.lang.Math.max(0f, voltage - 10f);
                            sfxClick();
                            return true;
                        }
                        if (hit(mx, my, rxx + half + 2, btnY, half, 22)) {
                            voltage = Math.min(100f, voltage + 10f);
                            sfxClick();
                            return true;
                        }
                    } else if (mg == 0) {
                        // Casting heat: +60 up to the 26000 ceiling, and venting takes 80 down to
                        // a floor of 100.
                        if (hit(mx, my, rxx, btnY, half, 22)) {
                            temperature = Math.min(26000f, temperature + 60f);
                            sfxClick();
                            return true;
                        }
                        if (hit(mx, my, rxx + half + 2, btnY, half, 22)) {
                            temperature = java.lang.Math.max(100f, temperature - 80f);
                            sfxClick();
                            return true;
                        }
                    } else {
                        // Full-width bellows for forging and quenching: +60 per click.
                        if (hit(mx, my, rxx, btnY, rw, 22)) {
                            temperature = Math.min(26000f, temperature + 60f);
                            sfxClick();
                            return true;
                        }
                    }
                }
                if (currentStep == 2) {
                    // Pressing starts the pour; mouseReleased ends it.
                    if (mg == 0 && hit(mx, my, rxx, btnY, rw, 22)) {
                        holdActive = true;
                        sfxClick();
                        return true;
                    }
                    if (mg == 1 && hit(mx, my, rxx, btnY, rw, 22)) {
                        // A strike lands only when the needle is between 40 and 60 inclusive; a
                        // miss counts a mistake, and the third miss in this step fails the craft.
                        if (needlePos >= 40f && needlePos <= 60f) {
                            successHits++;
                            sfxTick();
                        } else {
                            mistakes++;
                            sfxBad();
                            if (mistakes >= 3) failCraft();
                        }
                        return true;
                    }
                    // Stirring nudges the needle 15 left or right within 0 to 100, against its
                    // random drift.
                    if (mg == 2) {
                        if (hit(mx, my, rxx, btnY, half, 22)) {
                            needlePos = java.lang.Math.max(0f, needlePos - 15f);
                            sfxClick();
                            return true;
                        }
                        if (hit(mx, my, rxx + half + 2, btnY, half, 22)) {
                            needlePos = Math.min(100f, needlePos + 15f);
                            sfxClick();
                            return true;
                        }
                    }
                }
                if (currentStep == 3) {
                    // Each cooling click removes 80 degrees but pushes the needle up 20, and going
                    // past 100 fails. From 0 without decay, five quick clicks reach exactly 100
                    // and a sixth fails; the needle eases back 1.2 a tick between clicks.
                    if (mg == 0 && hit(mx, my, rxx, btnY, rw, 22)) {
                        temperature = java.lang.Math.max(0f, temperature - 80f);
                        needlePos += 20f;
                        if (needlePos > 100f) failCraft(); else sfxClick();
                        return true;
                    }
                    // Pressing starts grinding; releasing stops it through mouseReleased.
                    if (mg == 1 && hit(mx, my, rxx, btnY, rw, 22)) {
                        holdActive = true;
                        sfxClick();
                        return true;
                    }
                    if (mg == 2) {
                        if (hit(mx, my, rxx, btnY, half, 22)) {
                            // Reheats by 40 per click, capped at 600.
                            temperature = Math.min(600f, temperature + 40f);
                            sfxClick();
                            return true;
                        }
                        if (hit(mx, my, rxx + half + 2, btnY, half, 22)) {
                            // A dip counts only with the temperature in 180 to 320 and the needle
                            // between 40 and 60; otherwise it is a miss, and three misses fail.
                            boolean tempOk   = inRange(temperature, 250f, 70f);
                            boolean needleOk = needlePos >= 40f && needlePos <= 60f;
                            if (tempOk && needleOk) {
                                successHits++;
                                sfxTick();
                            } else {
                                mistakes++;
                                sfxBad();
                                if (mistakes >= 3) failCraft();
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return super.mouseClicked(mx, my, btn);
    }

    // ═════════════════════════════════════════════════════════════════════════
    // SUB-WIDGETS
    // ═════════════════════════════════════════════════════════════════════════

    public static class RecipeSlotWidget extends AbstractWidget {
        /**
         * One cell of the recipe grid; it reads the parent's selection directly to draw its
         * highlight.
         */
        private final ForgeRecipe recipe;
        private final CrucibleForgeScreen parent;

        public RecipeSlotWidget(int x, int y, int width, int height, ForgeRecipe recipe, CrucibleForgeScreen parent) {
            super(x, y, width, height, Component.empty());
            this.recipe = recipe;
            this.parent = parent;
        }

        @Override
        public void renderWidget(net.minecraft.client.gui.GuiGraphics g, int mx, int my, float pt) {
            // A selected slot gets a highlighted frame plus an outer border one pixel larger; a
            // hovered one only changes the frame colour.
            boolean selected = (parent.selectedRecipeId == recipe.getId());
            boolean hovered  = isHoveredOrFocused();
            RenderUtils.drawFlatRect(g, getX(), getY(), getWidth(), getHeight(), 
                0xFF14161B, selected ? 0xFF00FF66 : (hovered ? 0xFFFFFFFF : 0xFF232731));
            if (selected) RenderUtils.drawCustomBorder(g, getX() - 1, getY() - 1, getWidth() + 2, getHeight() + 2, 0xFF00FF66);
            ItemStack stack = recipe.getOutputStack(1);
            // The 16-pixel output icon is centred in the slot.
            g.renderFakeItem(stack, getX() + (getWidth() - 16) / 2, getY() + (getHeight() - 16) / 2);
        }

        /**
         * Selecting through the parent also resets the quantity and plays the click sound.
         */
        @Override public void onClick(double mx, double my) { parent.setSelectedRecipeId(recipe.getId()); }
        /**
         * No narration is provided for recipe slots.
         */
        @Override protected void updateWidgetNarration(net.minecraft.client.gui.narration.NarrationElementOutput output) {}
    }

    /**
     * Draws tab names four per row, each row 26 pixels apart with a rowHeight-tall tab, and
     * reports a new selection through the callback.
     */
    public static class MultiRowTabPanel extends AbstractWidget {
        private final int rowHeight;
        private final int tabWidth;
        private final List<String> tabNames;
        private int selectedIndex;
        private final java.util.function.Consumer<Integer> onTabSelected;

        public MultiRowTabPanel(int x, int y, int width, int rowHeight, int tabWidth,
                                List<String> tabNames, int selectedIndex,
                                java.util.function.Consumer<Integer> onTabSelected) {
            // Height is worked out from the tab count inside the super() call, before any field is
            // assigned, using the same row formula as tabRowCount.
            super(x, y, width, java.lang.Math.max(1, (int) java.lang.Math.ceil((double) tabNames.size() / TABS_PER_ROW)) * 26, Component.empty());
            this.rowHeight     = rowHeight;
            this.tabWidth      = tabWidth;
            // Keeps its own copy so later changes to the caller's list do not alter the panel.
            this.tabNames      = new ArrayList<>(tabNames);
            this.selectedIndex = selectedIndex;
            this.onTabSelected = onTabSelected;
        }

        /**
         * Changes the highlight only; the callback is not invoked.
         */
        public void setSelectedIndex(int idx) { this.selectedIndex = idx; }

        @Override
        protected void renderWidget(net.minecraft.client.gui.GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            int numRows          = java.lang.Math.max(1, (int) java.lang.Math.ceil((double) tabNames.size() / TABS_PER_ROW));

            for (int r = 0; r < numRows; r++) {
                int rowY = getY() + r * 26;
                // A 2-pixel line along the bottom of every row, drawn even under empty tab
                // positions.
                g.fill(getX(), rowY + rowHeight - 2, getX() + getWidth(), rowY + rowHeight, 0xFF383838);

                int from = r * TABS_PER_ROW;
                int to   = java.lang.Math.min(from + TABS_PER_ROW, tabNames.size());
                for (int i = from; i < to; i++) {
                    int col = i - from;
                    int tabX = getX() + col * tabWidth;
                    // The highlight comes from the panel's own index; the screen rebuilds the
                    // panel on each init with its selectedTabIndex.
                    boolean isSelected = (i == selectedIndex);
                    boolean isHovered  = (mouseX >= tabX && mouseX < tabX + tabWidth
                                       && mouseY >= rowY  && mouseY < rowY + rowHeight);
                    int textColor = 0xFF707070;
                    if (isSelected) textColor = 0xFF00FF66;
                    else if (isHovered) textColor = 0xFFFFFFFF;

                    if (isSelected) {
                        g.fill(tabX, rowY, tabX + tabWidth, rowY + rowHeight, 0xFF0C1A11);
                        g.fill(tabX, rowY, tabX + tabWidth, rowY + 2, 0xFF00FF66);
                        g.fill(tabX, rowY + rowHeight - 2, tabX + tabWidth, rowY + rowHeight, 0xFF00FF66);
                    }
                    // Labels are shown in upper case and centred in their tab, assuming 8-pixel
                    // text height.
                    RenderUtils.drawCenteredText(g, Minecraft.getInstance().font, Component.literal(tabNames.get(i).toUpperCase()),
                        tabX + tabWidth / 2, rowY + (rowHeight - 8) / 2, textColor);
                }
            }
        }

        /**
         * Finds the row under the pointer, bottom edge included, then the column from the
         * horizontal offset. Example: an offset of 150 with 68-pixel tabs gives column 2, so in
         * row 1 the index is 6. A column past the last tab of that row is rejected.
         */
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            if (button != 0 || !this.visible) return false;
            int numRows          = java.lang.Math.max(1, (int) java.lang.Math.ceil((double) tabNames.size() / TABS_PER_ROW));
            for (int r = 0; r < numRows; r++) {
                int rowY = getY() + r * 26;
                if (mouseY >= rowY && mouseY <= rowY + rowHeight) {
                    int col = (int)((mouseX - getX()) / tabWidth);
                    int globalIdx = r * TABS_PER_ROW + col;
                    int rowEnd = java.lang.Math.min((r + 1) * TABS_PER_ROW, tabNames.size());
                    if (col >= 0 && globalIdx < rowEnd) {
                        if (selectedIndex != globalIdx) {
                            selectedIndex = globalIdx;
                            if (onTabSelected != null) onTabSelected.accept(globalIdx);
                        }
                        // A click on the already selected tab is still consumed but fires no
                        // callback, so the recipe list is not rebuilt.
                        return true;
                    }
                }
            }
            // Clicks outside every tab return false so other widgets can handle them.
            return false;
        }

        /**
         * No narration is provided for the tab panel.
         */
        @Override protected void updateWidgetNarration(net.minecraft.client.gui.narration.NarrationElementOutput output) {}
    }
}
