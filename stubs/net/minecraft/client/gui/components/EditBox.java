// Stand-in for Minecraft's EditBox: a real single-line text field (typing, cursor, selection, max length,
// filter, responder, editable, hint); drawing draws nothing.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.jetbrains.annotations.Nullable;

public class EditBox extends AbstractWidget implements Renderable {
    public static final int DEFAULT_TEXT_COLOR = 0xE0E0E0;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean canLoseFocus = true;
    private boolean isEditable = true;
    private int displayPos;
    private int cursorPos;
    private int highlightPos;
    private int textColor = DEFAULT_TEXT_COLOR;
    private int textColorUneditable = 0x707070;
    @Nullable private String suggestion;
    @Nullable private Consumer<String> responder;
    private Predicate<String> filter = Objects::nonNull;
    private BiFunction<String, Integer, FormattedCharSequence> formatter =
            (s, i) -> FormattedCharSequence.forward(s, net.minecraft.network.chat.Style.EMPTY);
    @Nullable private Component hint;

    public EditBox(Font font, int width, int height, Component message) { this(font, 0, 0, width, height, message); }

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this(font, x, y, width, height, null, message);
    }

    public EditBox(Font font, int x, int y, int width, int height, @Nullable EditBox editBox, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        if (editBox != null) setValue(editBox.getValue());
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setFormatter(BiFunction<String, Integer, FormattedCharSequence> formatter) { this.formatter = formatter; }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        this.value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd(false);
        setHighlightPos(cursorPos);
        onValueChange(text);
    }

    public String getValue() { return value; }

    public String getHighlighted() {
        int a = Math.min(cursorPos, highlightPos), b = Math.max(cursorPos, highlightPos);
        return value.substring(a, b);
    }

    public void setFilter(Predicate<String> filter) { this.filter = filter; }

    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() - (start - end);
        if (room <= 0) return;
        String clean = filterText(text);
        int n = clean.length();
        if (room < n) {
            if (n > 0 && Character.isHighSurrogate(clean.charAt(room - 1))) room--;
            clean = clean.substring(0, room);
            n = room;
        }
        String next = new StringBuilder(value).replace(start, end, clean).toString();
        if (filter.test(next)) {
            value = next;
            setCursorPosition(start + n);
            setHighlightPos(cursorPos);
            onValueChange(value);
        }
    }

    private static String filterText(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) if (isAllowedChatCharacter(c)) sb.append(c);
        return sb.toString();
    }

    static boolean isAllowedChatCharacter(char c) { return c != 167 && c >= ' ' && c != 127; }

    private void onValueChange(String text) {
        if (responder != null) responder.accept(text);
    }

    private void deleteText(int count) {
        if (Screen.hasControlDown()) deleteWords(count); else deleteChars(count);
    }

    public void deleteWords(int num) {
        if (value.isEmpty()) return;
        if (highlightPos != cursorPos) { insertText(""); return; }
        deleteCharsToPos(getWordPosition(num));
    }

    public void deleteChars(int num) { deleteCharsToPos(getCursorPos(num)); }

    public void deleteCharsToPos(int pos) {
        if (value.isEmpty()) return;
        if (highlightPos != cursorPos) { insertText(""); return; }
        int a = Math.min(pos, cursorPos), b = Math.max(pos, cursorPos);
        if (a == b) return;
        String next = new StringBuilder(value).delete(a, b).toString();
        if (filter.test(next)) {
            value = next;
            moveCursorTo(a, false);
            onValueChange(value);
        }
    }

    public int getWordPosition(int numWords) { return getWordPosition(numWords, getCursorPosition()); }

    private int getWordPosition(int n, int pos) {
        boolean back = n < 0;
        int i = pos;
        for (int k = 0; k < Math.abs(n); k++) {
            if (!back) {
                int l = value.length();
                i = value.indexOf(' ', i);
                if (i == -1) i = l;
                else while (i < l && value.charAt(i) == ' ') i++;
            } else {
                while (i > 0 && value.charAt(i - 1) == ' ') i--;
                while (i > 0 && value.charAt(i - 1) != ' ') i--;
            }
        }
        return i;
    }

    public void moveCursor(int delta, boolean select) { moveCursorTo(getCursorPos(delta), select); }

    private int getCursorPos(int delta) { return Math.max(0, Math.min(value.length(), cursorPos + delta)); }

    public void moveCursorTo(int pos, boolean select) {
        setCursorPosition(pos);
        if (!select) setHighlightPos(cursorPos);
        onValueChange(value);
    }

    public void setCursorPosition(int pos) { cursorPos = Math.max(0, Math.min(value.length(), pos)); }
    public void moveCursorToStart(boolean select) { moveCursorTo(0, select); }
    public void moveCursorToEnd(boolean select) { moveCursorTo(value.length(), select); }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        boolean ctrl = Screen.hasControlDown() && !Screen.hasShiftDown() && !Screen.hasAltDown();
        if (ctrl && keyCode == 65) { moveCursorToEnd(false); setHighlightPos(0); return true; }
        if (ctrl && keyCode == 67) { Minecraft.getInstance().keyboardHandler.setClipboard(getHighlighted()); return true; }
        if (ctrl && keyCode == 86) { if (isEditable) insertText(Minecraft.getInstance().keyboardHandler.getClipboard()); return true; }
        if (ctrl && keyCode == 88) {
            Minecraft.getInstance().keyboardHandler.setClipboard(getHighlighted());
            if (isEditable) insertText("");
            return true;
        }
        switch (keyCode) {
            case 259: if (isEditable) deleteText(-1); return true;
            case 261: if (isEditable) deleteText(1); return true;
            case 262:
                if (Screen.hasControlDown()) moveCursorTo(getWordPosition(1), Screen.hasShiftDown());
                else moveCursor(1, Screen.hasShiftDown());
                return true;
            case 263:
                if (Screen.hasControlDown()) moveCursorTo(getWordPosition(-1), Screen.hasShiftDown());
                else moveCursor(-1, Screen.hasShiftDown());
                return true;
            case 268: moveCursorToStart(Screen.hasShiftDown()); return true;
            case 269: moveCursorToEnd(Screen.hasShiftDown()); return true;
            default: return false;
        }
    }

    public boolean canConsumeInput() { return isVisible() && isFocused() && isEditable(); }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) return false;
        if (isAllowedChatCharacter(codePoint)) {
            if (isEditable) insertText(Character.toString(codePoint));
            return true;
        }
        return false;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int x = (int) Math.floor(mouseX) - getX();
        if (bordered) x -= 4;
        String shown = font.plainSubstrByWidth(value.substring(displayPos), getInnerWidth());
        moveCursorTo(font.plainSubstrByWidth(shown, x).length() + displayPos, Screen.hasShiftDown());
    }

    @Override
    public void playDownSound(net.minecraft.client.sounds.SoundManager soundManager) {}

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Only the text or the hint is drawn, while the game also draws the border, cursor,
        // selection highlight and suggestion, so setSuggestion has no visible effect here.
        if (!isVisible()) return;
        int color = isEditable ? textColor : textColorUneditable;
        int x = bordered ? getX() + 4 : getX();
        int y = bordered ? getY() + (height - 8) / 2 : getY();
        if (!value.isEmpty()) guiGraphics.drawString(font, formatter.apply(value, displayPos), x, y, color);
        else if (hint != null && !isFocused()) guiGraphics.drawString(font, hint, x, y, color);
    }

    public void setMaxLength(int length) {
        this.maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
    }

    public int getMaxLength() { return maxLength; }
    public int getCursorPosition() { return cursorPos; }
    public boolean isBordered() { return bordered; }
    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setTextColor(int color) { this.textColor = color; }
    public void setTextColorUneditable(int color) { this.textColorUneditable = color; }

    @Override
    public void setFocused(boolean focused) {
        if (canLoseFocus || focused) super.setFocused(focused);
    }

    public boolean isEditable() { return isEditable; }
    public void setEditable(boolean enabled) { this.isEditable = enabled; }
    public int getInnerWidth() { return bordered ? width - 8 : width; }

    public void setHighlightPos(int pos) {
        this.highlightPos = Math.max(0, Math.min(value.length(), pos));
        int inner = getInnerWidth();
        if (displayPos > value.length()) displayPos = value.length();
        String shown = font.plainSubstrByWidth(value.substring(displayPos), inner);
        int end = shown.length() + displayPos;
        if (highlightPos == displayPos) displayPos -= font.plainSubstrByWidth(value, inner, true).length();
        if (highlightPos > end) displayPos += highlightPos - end;
        else if (highlightPos <= displayPos) displayPos -= displayPos - highlightPos;
        displayPos = Math.max(0, Math.min(value.length(), displayPos));
    }

    public void setCanLoseFocus(boolean canLoseFocus) { this.canLoseFocus = canLoseFocus; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public void setSuggestion(@Nullable String suggestion) { this.suggestion = suggestion; }
    public int getScreenX(int charNum) {
        return charNum > value.length() ? getX() : getX() + font.width(value.substring(0, charNum));
    }
    public void setHint(Component hint) { this.hint = hint; }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, Component.translatable("narration.edit_box", getValue()));
    }
}
