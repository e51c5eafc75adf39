// Stand-in for Minecraft's BookViewScreen (+ BookAccess): page navigation by buttons and keys; drawing draws nothing.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;
import org.jetbrains.annotations.Nullable;

public class BookViewScreen extends Screen {
    public static final BookAccess EMPTY_ACCESS = new BookAccess(List.of());
    private BookAccess bookAccess;
    private int currentPage;
    private Button forwardButton;
    private Button backButton;

    public BookViewScreen(BookAccess bookAccess) {
        super(Component.translatable("book.view.title"));
        this.bookAccess = bookAccess;
    }

    public void setBookAccess(BookAccess bookAccess) {
        this.bookAccess = bookAccess;
        currentPage = Math.max(0, Math.min(currentPage, bookAccess.getPageCount() - 1));
        updateButtonVisibility();
    }

    public boolean setPage(int page) {
        int p = Math.max(0, Math.min(page, bookAccess.getPageCount() - 1));
        if (p == currentPage) return false;
        currentPage = p;
        updateButtonVisibility();
        return true;
    }

    public int getCurrentPage() { return currentPage; }

    @Nullable public FormattedText getCurrentPageText() {
        return bookAccess.getPageCount() == 0 ? null : bookAccess.getPage(currentPage);
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose()).bounds(width / 2 - 100, 196, 200, 20).build());
        int x = (width - 192) / 2;
        forwardButton = addRenderableWidget(Button.builder(Component.literal(">"), b -> pageForward()).bounds(x + 116, 159, 23, 13).build());
        backButton = addRenderableWidget(Button.builder(Component.literal("<"), b -> pageBack()).bounds(x + 43, 159, 23, 13).build());
        updateButtonVisibility();
    }

    protected void pageBack() { if (currentPage > 0) currentPage--; updateButtonVisibility(); }

    protected void pageForward() { if (currentPage < bookAccess.getPageCount() - 1) currentPage++; updateButtonVisibility(); }

    private void updateButtonVisibility() {
        if (forwardButton == null) return;
        forwardButton.visible = currentPage < bookAccess.getPageCount() - 1;
        backButton.visible = currentPage > 0;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (keyCode == 266) { backButton.onPress(); return true; }
        if (keyCode == 267) { forwardButton.onPress(); return true; }
        return false;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    public record BookAccess(List<Component> pages) {
        public int getPageCount() { return pages.size(); }

        public FormattedText getPage(int page) {
            return page >= 0 && page < getPageCount() ? pages.get(page) : FormattedText.EMPTY;
        }

        @Nullable
        public static BookAccess fromItem(ItemStack stack) {
            // The game also reads writable books and honours the client's text filtering setting,
            // but this stub reads only written books, passes false for filtering, and gives null
            // for writable ones.
            WrittenBookContent written = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
            return written != null ? new BookAccess(written.getPages(false)) : null;
        }
    }
}
