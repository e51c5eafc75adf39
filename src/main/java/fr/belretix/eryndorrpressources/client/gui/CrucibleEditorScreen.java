/*
 * Builds a client-side editor for forge recipes and, when opened from a crucible block, for that
 * block's heat level and exclusive recipe category. Recipes come from ForgeRecipeManager and
 * appear as a filterable grid of tiles on the left. Selecting a tile loads it into the text fields
 * on the right, and save, delete, link and block changes are sent to the server as network
 * messages. init computes a layout and caches it in fields, and render and mouseClicked reuse or
 * recompute those coordinates, so the three must stay in agreement. Two overlays, a category
 * picker and an inventory item picker, are drawn on top and intercept left clicks while open. A
 * copied "carried" stack lets hotbar items be dropped onto the form's item slots.
 */
package fr.belretix.eryndorrpressources.client.gui;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import fr.sunl1nx.eryndorrp.coreui.api.screen.EryndorScreen;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorButton;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorScrollPanel;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorTextBox;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpressources.init.ModItems;
import fr.belretix.eryndorrpressources.network.AddRecipeMessage;
import fr.belretix.eryndorrpressources.network.DeleteRecipeMessage;
import fr.belretix.eryndorrpressources.network.SetBlockCategoryMessage;
import fr.belretix.eryndorrpressources.network.SetBlockHeatMessage;
import fr.belretix.eryndorrpressources.recipe.ForgeRecipe;
import fr.belretix.eryndorrpressources.recipe.ForgeRecipeManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public class CrucibleEditorScreen extends EryndorScreen {

    /**
     * RECIPE shows the recipe form. BLOCK can only be selected through the tab buttons, and those
     * buttons exist only when the screen was opened with a block position.
     */
    public enum EditorTab {
        RECIPE,
        BLOCK
    }

    /**
     * Survives a re-run of init. When there is no target block, init forces it back to RECIPE.
     */
    private EditorTab currentTab = EditorTab.RECIPE;

    // Contexte transmis depuis le bloc du Creuset
    private final BlockPos targetBlockPos;
    /**
     * Local mirror of the block's category, kept in step whenever a SetBlockCategoryMessage is
     * sent. Empty means the block has no exclusive category, and the constructor turns a null into
     * that empty value.
     */
    private String targetBlockCategory = "";
    /**
     * Heat percentage shown by the status line and the gauge. The heat buttons overwrite it right
     * after sending their message, so the panel updates without waiting for the server.
     */
    private int targetBlockHeat = 0;

    /**
     * Says which category overlay is open and where the chosen name goes: the list filter, the
     * recipe's category field or the block's category field. NONE means no overlay is open.
     */
    private enum PickerTarget {
        NONE, FILTER, RECIPE_CATEGORY, BLOCK_CATEGORY
    }

    /**
     * Position in the full ForgeRecipeManager list, not in the filtered grid, so the selection
     * stays the same when the filter changes. -1 means the form describes a new recipe.
     */
    private int selectedRecipeIndex = -1;

    /**
     * Index into getFilterCategories(), where 0 is the "TOUT" entry that shows all recipes.
     * getActiveFilterCategory resets it to 0 when it falls out of range.
     */
    private int selectedCategoryFilterIndex = 0;
    /**
     * Mini-game type. Values 0 to 3 map to the labels in updateToggleLabels, and the toggle button
     * cycles it with (gameType + 1) % 4.
     */
    private int gameType = 1;
    /**
     * Forge type. 1 and 2 have their own labels and any other value is shown as mixed. The toggle
     * cycles 1 → 2 → 0 → 1.
     */
    private int forgeType = 1;
    private boolean chargedOnly = false;
    /**
     * Remaining client ticks for the feedback toast. flashFeedback sets it to 40 and tick counts
     * it down, and render draws the toast only while it is above 0.
     */
    private int feedbackTimer = 0;
    private boolean feedbackOk = true;
    private String feedbackMessage = "";
    /**
     * setPickerTarget clears activeInventoryTarget and openInventoryPicker clears this field, so
     * at most one overlay is open at a time when these methods are used.
     */
    private PickerTarget activePickerTarget = PickerTarget.NONE;

    /**
     * Form slot that the inventory overlay fills. NONE means the overlay is closed.
     */
    public enum SlotTarget {
        NONE, OUTPUT, INPUT_1, INPUT_2, INPUT_3
    }

    private SlotTarget activeInventoryTarget = SlotTarget.NONE;
    /**
     * Never registered with addRenderableWidget. renderInventoryPickerModal places and draws it,
     * and charTyped, keyPressed and mouseClicked forward input to it by hand, only while the
     * inventory overlay is open.
     */
    private EryndorTextBox inventorySearchBox;
    /**
     * A copy of a hotbar stack that follows the cursor until slotSquareClick drops it onto a form
     * slot or a click on empty space discards it.
     */
    private ItemStack carriedStack = ItemStack.EMPTY;

    // --- Widgets ---
    private ItemStack outputStack = ItemStack.EMPTY;
    private EryndorScrollPanel recipeScrollPanel;
    /**
     * Holds the same tiles that were added to recipeScrollPanel, so render can find the hovered
     * tile for its tooltip. refreshRecipeList rebuilds both together.
     */
    private List<RecipeSlotWidget> slotWidgets = new ArrayList<>();

    // Tabs
    private EryndorButton recipeTabBtn;
    private EryndorButton blockTabBtn;

    // Widgets dédiés aux Recettes (masqués quand on est sur l'onglet Block)
    private final List<AbstractWidget> recipeTabWidgets = new ArrayList<>();
    private final List<AbstractWidget> blockTabWidgets = new ArrayList<>();
    private EryndorTextBox outputField, outputCountField;
    private EryndorTextBox input1Field, input1CountField;
    private EryndorTextBox input2Field, input2CountField;
    private EryndorTextBox input3Field, input3CountField;
    private EryndorTextBox tempField, categoryField;
    private EryndorButton chooseRecipeCatBtn, forgeTypeBtn, gameTypeBtn;
    private ChargedIconButton chargedOnlyBtn;
    private EryndorButton saveButton, deleteButton, newButton;
    private EryndorButton prevCatBtn, nextCatBtn;

    // Hotbar
    private boolean hasHotbarSpace = false;

    // Widgets dédiés à la Configuration du Bloc
    private EryndorTextBox blockCategoryField;
    private EryndorButton clearBlockCatBtn, chooseBlockCatBtn, applyBlockCatBtn, bindBlockButton;
    private EryndorButton heat0Btn, heat35Btn, heat70Btn, heat100Btn;

    // Layout cache (rempli dans init, réutilisé dans render)
    private int listWidth;
    private int formX, formW;
    private int contentY;
    // Deux colonnes sur la zone droite (slots item à gauche, params à droite)
    private int col1W;   // largeur colonne gauche (slots d'items)
    private int col2X;   // x de départ colonne droite
    private int col2W;   // largeur colonne droite
    // Slot square positions (updated in init)
    private int outSlotX, outSlotY;
    private int ing1SlotX, ing1SlotY;
    private int ing2SlotX, ing2SlotY;
    private int ing3SlotX, ing3SlotY;
    // Hotbar
    private int hotbarStartX, hotbarY;
    /**
     * Side of each quick-hotbar square. The stride between squares is 26, so nine slots span 8 ×
     * 26 + 22 = 230 pixels, the width init uses to centre the strip.
     */
    private static final int HOTBAR_SLOT_SIZE = 22;

    /**
     * Opens without a target block, so there are no tabs and no block panel.
     */
    public CrucibleEditorScreen() {
        this(null, "", 0);
    }

    public CrucibleEditorScreen(BlockPos targetBlockPos, String targetBlockCategory) {
        this(targetBlockPos, targetBlockCategory, 0);
    }

    /**
     * A null category is stored as "" so the later isEmpty, trim and equalsIgnoreCase calls never
     * see null.
     */
    public CrucibleEditorScreen(BlockPos targetBlockPos, String targetBlockCategory, int targetBlockHeat) {
        super(Component.translatable("gui.eryndorrp_ressources.editor.title"));
        this.targetBlockPos = targetBlockPos;
        this.targetBlockCategory = targetBlockCategory != null ? targetBlockCategory : "";
        this.targetBlockHeat = targetBlockHeat;
    }

    /**
     * Each open overload replaces the current screen with a new instance. Block heat defaults to 0
     * and the block position to null.
     */
    public static void open() {
        open(null, "", 0);
    }

    public static void open(BlockPos targetBlockPos, String targetBlockCategory) {
        open(targetBlockPos, targetBlockCategory, 0);
    }

    public static void open(BlockPos targetBlockPos, String targetBlockCategory, int targetBlockHeat) {
        Minecraft.getInstance().setScreen(new CrucibleEditorScreen(targetBlockPos, targetBlockCategory, targetBlockHeat));
    }

    /**
     * Always starts with "General", then adds each recipe category once, trimmed and in list
     * order. Blank and null categories are skipped. Duplicates are matched exactly, so "Armes" and
     * "armes" both appear.
     */
    public List<String> getExistingCategories() {
        List<String> list = new ArrayList<>();
        list.add("General");
        for (ForgeRecipe r : ForgeRecipeManager.getRecipes()) {
            String c = r.getCategory();
            // contains() is checked against the trimmed value, so " Tools" and "Tools" count as
            // the same category.
            if (c != null && !c.isBlank() && !list.contains(c.trim())) {
                list.add(c.trim());
            }
        }
        return list;
    }

    /**
     * Adds "TOUT" in front of the existing categories. In refreshRecipeList and the counters,
     * "TOUT" means every recipe.
     */
    public List<String> getFilterCategories() {
        List<String> list = new ArrayList<>();
        list.add("TOUT");
        for (String c : getExistingCategories()) {
            if (!list.contains(c)) list.add(c);
        }
        return list;
    }

    /**
     * Both lists are rebuilt from the current recipes on each call, so the index can point past
     * the end after a category disappears. It is then reset to 0, the "TOUT" entry, before the
     * lookup.
     */
    public String getActiveFilterCategory() {
        List<String> cats = getFilterCategories();
        if (selectedCategoryFilterIndex < 0 || selectedCategoryFilterIndex >= cats.size()) selectedCategoryFilterIndex = 0;
        return cats.get(selectedCategoryFilterIndex);
    }

    @Override
    protected void init() {
        // The window fills the screen minus a margin, with minimum sizes of 380 by 220 that never
        // exceed the screen minus 12. These are assigned before super.init() is called, and startX
        // and startY are read only after that call.
        this.windowWidth = Math.min(width - 12, Math.max(380, width - 24));
        this.windowHeight = Math.min(height - 12, Math.max(220, height - 20));
        super.init();
        // Clearing these lists first keeps widgets from piling up when init runs again, for
        // example after a resize.
        recipeTabWidgets.clear();
        blockTabWidgets.clear();

        slotWidgets.clear();

        // The list column takes a third of the usable width, limited to between 130 and 180.
        // Example: windowWidth 400 gives (400 − 36) / 3 = 121, which is raised to 130, and
        // windowWidth 700 gives 221, which is capped at 180.
        listWidth = Math.max(130, Math.min(180, (windowWidth - 36) / 3));
        // The form starts 10 pixels right of the list column, and formW runs from there to 12
        // pixels inside the window's right edge.
        formX = startX + 12 + listWidth + 10;
        formW = startX + windowWidth - 12 - formX;

        // --- Sélecteur de catégorie rapide (gauche) ---
        int filterY = startY + 30;
        prevCatBtn = new EryndorButton(startX + 12, filterY, 16, 18, Component.literal("<"), btn -> {
            List<String> cats = getFilterCategories();
            // Adding cats.size() before the modulo keeps the index non-negative. Example: with 3
            // filters and index 0, (0 − 1 + 3) % 3 = 2, which wraps to the last filter.
            selectedCategoryFilterIndex = (selectedCategoryFilterIndex - 1 + cats.size()) % cats.size();
            refreshRecipeList();
            sfxClick();
        });
        // The two arrows sit at the list's left and right edges. The clickable filter label
        // between them spans listWidth − 36 pixels, which mouseClicked tests to open the FILTER
        // overlay.
        nextCatBtn = new EryndorButton(startX + 12 + listWidth - 16, filterY, 16, 18, Component.literal(">"), btn -> {
            List<String> cats = getFilterCategories();
            selectedCategoryFilterIndex = (selectedCategoryFilterIndex + 1) % cats.size();
            refreshRecipeList();
            sfxClick();
        });
        addRenderableWidget(prevCatBtn);
        addRenderableWidget(nextCatBtn);

        int panelY = filterY + 20;
        int newBtnH = 18;
        // The "new recipe" button sits 12 pixels above the window bottom, and the scroll panel
        // fills the gap between the filter row and that button, less 4 pixels.
        int newBtnY = startY + windowHeight - 12 - newBtnH;
        int panelH = newBtnY - panelY - 4;
        recipeScrollPanel = new EryndorScrollPanel(startX + 12, panelY, listWidth, panelH);
        addRenderableWidget(recipeScrollPanel);

        // Resetting the index to -1 makes loadRecipeIntoFields fill in the default new-recipe
        // values, and refreshRecipeList redraws the tiles without a selected border.
        newButton = new EryndorButton(startX + 12, newBtnY, listWidth, newBtnH, Component.literal("+ NOUVELLE RECETTE"), btn -> {
            selectedRecipeIndex = -1;
            loadRecipeIntoFields();
            refreshRecipeList();
            sfxClick();
        });
        addRenderableWidget(newButton);

        // --- ONGLETS (si ouvert depuis un bloc) ---
        if (targetBlockPos != null) {
            // Tab buttons exist only when a block position was given. Each takes half of the form
            // width minus a 6-pixel gap, and the form content is pushed down 23 pixels below them.
            int tabY = startY + 30;
            int tabW = (formW - 6) / 2;
            recipeTabBtn = new EryndorButton(formX, tabY, tabW, 18, Component.literal("RECETTES"), btn -> {
                currentTab = EditorTab.RECIPE;
                updateTabVisibility();
                sfxClick();
            });
            blockTabBtn = new EryndorButton(formX + tabW + 6, tabY, tabW, 18, Component.literal("CONFIG DU BLOC"), btn -> {
                currentTab = EditorTab.BLOCK;
                updateTabVisibility();
                sfxClick();
            });
            addRenderableWidget(recipeTabBtn);
            addRenderableWidget(blockTabBtn);
            contentY = tabY + 23;
        } else {
            // Without a block there is no way back to the BLOCK tab, so the tab is forced to
            // RECIPE and the content starts directly at the window header.
            currentTab = EditorTab.RECIPE;
            contentY = startY + 30;
        }

        // ==================== COLONNES SUR LA ZONE DROITE ====================
        // isWide : assez de largeur pour 2 colonnes (>= 320 px de formW)
        boolean isWide = formW >= 320;

        // Two columns need a form at least 320 pixels wide. Example: formW 400 gives col1W = (400
        // − 12) / 2 = 194, col2X = formX + 206 and col2W = 194. Below 320, both columns overlay
        // the whole form and the parameters are stacked under the item slots.
        if (isWide) {
            // Deux colonnes : gauche = items, droite = params
            int colSpacing = 12;
            col1W = (formW - colSpacing) / 2;   // colonne gauche
            col2X = formX + col1W + colSpacing;  // x départ colonne droite
            col2W = formW - col1W - colSpacing;  // largeur colonne droite
        } else {
            // Mono-colonne : colonnes identiques à la zone droite
            col1W = formW;
            col2X = formX;
            col2W = formW;
        }

        // ==================== COLONNE GAUCHE : Slots d'items ====================
        int countW = 24;
        // Each slot row holds an 18-pixel item square, then the id field starting 22 pixels in,
        // then a 24-pixel count field on the right with a 4-pixel gap. Example: col1W 194 gives an
        // id field 144 pixels wide.
        int fieldW = col1W - 22 - countW - 4;

        // Slot Résultat
        outSlotX = formX;
        // The 11-pixel offset leaves room for the "RÉSULTAT" label that render draws at contentY.
        outSlotY = contentY + 11;
        outputField = createField(formX + 22, outSlotY, fieldW, 18);
        outputCountField = createField(formX + col1W - countW, outSlotY, countW, 18);
        recipeTabWidgets.add(outputField);
        recipeTabWidgets.add(outputCountField);

        // The ingredient label sits 21 pixels below the output row, and each ingredient row
        // follows 20 pixels after the previous one. render draws that label at ing1SlotY − 10.
        int ingLabelY = outSlotY + 21;

        // Slot Ingrédient 1
        ing1SlotX = formX;
        ing1SlotY = ingLabelY + 10;
        input1Field = createField(formX + 22, ing1SlotY, fieldW, 18);
        input1CountField = createField(formX + col1W - countW, ing1SlotY, countW, 18);
        recipeTabWidgets.add(input1Field);
        recipeTabWidgets.add(input1CountField);

        // Slot Ingrédient 2
        ing2SlotX = formX;
        ing2SlotY = ing1SlotY + 20;
        input2Field = createField(formX + 22, ing2SlotY, fieldW, 18);
        input2CountField = createField(formX + col1W - countW, ing2SlotY, countW, 18);
        recipeTabWidgets.add(input2Field);
        recipeTabWidgets.add(input2CountField);

        // Slot Ingrédient 3
        ing3SlotX = formX;
        ing3SlotY = ing2SlotY + 20;
        input3Field = createField(formX + 22, ing3SlotY, fieldW, 18);
        input3CountField = createField(formX + col1W - countW, ing3SlotY, countW, 18);
        recipeTabWidgets.add(input3Field);
        recipeTabWidgets.add(input3CountField);

        // ==================== COLONNE DROITE : Paramètres ====================
        // En mono-colonne, les params se placent sous les slots (y = ing3SlotY + 21)
        int setY = isWide ? contentY + 11 : ing3SlotY + 21;
        // The parameter block starts at the top in wide mode and under the third ingredient row
        // otherwise. render repeats this same formula for its labels.
        int pickW = 18;

        // --- Température (petite box) ---
        tempField = createField(col2X + 32, setY, 34, 18);

        // --- Catégorie + bouton dérouliant ---
        int catLabelW = 24;
        // The category field starts after the temperature field and a label gap, and its width
        // fills the rest of the column minus the picker button. It is never narrower than 46
        // pixels, even when that would overflow a narrow column.
        int catStartX = col2X + 32 + 34 + catLabelW + 6;
        int catFieldW = Math.max(46, col2W - (catStartX - col2X) - pickW - 4);
        categoryField = createField(catStartX, setY, catFieldW, 18);
        chooseRecipeCatBtn = new EryndorButton(catStartX + catFieldW + 2, setY, pickW, 18, Component.literal("▼"), btn -> {
            setPickerTarget(PickerTarget.RECIPE_CATEGORY);
            sfxClick();
        });
        recipeTabWidgets.add(tempField);
        recipeTabWidgets.add(categoryField);
        recipeTabWidgets.add(chooseRecipeCatBtn);
        addRenderableWidget(chooseRecipeCatBtn);

        // --- Boutons Toggles ---
        int togY = setY + 22;
        int iconBtnW = 24;
        int togSpacing = 4;
        int togAvailW = col2W - iconBtnW - togSpacing * 2;
        // The two text toggles share the column width left after the 24-pixel icon button and two
        // 4-pixel gaps. The game-type button takes togAvailW − togW, so an odd leftover pixel goes
        // to it.
        int togW = togAvailW / 2;
        forgeTypeBtn = new EryndorButton(col2X, togY, togW, 20, Component.literal(""), btn -> {
            // Any value other than 1 or 2, such as one loaded from a recipe, moves back to 1.
            forgeType = switch (forgeType) {
                case 1 -> 2;
                case 2 -> 0;
                default -> 1;
            };
            updateToggleLabels();
            sfxClick();
        });
        gameTypeBtn = new EryndorButton(col2X + togW + togSpacing, togY, togAvailW - togW, 20, Component.literal(""), btn -> {
            gameType = (gameType + 1) % 4;
            updateToggleLabels();
            sfxClick();
        });
        // The icon button flips chargedOnly directly through the parent reference. Its label is
        // drawn by the button itself, so updateToggleLabels does not touch it.
        chargedOnlyBtn = new ChargedIconButton(col2X + togAvailW + togSpacing * 2, togY, iconBtnW, 20, this);
        recipeTabWidgets.add(forgeTypeBtn);
        recipeTabWidgets.add(gameTypeBtn);
        recipeTabWidgets.add(chargedOnlyBtn);
        addRenderableWidget(forgeTypeBtn);
        addRenderableWidget(gameTypeBtn);
        addRenderableWidget(chargedOnlyBtn);

        // --- Boutons Action ---
        int actBtnY = togY + 23;
        // Save and delete split the column with a 4-pixel gap, and delete takes the remainder so
        // the pair fills col2W exactly.
        int actBtnW = (col2W - 4) / 2;
        saveButton = new EryndorButton(col2X, actBtnY, actBtnW, 20, Component.literal("SAUVEGARDER"), btn -> saveRecipe());
        deleteButton = new EryndorButton(col2X + actBtnW + 4, actBtnY, col2W - actBtnW - 4, 20, Component.literal("SUPPRIMER"), btn -> deleteRecipe());
        recipeTabWidgets.add(saveButton);
        recipeTabWidgets.add(deleteButton);
        addRenderableWidget(saveButton);
        addRenderableWidget(deleteButton);

        // --- La hotbar se place sous la section du haut ---
        int topSectionBottom = isWide
                ? Math.max(ing3SlotY + 18, actBtnY + 20)
                : (actBtnY + 20);
        // The quick hotbar is shown only when at least 52 pixels remain below the top section: 12
        // for the header, 22 for the slots and room for the hint line.
        hasHotbarSpace = (startY + windowHeight - topSectionBottom) >= 52;
        if (hasHotbarSpace) {
            int hotbarHeaderY = topSectionBottom + 7;
            hotbarY = hotbarHeaderY + 12;
            int totalHotbarW = 230;
            hotbarStartX = formX + (formW - totalHotbarW) / 2;
        } else {
            // Puts the strip far off screen. Both render and mouseClicked also check
            // hasHotbarSpace before using hotbarY.
            hotbarY = -9999;
        }

        // ==================== ONGLET IN-GAME : CONFIG BLOC ====================
        if (targetBlockPos != null) {
            // These offsets (+36, +14, +26, +30) are repeated in render's BLOCK branch to place
            // the labels and the gauge, so the two must change together.
            int blockContentY = contentY + 36; // Laisser de la place sous les onglets et le bandeau d'info

            // Jauge de chaleur
            int gaugeY = blockContentY + 14;
            int hBtnY = gaugeY + 26;
            // Four buttons with three 4-pixel gaps share the form width, so each is (formW − 12) /
            // 4 wide.
            int hBtnW = (formW - 12) / 4;
            // Each heat button sends its fixed percentage for targetBlockPos and then mirrors it
            // locally. The server's reply is not awaited.
            heat0Btn = new EryndorButton(formX, hBtnY, hBtnW, 20, Component.literal("0% (VIDE)"), btn -> {
                PacketDistributor.sendToServer(new SetBlockHeatMessage(targetBlockPos, 0));
                this.targetBlockHeat = 0;
                flashFeedback(true, "Chaleur : 0% (Forge éteinte)");
                sfxClick();
            });
            heat35Btn = new EryndorButton(formX + hBtnW + 4, hBtnY, hBtnW, 20, Component.literal("35%"), btn -> {
                PacketDistributor.sendToServer(new SetBlockHeatMessage(targetBlockPos, 35));
                this.targetBlockHeat = 35;
                flashFeedback(true, "Chaleur : 35%");
                sfxClick();
            });
            heat70Btn = new EryndorButton(formX + (hBtnW + 4) * 2, hBtnY, hBtnW, 20, Component.literal("70%"), btn -> {
                PacketDistributor.sendToServer(new SetBlockHeatMessage(targetBlockPos, 70));
                this.targetBlockHeat = 70;
                flashFeedback(true, "Chaleur : 70%");
                sfxClick();
            });
            heat100Btn = new EryndorButton(formX + (hBtnW + 4) * 3, hBtnY, hBtnW, 20, Component.literal("100% (PLEIN)"), btn -> {
                PacketDistributor.sendToServer(new SetBlockHeatMessage(targetBlockPos, 100));
                this.targetBlockHeat = 100;
                flashFeedback(true, "Chaleur : 100% (Plein magma)");
                sfxClick();
            });
            blockTabWidgets.add(heat0Btn);
            blockTabWidgets.add(heat35Btn);
            blockTabWidgets.add(heat70Btn);
            blockTabWidgets.add(heat100Btn);
            addRenderableWidget(heat0Btn);
            addRenderableWidget(heat35Btn);
            addRenderableWidget(heat70Btn);
            addRenderableWidget(heat100Btn);

            // Catégorie du bloc
            int catSecY = hBtnY + 30;
            int catFieldY = catSecY + 24;
            int clearW = 64;
            int pickWBlock = 24;
            // The field shares its row with a 64-pixel clear button and a 24-pixel picker button,
            // separated by two 4-pixel gaps.
            int bFieldW = formW - clearW - pickWBlock - 8;
            blockCategoryField = createField(formX, catFieldY, bFieldW, 18);
            // The field starts with the category the block had when the screen was opened. Its
            // hint appears only while the field is empty, which is the no-category state.
            blockCategoryField.setValue(targetBlockCategory);
            blockCategoryField.setHint(Component.literal("Standard (Toutes)"));

            // Clearing sends an empty category at once through saveBlockCategory. Choosing from
            // the picker only fills the field and waits for the apply button.
            clearBlockCatBtn = new EryndorButton(formX + bFieldW + 4, catFieldY, clearW, 18, Component.literal("DÉLIER"), btn -> {
                blockCategoryField.setValue("");
                saveBlockCategory();
            });
            chooseBlockCatBtn = new EryndorButton(formX + bFieldW + clearW + 8, catFieldY, pickWBlock, 18, Component.literal("▼"), btn -> {
                setPickerTarget(PickerTarget.BLOCK_CATEGORY);
                sfxClick();
            });

            int applyY = catFieldY + 24;
            applyBlockCatBtn = new EryndorButton(formX, applyY, formW, 20, Component.literal("APPLIQUER LA CATÉGORIE AU BLOC"), btn -> saveBlockCategory());

            int bindY = applyY + 26;
            // Validates the form, picks or creates a category for the block and saves the recipe
            // under it; see linkCurrentRecipeToBlock.
            bindBlockButton = new EryndorButton(formX, bindY, formW, 20, Component.literal("LIER LA RECETTE ACTUELLE AU BLOC"), btn -> linkCurrentRecipeToBlock());

            blockTabWidgets.add(blockCategoryField);
            blockTabWidgets.add(clearBlockCatBtn);
            blockTabWidgets.add(chooseBlockCatBtn);
            blockTabWidgets.add(applyBlockCatBtn);
            blockTabWidgets.add(bindBlockButton);
            addRenderableWidget(clearBlockCatBtn);
            addRenderableWidget(chooseBlockCatBtn);
            addRenderableWidget(applyBlockCatBtn);
            addRenderableWidget(bindBlockButton);
        }

        // Overlay size shared with renderInventoryPickerModal and mouseClicked, which also centre
        // a 310 × 196 box. The position set here is re-applied on every draw.
        int modalW = 310, modalH = 196;
        int modalX = startX + (windowWidth - modalW) / 2;
        int modalY = startY + (windowHeight - modalH) / 2;
        inventorySearchBox = new EryndorTextBox(font, modalX + 12, modalY + 24, modalW - 24, 16, Component.empty());
        inventorySearchBox.setHint(Component.literal("Rechercher un item..."));

        // Order matters: the labels and visibility depend on the widgets created above,
        // refreshRecipeList needs recipeScrollPanel, and loadRecipeIntoFields overwrites every
        // field. After a re-run of init, the fields therefore show the stored recipe or the
        // defaults again.
        updateToggleLabels();
        updateTabVisibility(); // Gère la visibilité des sous-widgets selon l'onglet actif
        refreshRecipeList();
        loadRecipeIntoFields();
    }

    /**
     * Creates and registers a text box in one step. The caller still has to add it to a tab list
     * for it to be hidden with that tab.
     */
    private EryndorTextBox createField(int x, int y, int w, int h) {
        EryndorTextBox box = new EryndorTextBox(font, x, y, w, h, Component.empty());
        box.setMaxLength(128); // Suffisant pour des IDs de namespace:path ou des pseudos de catégorie
        addRenderableWidget(box);
        return box;
    }

    /**
     * The null checks allow this to run before init has created the buttons. Unknown forgeType
     * values and gameType values of 3 or more fall to the default labels.
     */
    private void updateToggleLabels() {
        if (forgeTypeBtn != null) {
            String fName = switch (forgeType) { case 1 -> "Forge : Creuset"; case 2 -> "Forge : Électrique"; default -> "Forge : Mixte"; };
            forgeTypeBtn.setMessage(Component.literal(fName));
        }
        if (gameTypeBtn != null) {
            String gName = switch (gameType) { case 0 -> "Jeu : Chauffe"; case 1 -> "Jeu : Forgeage"; case 2 -> "Jeu : Trempe"; default -> "Jeu : Direct"; };
            gameTypeBtn.setMessage(Component.literal(gName));
        }
    }

    /**
     * Passe en mode sélecteur de catégorie (modal).
     */
    private void setPickerTarget(PickerTarget target) {
        // Opening a category picker closes the inventory picker, and visibility is recomputed so
        // the form widgets under the overlay stop taking input.
        activePickerTarget = target;
        if (target != PickerTarget.NONE) {
            activeInventoryTarget = SlotTarget.NONE;
        }
        updateTabVisibility();
    }

    /**
     * Affiche/Masque les widgets des recettes ou de la configuration du bloc en fonction de l'onglet actif.
     */
    private void updateTabVisibility() {
        // While either overlay is open, every form widget, the list, the filter arrows and the
        // tabs are hidden and disabled, so clicks go only to the overlay logic in mouseClicked.
        boolean modalOpen = (activeInventoryTarget != SlotTarget.NONE) || (activePickerTarget != PickerTarget.NONE);

        // visible and active are always set together, so a hidden widget can neither be drawn nor
        // clicked.
        boolean isRecipe = (currentTab == EditorTab.RECIPE) && !modalOpen;
        for (AbstractWidget w : recipeTabWidgets) {
            w.visible = isRecipe;
            w.active = isRecipe;
        }

        boolean isBlock = (currentTab == EditorTab.BLOCK) && !modalOpen;
        for (AbstractWidget w : blockTabWidgets) {
            w.visible = isBlock;
            w.active = isBlock;
        }

        // Le panneau de liste, ainsi que les boutons fixes de navigation du filtre et de nouvelle recette
        if (recipeScrollPanel != null) recipeScrollPanel.visible = !modalOpen;
        // These shared controls depend only on whether an overlay is open, not on the tab. The
        // null checks cover calls made before init has built them.
        if (newButton != null) {
            newButton.visible = !modalOpen;
            newButton.active = !modalOpen;
        }
        if (prevCatBtn != null) {
            prevCatBtn.visible = !modalOpen;
            prevCatBtn.active = !modalOpen;
        }
        if (nextCatBtn != null) {
            nextCatBtn.visible = !modalOpen;
            nextCatBtn.active = !modalOpen;
        }
        
        // Les boutons d'onglets uniquement si ouvert via un bloc
        if (recipeTabBtn != null) {
            recipeTabBtn.visible = !modalOpen;
            recipeTabBtn.active = !modalOpen;
            // The current tab is marked by wrapping its label in brackets, in addition to the
            // underline drawn in render.
            recipeTabBtn.setMessage(Component.literal(currentTab == EditorTab.RECIPE ? "[ RECETTES ]" : "RECETTES"));
        }
        if (blockTabBtn != null) {
            blockTabBtn.visible = !modalOpen;
            blockTabBtn.active = !modalOpen;
            blockTabBtn.setMessage(Component.literal(currentTab == EditorTab.BLOCK ? "[ CONFIG DU BLOC ]" : "CONFIG DU BLOC"));
        }
    }

    private void refreshRecipeList() {
        // Both the panel's children and slotWidgets are emptied, so the tooltip lookup never sees
        // stale tiles.
        recipeScrollPanel.clearWidgets();
        slotWidgets.clear();

        String filter = getActiveFilterCategory();
        List<ForgeRecipe> all = ForgeRecipeManager.getRecipes();
        List<ForgeRecipe> filtered = new ArrayList<>();
        List<Integer> originalIndices = new ArrayList<>();
        
        for (int i = 0; i < all.size(); i++) {
            ForgeRecipe r = all.get(i);
            // "TOUT" keeps every recipe. Other filters compare categories without regard to case.
            // Each kept recipe remembers its index in the full list, so a tile click selects the
            // right recipe.
            if (filter.equals("TOUT") || r.getCategory().equalsIgnoreCase(filter)) {
                filtered.add(r);
                originalIndices.add(i);
            }
        }

        int slotSize = 34;
        int spacing = 4;
        // Tiles are 34 pixels wide with a 38-pixel stride, and there are always at least 3
        // columns. Example: listWidth 130 gives 126 / 38 = 3 columns and listWidth 180 gives 176 /
        // 38 = 4.
        int cols = Math.max(3, (listWidth - 4) / (slotSize + spacing));

        int startX = recipeScrollPanel.getX();
        int currentY = recipeScrollPanel.getY();

        for (int i = 0; i < filtered.size(); i++) {
            ForgeRecipe r = filtered.get(i);
            int origIdx = originalIndices.get(i);
            int col = i % cols;
            int row = i / cols;
            int x = startX + col * (slotSize + spacing);
            int y = currentY + row * (slotSize + spacing);

            RecipeSlotWidget slot = new RecipeSlotWidget(x, y, slotSize, slotSize, origIdx, r, this);
            recipeScrollPanel.addWidget(slot);
            slotWidgets.add(slot);
        }
    }

    /**
     * Called by a tile when it is clicked. Fields are overwritten from the stored recipe, so
     * unsaved edits to the previous recipe are dropped.
     */
    public void setSelectedRecipeIndex(int idx) {
        selectedRecipeIndex = idx;
        loadRecipeIntoFields();
        sfxClick();
    }

    private void loadRecipeIntoFields() {
        List<ForgeRecipe> recipes = ForgeRecipeManager.getRecipes();
        // An index that is out of range, for example after the list shrank, is treated like -1 and
        // the defaults are loaded.
        if (selectedRecipeIndex >= 0 && selectedRecipeIndex < recipes.size()) {
            ForgeRecipe r = recipes.get(selectedRecipeIndex);
            outputField.setValue(r.getOutputItem());
            outputCountField.setValue(String.valueOf(r.getOutputCount()));

            List<ForgeRecipe.ForgeIngredient> ins = r.getInputs();
            // Ingredients fill the three rows in order. Rows beyond the recipe's input count are
            // blanked, including their count fields.
            input1Field.setValue(ins.size() > 0 ? ins.get(0).getItemId() : "");
            input1CountField.setValue(ins.size() > 0 ? String.valueOf(ins.get(0).getCount()) : "");
            input2Field.setValue(ins.size() > 1 ? ins.get(1).getItemId() : "");
            input2CountField.setValue(ins.size() > 1 ? String.valueOf(ins.get(1).getCount()) : "");
            input3Field.setValue(ins.size() > 2 ? ins.get(2).getItemId() : "");
            input3CountField.setValue(ins.size() > 2 ? String.valueOf(ins.get(2).getCount()) : "");

            gameType = r.getMiniGameType();
            forgeType = r.getForgeType();
            chargedOnly = r.isChargedOnly();
            tempField.setValue(String.valueOf(r.getTargetTemperature()));
            categoryField.setValue(r.getCategory());
            // Restaurer le stack de sortie depuis la recette sauvegardée
            outputStack = r.getOutputStack(r.getOutputCount());
        } else {
            // Defaults for a new recipe. The output copies the player's off-hand item and count
            // when one is held, and otherwise uses a fixed sample item.
            selectedRecipeIndex = -1;
            ItemStack offhand = Minecraft.getInstance().player != null ? Minecraft.getInstance().player.getOffhandItem() : ItemStack.EMPTY;
            outputField.setValue(offhand.isEmpty() ? "minecraft:iron_sword"
                    : BuiltInRegistries.ITEM.getKey(offhand.getItem()).toString());
            outputCountField.setValue(offhand.isEmpty() ? "1" : String.valueOf(offhand.getCount()));
            input1Field.setValue("minecraft:iron_ingot");
            input1CountField.setValue("2");

            input2Field.setValue("minecraft:stick");
            input2CountField.setValue("1");

            input3Field.setValue("");
            input3CountField.setValue("");

            gameType = 1;
            forgeType = 1;
            chargedOnly = false;
            tempField.setValue("800");
            // A new recipe opened from a block with a category starts in that category, so saving
            // it keeps it linked to the block. Otherwise it starts in "General".
            categoryField.setValue((targetBlockPos != null && !targetBlockCategory.isEmpty()) ? targetBlockCategory : "General");
            outputStack = ItemStack.EMPTY;
        }

        updateToggleLabels();
    }

    private void saveRecipe() {
        String output = outputField.getValue().trim();
        // An unparsable or unregistered output id resolves to air through safeItem, so it is
        // rejected here with error feedback and nothing is sent.
        if (output.isEmpty() || safeItem(output) == Items.AIR) {
            flashFeedback(false, "Item de sortie invalide");
            return;
        }

        // addIng skips incomplete rows and packs the valid ones together. Example: if only the
        // third row is filled, the saved recipe has a single input, which comes back in the first
        // row when the recipe is reloaded.
        List<ForgeRecipe.ForgeIngredient> inputs = new ArrayList<>();
        addIng(inputs, input1Field, input1CountField);
        addIng(inputs, input2Field, input2CountField);
        addIng(inputs, input3Field, input3CountField);

        if (inputs.isEmpty()) {
            flashFeedback(false, "Au moins 1 ingrédient requis");
            return;
        }

        // Counts and temperature that do not parse as numbers fall back to 1 and 900. These differ
        // from the 800 a new form shows.
        int outCount = parseInt(outputCountField.getValue(), 1);
        int temp = parseInt(tempField.getValue(), 900);
        String cat = categoryField.getValue().trim();
        if (cat.isEmpty()) cat = "General";

        // -1 tells the server this is a new recipe. For an existing one, the local copy is also
        // changed at once so the grid and tooltips show the edit before any reply.
        int targetId = -1;
        String nbt = serializeOutputNbt();
        if (selectedRecipeIndex >= 0) {
            List<ForgeRecipe> recipes = ForgeRecipeManager.getRecipes();
            if (selectedRecipeIndex < recipes.size()) {
                ForgeRecipe localR = recipes.get(selectedRecipeIndex);
                targetId = localR.getId();
                localR.setOutputItem(output);
                localR.setOutputCount(outCount);
                localR.setInputs(inputs);
                localR.setMiniGameType(gameType);
                localR.setTargetTemperature(temp);
                localR.setCategory(cat);
                localR.setForgeType(forgeType);
                localR.setOutputNbt(nbt);
                localR.setChargedOnly(chargedOnly);
            }
        }

        // The same message carries both creations and edits; targetId decides which one the server
        // receives.
        PacketDistributor.sendToServer(new AddRecipeMessage(
                targetId, output, outCount, inputs, gameType, temp,
                cat, forgeType, nbt, chargedOnly
        ));

        flashFeedback(true, "Recette sauvegardée !");
        sfxClick();
        // The selection index is not changed here, so after saving a new recipe the form still
        // counts as new until a tile is clicked.
        refreshRecipeList();
    }

    /**
     * Lie automatiquement la recette actuellement configurée/sélectionnée à la forge cliquée.
     */
    private void linkCurrentRecipeToBlock() {
        // Block linking needs a position. Without one, the button that calls this is never
        // created.
        if (targetBlockPos == null) return;

        // The recipe is checked first, so an invalid one changes neither the block nor its category.
        String out = outputField.getValue().trim();
        // The same rules as saveRecipe are repeated here. When they fail, saveRecipe is called
        // only to show its error message, and the block is left unchanged.
        List<ForgeRecipe.ForgeIngredient> check = new ArrayList<>();
        addIng(check, input1Field, input1CountField);
        addIng(check, input2Field, input2CountField);
        addIng(check, input3Field, input3CountField);
        if (out.isEmpty() || safeItem(out) == Items.AIR || check.isEmpty()) {
            saveRecipe();
            return;
        }

        // 1. Déterminer la catégorie de liaison unique
        String targetCat = targetBlockCategory != null ? targetBlockCategory.trim() : "";
        // A block with no category, or "General", takes the recipe's own category unless that is
        // also empty or "General". In that case it gets a per-block name; example: a block at (10,
        // 64, −5) becomes "Forge_10_64_-5".
        if (targetCat.isEmpty() || targetCat.equalsIgnoreCase("General")) {
            // Si le bloc n'a pas de catégorie customisée, on regarde la catégorie de la recette ou on en crée une par bloc
            String recCat = categoryField.getValue().trim();
            if (!recCat.isEmpty() && !recCat.equalsIgnoreCase("General")) {
                targetCat = recCat;
            } else {
                targetCat = "Forge_" + targetBlockPos.getX() + "_" + targetBlockPos.getY() + "_" + targetBlockPos.getZ();
            }
            // On applique cette nouvelle catégorie au bloc et on synchronise
            this.targetBlockCategory = targetCat;
            // The local mirror, the block field and the server are all updated, so tiles using
            // this category immediately draw as linked.
            if (blockCategoryField != null) blockCategoryField.setValue(targetCat);
            PacketDistributor.sendToServer(new SetBlockCategoryMessage(targetBlockPos, targetCat));
        }

        // 2. Mettre à jour la catégorie de la recette dans l'éditeur et forcer la sauvegarde du serveur
        categoryField.setValue(targetCat);
        // The recipe is saved under the block's category, which creates a new recipe when the
        // selection index is -1.
        saveRecipe();

        // This message replaces the one saveRecipe just set, because flashFeedback keeps only the
        // latest message.
        flashFeedback(true, "Recette liée au bloc (" + targetCat + ") !");
    }

    /**
     * Applique la catégorie assignée à la forge par le créateur.
     */
    private void saveBlockCategory() {
        // Returns quietly when there is no block panel, which is the case for screens opened
        // without a position.
        if (targetBlockPos == null || blockCategoryField == null) return;
        String newCat = blockCategoryField.getValue().trim();
        // An empty value is sent as-is. The feedback calls it the standard state, and the field's
        // hint shows "Standard (Toutes)".
        this.targetBlockCategory = newCat;

        // Envoi du paquet au serveur
        PacketDistributor.sendToServer(new SetBlockCategoryMessage(targetBlockPos, newCat));

        // The list is refreshed so tiles re-check whether their category matches the block's new
        // one.
        flashFeedback(true, newCat.isEmpty() ? "Bloc réinitialisé (Standard)" : "Catégorie du bloc : " + newCat);
        sfxClick();

        // Rafraîchir le panneau de liste des recettes
        refreshRecipeList();
    }

    private String serializeOutputNbt() {
        // Returns null when the output stack is empty, no longer matches the field's id, or
        // carries no component changes. A plain item is therefore saved without extra data.
        if (!outputStackMatchesField() || outputStack.getComponentsPatch().isEmpty()) return null;
        try {
            // The components are encoded as JSON text using the client's registry context. Any
            // failure is turned into null.
            Minecraft mc = Minecraft.getInstance();
            // The block's registry context is used when a level is loaded. Otherwise an empty
            // registry access serves as the fallback.
            RegistryOps<JsonElement> ops = (mc.level != null ? mc.level.registryAccess() : RegistryAccess.EMPTY).createSerializationContext(JsonOps.INSTANCE);
            return CachedOutput.NO_CACHE == null ? null :
                    DataComponentPatch.CODEC.encodeStart(ops, outputStack.getComponentsPatch())
                            .result().map(e -> e.toString()).orElse(null);
        } catch (Exception e) {
            return null;
        }
    }

    private void deleteRecipe() {
        // Only a selected recipe can be deleted. tick also disables the button while the index is
        // negative.
        if (selectedRecipeIndex < 0) return;
        List<ForgeRecipe> recipes = ForgeRecipeManager.getRecipes();
        if (selectedRecipeIndex < recipes.size()) {
            // The delete request is sent by recipe id. The form is then reset to a blank new
            // recipe and the grid is rebuilt from ForgeRecipeManager.
            PacketDistributor.sendToServer(new DeleteRecipeMessage(recipes.get(selectedRecipeIndex).getId()));
            selectedRecipeIndex = -1;
            loadRecipeIntoFields();
            refreshRecipeList();
            flashFeedback(true, "Recette supprimée !");
            sfxClick();
        }
    }

    /**
     * A row counts only when its id is non-empty, its count parses to more than 0 and its id
     * resolves to a real item. A blank count parses to 0, so the row is skipped.
     */
    private void addIng(List<ForgeRecipe.ForgeIngredient> list, EryndorTextBox name, EryndorTextBox cnt) {
        String n = name.getValue().trim();
        int c = parseInt(cnt.getValue(), 0);
        if (!n.isEmpty() && c > 0 && safeItem(n) != Items.AIR) list.add(new ForgeRecipe.ForgeIngredient(n, c));
    }

    /**
     * Surrounding spaces are allowed. Any text Integer.parseInt rejects returns the caller's
     * default, including values beyond the int range.
     */
    private int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * ResourceLocation.parse throws on malformed ids, and that is mapped to air. The item registry
     * also falls back to air for unknown ids, so air stands for "no valid item" in both cases.
     */
    private Item safeItem(String id) {
        try {
            return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        } catch (Exception e) {
            return Items.AIR;
        }
    }

    /**
     * False for an empty stack. It also turns false as soon as the output field is edited to a
     * different id, which makes render and save ignore the stored components.
     */
    private boolean outputStackMatchesField() {
        return !outputStack.isEmpty() && safeItem(outputField.getValue().trim()) == outputStack.getItem();
    }

    /**
     * Only one message is shown at a time. Each call replaces the previous one and restarts the
     * 40-tick countdown.
     */
    private void flashFeedback(boolean ok, String msg) {
        feedbackOk = ok;
        feedbackMessage = msg;
        feedbackTimer = 40;
    }

    /**
     * Plays the UI button click through the sound manager. It is called after most actions.
     */
    private void sfxClick() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    // ===== CYCLE DE VIE =====
    @Override public void tick() {
        super.tick();
        // Counts down the feedback toast once per client tick.
        if (feedbackTimer > 0) feedbackTimer--;

        boolean modalOpen = (activeInventoryTarget != SlotTarget.NONE) || (activePickerTarget != PickerTarget.NONE);
        if (deleteButton != null) {
            // Delete stays visible on the recipe tab but is greyed out until a stored recipe is
            // selected.
            deleteButton.active = !modalOpen && (currentTab == EditorTab.RECIPE) && (selectedRecipeIndex >= 0);
            deleteButton.visible = !modalOpen && (currentTab == EditorTab.RECIPE);
        }
        if (clearBlockCatBtn != null && blockCategoryField != null) {
            // Clearing is offered only when the block field holds some non-blank text. This is
            // re-evaluated every tick as the user types.
            clearBlockCatBtn.active = !modalOpen && !blockCategoryField.getValue().trim().isEmpty();
            clearBlockCatBtn.visible = !modalOpen && (currentTab == EditorTab.BLOCK);
        }
    }

    // ===== CLAVIER =====
    @Override public boolean charTyped(char codePoint, int modifiers) {
        // While the inventory overlay is open, typed characters go to its search box first. Only
        // characters it does not consume reach the normal widgets.
        if (activeInventoryTarget != SlotTarget.NONE && inventorySearchBox != null) {
            if (inventorySearchBox.charTyped(codePoint, modifiers)) return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape closes the innermost overlay first and consumes the key. Only when no overlay is
        // open does it reach the base screen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (activeInventoryTarget != SlotTarget.NONE) {
                closeInventoryPicker();
                return true;
            }
            if (activePickerTarget != PickerTarget.NONE) {
                setPickerTarget(PickerTarget.NONE);
                return true;
            }
        }
        // Other keys, such as backspace and arrows, are forwarded to the search box while the item
        // overlay is open.
        if (activeInventoryTarget != SlotTarget.NONE && inventorySearchBox != null) {
            if (inventorySearchBox.keyPressed(keyCode, scanCode, modifiers)) return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    // ===== RENDU =====
    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // The registered widgets are drawn first. Everything below is painted over them: labels,
        // slots, tooltips, then the overlays and the toast.
        super.render(g, mx, my, pt);

        // ── Sélecteur de filtre ────────────────────────────────────────
        int filterY = startY + 34;
        // Container de filtre
        String filterText = getActiveFilterCategory().toUpperCase();
        // Counts the recipes matching the active filter with the same rule as refreshRecipeList.
        // Example: filter "Armes" with three recipes in "armes" shows "ARMES (3)".
        int filterCount = 0;
        for (ForgeRecipe r : ForgeRecipeManager.getRecipes()) {
            if (getActiveFilterCategory().equals("TOUT") || r.getCategory().equalsIgnoreCase(getActiveFilterCategory())) filterCount++;
        }
        String filterDisplay = filterText + " (" + filterCount + ")";
        // Hovering the label between the arrows highlights it, as a hint that clicking it opens
        // the FILTER overlay.
        boolean hovFilter = mx >= startX + 12 + 18 && mx <= startX + 12 + listWidth - 18 && my >= filterY && my <= filterY + 18;
        RenderUtils.drawFlatRect(g, startX + 12 + 18, filterY, listWidth - 36, 18,
                hovFilter ? 0xFF1B2A1E : 0xFF14161B, hovFilter ? 0xFF00FF66 : 0xFF232731);
        RenderUtils.drawCenteredText(g, font, Component.literal(filterDisplay),
                startX + 12 + listWidth / 2, filterY + 5, hovFilter ? 0xFF00FF66 : 0xFFFFFFFF);

        // Séparateur vertical
        RenderUtils.drawCustomBorder(g, formX - 7, startY + 34, 1, windowHeight - 34 - 24, 0xFF232731);

        // ── En-tête droit & Ligne d'onglets ──
        if (targetBlockPos != null && recipeTabBtn != null && blockTabBtn != null) {
            // Dessine l'indicateur lumineux horizontal sous l'onglet actif
            int activeLineX = currentTab == EditorTab.RECIPE ? recipeTabBtn.getX() : blockTabBtn.getX();
            // Underlines the current tab with a 2-pixel line under its button.
            int activeLineW = currentTab == EditorTab.RECIPE ? recipeTabBtn.getWidth() : blockTabBtn.getWidth();
            int tabY = startY + 32;
            g.fill(activeLineX, tabY + 20, activeLineX + activeLineW, tabY + 22, 0xFF00FF66);
        }

        // ── Formulaire droit & Slots Interactifs ──
        ItemStack hoveredHotbarStack = ItemStack.EMPTY;

        // Only the recipe tab draws slots and the quick hotbar. mouseClicked likewise handles slot
        // and hotbar clicks only on that tab.
        if (currentTab == EditorTab.RECIPE) {
            boolean isWide = formW >= 320;

            // Slot Résultat
            boolean hovOut = hit(mx, my, outSlotX, outSlotY, 18, 18);
            // Section labels sit 10 to 11 pixels above the slot rows whose offsets init set up.
            RenderUtils.drawText(g, font, "RÉSULTAT (ITEM PRODUIT) :", formX, contentY, 0xFF70737C);
            // The output slot shows the stored stack, keeping its components, while it matches the
            // field's id. Otherwise the field's id is used.
            boolean outStackShown = outputStackMatchesField();
            renderSlot(g, outSlotX, outSlotY, 18, 18, true, outStackShown ? null : outputField.getValue(), outStackShown ? outputStack : null, hovOut);

            // Slot Ingrédients
            boolean hovIng1 = hit(mx, my, ing1SlotX, ing1SlotY, 18, 18);
            boolean hovIng2 = hit(mx, my, ing2SlotX, ing2SlotY, 18, 18);
            boolean hovIng3 = hit(mx, my, ing3SlotX, ing3SlotY, 18, 18);
            RenderUtils.drawText(g, font, "INGRÉDIENTS REQUIS (1 À 3) :", formX, ing1SlotY - 10, 0xFF70737C);
            renderSlot(g, ing1SlotX, ing1SlotY, 18, 18, false, input1Field.getValue(), null, hovIng1);
            renderSlot(g, ing2SlotX, ing2SlotY, 18, 18, false, input2Field.getValue(), null, hovIng2);
            renderSlot(g, ing3SlotX, ing3SlotY, 18, 18, false, input3Field.getValue(), null, hovIng3);

            // Colonne droite : titres de section (en mode wide la section commence ligne 0 puisque
            // les slots sont dans col1, les inputs dans col2 commencent à setY = contentY + 11)
            int setY = isWide ? (contentY + 11) : (ing3SlotY + 21);
            // Titre de section col2 (mode wide seulement — en mono les labels inline suffisent)
            if (isWide) {
                RenderUtils.drawText(g, font, "PARAMÈTRES DE LA RECETTE :", col2X, contentY, 0xFF70737C);
            }
            // Labels Temp / Cat dessinés APRÈS les inputs (render appelé après super)
            RenderUtils.drawText(g, font, "Temp:", col2X, setY + 5, 0xFF70737C);
            // Labels are drawn here, after the widgets, so they are not covered by the text boxes.
            int catStartX = col2X + 34 + 6;
            RenderUtils.drawText(g, font, "Cat:", catStartX, setY + 5, 0xFF70737C);

            // Hotbar sous les boutons d'action
            if (hasHotbarSpace) {
                // The header sits 12 pixels above the slots, matching hotbarY = hotbarHeaderY + 12
                // in init.
                int hotbarHeaderY = hotbarY - 12;
                RenderUtils.drawText(g, font, "HOTBAR RAPIDE (CLIQUEZ POUR COPIER UN ITEM DANS LA RECETTE) :",
                        hotbarStartX, hotbarHeaderY, 0xFF70737C);
                Minecraft mc = Minecraft.getInstance();
                if (mc.player != null) {
                    // Inventory slots 0 to 8 are the player's hotbar. They are drawn left to right
                    // at a 26-pixel stride, the same as the hit test in mouseClicked.
                    for (int col = 0; col < 9; col++) {
                        int sx = hotbarStartX + col * 26;
                        ItemStack stack = mc.player.getInventory().getItem(col);
                        boolean hov = hit(mx, my, sx, hotbarY, HOTBAR_SLOT_SIZE, HOTBAR_SLOT_SIZE);
                        RenderUtils.drawFlatRect(g, sx, hotbarY, HOTBAR_SLOT_SIZE, HOTBAR_SLOT_SIZE,
                                0xFF14161B, hov ? 0xFF00FF66 : 0xFF232731);
                        if (!stack.isEmpty()) {
                            g.renderFakeItem(stack, sx + 3, hotbarY + 3);
                            g.renderItemDecorations(font, stack, sx + 3, hotbarY + 3);
                            if (hov) hoveredHotbarStack = stack;
                        }
                    }
                }
                // The hint line changes once a stack is carried, reminding the user to click a
                // form slot to drop it.
                int infoHintY = hotbarY + HOTBAR_SLOT_SIZE + 5;
                if (!carriedStack.isEmpty()) {
                    String carriedName = carriedStack.getHoverName().getString();
                    RenderUtils.drawText(g, font, "§aItem sélectionné : §f" + carriedName + " §8(Cliquez sur un slot ci-dessus pour l'assigner)",
                            hotbarStartX, infoHintY, 0xFF00FF66);
                } else {
                    RenderUtils.drawText(g, font, "§8Astuce : Cliquez sur un item ci-dessus pour le copier, puis sur un slot d'ingrédient ou de résultat.",
                            hotbarStartX, infoHintY, 0xFF70737C);
                }
            }
        } else if (currentTab == EditorTab.BLOCK && targetBlockPos != null) {
            // --- DESIGN DU PANEL BLOC IN-GAME ---
            int infoY = contentY;
            int infoH = 28;
            RenderUtils.drawFlatRect(g, formX, infoY, formW, infoH, 0xFF14161B, 0xFF232731);
            String posStr = "Forge ciblée : X=" + targetBlockPos.getX() + "  Y=" + targetBlockPos.getY() + "  Z=" + targetBlockPos.getZ();
            RenderUtils.drawText(g, font, posStr, formX + 8, infoY + 5, 0xFF00FF66);

            // A heat of 0 or below shows the forge as off. Any positive value shows the
            // percentage.
            String stateStr = "Statut : " + (targetBlockHeat <= 0 ? "§7Éteinte (Vide)" : "§6En fusion (" + targetBlockHeat + "%)");
            RenderUtils.drawText(g, font, stateStr, formX + 8, infoY + 16, 0xFFFFFFFF);

            // Must match the offsets init used for the heat buttons and block field, or the labels
            // will drift away from their widgets.
            int blockContentY = contentY + 36;
            RenderUtils.drawText(g, font, "NIVEAU DE CHALEUR DU BLOC :", formX, blockContentY, 0xFF70737C);

            // Affichage du graphique coloré de température
            int gaugeY = blockContentY + 14;
            // The gauge is drawn from the local heat mirror, so it moves as soon as a heat button
            // is pressed.
            renderHeatGauge(g, formX, gaugeY, formW, 20, targetBlockHeat);

            // Section Catégorie
            int hBtnY = gaugeY + 26;
            int catSecY = hBtnY + 30;
            RenderUtils.drawText(g, font, "CATÉGORIE EXCLUSIVE DU BLOC :", formX, catSecY, 0xFF70737C);
            RenderUtils.drawText(g, font, "§8Recettes filtrées pour ce creuset uniquement.", formX, catSecY + 11, 0xFF70737C);
        }

        // ── Tooltips & Fantôme ──
        boolean modalOpen = (activeInventoryTarget != SlotTarget.NONE) || (activePickerTarget != PickerTarget.NONE);
        // At most one tooltip is drawn per frame. Priority goes to the recipe tile, then the
        // charged toggle, then the hovered hotbar stack, then the slot hint.
        boolean tooltipRendered = false;

        // No tooltips are drawn while an overlay is open. The overlays draw their own tooltip for
        // the hovered item.
        if (!modalOpen) {
            // Tooltips sur les slots de recettes
            for (RecipeSlotWidget slot : slotWidgets) {
                // Only the first hovered tile is used; the break stops the search after it.
                if (slot.isHoveredOrFocused()) {
                    ForgeRecipe r = slot.getRecipe();
                    List<Component> tooltip = new ArrayList<>();
                    ItemStack st = r.getOutputStack(r.getOutputCount());
                    tooltip.add(Component.literal("§e" + st.getHoverName().getString() + " (x" + r.getOutputCount() + ")"));
                    tooltip.add(Component.literal("§aCatégorie : §f" + r.getCategory()));
                    // These labels reuse the numeric mappings from updateToggleLabels, including
                    // mixed for any forge type other than 1 or 2.
                    tooltip.add(Component.literal("§7Forge : §b" + (r.getForgeType() == 1 ? "Creuset" : r.getForgeType() == 2 ? "Électrique" : "Mixte")));
                    tooltip.add(Component.literal("§7Mini-jeu : §f" + (r.getMiniGameType() == 0 ? "Chauffe" : r.getMiniGameType() == 1 ? "Forge" : r.getMiniGameType() == 2 ? "Trempe" : "Direct") + " §8(" + r.getTargetTemperature() + "°C)"));
                    if (r.isChargedOnly()) {
                        tooltip.add(Component.literal("§c⚡ Requiert : Forge Chargée"));
                    }
                    if (!r.getInputs().isEmpty()) {
                        tooltip.add(Component.literal("§8Ingrédients :"));
                        for (ForgeRecipe.ForgeIngredient in : r.getInputs()) {
                            tooltip.add(Component.literal(" §7- " + in.getCount() + "x " + in.getItemId()));
                        }
                    }
                    g.renderComponentTooltip(font, tooltip, mx, my);
                    tooltipRendered = true;
                    break;
                }
            }

            // Tooltip du bouton Toggle Forge Chargée
            if (!tooltipRendered && chargedOnlyBtn != null && chargedOnlyBtn.isHoveredOrFocused() && currentTab == EditorTab.RECIPE) {
                // The tooltip states what the next click will do, so its text flips with
                // chargedOnly.
                List<Component> tip = new ArrayList<>();
                if (chargedOnly) {
                    tip.add(Component.literal("§c⚡ Forge Chargée : §aACTIVÉE"));
                    tip.add(Component.literal("§7Cette recette requiert un creuset chargé au Cobalt Rouge."));
                    tip.add(Component.literal("§e▶ Cliquez pour autoriser toutes les forges"));
                } else {
                    tip.add(Component.literal("§7⚡ Forge Chargée : §cINACTIVE"));
                    tip.add(Component.literal("§8Recette standard, fabricable dans tous les creusets."));
                    tip.add(Component.literal("§e▶ Cliquez pour réserver à la Forge Chargée"));
                }
                g.renderComponentTooltip(font, tip, mx, my);
                tooltipRendered = true;
            }

            // Tooltip Hotbar
            if (!tooltipRendered && !hoveredHotbarStack.isEmpty()) {
                // Shows the normal item tooltip for the quick-hotbar stack under the cursor, which
                // render recorded earlier in this frame.
                g.renderTooltip(font, hoveredHotbarStack, mx, my);
                tooltipRendered = true;
            }

            // Tooltip sur les slots d'items (Résultat / Ingrédients)
            if (currentTab == EditorTab.RECIPE && !tooltipRendered) {
                // Uses the same 18-pixel squares that slotSquareClick tests.
                if (hit(mx, my, outSlotX, outSlotY, 18, 18) || hit(mx, my, ing1SlotX, ing1SlotY, 18, 18) || hit(mx, my, ing2SlotX, ing2SlotY, 18, 18) || hit(mx, my, ing3SlotX, ing3SlotY, 18, 18)) {
                    g.renderTooltip(font, Component.literal("§aCliquez pour ouvrir l'inventaire"), mx, my);
                    tooltipRendered = true;
                }
            }
        }

        // Rendu du fantôme (carried stack) au-dessus de tout
        if (!carriedStack.isEmpty()) {
            // Offsetting by 8 centres the 16-pixel item icon on the cursor. It is drawn after the
            // tooltips so it is not hidden under them.
            g.renderFakeItem(carriedStack, mx - 8, my - 8);
            g.renderItemDecorations(font, carriedStack, mx - 8, my - 8);
        }

        // ── Modaux de sélection ──
        if (activePickerTarget != PickerTarget.NONE) {
            // The overlays are drawn last, apart from the toast, and each pushes itself to z 400
            // so it covers everything drawn before.
            renderCategoryPickerModal(g, mx, my);
        }
        if (activeInventoryTarget != SlotTarget.NONE) {
            renderInventoryPickerModal(g, mx, my, pt);
        }

        // ── Bandeau de feedback ──
        if (feedbackTimer > 0) {
            // The toast is right-aligned 28 pixels inside the window edge, with 8 pixels of
            // padding on each side of the text.
            int toastW = font.width(feedbackMessage) + 16;
            int toastX = startX + windowWidth - 28 - toastW;
            int toastY = startY + 7;
            RenderUtils.drawBadge(g, font, feedbackMessage, toastX, toastY,
                    feedbackOk ? 0xFF14261A : 0xFF2B1616,
                    feedbackOk ? 0xFF00FF66 : 0xFFFF5555);
        }
    }

    /**
     * Dessine une jauge de chaleur dynamique colorisée.
     */
    private void renderHeatGauge(GuiGraphics g, int x, int y, int w, int h, int heat) {
        // The 2-pixel inset leaves the frame visible around the fill.
        RenderUtils.drawFlatRect(g, x, y, w, h, 0xFF0D0D11, 0xFF232731);
        int innerW = w - 4;
        int innerH = h - 4;
        // The fill is proportional to heat and limited to the inner width. Example: w 200 gives
        // innerW 196, and heat 35 fills 196 × 35 / 100 = 68 columns.
        int fillW = Math.max(0, Math.min(innerW, (innerW * heat) / 100));
        
        // Dégradé de couleur du rouge sombre vers rouge / orange / or selon la chaleur
        if (fillW > 0) {
            int colorStart = 0xFF8A1C0E;
            // The end colour depends on the heat band: above 75, above 40, or 40 and below.
            // Example: heat 35 uses the lowest band.
            int colorEnd = heat > 75 ? 0xFFFFD700 : (heat > 40 ? 0xFFFF7700 : 0xFFDD3311);
            // On dessine des colonnes de pixels colorisées
            for (int i = 0; i < fillW; i++) {
                // The ratio uses the full inner width rather than the filled width, so a given
                // column has the same colour at any heat level.
                float ratio = (float) i / Math.max(1, innerW);
                int col = lerpColor(colorStart, colorEnd, ratio);
                g.fill(x + 2 + i, y + 2, x + 3 + i, y + 2 + innerH, col);
            }
        }

        // Quadrillage / Divisions de jauge (25, 50, 75)
        for (int mark : new int[]{25, 50, 75}) {
            // Faint tick marks at 25, 50 and 75 percent of the inner width are drawn over the
            // fill.
            int gx = x + 2 + (innerW * mark) / 100;
            g.fill(gx, y + 2, gx + 1, y + 2 + innerH, 0x44FFFFFF);
        }

        // Appends a note at the extremes. Example: 0 gives "0% (Éteinte / Vide)", 100 gives "100%
        // (Plein magma)", and 55 gives "55%".
        String label = heat + "%" + (heat <= 0 ? " (Éteinte / Vide)" : (heat >= 100 ? " (Plein magma)" : ""));
        int textColor = heat > 0 ? 0xFFFFFFFF : 0xFFAAAAAA;
        RenderUtils.drawCenteredText(g, font, Component.literal(label), x + w / 2, y + (h - 8) / 2, textColor);
    }

    /**
     * Interpolates each RGB channel separately and truncates toward zero. Alpha is always forced
     * to opaque. Example: t 0.5 between channel values 0x8A and 0xFF gives 0xC4.
     */
    private int lerpColor(int c1, int c2, float t) {
        int r1 = (c1 >> 16) & 0xFF, g1 = (c1 >> 8) & 0xFF, b1 = c1 & 0xFF;
        int r2 = (c2 >> 16) & 0xFF, g2 = (c2 >> 8) & 0xFF, b2 = c2 & 0xFF;
        int r = (int) (r1 + (r2 - r1) * t);
        int g = (int) (g1 + (g2 - g1) * t);
        int b = (int) (b1 + (b2 - b1) * t);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /** Popup de sélection de catégorie (réutilisée pour filtre, création de recette et bloc) */
    private void renderCategoryPickerModal(GuiGraphics g, int mx, int my) {
        // The z translation and the full-screen dim layer put the overlay above every widget.
        // popPose at the end restores the transform for later drawing.
        g.pose().pushPose();
        g.pose().translate(0, 0, 400);

        g.fill(0, 0, this.width, this.height, 0x99000000);

        int modalW = 280;
        // The FILTER overlay lists "TOUT" plus the categories. The recipe and block pickers list
        // only the existing categories.
        List<String> cats = activePickerTarget == PickerTarget.FILTER ? getFilterCategories() : getExistingCategories();
        // 2 colonnes de tuiles
        int rows = (cats.size() + 1) / 2;
        // Tiles are laid out two per row. Example: 5 categories give 3 rows and a height of 46 +
        // 72 + 8 = 126. mouseClicked repeats this formula to place its hit zones.
        int modalH = 46 + rows * 24 + 8;
        int modalX = startX + (windowWidth - modalW) / 2;
        int modalY = startY + (windowHeight - modalH) / 2;

        RenderUtils.drawFlatRect(g, modalX, modalY, modalW, modalH, 0xFF0D0E11, 0xFF00FF66);
        String title = switch(activePickerTarget) {
            case FILTER -> "FILTRER PAR CATÉGORIE";
            case RECIPE_CATEGORY -> "CHOISIR LA CATÉGORIE DE RECETTE";
            case BLOCK_CATEGORY -> "ASSIGNER LA CATÉGORIE AU BLOC";
            default -> "CATÉGORIES";
        };
        RenderUtils.drawTitleBody(g, font, Component.literal(title), modalX + 10, modalY + 8, 0xFF00FF66);

        // Bouton X
        boolean hovX = mx >= modalX + modalW - 20 && mx <= modalX + modalW - 6 && my >= modalY + 6 && my <= modalY + 20;
        RenderUtils.drawFlatRect(g, modalX + modalW - 20, modalY + 6, 14, 14, hovX ? 0xFF331111 : 0xFF14161B, hovX ? 0xFFFF5555 : 0xFF232731);
        RenderUtils.drawCenteredText(g, font, Component.literal("X"), modalX + modalW - 13, modalY + 9, hovX ? 0xFFFF5555 : 0xFFFFFFFF);

        // Two tiles of (280 − 28) / 2 = 126 pixels each, with 10-pixel side margins and an 8-pixel
        // gap.
        int chipW = (modalW - 28) / 2;
        int startChipY = modalY + 28;

        for (int i = 0; i < cats.size(); i++) {
            String c = cats.get(i);
            int col = i % 2;
            int row = i / 2;
            int cx = modalX + 10 + col * (chipW + 8);
            int cy = startChipY + row * 24;
            
            // Counts recipes per tile using the same rule as the grid filter, so the counts match
            // what each choice will show.
            int count = 0;
            for (ForgeRecipe r : ForgeRecipeManager.getRecipes()) {
                if (c.equals("TOUT") || r.getCategory().equalsIgnoreCase(c)) count++;
            }

            boolean hov = mx >= cx && mx < cx + chipW && my >= cy && my < cy + 20;
            RenderUtils.drawFlatRect(g, cx, cy, chipW, 20, hov ? 0xFF18281E : 0xFF14161B, hov ? 0xFF00FF66 : 0xFF232731);
            String label = c + " (" + count + ")";
            RenderUtils.drawCenteredText(g, font, Component.literal(label), cx + chipW / 2, cy + 6, hov ? 0xFF00FF66 : 0xFFFFFFFF);
        }

        g.pose().popPose();
    }

    private void renderSlot(GuiGraphics g, int x, int y, int w, int h, boolean isOutput, String fallbackId, ItemStack stack, boolean hovered) {
        // Hovering overrides the border. Without hover, the output slot gets an accent border to
        // set it apart from the ingredients.
        int borderColor = hovered ? 0xFF55FF55 : (isOutput ? 0xFF00FF66 : 0xFF232731);
        int bgColor = hovered ? 0xFF18281E : 0xFF14161B;

        RenderUtils.drawFlatRect(g, x, y, w, h, bgColor, borderColor);
        int iOff = (w - 16) / 2;

        // A real stack wins, keeping its components. Otherwise a plain stack is built from the
        // typed id, and ids that resolve to air draw nothing.
        if (stack != null && !stack.isEmpty()) {
            g.renderFakeItem(stack, x + iOff, y + iOff);
        } else if (fallbackId != null && !fallbackId.isBlank()) {
            try {
                // safeItem already maps parse errors to air. The surrounding catch also absorbs
                // any failure while drawing.
                Item item = safeItem(fallbackId.trim());
                if (item != Items.AIR) {
                    g.renderFakeItem(new ItemStack(item), x + iOff, y + iOff);
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Dessine la modale d'inventaire joueur (Section de recherche d'items).
     */
    private void renderInventoryPickerModal(GuiGraphics g, int mx, int my, float pt) {
        // Uses the same z layer and dim overlay as the category picker. popPose at the end
        // restores the transform.
        g.pose().pushPose();
        g.pose().translate(0, 0, 400);
        g.fill(0, 0, this.width, this.height, 0x99000000);

        int modalW = 310;
        int modalH = 196;
        int modalX = startX + (windowWidth - modalW) / 2;
        int modalY = startY + (windowHeight - modalH) / 2;

        RenderUtils.drawFlatRect(g, modalX, modalY, modalW, modalH, 0xFF0D0E11, 0xFF00FF66);
        String title = switch (activeInventoryTarget) {
            case OUTPUT -> "CHOISIR LE RÉSULTAT";
            case INPUT_1 -> "CHOISIR L'INGRÉDIENT 1";
            case INPUT_2 -> "CHOISIR L'INGRÉDIENT 2";
            case INPUT_3 -> "CHOISIR L'INGRÉDIENT 3";
            default -> "CHOISIR UN ITEM";
        };
        RenderUtils.drawTitleBody(g, font, Component.literal(title), modalX + 12, modalY + 8, 0xFF00FF66);

        // Bouton Vider
        int clearW = 50;
        int clearX = modalX + modalW - 24 - clearW;
        int clearY = modalY + 6;
        boolean hovClear = hit(mx, my, clearX, clearY, clearW, 14);
        RenderUtils.drawFlatRect(g, clearX, clearY, clearW, 14, hovClear ? 0xFF331111 : 0xFF14161B, hovClear ? 0xFFFF5555 : 0xFF232731);
        RenderUtils.drawCenteredText(g, font, Component.literal("VIDER"), clearX + clearW/2, clearY + 3, hovClear ? 0xFFFF5555 : 0xFF70737C);

        // Bouton Fermer (X)
        int closeX = modalX + modalW - 20;
        int closeY = modalY + 6;
        boolean hovX = hit(mx, my, closeX, closeY, 14, 14);
        RenderUtils.drawFlatRect(g, closeX, closeY, 14, 14, hovX ? 0xFF331111 : 0xFF14161B, hovX ? 0xFFFF5555 : 0xFF232731);
        RenderUtils.drawCenteredText(g, font, Component.literal("X"), closeX + 7, closeY + 3, hovX ? 0xFFFF5555 : 0xFFFFFFFF);

        // The search box is repositioned and resized on each frame before being drawn, because it
        // was never added as a regular widget.
        if (inventorySearchBox != null) {
            inventorySearchBox.setX(modalX + 12);
            inventorySearchBox.setY(modalY + 24);
            inventorySearchBox.setWidth(modalW - 24);
            inventorySearchBox.render(g, mx, my, pt);
        }

        // An empty search shows the player's own inventory. Any text switches to matches from the
        // item registry.
        String query = inventorySearchBox != null ? inventorySearchBox.getValue().trim().toLowerCase() : "";
        int slotSize = 22;
        int padding = 3;
        ItemStack hoveredStack = ItemStack.EMPTY;
        Minecraft mc = Minecraft.getInstance();

        if (query.isEmpty()) {
            RenderUtils.drawText(g, font, "INVENTAIRE DU JOUEUR :", modalX + 12, modalY + 45, 0xFF70737C);
            // The 9-slot grid is 8 × 25 + 22 = 222 pixels wide. Starting at +59 leaves room on the
            // left for the off-hand slot at +29.
            int startGridX = modalX + 59;
            int gridY = modalY + 58;
            int hotbarGridY = modalY + 138;
            int offhandX = modalX + 29; // Aligne à gauche de l'inventaire
            int offhandY = modalY + 138; // Aligne à la même hauteur que la barre rapide

            if (mc.player != null) {
                for (int row = 0; row < 3; row++) {
                    for (int col = 0; col < 9; col++) {
                        // Rows use inventory slots 9 to 35, the main storage. Example: row 2,
                        // column 8 is 9 + 18 + 8 = 35.
                        int slotIdx = 9 + (row * 9) + col;
                        int sx = startGridX + col * (slotSize + padding);
                        int sy = gridY + row * (slotSize + padding);
                        ItemStack st = mc.player.getInventory().getItem(slotIdx);
                        boolean hov = hit(mx, my, sx, sy, slotSize, slotSize);
                        RenderUtils.drawFlatRect(g, sx, sy, slotSize, slotSize, 0xFF14161B, hov ? 0xFF00FF66 : 0xFF232731);
                        if (!st.isEmpty()) {
                            g.renderFakeItem(st, sx + (slotSize - 16) / 2, sy + (slotSize - 16) / 2);
                            g.renderItemDecorations(font, st, sx + (slotSize - 16) / 2, sy + (slotSize - 16) / 2);
                            if (hov) hoveredStack = st;
                        }
                    }
                }

                // Barre d'accès rapide (Hotbar) dans le modal, horizontalement alignée sous l'inventaire joueur
                for (int col = 0; col < 9; col++) {
                    // Slots 0 to 8 are the hotbar, drawn in their own row below the main grid.
                    int slotIdx = col;
                    int sx = startGridX + col * (slotSize + padding);
                    int sy = hotbarGridY;
                    ItemStack st = mc.player.getInventory().getItem(slotIdx);
                    boolean hov = hit(mx, my, sx, sy, slotSize, slotSize);
                    RenderUtils.drawFlatRect(g, sx, sy, slotSize, slotSize, 0xFF14161B, hov ? 0xFF00FF66 : 0xFF232731);
                    if (!st.isEmpty()) {
                        g.renderFakeItem(st, sx + (slotSize - 16) / 2, sy + (slotSize - 16) / 2);
                        g.renderItemDecorations(font, st, sx + (slotSize - 16) / 2, sy + (slotSize - 16) / 2);
                        if (hov) hoveredStack = st;
                    }
                }

                // Offhand dans le modal (aligné à gauche, à la même ligne que la barre rapide)
                boolean hovOffhand = hit(mx, my, offhandX, offhandY, slotSize, slotSize);
                // The off-hand gets its own slot, which shows a dim placeholder when empty.
                RenderUtils.drawFlatRect(g, offhandX, offhandY, slotSize, slotSize, 0xFF14161B, hovOffhand ? 0xFF00FF66 : 0xFF232731);
                ItemStack offhandSt = mc.player.getOffhandItem();
                if (!offhandSt.isEmpty()) {
                    g.renderFakeItem(offhandSt, offhandX + (slotSize - 16) / 2, offhandY + (slotSize - 16) / 2);
                    g.renderItemDecorations(font, offhandSt, offhandX + (slotSize - 16) / 2, offhandY + (slotSize - 16) / 2);
                    if (hovOffhand) hoveredStack = offhandSt;
                } else {
                    RenderUtils.drawCenteredText(g, font, Component.literal("§8MG"), offhandX + 11, offhandY + 7, 0xFF70737C);
                }
            }
        } else {
            RenderUtils.drawText(g, font, "RÉSULTATS DU REGISTRE (" + query + ") :", modalX + 12, modalY + 45, 0xFF70737C);
            // +44 centres the 222-pixel grid in the 310-pixel overlay: (310 − 222) / 2 = 44.
            int startGridX = modalX + 44;
            int gridY = modalY + 58;

            // The search runs on each frame and again on click, so both see the same list as long
            // as the query is unchanged.
            List<ItemStack> matches = getSearchMatches(query);
            for (int i = 0; i < matches.size(); i++) {
                int col = i % 9;
                int row = i / 9;

                int sx = startGridX + col * (slotSize + padding);
                int sy = gridY + row * (slotSize + padding);
                ItemStack st = matches.get(i);
                boolean hov = hit(mx, my, sx, sy, slotSize, slotSize);

                RenderUtils.drawFlatRect(g, sx, sy, slotSize, slotSize, 0xFF14161B, hov ? 0xFF00FF66 : 0xFF232731);
                g.renderFakeItem(st, sx + (slotSize - 16) / 2, sy + (slotSize - 16) / 2);
                g.renderItemDecorations(font, st, sx + (slotSize - 16) / 2, sy + (slotSize - 16) / 2);
                if (hov) hoveredStack = st;
            }
        }

        // Hint de clic
        RenderUtils.drawCenteredText(g, font, Component.literal("§8Cliquez sur un item pour l'assigner au slot"), modalX + modalW / 2, modalY + 172, 0xFF70737C);

        if (!hoveredStack.isEmpty()) {
            g.renderTooltip(font, hoveredStack, mx, my);
        }

        g.pose().popPose();
    }

    /**
     * Matches are found by substring in either the lower-cased registry id or the lower-cased
     * display name. Air is skipped. Results follow registry order and stop at 36, which fills four
     * rows of nine.
     */
    private List<ItemStack> getSearchMatches(String query) {
        List<ItemStack> list = new ArrayList<>();
        if (query.isEmpty()) return list;
        for (Item item : BuiltInRegistries.ITEM) {
            if (item == Items.AIR) continue;
            String key = BuiltInRegistries.ITEM.getKey(item).toString().toLowerCase();
            String name = item.getDescription().getString().toLowerCase();
            if (key.contains(query) || name.contains(query)) {
                list.add(new ItemStack(item));
                if (list.size() >= 36) break;
            }
        }
        return list;
    }

    /**
     * Opening the item overlay closes any category picker and hides the form widgets. It also
     * clears and focuses the search box so typing goes straight to it.
     */
    private void openInventoryPicker(SlotTarget target) {
        activeInventoryTarget = target;
        activePickerTarget = PickerTarget.NONE;
        updateTabVisibility();
        if (inventorySearchBox != null) {
            inventorySearchBox.setValue("");
            inventorySearchBox.setFocused(true);
            setFocused(inventorySearchBox);
        }
        sfxClick();
    }

    /**
     * The search box gives up focus only if it currently holds it, which leaves focus elsewhere
     * untouched.
     */
    private void closeInventoryPicker() {
        activeInventoryTarget = SlotTarget.NONE;
        updateTabVisibility();
        if (inventorySearchBox != null) {
            inventorySearchBox.setValue("");
            if (getFocused() == inventorySearchBox) setFocused(null);
            inventorySearchBox.setFocused(false);
        }
    }

    private void assignItemToActiveTarget(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return;
        // Only the item id and count go into the fields. The full stack, with its components, is
        // kept only for the output slot.
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        // A count below 1 is stored as 1, so the row passes addIng's positive-count check.
        int count = Math.max(1, stack.getCount());

        switch (activeInventoryTarget) {
            case OUTPUT -> {
                this.outputStack = stack.copy();
                outputField.setValue(id);
                outputCountField.setValue(String.valueOf(count));
            }
            case INPUT_1 -> {
                input1Field.setValue(id);
                input1CountField.setValue(String.valueOf(count));
            }
            case INPUT_2 -> {
                input2Field.setValue(id);
                input2CountField.setValue(String.valueOf(count));
            }
            case INPUT_3 -> {
                input3Field.setValue(id);
                input3CountField.setValue(String.valueOf(count));
            }
            default -> {}
        }

        closeInventoryPicker();
        sfxClick();
        flashFeedback(true, "Item assigné : " + stack.getHoverName().getString());
    }

    /**
     * Clearing resets the output count to "1" and blanks both fields of an ingredient row. A blank
     * row is then skipped by addIng when saving.
     */
    private void clearActiveTargetSlot() {
        switch (activeInventoryTarget) {
            case OUTPUT -> {
                this.outputStack = ItemStack.EMPTY;
                outputField.setValue("");
                outputCountField.setValue("1");
            }
            case INPUT_1 -> {
                input1Field.setValue("");
                input1CountField.setValue("");
            }
            case INPUT_2 -> {
                input2Field.setValue("");
                input2CountField.setValue("");
            }
            case INPUT_3 -> {
                input3Field.setValue("");
                input3CountField.setValue("");
            }
            default -> {}
        }
        closeInventoryPicker();
        sfxClick();
        flashFeedback(true, "Slot réinitialisé");
    }

    /**
     * Logique de clic sur les carrés d'items (Résultat et Ingrédients).
     * Gère le mode fantôme (dépôt) ou l'ouverture du picker.
     */
    private boolean slotSquareClick(double mx, double my, int sx, int sy, int sw, int sh, SlotTarget target, EryndorTextBox field, boolean isOutput) {
        // Returns false when the click is outside this square, so the caller can test the next
        // slot.
        if (!hit(mx, my, sx, sy, sw, sh)) return false;

        // A carried stack is dropped instead of opening the overlay. The id is always replaced and
        // the carried stack is emptied.
        if (!carriedStack.isEmpty()) {
            // Déposer l'item fantôme dans le slot
            if (isOutput) {
                // The output takes the carried stack's components and count.
                this.outputStack = carriedStack.copy();
                outputCountField.setValue(String.valueOf(Math.max(1, carriedStack.getCount())));
            } else {
                EryndorTextBox cnt = target == SlotTarget.INPUT_1 ? input1CountField
                        : target == SlotTarget.INPUT_2 ? input2CountField : input3CountField;
                // An ingredient keeps an existing positive count and takes the carried count only
                // when its count field is blank or 0 or below.
                if (parseInt(cnt.getValue(), 0) <= 0) cnt.setValue(String.valueOf(Math.max(1, carriedStack.getCount())));
            }
            field.setValue(BuiltInRegistries.ITEM.getKey(carriedStack.getItem()).toString());
            carriedStack = ItemStack.EMPTY;
            sfxClick();
            flashFeedback(true, "Item déposé");
            return true;
        }

        // Si on clique sur un slot d'item sans item sur le curseur, ouvrir le picker modal
        openInventoryPicker(target);
        // Any click on an empty-handed slot opens the item overlay for that slot.
        return true;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // Only left clicks get the special handling. Other buttons go straight to the base screen,
        // even while an overlay is open.
        if (btn != 0) return super.mouseClicked(mx, my, btn);

        // While the item overlay is open, every left click is consumed here: close and clear
        // buttons first, then the search box, then the grid. A click outside the box closes it,
        // and a click on an empty spot inside does nothing.
        if (activeInventoryTarget != SlotTarget.NONE) {
            int modalW = 310;
            int modalH = 196;
            int modalX = startX + (windowWidth - modalW) / 2;
            int modalY = startY + (windowHeight - modalH) / 2;

            // Bouton Fermer
            int closeX = modalX + modalW - 20;
            int closeY = modalY + 6;
            // Same 14-pixel square as drawn in renderInventoryPickerModal.
            if (hit(mx, my, closeX, closeY, 14, 14)) {
                closeInventoryPicker();
                sfxClick();
                return true;
            }

            // Bouton Vider
            int clearW = 50;
            int clearX = modalX + modalW - 24 - clearW;
            int clearY = modalY + 6;
            if (hit(mx, my, clearX, clearY, clearW, 14)) {
                clearActiveTargetSlot();
                return true;
            }

            // Zone de Recherche
            if (inventorySearchBox != null && hit(mx, my, modalX + 12, modalY + 24, modalW - 24, 16)) {
                inventorySearchBox.setFocused(true);
                return inventorySearchBox.mouseClicked(mx, my, btn);
            } else if (inventorySearchBox != null) {
                inventorySearchBox.setFocused(false);
            }

            // Grille de sélection d'item
            int slotSize = 22;
            int padding = 3;
            String query = inventorySearchBox != null ? inventorySearchBox.getValue().trim().toLowerCase() : "";
            Minecraft mc = Minecraft.getInstance();

            if (query.isEmpty()) {
                int startGridX = modalX + 59;
                int gridY = modalY + 58;
                int hotbarGridY = modalY + 138;
                int offhandX = modalX + 29;
                int offhandY = modalY + 138;

                if (mc.player != null) {
                    // Inventaire joueur
                    for (int row = 0; row < 3; row++) {
                        for (int col = 0; col < 9; col++) {
                            // Maps a click to inventory slot 9 + row × 9 + column, matching the
                            // drawn grid.
                            int slotIdx = 9 + (row * 9) + col;
                            int sx = startGridX + col * (slotSize + padding);
                            int sy = gridY + row * (slotSize + padding);
                            if (hit(mx, my, sx, sy, slotSize, slotSize)) {
                                ItemStack st = mc.player.getInventory().getItem(slotIdx);
                                if (!st.isEmpty()) {
                                    assignItemToActiveTarget(st);
                                }
                                // A click on an empty slot is still consumed but assigns nothing,
                                // and the overlay stays open.
                                return true;
                            }
                        }
                    }
                    // Hotbar
                    for (int col = 0; col < 9; col++) {
                        int slotIdx = col;
                        int sx = startGridX + col * (slotSize + padding);
                        int sy = hotbarGridY;
                        if (hit(mx, my, sx, sy, slotSize, slotSize)) {
                            ItemStack st = mc.player.getInventory().getItem(slotIdx);
                            if (!st.isEmpty()) {
                                assignItemToActiveTarget(st);
                            }
                            return true;
                        }
                    }
                    // Offhand
                    if (hit(mx, my, offhandX, offhandY, slotSize, slotSize)) {
                        ItemStack offhandSt = mc.player.getOffhandItem();
                        if (!offhandSt.isEmpty()) {
                            assignItemToActiveTarget(offhandSt);
                        }
                        return true;
                    }
                }
            } else {
                int startGridX = modalX + 44;
                int gridY = modalY + 58;
                List<ItemStack> matches = getSearchMatches(query);
                for (int i = 0; i < matches.size(); i++) {
                    int col = i % 9;
                    int row = i / 9;
                    int sx = startGridX + col * (slotSize + padding);
                    int sy = gridY + row * (slotSize + padding);
                    if (hit(mx, my, sx, sy, slotSize, slotSize)) {
                        assignItemToActiveTarget(matches.get(i));
                        return true;
                    }
                }
            }

            // Fermer si clic en dehors
            if (!hit(mx, my, modalX, modalY, modalW, modalH)) {
                // A click outside the box closes the overlay and consumes the click, so it cannot
                // reach a form widget underneath.
                closeInventoryPicker();
                sfxClick();
                return true;
            }
            return true;
        }

        if (activePickerTarget != PickerTarget.NONE) {
            int modalW = 280;
            // The height is recomputed from the current category list, exactly as the draw code
            // does, so the hit zones line up with the tiles.
            List<String> cats = activePickerTarget == PickerTarget.FILTER ? getFilterCategories() : getExistingCategories();
            int rows = (cats.size() + 1) / 2;
            int modalH = 46 + rows * 24 + 8;
            int modalX = startX + (windowWidth - modalW) / 2;
            int modalY = startY + (windowHeight - modalH) / 2;

            // Bouton Fermer
            if (mx >= modalX + modalW - 20 && mx <= modalX + modalW - 6 && my >= modalY + 6 && my <= modalY + 20) {
                // Uses inclusive bounds, like the hover test in renderCategoryPickerModal.
                setPickerTarget(PickerTarget.NONE);
                sfxClick();
                return true;
            }

            // Choix dans la liste
            int chipW = (modalW - 28) / 2;
            int startChipY = modalY + 28;
            for (int i = 0; i < cats.size(); i++) {
                String c = cats.get(i);
                int col = i % 2;
                int row = i / 2;
                int cx = modalX + 10 + col * (chipW + 8);
                int cy = startChipY + row * 24;
                if (mx >= cx && mx < cx + chipW && my >= cy && my < cy + 20) {
                    // Picking a filter rebuilds the grid at once. The recipe and block choices
                    // only fill their text fields and are not sent until save or apply.
                    if (activePickerTarget == PickerTarget.FILTER) {
                        selectedCategoryFilterIndex = i;
                        refreshRecipeList();
                    } else if (activePickerTarget == PickerTarget.RECIPE_CATEGORY) {
                        categoryField.setValue(c);
                    } else if (activePickerTarget == PickerTarget.BLOCK_CATEGORY) {
                        // A "TOUT" choice is turned into an empty block category.
                        blockCategoryField.setValue(c.equals("TOUT") ? "" : c);
                    }
                    // Any choice closes the picker, which also restores the form widgets through
                    // setPickerTarget.
                    setPickerTarget(PickerTarget.NONE);
                    sfxClick();
                    return true;
                }
            }

            // Fermer si clic en dehors
            if (!hit(mx, my, modalX, modalY, modalW, modalH)) {
                setPickerTarget(PickerTarget.NONE);
                sfxClick();
                return true;
            }
            // Clicks inside the picker but between tiles are consumed so nothing beneath reacts.
            return true;
        }

        // Ouvrir le sélecteur de filtre au clic sur le texte central
        int filterY = startY + 30;
        // The FILTER overlay opens from the label between the two arrows.
        if (mx >= startX + 12 + 18 && mx <= startX + 12 + listWidth - 18 && my >= filterY && my <= filterY + 18) {
            setPickerTarget(PickerTarget.FILTER);
            sfxClick();
            return true;
        }

        // ── Slots d'items dans le formulaire ───────────────────────────────────────
        if (currentTab == EditorTab.RECIPE) {
            // Slots are checked in order, and the first square that contains the click handles it.
            if (slotSquareClick(mx, my, outSlotX, outSlotY, 18, 18, SlotTarget.OUTPUT, outputField, true)) return true;
            if (slotSquareClick(mx, my, ing1SlotX, ing1SlotY, 18, 18, SlotTarget.INPUT_1, input1Field, false)) return true;
            if (slotSquareClick(mx, my, ing2SlotX, ing2SlotY, 18, 18, SlotTarget.INPUT_2, input2Field, false)) return true;
            if (slotSquareClick(mx, my, ing3SlotX, ing3SlotY, 18, 18, SlotTarget.INPUT_3, input3Field, false)) return true;

            // ── Hotbar rapide (copier item vers formulaire) ─────────────────────────
            if (hasHotbarSpace) {
                // A hotbar click copies the stack into carriedStack. A click on an empty hotbar
                // slot is consumed without copying anything.
                Minecraft mc = Minecraft.getInstance();
                if (mc.player != null) {
                    for (int col = 0; col < 9; col++) {
                        int sx = hotbarStartX + col * 26;
                        if (hit(mx, my, sx, hotbarY, HOTBAR_SLOT_SIZE, HOTBAR_SLOT_SIZE)) {
                            ItemStack s = mc.player.getInventory().getItem(col);
                            if (!s.isEmpty()) {
                                carriedStack = s.copy();
                                sfxClick();
                            }
                            return true;
                        }
                    }
                }
            }
        }

        // Vider le fantôme si clic dans le vide
        if (!carriedStack.isEmpty()) {
            // Reached by any left click not handled above, including one on a regular widget.
            // While an item is carried, such a click only discards it and does not reach that
            // widget.
            carriedStack = ItemStack.EMPTY;
            return true;
        }

        // With no overlay and nothing carried, the click goes to the registered widgets.
        return super.mouseClicked(mx, my, btn);
    }

    /**
     * Uses half-open bounds: the left and top edges are inside and the right and bottom edges are
     * outside. Example: x 10, w 18 accepts 10 ≤ mx < 28.
     */
    private static boolean hit(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    public static class RecipeSlotWidget extends AbstractWidget {
        /**
         * Index into the full recipe list, as stored by refreshRecipeList. It is compared with the
         * parent's selectedRecipeIndex and passed back on click.
         */
        private final int index;
        private final ForgeRecipe recipe;
        private final CrucibleEditorScreen parent;

        public RecipeSlotWidget(int x, int y, int width, int height, int index, ForgeRecipe recipe, CrucibleEditorScreen parent) {
            super(x, y, width, height, Component.empty());
            this.index = index;
            this.recipe = recipe;
            this.parent = parent;
        }

        public ForgeRecipe getRecipe() {
            return recipe;
        }

        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
            // Reads the parent's private fields directly, which a nested class may do, so the
            // selection and block link update on every frame.
            boolean selected = parent.selectedRecipeIndex == index;
            boolean hovered = isHoveredOrFocused();
            // A tile counts as linked when the screen has a block with a non-empty category and
            // the recipe's category matches it without regard to case.
            boolean isLinkedToThisBlock = parent.targetBlockPos != null
                    && parent.targetBlockCategory != null
                    && !parent.targetBlockCategory.isEmpty()
                    && recipe.getCategory().equalsIgnoreCase(parent.targetBlockCategory);

            // Border priority is selected, then linked, then hovered. A selected tile also gets an
            // outer ring, and a linked one a tinted background and a corner marker.
            int borderColor = selected ? 0xFF00FF66 : (isLinkedToThisBlock ? 0xFF00FF66 : (hovered ? 0xFFFFFFFF : 0xFF232731));
            int bgColor = isLinkedToThisBlock ? 0xFF0E2215 : 0xFF14161B;

            RenderUtils.drawFlatRect(g, getX(), getY(), getWidth(), getHeight(), bgColor, borderColor);

            if (selected) {
                RenderUtils.drawCustomBorder(g, getX() - 1, getY() - 1, getWidth() + 2, getHeight() + 2, 0xFF00FF66);
            }

            // Tiles always show a count of 1, since the count appears in the tooltip instead.
            ItemStack stack = recipe.getOutputStack(1);
            g.renderFakeItem(stack, getX() + (getWidth() - 16) / 2, getY() + (getHeight() - 16) / 2);

            // Petit marqueur "Lié à ce bloc" dans le coin droit de la tuile de recette
            if (isLinkedToThisBlock) {
                RenderUtils.drawCustomBorder(g, getX() + getWidth() - 5, getY() + 1, 4, 4, 0xFF00FF66);
            }

            // Badge visuel rouge pour "Forge Chargée"
            if (recipe.isChargedOnly()) {
                int badgeSize = 10;
                int badgeX = getX() + 1;
                int badgeY = getY() + 1;
                // Fond cohérent avec l'éditeur Eryndorr CoreUI
                RenderUtils.drawFlatRect(g, badgeX, badgeY, badgeSize, badgeSize, 0xDD3B1111, 0xFFFF3333);
                // Petit item Cobalt Rouge dessiné à l'échelle 0.5 dans le coin supérieur gauche de la tuile
                g.pose().pushPose();
                // The badge icon is moved forward on z and drawn at half scale, so it sits above
                // the tile's main item in the top-left corner.
                g.pose().translate(badgeX, badgeY, 150.0F);
                g.pose().scale(0.5F, 0.5F, 1.0F);
                g.renderFakeItem(new ItemStack(ModItems.RAW_RED_COBALT.get()), 0, 0);
                g.pose().popPose();
            }
        }

        @Override
        public void onClick(double mx, double my) {
            // Selecting reloads the form through the parent, which also plays the click sound.
            parent.setSelectedRecipeIndex(index);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
        }
    }

    /**
     * Bouton-Icône correspondant à un item de Cobalt Rouge affiché visuellement
     * pour changer l'état de "chargedOnly".
     */
    public static class ChargedIconButton extends AbstractWidget {
        /**
         * The toggle state lives on the parent, not in the button, so loadRecipeIntoFields changes
         * what this button draws.
         */
        private final CrucibleEditorScreen parent;

        public ChargedIconButton(int x, int y, int width, int height, CrucibleEditorScreen parent) {
            super(x, y, width, height, Component.empty());
            this.parent = parent;
        }

        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
            // Read on each frame, so the button follows changes made by loading a recipe.
            boolean charged = parent.chargedOnly;
            boolean hovered = isHoveredOrFocused();

            // Fond dynamique avec thématique rouge/cobalt si activé
            int bgColor = charged ? (hovered ? 0xFF4D1414 : 0xFF350E0E) : (hovered ? 0xFF22222C : 0xFF14161B);
            int borderColor = charged ? (hovered ? 0xFFFF6666 : 0xFFFF3333) : (hovered ? 0xFF888899 : 0xFF232731);

            RenderUtils.drawFlatRect(g, getX(), getY(), getWidth(), getHeight(), bgColor, borderColor);

            if (charged) {
                // Petit effet de brillance / aura autour du bouton lorsqu'activé
                RenderUtils.drawCustomBorder(g, getX() + 1, getY() + 1, getWidth() - 2, getHeight() - 2, 0x88FF2222);
            }

            // Dessine l'item Cobalt Rouge brut de forge
            ItemStack cobaltStack = new ItemStack(ModItems.RAW_RED_COBALT.get());
            int itemX = getX() + (getWidth() - 16) / 2;
            int itemY = getY() + (getHeight() - 16) / 2;
            g.renderFakeItem(cobaltStack, itemX, itemY);

            // Overlay visuel sur l'icône selon l'état
            if (charged) {
                // Un petit marqueur vert lumineux pour confirmer que c'est activé
                int dotSize = 4;
                RenderUtils.drawFlatRect(g, getX() + getWidth() - 6, getY() + getHeight() - 6, dotSize, dotSize, 0xFF55FF55, 0xFF00AA00);
            } else {
                // Si désactivé, voile noir léger
                g.fill(itemX, itemY, itemX + 16, itemY + 16, 0x88000000);
            }
        }

        @Override
        public void onClick(double mx, double my) {
            parent.chargedOnly = !parent.chargedOnly;
            parent.sfxClick();
            // Met à jour instantanément la recette enregistrée si on est en train de l'éditer
            if (parent.selectedRecipeIndex >= 0) {
                // For an existing recipe, the toggle saves immediately. Other unsaved edits in the
                // form are sent along with it, and a failed validation shows its usual error. For
                // a new recipe, the flag waits for the next save.
                parent.saveRecipe();
            }
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
        }
    }
}
