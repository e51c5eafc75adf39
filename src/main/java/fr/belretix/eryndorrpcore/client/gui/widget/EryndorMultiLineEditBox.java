package fr.belretix.eryndorrpcore.client.gui.widget;

import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Zone de texte multi-ligne au style Eryndor : saisie, retour à la ligne sur Entrée, effacement
 * et limite de caractères. Le message du widget sert de texte indicatif tant que la zone est vide.
 */
public class EryndorMultiLineEditBox extends AbstractWidget {

    private static final int PADDING = 4;

    private final Font font;
    private String value = "";
    /** Position of the caret in value, from 0 to value.length(). */
    private int cursor = 0;
    /**
     * With no limit set, room in insertText is MAX_VALUE minus the length, which cannot overflow
     * because the length is never negative.
     */
    private int characterLimit = Integer.MAX_VALUE;
    /** Index of the first wrapped line shown at the top of the box. */
    private int scrollLines = 0;

    public EryndorMultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder) {
        super(x, y, width, height, placeholder);
        this.font = font;
    }

    public void setCharacterLimit(int limit) {
        // A negative limit is treated as zero, so nothing more can be typed.
        this.characterLimit = Math.max(0, limit);
        // Text already longer than the new limit is cut, and the caret is kept inside it.
        if (this.value.length() > this.characterLimit) {
            this.value = this.value.substring(0, this.characterLimit);
            this.cursor = Math.min(this.cursor, this.value.length());
            scrollToCursor();
        }
    }

    public int getCharacterLimit() {
        return this.characterLimit;
    }

    public void setValue(String text) {
        String newValue = text == null ? "" : text;
        // Values set from code follow the same limit as typed text.
        if (newValue.length() > this.characterLimit) {
            newValue = newValue.substring(0, this.characterLimit);
        }
        this.value = newValue;
        // The caret moves to the end of the new text, and the view scrolls to show it.
        this.cursor = newValue.length();
        scrollToCursor();
    }

    public String getValue() {
        return this.value;
    }

    // ── Saisie ────────────────────────────────────────────────────────────────────────────────

    private boolean canEdit() {
        return this.visible && this.active && isFocused();
    }

    /**
     * Characters a player may type: anything printable except the section sign used for colour
     * codes. Line breaks only come from the Enter key.
     */
    private static boolean isAllowedCharacter(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    private void insertText(String text) {
        StringBuilder clean = new StringBuilder();
        for (char c : text.toCharArray()) {
            // A line break only passes this filter. isAllowedCharacter rejects it like any other
            // control character, so charTyped never inserts one.
            if (c == '\n' || isAllowedCharacter(c)) clean.append(c);
        }
        // Line breaks count toward the limit. For example, with a limit of 10 and 8 characters
        // present, pasting 5 characters inserts only the first 2.
        int room = this.characterLimit - this.value.length();
        // At the limit nothing is inserted; a longer insertion is cut to the room left.
        if (room <= 0 || clean.length() == 0) return;
        String inserted = clean.length() > room ? clean.substring(0, room) : clean.toString();
        this.value = this.value.substring(0, this.cursor) + inserted + this.value.substring(this.cursor);
        this.cursor += inserted.length();
        scrollToCursor();
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canEdit()) return false;
        if (isAllowedCharacter(codePoint)) {
            insertText(Character.toString(codePoint));
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canEdit()) return false;
        switch (keyCode) {
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                insertText("\n");
                return true;
            }
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (this.cursor > 0) {
                    // This removes the single char before the caret. The key is consumed even at
                    // position 0, so the screen never acts on it.
                    this.value = this.value.substring(0, this.cursor - 1) + this.value.substring(this.cursor);
                    this.cursor--;
                    scrollToCursor();
                }
                return true;
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (this.cursor < this.value.length()) {
                    // Delete removes the char after the caret and leaves the caret where it is.
                    this.value = this.value.substring(0, this.cursor) + this.value.substring(this.cursor + 1);
                    scrollToCursor();
                }
                return true;
            }
            case GLFW.GLFW_KEY_LEFT -> {
                this.cursor = Math.max(0, this.cursor - 1);
                scrollToCursor();
                return true;
            }
            case GLFW.GLFW_KEY_RIGHT -> {
                this.cursor = Math.min(this.value.length(), this.cursor + 1);
                scrollToCursor();
                return true;
            }
            default -> {
                // Other keys (Escape included) are left to the screen.
                return false;
            }
        }
    }

    // ── Découpage en lignes ───────────────────────────────────────────────────────────────────

    private int innerWidth() {
        // The width is at least 1, so wrapping still has a positive width in a box narrower than
        // its padding.
        return Math.max(1, this.width - PADDING * 2);
    }

    private int visibleLineCount() {
        // For example, a height of 20 gives (20 - 8) / 9 = 1 line with a 9 px font. The result is
        // never below 1.
        return Math.max(1, (this.height - PADDING * 2) / this.font.lineHeight);
    }

    /**
     * Splits value into display lines, each as {start, end} offsets in value (end excluded, the
     * line break itself never belongs to a line). A paragraph wider than the box wraps after its
     * last space that fits, or mid-word when a single word is too wide.
     */
    private List<int[]> wrapLines() {
        List<int[]> lines = new ArrayList<>();
        int paragraphStart = 0;
        while (true) {
            int paragraphEnd = this.value.indexOf('\n', paragraphStart);
            // The last paragraph has no line break and runs to the end of the text.
            if (paragraphEnd < 0) paragraphEnd = this.value.length();

            int start = paragraphStart;
            // The loop runs at least once, so an empty paragraph (empty text, or two line breaks
            // in a row) still gives one empty line. That means the list is never empty, which
            // onClick relies on.
            do {
                String rest = this.value.substring(start, paragraphEnd);
                String fit = this.font.plainSubstrByWidth(rest, innerWidth());
                int length = fit.length();
                if (length < rest.length()) {
                    int space = fit.lastIndexOf(' ');
                    if (space > 0) {
                        // The space stays at the end of the upper line. A space at index 0 is not
                        // used as a break point, so that line is cut where the width runs out.
                        length = space + 1;
                    } else if (length == 0) {
                        // Even one character is wider than the box: it still gets its own line.
                        length = 1;
                    }
                }
                lines.add(new int[] { start, start + length });
                start += length;
            } while (start < paragraphEnd);

            if (paragraphEnd >= this.value.length()) break;
            paragraphStart = paragraphEnd + 1;
        }
        return lines;
    }

    /**
     * Line that shows the caret: the last line starting at or before it, so a caret sitting on a
     * wrap point is drawn at the start of the next line.
     */
    private static int lineOfCursor(List<int[]> lines, int cursor) {
        int index = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i)[0] <= cursor) index = i;
        }
        return index;
    }

    private void scrollToCursor() {
        List<int[]> lines = wrapLines();
        int cursorLine = lineOfCursor(lines, this.cursor);
        int visible = visibleLineCount();
        if (cursorLine < this.scrollLines) {
            this.scrollLines = cursorLine;
        } else if (cursorLine >= this.scrollLines + visible) {
            this.scrollLines = cursorLine - visible + 1;
        }
        clampScroll(lines.size());
    }

    private void clampScroll(int lineCount) {
        // With fewer lines than fit, the upper bound is negative and the result is 0. For example,
        // 3 lines in a box of 5 give 0.
        this.scrollLines = Math.max(0, Math.min(this.scrollLines, lineCount - visibleLineCount()));
    }

    // ── Souris ────────────────────────────────────────────────────────────────────────────────

    @Override
    public void onClick(double mouseX, double mouseY) {
        // The caret goes to the clicked line, at the last character left of the pointer.
        List<int[]> lines = wrapLines();
        // floor keeps clicks above the first line negative, so the clamp below takes them to the
        // top line.
        int row = this.scrollLines + (int) Math.floor((mouseY - getY() - PADDING) / this.font.lineHeight);
        // Never out of range, because wrapLines always returns at least one line.
        row = Math.max(0, Math.min(row, lines.size() - 1));
        int[] line = lines.get(row);
        String text = this.value.substring(line[0], line[1]);
        int offsetX = (int) Math.floor(mouseX) - getX() - PADDING;
        // Only the characters that fully fit left of the pointer are counted, so the caret lands
        // before the character under it.
        this.cursor = line[0] + this.font.plainSubstrByWidth(text, Math.max(0, offsetX)).length();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!this.visible || !isMouseOver(mouseX, mouseY)) return false;
        // One line per wheel notch; up shows earlier lines.
        this.scrollLines -= (int) Math.signum(scrollY);
        clampScroll(wrapLines().size());
        return true;
    }

    @Override
    public void playDownSound(SoundManager soundManager) {
        // No click sound when placing the caret, like the vanilla text fields.
    }

    // ── Rendu ─────────────────────────────────────────────────────────────────────────────────

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        RenderUtils.drawFlatRect(g, getX(), getY(), this.width, this.height, 0xFF0D0E11, isFocused() ? 0xFF00FF66 : 0xFF232731);

        int textX = getX() + PADDING;
        int textY = getY() + PADDING;

        // The placeholder only shows while the box is empty and not being typed in.
        if (this.value.isEmpty() && !isFocused()) {
            RenderUtils.drawText(g, this.font, getMessage(), textX, textY, 0xFF70737C);
            return;
        }

        List<int[]> lines = wrapLines();
        // The clamp is repeated here because the text or the size may have changed since the last
        // scroll.
        clampScroll(lines.size());
        int visible = visibleLineCount();
        for (int i = 0; i < visible && this.scrollLines + i < lines.size(); i++) {
            int[] line = lines.get(this.scrollLines + i);
            g.drawString(this.font, this.value.substring(line[0], line[1]), textX, textY + i * this.font.lineHeight, 0xFFFFFFFF, false);
        }

        if (isFocused()) {
            int cursorLine = lineOfCursor(lines, this.cursor);
            int row = cursorLine - this.scrollLines;
            if (row >= 0 && row < visible) {
                int[] line = lines.get(cursorLine);
                // The min keeps the measured text inside this line. A caret just before a line
                // break is drawn after the line's last character.
                int caretX = textX + this.font.width(this.value.substring(line[0], Math.min(this.cursor, line[1])));
                int caretY = textY + row * this.font.lineHeight;
                // The caret is 1 px wide and starts one pixel above the line's top.
                g.fill(caretX, caretY - 1, caretX + 1, caretY + this.font.lineHeight, 0xFF00FF66);
            }
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, Component.translatable("gui.narrate.editBox", getMessage(), this.value));
    }
}
