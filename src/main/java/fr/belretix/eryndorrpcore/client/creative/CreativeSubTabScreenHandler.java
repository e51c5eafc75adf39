package fr.belretix.eryndorrpcore.client.creative;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModTabs;
import fr.belretix.eryndorrpcore.mixin.client.CreativeModeInventoryScreenAccessor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Gestionnaire d'écran (Screen Handler) pour l'ajout et l'interaction 
 * des Sub Tab Buttons et Flèches de défilement sur l'écran de la Creative Tab.
 */
public class CreativeSubTabScreenHandler {
    /**
     * Created once and kept for the rest of the session; the button list and state are rebuilt on
     * each screen init but the selected category survives.
     */
    private static CreativeSubTabScreenHandler instance;

    /**
     * Instance unique, créée au premier appel.
     */
    public static CreativeSubTabScreenHandler get() {
        if (instance == null) {
            instance = new CreativeSubTabScreenHandler();
        }
        return instance;
    }

    /**
     * Starts on ALL, and is reset to ALL whenever another creative tab is chosen, so leaving and
     * coming back shows the full tab again.
     */
    private CreativeCategory selectedCategory = CreativeCategory.ALL;
    private final List<CreativeSubTabButton> buttons = new ArrayList<>();
    private CreativeSubTabScrollButton scrollUpButton;
    private CreativeSubTabScrollButton scrollDownButton;
    private int scrollOffset = 0;

    private boolean visible = false;
    private CreativeModeTab lastTab = null;

    /** Nombre de boutons visibles à la fois */
    public static final int VISIBLE_COUNT = 4;
    private static final int BTN_W = 24;
    private static final int BTN_H = 24;
    private static final int ARROW_H = 12;
    private static final int BTN_GAP = 2;
    /**
     * Layout with these values: up arrow at top+10, buttons from top+24 every 26 pixels, and the
     * down arrow at top+128.
     */
    private static final int BTN_OFFSET_Y = 10;

    /**
     * Lors de l'initialisation de l'écran creative.
     */
    @SubscribeEvent
    public void onScreenInit(ScreenEvent.Init.Post event) {
        // Every button is placed at the start position and hidden here; layoutButtons gives the
        // real positions once the screen's tab is known.
        if (!(event.getScreen() instanceof CreativeModeInventoryScreen screen)) {
            return;
        }

        this.buttons.clear();
        // Clearing lastTab makes updateTabState treat the new screen as a tab change, so
        // visibility and layout always run after init.
        this.lastTab = null;
        int btnX = screen.getGuiLeft() - BTN_W;
        int startY = screen.getGuiTop() + BTN_OFFSET_Y;

        // Flèche haut
        scrollUpButton = new CreativeSubTabScrollButton(
            btnX, startY, BTN_W, ARROW_H, true,
            () -> scroll(-1, screen)
        );
        scrollUpButton.visible = false;
        event.addListener(scrollUpButton);

        // Boutons de catégories
        for (int i = 0; i < CreativeCategory.values().length; i++) {
            CreativeCategory cat = CreativeCategory.values()[i];
            CreativeSubTabButton btn = new CreativeSubTabButton(
                btnX, startY, BTN_W, BTN_H, cat, this::onButtonPressed);
            btn.setSelected(cat == selectedCategory);
            btn.visible = false;
            this.buttons.add(btn);
            event.addListener(btn);
        }

        // Flèche bas
        int downY = startY + ARROW_H + BTN_GAP + VISIBLE_COUNT * (BTN_H + BTN_GAP);
        scrollDownButton = new CreativeSubTabScrollButton(
            btnX, downY, BTN_W, ARROW_H, false,
            () -> scroll(1, screen)
        );
        scrollDownButton.visible = false;
        event.addListener(scrollDownButton);

        // Initialiser visible/invisible selon l'onglet courant
        updateTabState(screen);
    }

