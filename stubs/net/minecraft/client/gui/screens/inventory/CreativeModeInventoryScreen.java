// Stand-in for Minecraft's CreativeModeInventoryScreen: the selected tab, its item list, search box and scroll
// offset kept for real; drawing draws nothing.
package net.minecraft.client.gui.screens.inventory;

import java.util.Collection;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    @Nullable private static CreativeModeTab selectedTab;
    private EditBox searchBox;
    private float scrollOffs;

    public CreativeModeInventoryScreen(LocalPlayer player, boolean displayOperatorCreativeTab) {
        // The operator-tab flag is ignored here, while the game uses it to decide whether the
        // operator items tab is shown.
        super(new ItemPickerMenu(player), player.getInventory(), Component.empty());
        this.imageHeight = 136;
        this.imageWidth = 195;
    }

    @Override
    protected void init() {
        super.init();
        searchBox = new EditBox(font, leftPos + 82, topPos + 6, 80, 9, Component.translatable("itemGroup.search"));
        searchBox.setMaxLength(50);
        searchBox.setBordered(false);
        // The game shows the search box when the search tab is selected, but in this stub it stays
        // hidden whatever tab is chosen.
        searchBox.setVisible(false);
        searchBox.setTextColor(0xFFFFFF);
        addWidget(searchBox);
        if (selectedTab != null) selectTab(selectedTab);
    }

    public void selectTab(CreativeModeTab tab) {
        selectedTab = tab;
        scrollOffs = 0.0F;
        refreshCurrentTabContents(tab.getDisplayItems());
    }

    public void refreshCurrentTabContents(Collection<ItemStack> items) {
        menu.items.clear();
        menu.items.addAll(items);
        scrollOffs = 0.0F;
        menu.scrollTo(0.0F);
    }

    @Nullable public static CreativeModeTab getSelectedTab() { return selectedTab; }

    /**
     * The game returns true while the survival inventory tab is selected, but this stub always
     * returns false.
     */
    public boolean isInventoryOpen() { return false; }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {}

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {}

    public static class ItemPickerMenu extends AbstractContainerMenu {
        public final NonNullList<ItemStack> items = NonNullList.create();
        private final AbstractContainerMenu inventoryMenu;
        private float scroll;

        public ItemPickerMenu(Player player) {
            super(null, 0);
            this.inventoryMenu = player.inventoryMenu;
        }

        /**
         * The game also uses the scroll position to fill the visible grid rows from items, but
         * this stub only stores the clamped value.
         */
        public void scrollTo(float pos) { this.scroll = Math.max(0.0F, Math.min(1.0F, pos)); }

        public float getScroll() { return scroll; }

        public boolean canScroll() { return items.size() > 45; }

        @Override
        public boolean stillValid(Player player) { return true; }

        @Override
        public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

        @Override
        public ItemStack getCarried() { return inventoryMenu.getCarried(); }

        @Override
        public void setCarried(ItemStack stack) { inventoryMenu.setCarried(stack); }
    }
}