    /**
     * Lors du rendu de l'écran creative.
     */
    @SubscribeEvent
    public void onScreenRender(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof CreativeModeInventoryScreen screen)) {
            return;
        }

        // Détecter le changement d'onglet
        updateTabState(screen);

        // N'afficher les tooltips que si notre onglet est actif
        if (!this.visible) {
            return;
        }

        // Dessiner les tooltips par-dessus les boutons
        int mouseX = event.getMouseX();
        int mouseY = event.getMouseY();
        for (CreativeSubTabButton btn : buttons) {
            if (!btn.visible) {
                continue;
            }
            if (mouseX >= btn.getX() && mouseX < btn.getX() + btn.getWidth()
                    && mouseY >= btn.getY() && mouseY < btn.getY() + btn.getHeight()) {
                event.getGuiGraphics().renderTooltip(
                    Minecraft.getInstance().font,
                    btn.getCategory().getTitle(),
                    mouseX, mouseY
                );
                // Stops at the first button under the mouse, so only one tooltip is drawn.
                break;
            }
        }
    }

    /**
     * Lors d'un scroll de la molette de la souris.
     */
    @SubscribeEvent
    public void onMouseScroll(ScreenEvent.MouseScrolled.Pre event) {
        if (!this.visible) {
            return; // Ne pas intercepter le scroll quand nos onglets ne sont pas visibles
        }
        if (!(event.getScreen() instanceof CreativeModeInventoryScreen screen)) {
            return;
        }

        double mouseX = event.getMouseX();
        double mouseY = event.getMouseY();
        int btnX = screen.getGuiLeft() - BTN_W;
        int startY = screen.getGuiTop() + BTN_OFFSET_Y;
        // 12 + 2 + 4·26 + 12 = 130 pixels, which runs from the top arrow to the end of the bottom
        // arrow.
        int totalHeight = ARROW_H + BTN_GAP + VISIBLE_COUNT * (BTN_H + BTN_GAP) + ARROW_H;
        
        if (mouseX >= btnX && mouseX <= btnX + BTN_W && mouseY >= startY && mouseY <= startY + totalHeight) {
            if (event.getScrollDeltaY() > 0) {
                scroll(-1, screen);
            } else if (event.getScrollDeltaY() < 0) {
                scroll(1, screen);
            }
            // The scroll is cancelled only inside the button column, so scrolling over the item
            // grid still moves the creative list.
            event.setCanceled(true);
        }
    }

    /**
     * Défile la liste de boutons.
     *
     * @param direction -1 pour haut, 1 pour bas
     * @param screen    L'écran de l'inventaire creative
     */
    public void scroll(int direction, CreativeModeInventoryScreen screen) {
        // With six categories and four visible this is 2; with four or fewer it is 0 and scrolling
        // does nothing.
        int maxOffset = Math.max(0, CreativeCategory.values().length - VISIBLE_COUNT);
        int newOffset = Math.max(0, Math.min(maxOffset, this.scrollOffset + direction));
        if (newOffset != this.scrollOffset) {
            this.scrollOffset = newOffset;
            layoutButtons(screen);
        }
    }

    /**
     * Positionne les boutons visibles dans la fenêtre.
     */
    private void layoutButtons(CreativeModeInventoryScreen screen) {
        if (buttons.isEmpty()) {
            return;
        }

        int btnX = screen.getGuiLeft() - BTN_W;
        int startY = screen.getGuiTop() + BTN_OFFSET_Y;

        // Flèche haut
        if (scrollUpButton != null) {
            scrollUpButton.setX(btnX);
            scrollUpButton.setY(startY);
            scrollUpButton.visible = this.visible;
            // The arrows stay visible at the ends of the range but are inactive, so they cannot
            // push the offset outside 0..maxOffset.
            scrollUpButton.active = scrollOffset > 0;
        }

        int firstButtonY = startY + ARROW_H + BTN_GAP;

        // Boutons de catégories
        for (int i = 0; i < buttons.size(); i++) {
            CreativeSubTabButton btn = buttons.get(i);
            int relativeIndex = i - scrollOffset;
            if (this.visible && relativeIndex >= 0 && relativeIndex < VISIBLE_COUNT) {
                btn.visible = true;
                btn.setX(btnX);
                btn.setY(firstButtonY + relativeIndex * (BTN_H + BTN_GAP));
                // The selection is reapplied here because a button that was scrolled out of view
                // could hold a stale selected flag.
                btn.setSelected(btn.getCategory() == selectedCategory);
            } else {
                btn.visible = false;
            }
        }

        // Flèche bas
        int downY = firstButtonY + VISIBLE_COUNT * (BTN_H + BTN_GAP);
        if (scrollDownButton != null) {
            scrollDownButton.setX(btnX);
            scrollDownButton.setY(downY);
            scrollDownButton.visible = this.visible;
            int maxOffset = Math.max(0, CreativeCategory.values().length - VISIBLE_COUNT);
            scrollDownButton.active = scrollOffset < maxOffset;
        }
    }

    /**
     * Détecte le changement d'onglet et met à jour la visibilité.
     */
    private void updateTabState(CreativeModeInventoryScreen screen) {
        CreativeModeTab current = CreativeModeInventoryScreenAccessor.getSelectedTab();
        if (current == this.lastTab) {
            return; // Pas de changement
        }
        this.lastTab = current;

        // The tab is compared by identity with the registered tab instance.
        boolean isOurTab = (current == EryndorrpCoreModTabs.ERYNDOR_TAB.get());
        this.visible = isOurTab;

        if (!isOurTab) {
            // Réinitialiser la catégorie quand on quitte notre onglet
            selectedCategory = CreativeCategory.ALL;
            scrollOffset = 0;
        }

        // Layout runs on both entering and leaving the tab, which is what hides the buttons when
        // the player switches away.
        layoutButtons(screen);

        // Si on vient d'entrer dans notre onglet, appliquer le filtre
        if (isOurTab) {
            applyCategoryFilter(screen);
        }
    }

    /**
     * Meant to be called after the creative screen rebuilds its item list, so the category filter
     * is applied again on top of the rebuilt list.
     */
    public void onUpdateItems(CreativeModeInventoryScreen screen) {
        if (!this.visible) {
            return; // Ne rien faire si notre onglet n'est pas actif
        }
        applyCategoryFilter(screen);
    }

    /**
     * Applique le filtre de catégorie à ItemPickerMenu.
     */
    private void applyCategoryFilter(CreativeModeInventoryScreen screen) {
        // For ALL the menu keeps whatever list the screen itself built, including its own search
        // results.
        if (selectedCategory == null || selectedCategory == CreativeCategory.ALL) {
            return; // Ne rien faire pour ALL ou si aucun n'est sélectionné, afin de garder le comportement normal
        }

        // Récupérer le texte de recherche (si disponible)
        String searchText = "";
        // If the search box cannot be read, the search text stays empty and the category is shown
        // without a text filter.
        try {
            EditBox searchBox = ((CreativeModeInventoryScreenAccessor) screen).getSearchBox();
            if (searchBox != null) {
                searchText = searchBox.getValue().toLowerCase().trim();
            }
        } catch (Exception e) {
            // Ignorer
        }

        // Filtrer les items par catégorie
        List<ItemStack> filtered = selectedCategory.getItems();
        if (!searchText.isEmpty()) {
            String query = searchText;
            // The match is a case-insensitive substring test on the displayed name, using the
            // lowercased trimmed query.
            filtered = filtered.stream()
                .filter(stack -> stack.getHoverName().getString().toLowerCase().contains(query))
                .toList();
        }

        // Modifier la liste items dans ItemPickerMenu
        screen.getMenu().items.clear();
        screen.getMenu().items.addAll(filtered);
        screen.getMenu().scrollTo(0.0F);
        ((CreativeModeInventoryScreenAccessor) screen).setScrollOffs(0.0F);
    }

    private void onButtonPressed(CreativeSubTabButton pressedBtn) {
        this.selectedCategory = pressedBtn.getCategory();

        // Mettre à jour l'état "sélectionné" de tous les boutons
        for (CreativeSubTabButton btn : buttons) {
            btn.setSelected(btn == pressedBtn);
        }

        // Forcer la mise à jour de la creative tab
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof CreativeModeInventoryScreen screen) {
            // Rafraîchir directement l'écran creative
            if (selectedCategory == CreativeCategory.ALL) {
                // Réafficher tous les items de notre onglet
                screen.getMenu().items.clear();
                // Choosing ALL fills the menu directly with the tab's display items, because
                // applyCategoryFilter does nothing for ALL; any search text is ignored in this
                // case.
                screen.getMenu().items.addAll(EryndorrpCoreModTabs.ERYNDOR_TAB.get().getDisplayItems());
                screen.getMenu().scrollTo(0.0F);
                ((CreativeModeInventoryScreenAccessor) screen).setScrollOffs(0.0F);
            } else {
                applyCategoryFilter(screen);
            }
        }
    }
}
